/*
 * Stand-in for the app's backend (stubs/server): forms and tasks - the capture form of a "Capture"
 * module with its submissions, the employee search, share-it posts and custom to-dos
 * (server-api.md 4.8 O1-O3, 4.10 C1-C4).
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Collections: "captureFormFields" (the form of a Capture module, one field each, in the shape the
 * app reads: {ModuleID, FieldID, Priority, TagID, TypeID{TypeID, TypeName, Element},
 * FieldConfigurations[{ConfigurationID{ConfigurationID, ConfigurationName}, ConfigurationValue}]};
 * its tags are the module's rows of "tags"), "captureRecords" (submitted forms), "shareitPosts"
 * (posts with their files), "reportees" ({ManagerID, EmployeeID, EmployeeEmployeeID}). A custom
 * to-do is a "broadcasts" item of Type "CustomTodo" per assignee (AssignedTo), announced to the
 * assignee by a notification; the assignee's answer updates the item and notifies the approver of
 * an approval item (Type "CustomTodoApproval", in the CustomTodoApproval module).
 */
public class FormsEndpoints {
    /** Field configuration ids (server-api.md C1). */
    static final String LABEL = "1", DEFAULT = "3", MIN = "5", MAX = "6", REQUIRED = "7", OPTIONS = "9", OTHERS = "15", FILTER = "16";
    /** Field type ids: 1 short text, 2 long text, 3 numeric, 4/11/12/13 drop-downs, 5 date, 6 file, 7 geo. */
    static final String TYPE_NUMERIC = "3", TYPE_DATE = "5", TYPE_FILE = "6", TYPE_GEO = "7";

    public static void register(BackendServer server) {
        State state = server.state;

        // C2: a filled capture form (FormSubmitTask's multipart: ModuleID, FileNumber, one part per
        // answered field, "<FieldID>_Others", files "<FieldID>[i]"), checked against the form.
        server.route("POST", "/api/capture/form/record", call -> {
            String moduleId = call.required("ModuleID");
            List<JsonObject> fields = formFields(state, moduleId);
            if (fields.isEmpty())
                return Reply.error(404, "No form for module " + moduleId);
            State.Upload upload = call.upload();
            JsonObject values = new JsonObject();
            JsonObject files = new JsonObject();
            List<String> problems = new ArrayList<>();
            for (JsonObject field : fields) {
                String id = State.str(field, "FieldID");
                String label = config(field, LABEL);
                String type = State.str(field.getAsJsonObject("TypeID"), "TypeID");
                if (type.equals(TYPE_FILE)) {
                    JsonArray urls = new JsonArray();
                    for (State.StoredFile f : upload.files) {
                        if (f.field.startsWith(id + "["))
                            urls.add(state.fileUrl(f.name));
                    }
                    long min = isTrue(config(field, REQUIRED)) ? HomeEndpoints.number(config(field, MIN)) : 0;
                    long max = HomeEndpoints.number(config(field, MAX));
                    if (urls.size() < min)
                        problems.add(label + ": at least " + min + " files");
                    if (max > 0 && urls.size() > max)
                        problems.add(label + ": at most " + max + " files");
                    files.add(id, urls);
                    continue;
                }
                String value = upload.field(id).trim();
                String others = upload.field(id + "_Others").trim();
                if (value.isEmpty()) {
                    if (isTrue(config(field, REQUIRED)))
                        problems.add(label + " is required");
                    continue;
                }
                String problem = check(state, field, type, value, others);
                if (problem != null)
                    problems.add(label + ": " + problem);
                values.addProperty(id, value);
                if (!others.isEmpty())
                    values.addProperty(id + "_Others", others);
            }
            if (!problems.isEmpty())
                return Reply.error(400, String.join("; ", problems));
            JsonObject record = new JsonObject();
            record.addProperty("RecordID", String.valueOf(state.array("captureRecords").size() + 1));
            record.addProperty("ModuleID", moduleId);
            record.addProperty("EmployeeID", call.employeeId());
            record.addProperty("SubmittedAt", now());
            record.add("Values", values);
            record.add("Files", files);
            state.array("captureRecords").add(record);
            return Reply.ok(Reply.list(record.deepCopy()), "Thank you, your " + State.str(module(state, moduleId), "ModuleClientName") + " form has been submitted");
        });

        // C3: values of the users' Column containing Value (at least 3 letters), as strings.
        server.route("POST", "/api/employee/search", call -> {
            String column = call.required("Column");
            String value = call.required("Value");
            if (value.length() < 3)
                return Reply.error(400, "Type at least 3 letters");
            JsonArray data = new JsonArray();
            boolean known = false;
            for (JsonElement e : state.array("users")) {
                JsonObject user = e.getAsJsonObject();
                if (!user.has(column) || List.of(State.PRIVATE_USER_FIELDS).contains(column))
                    continue;
                known = true;
                String text = State.str(user, column);
                if (text.toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT)))
                    data.add(text);
            }
            if (!known)
                return Reply.error(400, "Cannot search by " + column);
            if (data.size() == 0)
                return Reply.error(404, "No employee matches " + value);
            return Reply.ok(data, data.size() + " found");
        });

        // C4: a share-it post (multipart: ModuleID, Title, Description, File[i] with FileNumber and
        // FileType per file).
        server.route("POST", "/api/shareit/record", call -> {
            String moduleId = call.required("ModuleID");
            if (module(state, moduleId) == null)
                return Reply.error(404, "No module " + moduleId);
            String title = call.field("Title").trim();
            if (title.isEmpty())
                return Reply.error(400, "Please add a subject");
            State.Upload upload = call.upload();
            List<String> numbers = upload.fields.getOrDefault("FileNumber", List.of());
            if (numbers.size() != upload.files.size())
                return Reply.error(400, upload.files.size() + " files but " + numbers.size() + " FileNumber parts");
            JsonObject post = new JsonObject();
            post.addProperty("PostID", String.valueOf(state.array("shareitPosts").size() + 1));
            post.addProperty("ModuleID", moduleId);
            post.addProperty("EmployeeID", call.employeeId());
            post.addProperty("Title", title);
            post.addProperty("Description", call.field("Description"));
            post.addProperty("CreatedAt", now());
            post.add("Files", attachments(state, upload));
            state.array("shareitPosts").add(post);
            return Reply.ok(Reply.list(post.deepCopy()), "Thank you for sharing \u201c" + title + "\u201d");
        });

        // O1: the logged-in manager's reportees.
        server.route("*", "/api/reportees/{userId}", call -> {
            JsonObject manager = HomeEndpoints.userOf(call);
            JsonArray data = new JsonArray();
            for (JsonObject r : reportees(state, State.str(manager, "EmployeeID"))) {
                JsonObject user = state.user(State.str(r, "EmployeeID"));
                JsonObject out = new JsonObject();
                out.addProperty("EmployeeID", State.str(user, "EmployeeID"));
                out.addProperty("EmployeeEmployeeID", State.str(r, "EmployeeEmployeeID"));
                out.addProperty("EmployeeName", State.str(user, "EmployeeName"));
                data.add(out);
            }
            if (data.size() == 0)
                return Reply.error(404, "No user mapped");
            return Reply.ok(data, data.size() + " reportees");
        });

        // O2: a custom to-do for each of the manager's reportees in Employees.
        server.route("POST", "/api/customtodo/create", call -> {
            if (!call.required("EmployeeID").equals(call.employeeId()))
                return Reply.error(403, "A to-do is assigned by the logged-in employee");
            String moduleId = call.required("ModuleID");
            String title = call.required("Title");
            String deadline = call.field("Deadline").trim();
            if (!deadline.isEmpty() && parse(deadline, "yyyy-MM-dd HH:mm:ss") == null && parse(deadline, "yyyy-MM-dd") == null)
                return Reply.error(400, "Deadline " + deadline + " is not a date");
            JsonArray employees = ListEndpoints.list(call.object(), "Employees");
            if (employees.size() == 0)
                return Reply.error(400, "Please select users");
            List<JsonObject> mine = reportees(state, call.employeeId());
            JsonArray created = new JsonArray();
            for (JsonElement e : employees) {
                String employeeId = e.getAsString();
                if (mine.stream().noneMatch(r -> State.str(r, "EmployeeID").equals(employeeId)))
                    return Reply.error(403, employeeId + " does not report to you");
            }
            for (JsonElement e : employees) {
                JsonObject assignee = state.user(e.getAsString());
                JsonObject todo = new JsonObject();
                todo.addProperty("ModuleID", moduleId);
                todo.addProperty("BroadcastID", String.valueOf(nextBroadcastId(state)));
                todo.addProperty("Type", "CustomTodo");
                todo.addProperty("Title", title);
                todo.addProperty("Description", call.field("Description"));
                todo.addProperty("TagName", call.field("TagName"));
                todo.addProperty("By", State.str(call.employee, "EmployeeName"));
                todo.addProperty("SentDate", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
                todo.addProperty("UnixTimestamp", String.valueOf(System.currentTimeMillis() / 1000));
                todo.addProperty("Deadline", deadline);
                todo.addProperty("IsApproved", "0");
                todo.addProperty("ApproverID", call.employeeId());
                todo.addProperty("ApproverName", State.str(call.employee, "EmployeeName"));
                todo.addProperty("ApproverRemark", "");
                todo.addProperty("ReporteeRemark", "");
                todo.addProperty("SubmittedBy", "");
                todo.addProperty("SubmittedByEmpID", "");
                todo.add("Attachments", new JsonArray());
                todo.addProperty("AssignedTo", State.str(assignee, "EmployeeID"));
                todo.addProperty("GroupID", "0");
                todo.addProperty("GroupType", "0");
                todo.addProperty("IsCommentEnabled", "false");
                todo.add("FileInfo", new JsonArray());
                state.array("broadcasts").add(todo);
                notify(state, State.str(assignee, "EmployeeID"), todo, "CustomTodo", "New to-do: " + title,
                        State.str(call.employee, "EmployeeName") + " assigned you a to-do");
                created.add(todo.deepCopy());
            }
            return Reply.ok(created, "To-do assigned to " + created.size() + (created.size() == 1 ? " user" : " users"));
        });

        // O3: the assignee's answer (multipart: ModuleID, BroadcastID, ReporteeRemark, File[i]).
        server.route("POST", "/api/customtodo/record", call -> {
            JsonObject todo = ListEndpoints.item(state, call.required("ModuleID"), call.required("BroadcastID"));
            if (todo == null || !State.str(todo, "Type").equals("CustomTodo"))
                return Reply.error(404, "No such to-do");
            if (!State.str(todo, "AssignedTo").equals(call.employeeId()))
                return Reply.error(403, "This to-do is not assigned to you");
            if (State.str(todo, "IsApproved").equals("2"))
                return Reply.error(409, "This to-do is already approved");
            State.Upload upload = call.upload();
            List<String> numbers = upload.fields.getOrDefault("FileNumber", List.of());
            if (numbers.size() != upload.files.size())
                return Reply.error(400, upload.files.size() + " files but " + numbers.size() + " FileNumber parts");
            String remark = call.field("ReporteeRemark").trim();
            if (remark.isEmpty() && upload.files.isEmpty())
                return Reply.error(400, "Please add a remark or a file");
            todo.addProperty("IsApproved", "1");
            todo.addProperty("ReporteeRemark", remark);
            todo.addProperty("SubmittedBy", State.str(call.employee, "EmployeeName"));
            todo.addProperty("SubmittedByEmpID", call.employeeId());
            todo.add("Attachments", attachments(state, upload));
            notify(state, State.str(todo, "ApproverID"), approvalItem(state, todo), "CustomTodoApproval",
                    "To-do submitted: " + State.str(todo, "Title"), State.str(call.employee, "EmployeeName") + " submitted the to-do");
            return Reply.ok(Reply.list(todo.deepCopy()), "Your to-do has been submitted for approval");
        });
    }

    /** The approver's item of a submitted to-do: a copy in the CustomTodoApproval module (TodoID = the to-do), replaced on each submission. */
    static JsonObject approvalItem(State state, JsonObject todo) {
        JsonObject old = state.find("broadcasts", "TodoID", State.str(todo, "BroadcastID"));
        JsonObject approval = todo.deepCopy();
        approval.addProperty("ModuleID", State.str(state.find("modules", "ModuleName", "CustomTodoApproval"), "ModuleID"));
        approval.addProperty("BroadcastID", old == null ? String.valueOf(nextBroadcastId(state)) : State.str(old, "BroadcastID"));
        approval.addProperty("Type", "CustomTodoApproval");
        approval.addProperty("TodoID", State.str(todo, "BroadcastID"));
        if (old != null)
            state.array("broadcasts").remove(old);
        state.array("broadcasts").add(approval);
        return approval;
    }

    /** True when moduleId is a Capture module with a form: its list path answers with the form. */
    static boolean isFormModule(State state, String moduleId) {
        return State.str(module(state, moduleId), "ModuleName").equalsIgnoreCase("Capture") && !formFields(state, moduleId).isEmpty();
    }

    /** C1: the form's fields by Priority (data) and its tags (meta.Tags). */
    static Reply form(State state, Call call) {
        ListEndpoints.employeeOf(call);
        String moduleId = call.param("moduleId");
        JsonArray data = new JsonArray();
        for (JsonObject field : formFields(state, moduleId))
            data.add(field.deepCopy());
        Reply reply = Reply.ok(data, data.size() + " fields");
        reply.meta("Tags", ListEndpoints.tags(state, moduleId));
        return reply;
    }

    static List<JsonObject> formFields(State state, String moduleId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : state.array("captureFormFields")) {
            if (State.str(e.getAsJsonObject(), "ModuleID").equals(moduleId))
                out.add(e.getAsJsonObject());
        }
        out.sort((a, b) -> Long.compare(HomeEndpoints.number(State.str(a, "Priority")), HomeEndpoints.number(State.str(b, "Priority"))));
        return out;
    }

    /** ConfigurationValue of a field's configuration id, "" when absent. */
    static String config(JsonObject field, String configurationId) {
        for (JsonElement e : field.getAsJsonArray("FieldConfigurations")) {
            JsonObject c = e.getAsJsonObject();
            if (State.str(c.getAsJsonObject("ConfigurationID"), "ConfigurationID").equals(configurationId))
                return State.str(c, "ConfigurationValue");
        }
        return "";
    }

    /** What is wrong with a non-empty answer of a field, or null. */
    static String check(State state, JsonObject field, String type, String value, String others) {
        long max = HomeEndpoints.number(config(field, MAX));
        switch (type) {
            case TYPE_DATE:
                return parse(value, "dd/MM/yyyy") == null ? "not a dd/MM/yyyy date" : null;
            case TYPE_GEO:
                return value.matches("-?\\d+(\\.\\d+)?,-?\\d+(\\.\\d+)?") ? null : "not a latitude,longitude";
            case TYPE_NUMERIC:
                if (!value.matches("\\d+"))
                    return "not a number";
                break;
            default:
                break;
        }
        String options = config(field, OPTIONS);
        if (!options.isEmpty()) {
            List<String> allowed = new ArrayList<>();
            for (String o : options.split(","))
                allowed.add(o.trim());
            String othersOption = config(field, OTHERS);
            for (String chosen : value.split(",")) {
                if (!allowed.contains(chosen.trim()) && !(chosen.trim().equals(othersOption) && !others.isEmpty()))
                    return "\u201c" + chosen + "\u201d is not an option";
            }
            return null;
        }
        String column = config(field, FILTER);
        if (!column.isEmpty() && state.find("users", column, value) == null)
            return "no employee " + value;
        String min = config(field, MIN);
        if (!min.isEmpty() && value.length() < HomeEndpoints.number(min))
            return "at least " + min + " characters";
        if (max > 0 && value.length() > max)
            return "at most " + max + " characters";
        return null;
    }

    /** The upload's files as {Name, Type, RemoteURL, Size} (Type from the extension). */
    static JsonArray attachments(State state, State.Upload upload) {
        JsonArray out = new JsonArray();
        for (State.StoredFile f : upload.files) {
            JsonObject a = new JsonObject();
            a.addProperty("Name", f.originalName);
            a.addProperty("Type", fileType(f.originalName));
            a.addProperty("RemoteURL", state.fileUrl(f.name));
            a.addProperty("Size", String.valueOf(f.bytes.length));
            out.add(a);
        }
        return out;
    }

    static String fileType(String name) {
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
        switch (ext) {
            case "jpg": case "jpeg": case "png": return "image";
            case "mp4": return "video";
            case "mp3": return "audio";
            case "pdf": return "pdf";
            case "ppt": case "pptx": return "ppt";
            case "xls": case "xlsx": return "xls";
            default: return "doc";
        }
    }

    static List<JsonObject> reportees(State state, String managerId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : state.array("reportees")) {
            JsonObject r = e.getAsJsonObject();
            if (State.str(r, "ManagerID").equals(managerId) && state.user(State.str(r, "EmployeeID")) != null)
                out.add(r);
        }
        return out;
    }

    /** A notification of the item for one employee (TypeID.TypeName = the type the app opens it as). */
    static void notify(State state, String employeeId, JsonObject item, String typeName, String title, String message) {
        long max = 0;
        for (JsonElement e : state.array("notifications"))
            max = Math.max(max, HomeEndpoints.number(State.str(e.getAsJsonObject(), "EntryID")));
        JsonObject n = new JsonObject();
        n.addProperty("EntryID", String.valueOf(max + 1));
        n.addProperty("EmployeeID", employeeId);
        n.addProperty("Title", title);
        n.addProperty("Message", message);
        n.addProperty("ModuleID", State.str(item, "ModuleID"));
        n.addProperty("BroadcastID", State.str(item, "BroadcastID"));
        n.addProperty("IsRead", "false");
        n.addProperty("CustomTimezoneTimestamp", now());
        JsonObject type = new JsonObject();
        type.addProperty("TypeName", typeName);
        n.add("TypeID", type);
        n.addProperty("TagHierarchy", "");
        state.array("notifications").add(n);
    }

    static long nextBroadcastId(State state) {
        long max = 0;
        for (JsonElement e : state.array("broadcasts"))
            max = Math.max(max, HomeEndpoints.number(State.str(e.getAsJsonObject(), "BroadcastID")));
        return max + 1;
    }

    static JsonObject module(State state, String moduleId) {
        return state.find("modules", "ModuleID", moduleId);
    }

    static Date parse(String text, String pattern) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    static String now() {
        return new SimpleDateFormat(HomeEndpoints.TIMESTAMP_FORMAT, Locale.US).format(new Date());
    }

    static boolean isTrue(String s) {
        return ListEndpoints.isTrue(s);
    }
}
