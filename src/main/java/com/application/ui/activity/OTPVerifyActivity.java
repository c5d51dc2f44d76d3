/*
 * Drives the one-time-code step of login. onCreate binds the views and reads userName, plus the
 * optional record id and module id, from the intent, then immediately asks the server to send a
 * code; the resend text repeats that request. The verify button checks the typed code's length and
 * sends it with the user name. On a success response, openPasswordScreen forwards the same user
 * name to PasswordActivity, and the record pair too when both parts were given. Both requests run
 * off the main thread through ApiRequestTask and report back through a callback.
 */
package com.application.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.application.R;

import org.json.JSONObject;

import unnamed.ActivityNavigator;
import unnamed.AnalyticsTracker;
import unnamed.ApiRequestTask;
import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.Logger;

/**
 * Second login step, started by LoginActivity with userName (and id/moduleId): asks the server to
 * send a code on create, verifies the 6-digit code typed, then opens PasswordActivity.
 */
public class OTPVerifyActivity extends BaseActivity {

    public static final String TAG = OTPVerifyActivity.class.getSimpleName();

    public static final String SEND_OTP_URL = "https://portal.example/api/login/otp/send";
    public static final String VERIFY_OTP_URL = "https://portal.example/api/login/otp/verify";

    public AppCompatTextView contentText;
    public AppCompatEditText otpField;
    public AppCompatButton verifyButton;
    public AppCompatTextView resendText;
    public boolean hasModuleData = false, isFromLogin = false;
    public String userName, recordId, moduleId;

    /** Extras from LoginActivity; id and moduleId are passed on only as a pair. */
    public void readIntentExtras() {
        try {
            userName = getIntent().getStringExtra("userName");
            isFromLogin = getIntent().getBooleanExtra("isFromLogin", false);
            recordId = getIntent().getStringExtra("id");
            moduleId = getIntent().getStringExtra("moduleId");
            // For example, id "5" with no moduleId leaves hasModuleData false, so PasswordActivity
            // receives neither value.
            if (!TextUtils.isEmpty(recordId) && !TextUtils.isEmpty(moduleId))
                hasModuleData = true;
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public void bindViews() {
        try {
            contentText = findViewById(R.id.content_text_view);
            otpField = findViewById(R.id.otp_edit_text);
            verifyButton = findViewById(R.id.button_verify);
            // setClickListeners dereferences these fields, which is why onCreate calls this method
            // before it.
            resendText = findViewById(R.id.resend_text_view);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public void setClickListeners() {
        try {
            verifyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Length is counted after trimming surrounding spaces, so " 123456 " passes
                    // and "12345" shows the invalid-code message; the characters themselves are
                    // not checked here.
                    if (otpField.getText().toString().trim().length() != 6) {
                        ActivityNavigator.showMessage(OTPVerifyActivity.this, getResources().getString(R.string.invalid_otp));
                    } else {
                        verifyOtp();
                    }
                }
            });
            resendText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resending repeats the same request made on create, with the same user name.
                    sendOtp();
                }
            });
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /** PUT {UserName} to the send endpoint; the server's message ("OTP sent to …") is shown. */
    public void sendOtp() {
        try {
            // When offline, no request is made and only the no-connection message is shown.
            if (AppUtils.isConnected()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("UserName", userName);
                ApiRequestTask apiRequestTask = new ApiRequestTask(this, true, getResources().getString(R.string.wait), jsonObject, SEND_OTP_URL, 2, TAG);
                apiRequestTask.setResponseCallback(new ApiRequestTask.ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // An empty server message leaves the prompt unchanged and shows
                            // nothing; otherwise the message replaces the prompt text and is also
                            // shown as a message.
                            if (!TextUtils.isEmpty(AppUtils.getMessage(response))) {
                                contentText.setText(AppUtils.getMessage(response));
                                ActivityNavigator.showMessage(OTPVerifyActivity.this, AppUtils.getMessage(response));
                            }
                        } catch (Exception e) {
                            Logger.logException(TAG, e);
                        }
                    }
                });
                // Runs on the shared thread pool, so this request does not wait behind other
                // AsyncTasks on the default serial executor.
                apiRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else
                ActivityNavigator.showMessage(this, getResources().getString(R.string.no_connection));
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /** PUT {UserName, OTP} to the verify endpoint; success opens the password screen. */
    public void verifyOtp() {
        try {
            if (AppUtils.isConnected()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("UserName", userName);
                // The code is sent trimmed, the same text whose length was checked.
                jsonObject.put("OTP", otpField.getText().toString().trim());
                ApiRequestTask apiRequestTask = new ApiRequestTask(this, true, getResources().getString(R.string.wait), jsonObject, VERIFY_OTP_URL, 2, TAG);
                apiRequestTask.setResponseCallback(new ApiRequestTask.ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A failed response with no message gives no feedback, and the user
                            // stays on this screen to retry or resend.
                            if (AppUtils.isSuccess(response)) {
                                openPasswordScreen();
                            } else if (!TextUtils.isEmpty(AppUtils.getMessage(response))) {
                                ActivityNavigator.showMessage(OTPVerifyActivity.this, AppUtils.getMessage(response));
                            }
                        } catch (Exception e) {
                            Logger.logException(TAG, e);
                        }
                    }
                });
                apiRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else
                ActivityNavigator.showMessage(this, getResources().getString(R.string.no_connection));
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public void openPasswordScreen() {
        try {
            Intent intent = new Intent(this, PasswordActivity.class);
            intent.putExtra("userName", userName);
            if (hasModuleData) {
                intent.putExtra("id", recordId);
                intent.putExtra("moduleId", moduleId);
            }
            // Clearing the task leaves PasswordActivity as the only screen, so Back cannot return
            // to this screen or to the login screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            // The forward transition is applied after the next screen is started and before this
            // one finishes.
            ActivityNavigator.forwardTransition(this);
            finish();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_otp_verify);
            setUpContentView();
            bindViews();
            // The user name must be read before the sendOtp call at the end of onCreate; otherwise
            // JSONObject drops the null value and the first request carries no name.
            readIntentExtras();
            // A styling failure is only logged here, so the listeners and the first send still
            // happen.
            try {
                applyButtonStyle(verifyButton);
            } catch (Exception e) {
                Log.i(TAG, e.toString());
            }
            setClickListeners();
            // A code is requested as soon as the screen opens, without waiting for the user.
            sendOtp();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Reported on every resume, so returning to this screen counts as another view.
            AnalyticsTracker.trackScreen("OTPVerify", OTPVerifyActivity.this);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }
}
