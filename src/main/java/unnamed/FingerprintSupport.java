package unnamed;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

/**
 * Whether the device has a fingerprint sensor (FingerprintManager.isHardwareDetected).
 */
public class FingerprintSupport {
    public static final String TAG = FingerprintSupport.class.getSimpleName();

    public FingerprintManager fingerprintManager;

    public FingerprintSupport(Context context) {
        try {
            fingerprintManager = context.getSystemService(FingerprintManager.class);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public static FingerprintSupport from(Context context) {
        return new FingerprintSupport(context);
    }

    /** False when there is no fingerprint service or no sensor (or the permission is missing). */
    public boolean isSupported() {
        try {
            return fingerprintManager != null && fingerprintManager.isHardwareDetected();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return false;
    }
}
