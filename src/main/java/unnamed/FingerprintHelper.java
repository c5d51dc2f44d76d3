/*
 * Wraps one FingerprintManager authentication session and turns its events into
 * FingerprintCallback calls. startAuth checks for enrolled fingers, keeps a new
 * CancellationSignal, starts listening and then reports onAuthStarted. stopAuth cancels that
 * signal, and the resulting cancel error is dropped so the screen hears nothing. Lockout errors
 * become onAuthError with TOO_MANY_ATTEMPTS, other errors become onAuthFailed, and an unrecognised
 * finger becomes onAuthError with NOT_RECOGNIZED.
 */
package unnamed;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

/**
 * Listens for a fingerprint through FingerprintManager.authenticate and reports to a
 * FingerprintCallback: startAuth() begins listening, stopAuth() cancels it.
 */
public class FingerprintHelper {
    public static final String TAG = FingerprintHelper.class.getSimpleName();

    /** Error code for a locked-out sensor (too many attempts). */
    public static final int TOO_MANY_ATTEMPTS = 566;

    /** Error code for a finger that was read but not recognised. */
    public static final int NOT_RECOGNIZED = 456;

    public Context context;
    public FingerprintCallback callback;
    public FingerprintManager fingerprintManager;
    public CancellationSignal cancellationSignal;

    public FingerprintHelper(Context context, FingerprintCallback callback) {
        this.context = context;
        this.callback = callback;
        try {
            // If no FingerprintManager is obtained, the calls in startAuth throw, and the
            // exception is only logged without reaching the callback.
            fingerprintManager = context.getSystemService(FingerprintManager.class);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public static FingerprintHelper create(Context context, FingerprintCallback callback) {
        return new FingerprintHelper(context, callback);
    }

    /** Starts listening; with no enrolled finger the callback hears onNoFingerprintsEnrolled instead. */
    public void startAuth() {
        try {
            if (!fingerprintManager.hasEnrolledFingerprints()) {
                callback.onNoFingerprintsEnrolled();
                return;
            }
            cancellationSignal = new CancellationSignal();
            // No CryptoObject is passed, so onAuthSucceeded receives the result's null crypto
            // object. With a null handler, the events arrive on the main looper.
            fingerprintManager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    // A cancel is what stopAuth asked for.
                    if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                        return;
                    }
                    // Temporary and permanent lockout both map to TOO_MANY_ATTEMPTS, with the
                    // system's message passed through.
                    if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT
                            || errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT) {
                        callback.onAuthError(TOO_MANY_ATTEMPTS, String.valueOf(errString));
                    } else {
                        callback.onAuthFailed();
                    }
                }

                @Override
                public void onAuthenticationFailed() {
                    // Called for each rejected touch while the session keeps listening, so the
                    // screen may see this several times before success or lockout.
                    callback.onAuthError(NOT_RECOGNIZED, "Fingerprint not recognized");
                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    callback.onAuthSucceeded(result.getCryptoObject());
                }
            }, null);
            // Reported only after authenticate returns; if authenticate throws, the exception is
            // logged and the callback hears nothing.
            callback.onAuthStarted();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public void stopAuth() {
        try {
            if (cancellationSignal != null) {
                cancellationSignal.cancel();
                // Cleared so a second stopAuth does nothing; startAuth must be called again to
                // listen.
                cancellationSignal = null;
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }
}
