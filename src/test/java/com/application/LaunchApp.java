/*
 * Drives the app screen by screen as a standalone program. main runs this class's single test
 * through JUnitCore and turns the result into an exit code. The test starts the BackendServer,
 * builds the activity that the launcher intent names, and lets the main looper run. It then prints
 * the screen's visible text, saves a PNG of it, and follows the next activity that screen started,
 * for at most five screens. collectText walks the view tree depth-first for the printout.
 */
package com.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stub.BackendServer;

/**
 * Starts the app the way its host does, outside `mvn test`: under Robolectric, with the backend stand-in running,
 * it launches the launcher activity and follows the app's own navigation, printing the visible text of each screen
 * and writing a PNG of it under target/ (see README "Start"). Not named *Test, so Surefire skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    public static void main(String[] args) {
        // Both properties are set before JUnitCore starts the Robolectric runner, because the
        // runner reads them; the NATIVE graphics mode is what lets the Canvas drawing below
        // produce real pixels for the PNG.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("robolectric.graphicsMode", "NATIVE");
        Result result = JUnitCore.runClasses(LaunchApp.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.out.println(result.wasSuccessful() ? "app started" : "start FAILED");
        // Exit status 0 on success and 1 on any failure, so a calling script can tell the two
        // apart.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        BackendServer server = AppTestSupport.startServer();
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // The walk stops when a screen starts no activity with a component, or after the fifth
            // screen, so screens that lead back to each other cannot loop forever.
            for (int screen = 1; intent != null && screen <= 5; screen++) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                // setup() takes the activity through create, start and resume; the looper then
                // idles for three seconds of virtual time so posts delayed by up to that long run
                // before the screen is read.
                Activity activity = Robolectric.buildActivity(type, intent).setup().get();
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                View root = activity.getWindow().getDecorView();
                StringBuilder text = new StringBuilder();
                collectText(root, text);
                System.out.println("screen " + screen + ": " + type.getSimpleName() + text);
                File png = new File("target", "screen-" + screen + "-" + type.getSimpleName() + ".png");
                // The bitmap takes the decor view's laid-out size; createBitmap throws if the
                // width or height is zero.
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("  wrote " + png);
                intent = Shadows.shadowOf(activity).getNextStartedActivity();
                // Started intents without an explicit component are skipped, because the next
                // round needs a class name to build the activity; when none is left the loop ends.
                while (intent != null && intent.getComponent() == null) {
                    intent = Shadows.shadowOf(activity).getNextStartedActivity();
                }
            }
        } finally {
            server.stop();
        }
    }

    private static void collectText(View view, StringBuilder text) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("\n  | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectText(((ViewGroup) view).getChildAt(i), text);
        }
    }
}
