package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Own copy of the com.fastaccess.permission.base.PermissionHelper API (k0shk0sh PermissionHelper,
 * which is built on the old support library) over ActivityCompat/ContextCompat. The activity
 * passed to getInstance must implement {@link OnPermissionCallback}. Alias: PermissionManager.
 */
public class PermissionHelper {

    public static final String TAG = PermissionHelper.class.getSimpleName();

    private static final int REQUEST_PERMISSIONS = 1;

    public final Activity context;
    public final OnPermissionCallback permissionCallback;
    public boolean forceAccepting;

    public PermissionHelper(Activity context) {
        this(context, (OnPermissionCallback) context);
    }

    public PermissionHelper(Activity context, OnPermissionCallback permissionCallback) {
        this.context = context;
        this.permissionCallback = permissionCallback;
    }

    public static PermissionHelper getInstance(Activity context) {
        return new PermissionHelper(context);
    }

    public static PermissionHelper create(Activity context) { return getInstance(context); }

    public static PermissionHelper with(Activity context) { return getInstance(context); }

    /** Static check form: ContextCompat.checkSelfPermission (compare with PERMISSION_GRANTED). */
    public static int checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    public static int checkSelfPermission(Context context, String permission) { return checkPermission(context, permission); }

    /** The given permissions that are not granted yet, in the given order. */
    public static ArrayList<String> missingPermissions(Context context, String... permissions) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (checkPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    /** When true, permissions declined with "explanation still possible" are asked for again. */
    public void setForceAccepting(boolean forceAccepting) {
        this.forceAccepting = forceAccepting;
    }

    public void setMandatory(boolean forceAccepting) { setForceAccepting(forceAccepting); }

    public void setRequired(boolean forceAccepting) { setForceAccepting(forceAccepting); }

    public void setForceRequest(boolean forceAccepting) { setForceAccepting(forceAccepting); }

    public void setEnabled(boolean forceAccepting) { setForceAccepting(forceAccepting); }

    /**
     * Requests one permission: already granted -> onPermissionPreGranted; rationale needed ->
     * onPermissionNeedExplanation; otherwise the system request.
     */
    public void request(Object permission) {
        String permissionName = (String) permission;
        if (isPermissionDeclined(permissionName)) {
            if (isExplanationNeeded(permissionName)) {
                permissionCallback.onPermissionNeedExplanation(permissionName);
            } else {
                ActivityCompat.requestPermissions(context, new String[]{permissionName}, REQUEST_PERMISSIONS);
            }
        } else {
            permissionCallback.onPermissionPreGranted(permissionName);
        }
    }

    public void addPermission(String permission) { request(permission); }

    /** Called from the explanation dialog: asks the system again unless already granted. */
    public void requestAfterExplanation(String permissionName) {
        if (isPermissionDeclined(permissionName)) {
            ActivityCompat.requestPermissions(context, new String[]{permissionName}, REQUEST_PERMISSIONS);
        } else {
            permissionCallback.onPermissionPreGranted(permissionName);
        }
    }

    public void requestAgain(String permissionName) { requestAfterExplanation(permissionName); }

    public void requestPermission(String permissionName) { requestAfterExplanation(permissionName); }

    /** Passed on from Activity.onRequestPermissionsResult. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSIONS) {
            return;
        }
        if (verifyPermissions(grantResults)) {
            permissionCallback.onPermissionGranted(permissions);
        } else {
            ArrayList<String> declined = new ArrayList<>();
            for (String permission : permissions) {
                if (isPermissionDeclined(permission)) {
                    declined.add(permission);
                }
            }
            boolean reallyDeclined = false;
            for (String permission : declined) {
                if (!isExplanationNeeded(permission)) {
                    permissionCallback.onPermissionReallyDeclined(permission);
                    reallyDeclined = true;
                }
            }
            if (!reallyDeclined) {
                if (forceAccepting) {
                    ActivityCompat.requestPermissions(context, declined.toArray(new String[0]), REQUEST_PERMISSIONS);
                    return;
                }
                permissionCallback.onPermissionDeclined(declined.toArray(new String[0]));
            }
        }
    }

    public void handleResult(int requestCode, String[] permissions, int[] grantResults) { onRequestPermissionsResult(requestCode, permissions, grantResults); }

    /**
     * Passed on from Activity.onActivityResult. In the library only the overlay-permission screen
     * answers here; this copy never requests it, so there is nothing to do.
     */
    public void onActivityForResult(int requestCode) {
    }

    public void onActivityResult(int requestCode) { onActivityForResult(requestCode); }

    public void handleResult(int requestCode) { onActivityForResult(requestCode); }

    private boolean isPermissionDeclined(String permissionName) {
        return ContextCompat.checkSelfPermission(context, permissionName) != PackageManager.PERMISSION_GRANTED;
    }

    private boolean isExplanationNeeded(String permissionName) {
        return ActivityCompat.shouldShowRequestPermissionRationale(context, permissionName);
    }

    private static boolean verifyPermissions(int[] grantResults) {
        if (grantResults.length < 1) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The library's OnPermissionCallback. The screens spell the six callbacks differently, so every
     * spelling is a default method: each canonical method falls through its aliases in order until
     * one the implementing activity overrides.
     */
    public interface OnPermissionCallback {

        /** Granted after the system request. */
        default void onPermissionGranted(String[] permissions) { onPermissionsGranted(permissions); }

        default void onPermissionsGranted(String[] permissions) { onSuccess(permissions); }

        default void onSuccess(String[] permissions) { }

        /** Declined (an explanation is still possible). */
        default void onPermissionDeclined(String[] permissions) { onPermissionsDenied(permissions); }

        default void onPermissionsDenied(String[] permissions) { onPermissionDenied(permissions); }

        default void onPermissionDenied(String[] permissions) { onFailure(permissions); }

        default void onFailure(String[] permissions) { }

        /** Already granted before asking. */
        default void onPermissionPreGranted(String permission) { onPermissionGranted(permission); }

        default void onPermissionGranted(String permission) { onProgress(permission); }

        default void onProgress(String permission) { onPermissionDeclined(permission); }

        default void onPermissionDeclined(String permission) { }

        /** The app should explain the permission, then call requestAfterExplanation. */
        default void onPermissionNeedExplanation(String permission) { onShowRationale(permission); }

        default void onShowRationale(String permission) { onShowPermissionRationale(permission); }

        default void onShowPermissionRationale(String permission) { onPermissionNeeded(permission); }

        default void onPermissionNeeded(String permission) { onPermissionRequired(permission); }

        default void onPermissionRequired(String permission) { onPermissionRationale(permission); }

        default void onPermissionRationale(String permission) { }

        /** Declined with "don't ask again". */
        default void onPermissionReallyDeclined(String permission) { onPermissionDeniedForever(permission); }

        default void onPermissionDeniedForever(String permission) { onPermissionDeniedPermanently(permission); }

        default void onPermissionDeniedPermanently(String permission) { onPermissionBlocked(permission); }

        default void onPermissionBlocked(String permission) { onPermissionDenied(permission); }

        default void onPermissionDenied(String permission) { }

        /** Nothing to ask for (multi-permission requests only). */
        default void onNoPermissionNeeded() { onPermissionsChecked(); }

        default void onPermissionsChecked() { onPermissionCheckComplete(); }

        default void onPermissionCheckComplete() { onPermissionCheckFinished(); }

        default void onPermissionCheckFinished() { onRetry(); }

        default void onRetry() { }
    }
}
