/*
 * Stand-in for the app's backend (stubs/server): what an endpoint answers.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Either the JSON envelope (always HTTP 200; {@code status_code} says success or failure) or raw
 * bytes with their own HTTP status (file serving).
 */
public class Reply {
    public int statusCode = 200;
    public String message = "";
    public JsonElement data = new JsonArray();
    public JsonObject meta = new JsonObject();
    /** Extra response headers, e.g. Authorization-Token. */
    public final Map<String, String> headers = new LinkedHashMap<>();
    /** Raw reply: body bytes (null for an envelope), HTTP status and content type. */
    public byte[] bytes;
    public int httpStatus = 200;
    public String contentType;

    /** Success envelope with data (array or object). */
    public static Reply ok(JsonElement data, String message) {
        Reply r = new Reply();
        r.data = data;
        r.message = message;
        return r;
    }

    /** Success envelope with empty data. */
    public static Reply ok(String message) {
        return ok(new JsonArray(), message);
    }

    /** Failure envelope: status_code (4xx) and message, empty data. */
    public static Reply error(int statusCode, String message) {
        Reply r = new Reply();
        r.statusCode = statusCode;
        r.message = message;
        return r;
    }

    /** Raw bytes with an HTTP status. */
    public static Reply raw(int httpStatus, String contentType, byte[] bytes) {
        Reply r = new Reply();
        r.httpStatus = httpStatus;
        r.contentType = contentType;
        r.bytes = bytes;
        return r;
    }

    /** Array of one element, for the many replies whose data is [object]. */
    public static JsonArray list(JsonElement one) {
        JsonArray a = new JsonArray();
        a.add(one);
        return a;
    }

    public Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public Reply meta(String key, JsonElement value) {
        meta.add(key, value);
        return this;
    }

    /** The envelope: status_code, message, Message, successMessage (success only), data, meta. */
    public JsonObject envelope() {
        JsonObject o = new JsonObject();
        o.addProperty("status_code", statusCode);
        o.addProperty("message", message);
        o.addProperty("Message", message);
        if (statusCode == 200)
            o.addProperty("successMessage", message);
        o.add("data", data);
        o.add("meta", meta);
        return o;
    }

    /** Thrown by endpoints (and Call helpers) to answer with a failure envelope at once. */
    public static Failure failure(int statusCode, String message) {
        return new Failure(error(statusCode, message));
    }

    public static class Failure extends RuntimeException {
        public final Reply reply;

        public Failure(Reply reply) {
            super(reply.message);
            this.reply = reply;
        }
    }
}
