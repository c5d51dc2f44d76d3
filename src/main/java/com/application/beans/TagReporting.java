package com.application.beans;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.application.utils.ApplicationLoader;

import unnamed.AppUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import unnamed.Logger;
import unnamed.OfflineRequestContract;

/**
 * Collects tag view events in one JSON array. It persists the whole array as a single offline
 * request row keyed by the bulk-statistics URL.
 */
public class TagReporting {

    public static final String TAG = "TagReporting";

    public static TagReporting tagInstance = null;
    /**
     * Static and shared by all callers. It holds every entry not yet handed to the offline sync.
     */
    public static JsonArray jsonTagArray = new JsonArray();

    /**
     * Method returns singleton instance of this class
     *
     * @return singleton instance
     */
    public static TagReporting getInstance() {

        // On first use, loads any stored pending array so that new entries are appended to those
        // not yet synced.
        if (tagInstance == null) {

            tagInstance = new TagReporting();

            ContentResolver mResolver = ApplicationLoader.getAppContext().getContentResolver();
            Cursor mCursor = mResolver.query(
                    OfflineRequestContract.CONTENT_URI,
                    null,
                    "_offline_sync_url=?",
                    new String[]{"https://api.example/api/tag/bulk-statistics"},
                    null
            );

            if (mCursor != null && mCursor.getCount() > 0) {

                if (mCursor != null && mCursor.getCount() > 0) {

                    mCursor.moveToFirst();
                    String snap = mCursor.getString(mCursor.getColumnIndex("_offline_sync_json"));
                    // A null or empty stored JSON value is treated as an empty array.
                    if (TextUtils.isEmpty(snap)) {
                        snap = "[]";
                    }

                    JsonParser jsonParser = new JsonParser();
                    jsonTagArray = jsonParser.parse(snap).getAsJsonArray();

                }

            }

            if (mCursor != null) {
                mCursor.close();
            }

        }

        return tagInstance;
    }

    /**
     * Method used to clear the pending tag report and start the offline sync
     *
     * @param mContext context of the caller
     * @param isOt     flag passed on to the offline sync
     */
    public static void syncOfflineReport(Context mContext, boolean isOt) {
        // Only the in-memory array is cleared here. The stored row is left to the offline sync,
        // and 200 is passed through unchanged. The instance is dropped too, so the next
        // getInstance reloads what the stored row still holds and new entries are added to it.
        jsonTagArray = new JsonArray();
        tagInstance = null;
        AppUtils.syncOfflineRequests(mContext, isOt, 200);
    }

    /**
     * Method used to save data for tag report
     *
     * @param ModuleID module id
     * @param TagID    tag id
     */
    public void saveDataForReporting(String ModuleID, String TagID) {

        try {

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("ModuleID", ModuleID);
            jsonObject.addProperty("TagID", TagID);
            jsonObject.addProperty("EmployeeID", ApplicationLoader.getApplication().getPreferences().getUserId());
            jsonObject.addProperty("ActionID", Actions.getInstance().getView());
            jsonObject.addProperty("ActionValue", "1");
            // Each call appends to the full pending array and writes all of it again, replacing
            // the stored JSON.
            jsonTagArray.add(jsonObject);
            // The task gets a copy of the shared array, so it writes the entries held at this call.
            new AsyncTaskInsert(new JsonParser().parse(jsonTagArray.toString()).getAsJsonArray()).execute();

        } catch (Exception e) {
            Logger.error(TAG, e);
        }

    }

    /**
     * Class to handle background task that will manipulate database
     */
    public class AsyncTaskInsert extends AsyncTask<Void, Void, Void> {

        public JsonArray jsonTagArraySnap = null;

        public AsyncTaskInsert(JsonArray jsonArray) {
            this.jsonTagArraySnap = jsonArray;
        }

        @Override
        public Void doInBackground(Void... params) {

            ContentResolver mResolver = ApplicationLoader.getApplication().getContentResolver();
            Cursor mCursor = mResolver.query(
                    OfflineRequestContract.CONTENT_URI,
                    null,
                    "_offline_sync_url=?",
                    new String[]{"https://api.example/api/tag/bulk-statistics"},
                    null
            );

            // isNewEntry is true when a row for this URL already exists. That row is then updated;
            // otherwise a row is inserted.
            boolean isNewEntry = false;

            if (mCursor != null && mCursor.getCount() > 0) {
                isNewEntry = true;
            }

            if (mCursor != null) {
                mCursor.close();
            }

            if (jsonTagArraySnap != null) {

                ContentValues contentValues = new ContentValues();
                // Every write resets _offline_sync_flag to 0, together with the full JSON.
                contentValues.put("_offline_sync_flag", 0);
                contentValues.put("_offline_sync_request_type", 1);
                contentValues.put("_offline_sync_url", "https://api.example/api/tag/bulk-statistics");
                contentValues.put("_offline_sync_json", jsonTagArraySnap.toString());

                if (!isNewEntry) {
                    mResolver.insert(OfflineRequestContract.CONTENT_URI, contentValues);
                } else {
                    mResolver.update(OfflineRequestContract.CONTENT_URI, contentValues, "_offline_sync_url=?", new String[]{"https://api.example/api/tag/bulk-statistics"});
                }

            }

            // Drops the reference once the write is done.
            jsonTagArraySnap = null;
            return null;
        }
    }
}
