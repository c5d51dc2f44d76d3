/*
 * Background service that drains locally queued work to the server when a user access token is
 * stored and the device is online. It first sends pending offline requests (up to 20 per run) and
 * then pending report rows (up to 200 per run). After that it can wipe local data and log the user
 * out, and finally reschedules itself. Rows are read and deleted through the shared `context`
 * field, which onHandleIntent sets before any sync method runs. A request row is deleted on
 * success or on a final failure; any other failure raises its retry count for the next run. Each
 * method logs and swallows its own exceptions instead of letting them reach the worker thread.
 */
package com.application.ui.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.application.R;
import com.application.beans.OfflineReport;
import com.application.ui.activity.SplashActivity;
import com.application.utils.ApplicationLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.ApiRequestTask;
import unnamed.Logger;
import unnamed.AppUtils;
import unnamed.ActivityNavigator;
import unnamed.CacheManager;
import unnamed.JsonBuilder;
import com.google.gson.JsonParser;
import androidx.core.app.NotificationCompat;
import unnamed.OfflineReportContract;
import unnamed.OfflineRequestContract;
import com.google.gson.JsonElement;
import unnamed.StoragePaths;
import unnamed.SyncScheduler;

/**
 * As an IntentService, intents are handled one at a time on a single worker thread, so the sync
 * steps of one onHandleIntent call run in sequence and never overlap with another run's.
 */
public class OfflineSyncService extends IntentService {

    public static final String TAG = OfflineSyncService.class.getSimpleName();

    /**
     * Application context assigned at the start of each onHandleIntent run; it is null before
     * that, and every query, update and delete below, plus the logout callback via getContext,
     * depends on it.
     */
    public Context context;

    /**
     * IntentService needs a worker thread name, and the system needs this no-argument constructor
     * to create the service.
     */
    public OfflineSyncService() {
        super("OfflineSyncService");
    }

    /**
     * Builds the silent foreground notification; on Android O and later the channel is created
     * first under the same id the builder uses, since a notification posted to a channel that does
     * not exist is not shown there.
     */
    public Notification createNotification() {
        //Creating notification
        Intent notificationIntent = new Intent(this, SplashActivity.class);
        // Tapping the notification opens SplashActivity; FLAG_UPDATE_CURRENT makes an existing
        // PendingIntent with the same request code take this intent's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 12485, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            NotificationManager notificationManager = (NotificationManager) ApplicationLoader.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null) {
                notificationManager = (NotificationManager) ApplicationLoader.appContext.getSystemService(NOTIFICATION_SERVICE);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("my_channel_02", ApplicationLoader.appContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
                // Silences the channel on O and later; the builder's setSound below covers older
                // versions, where the channel does not exist.
                notificationChannel.setSound(null, null);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "my_channel_02");
        builder.setSound((Uri) null);
        builder.setOngoing(true);
        builder.setAutoCancel(true);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText("Syncing Saved Data");
        builder.setSmallIcon(android.R.drawable.stat_notify_sync);
        builder.setContentIntent(pendingIntent);
        return builder.build();
    }

    /**
     * Does nothing unless the intent carries logOut=true. The logout call runs on an AsyncTask, so
     * its callback can fire after onHandleIntent has returned. The callback broadcasts
     * checkIfToLogOutTheUser with logOut=true on success, or logOut=false plus the raw response as
     * error.
     */
    public final void handleLogOut(Intent intent) {
        try {
            if (intent.getBooleanExtra("logOut", false)) {
                JSONObject jsonObject = JsonBuilder.buildBaseRequest();
                ApiRequestTask requestTask = new ApiRequestTask(context, false, "", jsonObject, "https://app.example/api/logout", 2, TAG);
                // The helper's flag picks the executor: THREAD_POOL_EXECUTOR lets this task run
                // alongside other AsyncTasks, while execute() queues it on the serial default.
                if (ActivityNavigator.useThreadPoolExecutor()) {
                    requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
                } else {
                    requestTask.execute();
                }
                requestTask.setResponseCallback(new ApiRequestTask.ResponseCallback() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            Intent broadCastIntent = new Intent("com.application.ui.service.OfflineSyncService.checkIfToLogOutTheUser");
                            if (AppUtils.isSuccessResponse(result)) {
                                // On success, preferences, app data, both storage directories and
                                // the in-memory cache are all cleared before the broadcast goes
                                // out, so receivers already see the logged-out state.
                                ApplicationLoader.getInstance().getPreferences().clearAll();
                                AppUtils.clearAppData();
                                AppUtils.deleteRecursive(new File(StoragePaths.frontendDir));//clearing frontendDir
                                AppUtils.deleteRecursive(new File(StoragePaths.backendDir));//clearing backendDir
                                CacheManager.getInstance().clear();
                                broadCastIntent.putExtra("logOut", true);
                            } else {
                                broadCastIntent.putExtra("logOut", false);
                                broadCastIntent.putExtra("error", result);
                            }
                            // Reads the outer service's context through the static accessor,
                            // because this code runs inside the anonymous callback.
                            getContext(OfflineSyncService.this).sendBroadcast(broadCastIntent);
                        } catch (Exception e) {
                            Logger.logException(TAG, e);
                        }
                    }
                });
            }

        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * On O and later a service started with startForegroundService must call startForeground soon
     * after starting or the system stops it; the notification id must be non-zero.
     */
    @Override
    public void onCreate() {
        Logger.log(TAG, "onCreate()");
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(1125, createNotification());
        }
    }

    @Override
    public void onHandleIntent(Intent intent) {
        Logger.log(TAG, "onHandleIntent()");
        try {
            if (!TextUtils.isEmpty(ApplicationLoader.getInstance().getPreferences().getAccessToken()) && AppUtils.isConnected()) {
                context = ApplicationLoader.getApplicationInstance().getApplicationContext();
                syncRequests();
                syncReports();
                if (intent != null) {
                    clearUserData(intent);
                }
                if (intent != null) {
                    handleLogOut(intent);
                }
                // Reached only on runs that passed the token and connection check.
                SyncScheduler.schedule(getApplicationContext());
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Static accessor the anonymous logout callback uses to read the `context` field.
     */
    public static Context getContext(OfflineSyncService offlineSyncService) {
        return offlineSyncService.context;
    }

    /**
     * Reads unsynced request rows (flag "0") oldest _id first. Rows whose type is "4" go to
     * uploadMultipart; every other type is parsed as an int and passed to sendOfflineRequest as
     * the request id along with the row's retry count. A non-numeric type throws, and the outer
     * catch then logs it and ends this run's loop.
     */
    public final void syncRequests() {
        try {
            if (AppUtils.isConnected()) {
                // ContentResolver.query has no limit argument, so "LIMIT 20" is appended to the
                // sort order to cap each run at 20 rows.
                Cursor cursor = context.getContentResolver().query(OfflineRequestContract.CONTENT_URI, null, "_offline_sync_flag=?", new String[]{"0"}, "_id LIMIT 20");
                if (cursor != null && cursor.getCount() > 0) {
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        int requestJsonPosition = cursor.getColumnIndex("_offline_sync_json");
                        int urlPosition = cursor.getColumnIndex("_offline_sync_url");
                        int offlineSyncCountPos = cursor.getColumnIndex("_offline_sync_count");
                        int requestTypePos = cursor.getColumnIndex("_offline_sync_request_type");
                        int reqIdPos = cursor.getColumnIndex("_id");
                        do {
                            if (cursor.getString(requestTypePos).equalsIgnoreCase(String.valueOf(4))) {
                                uploadMultipart(cursor.getString(requestJsonPosition), cursor.getString(urlPosition), cursor.getString(reqIdPos));
                            } else {
                                sendOfflineRequest(cursor.getString(urlPosition), cursor.getString(requestJsonPosition), Integer.parseInt(cursor.getString(requestTypePos)), cursor.getString(reqIdPos), cursor.getInt(offlineSyncCountPos));
                            }
                        } while (cursor.moveToNext());
                    }
                }
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public final void clearUserData(Intent intent) {
        try {
            if (intent.getBooleanExtra("logOut", false)) {
                AppUtils.clearAppData();
                AppUtils.deleteRecursive(new File(StoragePaths.frontendDir));//clearing frontendDir
                AppUtils.deleteRecursive(new File(StoragePaths.backendDir));//clearing backendDir
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Loads up to 200 unsynced report rows into OfflineReport beans and splits them by api type:
     * "1" and "3" each become one JSON batch posted under request id 1 or 3. Rows of any other
     * type are never sent or deleted here, so they are re-read on each run and count toward the
     * 200-row cap.
     */
    public final void syncReports() {
        try {
            if (AppUtils.isConnected()) {
                Cursor cursor = context.getContentResolver().query(OfflineReportContract.CONTENT_URI, null, "_offline_sync_flag=?", new String[]{"0"}, "_id LIMIT 200");
                ArrayList<OfflineReport> offlineReportArrayList = new ArrayList<>();
                offlineReportArrayList.clear();
                if (cursor != null && cursor.getCount() > 0) {
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();

                        int idPos = cursor.getColumnIndex("_id");
                        int moduleIdPos = cursor.getColumnIndex("_offline_module_id");
                        int broadcastIdPos = cursor.getColumnIndex("_offline_broadcast_id");
                        int actionIdPos = cursor.getColumnIndex("_offline_action_id");
                        int apiTypePos = cursor.getColumnIndex("_offline_api_type");
                        int offlineSyncCountPos = cursor.getColumnIndex("_offline_sync_count");
                        int actionValuePos = cursor.getColumnIndex("_offline_action_value");
                        int timeStampPos = cursor.getColumnIndex("_offline_timestamp");
                        do {
                            OfflineReport offlineReport = new OfflineReport();
                            offlineReport.setmId(cursor.getString(idPos));
                            offlineReport.setmActionId(cursor.getString(actionIdPos));
                            offlineReport.setmActionValue(cursor.getString(actionValuePos));
                            offlineReport.setmApiType(cursor.getString(apiTypePos));
                            offlineReport.setmBroadcastId(cursor.getString(broadcastIdPos));
                            offlineReport.setmTimeStamp(cursor.getString(timeStampPos));
                            offlineReport.setmModuleId(cursor.getString(moduleIdPos));

                            offlineReportArrayList.add(offlineReport);
                        } while (cursor.moveToNext());
                    }
                }
                if (cursor != null && !cursor.isClosed())
                    cursor.close();

                ArrayList<OfflineReport> viewRecordList = new ArrayList<>();
                viewRecordList.clear();
                ArrayList<OfflineReport> videoByPageRecordList = new ArrayList<>();
                videoByPageRecordList.clear();

                if (offlineReportArrayList.size() > 0) {
                    for (int i = 0; i < offlineReportArrayList.size(); i++) {
                        if (offlineReportArrayList.get(i).getmApiType().equalsIgnoreCase("1")) {
                            viewRecordList.add(offlineReportArrayList.get(i));
                        }
                        else if (offlineReportArrayList.get(i).getmApiType().equalsIgnoreCase("3")) {
                            videoByPageRecordList.add(offlineReportArrayList.get(i));
                        }
                    }


                    if (viewRecordList.size() > 0) {
                        JSONArray viewArray = JsonBuilder.buildReportArray(viewRecordList);
                        // If buildReportArray returns an empty array the batch is not sent, and
                        // its rows stay queued.
                        if (viewArray.length() > 0) {
                            sendReportBatch("https://app.example/api/statistics/bulk", viewArray.toString(), 1, viewRecordList);
                        }
                    }
                    if (videoByPageRecordList.size() > 0) {
                        JSONArray videoByPageArray = JsonBuilder.buildReportArray(videoByPageRecordList);
                        if (videoByPageArray.length() > 0) {
                            sendReportBatch("https://app.example/api/statistics/bulk", videoByPageArray.toString(), 3, videoByPageRecordList);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Gson only decides whether the stored text is a JSON object or array; the matching ApiClient
     * call then sends it as org.json. Success deletes the row. A failure response deletes it only
     * if it was already tried (count > 0); otherwise, if still connected, the count goes up.
     * Example: a new row (count 0) fails, so its count becomes 1; the next failure deletes it.
     * JSON that is neither object nor array is not sent at all.
     */
    public final void sendOfflineRequest(String url, String jsonData, int requestId, String dbId, int sentToServerCount) {
        try {
            JsonParser jsonParser = new JsonParser();
            JsonElement jsonElement = jsonParser.parse(jsonData);
            String response = "";
            if (jsonElement.isJsonObject()) {
                response = ApiClient.requestWithObject(requestId, url, new JSONObject(jsonData), TAG, null, null);

                if (!AppUtils.isSuccessResponse(response)) {
                    if (AppUtils.isFailureResponse(response) && sentToServerCount > 0) {
                        deleteSyncedRequest(response, dbId, true);
                    } else if (AppUtils.isConnected()) {
                        incrementSyncCount(dbId, sentToServerCount);
                    }
                } else {
                    deleteSyncedRequest(response, dbId, false);
                }
            } else if (jsonElement.isJsonArray()) {
                response = ApiClient.requestWithArray(requestId, url, new JSONArray(jsonData), TAG, null, null);
                if (!AppUtils.isSuccessResponse(response)) {
                    if (AppUtils.isFailureResponse(response) && sentToServerCount > 0) {
                        deleteSyncedRequest(response, dbId, true);
                    } else if (AppUtils.isConnected()) {
                        incrementSyncCount(dbId, sentToServerCount);
                    }

                } else {
                    deleteSyncedRequest(response, dbId, false);
                }
            }
            Logger.log(TAG, "Request:: " + jsonData + " :: " + url + " Response:: " + response);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Writes the caller's count plus one rather than incrementing in SQL, so the value comes from
     * the cursor read at the start of the run.
     */
    public final void incrementSyncCount(String dbId, int sentToServerCount) {
        try {
            ContentValues values = new ContentValues();
            values.put("_offline_sync_count", sentToServerCount + 1);
            context.getContentResolver().update(OfflineRequestContract.CONTENT_URI, values, "_id=?", new String[]{dbId});
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * requestJson here is not JSON but "name,value" pairs separated by ";". A pair named File (any
     * case) holds a file path sent as a file part; every other pair becomes a string part.
     * Example: "File,/x/a.jpg;Title,Hi" sends file part File plus Title=Hi. Only the text before
     * the second comma is used, so "Title,a,b" sends "a"; a pair with no comma throws, the
     * exception is caught below, and the row stays queued.
     */
    public final void uploadMultipart(String requestJson, String url, String reqId) {
        try {
            String responseString = "";
            BasicHttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 15 * (60 * 1000));  //900000 15 mins
            HttpClient httpclient = new DefaultHttpClient(params);
            HttpPost httppost = new HttpPost(ApiClient.resolveUrl(url));
            httppost.addHeader("Authorization", "Bearer " + ApplicationLoader.getInstance().getPreferences().getAuthToken());
            httppost.addHeader("ApplicationID", "com.example.syncapp");
            httppost.addHeader("ApplicationVersion", "1.3.2");
            httppost.addHeader("Platform", "Android");

            MultipartEntity entity = new MultipartEntity();
            String fileName = null;
            // Stays true unless at least one File pair names a path that exists; in that case the
            // method returns before sending, the finally still shuts down the client, and the row
            // stays queued for the next run.
            boolean fileNotFound = true;
            try {
                entity.addPart("accessToken", new StringBody(ApplicationLoader.getInstance().getPreferences().getAccessToken()));
                entity.addPart("EmployeeEmailAddress", new StringBody(ApplicationLoader.getInstance().getPreferences().getEmployeeEmail()));
                entity.addPart("EmployeeID", new StringBody(ApplicationLoader.getInstance().getPreferences().getEmployeeId()));
                String[] params1 = requestJson.split(";");
                for (int i = 0; i < params1.length; i++) {
                    String[] requestParamsArr = params1[i].split(",");
                    if (requestParamsArr[0].equalsIgnoreCase("File")) {
                        fileName = requestParamsArr[1];
                        if (!TextUtils.isEmpty(fileName) && new File(fileName).exists()) {
                            entity.addPart(requestParamsArr[0], new FileBody(new File(fileName)));
                            fileNotFound = false;
                        }
                    } else {
                        entity.addPart(requestParamsArr[0], new StringBody(requestParamsArr[1]));
                    }
                }
                if (fileNotFound) {
                    return;
                }

                httppost.setEntity(entity);

                // Making server call
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                // The body is read only on HTTP 200; any other status leaves responseString empty,
                // so finishUpload keeps the row.
                if (statusCode == 200) {
                    responseString = EntityUtils.toString(r_entity);
                }
            } catch (ClientProtocolException e) {
                Logger.logException(TAG, e);
            } catch (IOException e) {
                Logger.logException(TAG, e);
            } catch (Exception e) {
                Logger.logException(TAG, e);
            } finally {
                // Runs on every exit from the inner try, including the early return, so the
                // connection manager is always released.
                httpclient.getConnectionManager().shutdown();
            }
            Logger.log(TAG, "Request:: " + requestJson + " Response:: " + responseString);
            // fileName holds the path from the last File pair seen, whether or not that file
            // existed.
            finishUpload(responseString, reqId, fileName);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * The whole batch's rows are deleted when the response is recognised as either success or
     * failure; any other response leaves them for the next run. Report rows have no retry count.
     */
    public final void sendReportBatch(String url, String jsonData, int requestId, ArrayList<OfflineReport> offlineReports) {
        try {
            String response = ApiClient.requestWithArray(requestId, url, new JSONArray(jsonData), TAG, null, null);
            if (AppUtils.isSuccessResponse(response) || AppUtils.isFailureResponse(response)) {
                deleteSyncedReports(response, offlineReports);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /* Delete the request from DB and its file once the server reports success
     */
    public final void finishUpload(String response, String requestId, String fileName) {
        try {
            if (!TextUtils.isEmpty(response) && AppUtils.isSuccessResponse(response)) {
                context.getContentResolver().delete(OfflineRequestContract.CONTENT_URI, "_id=?", new String[]{requestId});
                AppUtils.deleteFile(new File(fileName));
                // The synced flag is set only after the server has confirmed the upload and the
                // row has been deleted.
                ApplicationLoader.getInstance().getPreferences().setGrievanceImagesSynced(true);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * An empty response never deletes. Otherwise the row is deleted on a success response, or when
     * notMoreToProcess is true, whatever the response says.
     */
    public final void deleteSyncedRequest(String response, String dbId, boolean notMoreToProcess) {
        try {
            if (!TextUtils.isEmpty(response)) {
                if (AppUtils.isSuccessResponse(response) || notMoreToProcess) {
                    context.getContentResolver().delete(OfflineRequestContract.CONTENT_URI, "_id=?", new String[]{dbId});
                }
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Only checks that the response is non-empty; whether it counts as success or failure was
     * already settled by sendReportBatch. Row ids are joined into one IN clause, e.g. ids 5, 7 and
     * 9 give "_id IN (5,7,9)". Callers only pass non-empty lists.
     */
    public final void deleteSyncedReports(String response, ArrayList<OfflineReport> offlineReports) {
        try {
            if (!TextUtils.isEmpty(response)) {
                ArrayList<String> reportDbIds = new ArrayList<>();
                for (int i = 0; i < offlineReports.size(); i++) {
                    reportDbIds.add(offlineReports.get(i).getmId());
                }
                context.getContentResolver().delete(OfflineReportContract.CONTENT_URI, "_id IN (" + StringUtils.join(reportDbIds, ",") + ")", null);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }
}
