/*
 * Stand-in for the app's backend (stubs/server): statistics, file statistics, notification read
 * and block (server-api.md 4.4, T1-T7).
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Actions are kept in the collection "statistics", one row per employee, item and action
 * {EmployeeID, ModuleID, BroadcastID, ActionID, ActionValue, Timestamp}; counts are derived from
 * the rows ({@link State#actionTotals}). File actions go to "fileStatistics", one row per event.
 */
public class StatisticsEndpoints {

    public static void register(BackendServer server) {
        State state = server.state;

        // T1 / T2: add or remove one action of the employee; data = the item's totals.
        server.route("*", "/api/statistics", call -> {
            boolean add = isAdd(call);
            JsonObject row = call.object();
            check(row);
            if (!apply(state, call.employeeId(), row, add))
                return Reply.error(404, "No such action to remove");
            JsonObject totals = state.actionTotals(State.str(row, "ModuleID"), State.str(row, "BroadcastID"));
            return Reply.ok(Reply.list(totals), add ? "Statistics saved" : "Statistics removed");
        });

        // T3: the offline queue replays many actions at once (array, each with Timestamp).
        server.route("*", "/api/statistics/bulk", call -> {
            boolean add = isAdd(call);
            JsonArray rows = call.array();
            for (JsonElement e : rows) {
                if (!e.isJsonObject())
                    return Reply.error(400, "Each statistic must be an object");
                check(e.getAsJsonObject());
            }
            Map<String, JsonObject> items = new LinkedHashMap<>();
            for (JsonElement e : rows) {
                JsonObject row = e.getAsJsonObject();
                apply(state, call.employeeId(), row, add);
                items.put(State.str(row, "ModuleID") + "/" + State.str(row, "BroadcastID"), row);
            }
            JsonArray data = new JsonArray();
            for (JsonObject row : items.values())
                data.add(state.actionTotals(State.str(row, "ModuleID"), State.str(row, "BroadcastID")));
            return Reply.ok(data, rows.size() + (add ? " statistics saved" : " statistics removed"));
        });

        // T5: a file was opened / viewed / played.
        server.route("POST", "/api/file-statistics", call -> {
            JsonObject row = new JsonObject();
            row.addProperty("EmployeeID", call.employeeId());
            row.addProperty("FileID", call.required("FileID"));
            row.addProperty("ActionID", call.required("ActionID"));
            row.addProperty("ActionValue", call.field("ActionValue"));
            row.addProperty("Timestamp", timestamp(call.object()));
            state.array("fileStatistics").add(row);
            int total = 0;
            for (JsonElement e : state.array("fileStatistics")) {
                JsonObject s = e.getAsJsonObject();
                if (State.str(s, "FileID").equals(State.str(row, "FileID"))
                        && State.str(s, "ActionID").equals(State.str(row, "ActionID")))
                    total++;
            }
            JsonObject data = new JsonObject();
            data.addProperty("FileID", State.str(row, "FileID"));
            data.addProperty("ActionID", State.str(row, "ActionID"));
            data.addProperty("Total", total);
            return Reply.ok(Reply.list(data), "File statistics saved");
        });

        // T6: one of the employee's notifications (collection "notifications") is read.
        server.route("PUT", "/api/notifications/read", call -> {
            JsonObject n = state.find("notifications", "EntryID", call.required("EntryID"));
            if (n == null || !State.str(n, "EmployeeID").equals(call.employeeId()))
                return Reply.error(404, "No such notification");
            n.addProperty("IsRead", "true");
            return Reply.ok(Reply.list(n), "Notification marked as read");
        });

        // T7: the app reports that the employee was blocked by a push command.
        server.route("PUT", "/api/employee/block", call -> {
            call.employee.addProperty("IsBlocked", true);
            return Reply.ok("Employee blocked");
        });
    }

    /** POST adds, DELETE removes; other methods are refused. */
    static boolean isAdd(Call call) {
        if (call.method.equals("POST"))
            return true;
        if (call.method.equals("DELETE"))
            return false;
        throw Reply.failure(405, call.method + " is not allowed on " + call.path);
    }

    static void check(JsonObject row) {
        for (String key : new String[]{"BroadcastID", "ActionID"}) {
            if (State.str(row, key).trim().isEmpty())
                throw Reply.failure(400, key + " is required");
        }
    }

    /** Adds (or updates) or removes the employee's action on the item; false when nothing to remove. */
    static boolean apply(State state, String employeeId, JsonObject row, boolean add) {
        String module = State.str(row, "ModuleID"), broadcast = State.str(row, "BroadcastID"),
                action = State.str(row, "ActionID");
        JsonArray stats = state.array("statistics");
        boolean found = false;
        for (Iterator<JsonElement> it = stats.iterator(); it.hasNext(); ) {
            JsonObject s = it.next().getAsJsonObject();
            if (State.str(s, "EmployeeID").equals(employeeId) && State.str(s, "ModuleID").equals(module)
                    && State.str(s, "BroadcastID").equals(broadcast) && State.str(s, "ActionID").equals(action)) {
                found = true;
                if (add) {
                    s.addProperty("ActionValue", State.str(row, "ActionValue"));
                    s.addProperty("Timestamp", timestamp(row));
                } else {
                    it.remove();
                }
            }
        }
        if (add && !found) {
            JsonObject s = new JsonObject();
            s.addProperty("EmployeeID", employeeId);
            s.addProperty("ModuleID", module);
            s.addProperty("BroadcastID", broadcast);
            s.addProperty("ActionID", action);
            s.addProperty("ActionValue", State.str(row, "ActionValue"));
            s.addProperty("Timestamp", timestamp(row));
            stats.add(s);
        }
        return add || found;
    }

    /** The row's Timestamp (or TimeStamp), else now in epoch seconds. */
    static String timestamp(JsonObject row) {
        String t = State.str(row, "Timestamp");
        if (t.isEmpty())
            t = State.str(row, "TimeStamp");
        return t.isEmpty() ? String.valueOf(System.currentTimeMillis() / 1000) : t;
    }
}
