/*
 * Stand-in for the app's backend (stubs/server): grievances (server-api.md 4.6).
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Collections: "grievances" (one ticket: {ModuleID, BroadcastID, EmployeeID, TagID, Title,
 * Description, StatusID{StatusID, StatusValue, VisibleStatus}, UnixTimestamp, UnreadByEmployee,
 * UnreadByAdmin, Files[url]}), "grievanceChats" (its messages: {EntryID, GrievanceID, EmployeeID
 * ("" for the grievance team), AdminID, TypeID ("0" text, "1" image), Response (text or image
 * URL), IsRead, UnixTimestamp, CustomTimezoneTimestamp}) and "grievanceTags" (the titles to choose
 * from: {ModuleID, TagID, TagName, ParentTagID ("" for roots), Priority}). An employee sees and
 * writes to their own tickets only.
 */
public class GrievanceEndpoints {

    public static void register(BackendServer server) {
        State state = server.state;

        // G1: a grievance module's list comes from the module list path. This route is registered
        // before ListEndpoints (first of equal routes wins), so it answers that path for every
        // module and hands the other modules to ListEndpoints.
        server.route("*", "/api/broadcast/posts/{moduleId}/{employeeId}", call ->
                isGrievanceModule(state, call.param("moduleId")) ? list(state, call) : ListEndpoints.posts(state, call, "", ""));

        // G2: a new ticket (multipart): title tag, description and File[0..n-1]; the description
        // and each picture become the first messages of its chat.
        server.route("POST", "/api/grievance/create", call -> {
            String moduleId = call.required("ModuleID");
            if (!isGrievanceModule(state, moduleId))
                return Reply.error(404, "No grievance module " + moduleId);
            JsonObject tag = tag(state, moduleId, call.required("TagID"));
            if (tag == null)
                return Reply.error(400, "Unknown grievance title");
            String description = call.required("Description");
            State.Upload upload = call.upload();
            String fileNumber = call.field("FileNumber").trim();
            if (!fileNumber.isEmpty() && HomeEndpoints.number(fileNumber) != upload.files.size())
                return Reply.error(400, "FileNumber " + fileNumber + " but " + upload.files.size() + " files");
            long now = System.currentTimeMillis() / 1000;
            JsonObject grievance = new JsonObject();
            grievance.addProperty("ModuleID", moduleId);
            grievance.addProperty("BroadcastID", String.valueOf(nextId(state, "grievances", "BroadcastID")));
            grievance.addProperty("EmployeeID", call.employeeId());
            grievance.addProperty("TagID", State.str(tag, "TagID"));
            grievance.addProperty("Title", call.field("Title").isEmpty() ? State.str(tag, "TagName") : call.field("Title"));
            grievance.addProperty("Description", description);
            JsonObject status = new JsonObject();
            status.addProperty("StatusID", "1");
            status.addProperty("StatusValue", "Open");
            status.addProperty("VisibleStatus", "Open");
            grievance.add("StatusID", status);
            grievance.addProperty("UnixTimestamp", String.valueOf(now));
            grievance.addProperty("UnreadByEmployee", false);
            grievance.addProperty("UnreadByAdmin", true);
            JsonArray files = new JsonArray();
            grievance.add("Files", files);
            state.array("grievances").add(grievance);
            addChat(state, grievance, call.employeeId(), "0", description);
            for (State.StoredFile f : upload.files) {
                files.add(state.fileUrl(f.name));
                addChat(state, grievance, call.employeeId(), "1", state.fileUrl(f.name));
            }
            return Reply.ok(Reply.list(present(state, grievance)), "Your grievance has been submitted");
        });

        // G3: the messages of one of the employee's tickets, oldest first.
        server.route("*", "/api/grievance/chats/{grievanceId}", call -> {
            JsonObject grievance = own(state, call, call.param("grievanceId"));
            grievance.addProperty("UnreadByEmployee", false);
            JsonArray data = new JsonArray();
            for (JsonObject chat : chats(state, State.str(grievance, "BroadcastID")))
                data.add(presentChat(chat));
            return Reply.ok(data, data.size() + " messages");
        });

        // G4: a text message of the employee on the ticket.
        server.route("POST", "/api/grievance/chat/create", call -> {
            JsonObject grievance = own(state, call, call.required("GrievanceID"));
            JsonObject chat = addChat(state, grievance, call.employeeId(), "0", call.required("Message"));
            return Reply.ok(Reply.list(presentChat(chat)), "Message sent");
        });

        // G5: multipart with GrievanceID, EmployeeID, FileType and one File; kept in the upload
        // store, and each picture becomes an image message of the ticket.
        server.route("POST", "/api/grievance/upload-file", call -> {
            State.Upload upload = call.upload();
            if (upload.files.isEmpty())
                return Reply.error(400, "No file in the upload");
            JsonObject grievance = own(state, call, call.required("GrievanceID"));
            JsonArray data = new JsonArray();
            for (State.StoredFile f : upload.files) {
                addChat(state, grievance, call.employeeId(), "1", state.fileUrl(f.name));
                JsonObject o = new JsonObject();
                o.addProperty("FileURL", server.state.fileUrl(f.name));
                o.addProperty("Name", f.originalName);
                data.add(o);
            }
            return Reply.ok(data, "File uploaded successfully");
        });
    }

    /** G1: the asking employee's tickets of the module, newest first; meta.Tags = the title tree. */
    static Reply list(State state, Call call) {
        JsonObject employee = ListEndpoints.employeeOf(call);
        String moduleId = call.param("moduleId");
        List<JsonObject> tickets = new ArrayList<>();
        for (JsonElement e : state.array("grievances")) {
            JsonObject g = e.getAsJsonObject();
            if (State.str(g, "ModuleID").equals(moduleId) && State.str(g, "EmployeeID").equals(State.str(employee, "EmployeeID")))
                tickets.add(g);
        }
        tickets.sort((a, b) -> Long.compare(HomeEndpoints.number(State.str(b, "UnixTimestamp")), HomeEndpoints.number(State.str(a, "UnixTimestamp"))));
        JsonArray data = new JsonArray();
        for (JsonObject g : tickets)
            data.add(present(state, g));
        return Reply.ok(data, data.size() + " grievances").meta("Tags", tagTree(state, moduleId, ""));
    }

    /** A ticket as the list reads it: TagID and StatusID as objects, and its last message. */
    static JsonObject present(State state, JsonObject grievance) {
        JsonObject out = new JsonObject();
        out.addProperty("BroadcastID", State.str(grievance, "BroadcastID"));
        out.addProperty("ModuleID", State.str(grievance, "ModuleID"));
        JsonObject tag = new JsonObject();
        tag.addProperty("TagID", State.str(grievance, "TagID"));
        JsonObject stored = tag(state, State.str(grievance, "ModuleID"), State.str(grievance, "TagID"));
        tag.addProperty("TagName", stored == null ? State.str(grievance, "Title") : State.str(stored, "TagName"));
        out.add("TagID", tag);
        out.addProperty("Title", State.str(grievance, "Title"));
        out.addProperty("Description", State.str(grievance, "Description"));
        out.add("StatusID", grievance.get("StatusID").deepCopy());
        out.addProperty("UnixTimestamp", State.str(grievance, "UnixTimestamp"));
        out.add("UnreadByEmployee", grievance.get("UnreadByEmployee"));
        out.add("UnreadByAdmin", grievance.get("UnreadByAdmin"));
        out.add("Files", grievance.has("Files") ? grievance.get("Files").deepCopy() : new JsonArray());
        List<JsonObject> chats = chats(state, State.str(grievance, "BroadcastID"));
        JsonObject last = chats.isEmpty() ? null : chats.get(chats.size() - 1);
        if (last == null) {
            out.add("LastChat", JsonNull.INSTANCE);
            out.add("LastChatTimestamp", JsonNull.INSTANCE);
        } else {
            out.addProperty("LastChat", State.str(last, "TypeID").equals("1") ? "Picture" : State.str(last, "Response"));
            out.addProperty("LastChatTimestamp", State.str(last, "CustomTimezoneTimestamp"));
        }
        return out;
    }

    /** A message as the chat reads it; EmployeeID is null for the grievance team's messages. */
    static JsonObject presentChat(JsonObject chat) {
        JsonObject out = new JsonObject();
        out.addProperty("EntryID", State.str(chat, "EntryID"));
        JsonObject ticket = new JsonObject();
        ticket.addProperty("BroadcastID", State.str(chat, "GrievanceID"));
        ticket.addProperty("AdminID", State.str(chat, "AdminID"));
        out.add("BroadcastID", ticket);
        String employeeId = State.str(chat, "EmployeeID");
        if (employeeId.isEmpty())
            out.add("EmployeeID", JsonNull.INSTANCE);
        else
            out.addProperty("EmployeeID", employeeId);
        JsonObject type = new JsonObject();
        type.addProperty("TypeID", State.str(chat, "TypeID"));
        type.addProperty("TypeName", State.str(chat, "TypeID").equals("1") ? "Image" : "Text");
        out.add("TypeID", type);
        out.addProperty("Response", State.str(chat, "Response"));
        out.addProperty("IsDelivered", "true");
        out.addProperty("IsRead", State.str(chat, "IsRead"));
        out.addProperty("UnixTimestamp", State.str(chat, "UnixTimestamp"));
        out.addProperty("CustomTimezoneTimestamp", State.str(chat, "CustomTimezoneTimestamp"));
        return out;
    }

    /** Stores a message of the employee (or, with employeeId "", of the team) on the ticket. */
    static JsonObject addChat(State state, JsonObject grievance, String employeeId, String typeId, String response) {
        long now = System.currentTimeMillis() / 1000;
        JsonObject chat = new JsonObject();
        chat.addProperty("EntryID", String.valueOf(nextId(state, "grievanceChats", "EntryID")));
        chat.addProperty("GrievanceID", State.str(grievance, "BroadcastID"));
        chat.addProperty("EmployeeID", employeeId);
        chat.addProperty("AdminID", "");
        chat.addProperty("TypeID", typeId);
        chat.addProperty("Response", response);
        chat.addProperty("IsRead", "false");
        chat.addProperty("UnixTimestamp", String.valueOf(now));
        chat.addProperty("CustomTimezoneTimestamp", new SimpleDateFormat(HomeEndpoints.TIMESTAMP_FORMAT, Locale.US).format(new Date(now * 1000)));
        state.array("grievanceChats").add(chat);
        if (!employeeId.isEmpty())
            grievance.addProperty("UnreadByAdmin", true);
        return chat;
    }

    /** The ticket's messages by time, then EntryID. */
    static List<JsonObject> chats(State state, String grievanceId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : state.array("grievanceChats")) {
            if (State.str(e.getAsJsonObject(), "GrievanceID").equals(grievanceId))
                out.add(e.getAsJsonObject());
        }
        out.sort((a, b) -> {
            int c = Long.compare(HomeEndpoints.number(State.str(a, "UnixTimestamp")), HomeEndpoints.number(State.str(b, "UnixTimestamp")));
            return c != 0 ? c : Long.compare(HomeEndpoints.number(State.str(a, "EntryID")), HomeEndpoints.number(State.str(b, "EntryID")));
        });
        return out;
    }

    /** The logged-in employee's ticket with this id; 404 when there is none, 403 when it is someone else's. */
    static JsonObject own(State state, Call call, String grievanceId) {
        JsonObject grievance = state.find("grievances", "BroadcastID", grievanceId);
        if (grievance == null)
            throw Reply.failure(404, "No grievance " + grievanceId);
        if (!State.str(grievance, "EmployeeID").equals(call.employeeId()))
            throw Reply.failure(403, "Not your grievance");
        return grievance;
    }

    /** The module's tags under parentId ("" for the roots) by Priority, each with its Children. */
    static JsonArray tagTree(State state, String moduleId, String parentId) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : state.array("grievanceTags")) {
            JsonObject t = e.getAsJsonObject();
            if (State.str(t, "ModuleID").equals(moduleId) && State.str(t, "ParentTagID").equals(parentId))
                rows.add(t);
        }
        rows.sort((a, b) -> Long.compare(HomeEndpoints.number(State.str(a, "Priority")), HomeEndpoints.number(State.str(b, "Priority"))));
        JsonArray out = new JsonArray();
        for (JsonObject t : rows) {
            JsonObject tag = new JsonObject();
            tag.addProperty("TagID", State.str(t, "TagID"));
            tag.addProperty("TagName", State.str(t, "TagName"));
            if (parentId.isEmpty())
                tag.add("ParentTagID", JsonNull.INSTANCE);
            else
                tag.addProperty("ParentTagID", parentId);
            tag.addProperty("Priority", State.str(t, "Priority"));
            tag.add("Children", tagTree(state, moduleId, State.str(t, "TagID")));
            out.add(tag);
        }
        return out;
    }

    static JsonObject tag(State state, String moduleId, String tagId) {
        for (JsonElement e : state.array("grievanceTags")) {
            JsonObject t = e.getAsJsonObject();
            if (State.str(t, "ModuleID").equals(moduleId) && State.str(t, "TagID").equals(tagId))
                return t;
        }
        return null;
    }

    static boolean isGrievanceModule(State state, String moduleId) {
        JsonObject module = state.find("modules", "ModuleID", moduleId);
        return module != null && State.str(module, "ModuleName").equalsIgnoreCase("Grievance");
    }

    /** One more than the largest numeric value of key in the collection. */
    static long nextId(State state, String collection, String key) {
        long max = 0;
        for (JsonElement e : state.array(collection))
            max = Math.max(max, HomeEndpoints.number(State.str(e.getAsJsonObject(), key)));
        return max + 1;
    }
}
