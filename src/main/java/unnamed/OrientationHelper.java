package unnamed;

import android.app.Activity;

/** Alias of {@link SessionTracker}: register/unregister in onStart/onStop. */
public class OrientationHelper {

    public static void register(Activity activity) { SessionTracker.start(activity); }

    public static void unregister(Activity activity) { SessionTracker.stop(activity); }
}
