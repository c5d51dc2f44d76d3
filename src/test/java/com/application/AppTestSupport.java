package com.application;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.application.beans.Actions;
import com.application.utils.AppPreferences;
import com.application.utils.ApplicationLoader;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.concurrent.ThreadPoolExecutor;

import java.util.function.BooleanSupplier;

import stub.BackendServer;
import stub.State;
import unnamed.ApiClient;
import unnamed.JsonBuilder;
import unnamed.StoragePaths;

/** What the tests share: the backend stand-in pointed at by the app's server setting, a logged-in user, and waiting for background work. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /**
     * Starts the stand-in and points the app's requests at it. The app's storage root (StoragePaths) and
     * FileProvider's roots are kept for the whole JVM while each test has its own external storage: the
     * test's storage is set to the one the app's root lies in, and FileProvider reads its roots afresh.
     */
    public static BackendServer startServer() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(StoragePaths.rootDirectory).getParent());
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((HashMap<?, ?>) roots.get(null)).clear();
        BackendServer server = BackendServer.start();
        ApplicationLoader.getInstance().getPreferences().setServerAddress(server.url());
        return server;
    }

    /** Waits until the app's background work (AsyncTasks and requests to the stand-in) has been quiet for a few polls. */
    public static void settle(BackendServer server) throws InterruptedException {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int[] quiet = {0};
        await(() -> (tasks.getActiveCount() == 0 && server.idle() ? ++quiet[0] : (quiet[0] = 0)) >= 5);
    }

    /** Stops the stand-in once the app's background work has settled, so that none of it writes into the next test's database. */
    public static void stop(BackendServer server) throws InterruptedException {
        settle(server);
        server.stop();
    }

    /** What a password login leaves behind: the session token and asha's employee id, name and e-mail. */
    public static AppPreferences logIn(BackendServer server) throws Exception {
        return logIn(server, "asha.rao", "Asha@1234", "1001", "Asha Rao");
    }

    /** The same for this user. */
    public static AppPreferences logIn(BackendServer server, String user, String password, String employeeId, String name) throws Exception {
        ApiClient.request(2, "https://portal.example/api/login/", JsonBuilder.buildLoginRequest(user, password), "test", null, null);
        AppPreferences preferences = ApplicationLoader.getInstance().getPreferences();
        for (State.Session s : server.state.sessions.values()) {
            if (s.employeeId.equals(employeeId)) preferences.setAuthToken(s.authToken);
        }
        preferences.getPreferences().edit().putString(AppPreferences.KEY_EMPLOYEE_ID, employeeId)
                .putString(AppPreferences.KEY_EMPLOYEE_NAME, name)
                .putString(AppPreferences.KEY_EMPLOYEE_EMAIL, user + "@example.com").commit();
        return preferences;
    }

    /** What the home screen keeps from its modules request: the modules and the statistics action ids; returns the modules' meta. */
    public static JSONObject storeModules(AppPreferences preferences) throws Exception {
        String modules = ApiClient.request(0, "https://app.example/api/modules/1001", (JSONObject) null, "test", null, null);
        preferences.setModulesJson(modules);
        JSONObject meta = new JSONObject(modules).getJSONObject("meta");
        preferences.setStatisticsActions(meta.getJSONObject("StatisticsActions").toString());
        Actions.actionsInstance = null;
        return meta;
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        boolean holds = condition.getAsBoolean();    // checked once a round: background writes may undo it between two checks
        for (int i = 0; i < 1500 && !holds; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            holds = condition.getAsBoolean();
        }
        assertTrue("timed out", holds);
    }
}
