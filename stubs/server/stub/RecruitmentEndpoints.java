/*
 * Stand-in for the app's backend (stubs/server): recruitment referrals (server-api.md 4.9 A3).
 */
package stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Collection "referrals": what the app sent ({ReferralName, ReferralEmailAddress,
 * ReferralMobileNumber, EmployeeID, ModuleID, BroadcastID, SelfApply}) plus ReferralID. A second
 * self-application of an employee to an opening is refused with "Already applied" (the text the
 * app swaps for its own wording); a contact referral needs a name and a mobile number.
 */
public class RecruitmentEndpoints {
    /** The refusal of a second self-application (the app's STRING_IS_ALREADY_APPLIED). */
    public static final String ALREADY_APPLIED = "Already applied";

    public static void register(BackendServer server) {
        State state = server.state;

        // A3: refer a contact (SelfApply "false") or apply oneself (SelfApply "true") to an opening.
        server.route("POST", "/api/recruitment/share-referral", call -> {
            String moduleId = call.required("ModuleID"), broadcastId = call.required("BroadcastID");
            if (ListEndpoints.item(state, moduleId, broadcastId) == null)
                return Reply.error(404, "No opening " + moduleId + "/" + broadcastId);
            boolean selfApply = "true".equalsIgnoreCase(call.field("SelfApply"));
            String employeeId = call.employeeId();
            if (selfApply && hasApplied(state, employeeId, moduleId, broadcastId))
                return Reply.error(400, ALREADY_APPLIED);
            if (!selfApply) {
                call.required("ReferralName");
                call.required("ReferralMobileNumber");
            }
            JsonObject referral = call.object().deepCopy();
            referral.addProperty("EmployeeID", employeeId);
            referral.addProperty("SelfApply", String.valueOf(selfApply));
            referral.addProperty("ReferralID", String.valueOf(state.array("referrals").size() + 1));
            state.array("referrals").add(referral);
            return Reply.ok(selfApply ? "Your application has been sent."
                    : "Thank you for referring " + call.field("ReferralName") + ".");
        });
    }

    /** Whether the employee has applied to the opening themselves. */
    static boolean hasApplied(State state, String employeeId, String moduleId, String broadcastId) {
        for (JsonElement e : state.array("referrals")) {
            JsonObject r = e.getAsJsonObject();
            if (State.str(r, "EmployeeID").equals(employeeId) && State.str(r, "ModuleID").equals(moduleId)
                    && State.str(r, "BroadcastID").equals(broadcastId) && "true".equals(State.str(r, "SelfApply")))
                return true;
        }
        return false;
    }
}
