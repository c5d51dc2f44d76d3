package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

/**
 * Sends one ApiClient request in the background and hands the response body (null on failure)
 * to the callback on the main thread, with an optional progress dialog meanwhile.
 * Execute parameters (e.g. LoginActivity's three nulls) are not used.
 */
public class ApiRequestTask extends AsyncTask<String, Void, String> {
    public static final String TAG = ApiRequestTask.class.getSimpleName();

    public Context context;
    public boolean showProgress;
    public String progressMessage;
    public JSONObject params;
    public String url;
    public int method;
    public String tag;
    public ResponseCallback callback;

    public interface ResponseCallback {
        void onResponse(String response);
    }

    /** params may be null (no body); method 0 GET, 1 POST, 2 PUT, 3 DELETE. */
    public ApiRequestTask(Context context, boolean showProgress, String progressMessage, JSONObject params, String url, int method, String tag) {
        this.context = context;
        this.showProgress = showProgress;
        this.progressMessage = progressMessage;
        this.params = params;
        this.url = url;
        this.method = method;
        this.tag = tag;
    }

    public void setResponseCallback(ResponseCallback callback) {
        this.callback = callback;
    }

    public void setCallback(ResponseCallback callback) { setResponseCallback(callback); }

    public void setOnResponseListener(ResponseCallback callback) { setResponseCallback(callback); }

    @Override
    protected void onPreExecute() {
        if (showProgress) {
            AppUtils.showProgressDialog(context, progressMessage);
        }
    }

    @Override
    protected String doInBackground(String... strings) {
        return ApiClient.request(method, url, params, tag, null, null);
    }

    @Override
    protected void onPostExecute(String response) {
        try {
            if (showProgress) {
                AppUtils.dismissProgressDialog();
            }
            if (callback != null) {
                callback.onResponse(response);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }
}
