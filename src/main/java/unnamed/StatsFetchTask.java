/*
 * Fetches one broadcast's view and like counts off the main thread and hands them to a listener on
 * the main thread. The constructor fixes the module id from the launching activity's intent.
 * doInBackground builds the request from the module, broadcast and employee ids and reads data[0]
 * of a successful response. onPostExecute passes the two values on. A failed request, an error
 * response or a missing item gives two nulls, not an exception.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.application.beans.Universal;
import com.application.utils.ApplicationLoader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Count refresh of a detail screen: fetches the broadcast again
 * (GET /api/broadcast/{moduleId}/{broadcastId}/{employeeId}) and hands ViewCount and LikeCount of
 * data[0] to the listener on the main thread, null for a value it could not get. The module id is
 * read from the screen's intent like the screens do ("universal_object", else "moduleId").
 */
public class StatsFetchTask extends AsyncTask<String, Void, String[]> {
    public static final String TAG = StatsFetchTask.class.getSimpleName();

    public interface Listener {
        void onStatsLoaded(String viewCount, String likeCount);
    }

    /**
     * Alternative callback shape; setOnStatsFetchedListener adapts it to Listener, so only one
     * callback is held at a time.
     */
    public interface OnStatsFetchedListener {
        void onStatsFetched(String viewCount, String likeCount);
    }

    public Activity activity;
    public String broadcastId;
    public String category;
    public String tag;
    public String moduleId;
    /**
     * The single callback; onPostExecute skips delivery while it is null.
     */
    public Listener listener;

    public StatsFetchTask(Activity activity, String broadcastId, String category, String tag) {
        this.activity = activity;
        this.broadcastId = broadcastId;
        this.category = category;
        this.tag = tag;
        try {
            Intent intent = activity.getIntent();
            // The moduleId extra is the fallback; a universal_object extra, when present,
            // overrides it.
            moduleId = intent.getStringExtra("moduleId");
            if (intent.hasExtra("universal_object")) {
                Universal universal = intent.getParcelableExtra("universal_object");
                moduleId = universal.getModuleID();
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setOnStatsFetchedListener(OnStatsFetchedListener listener) {
        // Wraps the given callback as a Listener through a method reference, replacing any
        // listener set before.
        setListener(listener::onStatsFetched);
    }

    @Override
    protected String[] doInBackground(String... strings) {
        // Index 0 holds ViewCount and index 1 LikeCount; both start null and stay null on any
        // failure, because the exception is caught and the array is still returned.
        String[] counts = new String[2];
        try {
            String url = "https://portal.example/api/broadcast/" + moduleId + "/" + broadcastId + "/"
                    + ApplicationLoader.getInstance().getPreferences().getEmployeeId();
            String response = ApiClient.request(0, url, null, tag, null, null);
            if (AppUtils.isSuccess(response)) {
                JSONArray data = new JSONObject(response).optJSONArray("data");
                // optJSONArray and optJSONObject return null instead of throwing, so a missing or
                // empty data array leaves both counts null.
                JSONObject item = data != null ? data.optJSONObject(0) : null;
                if (item != null) {
                    // isNull is true for an absent key and for JSON null; getString turns a
                    // numeric count such as 42 into "42".
                    counts[0] = item.isNull("ViewCount") ? null : item.getString("ViewCount");
                    counts[1] = item.isNull("LikeCount") ? null : item.getString("LikeCount");
                }
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return counts;
    }

    @Override
    protected void onPostExecute(String[] counts) {
        try {
            if (listener != null) {
                // Runs on the main thread after doInBackground; counts is never null here, since
                // doInBackground returns the array on every path.
                listener.onStatsLoaded(counts[0], counts[1]);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }
}
