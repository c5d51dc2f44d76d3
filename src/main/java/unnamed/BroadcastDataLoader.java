/*
 * Thin forwarders to BroadcastDataParser: parseAndStore passes the item and both flags to
 * insertQuestionBank, and updateApprovalStatus passes its arguments unchanged to
 * updateTodoApproval.
 */
package unnamed;

import android.app.Activity;

import org.json.JSONObject;

/**
 * Other spellings of BroadcastDataParser members (QuizScoreActivity, CustomTodoDetailActivity).
 */
public class BroadcastDataLoader {

    public static final String TAG = BroadcastDataLoader.class.getSimpleName();

    public static void parseAndStore(JSONObject item, boolean isFromApp, boolean isFromCourse) {
        BroadcastDataParser.insertQuestionBank(item, isFromApp, isFromCourse);
    }

    public static void updateApprovalStatus(Activity activity, String moduleId, String broadcastId, String approved) {
        BroadcastDataParser.updateTodoApproval(activity, moduleId, broadcastId, approved);
    }
}
