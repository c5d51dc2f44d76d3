/*
 * Stand-in for the app's backend (stubs/server): home screen and notification centre
 * (server-api.md 4.2, B1 modules, B2 banners, B13 notifications; T6 is in StatisticsEndpoints).
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Collections: "modules" (one object per module, without TotalUnread), the object "modulesMeta"
 * (StatisticsActions, IsMultipleReadAllowed, ManagerDashboard, Post, SelectedTags, Groupings),
 * "banners", "notifications" (per EmployeeID; ModuleID is a module id or a {ModuleID} object), and
 * "deletedBroadcasts", "cancelledEvents", "deletedCommentEntryIDs" (empty unless filled).
 */
public class HomeEndpoints {
    /** Timestamp format of CustomTimezoneTimestamp (what the app's AppUtils.parseTimestamp reads). */
    public static final String TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static void register(BackendServer server) {
        State state = server.state;

        // B1: the user's modules with TotalUnread from that user's unread notifications; meta.
        server.route("*", "/api/modules/{userId}", call -> {
            String employeeId = State.str(userOf(call), "EmployeeID");
            Map<String, Integer> unread = unreadByModule(state, employeeId);
            JsonArray data = new JsonArray();
            for (JsonElement e : state.array("modules")) {
                JsonObject m = e.getAsJsonObject().deepCopy();
                Integer n = unread.get(State.str(m, "ModuleID"));
                m.addProperty("TotalUnread", n == null ? 0 : n);
                data.add(m);
            }
            Reply reply = Reply.ok(data, data.size() + " modules");
            if (state.data.has("modulesMeta") && state.data.get("modulesMeta").isJsonObject())
                reply.meta = state.data.getAsJsonObject("modulesMeta").deepCopy();
            reply.meta("DeletedBroadcasts", state.array("deletedBroadcasts").deepCopy());
            reply.meta("CancelledEvents", state.array("cancelledEvents").deepCopy());
            reply.meta("DeletedCommentEntryIDs", state.array("deletedCommentEntryIDs").deepCopy());
            return reply;
        });

        // B2: banners not deleted, by Priority then EntryID.
        server.route("*", "/api/banners", call -> {
            List<JsonObject> live = new ArrayList<>();
            for (JsonElement e : state.array("banners")) {
                JsonObject b = e.getAsJsonObject();
                if (State.str(b, "DeletedAt").isEmpty())
                    live.add(b.deepCopy());
            }
            live.sort((a, b) -> {
                int c = Long.compare(number(State.str(a, "Priority")), number(State.str(b, "Priority")));
                return c != 0 ? c : Long.compare(number(State.str(a, "EntryID")), number(State.str(b, "EntryID")));
            });
            JsonArray data = new JsonArray();
            live.forEach(data::add);
            return Reply.ok(data, data.size() + " banners");
        });

        // B13: the user's notifications, newest first, module named from the modules collection.
        server.route("*", "/api/notifications/{userId}", call -> {
            String employeeId = State.str(userOf(call), "EmployeeID");
            List<JsonObject> mine = new ArrayList<>();
            for (JsonElement e : state.array("notifications")) {
                JsonObject n = e.getAsJsonObject();
                if (State.str(n, "EmployeeID").equals(employeeId))
                    mine.add(n);
            }
            mine.sort((a, b) -> {
                int c = Long.compare(time(State.str(b, "CustomTimezoneTimestamp")), time(State.str(a, "CustomTimezoneTimestamp")));
                return c != 0 ? c : Long.compare(number(State.str(b, "EntryID")), number(State.str(a, "EntryID")));
            });
            JsonArray data = new JsonArray();
            for (JsonObject n : mine)
                data.add(present(state, n));
            return Reply.ok(data, data.size() + " notifications");
        });
    }

    /** The user named by {userId}; 404 when unknown, 403 when it is not the logged-in employee. */
    static JsonObject userOf(Call call) {
        JsonObject user = call.state.user(call.param("userId"));
        if (user == null)
            throw Reply.failure(404, "No employee " + call.param("userId"));
        if (user != call.employee)
            throw Reply.failure(403, "Only the logged-in employee's data can be fetched");
        return user;
    }

    /** Module id of a notification: its ModuleID, or ModuleID.ModuleID when that is an object. */
    static String moduleId(JsonObject n) {
        JsonElement m = n.get("ModuleID");
        if (m != null && m.isJsonObject())
            return State.str(m.getAsJsonObject(), "ModuleID");
        return State.str(n, "ModuleID");
    }

    /** Unread notifications of the employee per module id. */
    static Map<String, Integer> unreadByModule(State state, String employeeId) {
        Map<String, Integer> counts = new HashMap<>();
        for (JsonElement e : state.array("notifications")) {
            JsonObject n = e.getAsJsonObject();
            String module = moduleId(n);
            if (State.str(n, "EmployeeID").equals(employeeId) && !module.isEmpty()
                    && !State.str(n, "IsRead").equalsIgnoreCase("true"))
                counts.merge(module, 1, Integer::sum);
        }
        return counts;
    }

    /** The notification as sent: ModuleID{ModuleID, ModuleName, ModuleClientName}, DisplayModuleName, TagHierarchy. */
    static JsonObject present(State state, JsonObject n) {
        JsonObject out = n.deepCopy();
        String id = moduleId(n);
        out.remove("ModuleID");
        out.remove("DisplayModuleName");
        out.remove("TagHierarchy");
        String clientName = "";
        if (!id.isEmpty()) {
            JsonObject module = state.find("modules", "ModuleID", id);
            JsonObject m = new JsonObject();
            m.addProperty("ModuleID", id);
            m.addProperty("ModuleName", State.str(module, "ModuleName"));
            clientName = State.str(module, "ModuleClientName");
            m.addProperty("ModuleClientName", clientName);
            out.add("ModuleID", m);
        }
        String display = State.str(n, "DisplayModuleName");
        out.addProperty("DisplayModuleName", display.isEmpty() ? clientName : display);
        out.addProperty("TagHierarchy", State.str(n, "TagHierarchy"));
        return out;
    }

    /** Epoch millis of a CustomTimezoneTimestamp, 0 when it does not parse. */
    static long time(String timestamp) {
        try {
            return new SimpleDateFormat(TIMESTAMP_FORMAT, Locale.US).parse(timestamp.trim()).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    static long number(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
