/*
 * Stand-in for the app's backend (stubs/server): the push messages the backend hands to Firebase
 * (server-api.md 7). Delivery itself is Firebase's and is not rebuilt: a test puts one of these data
 * maps into a RemoteMessage and gives it to the app's FirebaseMessagingService, as the host would.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/** Data maps of FCM data messages, computed from the state. */
public class PushMessages {

    /**
     * The push announcing a stored item: its ids, Title, Description as Message, its module's
     * ModuleName ("BirthdayNotification" for the Birthday module) and ModuleClientName, the first
     * file's thumbnail as PreviewImage and no command.
     */
    public static Map<String, String> forItem(State state, String moduleId, String broadcastId) {
        synchronized (state) {
            JsonObject item = ListEndpoints.item(state, moduleId, broadcastId);
            if (item == null)
                throw new IllegalArgumentException("No item " + moduleId + "/" + broadcastId);
            JsonObject module = state.find("modules", "ModuleID", moduleId);
            Map<String, String> data = new LinkedHashMap<>();
            data.put("ModuleID", moduleId);
            data.put("BroadcastID", broadcastId);
            data.put("Title", State.str(item, "Title"));
            data.put("Message", State.str(item, "Description"));
            String moduleName = module == null ? "" : State.str(module, "ModuleName");
            // a birthday module's push is the app's "BirthdayNotification" (FCMNotificationService)
            data.put("ModuleName", moduleName.equals("Birthday") ? "BirthdayNotification" : moduleName);
            data.put("ModuleClientName", module == null ? "" : State.str(module, "ModuleClientName"));
            JsonArray files = item.has("FileInfo") && item.get("FileInfo").isJsonArray() ? item.getAsJsonArray("FileInfo") : new JsonArray();
            data.put("PreviewImage", files.size() > 0 ? State.str(files.get(0).getAsJsonObject(), "ThumbnailURL") : "");
            data.put("Commands", "[]");
            return data;
        }
    }

    /** A command push (e.g. "remote-logout", or the list form ["block","remote-logout"]); it names no item. */
    public static Map<String, String> command(String commands) {
        Map<String, String> data = new LinkedHashMap<>();
        data.put("Commands", commands);
        return data;
    }
}
