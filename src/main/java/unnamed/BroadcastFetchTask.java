package unnamed;

import android.content.Context;

import org.json.JSONObject;

/**
 * The push-notification fetch of one broadcast (FCMNotificationService): an ApiRequestTask whose
 * callback is spelled onResult. The seventh argument is not used.
 */
public class BroadcastFetchTask extends ApiRequestTask {
    public static final String TAG = BroadcastFetchTask.class.getSimpleName();

    public interface Callback {
        void onResult(String response);
    }

    public BroadcastFetchTask(Context context, boolean showProgress, String progressMessage, JSONObject params, String url, int method, boolean flag, String tag) {
        super(context, showProgress, progressMessage, params, url, method, tag);
    }

    /** A silent fetch shows no progress dialog. */
    public void setSilent(boolean silent) {
        showProgress = showProgress && !silent;
    }

    public void setCallback(Callback callback) {
        setResponseCallback(callback::onResult);
    }
}
