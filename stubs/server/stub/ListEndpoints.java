/*
 * Stand-in for the app's backend (stubs/server): module content lists, single items, comments and
 * statistics counts (server-api.md 4.2 B3/B4, 4.3 K1-K3, 4.4 T4; shapes 5.1-5.3).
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
 * Collections: "broadcasts" (content items of every module as stored, without the per-employee
 * and counted fields), "comments" ({EntryID, ModuleID, BroadcastID, EmployeeID, EmployeeName,
 * EmployeeProfilePictureURL, Comment, CreatedAt, CustomTimezoneTimestamp}) and "tags" (the tag
 * tree, one row per tag: {ModuleID, TagID, TagName, ParentTagID ("0" for roots), Priority}).
 * Each item is sent computed from the state: IsRead/IsLike (and an opening's IsSelfApplied) of the asking employee and
 * ViewCount/LikeCount/ShareCount from "statistics", comments and their count from "comments".
 */
public class ListEndpoints {
    /** Items per list page: the app's page (MediaUniversalRepository reads 15 rows at a time). */
    public static final int PAGE_SIZE = 15;

    public static void register(BackendServer server) {
        State state = server.state;

        // B3: a module's items, newest first, one page; meta.Tags = the module's tag tree.
        server.route("*", "/api/broadcast/posts/{moduleId}/{employeeId}", call -> posts(state, call, "", ""));
        server.route("*", "/api/broadcast/posts/{moduleId}/{employeeId}/{cursor}/{direction}",
                call -> posts(state, call, call.param("cursor"), direction(call)));

        // B4: one item (also with the cursor suffix BroadcastFetchTask appends).
        server.route("*", "/api/broadcast/{moduleId}/{broadcastId}/{employeeId}", call -> one(state, call));
        server.route("*", "/api/broadcast/{moduleId}/{broadcastId}/{employeeId}/{cursor}/{direction}", call -> {
            direction(call);
            return one(state, call);
        });

        // K1: per requested item, its comments newer than Timestamp (all when Timestamp is empty).
        server.route("POST", "/api/comments/bulk/fetch", call -> {
            JsonArray data = new JsonArray();
            for (JsonElement e : call.array()) {
                JsonObject request = e.getAsJsonObject();
                String moduleId = State.str(request, "ModuleID"), broadcastId = State.str(request, "BroadcastID");
                long after = HomeEndpoints.time(State.str(request, "Timestamp"));
                JsonArray comments = new JsonArray();
                for (JsonObject c : comments(state, moduleId, broadcastId)) {
                    if (after == 0 || HomeEndpoints.time(State.str(c, "CustomTimezoneTimestamp")) > after)
                        comments.add(c.deepCopy());
                }
                JsonObject item = new JsonObject();
                item.addProperty("ModuleID", moduleId);
                item.addProperty("BroadcastID", broadcastId);
                item.add("BroadcastComments", comments);
                data.add(item);
            }
            return Reply.ok(data, data.size() + " items");
        });

        // K2 / K3: a comment of the logged-in employee on an item that allows comments.
        server.route("POST", "/api/broadcast/post-comment", call -> {
            JsonObject item = item(state, call.required("ModuleID"), call.required("BroadcastID"));
            if (item == null)
                return Reply.error(404, "No such item");
            if (!isTrue(State.str(item, "IsCommentEnabled")))
                return Reply.error(403, "Comments are off for this item");
            String now = new SimpleDateFormat(HomeEndpoints.TIMESTAMP_FORMAT, Locale.US).format(new Date());
            JsonObject comment = new JsonObject();
            comment.addProperty("EntryID", String.valueOf(nextEntryId(state)));
            comment.addProperty("ModuleID", State.str(item, "ModuleID"));
            comment.addProperty("BroadcastID", State.str(item, "BroadcastID"));
            comment.addProperty("EmployeeID", call.employeeId());
            comment.addProperty("EmployeeName", State.str(call.employee, "EmployeeName"));
            comment.addProperty("EmployeeProfilePictureURL", State.str(call.employee, "EmployeeProfilePictureURL"));
            comment.addProperty("Comment", call.required("Comment"));
            comment.addProperty("CreatedAt", now);
            comment.addProperty("CustomTimezoneTimestamp", now);
            state.array("comments").add(comment);
            return Reply.ok(Reply.list(comment.deepCopy()), "Comment posted");
        });

        // T4: totals of the requested actions per requested item, from "statistics".
        server.route("POST", "/api/statistics/bulk/fetch", call -> {
            JsonArray data = new JsonArray();
            for (JsonElement e : call.array()) {
                JsonObject request = e.getAsJsonObject();
                String moduleId = State.str(request, "ModuleID");
                for (JsonElement b : list(request, "BroadcastID")) {
                    String broadcastId = b.getAsString();
                    JsonArray actions = new JsonArray();
                    for (JsonElement a : list(request, "ActionID")) {
                        JsonObject action = new JsonObject();
                        action.addProperty("ActionID", a.getAsString());
                        action.addProperty("Total", state.actionCount(moduleId, broadcastId, a.getAsString()));
                        actions.add(action);
                    }
                    JsonObject item = new JsonObject();
                    item.addProperty("ModuleID", moduleId);
                    item.addProperty("BroadcastID", broadcastId);
                    item.add("Actions", actions);
                    data.add(item);
                }
            }
            return Reply.ok(data, data.size() + " items");
        });
    }

    static Reply posts(State state, Call call, String cursor, String direction) {
        if (FormsEndpoints.isFormModule(state, call.param("moduleId")))
            return FormsEndpoints.form(state, call);
        JsonObject employee = employeeOf(call);
        String moduleId = call.param("moduleId");
        String groupId = option(call, "GroupID"), tagId = option(call, "TagID");
        long at = HomeEndpoints.number(cursor);
        List<JsonObject> page = new ArrayList<>();
        for (JsonElement e : state.array("broadcasts")) {
            JsonObject b = e.getAsJsonObject();
            long ts = HomeEndpoints.number(State.str(b, "UnixTimestamp"));
            if (!State.str(b, "ModuleID").equals(moduleId)
                    || (!groupId.isEmpty() && !State.str(b, "GroupID").equals(groupId))
                    || (!tagId.isEmpty() && !State.str(b, "TagID").equals(tagId))
                    || (State.str(b, "Type").equals("CustomTodoApproval") && !State.str(b, "ApproverID").equals(State.str(employee, "EmployeeID")))
                    || (direction.equals("older") && ts >= at)
                    || (direction.equals("newer") && ts <= at))
                continue;
            page.add(b);
        }
        page.sort((a, b) -> {
            int c = Long.compare(HomeEndpoints.number(State.str(b, "UnixTimestamp")), HomeEndpoints.number(State.str(a, "UnixTimestamp")));
            return c != 0 ? c : Long.compare(HomeEndpoints.number(State.str(b, "BroadcastID")), HomeEndpoints.number(State.str(a, "BroadcastID")));
        });
        JsonArray data = new JsonArray();
        for (JsonObject b : page.subList(0, Math.min(PAGE_SIZE, page.size())))
            data.add(present(state, b, State.str(employee, "EmployeeID")));
        Reply reply = Reply.ok(data, data.size() + " items");
        reply.meta("Tags", tags(state, moduleId));
        return reply;
    }

    static Reply one(State state, Call call) {
        JsonObject employee = employeeOf(call);
        JsonObject b = item(state, call.param("moduleId"), call.param("broadcastId"));
        if (b == null)
            return Reply.error(404, "No such item");
        Reply reply = Reply.ok(Reply.list(present(state, b, State.str(employee, "EmployeeID"))), "1 item");
        reply.meta("Tags", tags(state, call.param("moduleId")));
        return reply;
    }

    /** The item as sent to this employee: stored fields plus read/like flags, counts and comments. */
    static JsonObject present(State state, JsonObject b, String employeeId) {
        JsonObject out = b.deepCopy();
        String moduleId = State.str(b, "ModuleID"), broadcastId = State.str(b, "BroadcastID");
        String read = actionId(state, "Read"), like = actionId(state, "Like"), share = actionId(state, "Share");
        out.addProperty("IsRead", String.valueOf(employeeHas(state, employeeId, moduleId, broadcastId, read)));
        out.addProperty("IsLike", String.valueOf(employeeHas(state, employeeId, moduleId, broadcastId, like)));
        out.addProperty("ViewCount", String.valueOf(state.actionCount(moduleId, broadcastId, read)));
        out.addProperty("LikeCount", String.valueOf(state.actionCount(moduleId, broadcastId, like)));
        out.addProperty("ShareCount", String.valueOf(state.actionCount(moduleId, broadcastId, share)));
        List<JsonObject> comments = comments(state, moduleId, broadcastId);
        JsonArray all = new JsonArray();
        comments.forEach(c -> all.add(c.deepCopy()));
        JsonArray recent = new JsonArray();
        if (!comments.isEmpty())
            recent.add(comments.get(comments.size() - 1).deepCopy());
        out.addProperty("TotalBroadcastComments", String.valueOf(comments.size()));
        out.add("BroadcastComments", all);
        out.add("RecentComment", recent);
        if (State.str(b, "Type").equalsIgnoreCase("recruitment"))
            out.addProperty("IsSelfApplied", String.valueOf(RecruitmentEndpoints.hasApplied(state, employeeId, moduleId, broadcastId)));
        CelebrationEndpoints.presentAward(state, out, employeeId);
        LearningEndpoints.present(state, out, employeeId);
        ManagementEndpoints.present(state, out, employeeId);
        return out;
    }

    /** The module's tags by Priority, as {TagID, TagName, ParentTagID, Priority}. */
    static JsonArray tags(State state, String moduleId) {
        JsonArray tree = ManagementEndpoints.tagTree(state, moduleId);
        if (tree != null)
            return tree;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : state.array("tags")) {
            if (State.str(e.getAsJsonObject(), "ModuleID").equals(moduleId))
                rows.add(e.getAsJsonObject());
        }
        rows.sort((a, b) -> Long.compare(HomeEndpoints.number(State.str(a, "Priority")), HomeEndpoints.number(State.str(b, "Priority"))));
        JsonArray out = new JsonArray();
        for (JsonObject t : rows) {
            JsonObject tag = new JsonObject();
            tag.addProperty("TagID", State.str(t, "TagID"));
            tag.addProperty("TagName", State.str(t, "TagName"));
            String parent = State.str(t, "ParentTagID");
            tag.addProperty("ParentTagID", parent.isEmpty() ? "0" : parent);
            tag.addProperty("Priority", State.str(t, "Priority"));
            out.add(tag);
        }
        return out;
    }

    /** Stored comments of an item in EntryID order. */
    static List<JsonObject> comments(State state, String moduleId, String broadcastId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : state.array("comments")) {
            JsonObject c = e.getAsJsonObject();
            if (State.str(c, "ModuleID").equals(moduleId) && State.str(c, "BroadcastID").equals(broadcastId))
                out.add(c);
        }
        out.sort((a, b) -> Long.compare(HomeEndpoints.number(State.str(a, "EntryID")), HomeEndpoints.number(State.str(b, "EntryID"))));
        return out;
    }

    static JsonObject item(State state, String moduleId, String broadcastId) {
        for (JsonElement e : state.array("broadcasts")) {
            JsonObject b = e.getAsJsonObject();
            if (State.str(b, "ModuleID").equals(moduleId) && State.str(b, "BroadcastID").equals(broadcastId))
                return b;
        }
        return null;
    }

    static long nextEntryId(State state) {
        long max = 0;
        for (JsonElement e : state.array("comments"))
            max = Math.max(max, HomeEndpoints.number(State.str(e.getAsJsonObject(), "EntryID")));
        return max + 1;
    }

    /** ActionID of a statistics action name (modulesMeta.StatisticsActions). */
    static String actionId(State state, String name) {
        JsonObject meta = state.data.has("modulesMeta") ? state.data.getAsJsonObject("modulesMeta") : null;
        return meta != null && meta.has("StatisticsActions") ? State.str(meta.getAsJsonObject("StatisticsActions"), name) : "";
    }

    static boolean employeeHas(State state, String employeeId, String moduleId, String broadcastId, String actionId) {
        for (JsonElement e : state.array("statistics")) {
            JsonObject s = e.getAsJsonObject();
            if (State.str(s, "EmployeeID").equals(employeeId) && State.str(s, "ModuleID").equals(moduleId)
                    && State.str(s, "BroadcastID").equals(broadcastId) && State.str(s, "ActionID").equals(actionId))
                return true;
        }
        return false;
    }

    /**
     * The employee named by {employeeId}: an EmployeeID or one of the session's tokens (the sync
     * service sends its API token there); 404 when unknown, 403 when not the logged-in employee.
     */
    static JsonObject employeeOf(Call call) {
        String id = call.param("employeeId");
        JsonObject user = call.state.user(id);
        if (user == null && call.state.session(id) != null)
            user = call.state.user(call.state.session(id).employeeId);
        if (user == null)
            throw Reply.failure(404, "No employee " + id);
        if (user != call.employee)
            throw Reply.failure(403, "Only the logged-in employee's items can be fetched");
        return user;
    }

    /** "newer" or "older"; 404 for anything else. */
    static String direction(Call call) {
        String d = call.param("direction");
        if (!d.equals("newer") && !d.equals("older"))
            throw Reply.failure(404, "No endpoint " + call.path);
        return d;
    }

    /** A request header, else a query parameter of that name; "" when absent. */
    static String option(Call call, String name) {
        String v = call.header(name);
        if (v.isEmpty() && call.query.containsKey(name))
            v = call.query.get(name);
        return v == null ? "" : v.trim();
    }

    /** A member as a list: the array's elements, or the single value. */
    static JsonArray list(JsonObject o, String key) {
        if (o.has(key) && o.get(key).isJsonArray())
            return o.getAsJsonArray(key);
        JsonArray a = new JsonArray();
        if (o.has(key) && !o.get(key).isJsonNull())
            a.add(o.get(key));
        return a;
    }

    static boolean isTrue(String s) {
        return s.equalsIgnoreCase("true") || s.equals("1");
    }
}
