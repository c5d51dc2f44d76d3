/*
 * Singleton repository that runs content-provider reads and writes on AsyncTasks and reports back
 * through a CompletionListener. queryUniversals builds one filter on AttemptsContract.CONTENT_URI
 * from tags, group, or module and broadcast, adds the archive flag and an optional timestamp
 * bound, and loads one page of rows. upsertUniversal chooses key columns by URI, updates a row if
 * one already matches, and otherwise inserts. Both tasks hold the caller's Activity or Context
 * only through a WeakReference.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.application.R;
import com.application.beans.CompletionListener;
import com.application.beans.Universal;
import com.application.utils.ApplicationLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

public class MediaUniversalRepository{
    public static final String TAG = "mu";
    /**
     * Created lazily by the first getInstance call and then returned on every later call.
     */
    public static MediaUniversalRepository instance;

    public MediaUniversalRepository() {
        // Once getInstance has created the instance, any direct construction throws.
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the  single instance of this class");
        }
    }

    public static MediaUniversalRepository getInstance() {
        if (instance == null) {
            instance = new MediaUniversalRepository();
        }
        return instance;
    }

    public static String getTag() {
        return TAG;
    }

    public void queryUniversals(Activity activity, boolean archived, String moduleID, String broadcastID, String groupID, String[] tagIDs, String questionID, String beforeTS, boolean showProgress, String message, CompletionListener completionListener) {
        WeakReference<Activity> activityWeakReference = new WeakReference<>(activity);
        // Runs on the thread pool, so several queries can run in parallel instead of queuing on
        // the serial default executor. The three null params are never read by doInBackground.
        new QueryTask(activityWeakReference, archived, moduleID, broadcastID, groupID, tagIDs, questionID, beforeTS, showProgress, message, completionListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{null, null, null});
    }

    public static class QueryTask extends AsyncTask<String, Void, String> {

        public WeakReference<Activity> activityWeakReference;
        public String moduleID;
        public String broadcastID;
        public String beforeTS;
        public boolean archived;
        public boolean showProgress;
        public String progressMessage;
        public String groupID;
        public String[] tagIDs;
        public CompletionListener listener;
        /**
         * Starts empty, so the listener gets an empty list when nothing matches or the query
         * throws.
         */
        public ArrayList<Universal> results = new ArrayList<>();

        public QueryTask(WeakReference<Activity> contextWeakReference, boolean archived,  String moduleID, String broadcastID, String groupID, String[] tagIDs, String questionID, String ts,  boolean showProgress, String message, CompletionListener listener) {
            this.activityWeakReference = contextWeakReference;
            this.archived = archived;
            this.broadcastID = broadcastID;
            this.groupID = groupID;
            this.moduleID = moduleID;
            this.beforeTS = ts;
            this.tagIDs = tagIDs;
            this.showProgress = showProgress;
            this.progressMessage = message;
            this.listener = listener;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (showProgress) {
                AppUtils.showProgressDialog(activityWeakReference.get(), progressMessage);
            }
        }

        @Override
        public String doInBackground(String... params) {
            try {
                String selection = null;
                // LIMIT 15 is appended to the sort order because query() has no separate limit
                // argument. Each page holds at most 15 rows, highest priority first and then
                // newest first.
                String sortOrder = "_priority DESC, _unixtimestamp DESC LIMIT 15";
                String[] selectionArgs = null;

                // An empty array prints as "[]" and falls through. The filters are tried in order:
                // tags, group, module with broadcast, then module alone, and the first one that
                // applies is the only one used.
                if(!Arrays.toString(tagIDs).equalsIgnoreCase("[]")){
                    StringBuilder placeholders = new StringBuilder();
                    // Builds one placeholder per tag and strips all whitespace from each ID. For
                    // example, {"a 1","b"} gives "?,?" with args {"a1","b"}.
                    String[] tagArgs = new String[tagIDs.length];
                    for (int i = 0; i < tagIDs.length; i++) {
                        if (i > 0) {
                            placeholders.append(",");
                        }
                        placeholders.append("?");
                        tagArgs[i] = String.valueOf(tagIDs[i]).replaceAll("\\s+","");
                    }
                    String tagIDsArray = placeholders.toString();
                    selectionArgs = tagArgs;

                    // Archived queries match the archive tag column instead of the live tag
                    // column.
                    if(archived) {
                        selection = "_archivetagid" + " IN (" + tagIDsArray + ")";
                    } else {
                        selection = "_tagid" + " IN (" + tagIDsArray + ")";
                    }

                } else if (!TextUtils.isEmpty(groupID)) {
                    selection = "_groupid=?";
                    selectionArgs = new String[]{groupID};

                } else if (!TextUtils.isEmpty(moduleID) && !TextUtils.isEmpty(broadcastID)) {
                    selection = "_moduleid=? AND _broadcastid=?";
                    selectionArgs = new String[]{moduleID, broadcastID };
                } else if (!TextUtils.isEmpty(moduleID)) {
                    selection = "_moduleid=?";
                    selectionArgs = new String[]{moduleID};
                }


                // The archive condition is added to every selection and needs no argument.
                if (archived) {
                    selection = selection + " AND _isarchived = 1 ";

                }else{
                    selection = selection + " AND _isarchived = 0 ";
                }

                // Paging for older rows: the timestamp clause is appended last, so its value also
                // goes last in the args. For example, args {"m1"} become {"m1","500"}.
                if (!TextUtils.isEmpty(beforeTS)) {
                    selection = selection + " AND _unixtimestamp < ?";
                    if (selectionArgs == null) {
                        selectionArgs = new String[]{beforeTS};
                    } else {
                        selectionArgs = Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
                        selectionArgs[selectionArgs.length - 1] = beforeTS;
                    }
                }

                Logger.log(getTag(),selection);
                Logger.log(getTag(),Arrays.toString(selectionArgs));

                if(selection == null)
                    return  null;

                if (selectionArgs != null) {
                    // The cursor is read into results only when it has rows, and it is closed in
                    // this block whether or not it did.
                    Cursor cursor = activityWeakReference.get().getContentResolver().query(AttemptsContract.CONTENT_URI, null, selection, selectionArgs, sortOrder);
                    if (cursor != null && (cursor.getCount() > 0)) {
                        results = Universal.retrieveFromDatabase(cursor);
                    }

                    if (cursor != null && !cursor.isClosed())
                        cursor.close();

                }  else {
                    Cursor cursor = activityWeakReference.get().getContentResolver().query(AttemptsContract.CONTENT_URI, null, selection, null, sortOrder);
                    if (cursor != null && (cursor.getCount() > 0)) {
                        results = Universal.retrieveFromDatabase(cursor);
                    }

                    if (cursor != null && !cursor.isClosed())
                        cursor.close();
                }
            }catch(Exception e) {
                // Exceptions are logged and not rethrown, so onPostExecute still reports whatever
                // results holds.
                Logger.logException(getTag(), e);
            }

            return null;
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            // Once the activity is destroyed or collected, the listener is not called.
            Activity activity = activityWeakReference.get();
            if (activity == null || activity.isDestroyed()) {
                return;
            }
            if (listener != null) {
                // A first page, with no beforeTS, reports 3002 and true. A page of older rows
                // reports 3003 and false. 3000 is passed in both cases.
                listener.onCompleteAction(results, 3000, TextUtils.isEmpty(beforeTS)?3002:3003, TextUtils.isEmpty(beforeTS));
            }
        }
    }

    public void upsertUniversal(Context context, ContentResolver contentResolver, Uri contentURI, ContentValues values, boolean showProgress,  String message, CompletionListener listener) {
        WeakReference<Context> activityWeakReference = new WeakReference<>(context);
        // Uses execute(), so upserts run on AsyncTask's default executor rather than the thread
        // pool used by queries.
        new UpsertTask(activityWeakReference, contentResolver, contentURI, values, showProgress, message,  listener).execute();
    }

    public static class UpsertTask extends AsyncTask<String, Void, String> {

        public WeakReference<Context> contextWeakReference;
        public boolean showProgress;
        public String progressMessage;
        public ContentResolver resolver;
        public ContentValues values;
        public Uri uri;
        public CompletionListener listener;

        public UpsertTask(WeakReference<Context> contextWeakReference, ContentResolver contentResolver, Uri uri, ContentValues values, boolean showProgress, String message, CompletionListener listener) {
            this.contextWeakReference = contextWeakReference;
            this.resolver = contentResolver;
            this.uri = uri;
            this.values = values;
            this.showProgress = showProgress;
            this.progressMessage = message;
            this.listener = listener;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (showProgress) {
                // Falls back to the app's loading string when no message is given.
                AppUtils.showProgressDialog(contextWeakReference.get(), TextUtils.isEmpty(progressMessage) ? ApplicationLoader.getContext().getString(R.string.message_loading) : progressMessage);
            }
        }

        @Override
        public String doInBackground(String... params) {

            try {
                Cursor cursor;
                boolean insert = true;
                // Uri.compareTo compares the URIs' string forms. Each table has its own key
                // columns, and a missing key value becomes "".
                if (uri.compareTo(AttemptsContract.CONTENT_URI) == 0) {
                    String moduleID = values.containsKey("_moduleid") ? values.getAsString("_moduleid") : "";
                    String broadcastID = values.containsKey("_broadcastid") ? values.getAsString("_broadcastid") : "";
                    // With both keys present, an existing row is updated. Otherwise insert stays
                    // true and the values are inserted.
                    if(!TextUtils.isEmpty(moduleID) && !TextUtils.isEmpty(broadcastID)) {
                        cursor = resolver.query(uri, null, "_moduleid=? AND _broadcastid=?" , new String[]{moduleID, broadcastID }, null);
                        if (cursor != null && (cursor.getCount() > 0)) {
                            resolver.update(uri, values, "_moduleid=? AND _broadcastid=? ", new String[]{moduleID, broadcastID });
                            insert = false;
                        }
                    }else if(!TextUtils.isEmpty(moduleID) ) {
                        cursor = resolver.query(uri, null, "_moduleid=?" , new String[]{moduleID}, null);
                        if (cursor != null && (cursor.getCount() > 0)) {
                            resolver.update(uri, values, "_moduleid=? ", new String[]{moduleID});
                        }
                        // Rows matched by module only are updated, never inserted
                        insert = false;
                    }else {
                        // Without a module ID no lookup is done, so the values are inserted.
                        cursor = null;
                    }

                } else if (uri.compareTo(FileUris.CONTENT_URI) == 0) {
                    String fileID = values.containsKey("_fileid") ? values.getAsString("_fileid") : "";
                    // A missing file ID is looked up as "". If no row matches, the values are
                    // inserted.
                    cursor = resolver.query(uri, null, "_fileid=?", new String[]{fileID}, null);
                    if (cursor != null && (cursor.getCount() > 0)) {
                        resolver.update(uri, values, "_fileid=? ", new String[]{fileID});
                        insert = false;
                    }
                }else if (uri.compareTo(EntryIdUris.CONTENT_URI) == 0) {
                    String entryID = values.containsKey("_entryid") ? values.getAsString("_entryid") : "";
                    cursor = resolver.query(uri, null, "_entryid=?", new String[]{entryID}, null);
                    if (cursor != null && (cursor.getCount() > 0)) {
                        resolver.update(uri, values, "_entryid=? ", new String[]{entryID});
                        insert = false;
                    }
                } else if (uri.compareTo(EntryUris.CONTENT_URI) == 0) {
                    // This table's key column is "entryid", without the leading underscore used
                    // for the entry-ID table above.
                    String entryID = values.containsKey("entryid") ? values.getAsString("entryid") : "";
                    cursor = resolver.query(uri, null, "entryid=?", new String[]{entryID}, null);
                    if (cursor != null && (cursor.getCount() > 0)) {
                        resolver.update(uri, values, "entryid=? ", new String[]{entryID});
                        insert = false;
                    }

                } else if(uri.compareTo(QuestionContract.CONTENT_URI) == 0){
                    String moduleID = values.containsKey("_moduleid") ? values.getAsString("_moduleid") : "";
                    String broadcastID = values.containsKey("_broadcastid") ? values.getAsString("_broadcastid") : "";
                    String questionID = values.containsKey("_questionid") ? values.getAsString("_questionid") : "";
                    String questionType = values.containsKey("_questiontype") ? values.getAsString("_questiontype") : "";

                    // The question ID key is tried first, then the question type, each together
                    // with module and broadcast. If neither set is complete, the values are
                    // inserted.
                    if(!TextUtils.isEmpty(moduleID) && !TextUtils.isEmpty(broadcastID) && !TextUtils.isEmpty(questionID)) {
                        cursor = resolver.query(uri, null, "_moduleid=? AND _broadcastid=? AND _questionid=?" , new String[]{moduleID, broadcastID, questionID }, null);
                        if (cursor != null && (cursor.getCount() > 0)) {
                            resolver.update(uri, values, "_moduleid=? AND _broadcastid=? AND _questionid=? ", new String[]{moduleID, broadcastID, questionID });
                            insert = false;
                        }
                    }else if(!TextUtils.isEmpty(moduleID) && !TextUtils.isEmpty(broadcastID) && !TextUtils.isEmpty(questionType)) {
                        cursor = resolver.query(uri, null, "_moduleid=? AND _broadcastid=? AND _questiontype=?" , new String[]{moduleID, broadcastID, questionType }, null);
                        if (cursor != null && (cursor.getCount() > 0)) {
                            resolver.update(uri, values, "_moduleid=? AND _broadcastid=? AND _questiontype=? ", new String[]{moduleID, broadcastID, questionType  });
                            insert = false;
                        }
                    }else {
                        cursor = null;
                    }
                } else if(uri.compareTo(TaskUris.CONTENT_URI) == 0){
                    String taskID = values.containsKey("_taskid") ? values.getAsString("_taskid") : "";
                    String broadcastID = values.containsKey("_broadcastid") ? values.getAsString("_broadcastid") : "";

                    // Always looks up by task and broadcast, even when either is "".
                    cursor = resolver.query(uri, null, "_taskid=? AND _broadcastid=?" , new String[]{taskID, broadcastID }, null);
                    if (cursor != null && (cursor.getCount() > 0)) {
                        resolver.update(uri, values, "_taskid=? AND _broadcastid=? ", new String[]{taskID, broadcastID });
                        insert = false;
                    }
                } else {
                    // For any other URI there is no lookup and the values are inserted.
                    cursor = null;
                }

                // One close covers whichever branch opened a cursor. It runs before the insert.
                if (cursor != null && !cursor.isClosed())
                    cursor.close();

                if (insert) {
                    resolver.insert(uri, values);
                }

            } catch (Exception e) {
                Logger.logException(getTag(), e);
            }
            return null;
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            if (listener != null) {
                // Always calls the listener with an empty list and codes 4000 and 4001, even after
                // an exception. Unlike QueryTask, it does not check whether the context still
                // exists.
                listener.onCompleteAction(new ArrayList<>(), 4000, 4001, false);
            }
        }

    }

}
