/*
 * Takes a password for a known user name, posts it with that name to a login endpoint, and on
 * success stores the returned employee details and authorization token in app preferences before
 * moving to either the main screen or the PIN screen. onCreate binds the views, wires the submit
 * and back buttons, reads the user name and an optional record/module pair from the launching
 * intent, and asks for storage permission. A submit tap with a non-empty field runs login(). Its
 * asynchronous callback sets isToVerify and calls openNextScreen(), which forwards the record and
 * module ids and clears the task stack.
 */
package com.application.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.application.R;
import com.application.beans.EmployeeDetail;
import com.application.utils.ApplicationLoader;

import org.json.JSONObject;

import androidx.core.app.ActivityCompat;
import unnamed.ApiTask;
import com.google.gson.JsonObject;
import unnamed.AppUtils;
import com.google.gson.JsonParser;
import unnamed.BaseActivity;
import unnamed.Logger;
import androidx.core.content.ContextCompat;
import unnamed.JsonBuilder;
import unnamed.AnalyticsTracker;
import unnamed.ActivityNavigator;

public class PasswordActivity extends BaseActivity {

    private static final String TAG = PasswordActivity.class.getSimpleName();

    private AppCompatEditText passwordField;
    private AppCompatButton submitButton;
    /**
     * hasModuleData turns true only when both the id and moduleId extras are non-empty. isToVerify
     * is recomputed on each successful login from the stored user type. openNextScreen reads both.
     */
    private boolean hasModuleData = false, isToVerify = false;
    private View passwordUnderline;
    private ImageView backButton;
    private View contentBottom;
    private View contentTop;
    /**
     * userName comes from the intent, or from preferences when the extra is absent.
     */
    private String moduleId, recordId, userName;

    public static String getTag() {
        return TAG;
    }

    /**
     * When offline, this only shows the no-connection message. The login path segment is read from
     * preferences on every call. The request body pairs the user name captured at creation with
     * the field's current text.
     */
    private void login() {
        try {
            if (AppUtils.isConnected()) {
                String url = "https://portal.example/api/login/" + ApplicationLoader.getInstance().getPreferences().getLoginPathSegment();
                JSONObject jsonObject = JsonBuilder.buildLoginRequest(userName, passwordField.getText().toString());
                ApiTask apiTask = new ApiTask(this, true, getResources().getString(R.string.wait), jsonObject, url, 2, TAG);

                // Runs on the shared thread pool when ActivityNavigator allows it, otherwise
                // through the plain execute().
                if (ActivityNavigator.canUseExecutor()) {
                    apiTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
                } else {
                    apiTask.execute();
                }

                // The callback reads result[0] as the response body, which it checks for success
                // and a message, and result[1] as the authorization token.
                apiTask.setCallback(new ApiTask.Callback() {
                    @Override
                    public void onResult(String[] result) {
                        try {
                            if (AppUtils.isSuccess(result[0])) {
                                // This runs before isToVerify is computed, so the user type read
                                // next comes after the employee preferences are written.
                                parseEmployeeDetails(result[0]);
                                // An existing user already has a PIN on the server: it is verified, not created.
                                isToVerify = "existing".equalsIgnoreCase(ApplicationLoader.getInstance().getPreferences().getUserType());
                                // A new token resets its timestamp and clears the expired flag
                                // together. An empty token still leads on to openNextScreen, with
                                // only a message shown.
                                if (!TextUtils.isEmpty(result[1])) {
                                    ApplicationLoader.getInstance().getPreferences().setAuthToken(result[1]);
                                    ApplicationLoader.getInstance().getPreferences().setAuthTokenTimestamp(System.currentTimeMillis());
                                    ApplicationLoader.getInstance().getPreferences().setTokenExpired(false);
                                } else
                                    ActivityNavigator.showMessage(PasswordActivity.this, "Unable to fetch Authorization-Token. Please try again!");
                                openNextScreen();
                            }
                            // Any message in the response is shown, whether the call succeeded or
                            // not.
                            if (!TextUtils.isEmpty(AppUtils.getMessage(result[0])))
                                ActivityNavigator.showMessage(PasswordActivity.this, AppUtils.getMessage(result[0]));
                        } catch (Exception e) {
                            Logger.log(getTag(), e);
                        }
                    }
                });

            } else
                ActivityNavigator.showMessage(this, getResources().getString(R.string.no_connection));
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    /**
     * Example: extras id "5" with an empty moduleId leave hasModuleData false, so neither value is
     * forwarded later. If reading the extras throws, the screen closes with a backward transition.
     */
    private void readIntentExtras() {
        try {
            userName = getIntent().getStringExtra("userName");
            if (userName == null) {
                userName = ApplicationLoader.getInstance().getPreferences().getUserName();
            }
            recordId = getIntent().getStringExtra("id");
            moduleId = getIntent().getStringExtra("moduleId");

            if (!TextUtils.isEmpty(recordId) && !TextUtils.isEmpty(moduleId))
                hasModuleData = true;

        } catch (Exception e) {
            Logger.log(TAG, e);
            finish();
            ActivityNavigator.backwardTransition(this);
        }
    }

    private void bindViews() {
        try {
            AppCompatTextView contentTV = findViewById(R.id.content_text_view);
            passwordField = findViewById(R.id.password_edit_text);
            passwordUnderline = findViewById(R.id.password_underline);
            submitButton = findViewById(R.id.button_submit);

            contentTop = findViewById(R.id.content_top);
            contentBottom = findViewById(R.id.content_bottom);
            View contentMiddle = findViewById(R.id.content_middle);
            backButton = findViewById(R.id.back_arrow_image_view);

            // Both content blocks are made visible explicitly, whatever the layout sets.
            contentTop.setVisibility(View.VISIBLE);
            contentBottom.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    /**
     * Goes to MotherActivity only for an existing user who already has a PIN stored locally. An
     * existing user without a stored PIN, or any other user, lands on MPinActivity.
     */
    private void openNextScreen() {
        try {
            Intent intent;
            //check m-pin
            if (isToVerify && !TextUtils.isEmpty(ApplicationLoader.getInstance().getPreferences().getMPin())) {
                intent = new Intent(this, MotherActivity.class);
            } else {
                intent = new Intent(this, MPinActivity.class);
            }

            if (hasModuleData) {
                /*Send values to child activity*/
                intent.putExtra("id", recordId);
                intent.putExtra("moduleId", moduleId);
            }
            // mPin is 2 when verifying and 0 otherwise. isToVerify is also passed as a boolean for
            // the next screen.
            intent.putExtra("mPin", isToVerify ? 2 : 0);
            intent.putExtra("isToVerify", isToVerify);
            // These flags start the next screen in a fresh task and clear this screen and any
            // below it, so Back does not return here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            ActivityNavigator.forwardTransition(this);
            finish();
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    private void setClickListeners() {
        try {
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty password shows invalid_password and sends no request.
                    if (TextUtils.isEmpty(passwordField.getText().toString())) {
                        ActivityNavigator.showMessage(PasswordActivity.this, getResources().getString(R.string.invalid_password));
                    } else {
                        login();
                    }
                }
            });


            // Back closes this screen first, then opens LoginActivity with a forward transition.
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        finish();
                        Intent intent = new Intent(PasswordActivity.this, LoginActivity.class);
                        startActivity(intent);
                        ActivityNavigator.forwardTransition(PasswordActivity.this);
                    } catch (Exception e) {
                        Logger.log(getTag(), e);
                    }
                }
            });
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    private void setFocusListener() {
        try {
            passwordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The underline is white while the field has focus and view_underline
                    // otherwise.
                    passwordUnderline.setBackgroundColor(hasFocus ? getResources().getColor(R.color.white) : getResources().getColor(R.color.view_underline));
                }
            });
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    private void applyButtonStyle() {
        try {
            styleButton(submitButton);
        } catch (Exception e) {
            // A styling failure is logged with Log.i rather than Logger.
            Log.i(TAG, e.toString());
        }
    }

    /**
     * Must run after bindViews, because the listeners attach to submitButton, backButton and
     * passwordField.
     */
    private void initViews() {
        applyButtonStyle();
        setClickListeners();
        setFocusListener();
    }

    /**
     * Only the first element of the top-level data array is stored. A missing or empty array
     * throws here, is logged, and stores nothing, while the callback still goes on to set the
     * token and open the next screen.
     */
    private void parseEmployeeDetails(String userData) {
        try {
            JsonParser parser = new JsonParser();
            JsonObject jsonObject = parser.parse(userData).getAsJsonObject();
            JsonObject object = jsonObject.getAsJsonArray("data").get(0).getAsJsonObject();
            new EmployeeDetail(object).setUserDetailsAppPreferences();

        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Views are bound and wired before the extras are read. A submit tap cannot reach
            // login() before onCreate returns, so userName is set by the time it is used.
            setContentView(R.layout.activity_password);
            setUpContentView();
            bindViews();
            initViews();
            readIntentExtras();
            requestStoragePermission();
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 12 matches the request code passed in requestStoragePermission.
            case 12:

                if (grantResults.length > 0) {
                    final int status_write = grantResults[0];
                }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The screen is reported to analytics on every resume, not just the first.
            AnalyticsTracker.trackScreen("Password", PasswordActivity.this);
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    private void requestStoragePermission() {
        try {
            // Asks only when ActivityNavigator reports that runtime permissions apply and write
            // access is not yet granted.
            if (ActivityNavigator.needsRuntimePermission()) {
                int statusWritePermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (statusWritePermission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12);
                }
            }
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }
}
