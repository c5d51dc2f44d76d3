/*
 * Fetches broadcast feeds, discussion threads, replies, comment batches and engagement statistics
 * from the portal API, and keeps comment and statistics rows in the local content provider up to
 * date. Most entry points wrap their arguments in an AsyncTask subclass: doInBackground builds the
 * URL or JSON body, calls ApiClient and parses the reply into a list, and onPostExecute gives that
 * list to the caller's listener if the activity still exists. Comment syncing is different: it
 * reads the newest stored comment timestamp, posts it on a plain background thread, stores each
 * returned comment, then writes a summary row with a locally counted total. Statistics syncing
 * groups items by module, requests counts in one batch and writes them into rows matched by
 * broadcast and module ID.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.application.beans.Actions;
import com.application.beans.Announcement;
import com.application.beans.ApiResponse;
import com.application.beans.Award;
import com.application.beans.BaseBroadcast;
import com.application.beans.BulkComment;
import com.application.beans.CompletionListener;
import com.application.beans.CustomLeaderBoard;
import com.application.beans.DiscussionForumCommentCompletionListener;
import com.application.beans.DiscussionForumCompletionListener;
import com.application.beans.DiscussionForumItem;
import com.application.beans.Event;
import com.application.beans.MobcastComment;
import com.application.beans.ProductLibrary;
import com.application.beans.QuizList;
import com.application.beans.Recruitment;
import com.application.beans.ResponseListener;
import com.application.beans.Todo;
import com.application.beans.Universal;
import com.application.utils.ApplicationLoader;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds one shared instance for the instance methods; the static comment methods and the nested
 * task classes do not use that instance.
 */
public class BroadcastManager {

    /**
     * Set lazily by getInstance; while it is non-null, any direct call to the constructor throws.
     */
    public static BroadcastManager instance;
    static {
        // Assigns the final TAG while the class is initialised; Java allows this even though the
        // field is declared further down, so getTag never sees it unset.
        TAG = "hs";
    }

    /**
     * Guards the singleton: a constructor call succeeds only while instance is still null, which
     * is the case for the first call made from getInstance.
     */
    public BroadcastManager() {
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the  single instance of this class");
        }
    }

    public static String getTag()
    {
        return TAG;
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call;
     * there is no locking, so the check and the assignment are not atomic.
     */
    public static BroadcastManager getInstance() {
        if (instance == null) {
            instance = new BroadcastManager();
        }
        return instance;
    }

    public static final String TAG;

    /**
     * Returns at once and does the work on a new Thread: it posts the payload, stores every
     * returned comment, then writes one summary row per broadcast. The caller receives no result
     * or callback; each failure is only logged.
     */
    public static void fetchBulkComments(final JsonArray commentRequestPayload) {
        try {
            // The context and resolver are read on the calling thread and captured by the
            // anonymous thread, which uses them for every insert and count.
            final Context context = ApplicationLoader.getAppContext();
            final ContentResolver resolver = context.getContentResolver();
            new Thread() {

                @Override
                public void run() {
                    super.run();
                    try {

                        // send web request
                        String url = "https://portal.example/api/comments/bulk/fetch";
                        Logger.log(BroadcastManager.getTag(), url);

                        // ApiClient.requestWithArray takes an org.json array, so the Gson payload
                        // is serialised to text and parsed again into that type.
                        JSONArray jsonArray = new JSONArray(commentRequestPayload.toString());
                        // The first argument 1 is the same method code the discussion tasks use
                        // for their JSON POST bodies.
                        String response = ApiClient.requestWithArray(1, url, jsonArray, BroadcastManager.getTag(), null, null);

                        //Parse comment data
                        JsonObject responseJson = new JsonObject();
                        // An empty reply or one that fails to parse leaves responseJson as an
                        // empty object, so the "data" check below fails and nothing is stored.
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                responseJson = (new JsonParser()).parse(response).getAsJsonObject();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // The reply is read only when a "data" member is present; a JSON null
                        // there ends the thread without writing anything.
                        if (responseJson.has("data")) {

                            // Returning here ends run(), so no summary rows are written for a
                            // reply with null data.
                            if ((responseJson.get("data").isJsonNull())) {
                                return;
                            }

                            JsonArray dataArray = responseJson.get("data").getAsJsonArray();
                            // Each element of data describes one broadcast with its own comment
                            // list; the per-element catch below lets one bad entry fail without
                            // stopping the rest.
                            for (int j = 0; j < dataArray.size(); j++) {

                                BulkComment c = new BulkComment();

                                try {
                                    c.dataSetter(dataArray.get(j).getAsJsonObject());
                                    // The comments of a broadcast come back from BulkComment as a
                                    // JSON string, so they are parsed a second time into an array
                                    // of comment objects.
                                    JsonArray comments = (new JsonParser()).parse(c.getBroadcastComments()).getAsJsonArray();
                                    for (int k = 0; k < comments.size(); k++) {
                                        MobcastComment compl = new MobcastComment();
                                        compl.dataSetter(comments.get(k).getAsJsonObject());
                                        // Each comment becomes one ContentValues row, which is
                                        // upserted into the entry table before the next comment is
                                        // read.
                                        ContentValues cv = compl.insertIntoDatabase();
                                        // Stored on this thread, so the total counted below includes them.
                                        new MediaUniversalRepository.UpsertTask(new WeakReference<>(context), resolver, EntryUris.CONTENT_URI, cv, false, "", null).doInBackground();
                                    }

                                    //Store the recent comment also
                                    ContentValues cv =  new ContentValues();
                                    // The summary row is keyed by module and broadcast ID, the
                                    // same pair that StatisticsSyncTask.applyCounts later uses to
                                    // update counts.
                                    cv.put("_moduleid", c.getModuleID());
                                    cv.put("_broadcastid", c.getBroadcastID());
                                    // The total is the number of rows now stored locally for this
                                    // module and broadcast, not a count sent by the server. For
                                    // example, 4 rows already stored plus 3 new comments gives
                                    // "7", less any of the 3 that the upsert matched to rows
                                    // already stored.
                                    cv.put("_totalbroadcastcomments", String.valueOf(countStoredComments(resolver, String.valueOf(c.getModuleID()), String.valueOf(c.getBroadcastID()))));
                                    // With an empty comment list the _recentcomment key is left
                                    // out of the values, so only the IDs and the total are
                                    // written.
                                    if (comments.size() > 0) {
                                        JsonArray everything =  new JsonArray();
                                        // Only the last element of the returned array is kept,
                                        // wrapped in a one-element array, so the stored value
                                        // keeps the same array shape as the full comment list.
                                        everything.add(comments.get(comments.size()-1));
                                        cv.put("_recentcomment", everything.toString());
                                    }

                                    // Unlike the comment inserts above, this upsert goes through
                                    // the repository singleton and targets the attempts table
                                    // rather than the entry table.
                                    MediaUniversalRepository.getInstance().upsertUniversal(context, resolver, AttemptsContract.CONTENT_URI, cv, false, "", null);

                                } catch (Exception exception) {
                                    // Logs the failure of this one broadcast entry and continues
                                    // with the next element of data.
                                    Logger.logException(BroadcastManager.getTag(), exception);
                                }
                            }
                        }

                    } catch (Exception exception) {
                        Logger.logException(BroadcastManager.getTag(), exception);
                    }
                }
            }.start();
        } catch (Exception exception) {
            // Catches only failures raised while getting the context and starting the thread;
            // errors inside run() are logged by the catches within it.
            Logger.logException(TAG, exception);
        }
    }

    /**
     * Counts rows for one module and broadcast pair; a null cursor counts as 0, and the finally
     * block closes the cursor even when getCount throws.
     */
    private static int countStoredComments(ContentResolver resolver, String moduleId, String broadcastId) {
        Cursor cursor = resolver.query(EntryUris.CONTENT_URI, null, "moduleid=? AND broadcastid=?", new String[]{moduleId, broadcastId}, null);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * Asks the server only for comments after the newest one stored for this broadcast, then hands
     * the one-item request to fetchBulkComments, which stores the results on its own thread.
     */
    public static void syncBroadcastComments(String p_ModuleID, String p_BroadcastID) {
        try {

            //1. Get the highest entry ID for a broadcast, to check the timestamp
            String createdAt = "";
            try {
                ContentResolver resolver = ApplicationLoader.getInstance().getContentResolver();
                String sortOrder = "entryid DESC";
                String selection = "moduleid=? AND broadcastid=?";
                // Sorting by entryid descending puts the highest entry ID first, and only that
                // first row's createdat is read.
                Cursor cursor = resolver.query(EntryUris.CONTENT_URI, null, selection, new String[]{p_ModuleID, p_BroadcastID}, sortOrder);
                if(cursor!=null && cursor.getCount()>0) {
                    cursor.moveToFirst();
                    createdAt = cursor.getString(cursor.getColumnIndex("createdat"));
                }
                // Closes the cursor on the normal path; when getString or getColumnIndex throws,
                // the catch below logs the error and this line is skipped.
                if(cursor!=null)
                    cursor.close();
            } catch (Exception e) {
                Logger.logException(TAG, e);
            }

            //2. Prepare the request payload {ModuleID, BroadcastID, Timestamp}
            JsonArray commentsArray = new JsonArray();
            // The request is an array holding one object, for example
            // [{"ModuleID":"5","BroadcastID":"77","Timestamp":""}] for a broadcast with no stored
            // comments, since the bulk API takes many broadcasts at once.
            JsonObject task =  new JsonObject();
            task.addProperty("ModuleID", p_ModuleID);
            task.addProperty("BroadcastID", p_BroadcastID);
            task.addProperty("Timestamp", createdAt);
            commentsArray.add(task);

            //3. Send the array data to bulk broadcast comment fetch API
            fetchBulkComments(commentsArray);

        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Convenience overload that passes true for hideProgressBar, so the progress dialog is
     * dismissed once the request finishes.
     */
    public void sendRequest(Activity activity, int method, String api, String postData, boolean showProgressBar, String progressText, ResponseListener listener) {
        sendRequest(activity, method, api, postData, showProgressBar, progressText, listener, true);
    }

    /**
     * Wraps the activity in a WeakReference so the pending task does not hold it strongly, and
     * runs the request on the shared thread pool.
     */
    public void sendRequest(Activity activity, int method, String api, String postData, boolean showProgressBar, String progressText, ResponseListener listener, boolean hideProgressBar) {
        Activity fetchActivity = activity;
        WeakReference<Activity> activityReference = new WeakReference<>(fetchActivity);

        ApiRequestTask task = new ApiRequestTask(activityReference, method, api, postData, listener, showProgressBar, progressText, hideProgressBar);
        // THREAD_POOL_EXECUTOR lets this request run alongside other tasks instead of queueing
        // behind them; doInBackground never reads the three null parameters.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {null, null, null});
    }

    /**
     * Overload that passes false for forceRequest, leaving the choice between cached and fresh
     * data to ApiClient.requestWithCache.
     */
    public void loadBroadcasts(Activity activity, String moduleId, String broadcastId, String type, String searchKeyword, String contentAccess, boolean newer, String firstBroadcastID, String lastBroadcastID, boolean showProgress, String progressDialogMsg, CompletionListener listener, boolean hasMoreItems) {
        loadBroadcasts(activity, moduleId, broadcastId, type, searchKeyword, contentAccess, newer, firstBroadcastID, lastBroadcastID, showProgress, progressDialogMsg, listener, hasMoreItems, false);
    }

    /**
     * Runs one feed page fetch in parallel on the thread pool; the listener later receives the
     * parsed list together with a request code that shows whether a newer, older or first page was
     * loaded.
     */
    public void loadBroadcasts(Activity activity, String moduleId, String broadcastId, String type, String searchKeyword, String contentAccess, boolean newer, String firstBroadcastID, String lastBroadcastID, boolean showProgress, String progressDialogMsg, CompletionListener listener, boolean hasMoreItems, boolean forceRequest) {
        Activity fetchActivity = activity;
        WeakReference<Activity> activityReference = new WeakReference<>(fetchActivity);

        BroadcastFetchTask task = new BroadcastFetchTask(activityReference, moduleId, broadcastId, type, searchKeyword, contentAccess, newer, firstBroadcastID, lastBroadcastID, showProgress, progressDialogMsg, listener, hasMoreItems, forceRequest);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {null, null, null});
    }

    /**
     * Unlike the other loaders this one calls execute(), so the statistics task goes through
     * AsyncTask's default serial executor and keeps a strong reference to the activity.
     */
    public void updateStatistics(BaseActivity activity, ArrayList<Universal> data) {
        StatisticsSyncTask task = new StatisticsSyncTask(activity, data);
        task.execute();
    }

    /**
     * Starts a discussion forum list fetch on the thread pool; the paging arguments decide the
     * Type and Offset fields of the POST body.
     */
    public void loadDiscussionForum(Activity activity, String moduleId, String type, String searchKeyword, boolean newer, String firstBroadcastID, String lastBroadcastID, boolean showProgress, String progressDialogMsg, DiscussionForumCompletionListener listener, boolean hasMoreItems) {
        Activity fetchActivity = activity;
        WeakReference<Activity> activityReference = new WeakReference<>(fetchActivity);

        DiscussionForumFetchTask task = new DiscussionForumFetchTask(activityReference, moduleId, type, searchKeyword, newer, firstBroadcastID, lastBroadcastID, showProgress, progressDialogMsg, listener, hasMoreItems);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {null, null, null});
    }

    /**
     * Starts a reply fetch for one discussion post on the thread pool; the paging arguments are
     * passed to the task constructor, which does not store them.
     */
    public void loadDiscussionReplies(Activity activity, String broadcastId, String replyId, boolean newer, String firstBroadcastID, String lastBroadcastID, boolean showProgress, String progressDialogMsg, DiscussionForumCommentCompletionListener listener, boolean hasMoreItems) {
        Activity fetchActivity = activity;
        WeakReference<Activity> activityReference = new WeakReference<>(fetchActivity);

        // Only broadcastId and replyId, together with the employee ID, end up in the request body
        // built by this task.
        DiscussionReplyFetchTask task = new DiscussionReplyFetchTask(activityReference, broadcastId, replyId, newer, firstBroadcastID, lastBroadcastID, showProgress, progressDialogMsg, listener, hasMoreItems);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {null, null, null});
    }

    /**
     * Runs one generic API call and reports the raw response string to a ResponseListener,
     * choosing onSuccessResponse or onFailureResponse by AppUtils.isValidResponse.
     */
    public static class ApiRequestTask extends AsyncTask<String, Void, String> {

        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask's handoff to the main
         * thread makes the written value visible there.
         */
        public boolean succeeded;

        public WeakReference<Activity> activityRef;

        public int requestType;
        public String url;
        public String message = "";
        public String body;
        public ResponseListener responseListener;
        /**
         * Copied from hideProgressBar; decides whether onPostExecute hides the dialog that
         * onPreExecute may have shown.
         */
        public boolean dismissProgress = false;
        public boolean showProgress = true;

        public ApiRequestTask(WeakReference<Activity> activityref, int requestType, String url, String body, ResponseListener listener, boolean showProgressBar, String message, boolean hideProgressBar) {
            this.activityRef = activityref;
            this.requestType = requestType;
            this.url = url;
            this.body = body;
            this.responseListener = listener;
            this.showProgress = showProgressBar;
            this.message = message;
            this.dismissProgress = hideProgressBar;
        }

        /**
         * Returns null instead of throwing when ApiClient fails, so doInBackground then sees an
         * invalid response and marks the task failed.
         */
        public final String request(int type, String url, String body) {
            try {
                return ApiClient.request(type, url, body, BroadcastManager.getTag(), "", "", "", false);
            } catch (Exception e) {
                Logger.logException(BroadcastManager.getTag(), e);
            }

            return null;
        }

        @Override
        public String doInBackground(String... urls) {
            String response = request(requestType, url, body);
            // A null or invalid response sets succeeded to false, which later routes the result to
            // onFailureResponse.
            succeeded = AppUtils.isValidResponse(response);
            return response;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // If the activity has been destroyed, no callback runs and the progress dialog is
                // left as it is.
                if (activityRef.get().isDestroyed()) {
                    return;
                }

                // The raw response string goes to the listener in both cases, so a failure
                // callback may receive null when the request threw.
                if (responseListener != null) {
                    if (succeeded) {
                        responseListener.onSuccessResponse(result);
                    } else {
                        responseListener.onFailureResponse(result);
                    }
                }

                // Runs after the listener, so a callback that shows a new dialog through AppUtils
                // may have it hidden here when dismissProgress is true.
                if (dismissProgress) {
                    AppUtils.hideProgressDialog();
                }
            } catch (Exception e) {
                Logger.logException(BroadcastManager.getTag(), e);
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, which makes it the place where the
            // dialog is tied to the activity.
            if (showProgress) {
                AppUtils.showProgressDialog(activityRef.get(), message);
            }
        }
    }

    /**
     * Loads one page of a broadcast feed, or a single broadcast, turns each item into a Universal
     * according to its type, and reports the list, a request code and hasMoreItems to a
     * CompletionListener.
     */
    public static class BroadcastFetchTask extends AsyncTask<String, Void, String> {

        public boolean succeeded;
        public String moduleId;
        public String broadcastId;
        /**
         * "0" selects the branch in buildQuery that sends no search keyword; the constructor
         * replaces a null or empty type with this value.
         */
        public String contentType = "0";
        public String searchKeyword;
        public String contentAccess;
        public String firstBroadcastID;
        public String lastBroadcastID;
        public boolean isForceRequest = false;
        public WeakReference<Activity> activityRef;
        /**
         * Filled by addBroadcast on the background thread and handed to the listener in
         * onPostExecute; it is not cleared, so each task instance serves one fetch.
         */
        public ArrayList<Universal> listBroadcasts = new ArrayList<>();
        public CompletionListener listener;
        public boolean newer;
        public boolean hasMoreItems;
        /**
         * 1001 stays when no paging ID applies; buildQuery changes it to 1003 for a newer page or
         * 1002 for an older page, and the listener receives it as its third argument.
         */
        public int requestType = 1001;

        public boolean showProgress;
        public String progressDialogMsg;

        public BroadcastFetchTask(WeakReference<Activity> activityref, String moduleId, String broadcastId, String contentType, String searchKeyword, String contentAccess, boolean newer, String firstBroadcastID, String lastBroadcastID, boolean showProgress, String progressDialogMsg, CompletionListener listener, boolean moreItems, boolean isForceRequest) {
            this.activityRef = activityref;
            this.broadcastId = broadcastId;
            this.moduleId = moduleId;
            this.contentType = !TextUtils.isEmpty(contentType) ? contentType : "0";
            this.searchKeyword = searchKeyword;
            this.contentAccess = contentAccess;
            this.firstBroadcastID = firstBroadcastID;
            this.lastBroadcastID = lastBroadcastID;
            this.newer = newer;
            this.listener = listener;
            this.hasMoreItems = moreItems;
            this.isForceRequest = isForceRequest;

            this.showProgress = showProgress;
            this.progressDialogMsg = progressDialogMsg;
        }

        /**
         * Builds the URL and performs the request, returning the response string or null if
         * anything throws. For example, moduleId "5", no broadcastId, newer false and
         * lastBroadcastID "120" give ".../posts/5/<employeeId>/120/older" with requestType 1002.
         */
        public final String buildQuery() {
            try {
                String url = "";

                // With no moduleId the URL stays empty, and any paging suffix is then added to an
                // empty string.
                if (!TextUtils.isEmpty(moduleId)){
                    url = "https://portal.example/api/broadcast/posts/" + moduleId + "/" + ApplicationLoader.getInstance().getPreferences().getEmployeeId();
                }

                // A broadcast ID replaces the module feed URL with the single broadcast URL; both
                // still take the employee ID from preferences as the last path segment.
                if (!TextUtils.isEmpty(moduleId) && !TextUtils.isEmpty(broadcastId)){
                    url = "https://portal.example/api/broadcast/" + moduleId + "/" + broadcastId + "/" + ApplicationLoader.getInstance().getPreferences().getEmployeeId();
                }

                // A newer page needs both the flag and firstBroadcastID; when newer is true but
                // firstBroadcastID is empty, lastBroadcastID is still used to ask for an older
                // page.
                if (newer && !TextUtils.isEmpty(firstBroadcastID)){
                    url = url + "/" + firstBroadcastID + "/newer";
                    requestType = 1003;
                }
                else if (!TextUtils.isEmpty(lastBroadcastID)){
                    url = url + "/" + lastBroadcastID + "/older";
                    requestType = 1002;
                }

                // Only the arguments differ between these calls: the fifth carries the search
                // keyword, and the sixth carries the content access value.
                if (contentType.equalsIgnoreCase("0")) {

                    // A null or empty contentAccess is sent as "", so ApiClient never receives a
                    // null access value on this path.
                    if (TextUtils.isEmpty(contentAccess)) {
                        return ApiClient.requestWithCache(0, url, new JSONObject().toString(), BroadcastManager.getTag(), "", "", "", false, isForceRequest);
                    } else {
                        return ApiClient.requestWithCache(0, url, new JSONObject().toString(), BroadcastManager.getTag(), "", contentAccess, "", false, isForceRequest);
                    }

                } else {

                    // Any type other than "0" forwards searchKeyword and contentAccess as given,
                    // including null.
                    return ApiClient.requestWithCache(0, url, new JSONObject().toString(), BroadcastManager.getTag(), searchKeyword, contentAccess, "", false, isForceRequest);

                }
            } catch (Exception e) {
                Logger.logException(BroadcastManager.getTag(), e);
            }

            return null;
        }

        @Override
        public String doInBackground(String... urls) {

            // Parsing happens on the background thread, so listBroadcasts is complete before
            // onPostExecute reads it.
            String response = buildQuery();
            succeeded = AppUtils.isValidResponse(response);
            if (succeeded) {
                parseBroadcastList(response);
            }

            return response;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // A cleared or destroyed activity stops the callback, so the listener is not called
            // after the screen has gone.
            Activity activity = activityRef.get();
            if (activity == null || activity.isDestroyed()) {
                return;
            }

            if (listener != null) {
                // The list may be empty after a failed request, and the listener cannot tell that
                // case apart from an empty feed except through the request code.
                listener.onCompleteAction(listBroadcasts, 1000, requestType, hasMoreItems);
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (showProgress) {
                AppUtils.showProgressDialog(activityRef.get(), progressDialogMsg);
            }
        }

        /**
         * Reads the "data" array from the response envelope, sends each item to the
         * BroadcastDataParser method that matches its Type, and finally stores the envelope's meta
         * for this module.
         */
        public final void parseBroadcastList(String response) {
            try {

                if (AppUtils.isValidResponse(response)) {
                    ApiResponse apiResponse = new ApiResponse();

                    apiResponse.dataSetter((new JsonParser()).parse(response).getAsJsonObject());
                    try {
                        // ApiResponse exposes data as a string, so it is parsed again into a JSON
                        // array; a failure here skips both the items and the meta save.
                        JsonArray dataArray = (new JsonParser()).parse(apiResponse.getData()).getAsJsonArray();

                        ContentResolver resolver = ApplicationLoader.getAppContext().getContentResolver();

                        // Items are appended in response order; an item whose Type is missing,
                        // JSON null or empty is skipped.
                        for (int i=0; i<dataArray.size(); i++) {
                            JsonObject jsonObject = dataArray.get(i).getAsJsonObject();
                            String typeID = "";
                            if (jsonObject.has("Type")) {
                                if (!jsonObject.get("Type").isJsonNull()) {
                                    typeID = jsonObject.get("Type").getAsString();
                                }
                            }
                            if (!TextUtils.isEmpty(typeID)) {
                                // AppUtils.getTypeId turns the Type string into an int; a value
                                // that matches no case below is ignored without being logged.
                                int typeInt = AppUtils.getTypeId(typeID);
                                switch (typeInt){
                                    case 8 :
                                    case 0 :
                                    case 1 :
                                    case 2 :
                                    case 4 :
                                    case 3 :
                                    case 5 :
                                    case 6 :
                                    case 9 :
                                        // All of these types share the general parser; the parse
                                        // methods also receive the resolver.
                                        BaseBroadcast rawData = BroadcastDataParser.parseBroadcast(jsonObject, resolver);
                                        addBroadcast(rawData);
                                        break;

                                    case 14 :
                                        BaseBroadcast announcement = BroadcastDataParser.parseAward(jsonObject, resolver);
                                        addBroadcast(announcement);
                                        break;

                                    case 13 :
                                        BaseBroadcast recruitment = BroadcastDataParser.parseRecruitment(jsonObject, resolver);
                                        addBroadcast(recruitment);
                                        break;

                                    case 36 :
                                        BaseBroadcast event = BroadcastDataParser.parseEvent(jsonObject, resolver);
                                        addBroadcast(event);
                                        break;

                                    case 17 :
                                        BaseBroadcast leaderBoard = BroadcastDataParser.parseLeaderBoard(jsonObject, resolver);
                                        addBroadcast(leaderBoard);
                                        break;

                                    case 37 :
                                    case 39 :
                                    case 40 :
                                        BaseBroadcast productLibrary = BroadcastDataParser.parseProductLibrary(jsonObject, resolver);
                                        addBroadcast(productLibrary);
                                        break;

                                    case 10 :
                                    case 32 :
                                    case 33 :
                                        BaseBroadcast todo = BroadcastDataParser.parseTodo(jsonObject, resolver);
                                        addBroadcast(todo);
                                        break;

                                    case 41 :
                                        BaseBroadcast employeeFeed = BroadcastDataParser.parseEmployeeFeed(jsonObject, resolver);
                                        addBroadcast(employeeFeed);
                                        break;

                                    case 42 :
                                        BaseBroadcast quizList = BroadcastDataParser.parseQuizList(jsonObject, resolver);
                                        addBroadcast(quizList);
                                        // Only quiz list items also store the whole response meta
                                        // in preferences, once for each such item in the page.
                                        ApplicationLoader.getInstance().getPreferences().setResponseMeta(apiResponse.getMeta());
                                        break;

                                }
                            }
                        }

                        // Runs after all items are parsed, so an exception thrown by the meta step
                        // does not remove broadcasts already added to the list.
                        JsonObject api_response = (new JsonParser()).parse(apiResponse.getMeta()).getAsJsonObject();
                        BroadcastDataParser.saveMeta(api_response, moduleId);
                    } catch (Exception exception) {
                        Logger.logException(BroadcastManager.getTag(), exception);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Copies the common fields and then the fields of the concrete type into a new Universal.
         * The checks run in order and the first matching type wins; if none matches, or data is
         * null, an empty Universal is still added to the list.
         */
        public final void addBroadcast(BaseBroadcast data) {
            Universal universal = new Universal();

            if (data instanceof Award) {
                Award award = (Award) data;
                universal.setCommonProperties(award);
                universal.setAwardReceiverName(award.getAwardReceiverName());
                universal.setAwardReceiverEmployeeID(award.getAwardReceiverEmployeeID());
                universal.setAwardDate(award.getAwardDate());
                universal.setWishCount(award.getWishCount());
                universal.setIsCongratulated(award.getIsCongratulated());
                universal.setIsMessaged(award.getIsMessaged());

            } else if (data instanceof Event) {
                Event event = (Event) data;
                universal.setCommonProperties(event);
                universal.setIsTrainingCall(event.getIsTrainingCall());
                universal.setIsCancelled(event.getIsCancelled());
                universal.setTrainerName(event.getTrainerName());
                universal.setStartDate(event.getStartDate());
                universal.setStartTime(event.getStartTime());
                universal.setEndDate(event.getEndDate());
                universal.setEndTime(event.getEndTime());
                universal.setVenue(event.getVenue());
                universal.setTotalInvited(event.getTotalInvited());
                universal.setTotalGoing(event.getTotalGoing());
                universal.setIsGoing(event.getIsGoing());

            } else if (data instanceof Recruitment) {
                Recruitment recruitment = (Recruitment) data;
                universal.setCommonProperties(recruitment);

                universal.setContactName(recruitment.getContactName());
                universal.setContactEmailAddress(recruitment.getContactEmailAddress());
                universal.setPublicURL(recruitment.getPublicURL());
                universal.setIsSelfApplied(recruitment.getIsSelfApplied());

            } else if (data instanceof Announcement) {
                Announcement announcement = (Announcement) data;

                universal.setCommonProperties(announcement);
                // getBroadcastComments is turned into a string here, so a null comment list would
                // throw; the exception is caught by parseBroadcastList and stops the rest of the
                // page.
                universal.setBroadcastComments(announcement.getBroadcastComments().toString());
                universal.setTotalBroadcastComments(announcement.getTotalBroadcastComments());
                universal.setRecentComment(announcement.getRecentComment());

            } else if (data instanceof Todo) {
                Todo todo = (Todo) data;
                universal.setCommonProperties(todo);
                universal.setDeadline(todo.getDeadline());
                universal.setIsApproved(todo.getIsApproved());
                universal.setTodoManagerSelection(todo.getTodoManagerSelection());
                universal.setApproverID(todo.getApproverID());
                universal.setApproverName(todo.getApproverName());
                universal.setReporteeRemark(todo.getReporteeRemark());
                universal.setApproverRemark(todo.getApproverRemark());
                universal.setSubmittedBy(todo.getSubmittedBy());
                universal.setSubmittedByEmpID(todo.getSubmittedByEmployeeID());
                universal.setAttachments(todo.getAttachments());
            } else if (data instanceof QuizList) {
                QuizList quizList = (QuizList) data;
                universal.setCommonProperties(quizList);

            } else if (data instanceof CustomLeaderBoard) {
                CustomLeaderBoard leaderBoard = (CustomLeaderBoard) data;
                universal.setCommonProperties(leaderBoard);
                universal.setDataList(leaderBoard.getDataList());
                universal.setSelfData(leaderBoard.getSelfData());
                universal.setHeaderTitle1(leaderBoard.getHeaderTitle1());
                universal.setHeaderTitle2(leaderBoard.getHeaderTitle2());
                universal.setHeaderTitle3(leaderBoard.getHeaderTitle3());
                universal.setListType(leaderBoard.getListType());
                universal.setCampaignImage(leaderBoard.getCampaignImage());
            } else if (data instanceof ProductLibrary) {
                ProductLibrary library = (ProductLibrary) data;
                universal.setCommonProperties(library);
                universal.setContentText(library.getContentText());
                universal.setContentAccess(library.getContentAccess());
                universal.setIsApproved(library.getApprovalStatus());

            }

            // Every call adds exactly one entry, so the list holds one Universal for each item
            // that reached a parse case.
            listBroadcasts.add(universal);
        }
    }

    /**
     * Collects the module and broadcast IDs of the given items, requests their engagement counts
     * in one bulk call, and writes each returned count into the matching row of the attempts
     * table.
     */
    public static class StatisticsSyncTask extends AsyncTask<String, Void, String> {

        public boolean succeeded;

        /**
         * Kept as a strong reference because applyCounts passes it to
         * BroadcastDataParser.updateTodoApproval.
         */
        public BaseActivity contentHost;
        public ContentResolver resolver;

        /**
         * A null data argument leaves this as an empty list, in which case applyHierarchy builds
         * no entries and sends no request.
         */
        public ArrayList<Universal> universalItems = new ArrayList<>();

        public StatisticsSyncTask(BaseActivity activity, ArrayList<Universal> data) {
            this.contentHost = activity;
            this.resolver = activity.getContentResolver();
            if(data != null)
                universalItems = data;
        }

        /**
         * Sorts the items, groups broadcast IDs by module and builds one JSON object per module
         * with the action IDs to count, then posts the array. It returns null when nothing
         * qualifies or anything throws.
         */
        public final String applyHierarchy() {

            String baseURL = "https://portal.example";
            try {

                // The sort is numeric on the module ID; a non-numeric ID makes the pair compare as
                // equal, so such items keep no defined place in the order.
                Collections.sort(universalItems, new Comparator<Universal>() {
                    @Override
                    public int compare(Universal o1, Universal o2) {
                        try{
                            // Integer.compare avoids the overflow that subtracting two large IDs
                            // could cause.
                            return Integer.compare(Integer.parseInt(o1.getModuleID()), Integer.parseInt(o2.getModuleID()));
                        }catch (NumberFormatException e){
                            e.printStackTrace();
                        }
                        return 0;
                    }
                });

                // Maps each module ID to its broadcast IDs in item order; a duplicate broadcast ID
                // is added again each time it appears.
                HashMap<String, ArrayList<String>> arrayMap = new HashMap<>();
                ArrayList<String> broadcastIDList = null;

                for (int i = 0; i < universalItems.size(); i++) {
                    Universal universal = universalItems.get(i);

                    // For a module already seen, the list is fetched, extended and put back under
                    // the same key; a first sighting starts a new one-element list.
                    if (arrayMap.containsKey(universal.getModuleID())) {

                        broadcastIDList = arrayMap.get(universal.getModuleID());
                        if (broadcastIDList == null) {
                            broadcastIDList = new ArrayList<>();
                        }
                        broadcastIDList.add(universal.getBroadcastID());
                        arrayMap.remove(universal.getModuleID());
                        arrayMap.put(universal.getModuleID(), broadcastIDList);

                    } else {
                        broadcastIDList = new ArrayList<>();
                        broadcastIDList.add(universal.getBroadcastID());
                        arrayMap.put(universal.getModuleID(), broadcastIDList);
                    }
                }

                JSONArray jsonArray = new JSONArray();

                    // HashMap iteration order is not defined, so the order of module objects in
                    // the request need not follow the sort above.
                    for (Map.Entry<String, ArrayList<String>> entry : arrayMap.entrySet()) {
                        String moduleList = "{";
                        moduleList += "\"EmployeeID\":" + "\"" + ApplicationLoader.getInstance().getPreferences().getEmployeeId() + "\",";
                        moduleList += "\"ShowEmployees\":" + "\"0\",";
                        moduleList += "\"ModuleID\":" + "\"" + entry.getKey() + "\",";

                        ArrayList<String> broadcastIdList = entry.getValue();
                        // Broadcast IDs are joined and placed inside [ ] without quotes. They must
                        // therefore be valid JSON values such as numbers, or new JSONObject throws
                        // and the outer catch drops the whole batch.
                        String joinedBroadcastID = StringUtils.join(broadcastIdList.toArray(), ",");

                        // For module "3" with broadcasts "10" and "11" this produces
                        // "BroadcastID":[10,11],"ActionID":[…] followed by the closing brace.
                        moduleList += "\"BroadcastID\":" + "[" + joinedBroadcastID + "],";

                        ArrayList<String> actionIDList = new ArrayList<>();
                        // The module ID is mapped to a category name, and only the categories
                        // listed below request any actions; every other category gets an empty
                        // action list.
                        String module = AppUtils.getCategory(entry.getKey());
                        if (module.equalsIgnoreCase("mobcast")){
                            actionIDList.add(Actions.getInstance().getRead());
                            actionIDList.add(Actions.getInstance().getLike());
                        } else  if (module.equalsIgnoreCase("TargetedNotification")){
                            actionIDList.add(Actions.getInstance().getRead());
                            actionIDList.add(Actions.getInstance().getLike());
                        }
                        else if (module.equalsIgnoreCase("training")){
                            actionIDList.add(Actions.getInstance().getRead());
                            actionIDList.add(Actions.getInstance().getLike());
                        }
                        else if (module.equalsIgnoreCase("event")){
                            actionIDList.add(Actions.getInstance().getRead());
                            actionIDList.add(Actions.getInstance().getLike());
                            actionIDList.add(Actions.getInstance().getAccept());
                            // The canceled action is requested only when its ID is not "1026".
                            if (!Actions.getInstance().getCanceled().equalsIgnoreCase("1026")) {
                                actionIDList.add(Actions.getInstance().getCanceled());
                            }
                        }
                        else if (module.equalsIgnoreCase("conference")){
                            actionIDList.add(Actions.getInstance().getRead());
                            actionIDList.add(Actions.getInstance().getLike());
                            actionIDList.add(Actions.getInstance().getAccept());
                            if (!Actions.getInstance().getCanceled().equalsIgnoreCase("1026")) {
                                actionIDList.add(Actions.getInstance().getCanceled());
                            }
                        }
                        else if (module.equalsIgnoreCase("feedback")){
                            actionIDList.add(Actions.getInstance().getRead());
                            actionIDList.add(Actions.getInstance().getLike());
                            actionIDList.add(Actions.getInstance().getAccept());
                        }
                        else if (module.equalsIgnoreCase("todo")){
                            actionIDList.add(Actions.getInstance().getRead());
                            actionIDList.add(Actions.getInstance().getLike());
                            actionIDList.add(Actions.getInstance().getAccept());
                            actionIDList.add(Actions.getInstance().getTodoApprovalStatus());
                        }
                        else if (module.equalsIgnoreCase("award")){
                            actionIDList.add(Actions.getInstance().getCongratulate());
                            actionIDList.add(Actions.getInstance().getMessage());
                        }

                        String joinedActionID = StringUtils.join(actionIDList.toArray(), ",");

                        moduleList += "\"ActionID\":" + "[" + joinedActionID + "]}";
                        // A module is sent only when it has at least one broadcast and at least
                        // one action, so modules of unlisted categories are dropped.
                        if (broadcastIdList.size() > 0 && actionIDList.size() > 0) {
                            JSONObject jsonObject = new JSONObject(moduleList);
                            jsonArray.put(jsonObject);
                        }
                    }

                if (jsonArray.length() > 0) {

                    // send web request
                    String url = baseURL + "/api/statistics/bulk/fetch";

                    // The last argument is the media type sent with this request; the bulk
                    // statistics call uses this v2 form.
                    String response = ApiClient.requestWithArrayTag(1, url, jsonArray, BroadcastManager.getTag(), null, null,"application/x.portal-api.v2+json");

                    return response;
                }
            } catch (Exception e) {
                Logger.logException(BroadcastManager.getTag(), e);
            }
            return null;
        }

        @Override
        public String doInBackground(String... urls) {

            // Both the request and the parsing run here, so every database update finishes before
            // onPostExecute, which does nothing further.
            String response = applyHierarchy();
            succeeded = AppUtils.isValidResponse(response);
            if (succeeded) {
                parseLocationItem(response);
            }
            return response;
        }

        /**
         * Walks the "data" array of the reply and applies the counts of each entry; one bad entry
         * is logged and skipped, while a reply without "data" ends the loop before it starts.
         */
        public final void parseLocationItem(String typeResponse) {
            try {

                JSONObject jsonObject = new JSONObject(typeResponse);
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject statItem = jsonArray.getJSONObject(i);
                        String moduleId = null;
                        String broadcastId = null;
                        JSONArray actionList = new JSONArray();

                        // Prefixing "" turns numeric or string JSON values into strings, so ID 42
                        // and "42" both become "42".
                        if (statItem.has("ModuleID"))
                            moduleId = "" + statItem.get("ModuleID");

                        if (statItem.has("BroadcastID"))
                            broadcastId = "" + statItem.get("BroadcastID");

                        if (statItem.has("Actions"))
                            actionList = statItem.getJSONArray("Actions");

                        // An entry without both IDs or with no actions is skipped, so no update
                        // runs with an empty selection value.
                        if (TextUtils.isEmpty(moduleId) || TextUtils.isEmpty(broadcastId) || actionList.length() <= 0) {
                            continue;
                        }

                        applyCounts(moduleId, broadcastId, actionList);

                    } catch (Exception e) {
                        Logger.logException(BroadcastManager.getTag(), e);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        public final void applyCounts(String moduleId, String broadcastId, JSONArray actionList) {

            try {
                ContentValues cv = new ContentValues();
                try {
                    for (int j = 0; j < actionList.length(); j++) {
                        JSONObject actionObj = actionList.getJSONObject(j);
                        // Each action is tested against every known ID, so if two Actions getters
                        // return the same ID, one Total fills both columns.
                        if (actionObj.getString("ActionID").equalsIgnoreCase(Actions.getInstance().getRead())) {
                            cv.put("_viewcount", actionObj.getString("Total"));
                        }

                        if (actionObj.getString("ActionID").equalsIgnoreCase(Actions.getInstance().getLike())) {
                            cv.put("_likecount", actionObj.getString("Total"));
                        }

                        if (actionObj.getString("ActionID").equalsIgnoreCase(Actions.getInstance().getShare())) {
                            cv.put("_sharecount", actionObj.getString("Total"));
                        }

                        if (actionObj.getString("ActionID").equalsIgnoreCase(Actions.getInstance().getAccept())) {
                            cv.put("_totalgoing", actionObj.getString("Total"));
                        }

                        if (actionObj.getString("ActionID").equalsIgnoreCase(Actions.getInstance().getCongratulate())) {
                            cv.put("_congratulatedcount", actionObj.getString("Total"));
                        }

                        if (actionObj.getString("ActionID").equalsIgnoreCase(Actions.getInstance().getWish())) {
                            cv.put("_wishcount", actionObj.getString("Total"));
                        }

                        if (actionObj.getString("ActionID").equalsIgnoreCase(Actions.getInstance().getCanceled())) {
                            cv.put("_iscancelled", actionObj.getString("Total"));
                        }
                        if (actionObj.getString("ActionID").equalsIgnoreCase(Actions.getInstance().getTodoApprovalStatus())) {
                            String isApprovedStat = actionObj.getString("Total");
                            cv.put("_isapproved", isApprovedStat);

                            try{
                                // Any other status value, for example "1", is only written into
                                // _isapproved.
                                if (isApprovedStat.equalsIgnoreCase("2")){
                                    BroadcastDataParser.updateTodoApproval(contentHost, moduleId, broadcastId, String.valueOf(true));
                                }
                                else if (isApprovedStat.equalsIgnoreCase("3")){
                                    BroadcastDataParser.updateTodoApproval(contentHost, moduleId, broadcastId, String.valueOf(false));
                                }
                            }
                            catch (Exception ex){
                                Logger.logException(BroadcastManager.getTag(), ex);
                            }
                        }
                    }
                }catch (Exception e){
                    Logger.logException(BroadcastManager.getTag(), e);
                }
                // Selection arguments follow the placeholder order, broadcast ID first and module
                // ID second.
                resolver.update(AttemptsContract.CONTENT_URI, cv, "_broadcastid=? AND _moduleid=?",
                        new String[]{broadcastId, moduleId});
            } catch (Exception e) {
                Logger.logException(BroadcastManager.getTag(), e);
            }

        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

        }
    }

    /**
     * Fetches a page of discussion forum posts with a JSON POST, turns each returned object into a
     * DiscussionForumItem and reports the list to a DiscussionForumCompletionListener.
     */
    public static class DiscussionForumFetchTask extends AsyncTask<String, Void, String> {

        public boolean succeeded;
        public String moduleId;
        public String listType;
        public String searchKeyword;
        public String firstBroadcastID;
        public String lastBroadcastID;
        public WeakReference<Activity> activityRef;
        public ArrayList<DiscussionForumItem> discussionForumItems = new ArrayList<>();
        public DiscussionForumCompletionListener listener;
        public boolean newer;
        public boolean hasMoreItems;
        /**
         * Sent to the listener as its third argument; nothing in this class changes it from 1001.
         */
        public int responseMsgCode = 1001;

        public boolean showProgress;
        public String progressDialogMsg;

        public DiscussionForumFetchTask(WeakReference<Activity> activityref, String moduleId, String listType, String searchKeyword, boolean newer, String firstBroadcastID, String lastBroadcastID, boolean showProgress, String progressDialogMsg, DiscussionForumCompletionListener listener, boolean moreItems) {
            this.activityRef = activityref;
            this.moduleId = moduleId;
            this.firstBroadcastID = firstBroadcastID;
            this.lastBroadcastID = lastBroadcastID;
            this.newer = newer;
            this.listener = listener;
            this.hasMoreItems = moreItems;
            this.listType = listType;
            this.searchKeyword = searchKeyword;

            this.showProgress = showProgress;
            this.progressDialogMsg = progressDialogMsg;
        }

        /**
         * Returns the fixed list URL when a module ID is present and an empty string otherwise;
         * the request then goes to that empty URL.
         */
        public final String buildQuery() {
            try {
                String url = "";

                if (!TextUtils.isEmpty(moduleId)) {
                    url = "https://portal.example/api/discussion-forum/list";
                }

                return url;
            } catch (Exception e) {
                Logger.logException(BroadcastManager.getTag(), e);
            }

            return null;
        }

        public final String request(int type, String url, String body) {
            try {
                return ApiClient.request(type, url, body, BroadcastManager.getTag(), "", "", "", false);
            } catch (Exception e) {
                Logger.logException(BroadcastManager.getTag(), e);
            }

            return null;
        }

        @Override
        public String doInBackground(String... urls) {

            String url = buildQuery();

            Logger.log(BroadcastManager.getTag(), url);

            // The body always carries the list type, module and employee ID; a search keyword is
            // added only when it is not empty.
            JsonObject ob = new JsonObject();
            ob.addProperty("ListType", listType);
            ob.addProperty("ModuleID", moduleId);
            ob.addProperty("EmployeeID", ApplicationLoader.getInstance().getPreferences().getEmployeeId());

            if (!TextUtils.isEmpty(searchKeyword)) {
                ob.addProperty("SearchKeyword", searchKeyword);
            }

            // Newer paging wins when a first ID is present; otherwise lastBroadcastID asks for
            // older posts, and with neither ID the body has no Type or Offset.
            if (newer && !TextUtils.isEmpty(firstBroadcastID)) {
                ob.addProperty("Type", "Newer");
                ob.addProperty("Offset", firstBroadcastID);
            } else if (!TextUtils.isEmpty(lastBroadcastID)) {
                ob.addProperty("Type", "Older");
                ob.addProperty("Offset", lastBroadcastID);
            }

            // Method code 1 sends the JSON body, and a response that fails
            // AppUtils.isValidResponse leaves the item list empty.
            String response = request(1, url, ob.toString());
            succeeded = AppUtils.isValidResponse(response);
            if (succeeded) {
                parseDiscussionForumList(response);
            }

            return response;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // A cleared or destroyed activity stops the callback, so the listener does not run for
            // a closed screen.
            Activity activity = activityRef.get();
            if (activity == null || activity.isDestroyed()) {
                return;
            }

            if (listener != null) {
                listener.onCompleteAction(discussionForumItems, 1000, responseMsgCode, hasMoreItems);
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (showProgress) {
                AppUtils.showProgressDialog(activityRef.get(), progressDialogMsg);
            }
        }

        /**
         * Reads the data string from the response envelope, parses it into an array and adds one
         * DiscussionForumItem per object in response order; a parse failure is logged and keeps
         * the items added so far.
         */
        public final void parseDiscussionForumList(String response) {
            try {
                if (AppUtils.isValidResponse(response)) {
                    ApiResponse apiResponse = new ApiResponse();
                    apiResponse.dataSetter((new JsonParser()).parse(response).getAsJsonObject());
                    try {

                        JsonArray array = (new JsonParser()).parse(apiResponse.getData()).getAsJsonArray();

                        for (int i = 0; i < array.size(); i++) {
                            JsonObject obj = array.get(i).getAsJsonObject();

                            DiscussionForumItem discussionForumItem = new DiscussionForumItem();
                            discussionForumItem.dataSetter(obj);
                            discussionForumItems.add(discussionForumItem);
                        }

                    } catch (Exception exception) {
                        Logger.logException(BroadcastManager.getTag(), exception);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the replies of one discussion post with a JSON POST and reports them as
     * MobcastComment objects to a DiscussionForumCommentCompletionListener.
     */
    public static class DiscussionReplyFetchTask extends AsyncTask<String, Void, String> {

        public boolean succeeded;
        public String broadcastId;
        public String replyID;
        public WeakReference<Activity> activityRef;
        public DiscussionForumCommentCompletionListener listener;
        public ArrayList<MobcastComment> repliesList = new ArrayList<>();
        public boolean hasMoreItems;
        public int responseMsgCode = 1001;

        public boolean showProgress;
        public String progressDialogMsg;

        /**
         * Only the broadcast ID, reply ID, listener, hasMoreItems and the progress settings are
         * kept; the paging arguments are not stored in any field.
         */
        public DiscussionReplyFetchTask(WeakReference<Activity> activityref, String broadcastId, String replyId, boolean newer, String firstBroadcastID, String lastBroadcastID, boolean showProgress, String progressDialogMsg, DiscussionForumCommentCompletionListener listener, boolean moreItems) {
            this.activityRef = activityref;
            this.broadcastId = broadcastId;
            this.replyID = replyId;
            this.listener = listener;
            this.hasMoreItems = moreItems;

            this.showProgress = showProgress;
            this.progressDialogMsg = progressDialogMsg;
        }

        /**
         * Returns the fixed bulk reply URL when a broadcast ID is present and an empty string
         * otherwise.
         */
        public final String buildQuery() {
            try {
                String url = "";

                if (!TextUtils.isEmpty(broadcastId)) {
                    url = "https://portal.example/api/discussion-forum/reply/bulk/fetch";
                }
                return url;
            } catch (Exception e) {
                Logger.logException(BroadcastManager.getTag(), e);
            }

            return null;
        }

        public final String request(int type, String url, String body) {
            try {
                return ApiClient.request(type, url, body, BroadcastManager.getTag(), "", "", "", false);
            } catch (Exception e) {
                Logger.logException(BroadcastManager.getTag(), e);
            }

            return null;
        }

        @Override
        public String doInBackground(String... urls) {

            String url = buildQuery();

            Logger.log(BroadcastManager.getTag(), url);

            // The body identifies the post and reply along with the employee ID from preferences,
            // for example {"BroadcastID":"77","ReplyID":"3","EmployeeID":"…"}.
            JsonObject ob = new JsonObject();
            ob.addProperty("BroadcastID", broadcastId);
            ob.addProperty("ReplyID", replyID);
            ob.addProperty("EmployeeID", ApplicationLoader.getInstance().getPreferences().getEmployeeId());

            // Parsing runs only for a valid response, so a failed request gives the listener an
            // empty list.
            String response = request(1, url, ob.toString());
            succeeded = AppUtils.isValidResponse(response);
            if (succeeded) {
                parseDiscussionReplies(response);
            }

            return response;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            Activity activity = activityRef.get();
            if (activity == null || activity.isDestroyed()) {
                return;
            }

            if (listener != null) {
                // The second argument 1000 is fixed, and the third is responseMsgCode.
                listener.onCompleteAction(repliesList, 1000, responseMsgCode, hasMoreItems);
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (showProgress) {
                AppUtils.showProgressDialog(activityRef.get(), progressDialogMsg);
            }
        }

        /**
         * Builds one MobcastComment per object in the data array, in response order; an exception
         * while parsing is logged and keeps the replies added before it.
         */
        public final void parseDiscussionReplies(String response) {
            try {
                if (AppUtils.isValidResponse(response)) {
                    ApiResponse apiResponse = new ApiResponse();
                    apiResponse.dataSetter((new JsonParser()).parse(response).getAsJsonObject());
                    try {

                        JsonArray array = (new JsonParser()).parse(apiResponse.getData()).getAsJsonArray();

                        for (int i = 0; i < array.size(); i++) {
                            JsonObject obj = array.get(i).getAsJsonObject();
                            MobcastComment rawData = new MobcastComment();
                            rawData.dataSetter(obj);

                            repliesList.add(rawData);
                        }

                    } catch (Exception exception) {
                        Logger.logException(BroadcastManager.getTag(), exception);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
