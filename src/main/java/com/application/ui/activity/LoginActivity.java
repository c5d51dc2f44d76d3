/*
 * Runs the employee login screen. It binds the layout's views, checks that a user name was typed
 * and the terms box is ticked, then sends the name to a login endpoint on a background task. A
 * reply that marks the employee valid opens the OTP screen with the user name, plus the broadcast
 * and module IDs when the launching intent had both, and the login screen finishes. onCreate also
 * asks for storage permission when needed, stores the Firebase messaging token, and may start an
 * in-app update check. onResume, onActivityResult, onDestroy and the update snackbar all use the
 * same update manager and listener fields.
 */
package com.application.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.application.R;
import com.application.utils.ApplicationLoader;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.ApiRequestTask;
import unnamed.TransitionHelper;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import unnamed.AppUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import unnamed.BaseActivity;
import unnamed.Logger;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.firebase.iid.InstanceIdResult;
import unnamed.PermissionHelper;
import com.google.android.gms.tasks.Task;
import unnamed.AnalyticsTracker;
import unnamed.ActivityNavigator;

public class LoginActivity extends BaseActivity {

    public static final String TAG = LoginActivity.class.getSimpleName();

    public TextInputLayout userNameLayout;
    public TextInputLayout inputLayout;
    public TextInputEditText inputEditText;
    public AppCompatButton loginButton;
    public RelativeLayout rootLayout;
    public Intent intent;
    /**
     * Starts false and is set true only by readIntentExtras, and only when both IDs are non-empty;
     * handleLoginResponse reads it to decide whether to forward the IDs.
     */
    public boolean hasModuleExtras = false;
    public String itemId;
    public String moduleId;

    public CheckBox termsCheckBox;
    public TextView privacyTextView;

    public AppUpdateManager appUpdateManager;
    /**
     * The same code is passed to startUpdateFlowForResult and compared in onActivityResult, so
     * changing it in one place only would stop update results from being recognised.
     */
    public int updateRequestCode = 18;
    public InstallStateUpdatedListener installStateListener;

    /**
     * Builds the update manager, attaches an install-state listener and requests update info. The
     * success callback either launches the update flow or, when an update has already been
     * downloaded, shows the install snackbar. It runs only from onCreate, so appUpdateManager
     * stays null until it has run once.
     */
    public final void checkForAppUpdate() {

        // Creates instance of the manager.
        appUpdateManager = AppUpdateManagerFactory.create(this);

        // Install status 11 shows the install prompt, status 4 removes the listener.
        installStateListener = state -> {
            if (state.installStatus() == 11) {
                showUpdateSnackbar();
            } else if (state.installStatus() == 4) {
                if (appUpdateManager != null) {
                    appUpdateManager.unregisterListener(installStateListener);
                }

            } else {
                Log.e(TAG, "InstallStateUpdatedListener: state: " + state.installStatus());
            }
        };

        // The listener is registered before update info is requested and removes itself on
        // status 4. For every other status it is removed in onDestroy.
        appUpdateManager.registerListener(installStateListener);

        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == 2
                    && appUpdateInfo.isUpdateTypeAllowed(0)) {
                try {
                    // Passes updateRequestCode so that the user's answer comes back to
                    // onActivityResult. A failure to send the intent is only printed, and the
                    // login screen keeps working.
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, 0,
                            LoginActivity.this, updateRequestCode);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            } else if (appUpdateInfo.installStatus() == 11) {
                showUpdateSnackbar();
            } else {
                Log.e(TAG, "checkForAppUpdateAvailability: something else");
            }

        });
    }

    /**
     * Requests only the permissions that are still missing. When write storage is already granted,
     * the list stays empty and no request is made. The code 15 is one of the request codes that
     * onRequestPermissionsResult checks.
     */
    public final void requestStoragePermission() {
        try {
            if (ActivityNavigator.isPermissionRequestNeeded()) {
                List<String> permissions = new ArrayList<>();
                permissions.clear();
                if (PermissionHelper.checkPermission(LoginActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                if (permissions.size() > 0) {
                    TransitionHelper.requestPermissions(LoginActivity.this,
                            permissions.toArray(new String[permissions.size()]),
                            15);
                }
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Both extras must be non-empty. For example, BroadcastID "7" with no ModuleID leaves
     * hasModuleExtras false, so the OTP screen gets neither ID.
     */
    public final void readIntentExtras() {
        try {
            intent = getIntent();
            itemId = intent.getStringExtra("BroadcastID");
            moduleId = intent.getStringExtra("ModuleID");
            if (!TextUtils.isEmpty(itemId) && !TextUtils.isEmpty(moduleId)) {
                hasModuleExtras = true;
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Must run after setContentView, because every lookup reads the inflated activity_login
     * layout. An ID missing from that layout leaves its field null, and the later listener setup
     * then fails inside its own try block.
     */
    public final void bindViews() {
        try {
            userNameLayout = findViewById(R.id.user_name_layout);
            inputLayout = findViewById(R.id.password_layout);
            TextInputEditText editText = findViewById(R.id.login_edit_text);
            inputEditText = findViewById(R.id.input_edit_text);
            rootLayout = findViewById(R.id.root_layout);
            termsCheckBox = findViewById(R.id.termsCheckBox);
            privacyTextView = findViewById(R.id.privacyTextView);
            loginButton = findViewById(R.id.login_button);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Needs rootLayout to be bound, because the snackbar attaches to it. Its indefinite length
     * keeps it on screen until the user taps Install or dismisses it. Tapping Install calls
     * completeUpdate on the same manager that downloaded the update.
     */
    public final void showUpdateSnackbar() {
        Snackbar snackbar =
                Snackbar.make(rootLayout, getString(R.string.an_update_has_just_been_downloaded), Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(getString(R.string.install), view -> {
            if (appUpdateManager != null) {
                appUpdateManager.completeUpdate();
            }
        });
        snackbar.setActionTextColor(getResources().getColor(R.color.selected_header_color));
        snackbar.show();
    }

    public final void setClickListeners() {
        try {
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Validation runs first, so an empty name shows the field error before the
                    // terms check and before any network call.
                    if (isInputValid(LoginActivity.this)) {
                        if (!getTermsCheckBox(LoginActivity.this).isChecked()) {
                            ActivityNavigator.showMessage(LoginActivity.this, "Please accept the terms and privacy policy to continue using the app.");
                            return;
                        }
                        // The connection is checked here and again inside requestEmployeeLogin.
                        // Without a connection, only the message is shown.
                        if (AppUtils.isInternetAvailable()) 
                                 requestEmployeeLogin();
                       else {
                            ActivityNavigator.showMessage(LoginActivity.this,
                                    getString(R.string.no_internet_msg));
                        }
                    }
                }
            });

            privacyTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Open the privacy policy link in a WebView
                        Intent i = new Intent(LoginActivity.this, WebViewActivity.class);
                        i.putExtra("activityTitle", "termsprivacy");
                        i.putExtra("link", "https://portal.example/privacy-policy");
                        startActivity(i);
                        ActivityNavigator.applyTransition(LoginActivity.this);
                    } catch (Exception e) {
                        Logger.logException(TAG, e);
                    }
                }
            });
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Exceptions from applyButtonStyle are written at info level through Log rather than through
     * Logger, and screen setup carries on.
     */
    public final void styleLoginButton() {
        try {
            applyButtonStyle(loginButton);
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        }
    }

    /**
     * Applies the button style before attaching listeners. Both depend on bindViews having filled
     * loginButton and privacyTextView first.
     */
    public final void initViews() {
        try {
            styleLoginButton();
            setClickListeners();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * The token arrives asynchronously, after onCreate has returned. The log messages report only
     * success or failure, never the token itself. The preferences are written only for a non-null
     * result with a non-empty token, so a failed or empty fetch keeps whatever token was stored
     * before.
     */
    public final void registerFcmToken() {
        try {
            FirebaseInstanceId.getInstance()
                    .getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(Task<InstanceIdResult> task) {

                    if (!task.isSuccessful()) {

                        Logger.log(TAG, "FCM Registration Token : failed");
                        return;
                    }
                    // Get new Instance ID token
                    InstanceIdResult token = task.getResult();
                    if (token != null) {
                        String fcmToken = token.getToken();
                        Logger.log(TAG,
                                "FCM Registration Token : received");
                        if (!TextUtils.isEmpty(fcmToken)) {
                            ApplicationLoader.getInstance().getPreferences().setFcmToken(fcmToken);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the trimmed text is non-empty. For example, "   " trims to "", so the
     * field shows the required error and the method returns false. A valid entry clears any
     * earlier error, so the result follows the current text. An exception also yields false, which
     * blocks login.
     */
    public final boolean validateInput() {
        try {
            if (TextUtils.isEmpty(inputEditText.getText().toString().trim())) {
                inputLayout.setError(getString(R.string.required));
            } else {
                inputLayout.setError(null);
            }

            return TextUtils.isEmpty(inputLayout.getError());
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return false;
    }


    /**
     * Expects a JSON object whose "data" object holds a boolean "IsValidEmployee". A missing key
     * or malformed JSON throws, and the catch block logs it. The last-login time is saved before
     * parsing, so it is set even when the credentials turn out to be invalid.
     */
    public final void handleLoginResponse(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                ApplicationLoader.getInstance().getPreferences()
                        .setLastLoginTime(System.currentTimeMillis());
                    JSONObject obj = new JSONObject(response).getJSONObject("data");
                    if (obj.getBoolean("IsValidEmployee")) {
                        Intent OTPScreenIntent = new Intent(LoginActivity.this,
                                OTPVerifyActivity.class);
                        // Clearing the task makes the OTP screen the new root, so Back cannot
                        // return to this login screen; finish() below also ends this instance.
                        OTPScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // The trimmed name matches the one that was encoded into the login URL.
                        OTPScreenIntent.putExtra("userName", inputEditText.getText().toString().trim());
                        OTPScreenIntent.putExtra("isFromLogin", true);
                        if (hasModuleExtras) {
                            // The extras are forwarded under the key names "id" and "moduleId",
                            // not the incoming "BroadcastID" and "ModuleID".
                            OTPScreenIntent.putExtra("id", itemId);
                            OTPScreenIntent.putExtra("moduleId", moduleId);
                        }
                        startActivity(OTPScreenIntent);
                        ActivityNavigator.applyTransition(LoginActivity.this);
                        finish();
                    } else {
                        ActivityNavigator.showMessage(LoginActivity.this, "Invalid Credentials");
                    }
                }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (requestCode == updateRequestCode) {
                // A cancelled update flow saves the "app_update" timestamp. onCreate reads that
                // same key before checking for updates again.
                if (resultCode == RESULT_CANCELED) {
                    ApplicationLoader.getInstance().getPreferences().saveTimestamp("app_update");

                } else if (resultCode == 1) {
                    // The update flow failed
                    ActivityNavigator.showMessage(LoginActivity.this,
                            getString(R.string.in_app_update_msg_failed));

                }
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_login);
            initBaseViews();
            bindViews();
            initViews();
            readIntentExtras();
            requestStoragePermission();
            registerFcmToken();
            // The same "app_update" key is saved when the user cancels an update flow. A cancel
            // therefore holds back the next check until isIntervalElapsed reports that 4320 units
            // have passed.
            boolean isDayPassed = ApplicationLoader.getInstance().getPreferences().isIntervalElapsed("app_update",
                    4320);
            if (isDayPassed) {
                checkForAppUpdate(); //Check for app update
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    @Override
    public void onDestroy() {
        // installStateListener may already have been unregistered by the listener itself. Both
        // fields stay null when checkForAppUpdate never ran.
        if (appUpdateManager != null && installStateListener != null) {
            appUpdateManager.unregisterListener(installStateListener);
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Code 15 matches requestStoragePermission. The length check guards against an empty
        // result array, which can come back when the request is interrupted.
        if ((requestCode == 12
                || requestCode == 15)
                && grantResults.length > 0) {
            int result = grantResults[0];
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            AnalyticsTracker.trackScreen("Login", LoginActivity.this);
            // appUpdateManager is non-null only when this instance ran checkForAppUpdate. On
            // resume, a flow left in availability state 3 is relaunched with the same request
            // code.
            if (appUpdateManager != null) {
                appUpdateManager.getAppUpdateInfo()
                        .addOnSuccessListener(appUpdateInfo -> {
                            // Relaunch the update flow for availability state 3
                            if (appUpdateInfo.updateAvailability() == 3) {
                                try {
                                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, 0,
                                            LoginActivity.this, updateRequestCode);
                                } catch (IntentSender.SendIntentException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Builds the URL from the trimmed, URI-encoded user name. For example, "ab c" becomes
     * "ab%20c", so spaces and slashes cannot alter the path. ApiRequestTask gets a progress
     * message, an empty JSON body and the value 2. The executor choice comes from
     * ActivityNavigator.useThreadPoolExecutor.
     */
    public final void requestEmployeeLogin() {
        try {
            if (AppUtils.isInternetAvailable()) {
                String employeeLoginUrl = "https://portal.example/api/login/employee/"
                        + Uri.encode(inputEditText.getText().toString().trim());
                ApiRequestTask apiRequestTask = new ApiRequestTask(
                        LoginActivity.this, true, getResources().getString(R.string.retrieving_details),
                        new JSONObject(), employeeLoginUrl, 2, TAG);
                String dummyLatitude, dummyLongitude, dummyAddressResolutionTime;
                dummyLatitude = dummyLongitude = dummyAddressResolutionTime = null;
                if (ActivityNavigator.useThreadPoolExecutor()) {
                    apiRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            dummyLatitude, dummyLongitude, dummyAddressResolutionTime);
                } else {
                    apiRequestTask.execute();
                }
                // The callback runs handleLoginResponse only for a successful result. Any
                // non-empty message in the result is shown whether or not it succeeded, so a
                // successful login can also show a server message.
                apiRequestTask.setResponseCallback(new ApiRequestTask.ResponseCallback() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            if (AppUtils.isSuccess(result)) {
                                handleLoginResponse(result);
                            }
                            if (!TextUtils.isEmpty(AppUtils.getMessage(result))) {
                                ActivityNavigator.showMessage(LoginActivity.this, AppUtils.getMessage(result));
                            }
                        } catch (Exception e) {
                            Logger.logException(TAG, e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }


    /**
     * Static accessors that reach the activity's members through a passed instance; isInputValid
     * and getTermsCheckBox are the ones the login click listener uses.
     */
    public static String getTag() {
        return TAG;
    }

    public static void invokeLoginResponse(LoginActivity loginActivity, String result) {
        loginActivity.handleLoginResponse(result);
    }

    /**
     * Returns validateInput's result, which also sets or clears the field error as a side effect.
     */
    public static boolean isInputValid(LoginActivity loginActivity) {
        return loginActivity.validateInput();
    }

    public static CheckBox getTermsCheckBox(LoginActivity loginActivity) {
        return loginActivity.termsCheckBox;
    }

    public static void invokeRequestLogin(LoginActivity loginActivity) {
        loginActivity.requestEmployeeLogin();
    }

    public static void invokeShowUpdateSnackbar(LoginActivity loginActivity) {
        loginActivity.showUpdateSnackbar();
    }

    /**
     * Returns null until checkForAppUpdate has run on that instance.
     */
    public static AppUpdateManager getAppUpdateManager(LoginActivity loginActivity) {
        return loginActivity.appUpdateManager;
    }

}
