/*
 * Exposes PermissionHelper under other method names: each static factory builds a new instance,
 * and each instance method passes its arguments unchanged to an inherited PermissionHelper method.
 * The only state of its own is the static initialized flag, which init sets.
 */
package unnamed;

import android.app.Activity;

/** Alias of {@link PermissionHelper} under the names its callers use. */
public class PermissionManager extends PermissionHelper {

    public static final String TAG = PermissionManager.class.getSimpleName();

    /**
     * Shared by the whole process; nothing here clears it, so after the first init call
     * isInitialized stays true.
     */
    private static boolean initialized;

    public PermissionManager(Activity context) {
        super(context);
    }

    public PermissionManager(Activity context, OnPermissionCallback permissionCallback) {
        super(context, permissionCallback);
    }

    public static PermissionManager create(Activity context) { return new PermissionManager(context); }

    public static PermissionManager with(Activity context) { return new PermissionManager(context); }

    /** SplashActivity's one-time setup (the library's getInstance(activity, callback)). */
    public static PermissionManager init(Activity context, OnPermissionCallback permissionCallback) {
        initialized = true;
        return new PermissionManager(context, permissionCallback);
    }

    public static boolean isInitialized() { return initialized; }

    /**
     * Both setters forward the same flag to setForceAccepting; they differ only in name.
     */
    public void setShowRationale(boolean forceAccepting) { setForceAccepting(forceAccepting); }

    public void setRationaleEnabled(boolean forceAccepting) { setForceAccepting(forceAccepting); }

    public void checkPermission(Object permission) { request(permission); }

    public void handleActivityResult(int requestCode) { onActivityForResult(requestCode); }

    public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) { onRequestPermissionsResult(requestCode, permissions, grantResults); }
}
