/*
 * Runs the app's push handling, sync services and offline statistics queue under Robolectric
 * against a BackendServer started fresh for each test. setUp starts the server, logs in and stores
 * the module list, so every test begins with a session and modules; tearDown stops the server
 * again. Pushes go straight to FCMNotificationService.onMessageReceived. Services the app asks to
 * start are read back from the shadow application and run by calling onHandleIntent by hand,
 * because the shadow only records the start. Results are read from the content provider, the
 * preferences, the shadowed NotificationManager and the requests and records held in the server
 * state. Background work is waited for with AppTestSupport.await or by advancing the main looper's
 * clock.
 */
package com.application.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.application.AppTestSupport;
import com.application.beans.Actions;
import com.application.ui.service.FCMNotificationService;
import com.application.ui.service.OfflineSyncService;
import com.application.ui.service.SyncService;
import com.application.utils.AppPreferences;
import com.application.utils.ApplicationLoader;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stub.BackendServer;
import stub.PushMessages;
import stub.State;
import unnamed.AttemptsContract;
import unnamed.OfflineReportContract;

/** Push notifications, sync and the offline queue against the stand-in; pushes are delivered to the service as Firebase would. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * Replaced in every setUp, so no request counts or records carry over from one test to the
     * next.
     */
    BackendServer server;
    AppPreferences preferences;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        // The preferences returned here already hold the session tokens, which later request paths
        // and assertions are built from.
        preferences = AppTestSupport.logIn(server);
        AppTestSupport.storeModules(preferences);
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.stop(server);
    }

    /** Delivers a data message to the app's messaging service, as the Firebase host does. */
    static void deliver(Map<String, String> data) {
        // A new service instance per delivery, so no state in the service carries over between
        // pushes.
        FCMNotificationService service = Robolectric.buildService(FCMNotificationService.class).create().get();
        // The sender string only satisfies the RemoteMessage builder; the data map alone decides
        // what the service does with the push.
        service.onMessageReceived(new RemoteMessage.Builder("1234567890@fcm.googleapis.com").setData(data).build());
    }

    static int count(Uri uri, String selection, String... args) {
        // Try-with-resources skips close when the query returns null, so a provider that answers
        // null counts as 0 rows instead of throwing.
        try (Cursor cursor = ApplicationLoader.getAppContext().getContentResolver().query(uri, null, selection, args, null)) {
            return cursor == null ? 0 : cursor.getCount();
        }
    }

    static List<String> queuedStats() {
        List<String> values = new ArrayList<>();
        // Sorted by _id so the list keeps queue order; unlike count, this assumes the provider
        // returns a cursor.
        try (Cursor cursor = ApplicationLoader.getAppContext().getContentResolver().query(OfflineReportContract.CONTENT_URI, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                // Each row becomes "broadcastId action", for example "1006 Received", so a whole
                // queue can be compared with one List.equals.
                values.add(cursor.getString(cursor.getColumnIndex("_offline_broadcast_id")) + " "
                        + cursor.getString(cursor.getColumnIndex("_offline_action_value")));
            }
        }
        return values;
    }

    static NotificationManager notifications() {
        return (NotificationManager) ApplicationLoader.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static void setOnline(boolean online) {
        ConnectivityManager connectivity = (ConnectivityManager) ApplicationLoader.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection at all; the connected Wi-Fi info
        // is what the app sees as back online.
        shadowOf(connectivity).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void aPushForAnItemStoresItAndItsNotificationOpensIt() throws Exception {
        // Precondition: item 1006 of module 1 is not stored yet, so the count of 1 below can only
        // come from the push.
        assertEquals(0, count(AttemptsContract.CONTENT_URI, "_moduleid=? AND _broadcastid=?", "1", "1006"));

        deliver(PushMessages.forItem(server.state, "1", "1006"));

        // the item is fetched from the stand-in and stored; the notification follows 15 s later
        AppTestSupport.await(() -> count(AttemptsContract.CONTENT_URI, "_moduleid=? AND _broadcastid=?", "1", "1006") == 1);
        // The fetch is keyed by module, item and the access token, so a non-empty list proves the
        // push made the app request this exact item.
        assertTrue(server.state.requestsTo("/api/broadcast/1/1006/" + preferences.getAccessToken()).size() > 0);
        // The notification id is the broadcast id, 1006; it is still absent because it is posted
        // on a delay after the item is stored.
        assertNull(shadowOf(notifications()).getNotification(1006));
        // Moves the main looper's clock 15 s ahead, which runs the delayed post checked next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));

        Notification notification = shadowOf(notifications()).getNotification(1006);
        assertNotNull(notification);
        assertEquals("Festive offers for employees", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Discounts from our partner stores this month.", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // "Received" waits in the statistics queue ("Display" has the same action and is not queued twice)
        AppTestSupport.await(() -> queuedStats().equals(List.of("1006 Received")));

        // tapping it opens the text item's screen
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // The content intent is read from the shadowed PendingIntent without firing it, so its
        // target and extras can be checked and then reused to build the screen.
        assertEquals(TextDetailActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("1006", tap.getStringExtra("id"));
        assertEquals("1", tap.getStringExtra("moduleId"));
        // Building the activity from the tapped intent checks that the two extras are enough for
        // the screen to find the stored item.
        TextDetailActivity detail = Robolectric.buildActivity(TextDetailActivity.class, tap).setup().get();
        assertEquals("Festive offers for employees", detail.titleView.getText().toString());
        assertEquals("Discounts from our partner stores this month.", detail.descriptionView.getText().toString());
    }

    @Test
    public void aRemoteLogoutPushClearsTheSession() throws Exception {
        // Delivered synchronously, so the cleared session is checked right after the call without
        // waiting.
        deliver(PushMessages.command("remote-logout"));

        assertNull(preferences.getAuthToken());
        assertNull(preferences.getEmployeeId());
        // Logout also removes every notification the app had shown.
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        // the app starts again at the splash screen, which now leads to the login
        Intent restart = shadowOf(ApplicationLoader.getInstance()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, restart).setup().get();
        // 2100 ms moves the clock past the splash screen's delay, after which it starts its next
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void remoteCommandsSwitchFirestoreStartAFullSyncAndWipeAnItem() throws Exception {
        deliver(PushMessages.command("FireStore-on"));
        // The command stores the status as the string "1" under KEY_FIRESTORE_STATUS.
        assertEquals("1", preferences.getPreferences().getString(AppPreferences.KEY_FIRESTORE_STATUS, null));

        deliver(PushMessages.command("sync-everything"));
        Intent sync = shadowOf(ApplicationLoader.getInstance()).getNextStartedService();
        assertEquals(SyncService.class.getName(), sync.getComponent().getClassName());
        // The default passed to getIntExtra is also -1, so this holds whether the id extra is -1
        // or absent; either way the sync is not for one item.
        assertEquals(-1, sync.getIntExtra("id", -1));
        // the full sync stores every module's items, the surveys among them
        Robolectric.buildService(SyncService.class, sync).create().get().onHandleIntent(sync);
        AppTestSupport.settle(server);    // the sync's writes, queued as AsyncTasks, are done
        // Module 4 holds the surveys; 3 rows means the full sync stored all of them.
        assertEquals(3, count(AttemptsContract.CONTENT_URI, "_moduleid=?", "4"));

        // remote-wipe-content: the pushed item leaves the stored content and nothing is shown
        unnamed.BroadcastDataParser.insertAnnouncement(new JSONObject(server.state.find("broadcasts", "BroadcastID", "1006").toString()), null, "1");
        // The item is inserted first so the wipe below has something to remove.
        AppTestSupport.await(() -> count(AttemptsContract.CONTENT_URI, "_broadcastid=?", "1006") == 1);
        // The wipe push carries the same data as an item push, with the command added under the
        // Commands key.
        Map<String, String> wipe = PushMessages.forItem(server.state, "1", "1006");
        wipe.put("Commands", "remote-wipe-content");
        deliver(wipe);
        AppTestSupport.await(() -> count(AttemptsContract.CONTENT_URI, "_broadcastid=?", "1006") == 0);
        // Fifteen seconds is the delay the item push waits before notifying, so an empty list
        // after it shows the wipe did not also schedule a notification.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void splashWithBroadcastAndModuleIdSyncsTheItemAndOpensIt() throws Exception {
        Intent detailIntent = splashSync("1", "1006");
        assertEquals(TextDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        TextDetailActivity detail = Robolectric.buildActivity(TextDetailActivity.class, detailIntent).setup().get();
        assertEquals("Festive offers for employees", detail.titleView.getText().toString());

        // a survey push: the survey is stored and opens with its questions
        Intent surveyIntent = splashSync("4", "4003");
        assertEquals(FeedbackActivity.class.getName(), surveyIntent.getComponent().getClassName());
        FeedbackActivity survey = Robolectric.buildActivity(FeedbackActivity.class, surveyIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The survey pushed as 4003 carries 2 questions on the server; idling lets the screen
        // finish loading them.
        assertEquals(2, survey.questions.size());
    }

    /** Launches the splash for a pushed item, runs the sync it starts and returns the screen it opens. */
    Intent splashSync(String moduleId, String broadcastId) throws Exception {
        // The splash reads the pushed item from the extras BroadcastID and ModuleID.
        Intent launch = new Intent(ApplicationLoader.getAppContext(), SplashActivity.class)
                .putExtra("BroadcastID", broadcastId).putExtra("ModuleID", moduleId);
        // Clears earlier service starts, so the next read returns the sync this splash starts and
        // not one left over from a previous call.
        shadowOf(ApplicationLoader.getInstance()).clearStartedServices();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        SplashActivity splash = controller.get();
        // The splash is waiting on the sync instead of moving on after its usual delay.
        assertTrue(splash.syncing);

        // the host runs the sync the splash started
        Intent sync = shadowOf(ApplicationLoader.getInstance()).getNextStartedService();
        assertEquals(SyncService.class.getName(), sync.getComponent().getClassName());
        Robolectric.buildService(SyncService.class, sync).create().get().onHandleIntent(sync);
        // The request path carries the module id, item id and API token of this call.
        assertTrue(server.state.requestsTo("/api/broadcast/" + moduleId + "/" + broadcastId + "/" + preferences.getApiToken()).size() > 0);

        // the item is stored (in the background) and the result broadcast opens its screen
        AppTestSupport.await(() -> count(AttemptsContract.CONTENT_URI, "_moduleid=? AND _broadcastid=?", moduleId, broadcastId) == 1);
        // Delivers the result broadcast the sync sent, which makes the splash start the item's
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(splash).getNextStartedActivity();
        // A second read returning null shows exactly one screen was started for the result.
        assertNull(shadowOf(splash).getNextStartedActivity());    // the status arrives once: one screen
        controller.pause();    // the opened screen covers the splash
        return opened;
    }

    @Test
    public void statisticsQueuedOfflineReachTheServerOnTheNextSync() throws Exception {
        // Offline from the start, so the Received statistic cannot be sent and stays in the queue.
        setOnline(false);
        deliver(PushMessages.forItem(server.state, "1", "1006"));
        // queuing sets the alarm of the next offline sync; it goes off with the network back
        ShadowAlarmManager alarms = shadowOf((AlarmManager) ApplicationLoader.getAppContext().getSystemService(Context.ALARM_SERVICE));
        // Queuing and setting the alarm both happen in the background, so both are awaited
        // together.
        AppTestSupport.await(() -> queuedStats().equals(List.of("1006 Received")) && alarms.peekNextScheduledAlarm() != null);
        // Unlike peekNextScheduledAlarm, this removes the alarm from the shadow, and its
        // PendingIntent names the service to run.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        PendingIntent operation = alarm.operation;
        Intent run = shadowOf(operation).getSavedIntent();
        assertEquals(OfflineSyncService.class.getName(), run.getComponent().getClassName());
        // The network is restored before the service runs, as if the alarm had gone off after
        // reconnecting.
        setOnline(true);
        Robolectric.buildService(OfflineSyncService.class, run).create().get().onHandleIntent(run);

        // An empty queue after the run means every queued statistic was sent and then removed.
        assertTrue(queuedStats().isEmpty());
        // All queued statistics go in one bulk request.
        assertEquals(1, server.state.requestsTo("/api/statistics/bulk").size());
        // The server updates its state from its own threads, so reads here take the same lock.
        synchronized (server.state) {
            JsonObject received = null;
            for (JsonElement e : server.state.array("statistics")) {
                JsonObject s = e.getAsJsonObject();
                // The last matching record wins if there are several; the test only needs one to
                // exist.
                if (State.str(s, "BroadcastID").equals("1006") && State.str(s, "ActionValue").equals("Received"))
                    received = s;
            }
            assertNotNull(received);
            assertEquals("1001", State.str(received, "EmployeeID"));
            assertEquals("1", State.str(received, "ModuleID"));
            // A Received action is stored under the ActionID that Actions returns as delivered.
            assertEquals(Actions.getInstance().getDelivered(), State.str(received, "ActionID"));
        }
    }

    @Test
    public void aLogoutFromTheHomeMenuEndsTheServerSessionAndOpensTheLogin() throws Exception {
        // Kept so the real session can be restored after the refused logout.
        String token = preferences.getAuthToken();
        // The logout item must be in the toolbar menu before it can be clicked.
        MotherActivity home = Robolectric.buildActivity(MotherActivity.class).setup().get();
        assertNotNull(home.toolbar.getMenu().findItem(com.application.R.id.home_logout));

        // a logout the server refuses (a token it does not know) shows its error; home stays
        preferences.setAuthToken("unknown-token");
        shadowOf(home).clickMenuItem(com.application.R.id.home_logout);
        // The logout request goes out through an OfflineSyncService start, which is run here by
        // hand.
        runOfflineSync();
        // The toast shows the server's own error text.
        AppTestSupport.await(() -> "Unauthorized: log in first".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(home.isFinishing());

        preferences.setAuthToken(token);
        shadowOf(home).clickMenuItem(com.application.R.id.home_logout);
        runOfflineSync();
        AppTestSupport.await(() -> preferences.getAuthToken() == null);
        // Both the refused and the accepted logout reached the server.
        assertEquals(2, server.state.requestsTo("/api/logout").size());
        // The accepted logout ended the server session of the original token.
        assertNull(server.state.session(token));
        AppTestSupport.await(home::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** Runs the OfflineSyncService start that was asked for, as the host does. */
    static void runOfflineSync() {
        // Takes the next recorded service start and fails if it is not an OfflineSyncService
        // start.
        Intent run = shadowOf(ApplicationLoader.getInstance()).getNextStartedService();
        assertEquals(OfflineSyncService.class.getName(), run.getComponent().getClassName());
        Robolectric.buildService(OfflineSyncService.class, run).create().get().onHandleIntent(run);
    }

    @Test
    public void aNewPushTokenIsSavedAndSentWithTheProfile() throws Exception {
        FCMNotificationService service = Robolectric.buildService(FCMNotificationService.class).create().get();
        // Called as Firebase calls it when the device's push token changes.
        service.onNewToken("push-token-2");

        // The token is saved in the preferences synchronously; sending it with the profile happens
        // in the background and is awaited below.
        assertEquals("push-token-2", preferences.getFcmToken());
        AppTestSupport.await(() -> {
            synchronized (server.state) {
                return State.str(server.state.user("1001"), "FCMToken").equals("push-token-2");
            }
        });
    }
}
