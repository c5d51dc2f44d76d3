package unnamed;

import android.os.Bundle;

import com.application.utils.ApplicationLoader;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Content action analytics (read / view / like / share). An event is a Bundle of its five fields,
 * sent to Firebase Analytics. Aliases: ActionTracker, ActionLogger, EventLogger.
 */
public class EventTracker {

    public static final String TAG = EventTracker.class.getSimpleName();

    /** actionId comes from Actions.getInstance().getRead()/getView()/getLike()/getShare(). */
    public static Bundle buildEvent(String moduleId, String category, String actionId, String broadcastId, String title) {
        Bundle event = new Bundle();
        event.putString("ModuleID", moduleId);
        event.putString("Category", category);
        event.putString("ActionID", actionId);
        event.putString("BroadcastID", broadcastId);
        event.putString("Title", title);
        return event;
    }

    public static Bundle build(String moduleId, String category, String actionId, String broadcastId, String title) { return buildEvent(moduleId, category, actionId, broadcastId, title); }

    public static void track(Bundle event) {
        try {
            FirebaseAnalytics.getInstance(ApplicationLoader.getInstance()).logEvent("ContentAction", event);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public static void send(Bundle event) { track(event); }

    /** A named app event (MPinActivity: "MPIN-Lock", "MPIN-Access", "MPIN-Reset"). */
    public static void trackEvent(String name) {
        try {
            Bundle event = new Bundle();
            event.putString("Name", name);
            FirebaseAnalytics.getInstance(ApplicationLoader.getInstance()).logEvent("AppEvent", event);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }
}
