/*
 * Static pass-throughs to EventTracker: createEvent returns the Bundle built from the five
 * strings, and log hands one on.
 */
package unnamed;

import android.os.Bundle;

/** Alias of {@link EventTracker}. */
public class ActionLogger {

    public static Bundle createEvent(String moduleId, String category, String actionId, String broadcastId, String title) { return EventTracker.buildEvent(moduleId, category, actionId, broadcastId, title); }

    public static void log(Bundle event) { EventTracker.track(event); }
}
