/*
 * Stand-in for the app's backend (stubs/server): one request as an endpoint sees it.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Method, path, path parameters, query, headers and body of a request, and who sent it. */
public class Call {
    public final String method, path;
    /** Path parameters named in the route pattern, decoded. */
    public final Map<String, String> params;
    /** Query parameters (first value each), decoded. */
    public final Map<String, String> query;
    public final Headers headers;
    public final byte[] body;
    public final State state;
    /** The logged-in session (from the Bearer token or an accessToken part), or null. */
    public State.Session session;
    /** The session's user (the live state object), or null. */
    public JsonObject employee;

    private JsonElement json;
    private Multipart form;
    private State.Upload upload;

    public Call(String method, String path, Map<String, String> params, Map<String, String> query,
                Headers headers, byte[] body, State state) {
        this.method = method;
        this.path = path;
        this.params = params;
        this.query = query;
        this.headers = headers;
        this.body = body;
        this.state = state;
    }

    public String param(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    /** First value of a request header, or "". */
    public String header(String name) {
        String v = headers.getFirst(name);
        return v == null ? "" : v;
    }

    /** Token of an "Authorization: Bearer x" header, or "". */
    public String bearer() {
        String auth = header("Authorization").trim();
        return auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : "";
    }

    public boolean isMultipart() {
        return header("Content-Type").toLowerCase().startsWith("multipart/form-data");
    }

    /** The multipart body, parsed once. */
    public Multipart form() {
        if (form == null) {
            if (!isMultipart())
                throw Reply.failure(400, "multipart/form-data body expected");
            form = Multipart.parse(header("Content-Type"), body);
        }
        return form;
    }

    /** Stores this multipart request in the upload store (once) and returns it. */
    public State.Upload upload() {
        if (upload == null)
            upload = state.storeUpload(path, form(), employee == null ? "" : State.str(employee, "EmployeeID"));
        return upload;
    }

    /** The JSON body, JsonNull when empty; a 400 failure when it is not JSON. */
    public JsonElement json() {
        if (json == null) {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            try {
                json = text.isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(text);
            } catch (Exception e) {
                throw Reply.failure(400, "Request body is not valid JSON");
            }
        }
        return json;
    }

    /** The body as an object (empty when the body is empty or not an object). */
    public JsonObject object() {
        return json().isJsonObject() ? json().getAsJsonObject() : new JsonObject();
    }

    /** The body as an array; a 400 failure when it is not one. */
    public JsonArray array() {
        if (!json().isJsonArray())
            throw Reply.failure(400, "A JSON array is expected");
        return json().getAsJsonArray();
    }

    /** A field of the JSON body object, or of the multipart form; "" when absent. */
    public String field(String name) {
        return isMultipart() ? form().field(name) : State.str(object(), name);
    }

    /** A field that must be present and non-empty; a 400 failure otherwise. */
    public String required(String name) {
        String v = field(name).trim();
        if (v.isEmpty())
            throw Reply.failure(400, name + " is required");
        return v;
    }

    /** EmployeeID of the logged-in employee. */
    public String employeeId() {
        return State.str(employee, "EmployeeID");
    }
}
