package com.application;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import com.application.utils.ApplicationLoader;

import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.HashMap;

import java.util.function.BooleanSupplier;

import stub.BackendServer;
import unnamed.StoragePaths;

/** What the tests share: the backend stand-in pointed at by the app's server setting, and waiting for background work. */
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

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
