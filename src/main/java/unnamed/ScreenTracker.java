/*
 * Forwards activity lifecycle calls to SessionTracker: register and onActivityStarted both call
 * start, and unregister and onActivityStopped both call stop.
 */
package unnamed;

import android.app.Activity;

/** Alias of {@link SessionTracker}. */
public class ScreenTracker {

    public static void register(Activity activity) { SessionTracker.start(activity); }

    public static void onActivityStarted(Activity activity) { SessionTracker.start(activity); }

    public static void unregister(Activity activity) { SessionTracker.stop(activity); }

    public static void onActivityStopped(Activity activity) { SessionTracker.stop(activity); }
}
