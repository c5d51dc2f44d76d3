package unnamed;

import android.app.Activity;

/**
 * Base of most screens. Its hooks (init, read/view gate, file checks, like animation ...) are
 * inherited from {@link BaseActivity}.
 */
public class BaseActivity2 extends BaseActivity {
    public static final String TAG = BaseActivity2.class.getSimpleName();

    /** Session tracking from onStart. */
    public static void onActivityStarted(Activity activity) {
        SessionTracker.start(activity);
    }

    /** Session tracking from onStop. */
    public static void onActivityStopped(Activity activity) {
        SessionTracker.stop(activity);
    }
}
