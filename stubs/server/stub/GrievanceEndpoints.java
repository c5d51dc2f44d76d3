/*
 * Stand-in for the app's backend (stubs/server): grievances (server-api.md 4.6).
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** Grievance endpoints; for now the chat image upload (G5). */
public class GrievanceEndpoints {

    public static void register(BackendServer server) {
        // G5: multipart with GrievanceID, EmployeeID, FileType and one File; kept in the upload store.
        server.route("POST", "/api/grievance/upload-file", call -> {
            State.Upload upload = call.upload();
            if (upload.files.isEmpty())
                return Reply.error(400, "No file in the upload");
            JsonArray data = new JsonArray();
            for (State.StoredFile f : upload.files) {
                JsonObject o = new JsonObject();
                o.addProperty("FileURL", server.state.fileUrl(f.name));
                o.addProperty("Name", f.originalName);
                data.add(o);
            }
            return Reply.ok(data, "File uploaded successfully");
        });
    }
}
