/*
 * Exercises the app's HTTP client classes against an in-process BackendServer that is started
 * before each test and stopped after it. The AsyncTask-based clients report through callbacks that
 * store into AtomicReferences, and tests poll those with AppTestSupport.await. ApiClient.request
 * returns the body synchronously. The tests cover login, a file download, a multipart upload, and
 * the offline queue that OfflineSyncService flushes once a network is active again. Assertions
 * read server.state to see what actually arrived.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.application.AppTestSupport;
import com.application.ui.service.OfflineSyncService;
import com.application.utils.ApplicationLoader;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import stub.BackendServer;

/** The app's client classes against the running backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    /**
     * A new instance is assigned before every test, so state changed in one test is not read by
     * the next.
     */
    BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.stop(server);
    }

    @Test
    public void loginWithAStoredUserSucceedsAndAWrongOneFails() throws Exception {
        AtomicReference<String> check = new AtomicReference<>();
        ApiRequestTask employeeCheck = new ApiRequestTask(ApplicationLoader.getAppContext(), false, "", new JSONObject(),
                "https://portal.example/api/login/employee/asha.rao", 2, "test");
        // The callback receives the raw response body, and the await below spins until it is set.
        employeeCheck.setResponseCallback(check::set);
        employeeCheck.execute();
        AppTestSupport.await(() -> check.get() != null);
        assertTrue(AppUtils.isSuccess(check.get()));
        // The body is an envelope whose "data" object says whether the user name belongs to an
        // employee.
        assertTrue(new JSONObject(check.get()).getJSONObject("data").getBoolean("IsValidEmployee"));

        AtomicReference<String[]> login = new AtomicReference<>();
        ApiTask password = new ApiTask(ApplicationLoader.getAppContext(), false, "", JsonBuilder.buildLoginRequest("asha.rao", "Asha@1234"),
                "https://portal.example/api/login/", 2, "test");
        // The callback gets a String array: the body at index 0 and, as the assertion below shows,
        // the auth token at index 1.
        password.setCallback(login::set);
        password.execute();
        AppTestSupport.await(() -> login.get() != null);
        assertTrue(AppUtils.isSuccess(login.get()[0]));
        // The token the client received must equal the token of the first session the server
        // holds.
        assertEquals(server.state.sessions.values().iterator().next().authToken, login.get()[1]);

        // Sends the same login synchronously with a wrong password and returns the body even on
        // failure.
        String wrong = ApiClient.request(2, "https://portal.example/api/login/", JsonBuilder.buildLoginRequest("asha.rao", "nope"), "test", null, null);
        assertFalse(AppUtils.isSuccess(wrong));
        // getErrorMessage pulls the error text out of the failed envelope.
        assertEquals("Invalid Credentials", AppUtils.getErrorMessage(wrong));
    }

    @Test
    public void aDownloadWritesTheServedBytes() throws Exception {
        // The target sits in a docs subfolder of the cache directory.
        File target = new File(ApplicationLoader.getAppContext().getCacheDir(), "docs/welcome.txt");
        byte[] served = server.state.files.get("welcome.txt").bytes;
        AtomicReference<Boolean> done = new AtomicReference<>();
        // The expected size passed is exactly the length of the bytes the server holds.
        FileDownloadTask task = new FileDownloadTask(ApplicationLoader.getAppContext(), false, false,
                "https://portal.example/files/welcome.txt", target.getPath(), 3, served.length, "test");
        task.setDownloadListener(done::set);
        task.execute();
        AppTestSupport.await(() -> done.get() != null);
        assertTrue(done.get());
        // The download must be byte-for-byte equal to what the server serves.
        assertArrayEquals(served, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void aMultipartUploadArrivesAtTheServer() throws Exception {
        // Logging in leaves an auth token in the app's preferences, which the Authorization header
        // below reads.
        AppTestSupport.logIn(server, "ravi.kumar", "Ravi@1234", "1002", "Ravi Kumar");
        File photo = new File(ApplicationLoader.getAppContext().getCacheDir(), "photo.jpg");
        Files.write(photo.toPath(), "jpeg-bytes".getBytes(StandardCharsets.UTF_8));

        // resolveUrl rewrites the app URL so the request reaches the local server with the same
        // path.
        HttpPost post = new HttpPost(ApiClient.resolveUrl("https://portal.example/api/grievance/upload-file"));
        post.setHeader("Authorization", "Bearer " + ApplicationLoader.getInstance().getPreferences().getAuthToken());
        long[] sent = {0};
        // The progress listener keeps the last byte count reported while the entity is written,
        // and a non-zero value proves progress was reported.
        ProgressMultipartEntity entity = new ProgressMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, StandardCharsets.UTF_8, n -> sent[0] = n);
        entity.addPart("GrievanceID", new StringBody("77"));
        entity.addPart("File", new FileBody(photo));
        post.setEntity(entity);
        HttpResponse response = new DefaultHttpClient().execute(post);
        String body = EntityUtils.toString(response.getEntity());

        assertTrue(AppUtils.isSuccess(body));
        assertTrue(sent[0] > 0);
        // The server parsed the multipart form: the text field and the file's bytes are both in
        // its upload log.
        assertEquals("77", server.state.uploads.get(0).field("GrievanceID"));
        assertArrayEquals("jpeg-bytes".getBytes(StandardCharsets.UTF_8), server.state.uploads.get(0).files.get(0).bytes);
    }

    @Test
    public void withNoNetworkARequestIsQueuedAndALaterFlushSendsIt() throws Exception {
        AppTestSupport.logIn(server);
        ConnectivityManager connectivity = (ConnectivityManager) ApplicationLoader.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app treats itself as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        BroadcastStats.markNotificationRead("5004");
        // The call is queued instead of sent, so the server's notification is still unread.
        AppTestSupport.await(() -> queued() == 1);
        assertEquals("false", server.state.find("notifications", "EntryID", "5004").get("IsRead").getAsString());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // onHandleIntent is called directly, so the flush runs on the test thread and has finished
        // before the assertions.
        Robolectric.buildService(OfflineSyncService.class).create().get().onHandleIntent(new Intent());
        assertEquals("true", server.state.find("notifications", "EntryID", "5004").get("IsRead").getAsString());
        // A successful send removes the row from the queue.
        assertEquals(0, queued());
    }

    /**
     * Counts every offline row whatever its sync flag; try-with-resources closes the cursor.
     */
    static int queued() {
        try (Cursor cursor = ApplicationLoader.getAppContext().getContentResolver().query(OfflineRequestContract.CONTENT_URI, null, null, null, null)) {
            return cursor.getCount();
        }
    }
}
