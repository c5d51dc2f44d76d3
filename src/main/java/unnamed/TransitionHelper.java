package unnamed;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

/** Thin alias of androidx ActivityCompat (plus the forward transition) under the name the callers use. */
public class TransitionHelper {

    public static final String TAG = TransitionHelper.class.getSimpleName();

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) { ActivityCompat.requestPermissions(activity, permissions, requestCode); }

    public static void finishAll(Activity activity) { ActivityCompat.finishAffinity(activity); }

    public static void animate(Activity activity) { ActivityNavigator.animateForward(activity); }
}
