/*
 * Receives Firebase Cloud Messaging pushes and turns each data payload into a stored in-app
 * notification. A data message is copied into an FcmTuple and its remote commands run: block,
 * logout, device or content wipe, Firestore switch, sync and remote logging. A "Received" report
 * is then sent, and showNotification picks one path. It shows nothing on a content wipe or invalid
 * token, stores a notification at once for default tuples and three named modules, or classifies
 * the broadcast type and fetches the broadcast from the API. dispatchByType hands the fetched
 * response to a type-specific method, which parses it and, 15 seconds later, stores the
 * notification and sends a "Display" report. Token refreshes save the new token and request the
 * employee profile.
 */
package com.application.ui.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.application.beans.Actions;
import com.application.beans.Announcement;
import com.application.beans.Award;
import com.application.beans.CustomLeaderBoard;
import com.application.beans.Event;
import com.application.beans.FcmTuple;
import com.application.beans.MixPanel;
import com.application.beans.QuizList;
import com.application.beans.Recruitment;
import com.application.beans.Todo;
import com.application.ui.activity.SplashActivity;
import com.application.utils.ApplicationLoader;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ActivityNavigator;
import unnamed.ApiRequestTask;
import unnamed.AppUtils;
import unnamed.BroadcastDataParser;
import unnamed.BroadcastFetchTask;
import unnamed.BroadcastStats;
import unnamed.CacheManager;
import unnamed.JsonBuilder;
import unnamed.Logger;
import unnamed.StoragePaths;
import unnamed.SyncScheduler;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Most methods wrap their whole body in try/catch and log through Logger, so a failing step ends
 * that one method quietly instead of crashing the messaging service. Because the handlers are
 * chained, a failure deep in the chain leaves the caller's later steps running as normal.
 */
public class FCMNotificationService extends FirebaseMessagingService {

    /**
     * Simple class name, used as the log tag and passed as the tag to the background request
     * tasks.
     */
    public static final String TAG = FCMNotificationService.class.getSimpleName();

    /**
     * Application context captured at the start of every handleRemoteMessage call.
     * fetchBroadcastDetails hands it to BroadcastFetchTask, so that method relies on a message
     * having been handled first; before that the field is still null.
     */
    public Context appContext;

    /**
     * @description :: Entry point for every received FCM message.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        try {
            // Delegates all work to handleRemoteMessage; this catch is a last guard so no
            // exception from the handling chain reaches the base messaging service.
            handleRemoteMessage(remoteMessage);
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    /**
     * @param remoteMessage :: might be data and notifications details.
     * @description :: handle received push will be handled here.
     */
    public final void handleRemoteMessage(RemoteMessage remoteMessage) {

        try {
            FcmTuple mFcmTuple;

            // Refreshed on each message so the later broadcast fetch always gets the current
            // application context.
            appContext = ApplicationLoader.getContext().getApplicationContext();

            // Only data messages are processed; a message without data entries skips this block
            // entirely. Order matters: handleReceivedTuple runs the commands first, which may mark
            // the tuple as a content wipe, and showNotification then checks that flag and shows
            // nothing for such a push.
            if (remoteMessage.getData().size() > 0) {
                mFcmTuple = buildTupleFromData(remoteMessage.getData());
                handleReceivedTuple(mFcmTuple);

                showNotification(mFcmTuple);
            }

            remoteMessage.getNotification();

        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    @Override
    public void onDeletedMessages() {
        // No extra handling when the server reports dropped messages; only the base behaviour
        // runs.
        super.onDeletedMessages();
    }

    /**
     * @param tuple :: details about FCMNotification.
     * @description :: runs the remote commands and reports the push as received.
     */
    public final void handleReceivedTuple(FcmTuple tuple) {
        try {
            // Commands run before the report. handleCommands and wipeLocalData catch their own
            // errors, so the "Received" report is still sent when a command fails, and also after
            // a local wipe has cleared the session.
            handleCommands(tuple);
            BroadcastStats.updateUserReportWithoutAuth(
                    tuple.getBroadcastID(), tuple.getModuleID(),
                    Actions.getInstance().getDelivered(), "Received");
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }


    /**
     * @param mFcmTuple :: carries the remote commands, e.g. block or logout
     * @description :: Handle the remote commands sent with the push.
     */
    public final void handleCommands(FcmTuple mFcmTuple) {

        try {
            // The commands value holds either one command or a bracketed, quoted list; an empty or
            // null value means there is nothing to run.
            String command = mFcmTuple.getCommands();
            if (TextUtils.isEmpty(command)) {
                return;
            }

            // A comma marks a list. Example: ["block","remote-logout"] becomes block,remote-logout
            // after stripping brackets and quotes and splits into two items, so blockEmployee runs
            // in the first loop and wipeLocalData(true) in the second. Only block, remote-logout
            // and remote-wipe-device are acted on in a list; any other command in it is ignored.
            if (command.contains(",")) {

                String replace = command.replace("[", "");
                replace = replace.replace("]", "");
                replace = replace.replace("\"", "");
                String[] split = replace.split(",");

                // All block items are handled before any wipe, so here blocking happens first,
                // whereas the single-command path below wipes first and blocks afterwards.
                for (int count = 0; count < split.length; count++) {
                    if (split[count].equalsIgnoreCase("block")) {
                        if (split[count].equalsIgnoreCase("block")) {
                            BroadcastStats.blockEmployee(null, null, null);
                        }
                    }
                }

                boolean isDeviceWiped = false;

                // wipe only once, even if both logout and wipe are requested
                for (int count = 0; count < split.length; count++) {
                    // In a list, remote-wipe-device also wipes with true, which clears the session
                    // and cached notifications, unlike the single-command path that passes false
                    // for it.
                    if ((split[count].equalsIgnoreCase("remote-logout") || split[count].equalsIgnoreCase("remote-wipe-device")) && !isDeviceWiped) {
                        isDeviceWiped = true;
                        wipeLocalData(true);
                    }
                }

            } else {

                // Single command: brackets and quotes are stripped, so ["sync-everything"] becomes
                // sync-everything. Matching is case-insensitive except for the log-universal test,
                // which uses contains and is tried before the wipe and block cases, so any command
                // containing that text takes the logging branch.
                command = command.replace("[", "").replace("]", "").replace("\"", "");

                // An explicit no-op command ends handling without touching any state.
                if (command.equalsIgnoreCase("nothing")) {
                    return;
                } else if (command.equalsIgnoreCase("FireStore-on")) {
                    // Firestore status is kept in the session as the string "1" for on and "0" for
                    // off.
                    ApplicationLoader.getInstance().getSessionManager().setFirestoreStatus("1");
                } else if (command.equalsIgnoreCase("FireStore-off")) {
                    ApplicationLoader.getInstance().getSessionManager().setFirestoreStatus("0");
                } else if (command.equalsIgnoreCase("sync-everything")) {
                    // Starts a full sync through AppUtils.runSync with the service's application
                    // context and the fixed code shown.
                    AppUtils.runSync(getApplicationContext(), 101);
                } else if (command.contains("log-universal")) {

                    // Parts are split on hyphens: log-universal-A-B gives [log, universal, A, B],
                    // so A and B go to logRemote. With three or fewer parts, such as
                    // log-universal-A, nothing is logged. Parts after the fourth are ignored.
                    String[] split = command.split("-");
                    if (split.length <= 3) {
                        return;
                    }

                    // Firestore is switched on only around the remote log call and then set to
                    // "0", whatever status it had before the command arrived.
                    ApplicationLoader.getInstance().getSessionManager().setFirestoreStatus("1");
                    Logger.logRemote(TAG, split[2], split[3]);
                    ApplicationLoader.getInstance().getSessionManager().setFirestoreStatus("0");

                } else if (command.equalsIgnoreCase("remote-wipe-device")) {
                    // A device wipe removes cache and content files and resets the app, but keeps
                    // the session and the cached notifications.
                    wipeLocalData(false);
                } else if (command.equalsIgnoreCase("block") || command.equalsIgnoreCase("remote-logout")) {
                    // Logout and block both wipe fully, including the session and cached
                    // notifications; block additionally calls blockEmployee after the wipe has
                    // finished.
                    wipeLocalData(true);

                    if (command.equalsIgnoreCase("block")) {
                        BroadcastStats.blockEmployee(null, null, null);
                    }

                } else if (command.equalsIgnoreCase("remote-wipe-content")) {
                    // The content wipe is only scheduled here. The flag it sets on the tuple makes
                    // showNotification return without showing this push.
                    wipeRemoteContent(mFcmTuple);
                    return;
                }

            }
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    /**
     * @description :: Schedules the content wipe and marks the tuple as wiped.
     */
    public final void wipeRemoteContent(FcmTuple fcmTuple) {
        try {
            // Scheduling comes before the flag, so if scheduleWipe throws, the flag stays unset
            // and the push is still shown normally.
            SyncScheduler.scheduleWipe(fcmTuple);
            fcmTuple.setRemoteWipeContent(true);
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    /**
     * @param mFcmTuple :: contains the details of notification.
     * @description :: check the broadcast type of push.
     */
    public final boolean classifyTuple(FcmTuple mFcmTuple) {

        try {
            // The broadcast type is looked up from the module id, and one category flag is set per
            // call; mobcast and onBoarding share the mobcast flag. Unknown types return false, and
            // a null type throws inside the try and also returns false. In both cases
            // showNotification then fetches nothing and shows nothing.
            String broadcastType = AppUtils.getBroadcastType(mFcmTuple.getModuleID());

            Logger.log(TAG, "Notification mBroadcastType : " + broadcastType);

            if (broadcastType.equalsIgnoreCase("mobcast") || broadcastType.equalsIgnoreCase("onBoarding")) {
                mFcmTuple.setMobcast(true);
            } else if (broadcastType.equalsIgnoreCase("Recruitment")) {
                mFcmTuple.setRecruitment(true);
            } else if (broadcastType.equalsIgnoreCase("training")) {
                mFcmTuple.setTraining(true);
            } else if (broadcastType.equalsIgnoreCase("QuestionBank")) {
                mFcmTuple.setAssessment(true);
            } else if (broadcastType.equalsIgnoreCase("event")) {
                mFcmTuple.setEvent(true);
            } else if (broadcastType.equalsIgnoreCase("conference")) {
                mFcmTuple.setConference(true);
            } else if (broadcastType.equalsIgnoreCase("feedback")) {
                mFcmTuple.setFeedback(true);
            } else if (broadcastType.equalsIgnoreCase("TargetedNotification")) {
                mFcmTuple.setTarget(true);
            } else if (broadcastType.equalsIgnoreCase("award")) {
                mFcmTuple.setAward(true);
            } else if (broadcastType.equalsIgnoreCase("todo")) {
                mFcmTuple.setTodo(true);
            } else if (broadcastType.equalsIgnoreCase("custom-todo")) {
                mFcmTuple.setCustomTodo(true);
            } else if (broadcastType.equalsIgnoreCase("custom-todo-approval")) {
                mFcmTuple.setCustomTodoApproval(true);
            } else if (broadcastType.equalsIgnoreCase("CustomLeaderboard")) {
                mFcmTuple.setCustomLeaderboard(true);
            } else {
                //wrong request
                return false;
            }
            return true;
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
        return false;
    }

    /**
     * @param fcmTuple data details of notifications.
     * @description Shows the notification directly or fetches the broadcast first.
     */
    public final void showNotification(FcmTuple fcmTuple) {

        try {

            // Set by handleCommands for remote-wipe-content, which handleRemoteMessage runs before
            // this method.
            if (fcmTuple.isRemoteWipeContent()) {
                return;
            }

            // Checks run in this order and only the first match acts: invalid token, then both ids
            // "0", then the three named modules, then the classify-and-fetch path.
            if (ApplicationLoader.getInstance().getSessionManager().isInvalidToken()) {
                logInvalidToken(fcmTuple);

            } else if (isDefaultTuple(fcmTuple)) {
                showGenericNotification(fcmTuple);

            } else if (!TextUtils.isEmpty(fcmTuple.getModuleName()) && fcmTuple.getModuleName().equalsIgnoreCase("BirthdayNotification")) {
                // Both ids are parsed as integers; a non-numeric id throws NumberFormatException,
                // which is caught below, so no notification is stored. These three modules are
                // stored at once with a fixed type code each, without fetching and without a
                // "Display" report.
                CacheManager.getInstance().addNotification(Integer.parseInt(fcmTuple.getBroadcastID()), Integer.parseInt(fcmTuple.getModuleID()),
                        "BirthdayNotification", 19, fcmTuple.getTitle(), fcmTuple.getMessage(), fcmTuple.getPreviewImage());

            } else if (!TextUtils.isEmpty(fcmTuple.getModuleName()) && fcmTuple.getModuleName().equalsIgnoreCase("Grievance")) {
                CacheManager.getInstance().addNotification(Integer.parseInt(fcmTuple.getBroadcastID()), Integer.parseInt(fcmTuple.getModuleID()),
                        "Grievance", 35, fcmTuple.getTitle(), fcmTuple.getMessage(), fcmTuple.getPreviewImage());

            } else if (!TextUtils.isEmpty(fcmTuple.getModuleName()) && fcmTuple.getModuleName().equalsIgnoreCase("DiscussionForum")) {
                CacheManager.getInstance().addNotification(Integer.parseInt(fcmTuple.getBroadcastID()), Integer.parseInt(fcmTuple.getModuleID()),
                        "DiscussionForum", 44, fcmTuple.getTitle(), fcmTuple.getMessage(), fcmTuple.getPreviewImage());

            } else {

                // Only known broadcast types are fetched. The pending flag is set before the fetch
                // and stays set even when the fetch returns early for lack of network or ids.
                if (classifyTuple(fcmTuple)){
                    ApplicationLoader.getInstance().getSessionManager().setNotificationPending(true);
                    fetchBroadcastDetails(fcmTuple);
                }

            }
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    /**
     * @param tuple :: contains the details of notification.
     * @description :: shows a question bank notification for each entry of the response.
     */
    public final void showQuestionBankNotification(final FcmTuple tuple, String response) {

        try {
            // Unlike the other show methods, every entry of the data array is handled. Each parsed
            // quiz schedules its own delayed notification and "Display" report, all with the same
            // tuple ids and text. Example: three entries give three notifications about 15 seconds
            // later, while an empty array gives none and no fallback either.
            if (AppUtils.isValidResponse(response)) {

                JSONObject jObj = null;
                JSONArray jsonArray = new JSONObject(response).getJSONArray("data");

                try {

                    for (int i = 0; i < jsonArray.length(); i++) {

                        jObj = jsonArray.getJSONObject(i);
                        // Each entry is re-read from org.json text into a Gson JsonObject because
                        // BroadcastDataParser takes Gson objects.
                        final QuizList quizList = BroadcastDataParser.parseQuizList(new JsonParser().parse(jObj.toString()).getAsJsonObject(), getContentResolver());

                        // The runnable runs 15000 ms, that is 15 seconds, later and outside this
                        // try block. quizList is final, so each closure keeps the quiz parsed in
                        // its own iteration.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                // mapNotificationType turns the parsed bean's type into the
                                // notification type code passed on to CacheManager.
                                int resultType = AppUtils.mapNotificationType(quizList.getType());

                                CacheManager.getInstance().addNotification(Integer.parseInt(tuple.getBroadcastID()), Integer.parseInt(tuple.getModuleID()),
                                        "QuestionBank", resultType, tuple.getTitle(), tuple.getMessage(), tuple.getPreviewImage());

                                BroadcastStats.updateUserReportWithoutAuth(tuple.getBroadcastID(), tuple.getModuleID(),
                                        Actions.getInstance().getDelivered(), "Display");
                            }
                        }, 15000);
                    }
                } catch (Exception e) {
                    Logger.log(TAG, e);
                }
            }
        } catch (Exception e) {
            Logger.log(TAG, e);
        }

    }

    /**
     * @param fcmToken :: the refreshed token.
     * @description :: refreshes the employee profile after a token change.
     */
    public final void onTokenChanged(String fcmToken) {
        // The token argument is not read here; a token refresh only triggers a new profile
        // request.
        fetchEmployeeProfile();
    }

    /**
     * @description :: Json adapter parser for leaderboard, will be used for displaying achievements
     */
    public final void showLeaderboardNotification(final FcmTuple tuple, String response) {

        try {
            // Only the first element of data is used. An empty array makes getJSONObject(0) throw,
            // which is logged and leaves the push with neither a notification nor the fallback.
            if (!AppUtils.isValidResponse(response)) {
                return;
            }

            JSONObject jObj = null;
            JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
            jObj = jsonArray.getJSONObject(0);
            final CustomLeaderBoard leaderBoard = BroadcastDataParser.parseCustomLeaderboard(new JsonParser().parse(jObj.toString()).getAsJsonObject(), getContentResolver());

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    int resultType = AppUtils.mapNotificationType(leaderBoard.getType());

                    CacheManager.getInstance().addNotification(Integer.parseInt(tuple.getBroadcastID()), Integer.parseInt(tuple.getModuleID()),
                            "CustomLeaderboard", resultType, tuple.getTitle(), tuple.getMessage(), tuple.getPreviewImage());

                    BroadcastStats.updateUserReportWithoutAuth(tuple.getBroadcastID(), tuple.getModuleID(),
                            Actions.getInstance().getDelivered(), "Display");
                }
            }, 15000);


        } catch (Exception e) {
            Logger.log(TAG, e);
        }

    }

    /**
     * @description :: Json adapter parser for Award, will be used for displaying achievements
     * @description :: will be used for saving the Template for awards
     */
    public final void showAwardNotification(final FcmTuple tuple, String response) {

        try {
            if (!AppUtils.isValidResponse(response))
                return;

            JSONObject jsonObject1 = new JSONObject(response);
            JSONObject jObj = null;
            JSONArray jsonArray = jsonObject1.getJSONArray("data");
            jObj = jsonArray.getJSONObject(0);
            final Award award = BroadcastDataParser.parseAward(new JsonParser().parse(jObj.toString()).getAsJsonObject(), getContentResolver());
            // Templates are saved before the notification is scheduled. saveCongratulateTemplates
            // catches its own errors, so a response without meta.Congratulate still gets its
            // notification.
            saveCongratulateTemplates(jsonObject1);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    int resultType = AppUtils.mapNotificationType(award.getType());

                    CacheManager.getInstance().addNotification(Integer.parseInt(tuple.getBroadcastID()), Integer.parseInt(tuple.getModuleID()),
                            "award", resultType, tuple.getTitle(), tuple.getMessage(), tuple.getPreviewImage());

                    BroadcastStats.updateUserReportWithoutAuth(tuple.getBroadcastID(), tuple.getModuleID(),
                            Actions.getInstance().getDelivered(), "Display");
                }
            }, 15000);


        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    /**
     * @description :: Json adapter parser for Todo, will be used for displaying recentActivity
     */
    public final void showTodoNotification(final FcmTuple tuple, String response) {

        try {

            if (!AppUtils.isValidResponse(response)) {
                return;
            }

            JSONObject jObj = null;
            JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
            jObj = jsonArray.getJSONObject(0);

            final Todo todo = BroadcastDataParser.parseTodo(new JsonParser().parse(jObj.toString()).getAsJsonObject(), getContentResolver());

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    int resultType = AppUtils.mapNotificationType(todo.getType());

                    CacheManager.getInstance().addNotification(Integer.parseInt(tuple.getBroadcastID()), Integer.parseInt(tuple.getModuleID()),
                            "todo", resultType, tuple.getTitle(), tuple.getMessage(), tuple.getPreviewImage());

                    BroadcastStats.updateUserReportWithoutAuth(tuple.getBroadcastID(), tuple.getModuleID(),
                            Actions.getInstance().getDelivered(), "Display");
                }
            }, 15000);

        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    /**
     * @description :: Json adapter parser for custom Todo, will be used for displaying recentActivity
     */
    public final void showCustomTodoNotification(final FcmTuple tuple, String response) {

        try {

            if (!AppUtils.isValidResponse(response)) {
                return;
            }

            JSONObject jObj = null;
            JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
            jObj = jsonArray.getJSONObject(0);

            final Todo todo = BroadcastDataParser.parseTodo(new JsonParser().parse(jObj.toString()).getAsJsonObject(), getContentResolver());

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    int resultType = AppUtils.mapNotificationType(todo.getType());

                    CacheManager.getInstance().addNotification(Integer.parseInt(tuple.getBroadcastID()), Integer.parseInt(tuple.getModuleID()),
                            "custom-todo", resultType, tuple.getTitle(), tuple.getMessage(), tuple.getPreviewImage());

                    BroadcastStats.updateUserReportWithoutAuth(tuple.getBroadcastID(), tuple.getModuleID(),
                            Actions.getInstance().getDelivered(), "Display");
                }
            }, 15000);

        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    /**
     * @param response :: contains the details of notification.
     * @description :: will show custom todo approval notification.
     */
    public final void showCustomTodoApprovalNotification(final FcmTuple tuple, String response) {

        try {

            if (!AppUtils.isValidResponse(response)) {
                return;
            }

            JSONObject jObj = null;
            JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
            jObj = jsonArray.getJSONObject(0);

            final Todo todo = BroadcastDataParser.parseTodo(new JsonParser().parse(jObj.toString()).getAsJsonObject(), getContentResolver());

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    int resultType = AppUtils.mapNotificationType(todo.getType());

                    CacheManager.getInstance().addNotification(Integer.parseInt(tuple.getBroadcastID()), Integer.parseInt(tuple.getModuleID()),
                            "custom-todo-approval", resultType, tuple.getTitle(), tuple.getMessage(), tuple.getPreviewImage());

                    BroadcastStats.updateUserReportWithoutAuth(tuple.getBroadcastID(), tuple.getModuleID(),
                            Actions.getInstance().getDelivered(), "Display");
                }
            }, 15000);

        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    /**
     * @description :: saves the details of Conference Declined Reasons.
     */
    public final void saveDeclineReasons(JSONObject msgObj) {

        try {
            // Reads meta.Decline.Reasons and flattens it to a comma-separated string by stripping
            // quotes and brackets. Example: ["Busy","Travel"] is stored as Busy,Travel. A missing
            // key throws JSONException, which is logged, and the stored reasons are left
            // unchanged.
            JSONArray reasons = msgObj.getJSONObject("meta").getJSONObject("Decline").getJSONArray("Reasons");
            String reasonsString = reasons.toString().replace("\"", "").replace("[", "").replace("]", "");
            ApplicationLoader.getInstance().getSessionManager().setDeclineReasons(reasonsString.toString());
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    /**
     * @description :: saves the award Congratulate Templates.
     */
    public final void saveCongratulateTemplates(JSONObject msgObj) {

        try {

            // Same flattening as saveDeclineReasons, applied to meta.Congratulate.Templates.
            // Example: ["Well done","Great job"] is stored as Well done,Great job.
            JSONArray reasons = msgObj.getJSONObject("meta").getJSONObject("Congratulate").getJSONArray("Templates");
            String reasonsString = reasons.toString().replace("\"", "").replace("[", "").replace("]", "");
            ApplicationLoader.getInstance().getSessionManager().setCongratulateTemplates(reasonsString.toString());

        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    /**
     * @description :: Json adapter parser for Event, will be used for displaying recentActivity
     */
    public final void showEventNotification(final FcmTuple tuple, String response) {

        try {

            if (!AppUtils.isValidResponse(response)) {
                return;
            }

            JSONObject jsonObject = new JSONObject(response);
            JSONObject jObj = null;
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            jObj = jsonArray.getJSONObject(0);
            final Event event = BroadcastDataParser.parseEvent(new JsonParser().parse(jObj.toString()).getAsJsonObject(), getContentResolver());
            // Decline reasons are taken from the same response before scheduling, and
            // saveDeclineReasons handles its own errors, so the notification is scheduled either
            // way.
            saveDeclineReasons(jsonObject);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    int resultType = AppUtils.mapNotificationType(event.getType());

                    CacheManager.getInstance().addNotification(Integer.parseInt(tuple.getBroadcastID()), Integer.parseInt(tuple.getModuleID()),
                            "event", resultType, tuple.getTitle(), tuple.getMessage(), tuple.getPreviewImage());

                    BroadcastStats.updateUserReportWithoutAuth(tuple.getBroadcastID(), tuple.getModuleID(),
                            Actions.getInstance().getDelivered(), "Display");
                }
            }, 15000);

        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    /**
     * @description :: Json adapter parser for Conference, will be used for displaying recentActivity
     */
    public final void showConferenceNotification(final FcmTuple tuple, String response) {

        try {

            if (!AppUtils.isValidResponse(response)) {
                return;
            }

            JSONObject jsonObject = new JSONObject(response);
            JSONObject jObj = null;
            JSONArray jsonArray = jsonObject.getJSONArray("data");

            jObj = jsonArray.getJSONObject(0);
            // Conferences reuse the Event parser and the decline-reason saving; only the module
            // label "conference" differs from showEventNotification.
            final Event event = BroadcastDataParser.parseEvent(new JsonParser().parse(jObj.toString()).getAsJsonObject(), getContentResolver());
            saveDeclineReasons(jsonObject);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    int resultType = AppUtils.mapNotificationType(event.getType());

                    CacheManager.getInstance().addNotification(Integer.parseInt(tuple.getBroadcastID()), Integer.parseInt(tuple.getModuleID()),
                            "conference", resultType, tuple.getTitle(), tuple.getMessage(), tuple.getPreviewImage());

                    BroadcastStats.updateUserReportWithoutAuth(tuple.getBroadcastID(), tuple.getModuleID(),
                            Actions.getInstance().getDelivered(), "Display");
                }
            }, 15000);

        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    /**
     * @description :: Json adapter parser for Feedback, will be used for displaying recentActivity
     */
    public final void showFeedbackNotification(final FcmTuple tuple, String response) {

        try {

            if (!AppUtils.isValidResponse(response)) {
                return;
            }

            JSONObject jObj = null;
            JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
            jObj = jsonArray.getJSONObject(0);

            // Feedback is parsed as a QuizList, like training and question bank broadcasts, but
            // only from the first data entry.
            final QuizList quizList = BroadcastDataParser.parseQuizList(new JsonParser().parse(jObj.toString()).getAsJsonObject(), getApplicationContext().getContentResolver());

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    int resultType = AppUtils.mapNotificationType(quizList.getType());

                    CacheManager.getInstance().addNotification(Integer.parseInt(tuple.getBroadcastID()), Integer.parseInt(tuple.getModuleID()),
                            "feedback", resultType, tuple.getTitle(), tuple.getMessage(), tuple.getPreviewImage());

                    BroadcastStats.updateUserReportWithoutAuth(tuple.getBroadcastID(), tuple.getModuleID(),
                            Actions.getInstance().getDelivered(), "Display");
                }
            }, 15000);

        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    /**
     * @param mFcmTuple :: contains the details of notification.
     * @description :: fetches the broadcast details and shows the matching notification.
     */
    public final void fetchBroadcastDetails(FcmTuple mFcmTuple) {

        try {
            // Returns without fetching when offline or when either id is empty. No fallback
            // notification is shown in these cases, and the pending flag set by showNotification
            // stays set.
            if (!AppUtils.isNetworkAvailable()) {
                return;
            }

            if (TextUtils.isEmpty(mFcmTuple.getBroadcastID()) || TextUtils.isEmpty(mFcmTuple.getModuleID())) {
                return;
            }

            // URL To hit / api/broadcast/<module-id>/<broadcast-id>/<access-token>
            String url = "https://portal.example/api/broadcast/" +
                    mFcmTuple.getModuleID() + "/" + mFcmTuple.getBroadcastID() + "/" + ApplicationLoader.getInstance().getSessionManager().getAccessToken();

            // The request path embeds the module id, the broadcast id and the session access token
            // as segments. The task is built with appContext, which handleRemoteMessage sets, and
            // is marked silent.
            final BroadcastFetchTask broadcastFetchTask = new BroadcastFetchTask(appContext, false, "", null,
                    url, 0, false, TAG);
            broadcastFetchTask.setSilent(true);

            // Runs on AsyncTask's shared thread pool when shouldRunParallel returns true,
            // otherwise through execute(), which uses AsyncTask's default serial executor.
            if (ActivityNavigator.shouldRunParallel()) {
                broadcastFetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
            } else {
                broadcastFetchTask.execute();
            }

            // An empty result falls back to the home notification. A non-empty one goes to
            // dispatchByType, which still checks the response's validity before dispatching.
            broadcastFetchTask.setCallback(new BroadcastFetchTask.Callback() {
                @Override
                public void onResult(String broadcast) {
                    try {
                        if (!TextUtils.isEmpty(broadcast)) {
                            dispatchByType(mFcmTuple, broadcast);
                        } else {
                            showFallbackNotification(mFcmTuple);
                        }
                    } catch (Exception e) {
                        Logger.log(getTag(), e);
                    }
                }
            });


        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    /**
     * @param mFcmTuple :: contains the details of notification.
     * @param response  :: Response from broadcast detail as per module id
     * @description :: notification message based upon unique broadcast type.
     */
    public final void dispatchByType(FcmTuple mFcmTuple, String response) {
        try {

            // An invalid response shows the fallback notification. A valid one goes to the first
            // category flag that is set, checked in this fixed order; a valid response with no
            // flag set shows nothing.
            if (AppUtils.isValidResponse(response)) {
                if (mFcmTuple.isMobcast()) {
                    showMobcastNotification(mFcmTuple, response);
                } else if (mFcmTuple.isRecruitment()) {
                    showRecruitmentNotification(mFcmTuple, response);
                } else if (mFcmTuple.isTraining()) {
                    showTrainingNotification(mFcmTuple, response);
                } else if (mFcmTuple.isAssessment()) {
                    showQuestionBankNotification(mFcmTuple, response);
                } else if (mFcmTuple.isEvent()) {
                    showEventNotification(mFcmTuple, response);
                } else if (mFcmTuple.isConference()) {
                    showConferenceNotification(mFcmTuple, response);
                } else if (mFcmTuple.isFeedback()) {
                    showFeedbackNotification(mFcmTuple, response);
                } else if (mFcmTuple.isTarget()) {
                    showTargetedNotification(mFcmTuple, response);
                } else if (mFcmTuple.isAward()) {
                    showAwardNotification(mFcmTuple, response);
                } else if (mFcmTuple.isTodo()) {
                    showTodoNotification(mFcmTuple, response);
                } else if (mFcmTuple.isCustomTodo()) {
                    showCustomTodoNotification(mFcmTuple, response);
                } else if (mFcmTuple.isCustomTodoApproval()) {
                    showCustomTodoApprovalNotification(mFcmTuple, response);
                } else if (mFcmTuple.isCustomLeaderboard()) {
                    showLeaderboardNotification(mFcmTuple, response);
                }

            } else {
                showFallbackNotification(mFcmTuple);
            }

        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    /**
     * @param pendData :: contains the details of notification.
     * @description :: shows a home notification when the broadcast could not be fetched.
     */
    public final void showFallbackNotification(FcmTuple pendData) {

        try {
            // Used when the fetch gives no usable response. It stores a "home" notification with
            // fixed type code 34 at once, without the 15-second delay, and reports "Display". Any
            // failure here is dropped without logging.
            Logger.log(TAG, "showNotificationIfApiNotResponse");

            CacheManager.getInstance().addNotification(Integer.parseInt(pendData.getBroadcastID()), Integer.parseInt(pendData.getModuleID()),
                    "home", 34, pendData.getTitle(), pendData.getMessage(), pendData.getPreviewImage());

            BroadcastStats.updateUserReportWithoutAuth(pendData.getBroadcastID(),
                    pendData.getModuleID(), Actions.getInstance().getDelivered(), "Display");

        } catch (Exception e) {
            // the notification is skipped on failure
        }
    }

    /**
     * @description :: logs the invalid token state; no notification is shown.
     **/
    public final void logInvalidToken(FcmTuple pendingData) {
        try {
            // Only logs the invalid-token state; no notification is stored and no "Display" report
            // is sent while the session token is marked invalid.
            Logger.log(TAG, "isInValidToken :: showNotificationIfInValidToken :: " + ApplicationLoader.getInstance().getSessionManager().isInvalidToken());
            ApplicationLoader.getInstance().getSessionManager().isInvalidToken();
        } catch (Exception e) {
        }
    }

    /**
     * @description :: Json adapter parser for home screen, will be used for displaying recentActivity
     */
    public final void showMobcastNotification(final FcmTuple tuple, String response) {

        try {

            if (!AppUtils.isValidResponse(response)) {
                return;
            }

            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            JSONObject jObj = jsonArray.getJSONObject(0);
            // Mobcast and onBoarding broadcasts are parsed as an Announcement;
            // showTargetedNotification uses the same parser with its own label.
            final Announcement announcement = BroadcastDataParser.parseAnnouncement(new JsonParser().parse(jObj.toString()).getAsJsonObject(), getContentResolver());

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    int resultType = AppUtils.mapNotificationType(announcement.getType());

                    CacheManager.getInstance().addNotification(Integer.parseInt(tuple.getBroadcastID()), Integer.parseInt(tuple.getModuleID()),
                            "mobcast", resultType, tuple.getTitle(), tuple.getMessage(), tuple.getPreviewImage());

                    BroadcastStats.updateUserReportWithoutAuth(tuple.getBroadcastID(), tuple.getModuleID(),
                            Actions.getInstance().getDelivered(), "Display");
                }
            }, 15000);

        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    /**
     * @description :: Json adapter parser for Targeted Broadcast
     */
    public final void showTargetedNotification(final FcmTuple tuple, String response) {

        try {

            if (AppUtils.isValidResponse(response)) {
                JSONObject jObj = null;
                JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
                jObj = jsonArray.getJSONObject(0);
                final Announcement announcement = BroadcastDataParser.parseAnnouncement(new JsonParser().parse(jObj.toString()).getAsJsonObject(), getContentResolver());

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        int resultType = AppUtils.mapNotificationType(announcement.getType());

                        CacheManager.getInstance().addNotification(Integer.parseInt(tuple.getBroadcastID()), Integer.parseInt(tuple.getModuleID()),
                                "TargetedNotification", resultType, tuple.getTitle(), tuple.getMessage(), tuple.getPreviewImage());

                        BroadcastStats.updateUserReportWithoutAuth(tuple.getBroadcastID(), tuple.getModuleID(),
                                Actions.getInstance().getDelivered(), "Display");
                    }
                }, 15000);
            }

        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    /**
     * @description :: Json adapter parser for Recruitment
     */
    public final void showRecruitmentNotification(final FcmTuple tuple, String response) {

        try {

            if (!AppUtils.isValidResponse(response)) {
                return;
            }

            JSONObject jsonObject = new JSONObject(response);
            JSONObject jObj = null;
            JSONArray jsonArray = jsonObject.getJSONArray("data");

            jObj = jsonArray.getJSONObject(0);
            // Recruitment has its own parser; as in the other single-entry methods, only the first
            // data entry counts.
            final Recruitment recruitment = BroadcastDataParser.parseRecruitment(new JsonParser().parse(jObj.toString()).getAsJsonObject(), getContentResolver());

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    int resultType = AppUtils.mapNotificationType(recruitment.getType());

                    CacheManager.getInstance().addNotification(Integer.parseInt(tuple.getBroadcastID()), Integer.parseInt(tuple.getModuleID()),
                            "Recruitment", resultType, tuple.getTitle(), tuple.getMessage(), tuple.getPreviewImage());

                    BroadcastStats.updateUserReportWithoutAuth(tuple.getBroadcastID(), tuple.getModuleID(),
                            Actions.getInstance().getDelivered(), "Display");
                }
            }, 15000);

        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    /**
     * @param tuple   contains the details of notification.
     * @param payload Response from broadcast detail
     * @description : Json adapter parser for Training
     */
    public final void showTrainingNotification(final FcmTuple tuple, String payload) {

        try {


            if (AppUtils.isValidResponse(payload)) {

                JSONObject jsonObject = new JSONObject(payload);
                JSONObject jObj = null;
                JSONArray jsonArray = jsonObject.getJSONArray("data");

                jObj = jsonArray.getJSONObject(0);

                // Training broadcasts share the QuizList parser with feedback and question bank,
                // labelled "training" when stored.
                final QuizList quizList = BroadcastDataParser.parseQuizList(new JsonParser().parse(jObj.toString()).getAsJsonObject(), getContentResolver());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        int resultType = AppUtils.mapNotificationType(quizList.getType());

                        CacheManager.getInstance().addNotification(Integer.parseInt(tuple.getBroadcastID()), Integer.parseInt(tuple.getModuleID()),
                                "training", resultType, tuple.getTitle(), tuple.getMessage(), tuple.getPreviewImage());

                        BroadcastStats.updateUserReportWithoutAuth(tuple.getBroadcastID(), tuple.getModuleID(),
                                Actions.getInstance().getDelivered(), "Display");
                    }
                }, 15000);

            }

        } catch (Exception e) {
            Logger.log(TAG, e);
        }


    }

    /**
     * @description : Requests the employee profile when online and logged in.
     */
    public final void fetchEmployeeProfile() {
        try {

            // Needs both network and a stored access token; without either it returns before
            // building any request.
            if (!AppUtils.isNetworkAvailable()) {
                return;
            }

            if (TextUtils.isEmpty(ApplicationLoader.getInstance().getSessionManager().getAccessToken())) {
                return;
            }

            JSONObject params = JsonBuilder.build();
            // The request body comes from JsonBuilder.build(). The string resource and the integer
            // are passed to ApiRequestTask unchanged, and TAG is its log tag.
            final ApiRequestTask apiRequestTask = new ApiRequestTask(getApplicationContext(), false, getResources().getString(2131755694), params,
                    "https://portal.example/api/employee/profile", 2, TAG);

            if (ActivityNavigator.shouldRunParallel()) {
                apiRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
            } else {
                apiRequestTask.execute();
            }
            // This callback reads nothing, so the profile response is not used anywhere in this
            // class.
            apiRequestTask.setCallback(new ApiRequestTask.ResponseCallback() {
                @Override
                public void onResponse(String response) {
                }
            });
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    /**
     * @param tuple :: contains the details of notification.
     * @description :: true when both module id and broadcast id are "0".
     */
    public final boolean isDefaultTuple(FcmTuple tuple) {

        try {
            // Example: module "0" and broadcast "0" give true, while module "0" and broadcast "12"
            // give false. A null id throws, is logged and also gives false, so the push continues
            // down showNotification's remaining checks.
            if (tuple.getModuleID().equalsIgnoreCase("0") && tuple.getBroadcastID().equalsIgnoreCase("0")) {
                return true;
            }

            return false;

        } catch (Exception e) {
            Logger.log(TAG, e);
        }

        return false;
    }

    /**
     * @param tuple :: contains the details of notification.
     * @description :: will show a generic notification.
     */
    public final void showGenericNotification(FcmTuple tuple) {

        try {
            // Default tuples have no broadcast to fetch, so they are stored at once with ids 0 and
            // 0 and fixed type code 30, and no report is sent.
            CacheManager.getInstance().addNotification(0, 0,
                    "Generic Notification", 30, tuple.getTitle(), tuple.getMessage(), tuple.getPreviewImage());
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    /**
     * @description :: restarts the app from the splash screen when it is among the running tasks.
     */
    public final void bringAppToFront() {

        try {

            Context c = ApplicationLoader.getContext();
            c = ApplicationLoader.getContext();
            ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
            // Looks through up to 100 running tasks for one whose top activity's package equals a
            // package name read from a string resource. The loop keeps going after a match, which
            // does not change the result.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(100);
            boolean isAppRunning = false;
            for (int i = 0; i < taskInfo.size(); i++) {
                String packageName = taskInfo.get(i).topActivity.getPackageName();
                if (packageName.equalsIgnoreCase(ApplicationLoader.getContext().getResources().getString(2131755725))) {
                    isAppRunning = true;
                }
            }
            if (isAppRunning) {
                Intent intent = new Intent(ApplicationLoader.getContext(), SplashActivity.class);
                // NEW_TASK is needed to start an activity from a service context; together with
                // CLEAR_TASK it removes the existing task, so the app restarts at SplashActivity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }

        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    /**
     * @param recordThis :: also clears the session and the notifications.
     * @description : will clear the stored records and content
     */
    public final void wipeLocalData(boolean recordThis) {

        try {

            // Cache and both storage folders are removed on every wipe. recordThis also clears the
            // session and all cached notifications and restarts at the splash screen.
            // resetApplication runs last in both cases.
            AppUtils.clearCache();
            AppUtils.deleteFile(new File(StoragePaths.contentFolder));
            AppUtils.deleteFile(new File(StoragePaths.notificationFolder));

            if (recordThis) {
                // The session and notification cache are cleared before bringAppToFront starts the
                // new task.
                ApplicationLoader.getInstance().getSessionManager().clearSession();
                CacheManager.getInstance().clearAll();

                bringAppToFront();
            }

            AppUtils.resetApplication(ApplicationLoader.getContext().getApplicationContext());

        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    /**
     * Static accessor for TAG, used by the anonymous callback in fetchBroadcastDetails.
     */
    public static String getTag() {
        return TAG;
    }

    /**
     * Copies every data key into a Gson JsonObject as a string property, then FcmTuple.dataSetter
     * reads the fields from it. If copying fails partway, the tuple is still built from the keys
     * added so far. It is only called for non-empty data.
     */
    public final FcmTuple buildTupleFromData(Map<String, String> data) {
        JsonObject jsonObject = new JsonObject();

        try {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                jsonObject.addProperty(entry.getKey(), entry.getValue());
            }

            Logger.log(TAG, "=============== DATA PAYLOAD ==================");
            Logger.log(TAG, jsonObject.toString());

        } catch (Exception e) {
            Logger.log(TAG, e);
        }


        FcmTuple fcmTuple = new FcmTuple();
        fcmTuple.dataSetter(jsonObject);

        try {
            // Records a "Push Notification Received" action with the tuple title and the module
            // name looked up from the module id, only when an instance exists. A failure here is
            // logged and the tuple is still returned.
            MixPanel mixPanel = MixPanel.getInstance();
            if (mixPanel != null) {
                mixPanel.actionPerformed("Push Notification Received", null, null, null, "", null,
                        null, null, null, null, null,
                        null, fcmTuple.getTitle(),
                        AppUtils.getModuleNameById(fcmTuple.getModuleID()),
                        null);
            }
        } catch (Exception e) {
            Logger.log(TAG, e);
        }

        return fcmTuple;
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        try {
            Logger.log(TAG, "FCM refreshedToken received");
            // The new token is saved to the session first, then onTokenChanged requests the
            // employee profile.
            ApplicationLoader.getInstance().getSessionManager().saveFcmToken(s);
            onTokenChanged(s);
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }
}
