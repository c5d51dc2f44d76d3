package com.application;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.application.utils.ApplicationLoader;

import java.util.function.BooleanSupplier;

import stub.BackendServer;

/** What the tests share: the backend stand-in pointed at by the app's server setting, and waiting for background work. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Starts the stand-in and points the app's requests at it. */
    public static BackendServer startServer() throws Exception {
        BackendServer server = BackendServer.start();
        ApplicationLoader.getInstance().getPreferences().setServerAddress(server.url());
        return server;
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
