package unnamed;

import android.app.Activity;

/**
 * Status bar colour for the full-screen viewers (SystemBarTintManager's API): the colour is applied
 * to the activity's window once tinting is enabled.
 */
public class SystemBarTint {
    public static final String TAG = SystemBarTint.class.getSimpleName();

    public Activity activity;
    public boolean enabled = false;

    public SystemBarTint(Activity activity) {
        this.activity = activity;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setStatusBarTintColor(int color) {
        try {
            if (enabled) {
                activity.getWindow().setStatusBarColor(color);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }
}
