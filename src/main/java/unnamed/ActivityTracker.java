package unnamed;

import android.os.Bundle;

/** Alias of {@link EventTracker}. */
public class ActivityTracker {

    /**
     * Static forwarders: buildEvent returns EventTracker's Bundle for the five strings, and
     * sendEvent passes that Bundle to EventTracker.track.
     */
    public static Bundle buildEvent(String moduleId, String category, String actionId, String broadcastId, String title) { return EventTracker.buildEvent(moduleId, category, actionId, broadcastId, title); }

    public static void sendEvent(Bundle event) { EventTracker.track(event); }
}
