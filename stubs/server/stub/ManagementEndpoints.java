/*
 * Stand-in for the app's backend (stubs/server): manager dashboard (server-api.md M1-M3), custom
 * leaderboard items (M6), product library (P1-P2) and sales assist (S1) shapes of the module lists.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Collections: "broadcasts" (a module's items; a leaderboard item has Type "customleaderboard", a
 * product-library item may be "Restricted" with "AccessGrantedTo" employee ids), "leaderboardScores"
 * ({ModuleID, BroadcastID, EmployeeID, Points}), "tags" (the tag tree rows), and the ones filled
 * here: "reminders" (each Remind All) and "unlockRequests" (each unlock request). Counts come from
 * "statistics": an employee has read an item with its Read action, is in progress with InProgress.
 * The employees in scope are the users whose Team and Designation match the filters; a filter value
 * that is no user's team or designation (e.g. "Select Team") filters nothing.
 */
public class ManagementEndpoints {
    /** Module names whose lists send meta.Tags as a tree (Children, ModuleID, IconID). */
    public static final String[] TREE_MODULES = {"ProductPortfolio", "SalesAssist"};

    public static void register(BackendServer server) {
        State state = server.state;

        // M1: per item of the module, Sent / Read / InProgress / Pending of the employees in scope.
        server.route("*", "/api/managerdashboard/broadcast-stats/{moduleId}/{employeeId}", call -> stats(state, call, "", ""));
        server.route("*", "/api/managerdashboard/broadcast-stats/{moduleId}/{employeeId}/{cursor}/{direction}",
                call -> stats(state, call, call.param("cursor"), ListEndpoints.direction(call)));

        // M2: the employees in scope who have read the item, are in progress, or neither (Pending).
        server.route("*", "/api/managerdashboard/employee-activity/{moduleId}/{broadcastId}/{employeeId}/{actionName}", call -> {
            ListEndpoints.employeeOf(call);
            JsonObject item = ListEndpoints.item(state, call.param("moduleId"), call.param("broadcastId"));
            if (item == null)
                return Reply.error(404, "No such item");
            String action = call.param("actionName");
            JsonArray data = new JsonArray();
            for (JsonObject u : scope(state, call)) {
                if (action.equalsIgnoreCase(state(state, u, item)))
                    data.add(userRow(state, u, call.param("moduleId")));
            }
            return Reply.ok(data, data.size() + " employees");
        });

        // M3: a reminder from the logged-in manager to the listed employees, each of whom gets a
        // notification about the item.
        server.route("POST", "/api/notifications/send-remainder", call -> {
            JsonObject body = call.object();
            JsonObject item = ListEndpoints.item(state, call.required("ModuleID"), call.required("BroadcastID"));
            if (item == null)
                return Reply.error(404, "No such item");
            JsonArray ids = ListEndpoints.list(body, "EmployeeIDs");
            if (ids.isEmpty())
                return Reply.error(400, "No employees to remind");
            JsonArray reminded = new JsonArray();
            String now = new SimpleDateFormat(HomeEndpoints.TIMESTAMP_FORMAT, Locale.US).format(new Date());
            for (JsonElement e : ids) {
                JsonObject user = state.user(e.getAsString());
                if (user == null)
                    return Reply.error(404, "No employee " + e.getAsString());
                JsonObject notification = new JsonObject();
                notification.addProperty("EntryID", String.valueOf(nextNotificationId(state)));
                notification.addProperty("EmployeeID", State.str(user, "EmployeeID"));
                notification.addProperty("Title", "Reminder");
                notification.addProperty("Message", "Please complete \"" + State.str(item, "Title") + "\".");
                notification.addProperty("BroadcastID", State.str(item, "BroadcastID"));
                notification.addProperty("ModuleID", State.str(item, "ModuleID"));
                notification.addProperty("IsRead", "false");
                notification.addProperty("CustomTimezoneTimestamp", now);
                JsonObject type = new JsonObject();
                type.addProperty("TypeName", State.str(item, "Type"));
                notification.add("TypeID", type);
                notification.addProperty("TagHierarchy", "");
                state.array("notifications").add(notification);
                reminded.add(State.str(user, "EmployeeID"));
            }
            JsonObject reminder = new JsonObject();
            reminder.addProperty("EmployeeID", call.employeeId());
            reminder.addProperty("ModuleID", State.str(item, "ModuleID"));
            reminder.addProperty("BroadcastID", State.str(item, "BroadcastID"));
            reminder.add("EmployeeIDs", reminded);
            reminder.addProperty("CreatedAt", now);
            state.array("reminders").add(reminder);
            return Reply.ok("Reminder sent to " + reminded.size() + (reminded.size() == 1 ? " employee" : " employees"));
        });

        // P2: the logged-in employee asks for access to a product-library content.
        server.route("POST", "/api/product-library/unlock-content", call -> {
            JsonObject item = ListEndpoints.item(state, call.required("ModuleID"), call.required("ContentID"));
            if (item == null)
                return Reply.error(404, "No such content");
            if (!locked(item, call.employeeId()))
                return Reply.error(409, "This content is already open to you");
            if (pendingRequest(state, item, call.employeeId()) == null) {
                JsonObject request = new JsonObject();
                request.addProperty("EmployeeID", call.employeeId());
                request.addProperty("ModuleID", State.str(item, "ModuleID"));
                request.addProperty("ContentID", State.str(item, "BroadcastID"));
                request.addProperty("Status", "Pending");
                state.array("unlockRequests").add(request);
            }
            return Reply.ok("Your request has been sent to the admin");
        });
    }

    static Reply stats(State state, Call call, String cursor, String direction) {
        ListEndpoints.employeeOf(call);
        String moduleId = call.param("moduleId");
        long at = HomeEndpoints.number(cursor);
        List<JsonObject> page = new ArrayList<>();
        for (JsonElement e : state.array("broadcasts")) {
            JsonObject b = e.getAsJsonObject();
            long ts = HomeEndpoints.number(State.str(b, "UnixTimestamp"));
            if (State.str(b, "ModuleID").equals(moduleId)
                    && !(direction.equals("older") && ts >= at) && !(direction.equals("newer") && ts <= at))
                page.add(b);
        }
        page.sort((a, b) -> Long.compare(HomeEndpoints.number(State.str(b, "UnixTimestamp")), HomeEndpoints.number(State.str(a, "UnixTimestamp"))));
        List<JsonObject> users = scope(state, call);
        JsonObject module = state.find("modules", "ModuleID", moduleId);
        JsonArray rows = new JsonArray();
        for (JsonObject b : page.subList(0, Math.min(ListEndpoints.PAGE_SIZE, page.size()))) {
            int read = 0, inProgress = 0;
            for (JsonObject u : users) {
                String s = state(state, u, b);
                if (s.equals("Read"))
                    read++;
                else if (s.equals("InProgress"))
                    inProgress++;
            }
            int pending = users.size() - read - inProgress;
            JsonObject row = new JsonObject();
            row.addProperty("BroadcastID", State.str(b, "BroadcastID"));
            row.addProperty("ModuleID", moduleId);
            row.addProperty("CreatedAt", State.str(b, "SentDate"));
            row.addProperty("UpdatedAt", State.str(b, "SentDate"));
            row.addProperty("UnixTimestamp", State.str(b, "UnixTimestamp"));
            row.addProperty("By", State.str(b, "By"));
            row.addProperty("ModuleClientName", State.str(module, "ModuleClientName"));
            row.addProperty("ModuleName", State.str(module, "ModuleName"));
            row.addProperty("Title", State.str(b, "Title"));
            row.addProperty("Sent", String.valueOf(users.size()));
            row.addProperty("Read", String.valueOf(read));
            row.addProperty("InProgress", String.valueOf(inProgress));
            row.addProperty("Pending", String.valueOf(pending));
            row.addProperty("Total", String.valueOf(users.size()));
            JsonArray value = new JsonArray();
            value.add(read);
            value.add(inProgress);
            value.add(pending);
            row.add("Value", value);
            rows.add(row);
        }
        JsonObject data = new JsonObject();
        data.addProperty("ShowMonthPicker", "false");
        data.add("DataList", rows);
        JsonArray signal = new JsonArray();
        signal.add(signal("#43A047", "Read", "Read"));
        signal.add(signal("#E53935", "Pending", "Pending"));
        data.add("Signal", signal);
        data.add("YearMonth", new JsonArray());
        return Reply.ok(data, rows.size() + " items");
    }

    /** Users matching the Team and Designation filters (query parameters). */
    static List<JsonObject> scope(State state, Call call) {
        String team = call.query.getOrDefault("Team", "").trim();
        String designation = call.query.getOrDefault("Designation", "").trim();
        boolean byTeam = known(state, "Team", team), byDesignation = known(state, "Designation", designation);
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : state.array("users")) {
            JsonObject u = e.getAsJsonObject();
            if ((!byTeam || State.str(u, "Team").equalsIgnoreCase(team))
                    && (!byDesignation || State.str(u, "Designation").equalsIgnoreCase(designation)))
                out.add(u);
        }
        return out;
    }

    /** True when some user has this value under key. */
    static boolean known(State state, String key, String value) {
        if (value.isEmpty())
            return false;
        for (JsonElement e : state.array("users"))
            if (State.str(e.getAsJsonObject(), key).equalsIgnoreCase(value))
                return true;
        return false;
    }

    /** "Read", "InProgress" or "Pending" for this user and item. */
    static String state(State state, JsonObject user, JsonObject item) {
        String employeeId = State.str(user, "EmployeeID"), moduleId = State.str(item, "ModuleID"), broadcastId = State.str(item, "BroadcastID");
        if (ListEndpoints.employeeHas(state, employeeId, moduleId, broadcastId, ListEndpoints.actionId(state, "Read")))
            return "Read";
        if (ListEndpoints.employeeHas(state, employeeId, moduleId, broadcastId, ListEndpoints.actionId(state, "InProgress")))
            return "InProgress";
        return "Pending";
    }

    static JsonObject userRow(State state, JsonObject user, String moduleId) {
        int total = 0, reads = 0;
        for (JsonElement e : state.array("broadcasts")) {
            JsonObject b = e.getAsJsonObject();
            if (State.str(b, "ModuleID").equals(moduleId)) {
                total++;
                if (state(state, user, b).equals("Read"))
                    reads++;
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("EmployeeID", State.str(user, "EmployeeID"));
        row.addProperty("EmployeeName", State.str(user, "EmployeeName"));
        row.addProperty("EmployeeProfilePictureURL", State.str(user, "EmployeeProfilePictureURL"));
        row.addProperty("EmployeeRole", State.str(user, "Designation"));
        row.addProperty("EmployeeSubFunction", State.str(user, "Team"));
        row.addProperty("TotalBroadcasts", String.valueOf(total));
        row.addProperty("TotalReads", String.valueOf(reads));
        row.addProperty("CompletionPercent", String.valueOf(total == 0 ? 0 : Math.round(100f * reads / total)));
        row.addProperty("Score", "");
        return row;
    }

    static JsonObject signal(String color, String display, String value) {
        JsonObject s = new JsonObject();
        s.addProperty("Color", color);
        s.addProperty("Display", display);
        s.addProperty("Value", value);
        return s;
    }

    static long nextNotificationId(State state) {
        long max = 0;
        for (JsonElement e : state.array("notifications"))
            max = Math.max(max, HomeEndpoints.number(State.str(e.getAsJsonObject(), "EntryID")));
        return max + 1;
    }

    /** A restricted item the employee has not been given. */
    static boolean locked(JsonObject item, String employeeId) {
        if (!ListEndpoints.isTrue(State.str(item, "Restricted")))
            return false;
        for (JsonElement e : ListEndpoints.list(item, "AccessGrantedTo"))
            if (e.getAsString().equals(employeeId))
                return false;
        return true;
    }

    static JsonObject pendingRequest(State state, JsonObject item, String employeeId) {
        for (JsonElement e : state.array("unlockRequests")) {
            JsonObject r = e.getAsJsonObject();
            if (State.str(r, "EmployeeID").equals(employeeId) && State.str(r, "ModuleID").equals(State.str(item, "ModuleID"))
                    && State.str(r, "ContentID").equals(State.str(item, "BroadcastID")) && State.str(r, "Status").equals("Pending"))
                return r;
        }
        return null;
    }

    /**
     * For ListEndpoints.present: a leaderboard item gets DataList (the ranked scores) and SelfData
     * (the asking employee's row); a product-library item gets ContentAccess and ApprovalStatus
     * for the asking employee.
     */
    static void present(State state, JsonObject out, String employeeId) {
        String type = State.str(out, "Type");
        if (type.equalsIgnoreCase("customleaderboard")) {
            List<JsonObject> scores = new ArrayList<>();
            for (JsonElement e : state.array("leaderboardScores")) {
                JsonObject s = e.getAsJsonObject();
                if (State.str(s, "ModuleID").equals(State.str(out, "ModuleID")) && State.str(s, "BroadcastID").equals(State.str(out, "BroadcastID")))
                    scores.add(s);
            }
            scores.sort((a, b) -> Long.compare(HomeEndpoints.number(State.str(b, "Points")), HomeEndpoints.number(State.str(a, "Points"))));
            JsonArray dataList = new JsonArray(), self = new JsonArray();
            int rank = 0;
            long last = Long.MIN_VALUE;
            for (int i = 0; i < scores.size(); i++) {
                long points = HomeEndpoints.number(State.str(scores.get(i), "Points"));
                if (points != last)
                    rank = i + 1;
                last = points;
                JsonObject user = state.user(State.str(scores.get(i), "EmployeeID"));
                JsonObject row = new JsonObject();
                row.addProperty("EmployeeID", State.str(scores.get(i), "EmployeeID"));
                row.addProperty("Rank", String.valueOf(rank));
                row.addProperty("Title1", State.str(user, "EmployeeName"));
                row.addProperty("Title2", State.str(user, "Team"));
                row.addProperty("Points", String.valueOf(points));
                row.addProperty("Designation", State.str(user, "Designation"));
                row.addProperty("ImageUrl", State.str(user, "EmployeeProfilePictureURL"));
                dataList.add(row);
                if (State.str(row, "EmployeeID").equals(employeeId))
                    self.add(row.deepCopy());
            }
            out.add("DataList", dataList);
            out.add("SelfData", self);
        } else if (type.equalsIgnoreCase("extendedproductportfolio") || type.equalsIgnoreCase("productportfolio")) {
            JsonObject stored = ListEndpoints.item(state, State.str(out, "ModuleID"), State.str(out, "BroadcastID"));
            boolean locked = locked(stored, employeeId);
            out.addProperty("ContentAccess", locked ? "0" : "1");
            out.addProperty("ApprovalStatus", pendingRequest(state, stored, employeeId) != null ? "Pending" : locked ? "0" : "1");
            out.remove("AccessGrantedTo");
        }
    }

    /**
     * For ListEndpoints.tags: the tag tree of a product-library or sales-assist module (roots with
     * Children, each tag with ModuleID and the module's IconID), or null for other modules.
     */
    static JsonArray tagTree(State state, String moduleId) {
        JsonObject module = state.find("modules", "ModuleID", moduleId);
        boolean tree = false;
        for (String name : TREE_MODULES)
            tree |= name.equalsIgnoreCase(State.str(module, "ModuleName"));
        return tree ? children(state, module, moduleId, "0") : null;
    }

    static JsonArray children(State state, JsonObject module, String moduleId, String parentId) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : state.array("tags")) {
            JsonObject t = e.getAsJsonObject();
            String parent = State.str(t, "ParentTagID");
            if (State.str(t, "ModuleID").equals(moduleId) && (parent.isEmpty() ? "0" : parent).equals(parentId))
                rows.add(t);
        }
        rows.sort((a, b) -> Long.compare(HomeEndpoints.number(State.str(a, "Priority")), HomeEndpoints.number(State.str(b, "Priority"))));
        JsonArray out = new JsonArray();
        for (JsonObject t : rows) {
            JsonObject tag = new JsonObject();
            tag.addProperty("TagID", State.str(t, "TagID"));
            tag.addProperty("ModuleID", moduleId);
            tag.addProperty("TagName", State.str(t, "TagName"));
            tag.addProperty("ParentTagID", parentId);
            tag.addProperty("Priority", State.str(t, "Priority"));
            tag.addProperty("Type", "");
            JsonObject icon = module.has("IconID") && module.get("IconID").isJsonObject()
                    ? module.getAsJsonObject("IconID").deepCopy() : new JsonObject();
            icon.addProperty("IconID", State.str(t, "TagID"));
            if (!icon.has("IconRemoteURL"))
                icon.addProperty("IconRemoteURL", "");
            if (!icon.has("IconName"))
                icon.addProperty("IconName", "");
            tag.add("IconID", icon);
            tag.add("Children", children(state, module, moduleId, State.str(t, "TagID")));
            out.add(tag);
        }
        return out;
    }
}
