/*
 * Most of the many public names funnel into a few canonical methods: animateForward,
 * applyExitTransition, the SDK checks, runOnMainThread, showToast and showAlert. Each helper that
 * touches a view, window or dialog wraps its work in try/catch and logs through Logger under TAG,
 * so a failure never reaches the caller's screen code. The only shared state is one Handler bound
 * to the main looper, created when the class loads and used by every posting method. The
 * transition helpers must run right after startActivity or finish, because
 * overridePendingTransition only changes the transition already pending.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.StateSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

/**
 * Static UI helpers shared by the screens: activity transitions, SDK-level gates, main-thread
 * posting, keyboard, toasts and alerts. Canonical names first; the other names are the spellings
 * the callers use.
 */
public class ActivityNavigator {

    /**
     * Every exception caught in this class is logged under this tag.
     */
    public static final String TAG = ActivityNavigator.class.getSimpleName();

    /**
     * Bound to the main looper when the class loads, so a runnable posted from any thread runs on
     * the UI thread; all posting methods share it for the life of the process.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    // ---- open transition (called right after startActivity) ----

    public static void animateForward(Activity activity) {
        try {
            // The framework fade animations replace the default transition of the activity start
            // that was just requested; called before startActivity it would have nothing to
            // affect.
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } catch (Exception e) {
            // A failure is only logged, so the navigation itself still happens, just without the
            // fade.
            Logger.logException(TAG, e);
        }
    }

    /**
     * This and the next ten names each call animateForward unchanged.
     */
    public static void animateEnter(Activity activity) { animateForward(activity); }

    public static void applyEnterTransition(Activity activity) { animateForward(activity); }

    public static void enterAnimation(Activity activity) { animateForward(activity); }

    public static void enterTransition(Activity activity) { animateForward(activity); }

    public static void applyOpenTransition(Activity activity) { animateForward(activity); }

    public static void openTransition(Activity activity) { animateForward(activity); }

    public static void animateOpen(Activity activity) { animateForward(activity); }

    public static void startTransition(Activity activity) { animateForward(activity); }

    public static void forwardTransition(Activity activity) { animateForward(activity); }

    public static void afterStart(Activity activity) { animateForward(activity); }

    public static void animateTransition(Activity activity) { animateForward(activity); }

    /** SectionAdapter passes its Context; only an Activity can take a transition. */
    public static void applyTransition(Context context) {
        // Any other Context, such as the application context, gets no animation and no log entry.
        if (context instanceof Activity) animateForward((Activity) context);
    }

    // ---- close transition (called right after finish()/onBackPressed) ----

    public static void applyExitTransition(Activity activity) {
        try {
            // The new screen slides in from the left while the closing one slides out to the
            // right, so the pair reads as a step back.
            activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * This and the next thirteen names all call applyExitTransition; exit and closeActivity
     * included, none of them finishes the activity, they only set its animation.
     */
    public static void animateExit(Activity activity) { applyExitTransition(activity); }

    public static void animateBack(Activity activity) { applyExitTransition(activity); }

    public static void exitAnimation(Activity activity) { applyExitTransition(activity); }

    public static void exitTransition(Activity activity) { applyExitTransition(activity); }

    public static void applyExitAnimation(Activity activity) { applyExitTransition(activity); }

    public static void applyCloseTransition(Activity activity) { applyExitTransition(activity); }

    public static void closeTransition(Activity activity) { applyExitTransition(activity); }

    public static void animateClose(Activity activity) { applyExitTransition(activity); }

    public static void finishTransition(Activity activity) { applyExitTransition(activity); }

    public static void backwardTransition(Activity activity) { applyExitTransition(activity); }

    public static void afterFinish(Activity activity) { applyExitTransition(activity); }

    public static void applyBackTransition(Activity activity) { applyExitTransition(activity); }

    public static void exit(Activity activity) { applyExitTransition(activity); }

    public static void closeActivity(Activity activity) { applyExitTransition(activity); }

    // ---- SDK gates ----

    /** API 11+: AsyncTask thread-pool executor, adapter animations, menu action views. */
    public static boolean isHoneycombOrAbove() {
        // HONEYCOMB is API 11, so SDK_INT 10 gives false and 11 or higher gives true.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * This and each name below, down to isStatsHidingSupported and including isConnected and
     * isFullScreenEnabled, returns the same API 11 check.
     */
    public static boolean isHoneycombOrLater() { return isHoneycombOrAbove(); }

    public static boolean isExecutorSupported() { return isHoneycombOrAbove(); }

    public static boolean canUseExecutor() { return isHoneycombOrAbove(); }

    public static boolean useThreadPoolExecutor() { return isHoneycombOrAbove(); }

    public static boolean supportsExecutor() { return isHoneycombOrAbove(); }

    public static boolean supportsParallelExecution() { return isHoneycombOrAbove(); }

    public static boolean isParallelExecutionSupported() { return isHoneycombOrAbove(); }

    public static boolean canUseThreadPoolExecutor() { return isHoneycombOrAbove(); }

    public static boolean supportsThreadPoolExecutor() { return isHoneycombOrAbove(); }

    public static boolean shouldRunParallel() { return isHoneycombOrAbove(); }

    public static boolean isApiSupported() { return isHoneycombOrAbove(); }

    public static boolean isAnimationEnabled() { return isHoneycombOrAbove(); }

    public static boolean isActionViewEnabled() { return isHoneycombOrAbove(); }

    public static boolean canShowStats() { return isHoneycombOrAbove(); }

    public static boolean isStatsHidingEnabled() { return isHoneycombOrAbove(); }

    public static boolean isStatsHidingSupported() { return isHoneycombOrAbove(); }

    /** AwardWishesActivity: the same executor choice (not a network check). */
    public static boolean isConnected() { return isHoneycombOrAbove(); }

    /** VideoFullScreenActivity: true -> no title bar and FLAG_FULLSCREEN. */
    public static boolean isFullScreenEnabled() { return isHoneycombOrAbove(); }

    /** API 16+: status bar hidden by the system UI; below it SplashActivity sets FLAG_FULLSCREEN. */
    public static boolean hasTransparentStatusBar() {
        // JELLY_BEAN is API 16; an SDK_INT of 15 gives false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /** API 17+: createConfigurationContext for the app locale (attachBaseContext). */
    public static boolean isLocaleEnabled() {
        // JELLY_BEAN_MR1 is API 17, the level at which createConfigurationContext first exists.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * This and the next three names return the same API 17 check.
     */
    public static boolean isCustomLocaleEnabled() { return isLocaleEnabled(); }

    public static boolean isLocaleWrapRequired() { return isLocaleEnabled(); }

    public static boolean shouldWrapBaseContext() { return isLocaleEnabled(); }

    public static boolean shouldWrapContext() { return isLocaleEnabled(); }

    /** API 21+: android.graphics.pdf.PdfRenderer. */
    public static boolean canUsePdfRenderer() {
        // LOLLIPOP is API 21, the level at which PdfRenderer first exists.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * This and the next two names, plus canAccessStorage, return the API 21 check; none of them
     * looks at storage state.
     */
    public static boolean isPdfRendererSupported() { return canUsePdfRenderer(); }

    public static boolean supportsPdfRenderer() { return canUsePdfRenderer(); }

    public static boolean hasPdfSupport() { return canUsePdfRenderer(); }

    /** PdfRenderer screens open the file only when true. */
    public static boolean canAccessStorage() { return canUsePdfRenderer(); }

    /** API 23+: runtime permissions. */
    public static boolean isMarshmallowOrAbove() {
        // M is API 23; below it, permissions are granted at install time.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * This and the next seven names return the same API 23 check.
     */
    public static boolean needsRuntimePermission() { return isMarshmallowOrAbove(); }

    public static boolean needsRuntimePermissions() { return isMarshmallowOrAbove(); }

    public static boolean isPermissionCheckRequired() { return isMarshmallowOrAbove(); }

    public static boolean isPermissionRequestNeeded() { return isMarshmallowOrAbove(); }

    public static boolean isPermissionRequired() { return isMarshmallowOrAbove(); }

    public static boolean isRuntimePermissionRequired() { return isMarshmallowOrAbove(); }

    public static boolean needsStoragePermission() { return isMarshmallowOrAbove(); }

    public static boolean shouldRequestPermissions() { return isMarshmallowOrAbove(); }

    /** API 24+: file URIs must go through a FileProvider. */
    public static boolean isNougatOrAbove() {
        // N is API 24.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * This and the next three names return the same API 24 check.
     */
    public static boolean isNougatOrLater() { return isNougatOrAbove(); }

    public static boolean needsFileProvider() { return isNougatOrAbove(); }

    public static boolean useFileProvider() { return isNougatOrAbove(); }

    public static boolean shouldUseFileProvider() { return isNougatOrAbove(); }

    // ---- main thread ----

    public static void runOnMainThread(Runnable runnable) {
        // The runnable goes to the end of the main queue even when the caller is already on the
        // main thread, so it runs after the current work, not at once.
        mainHandler.post(runnable);
    }

    public static void runOnMainThread(Runnable runnable, long delayMs) {
        // The delay counts uptime, so time the device spends in deep sleep does not count toward
        // it.
        mainHandler.postDelayed(runnable, delayMs);
    }

    /**
     * This and the next two names post with no delay.
     */
    public static void runOnUi(Runnable runnable) { runOnMainThread(runnable); }

    public static void runOnUiThread(Runnable runnable) { runOnMainThread(runnable); }

    public static void postOnMainThread(Runnable runnable) { runOnMainThread(runnable); }

    /**
     * This and the next two names post after delayMs.
     */
    public static void runOnUiDelayed(Runnable runnable, long delayMs) { runOnMainThread(runnable, delayMs); }

    public static void runDelayed(Runnable runnable, long delayMs) { runOnMainThread(runnable, delayMs); }

    public static void postDelayed(Runnable runnable, long delayMs) { runOnMainThread(runnable, delayMs); }

    // ---- keyboard ----

    public static void hideKeyboard(View view) {
        try {
            // With flags 0, the keyboard is hidden however it was shown, not only after an
            // implicit show.
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public static void showKeyboard(View view) {
        try {
            // Focus comes first, because the input method shows for the focused view;
            // SHOW_IMPLICIT marks the request as not made directly by the user.
            view.requestFocus();
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    // ---- messages ----

    public static void showToast(Context context, String message) {
        try {
            // Toast.makeText throws on a thread without a Looper; that error is logged here and no
            // toast appears.
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * This and the next name show the same short toast.
     */
    public static void showMessage(Context context, String message) { showToast(context, message); }

    public static void showResponseMessage(Context context, String message) { showToast(context, message); }

    /** Alert with a title, the message and an OK button. */
    public static void showAlert(Activity activity, String title, String message) {
        try {
            // The AppCompat builder throws if the activity lacks an AppCompat theme, and that is
            // logged; with a null title, no title is shown, and OK with a null listener only
            // dismisses.
            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Passes a null title, so only the message and OK appear.
     */
    public static void showAlert(Activity activity, String message) { showAlert(activity, null, message); }

    /** Not cancelable message with an OK button that calls listener.onPositive. */
    public static void showSuccessDialog(Activity activity, String message, AlertDialog2.DialogListener listener) {
        try {
            // The OK label is the platform's android.R.string.ok, resolved through the activity's
            // own resources and locale.
            new AlertDialog2.Builder(activity)
                    .content(message)
                    .positiveText(activity.getString(android.R.string.ok))
                    .cancelable(false)
                    .callback(listener)
                    .show();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    // ---- misc ----

    /** startActivity that logs instead of crashing when no activity handles the intent. */
    public static void startActivitySafely(Activity activity, Intent intent) {
        // Only ActivityNotFoundException is caught; any other exception from startActivity reaches
        // the caller.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.logException(TAG, e);
        }
    }

    /** Clears the list selector's pressed/animation state (Telegram's clearDrawableAnimation). */
    public static void resetListView(ListView listView) {
        try {
            // Only the selector drawable is touched; the list's items and adapter are left as they
            // are.
            Drawable selector = listView.getSelector();
            if (selector != null) {
                // The empty state set drops pressed or focused states, so the selector goes back
                // to its default look; a list with no selector is skipped.
                selector.setState(StateSet.NOTHING);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }
}
