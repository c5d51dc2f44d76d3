/*
 * Robolectric tests that drive the grievance list, create and chat screens against a BackendServer
 * started fresh for each test, then check both the screens and the server's recorded state. setUp
 * starts the server, logs in with it, stores the modules and grants storage and camera permissions
 * before any screen is built, and tearDown stops it. openFirstChat builds on openGrievances(1), so
 * every chat test starts from the list's single ticket. Reads of server.state sit in blocks
 * synchronized on that object, and the helpers at the end make JPEG files, gallery cursors and a
 * view of the offline queue.
 */
package com.application.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.application.AppTestSupport;
import com.application.R;
import com.application.ui.service.OfflineSyncService;
import com.application.utils.AppPreferences;
import com.application.utils.ApplicationLoader;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stub.BackendServer;
import stub.State;
import unnamed.OfflineRequestContract;

/** Grievances against the stand-in: a new ticket with a picture, a reload to no tickets, a chat message, two pictures picked at once, a picture queued offline. */
@RunWith(RobolectricTestRunner.class)
public class GrievancesTest {

    /**
     * Assigned anew in every setUp and stopped in tearDown, so no test sees another's server
     * state.
     */
    BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        // as on a device, the public Pictures folder (camera pictures) lies in the external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The login needs the running server, and the preferences it returns are where
        // storeModules writes, so these two steps keep this order after startServer.
        AppPreferences preferences = AppTestSupport.logIn(server);
        AppTestSupport.storeModules(preferences);
        // Granted on the application's shadow before any activity is built, so permission checks
        // made by the screens find them already held.
        shadowOf(ApplicationLoader.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.stop(server);
    }

    /** The grievance tile's screen (module 9) once asha's tickets are shown. */
    ActivityController<GrievancesActivity> openGrievances(int tickets) throws Exception {
        // The module id goes in as the string "9", which is also what the create screen is
        // expected to receive back.
        Intent intent = new Intent(ApplicationLoader.getAppContext(), GrievancesActivity.class).putExtra("moduleId", "9");
        // setup() takes the activity through create, start, resume and visible, so its first load
        // has begun when this returns.
        ActivityController<GrievancesActivity> controller = Robolectric.buildActivity(GrievancesActivity.class, intent).setup();
        GrievancesActivity list = controller.get();
        // Both conditions must hold: the data list alone could be loaded before the RecyclerView
        // has laid out its rows, and the later child lookups need the rows.
        AppTestSupport.await(() -> list.grievances.size() == tickets && list.recyclerView.getChildCount() == tickets);
        return controller;
    }

    /** The chat of the list's first ticket, opened by tapping it, once its history is shown. */
    GrievanceChatActivity openFirstChat(int messages) throws Exception {
        GrievancesActivity list = openGrievances(1).get();
        // The tap only records the start in the shadow, so the chat screen is built by hand from
        // that recorded intent and reads the same id and statusTime extras.
        list.recyclerView.getChildAt(0).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals("78", intent.getStringExtra("id"));
        assertEquals("1714987800", intent.getStringExtra("statusTime"));    // the ticket's unix seconds, as the chat reads it
        GrievanceChatActivity chat = Robolectric.buildActivity(GrievanceChatActivity.class, intent).setup().get();
        // chatAdapter stays null until the history arrives, so it is checked first; the row check
        // only asks for at least one laid-out child.
        AppTestSupport.await(() -> chat.chatAdapter != null && chat.chatAdapter.getItemCount() == messages
                && chat.chatList.getChildCount() > 0);
        return chat;
    }

    @Test
    public void aGrievanceCreatedWithAPictureAppearsInTheListAndOnTheServer() throws Exception {
        ActivityController<GrievancesActivity> controller = openGrievances(1);
        GrievancesActivity list = controller.get();
        list.addButton.performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals("9", intent.getStringExtra("moduleId"));
        // The trailing underscore class is the one built and used here, as it stands.
        GrievanceCreateActivity_ create = Robolectric.buildActivity(GrievanceCreateActivity_.class, intent).setup().get();

        // the titles are the root tags the list stored, after the placeholder
        Spinner titles = create.findViewById(R.id.category_spinner);
        // Four entries are the placeholder plus three stored root tags, so position 3 is the last
        // tag, "Workplace".
        assertEquals(4, titles.getCount());
        assertEquals("Workplace", titles.getItemAtPosition(3).toString());
        titles.setSelection(3);
        // a description with letters outside ASCII, as typed in the app
        String description = "Wasser läuft – Küche";
        ((EditText) create.findViewById(R.id.description)).setText(description);
        // The counter counts characters, not bytes: W-a-s-s-e-r (6), space, l-ä-u-f-t (12), space,
        // – (14), space, K-ü-c-h-e gives 20, where UTF-8 bytes would give 25.
        assertEquals("20/500", ((TextView) create.findViewById(R.id.counter)).getText().toString());

        // the attach button shows its dialog
        create.findViewById(R.id.button_attach).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The yes button is pressed before the gallery button is looked up on the create screen.
        dialog.findViewById(R.id.button_yes).performClick();

        // a picture from the gallery is listed
        File photo = photo("pantry.jpg", Color.BLUE);
        create.findViewById(R.id.button_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(create).getNextStartedActivityForResult();
        // receiveResult hands the recorded intent, RESULT_OK and a file Uri to the screen as if
        // the gallery had answered request 1001.
        assertEquals(1001, pick.requestCode);
        shadowOf(create).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        RecyclerView pictures = create.findViewById(R.id.recycler_view);
        AppTestSupport.await(() -> pictures.getChildCount() == 1);
        assertEquals("pantry.jpg", ((TextView) pictures.getChildAt(0).findViewById(R.id.capture_name)).getText().toString());

        create.findViewById(R.id.button_submit).performClick();
        // Submitting finishes the screen, so isFinishing marks the point where the create request
        // has completed.
        AppTestSupport.await(create::isFinishing);

        JsonObject stored;
        State.Upload upload;
        // The server may still write from its own threads; the newest grievance and upload are
        // each the last element of their lists.
        synchronized (server.state) {
            JsonArray grievances = server.state.array("grievances");
            stored = grievances.get(grievances.size() - 1).getAsJsonObject();
            upload = server.state.uploads.get(server.state.uploads.size() - 1);
        }
        assertEquals(description, State.str(stored, "Description"));    // not "?" in place of ä, – and ü
        assertEquals("1001", State.str(stored, "EmployeeID"));
        assertEquals("92", State.str(stored, "TagID"));
        assertEquals(1, stored.getAsJsonArray("Files").size());
        assertEquals("/api/grievance/create", upload.path);
        // The uploaded bytes must equal the file on disk exactly, so the picture is sent without
        // being re-encoded.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), upload.files.get(0).bytes);

        // back on the list, the new ticket is first
        controller.pause().resume();
        AppTestSupport.await(() -> list.grievances.size() == 2 && list.recyclerView.getChildCount() == 2);
        assertEquals(State.str(stored, "BroadcastID"), list.grievances.get(0).getmGrievanceId());
        assertEquals("Workplace", ((TextView) list.recyclerView.getChildAt(0).findViewById(R.id.grievance_title)).getText().toString());
        assertEquals("Picture", list.grievances.get(0).getmChatResponse());
    }

    @Test
    public void aReloadWithNoTicketsLeftShowsTheEmptyState() throws Exception {
        ActivityController<GrievancesActivity> controller = openGrievances(1);
        GrievancesActivity list = controller.get();
        synchronized (server.state) {
            // find returns the logged-in employee's ticket object, and JsonArray.remove drops that
            // element so the next load returns none.
            server.state.array("grievances").remove(server.state.find("grievances", "EmployeeID", "1001"));
        }
        controller.pause().resume();
        // With zero as the expected count there is no change to poll for, so pending work is
        // settled before the empty layout and hidden list are checked.
        AppTestSupport.settle(server);
        assertEquals(0, list.grievances.size());
        assertEquals(View.VISIBLE, list.emptyLayout.getVisibility());
        assertEquals(View.GONE, list.recyclerView.getVisibility());
    }

    @Test
    public void twoPicturesPickedTogetherAreBothUploaded() throws Exception {
        GrievanceChatActivity chat = openFirstChat(2);
        // Content Uris rather than files: the resolver shadow answers each with a galleryRow
        // cursor whose DATA column gives the JPEG's path.
        Uri first = Uri.parse("content://com.example.gallery/pictures/31");
        Uri second = Uri.parse("content://com.example.gallery/pictures/32");
        shadowOf(chat.getContentResolver()).setCursor(first, galleryRow(photo("meter.jpg", Color.GREEN)));
        shadowOf(chat.getContentResolver()).setCursor(second, galleryRow(photo("socket.jpg", Color.YELLOW)));

        chat.attachButton.performClick();
        chat.attachDialog.findViewById(R.id.id_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        // Request code 2 is the photo pick; the result carries both Uris in ClipData and no
        // setData, as a multi-select pick returns them.
        assertEquals(2, pick.requestCode);
        ClipData picked = ClipData.newRawUri("pictures", first);
        picked.addItem(new ClipData.Item(second));
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, result);

        AppTestSupport.settle(server);
        // One upload request per picture; the chat then grows from the 2 history messages to 4.
        assertEquals(2, server.state.requestsTo("/api/grievance/upload-file").size());
        AppTestSupport.await(() -> chat.chatAdapter.getItemCount() == 4);
    }

    @Test
    public void aChatMessageIsStoredOnTheServerAndShowsInTheReloadedHistory() throws Exception {
        GrievanceChatActivity chat = openFirstChat(2);
        assertEquals("Ticket: 78", chat.ticketLabel.getText().toString());
        assertTrue(chat.statusText.getText().toString().endsWith("IN PROGRESS"));

        // Send stays disabled while the input is empty and enables once text is set.
        assertTrue(!chat.sendButton.isEnabled());
        chat.messageInput.setText("Any update on this?");
        assertTrue(chat.sendButton.isEnabled());
        chat.sendButton.performClick();

        // Three items: the two loaded messages plus the one just sent.
        AppTestSupport.await(() -> chat.chatAdapter.getItemCount() == 3);
        synchronized (server.state) {
            JsonObject stored = server.state.find("grievanceChats", "Response", "Any update on this?");
            assertEquals("78", State.str(stored, "GrievanceID"));
            assertEquals("1001", State.str(stored, "EmployeeID"));
        }
        assertEquals("", chat.messageInput.getText().toString());

        // a fresh screen loads the same history from the server, the message last
        GrievanceChatActivity reloaded = Robolectric.buildActivity(GrievanceChatActivity.class, chat.getIntent()).setup().get();
        AppTestSupport.await(() -> reloaded.chatAdapter != null && reloaded.chatAdapter.getItemCount() == 3
                && reloaded.chatList.getChildCount() == 3);
        TextView last = reloaded.chatList.getChildAt(2).findViewById(R.id.message_text_view);
        assertEquals("Any update on this?", last.getText().toString());
    }

    @Test
    public void aPictureSentOfflineGoesOutOnTheNextSync() throws Exception {
        GrievanceChatActivity chat = openFirstChat(2);
        ConnectivityManager connectivity = (ConnectivityManager) ApplicationLoader.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection, so the picture should be queued;
        // the upload count is taken first to prove nothing went out.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        int uploads = server.state.uploads.size();

        // attach, camera: the screen names the file and the camera writes it
        chat.attachButton.performClick();
        assertTrue(chat.attachDialog.isShowing());
        chat.attachDialog.findViewById(R.id.id_camera).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(1, capture.requestCode);
        // The screen set imagePath when it started the camera, so the test writes a red JPEG there
        // and returns a null result, as a camera writing to a given path does.
        writePhoto(new File(chat.imagePath), Color.RED);
        shadowOf(chat).receiveResult(capture.intent, Activity.RESULT_OK, null);
        // Idling the main looper runs work the result posted, so the queue is filled before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        // The queue holds exactly this path and the server received no new upload.
        assertEquals(List.of(chat.imagePath), queuedFiles());
        assertEquals(uploads, server.state.uploads.size());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // onHandleIntent is called directly on the created service, so the sync runs on this
        // thread and has finished when the call returns.
        Robolectric.buildService(OfflineSyncService.class).create().get().onHandleIntent(new Intent());

        assertTrue(queuedFiles().isEmpty());
        synchronized (server.state) {
            State.Upload upload = server.state.uploads.get(server.state.uploads.size() - 1);
            assertEquals("/api/grievance/upload-file", upload.path);
            assertEquals("78", upload.field("GrievanceID"));
            List<String> pictures = new ArrayList<>();
            // Chat rows of ticket 78 with TypeID "1" are collected; exactly one must exist,
            // holding the URL of the uploaded file.
            for (JsonElement e : server.state.array("grievanceChats")) {
                JsonObject c = e.getAsJsonObject();
                if (State.str(c, "GrievanceID").equals("78") && State.str(c, "TypeID").equals("1"))
                    pictures.add(State.str(c, "Response"));
            }
            assertEquals(List.of(server.state.fileUrl(upload.files.get(0).name)), pictures);
        }
        // the open chat fetches its history again and shows the picture
        AppTestSupport.await(() -> chat.chatAdapter.getItemCount() == 3);
    }

    /** Paths of the files waiting in the offline queue (type 4 rows). */
    static List<String> queuedFiles() {
        // Rows are filtered by request type "4"; the cursor is closed by try-with-resources.
        List<String> files = new ArrayList<>();
        try (Cursor cursor = ApplicationLoader.getAppContext().getContentResolver().query(OfflineRequestContract.CONTENT_URI,
                null, "_offline_sync_request_type=?", new String[]{"4"}, null)) {
            while (cursor.moveToNext()) {
                String json = cursor.getString(cursor.getColumnIndex("_offline_sync_json"));
                // The path is everything after the "File," marker, whose 5 characters are skipped:
                // a json ending "File,/cache/x.jpg" gives "/cache/x.jpg".
                files.add(json.substring(json.indexOf("File,") + 5));
            }
        }
        return files;
    }

    /** What the gallery answers for a picked picture: its file in the DATA column. */
    static BaseCursor galleryRow(File file) {
        // Only these methods are answered: moveToFirst always succeeds, DATA maps to column 0 and
        // any other column to -1, getString returns the path for any index, and close does
        // nothing.
        return new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String column) { return MediaStore.Images.Media.DATA.equals(column) ? 0 : -1; }
            @Override public String getString(int column) { return file.getAbsolutePath(); }
            @Override public void close() { }
        };
    }

    static File photo(String name, int color) throws Exception {
        // Placed in the app's cache directory so each test gets a readable file under the app's
        // own storage.
        File file = new File(ApplicationLoader.getAppContext().getCacheDir(), name);
        writePhoto(file, color);
        return file;
    }

    static void writePhoto(File file, int color) throws Exception {
        // Parent folders are created because camera paths named by the screen may point into
        // folders that do not exist yet.
        file.getParentFile().mkdirs();
        // A 64x48 bitmap filled with one color and saved as JPEG at quality 90; distinct colors
        // keep the test files' contents apart.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
