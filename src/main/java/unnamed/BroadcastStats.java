/*
 * Reports user actions on broadcasts, push notifications and files to a statistics server, and
 * keeps failed reports for a later sync. Most methods post a Runnable to AppUtils.executor. That
 * task builds JSON with JsonBuilder and, when AppUtils.isConnected() is true, sends it through
 * ApiClient.requestWithObject with a numeric method code, stopping on a success or error response.
 * Otherwise saveOfflineStat writes broadcast stats into the OfflineReportContract table and then
 * calls SyncScheduler, while other requests go to AppUtils.saveOfflineRequest through
 * sendApiRequest. markBroadcastRead and updateUniversalReport first read the stored Universal row
 * on the calling thread and pass it to the asynchronous senders. Exceptions inside the tasks and
 * lookups are caught and logged through Logger.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.application.beans.Actions;
import com.application.beans.MixPanel;
import com.application.beans.Universal;
import com.application.utils.ApplicationLoader;

import java.util.ArrayList;

import org.json.JSONObject;

public class BroadcastStats {

    /**
     * Used as the log tag, and as the tag argument of every ApiClient.requestWithObject call in
     * this class.
     */
    public static final String TAG = "m40";

    public static String getTag() {
        return TAG;
    }

    public static boolean busy = false;

    /**
     * Posts the report to AppUtils.executor and returns at once. The server receives
     * AppUtils.getModuleId(moduleId) as the module. The offline fallback instead goes through
     * updateModuleStat with apiType "1" and the raw moduleId, and that method does the conversion
     * itself.
     */
    public static void updateUserReport(final String broadcastId, final String moduleId, final String actionId, final String actionValue) {
        AppUtils.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {


                    Logger.log(getTag(), "updateUserReportApi 4 : " + moduleId + " : " + broadcastId +" -> "+actionId);

                    JSONObject params = JsonBuilder.buildUserReportParams(broadcastId, String.valueOf(AppUtils.getModuleId(moduleId)), actionId, actionValue);
                    if (AppUtils.isConnected()) {
                        String response = ApiClient.requestWithObject(1, "https://app.example/api/statistics", params, getTag(), null, null);
                        if (!TextUtils.isEmpty(response)) {
                            // A success response and an error response both end the task. Only an
                            // unrecognized non-empty body, an empty body or no connection lead to
                            // offline storage, so a request the server rejected is not queued for
                            // retry.
                            if (AppUtils.isSuccessResponse(response)) return;
                            if (AppUtils.isErrorResponse(response)) return;
                            updateModuleStat(broadcastId, String.valueOf(1), moduleId, actionId, actionValue);
                        } else {
                            updateModuleStat(broadcastId, String.valueOf(1), moduleId, actionId, actionValue);
                        }
                    } else {
                        updateModuleStat(broadcastId, String.valueOf(1), moduleId, actionId, actionValue);
                    }
                } catch (Exception e) {
                    Logger.logException(getTag(), e);
                }
            }
        });
    }

    /**
     * Runs its lookup on the calling thread, then hands the matching Universal to
     * deleteUserReport, which sends with method code 3 on the executor. If the lookup fails, the
     * failure is logged and the call still goes ahead with a fresh Universal.
     */
    public static void updateUniversalReport(final String broadcastId, final String moduleId, final String categoryId, final String actionId, final String actionValue) {

        Universal item = null;
        try {
            Cursor cursor = ApplicationLoader.getAppContext().getContentResolver().query(BroadcastUris.CONTENT_URI, null, "_moduleid=? AND _broadcastid=?", new String[]{moduleId, broadcastId}, null);

            if (cursor != null && cursor.getCount() > 0) {
                // Only the first item that Universal.retrieveFromDatabase builds from the
                // positioned cursor is used, even when several rows share the two ids.
                cursor.moveToFirst();
                ArrayList<Universal> data = Universal.retrieveFromDatabase(cursor);

                if (data.size() > 0) {
                    item = data.get(0);
                }

            }
            if (cursor != null && (!cursor.isClosed()))
                cursor.close();

        } catch (Exception e) {
            Logger.logException(TAG, e);
        }

        try {
            if (item != null) {
                deleteUserReport(item, categoryId, actionId, actionValue);
            } else {
                Logger.log(TAG, "Universal not found for " + broadcastId + " :: " + moduleId);
                // When no row is stored, a Universal holding only the module and broadcast ids is
                // reported, so the action is not dropped.
                Universal broadcast = new Universal();
                broadcast.setModuleID(moduleId);
                broadcast.setBroadcastID(broadcastId);
                deleteUserReport(broadcast, categoryId, actionId, actionValue);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Asynchronous sender with method code 1 for a Universal. Archived broadcasts and empty
     * actionId values are ignored before any network or database work. Failed sends are stored
     * through saveOfflineStat with apiType "1" and the module id, which may have been derived from
     * the category.
     */
    public static void updateUniversalStat(final Universal broadcast, final String categoryId, final String actionId, final String actionValue) {
        AppUtils.executor.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    if (broadcast.getIsArchived())
                        return;

                    if (TextUtils.isEmpty(actionId))
                        return;

                    String moduleId = broadcast.getModuleID();
                    String broadcastId = broadcast.getBroadcastID();


                    Logger.log(getTag(), "updateUserReportApi 5 : " + moduleId + " : " + broadcastId + " -> " + actionId + " -> " + actionValue);

                    // Without a module id on the broadcast, derive it from the category
                    if (TextUtils.isEmpty(moduleId)) {
                        moduleId = String.valueOf(AppUtils.getModuleId(categoryId));

                    }

                    // Unlike updateUserReport, a non-empty module id is sent as it is: for
                    // example, a broadcast module "7" is sent as "7" without passing through
                    // getModuleId.
                    JSONObject params = JsonBuilder.buildUserReportParams(broadcastId, moduleId, actionId, actionValue);

                    if (AppUtils.isConnected()) {

                        String response = ApiClient.requestWithObject(1, "https://app.example/api/statistics", params, getTag(), null, null);

                        if (!TextUtils.isEmpty(response)) {
                            if (AppUtils.isSuccessResponse(response)) return;
                            if (AppUtils.isErrorResponse(response)) return;
                            // Argument order is broadcastId, apiType, moduleId, categoryId. The
                            // apiType string must match the one used for the duplicate check in
                            // saveOfflineStat.
                            saveOfflineStat(broadcastId, String.valueOf(1), moduleId, categoryId, actionId, actionValue);
                        } else {
                            saveOfflineStat(broadcastId, String.valueOf(1), moduleId, categoryId, actionId, actionValue);
                        }
                    } else {
                        saveOfflineStat(broadcastId, String.valueOf(1), moduleId, categoryId, actionId, actionValue);
                    }
                } catch (Exception e) {
                    Logger.logException(getTag(), e);
                }

            }
        });
    }

    /**
     * Converts moduleId with AppUtils.getModuleId and passes the result in saveOfflineStat's
     * moduleId position, so the converted value is what ends up in _offline_module_id. The raw id
     * goes in the categoryId position. Runs synchronously on the caller's thread.
     */
    public static void updateModuleStat(String broadcastId, String apiType, String moduleId, String actionId, String actionValue) {
        try {
            String categoryId = String.valueOf(AppUtils.getModuleId(moduleId));
            saveOfflineStat(broadcastId, apiType, categoryId, moduleId, actionId, actionValue);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }


    // Stores a stat request for later sync; unless the preference says otherwise, an identical pending entry is not stored twice
    public static void saveOfflineStat(String broadcastId, String apiType, String moduleId, String categoryId, String actionId, String actionValue) {
        try {
            boolean needToSaveOfflineUserStat = false;
            // When this preference is true, the duplicate lookup below is skipped and each call
            // with a non-empty actionId inserts a new row.
            needToSaveOfflineUserStat = ApplicationLoader.getInstance().getPreferences().isSaveOfflineUserStatNeeded();


            // Empty ids are shown as "0", the same mapping used in the query and in the insert.
            Logger.logApiRequest("Api trying Saving Broadcast Stat Request " + apiType, "" + (TextUtils.isEmpty(moduleId) ? "0" : moduleId) + " " + (TextUtils.isEmpty(broadcastId) ? "0" : broadcastId) + " " + actionId + " " + apiType, "trying");


            if (!needToSaveOfflineUserStat) {
                boolean shouldInsert = true;


                // A row counts as a duplicate when module, broadcast, action and apiType all match
                // after empty ids are mapped to "0". The action value and _offline_sync_flag are
                // not part of the match. For example, a pending entry with apiType "1" does not
                // block one with apiType "3" for the same broadcast and action.
                Cursor cursor = ApplicationLoader.getAppContext().getContentResolver().query(OfflineReportContract.CONTENT_URI, null, "_offline_module_id=? AND _offline_broadcast_id=? AND _offline_action_id=? AND _offline_api_type=?", new String[]{TextUtils.isEmpty(moduleId) ? "0" : moduleId, TextUtils.isEmpty(broadcastId) ? "0" : broadcastId, actionId, apiType}, null);

                if (cursor != null && cursor.getCount() > 0)
                    shouldInsert = false;

                if (cursor != null && (!cursor.isClosed()))
                    cursor.close();

                if (!shouldInsert)
                    return;
            }

            // This check comes after the duplicate lookup, so it applies whichever way the
            // preference is set, and no row is ever written without an action id.
            if (TextUtils.isEmpty(actionId))
                return;

            ContentValues contentValues = new ContentValues();
            contentValues.put("_offline_module_id", TextUtils.isEmpty(moduleId) ? "0" : moduleId);
            contentValues.put("_offline_broadcast_id", TextUtils.isEmpty(broadcastId) ? "0" : broadcastId);
            contentValues.put("_offline_action_id", actionId);
            contentValues.put("_offline_api_type", apiType);
            // An empty action value is stored as "1". The timestamp and a sync flag of "0" mark
            // the row as a new pending entry for the sync job.
            contentValues.put("_offline_action_value", (TextUtils.isEmpty(actionValue) ? "1" : actionValue));
            contentValues.put("_offline_timestamp", System.currentTimeMillis());
            contentValues.put("_offline_sync_flag", "0");
            ApplicationLoader.getAppContext().getContentResolver().insert(OfflineReportContract.CONTENT_URI, contentValues);
            // Scheduling runs after each insert, so the scheduler is asked again for every stored
            // stat.
            SyncScheduler.schedule(ApplicationLoader.getAppContext());

            Logger.logApiRequest("Api Saving Offline Broadcast Stat Request " + apiType + " : ", "" + contentValues.toString(), "saved");
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Does not contact the server. It stores the service URL, the serialized params and the method
     * code through AppUtils.saveOfflineRequest for a later send.
     */
    public static void sendApiRequest(final String params, final String serviceName, final int apiType) {
        try {
            AppUtils.saveOfflineRequest(serviceName, params, apiType);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Uses the same calling-thread lookup as updateUniversalReport, but sends the stat to
     * updateUniversalStat with method code 1. A row that is found may also raise an analytics
     * event.
     */
    public static void markBroadcastRead(final String broadcastId, final String moduleId, final String categoryId, final String actionId, final String actionValue) {
        Universal item = null;
        try {
            Cursor cursor = ApplicationLoader.getAppContext().getContentResolver().query(BroadcastUris.CONTENT_URI, null, "_moduleid=? AND _broadcastid=?", new String[]{moduleId, broadcastId}, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                ArrayList<Universal> data = Universal.retrieveFromDatabase(cursor);
                if (data.size() > 0) {
                    item = data.get(0);
                }

            }
            if (cursor != null && (!cursor.isClosed()))
                cursor.close();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }

        try {
            if (item != null) {
                updateUniversalStat(item, categoryId, actionId, actionValue);
                // This runs after updateUniversalStat has only queued its task, so the stat is
                // sent regardless of what happens here. A null actionId throws at this point and
                // is logged by the catch below. The "Broadcast Read" event is raised only for rows
                // found in the database.
                if (actionId.equalsIgnoreCase(Actions.getInstance().getRead())) {
                    if (MixPanel.getInstance() != null)
                        MixPanel.getInstance().actionPerformed("Broadcast Read", null, null, null, null, null, null, null, null, null, null, null, item.getTitle(), AppUtils.getModuleName(moduleId), null);
                }
            } else {
                Logger.log(TAG, "Universal not found for " + broadcastId + " :: " + moduleId);
                Universal broadcast = new Universal();
                broadcast.setModuleID(moduleId);
                broadcast.setBroadcastID(broadcastId);
                updateUniversalStat(broadcast, categoryId, actionId, actionValue);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }

    }

    /**
     * Mirrors updateUniversalStat, but with method code 3 and no category-based fallback for an
     * empty module id. Offline entries carry apiType "3", which keeps them separate from code 1
     * entries in the duplicate check.
     */
    public static void deleteUserReport(final Universal broadcast, final String categoryId, final String actionId, final String actionValue) {
        AppUtils.executor.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    if (broadcast.getIsArchived())
                        return;

                    if (TextUtils.isEmpty(actionId))
                        return;

                    String moduleId = broadcast.getModuleID();
                    String broadcastId = broadcast.getBroadcastID();


                    Logger.log(getTag(), "deleteUserReportApi :: " + " -> " + actionId);

                    JSONObject params = JsonBuilder.buildUserReportParams(broadcastId, moduleId, actionId, actionValue);

                    if (AppUtils.isConnected()) {

                        String response = ApiClient.requestWithObject(3, "https://app.example/api/statistics", params, getTag(), null, null);

                        if (!TextUtils.isEmpty(response)) {
                            if (AppUtils.isSuccessResponse(response)) return;
                            if (AppUtils.isErrorResponse(response)) return;
                            saveOfflineStat(broadcastId, String.valueOf(3), moduleId, categoryId, actionId, actionValue);
                        } else {
                            saveOfflineStat(broadcastId, String.valueOf(3), moduleId, categoryId, actionId, actionValue);
                        }
                    } else {
                        saveOfflineStat(broadcastId, String.valueOf(3), moduleId, categoryId, actionId, actionValue);
                    }
                } catch (Exception e) {
                    Logger.logException(getTag(), e);
                }
            }
        });

    }


    /**
     * Sends method code 2 to the block endpoint. On failure, the serialized params are queued
     * through sendApiRequest with the same URL and code.
     */
    public static void blockEmployee(final String broadcastId, final String moduleId, final String categoryId) {
        AppUtils.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject params = JsonBuilder.buildUserReportParams("", "", "", "");
                    if (AppUtils.isConnected()) {
                        String response = ApiClient.requestWithObject(2, "https://app.example/api/employee/block", params, getTag(), null, null);
                        if (!TextUtils.isEmpty(response)) {
                            if (AppUtils.isSuccessResponse(response)) return;
                            if (AppUtils.isErrorResponse(response)) return;
                            sendApiRequest(params.toString(), "https://app.example/api/employee/block", 2);
                        } else {
                            sendApiRequest(params.toString(), "https://app.example/api/employee/block", 2);
                        }
                    } else {
                        sendApiRequest(params.toString(), "https://app.example/api/employee/block", 2);
                    }
                } catch (Exception e) {
                    Logger.logException(getTag(), e);
                }
            }
        });

    }

    /**
     * Same send-or-queue flow as blockEmployee, with params built from the notification id and
     * sent to the read endpoint.
     */
    public static void markNotificationRead(final String pushNotificationID) {

        AppUtils.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject params = JsonBuilder.buildNotificationReadParams(pushNotificationID);
                    if (AppUtils.isConnected()) {
                        String response = ApiClient.requestWithObject(2, "https://app.example/api/notifications/read", params, getTag(), null, null);
                        if (!TextUtils.isEmpty(response)) {
                            if (AppUtils.isSuccessResponse(response)) return;
                            if (AppUtils.isErrorResponse(response)) return;
                            sendApiRequest(params.toString(), "https://app.example/api/notifications/read", 2);
                        } else {
                            sendApiRequest(params.toString(), "https://app.example/api/notifications/read", 2);
                        }
                    } else {
                        sendApiRequest(params.toString(), "https://app.example/api/notifications/read", 2);
                    }
                } catch (Exception e) {
                    Logger.logException(getTag(), e);
                }
            }
        });
    }

    /**
     * Sends method code 1 to the file statistics endpoint. The log line is written before the
     * empty-action check, so ignored calls still appear in the log.
     */
    public static void updateFileStatistics(final String fileId, final String action, final String filename) {

        AppUtils.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {


                    Logger.log(getTag(), "updateUserReportApi 5 All String : -> " + action);

                    if (TextUtils.isEmpty(action))
                        return;


                    JSONObject params = JsonBuilder.buildFileStatParams(fileId, action, filename);

                    if (AppUtils.isConnected()) {

                        String response = ApiClient.requestWithObject(1, "https://app.example/api/file-statistics", params, getTag(), null, null);

                        if (!TextUtils.isEmpty(response)) {
                            if (AppUtils.isSuccessResponse(response)) return;
                            if (AppUtils.isErrorResponse(response)) return;
                            sendApiRequest(params.toString(), "https://app.example/api/file-statistics", 1);
                        } else {
                            sendApiRequest(params.toString(), "https://app.example/api/file-statistics", 1);
                        }
                    } else {
                        sendApiRequest(params.toString(), "https://app.example/api/file-statistics", 1);
                    }
                } catch (Exception e) {
                    Logger.logException(getTag(), e);
                }
            }
        });
    }

    /**
     * Never calls the server. After validation, it only stores an offline stat with apiType "1"
     * and an empty category, and that store schedules the sync job.
     */
    public static void updateUserReportWithoutAuth(final String broadcastId, final String moduleId, final String actionId, final String actionValue) {
        AppUtils.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    Logger.log(getTag(), "updateUserReportApiWithoutAuth:: " + moduleId + " : " + broadcastId + " -> " + actionId + " -> " + actionValue);

                    // Ids that are empty, "0" or "-1" are rejected. For example, broadcastId "-1"
                    // with moduleId "5" returns without storing anything.
                    if (TextUtils.isEmpty(broadcastId) || TextUtils.isEmpty(moduleId) || broadcastId.equalsIgnoreCase("0") || broadcastId.equalsIgnoreCase("-1") || (moduleId.equalsIgnoreCase("0")) || moduleId.equalsIgnoreCase("-1"))
                        return;


                    saveOfflineStat(broadcastId, String.valueOf(1), moduleId, "", actionId, actionValue);

                } catch (Exception e) {
                    Logger.logException(getTag(), e);
                }
            }
        });

    }

}
