package unnamed;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/** Screen-view analytics, called from the screens' onResume. */
public class AnalyticsTracker {

    public static final String TAG = AnalyticsTracker.class.getSimpleName();

    /** Logs a Firebase screen_view event for the screen. */
    public static void trackScreen(String screenName, Activity activity) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, activity.getClass().getSimpleName());
            FirebaseAnalytics.getInstance(activity).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }
}
