/*
 * Parses a ChartItem's ChartData JSON text once, in the constructor, into plain lists that
 * ChartView reads on every draw. Any failure is logged and keeps what was read up to that point,
 * so a bad payload gives an empty or partial chart instead of an exception. Data sets without a
 * Color take one from PALETTE by their index.
 */
package unnamed;

import android.graphics.Color;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

/**
 * What a chart screen draws, read from a ChartItem: the chart Type, the title, the category
 * labels and one or more data sets (label, colour, one value per category label).
 */
public class ChartModel {
    public static final String TAG = ChartModel.class.getSimpleName();
    /** Colours of data sets (and pie slices) that bring none of their own. */
    public static final int[] PALETTE = {0xFF1E88E5, 0xFFE8772E, 0xFF43A047, 0xFF8E24AA, 0xFFE53935, 0xFF00ACC1};

    public String type = "";
    public String title = "";
    public ArrayList<String> labels = new ArrayList<>();
    public ArrayList<DataSet> dataSets = new ArrayList<>();

    public ChartModel(ChartItem item) {
        try {
            type = item.getType();
            title = item.getTitle();
            // Text that is not a JSON object throws here; the catch below then leaves labels and
            // dataSets empty.
            JsonObject data = new JsonParser().parse(item.getChartData()).getAsJsonObject();
            if (data.has("Labels") && data.get("Labels").isJsonArray()) {
                for (int i = 0; i < data.getAsJsonArray("Labels").size(); i++)
                    labels.add(data.getAsJsonArray("Labels").get(i).getAsString());
            }
            if (data.has("DataSets") && data.get("DataSets").isJsonArray()) {
                JsonArray sets = data.getAsJsonArray("DataSets");
                // The colour index wraps: the seventh set (i = 6) gets PALETTE[0] again.
                for (int i = 0; i < sets.size(); i++)
                    dataSets.add(new DataSet(sets.get(i).getAsJsonObject(), PALETTE[i % PALETTE.length]));
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<String> getLabels() {
        return labels;
    }

    public ArrayList<DataSet> getDataSets() {
        return dataSets;
    }

    /** One series: its label, colour and values (missing values count as 0). */
    public static class DataSet {
        public String label = "";
        public int color;
        public float[] values = new float[0];

        public DataSet(JsonObject json, int defaultColor) {
            // The default is set first so it stays when Color is missing; a Color string that
            // Color.parseColor rejects throws, which also skips reading Values and leaves the set
            // with no values.
            color = defaultColor;
            try {
                if (json.has("Label") && !json.get("Label").isJsonNull())
                    label = json.get("Label").getAsString();
                if (json.has("Color") && !json.get("Color").isJsonNull())
                    color = Color.parseColor(json.get("Color").getAsString());
                if (json.has("Values") && json.get("Values").isJsonArray()) {
                    JsonArray array = json.getAsJsonArray("Values");
                    // Sized to the JSON array; an element that is not a number throws, and the
                    // elements after it stay 0.
                    values = new float[array.size()];
                    for (int i = 0; i < array.size(); i++)
                        values[i] = array.get(i).getAsFloat();
                }
            } catch (Exception e) {
                Logger.logException(TAG, e);
            }
        }

        public float value(int index) {
            // With values {3, 5}, value(4) returns 0, so a set shorter than the label list draws
            // empty bars for the missing places.
            return index < values.length ? values[index] : 0f;
        }
    }
}
