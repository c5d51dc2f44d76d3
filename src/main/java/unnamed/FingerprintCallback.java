package unnamed;

import android.hardware.fingerprint.FingerprintManager;

/**
 * What FingerprintHelper reports to its screen. onAuthError gets FingerprintHelper.TOO_MANY_ATTEMPTS
 * (566) when the sensor is locked out and FingerprintHelper.NOT_RECOGNIZED (456) for a finger it
 * did not recognise.
 */
public interface FingerprintCallback {

    void onAuthError(int errorCode, String errorMessage);

    void onAuthStarted();

    void onAuthSucceeded(FingerprintManager.CryptoObject cryptoObject);

    void onAuthFailed();

    void onNoFingerprintsEnrolled();
}
