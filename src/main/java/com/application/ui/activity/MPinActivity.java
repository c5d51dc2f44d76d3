/*
 * Runs a six-digit PIN screen that creates, confirms, checks or resets a PIN, and can also unlock
 * with a fingerprint. A hidden edit text takes the keystrokes. Its text watcher copies each new
 * character into one of six display boxes, moves the underline highlight, and masks digits after a
 * short delay; a sixth digit clicks submit in every mode except create. The mode read from the
 * intent extras decides what submitPin does: keep the new PIN and relaunch for confirmation,
 * compare against stored values on the device, or call the server to save, verify or reset. Failed
 * attempts and the time of the last failure are kept in preferences, three failures lock input for
 * fifteen minutes behind a countdown, and clearLockState resets both values.
 */
package com.application.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.fingerprint.FingerprintManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.TransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.application.R;
import com.application.utils.ApplicationLoader;

import java.io.File;

import org.json.JSONObject;

import unnamed.ActivityNavigator;
import unnamed.AlertDialog2;
import unnamed.AnalyticsTracker;
import unnamed.ApiRequestTask;
import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.EventTracker;
import unnamed.FingerprintCallback;
import unnamed.FingerprintHelper;
import unnamed.FingerprintSupport;
import unnamed.JsonBuilder;
import unnamed.Logger;
import androidx.core.content.ContextCompat;
import unnamed.StoragePaths;
import unnamed.TransitionHelper;

/**
 * Implements FingerprintCallback so that the FingerprintHelper created in onCreate, with this
 * activity as its callback, reports sensor results to the onAuth methods below.
 */
public class MPinActivity extends BaseActivity implements FingerprintCallback {
    private static final String TAG = MPinActivity.class.getSimpleName();
    private String userName;
    /**
     * The six digit boxes are where the entered PIN is always read from, by joining digit1 to
     * digit6 in order. The masking only changes how they are drawn, so their getText still returns
     * the real digits.
     */
    private AppCompatTextView titleText, subtitleText, digit1, digit2, digit3, digit4, digit5, digit6, resetText;
    /**
     * Takes the raw keystrokes. The length of its text, not its content, decides which box
     * onDigitEntered fills and which one the key listener clears.
     */
    private AppCompatEditText pinInput;
    private AppCompatButton submitButton;
    private View indicator1, indicator2, indicator3;
    private View underline1, underline2, underline3, underline4, underline5, underline6;
    private ImageView lockIcon;
    private LinearLayout pinLayout;
    private LinearLayout keypadLayout;
    /**
     * Also set to 3 when the preferences carry the reset flag for a user type other than
     * "existing", which sends submit to resetMpin. An extra of 4 is turned into 2 with toVerify
     * set, and -1 closes the screen.
     */
    private int mode = -1; // 0: Create MPIN, 1: Confirm MPIN, 2: log in MPIN
    private AppCompatTextView lockMessage;
    /**
     * Null whenever no countdown is running. startLockTimer only builds a timer when this is null,
     * so repeated checkLockState calls do not stack timers.
     */
    private CountDownTimer lockTimer = null;
    private int focusIndex;
    /**
     * In-memory copy of the attempt count kept in preferences. Both checkLockState and
     * showAttemptsMessage clamp it to at most 3.
     */
    private int failedAttempts;
    /**
     * The lock window is lockMinutes * 60 * 1000, so 15 gives 900000 ms. The fixed lock message
     * text also says 15 minutes.
     */
    private int lockMinutes = 15;
    private AppCompatTextView termsText;
    private RelativeLayout rootLayout;
    // Fingerprint
    private ImageView fingerprintIcon;
    private AppCompatTextView fingerprintStatus;
    private AlertDialog2 progressDialog;
    /**
     * When true in mode 2 with no PIN stored on the device, submit verifies with the server
     * instead of wiping local data. It also keeps fingerprint login from starting in onCreate.
     */
    private boolean toVerify;
    private RelativeLayout fingerprintLayout;
    /**
     * When set, a successful unlock only finishes this screen so the caller comes back, and the
     * back key finishes every activity through TransitionHelper.
     */
    private boolean forceMpin = false;
    private Handler handler = new Handler();
    private FingerprintHelper fingerprintHelper;
    /**
     * The show-keyboard layout listener is never removed, so this flag lets it call
     * showKeyboardDelayed only on the first layout pass.
     */
    private boolean layoutHandled = false;
    /**
     * Written by checkFingerprint. It gates the starting and stopping of sensor listening in the
     * lock, timer and lifecycle code.
     */
    private boolean fingerprintAvailable = false;

    /**
     * Called from onPause. Nulling the field lets the next checkLockState, run from onResume,
     * build a fresh timer with the time still left.
     */
    private void cancelLockTimer() {
        try {
            if (lockTimer != null) {
                lockTimer.cancel();
                lockTimer = null;
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Asks FingerprintSupport first. If that reports no support on API 23 or later and the
     * fingerprint permission is granted, it falls back to the platform FingerprintManager's
     * hardware check. The result is stored in the field and returned; on an exception the field
     * keeps whatever value it had been given.
     */
    private boolean checkFingerprint() {
        try {
            fingerprintAvailable = FingerprintSupport.from(this)
                    .isSupported();
            if (!fingerprintAvailable) {
                // FingerprintManager and getSystemService(Class) exist only from API 23, hence
                // this guard around the fallback.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {
                        FingerprintManager fingerprintManager = getSystemService(FingerprintManager.class);
                        fingerprintAvailable = fingerprintManager.isHardwareDetected();
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        return fingerprintAvailable;
    }

    /**
     * Reloads the attempt count from preferences, then measures the time since the stored failure
     * time. Example: a failure stored 5 minutes ago with 3 attempts leaves 900000 - 300000 =
     * 600000 ms, so input is disabled and a ten-minute countdown starts. A failure time is saved
     * on every wrong PIN, so the expiry branch can also reset counts of 1 or 2.
     */
    private void checkLockState() {
        try {
            failedAttempts = ApplicationLoader.getInstance().getPreferences()
                    .getMpinAttempts();
            // Keeps the count within 0..3 both here and in preferences, because the attempt
            // messages and the lock only know the values 1, 2 and 3.
            if (failedAttempts > 3) {
                failedAttempts = 3;
                ApplicationLoader.getInstance().getPreferences()
                        .setMpinAttempts(3);
            }
            // -1 is the value clearLockState writes to mean no failure time is stored, so nothing
            // below runs until a wrong PIN has been entered.
            if (!ApplicationLoader.getInstance().getPreferences()
                    .getMpinLockTime()
                    .equals(-1L)) {
                Long lockTime = System.currentTimeMillis() - ApplicationLoader.getInstance().getPreferences()
                        .getMpinLockTime();
                // The lock needs both conditions: still inside the window and at the attempt
                // limit.
                if (lockTime < (lockMinutes * 60 * 1000) && failedAttempts == 3) {
                    lockMessage.setVisibility(View.VISIBLE);
                    // Disable input while locked
                    digit1.setEnabled(false);
                    digit2.setEnabled(false);
                    digit3.setEnabled(false);
                    digit4.setEnabled(false);
                    digit5.setEnabled(false);
                    digit6.setEnabled(false);
                    pinInput.setEnabled(false);
                    underline1.setBackgroundColor(getResources().getColor(R.color.grey));
                    resetText.setVisibility(View.GONE);
                    // Passes the time still left, not the full window, so after a pause or
                    // relaunch the countdown picks up where it stopped.
                    startLockTimer(((lockMinutes * 60 * 1000) - lockTime));
                    EventTracker.trackEvent("MPIN-Lock");
                    // Hide keyboard
                    ActivityNavigator.hideKeyboard(pinInput);
                    // Registers a layout listener that hides the keyboard on the next layout pass
                    // and then removes itself, so the keyboard stays down while locked.
                    showKeyboardWhenLaidOut(false);
                    // Stop fingerprint authentication if available
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && fingerprintAvailable) {
                            fingerprintHelper.stopAuth();
                            fingerprintIcon.setVisibility(View.GONE);
                            fingerprintStatus.setVisibility(View.GONE);
                            Logger.debug(TAG, "mFingerPrintAuthHelper.stopAuth()");
                        }
                    } catch (Exception e) {
                        Logger.error(TAG, e);
                    }
                } else if (lockTime > (lockMinutes * 60 * 1000)) {
                    clearLockState();
                }
            }
            // Shows the attempt message for counts of 1 to 3 each time the lock state is checked.
            if (failedAttempts > 0) {
                showAttemptsMessage();
            }
            // The reset link is hidden during a lock and shown again whenever the count is below
            // the limit.
            if (failedAttempts < 3) {
                resetText.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Used in confirm mode after the second entry matches the first. It posts the PIN from the
     * boxes, built by JsonBuilder.buildMpinJson, to the login endpoint with a please-wait progress
     * text, and reacts to the server's reply.
     */
    private void submitMpin() {
        try {
            if (AppUtils.isNetworkAvailable()) {
                JSONObject postParams = JsonBuilder.buildMpinJson(digit1.getText().toString() + digit2.getText()
                        .toString() + digit3.getText()
                        .toString() + digit4.getText()
                        .toString() + digit5.getText()
                        .toString() + digit6.getText()
                        .toString());
                ApiRequestTask apiRequestTask = new ApiRequestTask(this, true, getResources().getString(R.string.please_wait), postParams, "https://portal.example/api/login/mpin", 2, TAG);
                // Runs the task on the thread pool executor when ActivityNavigator reports that
                // this is supported, and with plain execute otherwise.
                if (ActivityNavigator.isExecutorSupported()) {
                    apiRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
                } else {
                    apiRequestTask.execute();
                }
                apiRequestTask.setResponseCallback(new ApiRequestTask.ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            if (AppUtils.isSuccess(response)) {
                                // On success the PIN is stored and the success view is shown
                                // before the screen moves on.
                                storePinAndProceed(response);
                            }
                            // A failure with a message opens a dialog whose OK button calls
                            // showResetPrompt, so the user starts creation again. Every other
                            // reply, success included, shows its message as a toast.
                            if (!TextUtils.isEmpty(AppUtils.getMessage(response)) && (!AppUtils.isSuccess(response))) {
                                showMessageDialog(MPinActivity.this, getResources().getString(R.string.oops), AppUtils.getMessage(response));
                            } else {
                                ActivityNavigator.showToast(MPinActivity.this, AppUtils.getMessage(response));
                            }
                        } catch (Exception e) {
                            Logger.error(TAG, e);
                        }
                    }
                });
            } else {
                ActivityNavigator.showToast(this, getResources().getString(R.string.noInternet));
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Handles the reset link in login mode. The user id is added to the reset URL. "existing"
     * users send an empty JSON body and other users send the boxes' PIN. On success all
     * preferences are cleared, and the user goes to SplashActivity for "existing" users or to
     * LoginActivity with a mobileNumber extra for other non-empty types.
     */
    private void requestMpinReset() {
        try {
            if (AppUtils.isNetworkAvailable()) {
                String url = "https://portal.example/api/login/mpin/reset/" + ApplicationLoader.getInstance().getPreferences()
                        .getUserId();
                JSONObject postParams = JsonBuilder.buildMpinJson(digit1.getText().toString() + digit2.getText()
                        .toString() + digit3.getText()
                        .toString() + digit4.getText()
                        .toString() + digit5.getText()
                        .toString() + digit6.getText()
                        .toString());
                if (ApplicationLoader.getInstance().getPreferences()
                        .getUserType()
                        .equalsIgnoreCase("existing")) {
                    // Replaces the PIN body built above, so for this user type nothing typed is
                    // sent.
                    postParams = new JSONObject();
                }
                ApiRequestTask apiRequestTask = new ApiRequestTask(this, true, getResources().getString(R.string.please_wait), postParams, url, 2, TAG);
                if (ActivityNavigator.isExecutorSupported()) {
                    apiRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
                } else {
                    apiRequestTask.execute();
                }
                apiRequestTask.setResponseCallback(new ApiRequestTask.ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            if (AppUtils.isSuccess(response)) {
                                if (!TextUtils.isEmpty(ApplicationLoader.getInstance().getPreferences()
                                        .getUserType()) && ApplicationLoader.getInstance().getPreferences()
                                        .getUserType()
                                        .equalsIgnoreCase("existing")) {
                                    ApplicationLoader.getInstance().getPreferences()
                                            .clear();
                                    Intent intent = new Intent(MPinActivity.this, SplashActivity.class);
                                    // These flags make the target the root of a new task and drop
                                    // this screen and everything under it from the back stack.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    ActivityNavigator.animateForward(MPinActivity.this);
                                    // Unlike the other branch, this one does not call finish. The
                                    // clear-task flag is what removes this screen.
                                    ActivityNavigator.hideKeyboard(pinInput);
                                } else if (!TextUtils.isEmpty(ApplicationLoader.getInstance().getPreferences()
                                        .getUserType())) {
                                    ApplicationLoader.getInstance().getPreferences()
                                            .clear();
                                    Intent intent = new Intent(MPinActivity.this, LoginActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.putExtra("mobileNumber", true);
                                    startActivity(intent);
                                    ActivityNavigator.animateForward(MPinActivity.this);
                                    finish();
                                }
                            }
                            if (!TextUtils.isEmpty(AppUtils.getMessage(response))) {
                                ActivityNavigator.showToast(MPinActivity.this, AppUtils.getMessage(response));
                            }
                        } catch (Exception e) {
                            Logger.error(TAG, e);
                        }
                    }
                });
            } else {
                ActivityNavigator.showToast(this, getResources().getString(R.string.noInternet));
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Used in mode 3. It sends the boxes through JsonBuilder.buildMpinResetJson to the reset
     * endpoint. On success it clears the reset flag and relaunches this screen in mode 0, so a new
     * PIN has to be created and confirmed.
     */
    private void resetMpin() {
        try {
            if (AppUtils.isNetworkAvailable()) {
                JSONObject postParams = JsonBuilder.buildMpinResetJson(digit1.getText().toString() + digit2.getText()
                        .toString() + digit3.getText()
                        .toString() + digit4.getText()
                        .toString() + digit5.getText()
                        .toString() + digit6.getText()
                        .toString());
                ApiRequestTask apiRequestTask = new ApiRequestTask(this, true, getResources().getString(R.string.please_wait), postParams, "https://portal.example/api/login/mpin/reset", 2, TAG);
                if (ActivityNavigator.isExecutorSupported()) {
                    apiRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
                } else {
                    apiRequestTask.execute();
                }
                apiRequestTask.setResponseCallback(new ApiRequestTask.ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            if (AppUtils.isSuccess(response)) {
                                // Clearing the flag first keeps readIntentExtras from forcing mode
                                // 3 again when the relaunched screen starts.
                                ApplicationLoader.getInstance().getPreferences()
                                        .setMpinReset(false);
                                Intent intent = new Intent(MPinActivity.this, com.application.ui.activity.MPinActivity.class);
                                intent.putExtra("mPin", 0);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                ActivityNavigator.animateForward(MPinActivity.this);
                                finish();
                                ActivityNavigator.hideKeyboard(pinInput);
                            }
                            if (!TextUtils.isEmpty(AppUtils.getMessage(response))) {
                                ActivityNavigator.showToast(MPinActivity.this, AppUtils.getMessage(response));
                            }
                        } catch (Exception e) {
                            Logger.error(TAG, e);
                        }
                    }
                });
            } else {
                ActivityNavigator.showToast(this, getResources().getString(R.string.noInternet));
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Used in mode 2 when toVerify is set and no PIN is stored on the device. The server checks
     * the PIN. On success the PIN is saved locally, so later logins compare on the device, then
     * the lock state is cleared and MotherActivity opens.
     */
    private void verifyMpin() {
        try {
            if (AppUtils.isNetworkAvailable()) {
                JSONObject postParams = JsonBuilder.buildMpinJson(digit1.getText().toString() + digit2.getText()
                        .toString() + digit3.getText()
                        .toString() + digit4.getText()
                        .toString() + digit5.getText()
                        .toString() + digit6.getText()
                        .toString());
                ApiRequestTask apiRequestTask = new ApiRequestTask(this, true, getResources().getString(R.string.please_wait), postParams, "https://portal.example/api/login/mpin/verify", 2, TAG);
                if (ActivityNavigator.isExecutorSupported()) {
                    apiRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
                } else {
                    apiRequestTask.execute();
                }
                apiRequestTask.setResponseCallback(new ApiRequestTask.ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            if (AppUtils.isSuccess(response)) {
                                ApplicationLoader.getInstance().getPreferences()
                                        .setMpin(digit1.getText().toString() + digit2.getText()
                                                .toString() + digit3.getText()
                                                .toString() + digit4.getText()
                                                .toString() + digit5.getText()
                                                .toString() + digit6.getText()
                                                .toString());
                                clearLockState();
                                Intent intent = new Intent(MPinActivity.this, MotherActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                ActivityNavigator.animateForward(MPinActivity.this);
                                finish();
                                ActivityNavigator.hideKeyboard(pinInput);
                                EventTracker.trackEvent("MPIN-Access");
                            }
                            if (!TextUtils.isEmpty(AppUtils.getMessage(response))) {
                                ActivityNavigator.showToast(MPinActivity.this, AppUtils.getMessage(response));
                            }
                        } catch (Exception e) {
                            Logger.error(TAG, e);
                        }
                    }
                });
            } else {
                ActivityNavigator.showToast(this, getResources().getString(R.string.noInternet));
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Reads the "userName", "mPin", "isToVerify" and "forceMPIN" extras. The order matters: the
     * reset flag override comes before the mode 4 translation, and the stored mode is written
     * last. Example: mPin=4 gives toVerify=true, mode 2, and a stored mode of 4.
     */
    private void readIntentExtras() {
        try {
            userName = getIntent().getStringExtra("userName");
            mode = getIntent().getIntExtra("mPin", -1);
            toVerify = getIntent().getBooleanExtra("isToVerify", false);
            forceMpin = getIntent().getBooleanExtra("forceMPIN", false);
            // Falls back to the user name saved in preferences when the extra is absent.
            if (userName == null) {
                userName = ApplicationLoader.getInstance().getPreferences()
                        .getUserName();
            }
            if (ApplicationLoader.getInstance().getPreferences()
                    .isMpinReset()) {
                // The reset flag forces mode 3 whatever the extra said, except for "existing"
                // users, who keep their mode.
                if (!ApplicationLoader.getInstance().getPreferences()
                        .getUserType()
                        .equalsIgnoreCase("existing")) {
                    mode = 3;
                }
            }
            if (mode == 4) {
                toVerify = true;
                mode = 2;
            }
            // Stores the resolved mode, then overwrites it with 4 when verification is pending.
            ApplicationLoader.getInstance().getPreferences().setMpinMode(mode);
            if (toVerify) {
                ApplicationLoader.getInstance().getPreferences().setMpinMode(4);
            }
            // With no usable mode the screen closes. finish does not stop onCreate, so the rest of
            // setup still runs against mode -1.
            if (mode == -1) {
                finish();
                ActivityNavigator.animateBack(MPinActivity.this);
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
            finish();
            ActivityNavigator.animateBack(MPinActivity.this);
        }
    }

    /**
     * A zero-delay post runs the hide after the current message has been handled, once the input
     * is attached and laid out.
     */
    private void hideKeyboardDelayed() {
        try {
            pinInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        ActivityNavigator.hideKeyboard(pinInput);
                    } catch (Exception e) {
                        Logger.error(TAG, e);
                    }
                }
            }, 0);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Looks up every view field. Every other method uses these fields, so this has to run first.
     * An exception part way through is logged and leaves the remaining fields null.
     */
    private void bindViews() {
        try {
            titleText = findViewById(R.id.title_text);
            digit1 = findViewById(R.id.digit1);
            digit2 = findViewById(R.id.digit2);
            digit3 = findViewById(R.id.digit3);
            digit4 = findViewById(R.id.digit4);
            digit5 = findViewById(R.id.digit5);
            digit6 = findViewById(R.id.digit6);
            submitButton = findViewById(R.id.submit_button);
            underline1 = findViewById(R.id.underline1);
            underline2 = findViewById(R.id.underline2);
            underline3 = findViewById(R.id.underline3);
            underline4 = findViewById(R.id.underline4);
            underline5 = findViewById(R.id.underline5);
            underline6 = findViewById(R.id.underline6);
            pinInput = findViewById(R.id.pin_input);
            indicator1 = findViewById(R.id.indicator1);
            indicator2 = findViewById(R.id.indicator2);
            indicator3 = findViewById(R.id.indicator3);
            lockIcon = findViewById(R.id.lock_icon);
            pinLayout = findViewById(R.id.pin_layout);
            keypadLayout = findViewById(R.id.keypad_layout);
            lockMessage = findViewById(R.id.lock_message);
            resetText = findViewById(R.id.reset_text);
            subtitleText = findViewById(R.id.subtitle_text);
            fingerprintLayout = findViewById(R.id.fingerprint_layout);
            fingerprintIcon = findViewById(R.id.fingerprint_icon);
            fingerprintStatus = findViewById(R.id.fingerprint_status);
            termsText = findViewById(R.id.terms_text);
            indicator1.setVisibility(View.VISIBLE);
            indicator2.setVisibility(View.VISIBLE);
            indicator3.setVisibility(View.VISIBLE);
            // Highlights the first box so the screen opens with it marked as the current position.
            underline1.setBackgroundColor(getResources().getColor(R.color.pin_highlight));
            // Html.fromHtml renders the bold, underlined and coloured link text. Tapping this view
            // opens the terms page in WebViewActivity.
            termsText.setText(Html.fromHtml("<b>By choosing to login, you agree & accept all the applicable T&C. For T&C, please <u><font color=\"red\">Click here</u></font></b>"));
            rootLayout = findViewById(R.id.root_layout);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Listens for the back and delete keys on release. By the time the key is released, the
     * default delete handling has already shortened the text, so length is the number of digits
     * left. Example: deleting down to "123" gives length 3, which clears digit4 and highlights
     * underline4. The listener returns false so the edit text still gets the key.
     */
    private void setupKeyListener() {
        try {
            pinInput.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    try {
                        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DEL) && event.getAction() == KeyEvent.ACTION_UP) {
                            String s = ((AppCompatEditText) v).getText()
                                    .toString()
                                    .trim();
                            int length = s.length();
                            if (length >= 0) {
                                switch (s.length()) {
                                    case 5:
                                        digit6.setText("");
                                        selectDigitBox(underline6, length);
                                        break;
                                    // Length 4 clears digit5 and removes its mask but does not
                                    // call selectDigitBox, so the highlight is not moved here.
                                    case 4:
                                        digit5.setText("");
                                        digit5.setTransformationMethod(null);
                                        break;
                                    case 3:
                                        digit4.setText("");
                                        selectDigitBox(underline4, length);
                                        break;
                                    case 2:
                                        digit3.setText("");
                                        selectDigitBox(underline3, length);
                                        break;
                                    case 1:
                                        digit2.setText("");
                                        selectDigitBox(underline2, length);
                                        break;
                                    // Length 0 lands here, clearing the first box and highlighting
                                    // underline1.
                                    default:
                                        digit1.setText("");
                                        selectDigitBox(underline1, length);
                                        break;
                                }
                                Logger.debug(TAG, "MPIN length : " + s.length());
                                pinInput.requestFocus();
                            }
                            // At the attempt limit all underlines are left grey and the keyboard
                            // is hidden, so that input looks disabled while locked.
                            if (ApplicationLoader.getInstance().getPreferences()
                                    .getMpinAttempts() >= 3) {
                                selectDigitBox(null, length);
                                ActivityNavigator.hideKeyboard(pinInput);
                            }
                        }
                    } catch (Exception e) {
                        Logger.error(TAG, e);
                    }
                    return false;
                }
            });
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Every text change, including the setText("") calls that clear the input after a failure or
     * mismatch, goes to onDigitEntered.
     */
    private void setupTextWatcher() {
        pinInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    onDigitEntered();
                } catch (Exception e) {
                    Logger.error(TAG, e);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Writes -1 as the failure time, resets the attempt count to 0 in preferences and in the
     * field, and stores mode -1. It runs on every successful unlock and when a lock expires.
     */
    private void clearLockState() {
        try {
            ApplicationLoader.getInstance().getPreferences()
                    .setMpinLockTime(-1L);
            ApplicationLoader.getInstance().getPreferences()
                    .setMpinAttempts(0);
            failedAttempts = 0;
            ApplicationLoader.getInstance().getPreferences().setMpinMode(-1);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Relaunches this screen in mode 0 as the root of a cleared task, throwing away any partly
     * entered PIN so creation starts again.
     */
    private void restartActivity() {
        try {
            Intent intent = new Intent(MPinActivity.this, com.application.ui.activity.MPinActivity.class);
            intent.putExtra("mPin", 0);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            ActivityNavigator.animateForward(this);
            finish();
            ActivityNavigator.hideKeyboard(pinInput);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Shows the fixed message for 1, 2 or 3 failures. The clamp runs after the switch, so a stored
     * count above 3 shows no text in this call and is then cut back to 3. At 3, submit is disabled
     * and given the drawable used for the disabled look.
     */
    private void showAttemptsMessage() {
        try {
            switch (failedAttempts) {
                case 3:
                    lockMessage.setVisibility(View.VISIBLE);
                    lockMessage.setText("3 Failed Attempt, Login after 15 minutes");
                    break;
                case 2:
                    lockMessage.setVisibility(View.VISIBLE);
                    lockMessage.setText("2 Failed Attempt, 1 More Attempts Left");
                    break;
                case 1:
                    lockMessage.setVisibility(View.VISIBLE);
                    lockMessage.setText("1 Failed Attempt, 2 More Attempts Left");
                    break;
            }
            if (failedAttempts > 3) {
                failedAttempts = 3;
                ApplicationLoader.getInstance().getPreferences()
                        .setMpinAttempts(3);
            }
            if (failedAttempts == 3) {
                lockMessage.setVisibility(View.VISIBLE);
                submitButton.setEnabled(false);
                // The lock timer's onFinish puts back the normal background and enables the button
                // again.
                submitButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.filterselectd));
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    private void setupClickListeners() {
        try {
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Submits only when all six boxes hold a character. Otherwise an invalid-PIN
                    // toast appears after one second.
                    if (!TextUtils.isEmpty(digit1.getText()
                            .toString()) && !TextUtils.isEmpty(digit2.getText()
                            .toString()) && !TextUtils.isEmpty(digit3.getText()
                            .toString()) && !TextUtils.isEmpty(digit4.getText()
                            .toString()) && !TextUtils.isEmpty(digit5.getText()
                            .toString()) && !TextUtils.isEmpty(digit6.getText()
                            .toString())) {
                        submitPin();
                    } else {
                        ActivityNavigator.runDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ActivityNavigator.showToast(MPinActivity.this, getResources().getString(R.string.mpin_invalid));
                            }
                        }, 1000);
                    }
                }
            });
            resetText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In login mode the reset link asks the server for a reset when a user type is
                    // stored. In other modes, the "Want to start again?" text set by
                    // showResetPrompt restarts creation. Failing that, "existing" users have their
                    // preferences cleared and are sent to SplashActivity. The reset event is
                    // tracked in every case.
                    if (mode == 2) {
                        if (!TextUtils.isEmpty(ApplicationLoader.getInstance().getPreferences()
                                .getUserType())) {
                            requestMpinReset();
                        }
                    } else if (resetText.getText()
                            .toString()
                            .equalsIgnoreCase("Want to start again?")) {
                        restartActivity();
                    } else if (!TextUtils.isEmpty(ApplicationLoader.getInstance().getPreferences()
                            .getUserType()) && ApplicationLoader.getInstance().getPreferences()
                            .getUserType()
                            .equalsIgnoreCase("existing")) {
                        ApplicationLoader.getInstance().getPreferences()
                                .clear();
                        Intent intent = new Intent(MPinActivity.this, SplashActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        ActivityNavigator.animateForward(MPinActivity.this);
                        ActivityNavigator.hideKeyboard(pinInput);
                    }
                    EventTracker.trackEvent("MPIN-Reset");
                }
            });
            // Each box is tied to its own underline and its 1-based position.
            bindDigitClick(digit1, underline1, 1);
            bindDigitClick(digit2, underline2, 2);
            bindDigitClick(digit3, underline3, 3);
            bindDigitClick(digit4, underline4, 4);
            bindDigitClick(digit5, underline5, 5);
            bindDigitClick(digit6, underline6, 6);
            termsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Opens the terms page in WebViewActivity using the extras it reads:
                        // "out", "moduleId", "link" and "activityTitle".
                        Intent intent = new Intent(MPinActivity.this, WebViewActivity.class);
                        intent.putExtra("out", false);
                        intent.putExtra("moduleId", "-1");
                        intent.putExtra("link", "https://portal.example/terms/biometric");
                        intent.putExtra("activityTitle", "open");
                        startActivity(intent);
                        ActivityNavigator.animateForward(MPinActivity.this);
                    } catch (Exception e) {
                        Logger.error(TAG, e);
                    }
                }
            });
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Masks the box just before the newest one right away. Example: at length 3, digit2 is masked
     * now, while digit3 stays readable until the delayed mask in onDigitEntered. At length 1
     * nothing is masked.
     */
    private void maskCurrentDigit() {
        try {
            switch (pinInput.getText()
                    .toString()
                    .length()) {
                case 6:
                    digit5.setTransformationMethod(new MaskTransformation());
                    break;
                case 5:
                    digit4.setTransformationMethod(new MaskTransformation());
                    break;
                case 4:
                    digit3.setTransformationMethod(new MaskTransformation());
                    break;
                case 3:
                    digit2.setTransformationMethod(new MaskTransformation());
                    break;
                case 2:
                    digit1.setTransformationMethod(new MaskTransformation());
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Picks the title from the mode. Mode 2 hides submit because the sixth digit clicks it
     * automatically. Whatever the mode, the input then takes focus and the keyboard is shown.
     */
    private void setupTitle() {
        try {
            switch (mode) {
                case 0:
                    titleText.setText(getResources().getString(R.string.create_mpin));
                    subtitleText.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    titleText.setText(getResources().getString(R.string.confirm_mpin));
                    subtitleText.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    titleText.setText(getResources().getString(R.string.enter_mpin));
                    submitButton.setVisibility(View.GONE);
                    break;
                case 3:
                    titleText.setText(getResources().getString(R.string.comfirm_pin));
                    break;
            }
            pinInput.requestFocus();
            ActivityNavigator.showKeyboard(pinInput);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    private void setupInputListeners() {
        setupKeyListener();
    }

    private void setupSubmitButton() {
        try {
            // Errors while styling the button are written with Log.i rather than Logger, unlike
            // the rest of this class.
            applyButtonStyle(submitButton);
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        }
    }

    private void setupTextListeners() {
        setupTextWatcher();
    }

    /**
     * Attaches the text watcher, the key listener, the button style and the click handlers. All of
     * them need bindViews to have run first.
     */
    private void setupScreen() {
        setupTextListeners();
        setupInputListeners();
        setupSubmitButton();
        setupClickListeners();
    }

    /**
     * Posting with zero delay shows the keyboard after the current layout pass, once the input can
     * take it.
     */
    private void showKeyboardDelayed() {
        try {
            pinInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        ActivityNavigator.showKeyboard(pinInput);
                    } catch (Exception e) {
                        Logger.error(TAG, e);
                    }
                }
            }, 0);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * For a text of length n, copies substring(n - 1) into box n unmasked and highlights the next
     * underline. Example: "1234" puts "4" into digit4 and highlights underline5. Because substring
     * runs to the end, a box could get more than one character if several arrive at once.
     */
    private void onDigitEntered() {
        try {
            switch (pinInput.getText()
                    .toString()
                    .length()) {
                // Length 0 comes from the programmatic clears and needs no box update.
                case 0:
                    break;
                case 1:
                    selectDigitBox(underline2, 2);
                    digit1.setTransformationMethod(null);
                    digit1.setText(pinInput.getText()
                            .toString()
                            .substring(0));
                    break;
                case 2:
                    selectDigitBox(underline3, 3);
                    digit2.setTransformationMethod(null);
                    digit2.setText(pinInput.getText()
                            .toString()
                            .substring(1));
                    break;
                case 3:
                    selectDigitBox(underline4, 4);
                    digit3.setTransformationMethod(null);
                    digit3.setText(pinInput.getText()
                            .toString()
                            .substring(2));
                    break;
                case 4:
                    selectDigitBox(underline5, 5);
                    digit4.setTransformationMethod(null);
                    digit4.setText(pinInput.getText()
                            .toString()
                            .substring(3));
                    break;
                case 5:
                    selectDigitBox(underline6, 6);
                    digit5.setTransformationMethod(null);
                    digit5.setText(pinInput.getText()
                            .toString()
                            .substring(4));
                    break;
                // The last digit fills digit6. In create mode it returns at once, which skips both
                // the immediate and the delayed masking, so digit5 and digit6 stay readable. In
                // every other mode it clicks submit.
                case 6:
                    digit6.setTransformationMethod(null);
                    digit6.setText(pinInput.getText()
                            .toString()
                            .substring(5));
                    if (mode == 0) {
                        return;
                    }
                    // performClick runs the submit handler at once, which is how login mode
                    // submits without a visible button.
                    submitButton.performClick();
                    break;
            }
            // Masks the previous box now, while the newest one stays readable for a moment.
            maskCurrentDigit();
            try {
                // After one second, masks the box matching the length at that time. The length is
                // read again then, so if more digits were typed in the meantime, it is the newest
                // box that gets masked.
                ActivityNavigator.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            switch (pinInput.getText()
                                    .toString()
                                    .length()) {
                                case 0:
                                    break;
                                case 1:
                                    digit1.setTransformationMethod(new MaskTransformation());
                                    break;
                                case 2:
                                    digit2.setTransformationMethod(new MaskTransformation());
                                    break;
                                case 3:
                                    digit3.setTransformationMethod(new MaskTransformation());
                                    break;
                                case 4:
                                    digit4.setTransformationMethod(new MaskTransformation());
                                    break;
                                case 5:
                                    digit5.setTransformationMethod(new MaskTransformation());
                                    break;
                                case 6:
                                    digit6.setTransformationMethod(new MaskTransformation());
                                    break;
                            }
                        } catch (Exception e) {
                            Logger.error(TAG, e);
                        }
                    }
                }, 1000);
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
        } catch (Exception e) {
            try {
                Logger.error(TAG, e);
            } catch (Exception e1) {
                Logger.error(TAG, e1);
            }
        }
    }

    /**
     * Sets the text that the reset click handler recognises, then clicks it. Outside login mode
     * that relaunches the screen in create mode. It is used after a confirmation mismatch and
     * after a server error dialog.
     */
    private void showResetPrompt() {
        try {
            resetText.setText("Want to start again?");
            resetText.setVisibility(View.VISIBLE);
            resetText.performClick();
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * More than 60 seconds is shown as mm:ss plus " minutes", and 60 or less as a plain count of
     * seconds. Example: 600000 ms gives 600 s, shown as "10:00 minutes"; 45000 ms gives "45
     * seconds". The % 3600 drops whole hours, which a 15-minute window never reaches.
     */
    private String formatRemaining(long millis) {
        String str;
        try {
            long totalSecs = millis / 1000;
            if (totalSecs > 60) {
                long minutes = (totalSecs % 3600) / 60;
                long seconds = totalSecs % 60;
                str = String.format("%02d:%02d", minutes, seconds) + " minutes";
            } else {
                str = totalSecs + " seconds";
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
            str = " few minutes";
        }
        return str;
    }

    /**
     * Shows a too-many-attempts message or a not-recognised message in the error colour and icon,
     * then returns to the "Touch Sensor" prompt after one second. The progress dialog is dismissed
     * only for the too-many-attempts code.
     */
    @Override
    public void onAuthError(int errorCode, String errMsg) {
        try {
            if (errorCode == FingerprintHelper.TOO_MANY_ATTEMPTS) {
                fingerprintStatus.setText("Too many attempts. Try HOAD Pin instead");
            } else {
                fingerprintStatus.setText("Fingerprint not recognized. Try again");
            }
            fingerprintStatus.setTextColor(getResources().getColor(R.color.colorError));
            fingerprintIcon.setImageDrawable(getResources().getDrawable(R.drawable.fingerprint_error));
            ActivityNavigator.runDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        fingerprintStatus.setText("Touch Sensor");
                        fingerprintStatus.setTextColor(getResources().getColor(R.color.colorPrimary));
                        fingerprintIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_fingerprint));
                    } catch (Exception e) {
                        Logger.error(TAG, e);
                    }
                }
            }, 1000);
            if (errorCode != FingerprintHelper.NOT_RECOGNIZED && errorCode == FingerprintHelper.TOO_MANY_ATTEMPTS) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Builds a dialog that cannot be cancelled and uses the app typeface. Its only button
     * dismisses it and calls showResetPrompt, so the user goes back to creating a PIN.
     */
    private void showMessageDialog(Context context, String title, String message) {
        try {
            AlertDialog2.Builder builder = new AlertDialog2.Builder(context);
            builder.title(title);
            builder.titleFont(AppUtils.getTypeface());
            builder.content(message);
            builder.contentFont(AppUtils.getTypeface());
            builder.positiveText("OK");
            builder.positiveFont(AppUtils.getTypeface());
            builder.cancelable(false);
            builder.listener(new AlertDialog2.DialogListener() {
                @Override
                public void onPositive(AlertDialog2 dialog) {
                    dialog.dismiss();
                    showResetPrompt();
                }
            });
            builder.show();
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    @Override
    public void onAuthStarted() {
    }

    /**
     * Shows the recognised state, then routes the same way as a matching local PIN: with forceMpin
     * it only finishes, otherwise it opens MotherActivity as a new task root and tracks the access
     * event.
     */
    @Override
    public void onAuthSucceeded(FingerprintManager.CryptoObject c) {
        try {
            fingerprintStatus.setText("Fingerprint recognized");
            fingerprintStatus.setTextColor(getResources().getColor(R.color.green));
            fingerprintIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_tick));
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        try {
            Intent intent = null;
            if (forceMpin) {
                finish();
            } else {
                intent = new Intent(this, MotherActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                EventTracker.trackEvent("MPIN-Access");
            }
            if (intent != null) {
                startActivity(intent);
                ActivityNavigator.animateForward(MPinActivity.this);
                finish();
                ActivityNavigator.hideKeyboard(pinInput);
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    @Override
    public void onAuthFailed() {

    }

    /**
     * Dismisses the progress dialog when one exists and tells the user to enrol a finger in the
     * device settings.
     */
    @Override
    public void onNoFingerprintsEnrolled() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            ActivityNavigator.showToast(this, "There are no finger prints registered on this device. Please register your finger from settings.");
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * A tap highlights that box and puts focus back on the hidden input. It does not move the
     * input's cursor, so typed characters still go to the end and fill boxes by length.
     */
    private void bindDigitClick(AppCompatTextView digit, View underline, int index) {
        try {
            digit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        selectDigitBox(underline, index);
                        pinInput.requestFocus();
                        focusIndex = index;
                    } catch (Exception e) {
                        Logger.error(TAG, e);
                    }
                }
            });
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Counts down the given milliseconds, updating the lock message once a second through
     * formatRemaining. On finish it enables the boxes and input again, clears the stored lock,
     * restores the submit button and restarts fingerprint listening when the sensor is available.
     */
    private void startLockTimer(long milliSeconds) {
        try {
            if (lockTimer == null) {
                lockTimer = new CountDownTimer(milliSeconds, 1000) {
                    @Override
                    public void onTick(long l) {
                        lockMessage.setText("3 Failed Attempt, Login after " + formatRemaining(l));
                    }

                    @Override
                    public void onFinish() {
                        try {
                            resetText.setVisibility(View.VISIBLE);
                            lockMessage.setVisibility(View.GONE);
                            digit1.setEnabled(true);
                            digit2.setEnabled(true);
                            digit3.setEnabled(true);
                            digit4.setEnabled(true);
                            digit5.setEnabled(true);
                            digit6.setEnabled(true);
                            pinInput.setEnabled(true);
                            pinInput.requestFocus();
                            clearLockState();
                            // Enable the submit button after timer finish
                            submitButton.setEnabled(true);
                            submitButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.filterselect));
                            if (fingerprintAvailable) {
                                fingerprintHelper.startAuth();
                                fingerprintIcon.setVisibility(View.VISIBLE);
                                fingerprintStatus.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            Logger.error(TAG, e);
                        }
                    }
                };
                lockTimer.start();
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Greys all six underlines, then highlights the given one, so exactly one is marked. It also
     * shows the keyboard each time.
     */
    private void selectDigitBox(View underline, int index) {
        try {
            underline1.setBackgroundColor(getResources().getColor(R.color.grey));
            underline2.setBackgroundColor(getResources().getColor(R.color.grey));
            underline3.setBackgroundColor(getResources().getColor(R.color.grey));
            underline4.setBackgroundColor(getResources().getColor(R.color.grey));
            underline5.setBackgroundColor(getResources().getColor(R.color.grey));
            underline6.setBackgroundColor(getResources().getColor(R.color.grey));
            underline.setBackgroundColor(getResources().getColor(R.color.pin_highlight));
            ActivityNavigator.showKeyboard(pinInput);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * With show=true the listener stays registered, but layoutHandled limits it to one
     * showKeyboardDelayed call. With show=false it hides the keyboard and removes itself on the
     * first layout pass.
     */
    private void showKeyboardWhenLaidOut(final boolean show) {
        try {
            rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        if (show) {
                            if (!layoutHandled) {
                                layoutHandled = true;
                                showKeyboardDelayed();
                            }
                        } else {
                            hideKeyboardDelayed();
                            rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    } catch (Exception e) {
                        Logger.error(TAG, e);
                    }
                }
            });
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Saves the confirmed PIN locally, hides the keypad and boxes, and shows the lock icon with
     * the created title. After two seconds it clears the lock state and opens MotherActivity.
     */
    private void storePinAndProceed(String response) {
        try {
            ApplicationLoader.getInstance().getPreferences()
                    .setMpin(digit1.getText().toString() + digit2.getText()
                            .toString() + digit3.getText()
                            .toString() + digit4.getText()
                            .toString() + digit5.getText()
                            .toString() + digit6.getText()
                            .toString());
            keypadLayout.setVisibility(View.GONE);
            pinLayout.setVisibility(View.GONE);
            lockIcon.setVisibility(View.VISIBLE);
            titleText.setText(getResources().getString(R.string.mpin_created));
            submitButton.setVisibility(View.GONE);
            resetText.setVisibility(View.GONE);
            titleText.setGravity(Gravity.CENTER);
            ActivityNavigator.runDelayed(new Runnable() {
                @Override
                public void run() {
                    clearLockState();
                    Intent intent = new Intent(MPinActivity.this, MotherActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    ActivityNavigator.animateForward(MPinActivity.this);
                    finish();
                    ActivityNavigator.hideKeyboard(pinInput);
                    EventTracker.trackEvent("MPIN-Access");
                }
            }, 2000);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Dispatches on mode. Modes 0 and 2 may set an intent that is launched at the end, mode 1
     * returns early, and mode 3 hands off to the server.
     */
    private void submitPin() {
        try {
            Intent intent = null;
            switch (mode) {
                case 0:
                    // Create mode keeps the typed PIN as the pending new PIN and relaunches this
                    // screen in mode 1 for confirmation.
                    ApplicationLoader.getInstance().getPreferences()
                            .setNewMpin(digit1.getText()
                                    .toString() + digit2.getText()
                                    .toString() + digit3.getText()
                                    .toString() + digit4.getText()
                                    .toString() + digit5.getText()
                                    .toString() + digit6.getText()
                                    .toString());
                    intent = new Intent(this, com.application.ui.activity.MPinActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("mPin", 1);
                    break;
                case 1:
                    // The second entry is compared case-insensitively with the pending PIN. A
                    // match goes to the server. A mismatch clears every box and the input, shows a
                    // toast and restarts creation through showResetPrompt.
                    if (!TextUtils.isEmpty(ApplicationLoader.getInstance().getPreferences()
                            .getNewMpin()) && ApplicationLoader.getInstance().getPreferences()
                            .getNewMpin()
                            .equalsIgnoreCase(digit1.getText()
                                    .toString() + digit2.getText()
                                    .toString() + digit3.getText()
                                    .toString() + digit4.getText()
                                    .toString() + digit5.getText()
                                    .toString() + digit6.getText()
                                    .toString())) {
                        submitMpin();
                    } else {
                        digit1.setText("");
                        digit2.setText("");
                        digit3.setText("");
                        digit4.setText("");
                        digit5.setText("");
                        digit6.setText("");
                        pinInput.setText("");
                        ActivityNavigator.showToast(this, getResources().getString(R.string.pin_not_match));
                        showResetPrompt();
                    }
                    // Returning here skips the intent launch at the end, since this path either
                    // waits for the server or has already restarted.
                    return;
                case 2:
                    // A PIN stored on the device means the check is local; with none stored, the
                    // branch further down decides.
                    if (!TextUtils.isEmpty(ApplicationLoader.getInstance().getPreferences()
                            .getMpin())) {
                        if (!TextUtils.isEmpty(ApplicationLoader.getInstance().getPreferences()
                                .getMpin()) && ApplicationLoader.getInstance().getPreferences()
                                .getMpin()
                                .equalsIgnoreCase(digit1.getText()
                                        .toString() + digit2.getText()
                                        .toString() + digit3.getText()
                                        .toString() + digit4.getText()
                                        .toString() + digit5.getText()
                                        .toString() + digit6.getText()
                                        .toString())) {
                            // A correct PIN clears the attempt count and the stored failure time
                            // before leaving.
                            clearLockState();
                            // Go to the main menu
                            if (forceMpin) {
                                finish();
                            } else {
                                intent = new Intent(this, MotherActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                EventTracker.trackEvent("MPIN-Access");
                            }
                        } else {
                            // A wrong PIN is handled after one second. The count goes up, the
                            // failure time is saved, the message is updated and checkLockState
                            // runs, so the third failure starts the lock. Example: a second
                            // failure stores 2, shows "1 More Attempts Left" and moves the
                            // highlight back to the first box.
                            ActivityNavigator.runDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        ActivityNavigator.showToast(MPinActivity.this, getResources().getString(R.string.mpin_invalid));
                                        // Number of attempts
                                        failedAttempts++;
                                        ApplicationLoader.getInstance().getPreferences()
                                                .setMpinAttempts(failedAttempts);
                                        // Save the failure time
                                        ApplicationLoader.getInstance().getPreferences()
                                                .setMpinLockTime(System.currentTimeMillis());
                                        showAttemptsMessage();
                                        checkLockState();
                                        digit1.setText("");
                                        digit2.setText("");
                                        digit3.setText("");
                                        digit4.setText("");
                                        digit5.setText("");
                                        digit6.setText("");
                                        // Clearing the input fires the text watcher with length 0,
                                        // which changes no box.
                                        pinInput.setText("");
                                        if (failedAttempts < 3) {
                                            selectDigitBox(underline1, 1);
                                            focusIndex = 1;
                                        }
                                    } catch (Exception e) {
                                        Logger.error(TAG, e);
                                    }
                                }
                            }, 1000);
                        }
                    } else {
                        // No PIN is stored on the device. With toVerify the server checks the PIN.
                        // Otherwise preferences, app data and the storage root directory are
                        // deleted and the process exits.
                        if (toVerify) {
                            verifyMpin();
                        } else {
                            ApplicationLoader.getInstance().getPreferences()
                                    .clear();
                            AppUtils.clearAppData();
                            AppUtils.deleteRecursive(new File(StoragePaths.rootDirectory));
                            System.exit(0);
                        }
                    }
                    break;
                // Reset mode sends the new PIN to the server. The relaunch happens in resetMpin's
                // callback.
                case 3:
                    resetMpin();
            }
            // Only the create and local-match paths set an intent, and they leave through this
            // shared launch.
            if (intent != null) {
                startActivity(intent);
                ActivityNavigator.animateForward(MPinActivity.this);
                finish();
                ActivityNavigator.hideKeyboard(pinInput);
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * A display-only mask: the box draws a bullet for every character, while getText still returns
     * the digits that the submit code joins together.
     */
    private class MaskTransformation implements TransformationMethod {
        private char maskChar = 0x2022; // Unicode bullet

        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return new MaskedCharSequence(source);
        }

        @Override
        public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
            // No action required
        }

        /**
         * Reports the source's length, but every charAt returns the bullet, so the box shows one
         * bullet per digit.
         */
        private class MaskedCharSequence implements CharSequence {
            private final CharSequence source;

            MaskedCharSequence(CharSequence source) {
                this.source = source;
            }

            @Override
            public char charAt(int index) {
                return maskChar;
            }

            @Override
            public int length() {
                return source.length();
            }

            @Override
            public CharSequence subSequence(int start, int end) {
                // Slices of the text stay masked by wrapping the sub-sequence again.
                return new MaskedCharSequence(source.subSequence(start, end));
            }
        }
    }

    /**
     * Sets up in this order: layout, views, listeners, extras, title, then the fingerprint check.
     * setupTitle needs the mode from readIntentExtras, and the fingerprint condition needs both
     * the mode and the sensor result.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_mpin);
            setupActivity();
            // Initialize views
            bindViews();
            // Setup screen
            setupScreen();
            readIntentExtras();
            setupTitle();
            checkFingerprint();
            // Fingerprint login starts only in login mode without verification, below the attempt
            // limit, on a capable device and when enabled in preferences. Otherwise the keyboard
            // is shown after layout, and login mode still shows the fingerprint container.
            if (fingerprintAvailable && ApplicationLoader.getInstance().getPreferences()
                    .isFingerprintEnabled() && mode == 2 && !toVerify && ApplicationLoader.getInstance().getPreferences()
                    .getMpinAttempts() < 3) {
                fingerprintHelper = FingerprintHelper.create(this, this);
                fingerprintLayout.setVisibility(View.VISIBLE);
                fingerprintStatus.setVisibility(View.VISIBLE);
                fingerprintIcon.setVisibility(View.VISIBLE);
            } else {
                showKeyboardWhenLaidOut(true);
                if (mode == 2) {
                    fingerprintLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Stops the countdown and the sensor while the screen is hidden. onResume rebuilds the timer
     * from the stored failure time and restarts the sensor.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            cancelLockTimer();
            if (fingerprintHelper != null && fingerprintAvailable) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    fingerprintHelper.stopAuth();
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Only login mode checks the lock, which recreates the countdown with the time still left.
     * Sensor listening resumes only below the attempt limit.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (mode == 2) {
                checkLockState();
            }
            if (fingerprintHelper != null && fingerprintAvailable && failedAttempts < 3) {
                fingerprintHelper.startAuth();
            }
            AnalyticsTracker.trackScreen("MPin", this);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * With forceMpin, back finishes every activity through TransitionHelper so the protected
     * screens cannot be reached. Otherwise the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        try {
            if (forceMpin) {
                TransitionHelper.finishAll(this);
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }
}
