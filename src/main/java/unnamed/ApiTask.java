package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

/**
 * ApiRequestTask for the password login: the callback gets {response body, auth token}, the
 * token being the "Authorization-Token" response header (null when absent or on failure).
 */
public class ApiTask extends AsyncTask<String, Void, String[]> {
    public static final String TAG = ApiTask.class.getSimpleName();

    public Context context;
    public boolean showProgress;
    public String progressMessage;
    public JSONObject params;
    public String url;
    public int method;
    public String tag;
    public Callback callback;

    public interface Callback {
        void onResult(String[] result);
    }

    public ApiTask(Context context, boolean showProgress, String progressMessage, JSONObject params, String url, int method, String tag) {
        this.context = context;
        this.showProgress = showProgress;
        this.progressMessage = progressMessage;
        this.params = params;
        this.url = url;
        this.method = method;
        this.tag = tag;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        if (showProgress) {
            AppUtils.showProgressDialog(context, progressMessage);
        }
    }

    @Override
    protected String[] doInBackground(String... strings) {
        return ApiClient.send(method, url, params != null ? params.toString() : null, tag, null, null, null, null);
    }

    @Override
    protected void onPostExecute(String[] result) {
        try {
            if (showProgress) {
                AppUtils.dismissProgressDialog();
            }
            if (callback != null) {
                callback.onResult(result);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }
}
