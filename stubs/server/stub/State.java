/*
 * Stand-in for the app's backend (stubs/server): the in-memory state it answers from.
 * Seeded from /stub/seed.json at start; every endpoint reads and changes it.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * All state of the stand-in. Collections are JSON arrays kept in {@link #data} under their seed
 * name ("users", "notifications", ...) next to the ones endpoints fill ("statistics",
 * "fileStatistics"); a new seed collection needs no code here, only {@code array(name)}.
 * The server handles each request while holding this object's monitor.
 */
public class State {
    /** User fields that are never sent back to the app. */
    public static final String[] PRIVATE_USER_FIELDS = {"Password", "MPIN"};

    /** Seed collections and collections filled by endpoints, by name. */
    public final JsonObject data;
    /** Files served under /files/{name}: seeded files and uploads, by stored name. */
    public final Map<String, StoredFile> files = new LinkedHashMap<>();
    /** Logged-in sessions by each of their tokens (auth, access and API token). */
    public final Map<String, Session> sessions = new HashMap<>();
    /** Pending OTP codes by lower-case user name. */
    public final Map<String, String> otps = new HashMap<>();
    /** Every multipart upload in arrival order. */
    public final List<Upload> uploads = new ArrayList<>();
    /** Every request in arrival order. */
    public final List<LoggedRequest> requests = new ArrayList<>();
    /** The server's own address, "http://127.0.0.1:port". */
    public final String baseUrl;

    private final SecureRandom random = new SecureRandom();
    private int uploadCount = 0;

    /** Parses the seed text (with "${server}" replaced by baseUrl) and loads its files. */
    public State(String seedText, String baseUrl) {
        this.baseUrl = baseUrl;
        this.data = JsonParser.parseString(seedText.replace("${server}", baseUrl)).getAsJsonObject();
        for (JsonElement e : array("files")) {
            JsonObject f = e.getAsJsonObject();
            byte[] bytes = f.has("Base64")
                    ? Base64.getDecoder().decode(str(f, "Base64"))
                    : str(f, "Text").getBytes(StandardCharsets.UTF_8);
            addFile(str(f, "Name"), str(f, "ContentType"), bytes);
        }
    }

    /** The collection called name, created empty when neither the seed nor an endpoint made it. */
    public JsonArray array(String name) {
        if (!data.has(name) || !data.get(name).isJsonArray())
            data.add(name, new JsonArray());
        return data.getAsJsonArray(name);
    }

    /** First object of a collection whose key has the given string value, or null. */
    public JsonObject find(String collection, String key, String value) {
        for (JsonElement e : array(collection)) {
            if (e.isJsonObject() && str(e.getAsJsonObject(), key).equals(value))
                return e.getAsJsonObject();
        }
        return null;
    }

    /** The user whose EmployeeID or UserID is id, or null. */
    public JsonObject user(String id) {
        JsonObject u = find("users", "EmployeeID", id);
        return u != null ? u : find("users", "UserID", id);
    }

    /** The user with this login name (case-insensitive), or null. */
    public JsonObject userByName(String userName) {
        for (JsonElement e : array("users")) {
            JsonObject u = e.getAsJsonObject();
            if (str(u, "UserName").equalsIgnoreCase(userName.trim()))
                return u;
        }
        return null;
    }

    /** Copy of a user without the private fields, as sent to the app. */
    public JsonObject publicEmployee(JsonObject user) {
        JsonObject copy = user.deepCopy();
        for (String key : PRIVATE_USER_FIELDS)
            copy.remove(key);
        return copy;
    }

    /** Random token of 32 hex digits. */
    public String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b)
            sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** Random 6-digit code. */
    public String newCode() {
        return String.format("%06d", random.nextInt(1_000_000));
    }

    /** Starts a session for the user with fresh auth, access and API tokens. */
    public Session newSession(JsonObject user) {
        Session s = new Session(str(user, "EmployeeID"), newToken(), newToken(), newToken());
        sessions.put(s.authToken, s);
        sessions.put(s.accessToken, s);
        sessions.put(s.apiToken, s);
        return s;
    }

    /** The session one of whose tokens is token, or null. */
    public Session session(String token) {
        return token == null || token.isEmpty() ? null : sessions.get(token);
    }

    /** Drops all tokens of the session. */
    public void endSession(Session s) {
        sessions.remove(s.authToken);
        sessions.remove(s.accessToken);
        sessions.remove(s.apiToken);
    }

    /** The OTP last sent to this user name and not yet used, or null. */
    public String otp(String userName) {
        return otps.get(userName.trim().toLowerCase());
    }

    /** Adds a file served at {@link #fileUrl(String)}. */
    public StoredFile addFile(String name, String contentType, byte[] bytes) {
        if (contentType == null || contentType.isEmpty())
            contentType = URLConnection.guessContentTypeFromName(name);
        if (contentType == null)
            contentType = "application/octet-stream";
        StoredFile f = new StoredFile(name, contentType, bytes);
        files.put(name, f);
        return f;
    }

    /** Download address of a stored file on this server. */
    public String fileUrl(String name) {
        return baseUrl + "/files/" + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** Keeps the fields and files of a multipart request; each file becomes downloadable. */
    public Upload storeUpload(String path, Multipart form, String employeeId) {
        uploadCount++;
        Upload up = new Upload(path, employeeId, form.fields());
        for (Multipart.Part p : form.files()) {
            String safe = p.filename.replaceAll("[^A-Za-z0-9._-]", "_");
            String name = "upload-" + uploadCount + "-" + up.files.size() + "-" + (safe.isEmpty() ? "file" : safe);
            StoredFile f = addFile(name, p.contentType, p.data);
            f.originalName = p.filename;
            f.field = p.name;
            up.files.add(f);
        }
        uploads.add(up);
        return up;
    }

    /** Number of employees holding this action on this item (statistics collection). */
    public int actionCount(String moduleId, String broadcastId, String actionId) {
        int n = 0;
        for (JsonElement e : array("statistics")) {
            JsonObject s = e.getAsJsonObject();
            if (str(s, "ModuleID").equals(moduleId) && str(s, "BroadcastID").equals(broadcastId)
                    && str(s, "ActionID").equals(actionId))
                n++;
        }
        return n;
    }

    /** {ModuleID, BroadcastID, Actions:[{ActionID, Total}]} for one item, from the stored actions. */
    public JsonObject actionTotals(String moduleId, String broadcastId) {
        Map<String, Integer> totals = new LinkedHashMap<>();
        for (JsonElement e : array("statistics")) {
            JsonObject s = e.getAsJsonObject();
            if (str(s, "ModuleID").equals(moduleId) && str(s, "BroadcastID").equals(broadcastId))
                totals.merge(str(s, "ActionID"), 1, Integer::sum);
        }
        JsonArray actions = new JsonArray();
        for (Map.Entry<String, Integer> t : totals.entrySet()) {
            JsonObject a = new JsonObject();
            a.addProperty("ActionID", t.getKey());
            a.addProperty("Total", t.getValue());
            actions.add(a);
        }
        JsonObject item = new JsonObject();
        item.addProperty("ModuleID", moduleId);
        item.addProperty("BroadcastID", broadcastId);
        item.add("Actions", actions);
        return item;
    }

    /** Logged requests whose path is path (tests); under the lock that the server holds while it logs one. */
    public synchronized List<LoggedRequest> requestsTo(String path) {
        List<LoggedRequest> out = new ArrayList<>();
        for (LoggedRequest r : requests) {
            if (r.path.equals(path))
                out.add(r);
        }
        return out;
    }

    /** String value of a member ("" when absent or null; numbers and booleans as text). */
    public static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull())
            return "";
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** One logged-in session; each of its three tokens identifies the employee. */
    public static class Session {
        public final String employeeId, authToken, accessToken, apiToken;

        public Session(String employeeId, String authToken, String accessToken, String apiToken) {
            this.employeeId = employeeId;
            this.authToken = authToken;
            this.accessToken = accessToken;
            this.apiToken = apiToken;
        }
    }

    /** A file the server serves. */
    public static class StoredFile {
        public final String name, contentType;
        public final byte[] bytes;
        /** For uploads: the file name and the part name the app sent. */
        public String originalName = "", field = "";

        public StoredFile(String name, String contentType, byte[] bytes) {
            this.name = name;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** One multipart request as received: its path, string fields and stored files. */
    public static class Upload {
        public final String path, employeeId;
        public final Map<String, List<String>> fields;
        public final List<StoredFile> files = new ArrayList<>();

        public Upload(String path, String employeeId, Map<String, List<String>> fields) {
            this.path = path;
            this.employeeId = employeeId;
            this.fields = fields;
        }

        /** First value of a string field, "" when absent. */
        public String field(String name) {
            List<String> v = fields.get(name);
            return v == null || v.isEmpty() ? "" : v.get(0);
        }
    }

    /** One request as received. */
    public static class LoggedRequest {
        public final String method, path, query;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        public LoggedRequest(String method, String path, String query, Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        /** First value of a header, case-insensitive, or null. */
        public String header(String name) {
            for (Map.Entry<String, List<String>> h : headers.entrySet()) {
                if (h.getKey().equalsIgnoreCase(name) && !h.getValue().isEmpty())
                    return h.getValue().get(0);
            }
            return null;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }
}
