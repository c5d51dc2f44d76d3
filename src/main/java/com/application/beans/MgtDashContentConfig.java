/*
 * Holds dashboard display settings. These are screen flags, titles, a card colour, and three
 * filter lists kept as JSON-array text. dataSetter fills them from a JsonObject. The Parcel
 * constructor and writeToParcel carry them in one fixed order. Getters apply defaults by writing
 * them back into the fields. The filter-list getters parse the stored text into fresh
 * MgtDashConfigData lists on every call.
 */
package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class MgtDashContentConfig implements Parcelable {

    public static final Creator<MgtDashContentConfig> CREATOR = new Creator<MgtDashContentConfig>() {

        @Override
        public MgtDashContentConfig createFromParcel(Parcel in) {
            return new MgtDashContentConfig(in);
        }

        @Override
        public MgtDashContentConfig[] newArray(int size) {
            return new MgtDashContentConfig[size];
        }
    };
    public static final String TAG = MgtDashContentConfig.class.getSimpleName();

    /**
     * Flags are stored as raw strings and only read as booleans in their getters. The filter lists
     * start as "[]" so their getters parse an empty array on a fresh object.
     */
    public String ShowSummaryScreen = "", ShowOverviewScreen = "", ShowTeamFilter = "", ShowDesignationFilter = "",
            SummaryScreenTitle = "", OverviewScreenTitle = "", CardBackgroundColor = "", TeamsFilterValues = "[]",
            MonthYearFilterValues = "[]", DesignationFilterValues = "[]";

    public MgtDashContentConfig() {

    }

    /**
     * Reads the ten strings in the same order writeToParcel writes them.
     */
    public MgtDashContentConfig(Parcel in) {
        ShowSummaryScreen = in.readString();
        ShowOverviewScreen = in.readString();
        ShowTeamFilter = in.readString();
        ShowDesignationFilter = in.readString();
        SummaryScreenTitle = in.readString();
        OverviewScreenTitle = in.readString();
        CardBackgroundColor = in.readString();
        TeamsFilterValues = in.readString();
        MonthYearFilterValues = in.readString();
        DesignationFilterValues = in.readString();
    }

    /**
     * A key is copied only when present and not JSON null, so absent keys keep defaults or earlier
     * values. A failing conversion is caught and printed, and it stops all keys after it.
     */
    public void dataSetter(JsonObject optionsObj) {
        try {
            if (optionsObj.has("ShowSummaryScreen")) {
                if (!optionsObj.get("ShowSummaryScreen").isJsonNull()) {
                    ShowSummaryScreen = optionsObj.get("ShowSummaryScreen").getAsString();
                }
            }

            if (optionsObj.has("ShowOverviewScreen")) {
                if (!optionsObj.get("ShowOverviewScreen").isJsonNull()) {
                    ShowOverviewScreen = optionsObj.get("ShowOverviewScreen").getAsString();
                }
            }

            if (optionsObj.has("ShowTeamFilter")) {
                if (!optionsObj.get("ShowTeamFilter").isJsonNull()) {
                    ShowTeamFilter = optionsObj.get("ShowTeamFilter").getAsString();
                }
            }

            if (optionsObj.has("ShowDesignationFilter")) {
                if (!optionsObj.get("ShowDesignationFilter").isJsonNull()) {
                    ShowDesignationFilter = optionsObj.get("ShowDesignationFilter").getAsString();
                }
            }

            if (optionsObj.has("SummaryScreenTitle")) {
                if (!optionsObj.get("SummaryScreenTitle").isJsonNull()) {
                    SummaryScreenTitle = optionsObj.get("SummaryScreenTitle").getAsString();
                }
            }

            if (optionsObj.has("OverviewScreenTitle")) {
                if (!optionsObj.get("OverviewScreenTitle").isJsonNull()) {
                    OverviewScreenTitle = optionsObj.get("OverviewScreenTitle").getAsString();
                }
            }

            if (optionsObj.has("CardBackgroundColor")) {
                if (!optionsObj.get("CardBackgroundColor").isJsonNull()) {
                    CardBackgroundColor = optionsObj.get("CardBackgroundColor").getAsString();
                    // Adds a leading '#' when none is present, so "FF0000" becomes "#FF0000" while
                    // "#FF0000" is kept. The test is contains, not startsWith, so "AB#12" stays
                    // unchanged.
                    if (!CardBackgroundColor.contains("#")) {
                        CardBackgroundColor = "#"+CardBackgroundColor;
                    }
                }
            }

            if (optionsObj.has("TeamsFilterValues")) {
                if (!optionsObj.get("TeamsFilterValues").isJsonNull()) {
                    // A value that is not an array, such as a string or object, is ignored and the
                    // previous text is kept, so the field holds only array text set here or the
                    // default.
                    if (optionsObj.get("TeamsFilterValues").isJsonArray()) {
                        TeamsFilterValues = optionsObj.get("TeamsFilterValues").getAsJsonArray().toString();
                    }
                }
            }

            if (optionsObj.has("MonthYearFilterValues")) {
                if (!optionsObj.get("MonthYearFilterValues").isJsonNull()) {
                    if (optionsObj.get("MonthYearFilterValues").isJsonArray()) {
                        MonthYearFilterValues = optionsObj.get("MonthYearFilterValues").getAsJsonArray().toString();
                    }
                }
            }

            if (optionsObj.has("DesignationFilterValues")) {
                if (!optionsObj.get("DesignationFilterValues").isJsonNull()) {
                    if (optionsObj.get("DesignationFilterValues").isJsonArray()) {
                        DesignationFilterValues = optionsObj.get("DesignationFilterValues").getAsJsonArray().toString();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 as no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must match the Parcel constructor field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ShowSummaryScreen);
        dest.writeString(ShowOverviewScreen);
        dest.writeString(ShowTeamFilter);
        dest.writeString(ShowDesignationFilter);
        dest.writeString(SummaryScreenTitle);
        dest.writeString(OverviewScreenTitle);
        dest.writeString(CardBackgroundColor);
        dest.writeString(TeamsFilterValues);
        dest.writeString(MonthYearFilterValues);
        dest.writeString(DesignationFilterValues);
    }

    public String getCardBackgroundColor() {
        return CardBackgroundColor;
    }

    /**
     * Turns empty or null text into "[]" and stores it. It then parses the text and fills one
     * MgtDashConfigData per element through its dataSetter. An element that is not an object, or
     * text that is not an array, throws here with no catch. This differs from
     * MgtDashData.getSectionsList.
     */
    public ArrayList<MgtDashConfigData> getDesignationFilterValues() {
        if (TextUtils.isEmpty(DesignationFilterValues)) {
            DesignationFilterValues = "[]";
        }
        ArrayList<MgtDashConfigData> filterValues = new ArrayList<>();
        JsonParser parser = new JsonParser();
        JsonArray Jarray = parser.parse(DesignationFilterValues).getAsJsonArray();
        for (int i = 0; i < Jarray.size(); i++) {
            JsonObject object = Jarray.get(i).getAsJsonObject();
            MgtDashConfigData data = new MgtDashConfigData();
            data.dataSetter(object);
            filterValues.add(data);
        }

        return filterValues;
    }

    /**
     * Same parsing as getDesignationFilterValues applied to MonthYearFilterValues; each call
     * builds a new list, so edits to the result are not stored.
     */
    public ArrayList<MgtDashConfigData> getMonthYearFilterValues() {
        if (TextUtils.isEmpty(MonthYearFilterValues)) {
            MonthYearFilterValues = "[]";
        }
        ArrayList<MgtDashConfigData> filterValues = new ArrayList<>();
        JsonParser parser = new JsonParser();
        JsonArray Jarray = parser.parse(MonthYearFilterValues).getAsJsonArray();
        for (int i = 0; i < Jarray.size(); i++) {
            JsonObject object = Jarray.get(i).getAsJsonObject();
            MgtDashConfigData data = new MgtDashConfigData();
            data.dataSetter(object);
            filterValues.add(data);
        }

        return filterValues;
    }

    /**
     * An empty or null title becomes "Overview" and is stored back into the field.
     */
    public String getOverviewScreenTitle() {
        if (TextUtils.isEmpty(OverviewScreenTitle)) {
            OverviewScreenTitle = "Overview";
        }
        return OverviewScreenTitle;
    }

    /**
     * True only for "1" or "true" in any letter case. "0", "yes" or "TRUE " give false, and empty
     * or null is stored as "false" first.
     */
    public boolean getShowDesignationFilter() {
        if (TextUtils.isEmpty(ShowDesignationFilter)) {
            ShowDesignationFilter = "false";
        }
        return ShowDesignationFilter.equalsIgnoreCase("1") || ShowDesignationFilter.equalsIgnoreCase("true");
    }

    /**
     * Same "1"/"true" rule as getShowDesignationFilter.
     */
    public boolean getShowOverviewScreen() {
        if (TextUtils.isEmpty(ShowOverviewScreen)) {
            ShowOverviewScreen = "false";
        }
        return ShowOverviewScreen.equalsIgnoreCase("1") || ShowOverviewScreen.equalsIgnoreCase("true");
    }

    /**
     * Same "1"/"true" rule; empty becomes "false" in the field.
     */
    public boolean getShowSummaryScreen() {
        if (TextUtils.isEmpty(ShowSummaryScreen)) {
            ShowSummaryScreen = "false";
        }
        return ShowSummaryScreen.equalsIgnoreCase("1") || ShowSummaryScreen.equalsIgnoreCase("true");
    }

    /**
     * Same "1"/"true" rule; empty becomes "false" in the field.
     */
    public boolean getShowTeamFilter() {
        if (TextUtils.isEmpty(ShowTeamFilter)) {
            ShowTeamFilter = "false";
        }
        return ShowTeamFilter.equalsIgnoreCase("1") || ShowTeamFilter.equalsIgnoreCase("true");
    }

    /**
     * An empty or null title becomes "My Summary" and is stored back.
     */
    public String getSummaryScreenTitle() {
        if (TextUtils.isEmpty(SummaryScreenTitle)) {
            SummaryScreenTitle = "My Summary";
        }
        return SummaryScreenTitle;
    }

    /**
     * Same parsing as the other filter getters; for "[{\"TeamID\":\"4\"}]" it returns one option
     * with TeamID "4" and the other fields "".
     */
    public ArrayList<MgtDashConfigData> getTeamsFilterValues() {
        if (TextUtils.isEmpty(TeamsFilterValues)) {
            TeamsFilterValues = "[]";
        }
        ArrayList<MgtDashConfigData> filterValues = new ArrayList<>();
        JsonParser parser = new JsonParser();
        JsonArray Jarray = parser.parse(TeamsFilterValues).getAsJsonArray();
        for (int i = 0; i < Jarray.size(); i++) {
            JsonObject object = Jarray.get(i).getAsJsonObject();
            MgtDashConfigData data = new MgtDashConfigData();
            data.dataSetter(object);
            filterValues.add(data);
        }

        return filterValues;
    }
}
