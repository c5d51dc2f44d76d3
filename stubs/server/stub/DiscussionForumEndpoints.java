/*
 * Stand-in for the app's backend (stubs/server): the discussion forum (server-api.md 4.7, D1-D8,
 * and the new-post call D9 of AskInForumActivity).
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Collections: "forumTopics" ({ModuleID, BroadcastID, TagID, Title, Description, EmployeeID,
 * UnixTimestamp, FileInfo[]}), "forumReplies" (comment objects {EntryID, ModuleID, BroadcastID,
 * EmployeeID, EmployeeName, EmployeeProfilePictureURL, Comment, CreatedAt, CustomTimezoneTimestamp,
 * FileInfo[]}), "forumReplyLikes" ({ReplyID, EmployeeID}) and "forumReports" ({ReplyID, BroadcastID,
 * ModuleID, EmployeeID}). A topic's read and like state and its like count come from the Read and
 * Like statistics the app sends for it (collection "statistics").
 */
public class DiscussionForumEndpoints {
    /** Topics per list page and replies per reply page. */
    public static final int PAGE_SIZE = 10;

    public static void register(BackendServer server) {
        State state = server.state;

        // D1: one page of the forum: "latest" (newest first, paged by BroadcastID), "trending"
        // (most liked, then most replied; paged by count) or "search" (SearchKeyword in the title
        // or text; paged by count).
        server.route("POST", "/api/discussion-forum/list", call -> {
            String moduleId = call.required("ModuleID");
            forumModule(state, moduleId);
            String listType = call.field("ListType").trim().toLowerCase(Locale.US);
            String keyword = call.field("SearchKeyword").trim().toLowerCase(Locale.US);
            if (listType.equals("search") && keyword.isEmpty())
                return Reply.error(400, "SearchKeyword is required");
            String type = call.field("Type"), offset = call.field("Offset").trim();
            List<JsonObject> topics = new ArrayList<>();
            for (JsonElement e : state.array("forumTopics")) {
                JsonObject t = e.getAsJsonObject();
                if (!State.str(t, "ModuleID").equals(moduleId))
                    continue;
                if (listType.equals("search") && !State.str(t, "Title").toLowerCase(Locale.US).contains(keyword)
                        && !State.str(t, "Description").toLowerCase(Locale.US).contains(keyword))
                    continue;
                long id = HomeEndpoints.number(State.str(t, "BroadcastID"));
                if (listType.equals("latest") && !offset.isEmpty()
                        && ((type.equals("Older") && id >= HomeEndpoints.number(offset))
                        || (type.equals("Newer") && id <= HomeEndpoints.number(offset))))
                    continue;
                topics.add(t);
            }
            String likeId = ListEndpoints.actionId(state, "Like");
            topics.sort((a, b) -> {
                if (listType.equals("trending")) {
                    int c = Integer.compare(state.actionCount(moduleId, State.str(b, "BroadcastID"), likeId),
                            state.actionCount(moduleId, State.str(a, "BroadcastID"), likeId));
                    if (c == 0)
                        c = Integer.compare(replies(state, State.str(b, "BroadcastID")).size(), replies(state, State.str(a, "BroadcastID")).size());
                    if (c != 0)
                        return c;
                }
                return Long.compare(HomeEndpoints.number(State.str(b, "BroadcastID")), HomeEndpoints.number(State.str(a, "BroadcastID")));
            });
            int skip = listType.equals("latest") ? 0 : (int) Math.min(topics.size(), HomeEndpoints.number(offset));
            JsonArray data = new JsonArray();
            for (JsonObject t : topics.subList(skip, Math.min(topics.size(), skip + PAGE_SIZE)))
                data.add(present(state, t, call.employeeId()));
            return Reply.ok(data, data.size() + " topics");
        });

        // D2: one topic with its first page of replies.
        server.route("*", "/api/discussion-forum/topic/{employeeId}/{topicId}", call -> {
            ListEndpoints.employeeOf(call);
            JsonObject topic = topic(state, call.param("topicId"));
            return Reply.ok(Reply.list(present(state, topic, call.employeeId())), "1 topic");
        });

        // D3: the topic's replies older than ReplyID (all from the newest when it is empty).
        server.route("POST", "/api/discussion-forum/reply/bulk/fetch", call -> {
            JsonObject topic = topic(state, call.required("BroadcastID"));
            String before = call.field("ReplyID").trim();
            JsonArray data = new JsonArray();
            for (JsonObject r : replies(state, State.str(topic, "BroadcastID"))) {
                if (data.size() < PAGE_SIZE && (before.isEmpty() || HomeEndpoints.number(State.str(r, "EntryID")) < HomeEndpoints.number(before)))
                    data.add(presentReply(state, r, call.employeeId()));
            }
            return Reply.ok(data, data.size() + " replies");
        });

        // D4: a reply (multipart): text in Reply and/or attached File parts; data = the reply.
        server.route("POST", "/api/discussion-forum/reply/create", call -> {
            JsonObject topic = topic(state, call.required("BroadcastID"));
            State.Upload upload = call.upload();
            String text = call.field("Reply").trim();
            if (text.isEmpty() && upload.files.isEmpty())
                return Reply.error(400, "Reply or File is required");
            String now = new SimpleDateFormat(HomeEndpoints.TIMESTAMP_FORMAT, Locale.US).format(new Date());
            JsonObject reply = new JsonObject();
            reply.addProperty("EntryID", String.valueOf(GrievanceEndpoints.nextId(state, "forumReplies", "EntryID")));
            reply.addProperty("ModuleID", State.str(topic, "ModuleID"));
            reply.addProperty("BroadcastID", State.str(topic, "BroadcastID"));
            reply.addProperty("EmployeeID", call.employeeId());
            reply.addProperty("EmployeeName", State.str(call.employee, "EmployeeName"));
            reply.addProperty("EmployeeProfilePictureURL", State.str(call.employee, "EmployeeProfilePictureURL"));
            reply.addProperty("Comment", text);
            reply.addProperty("CreatedAt", now);
            reply.addProperty("CustomTimezoneTimestamp", now);
            JsonArray files = new JsonArray();
            for (State.StoredFile f : upload.files) {
                JsonObject file = new JsonObject();
                file.addProperty("FileID", f.name);
                file.addProperty("Name", f.originalName);
                file.addProperty("Type", f.contentType.startsWith("video") ? "video" : "image");
                file.addProperty("RemoteURL", state.fileUrl(f.name));
                file.addProperty("Size", String.valueOf(f.bytes.length));
                files.add(file);
            }
            reply.add("FileInfo", files);
            state.array("forumReplies").add(reply);
            return Reply.ok(presentReply(state, reply, call.employeeId()), "Reply posted");
        });

        // D5: the employee deletes one of their replies (with its likes).
        server.route("DELETE", "/api/discussion-forum/reply/delete", call -> {
            JsonObject reply = reply(state, call.required("ReplyID"));
            if (!State.str(reply, "EmployeeID").equals(call.employeeId()))
                return Reply.error(403, "Only your own replies can be deleted");
            state.array("forumReplies").remove(reply);
            removeLikes(state, State.str(reply, "EntryID"), null);
            return Reply.ok("Reply deleted");
        });

        // D6: the employee reports a reply (once).
        server.route("POST", "/api/discussion-forum/reply/report", call -> {
            JsonObject reply = reply(state, call.required("ReplyID"));
            for (JsonElement e : state.array("forumReports")) {
                JsonObject r = e.getAsJsonObject();
                if (State.str(r, "ReplyID").equals(State.str(reply, "EntryID")) && State.str(r, "EmployeeID").equals(call.employeeId()))
                    return Reply.ok("You have already reported this reply");
            }
            JsonObject report = new JsonObject();
            report.addProperty("ReplyID", State.str(reply, "EntryID"));
            report.addProperty("BroadcastID", State.str(reply, "BroadcastID"));
            report.addProperty("ModuleID", State.str(reply, "ModuleID"));
            report.addProperty("EmployeeID", call.employeeId());
            state.array("forumReports").add(report);
            return Reply.ok("Thank you, the reply has been reported");
        });

        // D7 / D8: the employee likes a reply, or takes the like back.
        server.route("PUT", "/api/discussion-forum/reply/like", call -> {
            JsonObject reply = reply(state, call.required("ReplyID"));
            if (!likes(state, State.str(reply, "EntryID"), call.employeeId())) {
                JsonObject like = new JsonObject();
                like.addProperty("ReplyID", State.str(reply, "EntryID"));
                like.addProperty("EmployeeID", call.employeeId());
                state.array("forumReplyLikes").add(like);
            }
            return Reply.ok(Reply.list(presentReply(state, reply, call.employeeId())), "Liked");
        });
        server.route("DELETE", "/api/discussion-forum/reply/like/revert", call -> {
            JsonObject reply = reply(state, call.required("ReplyID"));
            if (!removeLikes(state, State.str(reply, "EntryID"), call.employeeId()))
                return Reply.error(404, "This reply is not liked");
            return Reply.ok(Reply.list(presentReply(state, reply, call.employeeId())), "Like removed");
        });

        // D9 (AskInForumActivity): a new topic of the employee in one of the forum's tags.
        server.route("POST", "/api/discussion-forum/create", call -> {
            String moduleId = call.required("ModuleID");
            JsonObject module = forumModule(state, moduleId);
            String tagId = call.field("TagID").trim();
            if (!tagId.isEmpty() && !hasTag(module, tagId))
                return Reply.error(400, "Unknown tag " + tagId);
            JsonObject topic = new JsonObject();
            topic.addProperty("ModuleID", moduleId);
            topic.addProperty("BroadcastID", String.valueOf(GrievanceEndpoints.nextId(state, "forumTopics", "BroadcastID")));
            topic.addProperty("TagID", tagId);
            topic.addProperty("Title", call.required("Title"));
            topic.addProperty("Description", call.required("Description"));
            topic.addProperty("EmployeeID", call.employeeId());
            topic.addProperty("UnixTimestamp", String.valueOf(System.currentTimeMillis() / 1000));
            topic.add("FileInfo", new JsonArray());
            state.array("forumTopics").add(topic);
            return Reply.ok(Reply.list(present(state, topic, call.employeeId())), "Your post has been published");
        });
    }

    /** A topic as sent to the employee: author, dates, read/like state, counts, first replies. */
    static JsonObject present(State state, JsonObject topic, String employeeId) {
        JsonObject out = topic.deepCopy();
        String moduleId = State.str(topic, "ModuleID"), id = State.str(topic, "BroadcastID");
        JsonObject author = state.user(State.str(topic, "EmployeeID"));
        Date sent = new Date(HomeEndpoints.number(State.str(topic, "UnixTimestamp")) * 1000);
        out.addProperty("By", State.str(author, "EmployeeName"));
        out.addProperty("CreatedByProfilePicture", State.str(author, "EmployeeProfilePictureURL"));
        out.addProperty("SentDate", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(sent));
        out.addProperty("SentTime", new SimpleDateFormat("HH:mm:ss", Locale.US).format(sent));
        out.addProperty("SentOn", new SimpleDateFormat(HomeEndpoints.TIMESTAMP_FORMAT, Locale.US).format(sent));
        String read = ListEndpoints.actionId(state, "Read"), like = ListEndpoints.actionId(state, "Like");
        out.addProperty("IsRead", String.valueOf(ListEndpoints.employeeHas(state, employeeId, moduleId, id, read)));
        out.addProperty("IsLiked", String.valueOf(ListEndpoints.employeeHas(state, employeeId, moduleId, id, like)));
        out.addProperty("LikeCount", String.valueOf(state.actionCount(moduleId, id, like)));
        List<JsonObject> replies = replies(state, id);
        out.addProperty("ReplyCount", String.valueOf(replies.size()));
        JsonArray first = new JsonArray();
        for (JsonObject r : replies.subList(0, Math.min(PAGE_SIZE, replies.size())))
            first.add(presentReply(state, r, employeeId));
        out.add("Replies", first);
        return out;
    }

    /** A reply with its like count and whether this employee likes it. */
    static JsonObject presentReply(State state, JsonObject reply, String employeeId) {
        JsonObject out = reply.deepCopy();
        int count = 0;
        for (JsonElement e : state.array("forumReplyLikes")) {
            if (State.str(e.getAsJsonObject(), "ReplyID").equals(State.str(reply, "EntryID")))
                count++;
        }
        out.addProperty("LikeCount", String.valueOf(count));
        out.addProperty("IsLiked", String.valueOf(likes(state, State.str(reply, "EntryID"), employeeId)));
        return out;
    }

    /** The topic's replies, newest first. */
    static List<JsonObject> replies(State state, String topicId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : state.array("forumReplies")) {
            if (State.str(e.getAsJsonObject(), "BroadcastID").equals(topicId))
                out.add(e.getAsJsonObject());
        }
        out.sort((a, b) -> Long.compare(HomeEndpoints.number(State.str(b, "EntryID")), HomeEndpoints.number(State.str(a, "EntryID"))));
        return out;
    }

    static boolean likes(State state, String replyId, String employeeId) {
        for (JsonElement e : state.array("forumReplyLikes")) {
            JsonObject l = e.getAsJsonObject();
            if (State.str(l, "ReplyID").equals(replyId) && State.str(l, "EmployeeID").equals(employeeId))
                return true;
        }
        return false;
    }

    /** Removes the reply's likes (of this employee, or of everyone with null); true when one was removed. */
    static boolean removeLikes(State state, String replyId, String employeeId) {
        boolean removed = false;
        for (Iterator<JsonElement> it = state.array("forumReplyLikes").iterator(); it.hasNext(); ) {
            JsonObject l = it.next().getAsJsonObject();
            if (State.str(l, "ReplyID").equals(replyId) && (employeeId == null || State.str(l, "EmployeeID").equals(employeeId))) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    static JsonObject topic(State state, String topicId) {
        JsonObject topic = state.find("forumTopics", "BroadcastID", topicId);
        if (topic == null)
            throw Reply.failure(404, "No topic " + topicId);
        return topic;
    }

    static JsonObject reply(State state, String replyId) {
        JsonObject reply = state.find("forumReplies", "EntryID", replyId);
        if (reply == null)
            throw Reply.failure(404, "No reply " + replyId);
        return reply;
    }

    /** The module, which must be a discussion forum; 404 otherwise. */
    static JsonObject forumModule(State state, String moduleId) {
        JsonObject module = state.find("modules", "ModuleID", moduleId);
        if (module == null || !State.str(module, "ModuleName").equalsIgnoreCase("DiscussionForum"))
            throw Reply.failure(404, "No discussion forum " + moduleId);
        return module;
    }

    static boolean hasTag(JsonObject module, String tagId) {
        if (!module.has("BroadcastTags") || !module.get("BroadcastTags").isJsonArray())
            return false;
        for (JsonElement e : module.getAsJsonArray("BroadcastTags")) {
            if (State.str(e.getAsJsonObject(), "TagID").equals(tagId))
                return true;
        }
        return false;
    }
}
