package unnamed;

import android.os.Bundle;

/**
 * AwardDetailActivity's name for the content-action analytics of {@link EventTracker}: an event
 * without a category.
 */
public class ActionLog {

    public static final String TAG = ActionLog.class.getSimpleName();

    public static Bundle create(String moduleId, String actionId, String broadcastId, String title) {
        return EventTracker.buildEvent(moduleId, null, actionId, broadcastId, title);
    }

    public static void save(Bundle event) { EventTracker.track(event); }
}
