/*
 * Runs the audio, text and recruitment detail activities against a BackendServer started fresh for
 * each test, with a logged-in user. Each test then checks both the screen and what the server and
 * the app's content providers recorded. Items are opened the way a user opens them: a row is
 * tapped in the list, and the activity is built from the intent the list starts. Reads of
 * server.state hold its monitor. Contacts serves fixed rows to the referral picker, and reflection
 * reaches the activity's private player and the refresh layout's private listener.
 */
package com.application.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.application.AppTestSupport;
import com.application.beans.Universal;
import com.application.utils.AppPreferences;
import com.application.utils.ApplicationLoader;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import stub.BackendServer;
import stub.State;
import unnamed.AppUtils;
import unnamed.AttemptsContract;
import unnamed.EntryUris;

/** The audio, text and recruitment detail screens against the stand-in: play, comment, refer and apply. */
@RunWith(RobolectricTestRunner.class)
public class AudioDetailTest {

    /**
     * Created in setUp and stopped in tearDown, so each test has its own server.
     */
    BackendServer server;

    @Before
    public void setUp() throws Exception {
        // The server must be running before logIn, which takes its session token from the server's
        // state; the stored mobile number is what self apply later sends (checked as 9800000001).
        server = AppTestSupport.startServer();
        AppPreferences preferences = AppTestSupport.logIn(server);
        preferences.getPreferences().edit().putString(AppPreferences.KEY_USER_MOBILE_NUMBER, "9800000001").commit();
    }

    @After
    public void tearDown() throws Exception {
        // stop waits until AsyncTasks and requests have been quiet for several polls before it
        // shuts the server down.
        AppTestSupport.stop(server);
    }

    /** Opens module moduleId's list, taps the row of broadcastId and returns the intent the list starts. */
    Intent openFromList(String moduleId, String broadcastId) throws Exception {
        // tapInList returns the list activity; the first activity it started for a result carries
        // the tapped item as the Universal extra universal_object.
        return shadowOf(BroadcastListTest.tapInList(moduleId, "List", broadcastId)).getNextStartedActivityForResult().intent;
    }

    /**
     * ShadowMediaPlayer keys its media info by DataSource, so this must build the same content
     * URI, under the com.application.fileprovider authority, that the activity hands to its
     * player; the later data-source check compares the two.
     */
    static DataSource localSource(String path) {
        return DataSource.toDataSource(ApplicationLoader.getAppContext(),
                FileProvider.getUriForFile(ApplicationLoader.getAppContext(), "com.application.fileprovider", new File(path)));
    }

    @Test
    public void anAudioItemOpenedFromTheListIsDownloadedAndPlayedFromTheFile() throws Exception {
        // Module 1, item 1008 is an audio item whose first file is the server's tone.wav.
        Intent intent = openFromList("1", "1008");
        assertEquals(AudioDetailActivity.class.getName(), intent.getComponent().getClassName());
        Universal universal = intent.getParcelableExtra("universal_object");
        String path = universal.getmArrayListFileInfo().get(0).getRemoteURLPath();
        // Removing the local copy forces the activity to download it, which the byte comparison
        // below then proves.
        new File(path).delete();
        // The player needs media info for each source it opens: 5000 ms duration, 0 ms preparation
        // delay.
        ShadowMediaPlayer.addMediaInfo(localSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));

        AudioDetailActivity activity = Robolectric.buildActivity(AudioDetailActivity.class, intent).setup().get();
        assertEquals("Canteen menu update", ((android.widget.TextView) activity.findViewById(com.application.R.id.title_tv)).getText().toString());
        // Waits for both the finished download and the player built on the file.
        AppTestSupport.await(() -> new File(path).exists() && getPlayer(activity) != null);

        byte[] served;
        // The served bytes are copied out while holding the state's monitor.
        synchronized (server.state) {
            served = server.state.files.get("tone.wav").bytes;
        }
        assertArrayEquals(served, Files.readAllBytes(new File(path).toPath()));
        // Once the file is present, the download button is hidden.
        assertEquals(View.GONE, activity.findViewById(com.application.R.id.download_button).getVisibility());

        activity.findViewById(com.application.R.id.play_button).performClick();
        ShadowMediaPlayer player = shadowOf(getPlayer(activity));
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(localSource(path), player.getDataSource());
        // the progress goes on after a pause longer than a tick of the timer
        com.application.ui.view.DiscreteSeekBar bar = activity.findViewById(com.application.R.id.seek_bar);
        // Worked trace: progress reaches at least 1000 ms, the first click pauses, 1100 ms of real
        // time pass, the second click resumes, and progress must then reach 2000 within await's
        // limit.
        AppTestSupport.await(() -> bar.getProgress() >= 1000);
        activity.findViewById(com.application.R.id.play_button).performClick();
        Thread.sleep(1100);
        activity.findViewById(com.application.R.id.play_button).performClick();
        AppTestSupport.await(() -> bar.getProgress() >= 2000);
    }

    /**
     * Reads the activity's private mediaPlayer field; a missing field fails the test as an
     * AssertionError instead of a checked exception.
     */
    static android.media.MediaPlayer getPlayer(AudioDetailActivity activity) {
        try {
            java.lang.reflect.Field field = AudioDetailActivity.class.getDeclaredField("mediaPlayer");
            field.setAccessible(true);
            return (android.media.MediaPlayer) field.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theFullScreenPlayerPausesAndGoesOnFromTheSavedPosition() throws Exception {
        // Puts the served tone.wav at the local path for type 2, so the full-screen player starts
        // from a file with no download; the 60000 ms duration leaves room for the pause and
        // resume.
        String path = AppUtils.getFilePath(2, false, "tone.wav");
        new File(path).getParentFile().mkdirs();
        synchronized (server.state) {
            Files.write(new File(path).toPath(), server.state.files.get("tone.wav").bytes);
        }
        ShadowMediaPlayer.addMediaInfo(localSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Universal universal = new Universal();
        universal.setModuleID("1");
        universal.setBroadcastID("1008");
        universal.setIsArchived("false");
        Intent intent = new Intent(ApplicationLoader.getAppContext(), AudioFullScreenActivity.class)
                .putExtra("path", path).putExtra("filelink", server.url() + "/files/tone.wav").putExtra("filesize", "444")
                .putExtra("time", 0).putExtra("fileid", "50081").putExtra("id", "1008").putExtra("moduleId", "1")
                .putExtra("category", "mobcast").putExtra("universal_object", universal);

        ActivityController<AudioFullScreenActivity> controller = Robolectric.buildActivity(AudioFullScreenActivity.class, intent).setup();
        AudioFullScreenActivity activity = controller.get();
        // a local file starts playing at once
        assertTrue(activity.isPlaying);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(activity.mediaPlayer).getState());

        // 1200 ms of looper time moves the playback position past 0 before the pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        activity.playButton.performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(activity.mediaPlayer).getState());
        int paused = activity.mediaPlayer.getCurrentPosition();
        assertTrue(paused > 0);
        // Pausing saves the position in the preferences, and that saved value is where a rebuilt
        // player resumes.
        assertEquals(paused, ApplicationLoader.getInstance().getPreferences().getAudioPosition());
        // the progress thread waits while paused instead of spinning
        AppTestSupport.await(() -> activity.progressThread.getState() == Thread.State.WAITING);

        // leaving releases the player; coming back builds a new one and goes on from the saved position
        controller.pause();
        // Pausing the activity also releases the player and clears the field.
        assertNull(activity.mediaPlayer);
        // The clock is read before resume so that the bound below allows for looper time spent in
        // between; for example, paused at 1200 with 16 ms passing, the position must lie in 1200
        // to 1216.
        long resumed = android.os.SystemClock.uptimeMillis();
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.mediaPlayer);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(activity.mediaPlayer).getState());
        // it plays on from there; a drawn frame may move the clock on meanwhile
        int position = activity.mediaPlayer.getCurrentPosition();
        assertTrue(position >= paused && position <= paused + android.os.SystemClock.uptimeMillis() - resumed);
        assertTrue(activity.isPlaying);
        // Runs the rest of the lifecycle before tearDown stops the server.
        controller.pause().stop().destroy();
    }

    @Test
    public void aTextItemShowsItsBodyAndACommentPostedFromTheSheet() throws Exception {
        // Module 1, item 1006 opens as a text item.
        Intent intent = openFromList("1", "1006");
        assertEquals(TextDetailActivity.class.getName(), intent.getComponent().getClassName());
        TextDetailActivity activity = Robolectric.buildActivity(TextDetailActivity.class, intent).setup().get();

        assertEquals("Festive offers for employees", activity.titleView.getText().toString());
        assertEquals("Discounts from our partner stores this month.", activity.descriptionView.getText().toString());
        assertTrue(activity.authorView.getText().toString().startsWith("Admin"));
        DocumentsDetailTest.assertReadable(activity.authorView);

        // The attachment row opens the comment sheet, shown by its overlay becoming visible.
        activity.attachmentLayout.performClick();
        assertEquals(View.VISIBLE, activity.id_vw_sheet_overlay.getVisibility());
        activity.id_ed_user_comment.setText("Is this valid online too?");
        activity.id_img_send_comment.performClick();

        // The comment is posted in the background, so the test waits for the adapter to list it
        // before looking on the server.
        AppTestSupport.await(() -> activity.commentAdapter.getItemCount() == 1);
        JsonObject stored;
        synchronized (server.state) {
            // The stored comment is looked up by its text, and it must carry the item's
            // BroadcastID and the logged-in employee's id.
            stored = server.state.find("comments", "Comment", "Is this valid online too?");
        }
        assertNotNull(stored);
        assertEquals("1006", State.str(stored, "BroadcastID"));
        assertEquals("1001", State.str(stored, "EmployeeID"));
        assertEquals("1", activity.id_txt_comment_count_label.getText().toString());
        // The comment also lands in the app's own store as exactly one row for broadcast 1006.
        AppTestSupport.await(() -> BroadcastListTest.count(EntryUris.CONTENT_URI, "broadcastid=?", "1006") == 1);
    }

    /** A pull on the refresh layout: the spinner turns and the layout's listener runs, as the gesture does. */
    static void pull(SwipeRefreshLayout layout) throws ReflectiveOperationException {
        // mListener is private in SwipeRefreshLayout; setRefreshing(true) comes first so the
        // listener sees the same state a real gesture leaves before onRefresh.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    @Test
    public void aTextItemIsMarkedReadOpensItsLinkAndKeepsItsRefreshedLikeCount() throws Exception {
        // The read and like counts below are checked per action id (1002 read, 1004 like), so the
        // statistics action ids are stored first.
        AppTestSupport.storeModules(ApplicationLoader.getInstance().getPreferences());    // the statistics action ids
        Intent intent = openFromList("1", "1006");
        Universal item = intent.getParcelableExtra("universal_object");
        // The item is changed before the activity is built, because the activity reads its link
        // and action target from this extra.
        item.setLink("https://offers.example/festive");
        item.setActionURL("page@@");    // an action target with an empty button label
        intent.putExtra("universal_object", item);
        TextDetailActivity activity = Robolectric.buildActivity(TextDetailActivity.class, intent).setup().get();
        // the item is still marked read, here and with the Read statistic on the stand-in
        AppTestSupport.await(() -> "true".equals(DocumentsDetailTest.column(AttemptsContract.CONTENT_URI, "_isread",
                "_moduleid=? AND _broadcastid=?", "1", "1006")) && actionCount("1002") == 1);

        // the link row opens the item's link, not the action target
        activity.linkLayout.performClick();
        // The link row starts WebViewActivity with the item's own link in the link extra.
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://offers.example/festive", web.getStringExtra("link"));

        // two colleagues like it meanwhile: a pull shows 2, and a like then makes 3 on screen and in the database
        synchronized (server.state) {
            // Two like records (action 1004) from other employees are written on the server
            // directly, so only a refresh can bring them to the screen.
            for (String colleague : new String[]{"1002", "1003"}) {
                server.state.array("statistics").add(com.google.gson.JsonParser.parseString(
                        "{EmployeeID: '" + colleague + "', ModuleID: '1', BroadcastID: '1006', ActionID: '1004'}"));
            }
        }
        pull(activity.refreshLayout);
        AppTestSupport.await(() -> !activity.refreshLayout.isRefreshing());
        // After the pull the screen shows the server's 2; the user's like adds one locally, 2 + 1
        // = 3, and both the database row and the server's count of action 1004 must reach 3.
        assertEquals("2", activity.likeCountView.getText().toString());
        activity.likeCountView.performClick();
        assertEquals("3", activity.likeCountView.getText().toString());
        AppTestSupport.await(() -> "3".equals(DocumentsDetailTest.column(AttemptsContract.CONTENT_URI, "_likecount",
                "_moduleid=? AND _broadcastid=?", "1", "1006")) && actionCount("1004") == 3);

        // offline, a pull fetches nothing and the spinner stops
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        pull(activity.refreshLayout);
        // No wait here: offline, the spinner is already off when pull returns.
        assertFalse(activity.refreshLayout.isRefreshing());
    }

    /**
     * Counts action records for module 1, item 1006 while holding the state's monitor.
     */
    int actionCount(String actionId) {
        synchronized (server.state) {
            return server.state.actionCount("1", "1006", actionId);
        }
    }

    /** The phone picker's answers: data row 1 is Karan with a number and an email, row 2 has nothing. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Email URIs return the address only when the selection argument is contact id 77; every
         * other URI is treated as a phone data row, where only the last segment 1 has a row.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Email.CONTENT_URI.toString())) {
                MatrixCursor emails = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Email.ADDRESS});
                // args[0] is the contact id taken from the phone row.
                if ("77".equals(args[0])) emails.addRow(new Object[]{"karan.mehta@example.com"});
                return emails;
            }
            MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.CONTACT_ID});
            // Row 1 carries contact id 77, which links it to the email answer above; any other row
            // yields an empty cursor.
            if (uri.getLastPathSegment().equals("1")) phones.addRow(new Object[]{"1", "9876543210", "Karan Mehta", "77"});
            return phones;
        }

        /**
         * Only queries are used by the picker flow; type lookups and writes return null or 0.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Self apply and contact referrals are both stored in this collection, so the count covers
     * both; it is read under the state's monitor.
     */
    int referrals() {
        synchronized (server.state) {
            return server.state.array("referrals").size();
        }
    }

    /** Refer from contacts: consent dialog, then the phone picker's result is sent. */
    void referContact(RecruitmentDetailActivity activity, String dataRow) {
        // Refer first shows a consent dialog, and only its positive button goes on to the picker.
        activity.referButton.performClick();
        activity.alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the picker start after the dialog's click has been handled.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // 2512 is the request code the activity uses for the contact picker; receiveResult hands
        // back the chosen data row under that code.
        assertEquals(2512, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The last path segment selects the row Contacts answers with.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, dataRow)));
    }

    @Test
    public void aContactReferralReachesTheServerAndAnEmptyContactIsRefused() throws Exception {
        // Registers Contacts under the contacts authority and grants READ_CONTACTS, so the
        // activity reads the fixed rows without a permission prompt.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(ApplicationLoader.getInstance()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Module 7, item 7001 is a recruitment opening.
        Intent intent = openFromList("7", "7001");
        assertEquals(RecruitmentDetailActivity.class.getName(), intent.getComponent().getClassName());
        RecruitmentDetailActivity activity = Robolectric.buildActivity(RecruitmentDetailActivity.class, intent).setup().get();
        assertEquals("Senior sales executive", activity.titleTextView.getText().toString());

        referContact(activity, "1");
        AppTestSupport.await(() -> referrals() == 1);
        JsonObject referral;
        synchronized (server.state) {
            referral = server.state.array("referrals").get(0).getAsJsonObject();
        }
        // The referral carries the picked name and number, the email found through contact id 77,
        // SelfApply false, and the opening's and referrer's ids.
        assertEquals("Karan Mehta", State.str(referral, "ReferralName"));
        assertEquals("9876543210", State.str(referral, "ReferralMobileNumber"));
        assertEquals("karan.mehta@example.com", State.str(referral, "ReferralEmailAddress"));
        assertEquals("false", State.str(referral, "SelfApply"));
        assertEquals("7001", State.str(referral, "BroadcastID"));
        assertEquals("1001", State.str(referral, "EmployeeID"));
        AppTestSupport.await(() -> "Thank you for referring Karan Mehta.".equals(ShadowToast.getTextOfLatestToast()));

        // a picked row without a name or number is sent empty and the server's refusal is shown
        ShadowToast.reset();
        // Row 2 yields an empty cursor, so the referral goes out empty; the server refuses it and
        // the referral count stays at 1.
        referContact(activity, "2");
        AppTestSupport.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("ReferralName is required", ShadowToast.getTextOfLatestToast());
        assertEquals(1, referrals());
    }

    @Test
    public void selfApplyMarksTheOpeningAppliedAndASecondTryIsRefused() throws Exception {
        // an opening the employee applied for earlier (the server's record): its row offers no Self Apply
        synchronized (server.state) {
            // An earlier self application by employee 1001 for opening 7002 is put on the server
            // before that screen opens, and the screen then offers no Self Apply.
            server.state.array("referrals").add(com.google.gson.JsonParser.parseString(
                    "{EmployeeID: '1001', ModuleID: '7', BroadcastID: '7002', SelfApply: 'true'}"));
        }
        RecruitmentDetailActivity applied = Robolectric.buildActivity(RecruitmentDetailActivity.class, openFromList("7", "7002")).setup().get();
        assertEquals(View.GONE, applied.selfApplyButton.getVisibility());

        Intent intent = openFromList("7", "7001");
        RecruitmentDetailActivity activity = Robolectric.buildActivity(RecruitmentDetailActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, activity.selfApplyButton.getVisibility());
        DocumentsDetailTest.assertReadable(activity.byTextView);

        // Self apply sends the user's own name and the mobile number stored in setUp.
        activity.selfApplyButton.performClick();
        AppTestSupport.await(() -> activity.hasSelfApplied);
        JsonObject application;
        synchronized (server.state) {
            // Index 1, because index 0 is the 7002 record added above.
            application = server.state.array("referrals").get(1).getAsJsonObject();
        }
        assertEquals("true", State.str(application, "SelfApply"));
        assertEquals("Asha Rao", State.str(application, "ReferralName"));
        assertEquals("9800000001", State.str(application, "ReferralMobileNumber"));
        assertEquals(View.GONE, activity.selfApplyButton.getVisibility());
        // The local attempts row for module 7, item 7001 must be marked as self-applied.
        try (Cursor row = ApplicationLoader.getAppContext().getContentResolver().query(AttemptsContract.CONTENT_URI, null,
                "_moduleid=? AND _broadcastid=?", new String[]{"7", "7001"}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("true", row.getString(row.getColumnIndex("_isselfapplied")));
        }

        // the server knows: another try is refused and the app shows its own wording
        ShadowToast.reset();
        // The button is gone now, so startReferral(true) is called directly; a count still at 2
        // shows that nothing new was stored.
        activity.startReferral(true);
        AppTestSupport.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(com.application.R.string.STRING_ALREADY_APPLIED), ShadowToast.getTextOfLatestToast());
        assertEquals(2, referrals());
    }
}
