/*
 * Logs a start or stop line with the activity's class name. Every other method here is an alias of
 * start or stop. A null activity throws, because nothing here catches the exception.
 */
package unnamed;

import android.app.Activity;

/** Analytics session start/stop, called in pairs from onStart/onStop. Alias: ScreenTracker. */
public class SessionTracker {

    public static final String TAG = SessionTracker.class.getSimpleName();

    public static void start(Activity activity) {
        Logger.log(TAG, "session start: " + activity.getClass().getSimpleName());
    }

    public static void startSession(Activity activity) { start(activity); }

    public static void onActivityStart(Activity activity) { start(activity); }

    public static void activityStarted(Activity activity) { start(activity); }

    public static void stop(Activity activity) {
        Logger.log(TAG, "session stop: " + activity.getClass().getSimpleName());
    }

    public static void endSession(Activity activity) { stop(activity); }

    public static void onActivityStop(Activity activity) { stop(activity); }

    public static void activityStopped(Activity activity) { stop(activity); }
}
