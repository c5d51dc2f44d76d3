/*
 * Stand-in for the app's backend (stubs/server): award wishes and today's birthdays
 * (server-api.md 4.4 T9, 4.9 A1).
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/**
 * Who congratulated or messaged an item comes from the "statistics" rows (StatisticsEndpoints).
 * Birthdays are the users whose "BirthDate" (yyyy-MM-dd) falls on today's month and day; a wish or
 * message is a statistics row of the asking employee with the person's EmployeeID as BroadcastID.
 * The birthday configuration (flags and message templates) is the seed object
 * "birthdayConfiguration". Award items (broadcasts with "AwardReceiverName") are sent with the
 * asking employee's IsCongratulated / IsMessaged and the CongratulatedCount.
 */
public class CelebrationEndpoints {

    public static void register(BackendServer server) {
        State state = server.state;

        // T9: the employees who took one action on an item, oldest first.
        server.route("GET", "/api/statistics-detail/{moduleId}/{broadcastId}/{actionId}", call -> {
            JsonArray data = new JsonArray();
            for (JsonElement e : state.array("statistics")) {
                JsonObject s = e.getAsJsonObject();
                if (!State.str(s, "ModuleID").equals(call.param("moduleId"))
                        || !State.str(s, "BroadcastID").equals(call.param("broadcastId"))
                        || !State.str(s, "ActionID").equals(call.param("actionId")))
                    continue;
                JsonObject user = state.user(State.str(s, "EmployeeID"));
                if (user == null)
                    continue;
                JsonObject employee = new JsonObject();
                employee.addProperty("EmployeeID", State.str(user, "EmployeeID"));
                employee.addProperty("EmployeeName", State.str(user, "EmployeeName"));
                employee.addProperty("EmployeeProfilePictureURL", State.str(user, "EmployeeProfilePictureURL"));
                JsonObject row = new JsonObject();
                row.add("Employee", employee);
                row.addProperty("ActionID", State.str(s, "ActionID"));
                row.addProperty("ActionValue", State.str(s, "ActionValue"));
                data.add(row);
            }
            return Reply.ok(data, data.size() + " employees");
        });

        // A1: today's birthdays for the logged-in employee, with the wish / message configuration.
        server.route("GET", "/api/celebrations/birthdays/{employeeId}", call -> {
            String employeeId = State.str(ListEndpoints.employeeOf(call), "EmployeeID");
            LocalDate today = LocalDate.now();
            String wish = ListEndpoints.actionId(state, "Wish"), message = ListEndpoints.actionId(state, "Message");
            JsonArray data = new JsonArray();
            for (JsonElement e : state.array("users")) {
                JsonObject user = e.getAsJsonObject();
                LocalDate birthDate;
                try {
                    birthDate = LocalDate.parse(State.str(user, "BirthDate"));
                } catch (Exception ex) {
                    continue;
                }
                if (birthDate.getMonthValue() != today.getMonthValue() || birthDate.getDayOfMonth() != today.getDayOfMonth())
                    continue;
                String personId = State.str(user, "EmployeeID");
                JsonObject row = new JsonObject();
                row.addProperty("EmployeeProfilePictureURL", State.str(user, "EmployeeProfilePictureURL"));
                row.addProperty("EmployeeID", personId);
                row.addProperty("EmployeeName", State.str(user, "EmployeeName"));
                row.addProperty("EmployeeChanel", State.str(user, "Team"));
                row.addProperty("EmployeeLocation", State.str(user, "Location"));
                row.addProperty("Date", today.format(DateTimeFormatter.ofPattern("dd MMM", Locale.US)));
                row.addProperty("Subtitle", "Birthday today");
                row.addProperty("IsWished", hasDone(state, employeeId, personId, wish));
                row.addProperty("IsMessaged", hasDone(state, employeeId, personId, message));
                data.add(row);
            }
            Reply reply = Reply.ok(data, data.size() == 0 ? "No birthdays today" : data.size() + " birthdays today");
            return reply.meta("Configuration", state.data.has("birthdayConfiguration")
                    ? state.data.getAsJsonObject("birthdayConfiguration").deepCopy() : new JsonObject());
        });
    }

    /** Whether the employee took the action on this person (any module). */
    static boolean hasDone(State state, String employeeId, String personId, String actionId) {
        for (JsonElement e : state.array("statistics")) {
            JsonObject s = e.getAsJsonObject();
            if (State.str(s, "EmployeeID").equals(employeeId) && State.str(s, "BroadcastID").equals(personId)
                    && State.str(s, "ActionID").equals(actionId))
                return true;
        }
        return false;
    }

    /** The asking employee's award fields of an item as sent (out = the item's copy); other items unchanged. */
    static void presentAward(State state, JsonObject out, String employeeId) {
        if (!out.has("AwardReceiverName"))
            return;
        String moduleId = State.str(out, "ModuleID"), broadcastId = State.str(out, "BroadcastID");
        String congratulate = ListEndpoints.actionId(state, "Congratulate"), message = ListEndpoints.actionId(state, "Message");
        out.addProperty("IsCongratulated", String.valueOf(ListEndpoints.employeeHas(state, employeeId, moduleId, broadcastId, congratulate)));
        out.addProperty("IsMessaged", String.valueOf(ListEndpoints.employeeHas(state, employeeId, moduleId, broadcastId, message)));
        out.addProperty("CongratulatedCount", String.valueOf(state.actionCount(moduleId, broadcastId, congratulate)));
    }
}
