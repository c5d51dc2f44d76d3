/*
 * Launch screen that either waits briefly and then routes to login or the main screen, or, when
 * opened with a broadcast id and module id for a signed-in user, first syncs that broadcast and
 * then opens its detail screen. onCreate reads the launch extras into syncing, broadcastId and
 * moduleId, and every later step branches on syncing: which views show, whether onResume and
 * onPause register the receiver, and whether navigateAfterDelay or startSync runs. startSync
 * starts SyncService, and its status broadcasts reach syncReceiver, which calls openDetailScreen
 * or falls back to navigateAfterDelay. Without a network, a retry dialog loops back into startSync
 * or drops to the normal route.
 */
package com.application.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import com.application.R;
import com.application.beans.Actions;
import com.application.ui.service.SyncService;
import com.application.ui.view.ProgressWheel;
import com.application.utils.ApplicationLoader;

import unnamed.AdsHelper;
import unnamed.AlertDialog2;
import unnamed.AnalyticsTracker;
import unnamed.ActivityNavigator;
import unnamed.Logger;
import unnamed.AppUtils;
import unnamed.BaseActivity2;
import unnamed.BroadcastStats;
import unnamed.LocaleWrapper;
import unnamed.MobcastContract;
import unnamed.PermissionCallback;
import unnamed.PermissionManager;
import unnamed.TransitionHelper;

public class SplashActivity extends BaseActivity2 {

    //==============================================================================================
    // Constants & static
    //==============================================================================================
    public static final String TAG = SplashActivity.class.getSimpleName();

    //==============================================================================================
    // Views
    //==============================================================================================
    public FrameLayout container;

    /**
     * Bound in bindViews from R.id.appNameTv; shown only when not syncing.
     */
    public AppCompatTextView titleText;

    /**
     * Bound from R.id.progressWheel; it is the only one of the three views visible while a sync is
     * pending.
     */
    public ProgressWheel progressWheel;

    /**
     * Bound from R.id.mobCastLogoIv; hidden while syncing.
     */
    public ImageView logoImage;

    //==============================================================================================
    // Variables
    //==============================================================================================
    public boolean syncing = false;

    /**
     * Splash Screen Timeout
     */
    public int splashDelay = 2000;

    /**
     * Raw string extras "BroadcastID" and "ModuleID"; each use parses them again with
     * Integer.parseInt, so a non-numeric value throws at that point and is caught by the
     * surrounding try.
     */
    public String broadcastId, moduleId;

    public Intent launchIntent;

    /**
     * Syncing Service Receiver
     */
    public BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                // Broadcasts are ignored once syncing is false, for example after the retry dialog
                // was cancelled and the normal route took over.
                if (syncing) {

                    // A broadcast without the extra yields -1, which falls to the default branch
                    // below.
                    int statusCode = intent.getIntExtra("statusCode", -1);

                    switch (statusCode) {

                        // 200, 201 and 400 all open the broadcast's detail screen; 401 leaves the
                        // screen as it is with no navigation; any other code, -1 included, takes
                        // the normal login or main-screen route.
                        case 200:
                        case 201:
                        case 400:
                            openDetailScreen();
                            break;
                        case 401:
                            break;
                        default:
                            navigateAfterDelay();
                            break;

                    }

                }

            } catch (Exception e) {
                Logger.error(TAG, e);
            }

        }
    };

    //==============================================================================================
    // Overridden Methods
    //==============================================================================================

    @Override
    public void attachBaseContext(Context context) {
        try {
            // When locale support is on, the base context is replaced by a locale-wrapped one so
            // resources resolve in the chosen language.
            if (ActivityNavigator.isLocaleEnabled()) {
                Context newContext = LocaleWrapper.wrap(context);
                super.attachBaseContext(newContext);
            } else {
                super.attachBaseContext(context);
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try {

            // Must come before setContentView: requestWindowFeature throws once content has been
            // added to the window.
            setupFullscreen();

            if (!PermissionManager.isInitialized()) {
                PermissionManager.init(this, new PermissionCallback());
            }

            // Runs before the layout is set; the inner try below keeps a failure in any later step
            // from skipping the outer logging.
            initActivity();

            setContentView(R.layout.activity_splash_layout);

            try {

                logDeviceInfo();

                bindViews();

                // Sets syncing, so it has to run before updateViewVisibility and the branch below,
                // which both read it.
                readIntentExtras();

                updateViewVisibility();

                // Needs container, so it must follow bindViews; otherwise the ad helper gets a
                // null holder.
                loadBanner();

                AppUtils.setScreenTag(TAG);

                // Example: launched with no extras, syncing stays false and the splash waits, then
                // routes; launched with BroadcastID "12" and ModuleID "3" by a signed-in user, the
                // sync starts at once.
                if (!syncing) {

                    navigateAfterDelay();

                } else {
                    startSync();
                }

            } catch (Exception e) {

                Logger.error(TAG, e);

            }


        } catch (Exception e) {

            Logger.error(TAG, e);

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Unregistering
            if (syncing) {
                // Paired with the registration in onResume, so the receiver is attached only while
                // the screen is in the foreground.
                unregisterReceiver(syncReceiver);
            }

        } catch (Exception e) {

            Logger.error(TAG, e);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            //Screen tracking
            AnalyticsTracker.trackScreen("Splash", this);

            // Registering
            if (syncing) {
                // Only broadcasts whose action equals SyncService's fully qualified class name
                // reach syncReceiver.
                registerReceiver(syncReceiver, new IntentFilter(SyncService.class.getName()));
            }

        } catch (Exception e) {

            Logger.error(TAG, e);

        }
    }

    //==============================================================================================
    // Utilities Methods
    //==============================================================================================

    public final void logDeviceInfo() {

        try {


            Logger.debug(TAG, "======================================");

            Logger.debug(TAG, " >> BRAND : " + Build.BRAND);

            Logger.debug(TAG, " >> DEVICE : " + Build.DEVICE);

            Logger.debug(TAG, " >> MODEL : " + Build.MODEL);

            Logger.debug(TAG, " >> PRODUCT : " + Build.PRODUCT);

            Logger.debug(TAG, " >> FINGERPRINT : " + Build.FINGERPRINT);

            Logger.debug(TAG, " >> APP VERSION NAME : 1.3.2");

            Logger.debug(TAG, " >> APP VERSION CODE : 32");

            Logger.debug(TAG, " >> ANDROID OS : " + Build.VERSION.SDK_INT);

            // The key itself is not written to the log
            Logger.debug(TAG, " >> DEVICE FCM KEY : "
                    + (ApplicationLoader.getInstance().getPreferences().getFcmToken() != null ? "****" : "null"));

            // Densities other than the six standard buckets match no case and log no density line.
            int densityDpi = getResources().getDisplayMetrics().densityDpi;

            switch (densityDpi) {
                case DisplayMetrics.DENSITY_LOW:
                    Logger.debug(TAG, " >> DEVICE DENSITY : " + "ldpi");
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    Logger.debug(TAG, " >> DEVICE DENSITY : " + "mdpi");
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    Logger.debug(TAG, " >> DEVICE DENSITY : " + "hdpi");
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    Logger.debug(TAG, " >> DEVICE DENSITY : " + "xhdpi");
                    break;
                case DisplayMetrics.DENSITY_XXHIGH:
                    Logger.debug(TAG, " >> DEVICE DENSITY : " + "xxhdpi");
                    break;
                case DisplayMetrics.DENSITY_XXXHIGH:
                    Logger.debug(TAG, " >> DEVICE DENSITY : " + "xxxhdpi");
                    break;

            }
            Logger.debug(TAG, "======================================");

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * Sends the broadcast id and module id as ints plus the module name to SyncService; the result
     * arrives later through syncReceiver, not as a return value.
     */
    public final void startSync() {

        try {

            if (AppUtils.isNetworkAvailable()) {

                Intent intent = new Intent(SplashActivity.this, SyncService.class);
                intent.putExtra("id", Integer.parseInt(broadcastId));
                intent.putExtra("moduleId", Integer.parseInt(moduleId));
                intent.putExtra("module", AppUtils.getModuleName(Integer.parseInt(moduleId)));
                startService(intent);
                // The receiver is registered in onResume only: it stays registered while the retry
                // dialog is up, so registering here too would deliver each status twice.

            } else {

                // Offline, no service is started; the dialog either retries this method or
                // abandons the sync.
                showRetryDialog();

            }

        } catch (Exception e) {

            Logger.error(TAG, e);
        }
    }

    /**
     * Reads the launch extras and decides whether this launch must sync a broadcast before leaving
     * the splash.
     */
    public final void readIntentExtras() {
        try {

            launchIntent = getIntent();
            broadcastId = launchIntent.getStringExtra("BroadcastID");
            moduleId = launchIntent.getStringExtra("ModuleID");


            Logger.debug(TAG, "Splash Screen >>>>>>>>>>>>>>>>>>>>> mId >>>>>>>> " + broadcastId);

            Logger.debug(TAG, "Splash Screen >>>>>>>>>>>>>>>>>>>>> mModuleId >>>>>>> " + moduleId);

            // Both extras must be non-empty; with either missing, syncing stays false and no stats
            // are recorded.
            if (!TextUtils.isEmpty(broadcastId) && !TextUtils.isEmpty(moduleId)) {

                try {
                    // Syncing needs a stored user id and session token and both ids parsing to
                    // values above zero; "0" or "-1" leaves syncing false.
                    if (ApplicationLoader.getInstance().getPreferences().getUserId() != null
                            && ApplicationLoader.getInstance().getPreferences().getSessionToken() != null
                            && Integer.parseInt(moduleId) > 0
                            && Integer.parseInt(broadcastId) > 0) {
                        syncing = true;
                    }

                } catch (Exception e) {

                    // A parse failure in the check above still sets syncing to true.
                    Logger.error(TAG, e);

                    syncing = true;
                }

                // Stats are recorded whenever both ids are positive, whether or not a user is
                // signed in.
                if (Integer.parseInt(moduleId) > 0
                        && Integer.parseInt(broadcastId) > 0) {
                    //Stats Implementation
                    BroadcastStats.markBroadcastRead(broadcastId, moduleId,
                            AppUtils.getModuleName(Integer.parseInt(moduleId)),
                            Actions.getInstance().getDelivered(),
                            "Received");
                    // Logged twice for the same broadcast, once with "Received" and once with
                    // "Display", both under the delivered action.
                    BroadcastStats.markBroadcastRead(broadcastId, moduleId,
                            AppUtils.getModuleName(Integer.parseInt(moduleId)),
                            Actions.getInstance().getDelivered(),
                            "Display");
                }
            }

        } catch (Exception e) {

            Logger.error(TAG, e);

        }
    }

    /**
     * Maps the module to the numeric code that openDetailScreen switches on; for example "Course"
     * gives 32, which opens CourseActivity, and "Survey" gives 10, which opens FeedbackActivity.
     */
    public final int resolveModuleType() {

        try {

            String content = AppUtils.getModuleName(Integer.parseInt(moduleId));

            // Names compare case-insensitively, so "announcement" also matches; only announcements
            // need a database lookup, since their screen depends on the stored content type.
            if (content.equalsIgnoreCase("Announcement")) {
                Cursor cursor = null;
                // Looks up the local row whose _mobcast_id equals broadcastId; that row has to
                // exist by the time the sync reports success.
                cursor = getContentResolver().query(MobcastContract.MOBCAST_URI,
                        new String[]{"_mobcast_id",
                                "_mobcast_type"},
                        "_mobcast_id=?",
                        new String[]{broadcastId},
                        null);
                // Stays -1 when no row is found, and openDetailScreen then sends the user to
                // MotherActivity.
                int mobcastType = -1;
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    mobcastType = AppUtils.getMobcastType(cursor.getString(cursor.getColumnIndex(
                            "_mobcast_type")));
                }
                // The cursor is closed before returning on both the found and not-found paths.
                if (cursor != null) {
                    cursor.close();
                }
                return mobcastType;
            } else if (content.equalsIgnoreCase("Course")) {
                return 32;
            } else if (content.equalsIgnoreCase("Event")) {
                return 13;
            } else if (content.equalsIgnoreCase("Survey")) {
                return 10;
            } else if (content.equalsIgnoreCase("QuestionBank")) {
                return 33;
            } else if (content.equalsIgnoreCase("Award")) {
                return 14;
            } else if (content.equalsIgnoreCase("Recruitment")) {
                return 17;
            }

        } catch (Exception e) {

            Logger.error(TAG, e);

        }

        // Reached for an unknown module name or any exception, and handled like a missing row.
        return -1;

    }

    public final void bindViews() {

        try {

            // The view ids must exist in activity_splash_layout; a missing id leaves the field
            // null and later visibility calls fail inside their own try.
            titleText = (AppCompatTextView) findViewById(R.id.appNameTv);

            logoImage = (ImageView) findViewById(R.id.mobCastLogoIv);

            container = (FrameLayout) findViewById(R.id.adHolder);

            progressWheel = findViewById(R.id.progressWheel);

        } catch (Exception e) {

            Logger.error(TAG, e);

        }

    }

    public final boolean isFeedbackAllowed() {

        try {

            /**
             * Feedback Count
             */
            int mFeedbackCount = 0;

            /**
             * Allowed Count
             */
            int mAllowedCount = 0;

            if (Integer.parseInt("0") > 0
                    && mFeedbackCount >= mAllowedCount) {

                return false;

            }

        } catch (Exception e) {

            Logger.error(TAG, e);

        }

        return true;

    }

    /**
     * Schedules the normal exit from the splash; the login state is read again inside the
     * runnable, so it reflects the state when the delay ends, not when it was scheduled.
     */
    public final void navigateAfterDelay() {

        try {

            // A signed-in user waits 1000 instead of the default 2000 set in splashDelay.
            if (ApplicationLoader.getInstance().getPreferences().getUserId() != null
                    && ApplicationLoader.getInstance().getPreferences().getSessionToken() != null) {
                splashDelay = 1000;
            }

            //Delay Activity Loading
            ActivityNavigator.runDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent;
                    // Launch extras are forwarded so the next screen still sees BroadcastID and
                    // ModuleID.
                    Bundle bundle = getIntent().getExtras();
                    // Any of no user id, no session token, or a login-required flag sends the user
                    // to LoginActivity.
                    if (ApplicationLoader.getInstance().getPreferences().getUserId() == null
                            || ApplicationLoader.getInstance().getPreferences().getSessionToken() == null
                            || ApplicationLoader.getInstance().getPreferences().isLoginRequired()) {
                        intent = new Intent(SplashActivity.this, LoginActivity.class);
                        if (bundle != null) {
                            intent.putExtras(bundle);
                        }
                    } else {
                        // putExtras runs after forceMPIN is set, so a launch extra with the same
                        // key would replace it.
                        intent = new Intent(SplashActivity.this, MotherActivity.class).putExtra("forceMPIN", true);
                        if (bundle != null) {
                            intent.putExtras(bundle);
                        }
                    }
                    startActivity(intent);
                    ActivityNavigator.animateTransition(SplashActivity.this);
                    // Finishing removes the splash from the back stack, so Back on the next screen
                    // does not return here.
                    finish();
                }
            }, splashDelay);


        } catch (Exception e) {

            Logger.error(TAG, e);

        }

    }

    /**
     * Called from syncReceiver after a successful or 400 sync status; picks the target screen from
     * resolveModuleType's code and passes along the broadcast identity.
     */
    public final void openDetailScreen() {

        try {

            Intent intent = null;

            // The codes here line up with the values resolveModuleType returns; any code without a
            // case, -1 included, opens MotherActivity.
            int moduleType = resolveModuleType();

            switch (moduleType) {

                case 0:

                    intent = new Intent(SplashActivity.this, ImageDetailActivity.class);

                    break;

                case 1:

                    intent = new Intent(SplashActivity.this, VideoDetailActivity.class);

                    break;

                case 2:

                    intent = new Intent(SplashActivity.this, AudioDetailActivity.class);

                    break;

                case 8:

                    intent = new Intent(SplashActivity.this, TextDetailActivity.class);

                    break;

                case 4:

                    intent = new Intent(SplashActivity.this, PdfDetailActivity.class);

                    break;

                case 3:

                    intent = new Intent(SplashActivity.this, DocDetailActivity.class);

                    break;

                case 5:

                    intent = new Intent(SplashActivity.this, PptDetailActivity.class);

                    break;

                case 6:

                    intent = new Intent(SplashActivity.this, XlsDetailActivity.class);

                    break;

                case 14:

                    intent = new Intent(SplashActivity.this, AwardDetailActivity.class);

                    break;

                case 32:

                    intent = new Intent(SplashActivity.this, CourseActivity.class);

                    break;

                case 11:

                    intent = new Intent(SplashActivity.this, QuizActivity.class);

                    break;

                case 33:

                    intent = new Intent(SplashActivity.this, AssessmentCourseActivity.class);

                    break;

                case 13:

                    intent = new Intent(SplashActivity.this, EventDetailActivity.class);

                    break;

                case 17:

                    intent = new Intent(SplashActivity.this, RecruitmentDetailActivity.class);

                    break;

                case 10:

                    intent = new Intent(SplashActivity.this, FeedbackActivity.class);

                    break;

                default:

                    intent = new Intent(SplashActivity.this, MotherActivity.class);

                    break;

            }

            // For the feedback screen, the method returns without navigating and without finishing
            // when isFeedbackAllowed reports false.
            if (moduleType == 10) {

                if (!isFeedbackAllowed()) {

                    return;

                }

            }

            // id and moduleId are passed as the original strings, unlike the int extras sent to
            // SyncService.
            intent.putExtra("id", broadcastId);

            intent.putExtra("moduleId", moduleId);

            intent.putExtra("isFromNotification", true);

            intent.putExtra("category", AppUtils.getCategory(this.moduleId));

            // Overrides the category set just above, so feedback screens always get
            // "feedback_module".
            if (moduleType == 10) {
                intent.putExtra("category", "feedback_module");
            }

            //Intent Flags
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(intent);

            finish();

            TransitionHelper.animate(SplashActivity.this);

        } catch (Exception e) {

            Logger.error(TAG, e);

        }

    }

    /**
     * Skipped when the theme uses a transparent status bar; otherwise it removes the title and
     * hides the status bar.
     */
    public final void setupFullscreen() {
        //Hiding the title and the status bar
        if (!ActivityNavigator.hasTransparentStatusBar()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }


    /**
     * Shows either the branding (logo and title) or the progress wheel, never both, depending on
     * syncing.
     */
    public final void updateViewVisibility() {

        try {

            if (!syncing) {

                logoImage.setVisibility(View.VISIBLE);

                titleText.setVisibility(View.VISIBLE);

                progressWheel.setVisibility(View.GONE);

            } else {

                logoImage.setVisibility(View.GONE);

                titleText.setVisibility(View.GONE);

                progressWheel.setVisibility(View.VISIBLE);

            }

        } catch (Exception e) {

            Logger.error(TAG, e);

        }

    }

    /**
     * Non-cancelable, so the user must choose: RETRY calls startSync again and may show this
     * dialog again if still offline, while cancel ends the sync attempt.
     */
    public void showRetryDialog() {

        try {

            AlertDialog2.Builder builder = new AlertDialog2.Builder(this);

            //Setting Data
            builder.setContent(getResources().getString(R.string.connect_error_msg));
            builder.setContentColor(AppUtils.getThemeColor());
            builder.setNegativeText(getResources().getString(R.string.dialog_cancel));
            builder.setNegativeColor(AppUtils.getThemeColor());
            builder.setPositiveText("RETRY");
            builder.setPositiveColor(AppUtils.getThemeColor());
            builder.setCancelable(false);

            //Listener Callbacks
            builder.setCallback(new AlertDialog2.DialogListener() {
                @Override
                public void onNegative(AlertDialog2 alertDialog2) {
                    super.onNegative(alertDialog2);
                    try {
                        alertDialog2.dismiss();

                        // Clearing syncing makes syncReceiver ignore any late status and stops
                        // onPause from unregistering.
                        syncing = false;

                        navigateAfterDelay();


                    } catch (Exception e) {
                        Logger.error(TAG, e);
                    }

                }

                @Override
                public void onPositive(AlertDialog2 alertDialog2) {
                    try {
                        alertDialog2.dismiss();

                        startSync();

                    } catch (Exception e) {
                        Logger.error(TAG, e);
                    }

                }
            });

            //Dialog show
            builder.show();


        } catch (Exception e) {

            Logger.error(TAG, e);

        }

    }

    /**
     * Method to show in banner in this class
     */
    public final void loadBanner() {
        try {
            // The activity is passed as both the context and the second argument, and container is
            // the adHolder frame from bindViews.
            AdsHelper.getInstance(this).loadBanner(
                    this,
                    this,
                    container);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

}
