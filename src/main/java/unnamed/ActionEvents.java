/*
 * Two static pass-throughs: create builds an event Bundle with EventTracker.buildEvent, and log
 * sends it with EventTracker.track.
 */
package unnamed;

import android.os.Bundle;

/** Alias of {@link EventTracker}. */
public class ActionEvents {

    public static Bundle create(String moduleId, String category, String actionId, String broadcastId, String title) { return EventTracker.buildEvent(moduleId, category, actionId, broadcastId, title); }

    public static void log(Bundle event) { EventTracker.track(event); }
}
