package unnamed;

import com.google.gson.JsonObject;

import java.io.Serializable;

/**
 * One chart of the charts module (an element of the posts' data[]): its id, title, Type
 * (MultiBar, Pie, StackBar or SimpleBar), list position (Priority) and the ChartData it draws,
 * kept as JSON text so the item travels as the "ChartData" extra.
 */
public class ChartItem implements Serializable {
    public static final String TAG = ChartItem.class.getSimpleName();

    public String id = "";
    public String title = "";
    public String type = "";
    public long sortKey = 0;
    /** {"Labels":[...], "DataSets":[{"Label", "Color", "Values":[...]}]} */
    public String chartData = "{}";

    public ChartItem() {
    }

    /** Copies the keys that are present and not null; the others keep their defaults. */
    public void setData(JsonObject jsonObject) {
        try {
            if (jsonObject.has("BroadcastID") && !jsonObject.get("BroadcastID").isJsonNull())
                id = jsonObject.get("BroadcastID").getAsString();
            if (jsonObject.has("Title") && !jsonObject.get("Title").isJsonNull())
                title = jsonObject.get("Title").getAsString();
            if (jsonObject.has("Type") && !jsonObject.get("Type").isJsonNull())
                type = jsonObject.get("Type").getAsString();
            if (jsonObject.has("Priority") && !jsonObject.get("Priority").isJsonNull())
                try {
                    sortKey = Long.parseLong(jsonObject.get("Priority").getAsString().trim());
                } catch (NumberFormatException e) {
                    Logger.logException(TAG, e);
                }
            if (jsonObject.has("ChartData") && jsonObject.get("ChartData").isJsonObject())
                chartData = jsonObject.get("ChartData").toString();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public Long getSortKey() {
        return sortKey;
    }

    public String getChartData() {
        return chartData;
    }
}
