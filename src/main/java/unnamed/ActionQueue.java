/*
 * Static forwarders: buildAction passes its five strings to EventTracker.buildEvent, and enqueue
 * hands the Bundle to EventTracker.track without a queue of its own.
 */
package unnamed;

import android.os.Bundle;

/** Other spellings of {@link EventTracker} (FeedbackActivity). */
public class ActionQueue {

    public static Bundle buildAction(String moduleId, String category, String actionId, String broadcastId, String title) { return EventTracker.buildEvent(moduleId, category, actionId, broadcastId, title); }

    public static void enqueue(Bundle event) { EventTracker.track(event); }
}
