package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

import unnamed.JsonArray;
import unnamed.JsonObject;
import unnamed.JsonParser;

/**
 * Screen and filter settings for the management dashboard. Filter lists are kept as array text so
 * the object parcels as plain strings. They are parsed again on every getter call.
 */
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
     * Filter fields default to "[]", so the list getters return an empty list when no array was
     * received.
     */
    public String ShowSummaryScreen = "", ShowOverviewScreen = "", ShowTeamFilter = "", ShowDesignationFilter = "",
            SummaryScreenTitle = "", OverviewScreenTitle = "", CardBackgroundColor = "", TeamsFilterValues = "[]",
            MonthYearFilterValues = "[]", DesignationFilterValues = "[]";

    public MgtDashContentConfig() {

    }

    /**
     * Order must match writeToParcel exactly.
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
     * Fields are set in the listed order. A failing key keeps earlier assignments and skips later
     * ones. Each filter value is replaced only when its extra check also passes; otherwise the
     * previous text, "[]" by default, remains.
     */
    public void dataSetter(JsonObject optionsObj) {
        try {
            if (optionsObj.c("ShowSummaryScreen")) {
                if (!optionsObj.a("ShowSummaryScreen").m()) {
                    ShowSummaryScreen = optionsObj.a("ShowSummaryScreen").g();
                }
            }

            if (optionsObj.c("ShowOverviewScreen")) {
                if (!optionsObj.a("ShowOverviewScreen").m()) {
                    ShowOverviewScreen = optionsObj.a("ShowOverviewScreen").g();
                }
            }

            if (optionsObj.c("ShowTeamFilter")) {
                if (!optionsObj.a("ShowTeamFilter").m()) {
                    ShowTeamFilter = optionsObj.a("ShowTeamFilter").g();
                }
            }

            if (optionsObj.c("ShowDesignationFilter")) {
                if (!optionsObj.a("ShowDesignationFilter").m()) {
                    ShowDesignationFilter = optionsObj.a("ShowDesignationFilter").g();
                }
            }

            if (optionsObj.c("SummaryScreenTitle")) {
                if (!optionsObj.a("SummaryScreenTitle").m()) {
                    SummaryScreenTitle = optionsObj.a("SummaryScreenTitle").g();
                }
            }

            if (optionsObj.c("OverviewScreenTitle")) {
                if (!optionsObj.a("OverviewScreenTitle").m()) {
                    OverviewScreenTitle = optionsObj.a("OverviewScreenTitle").g();
                }
            }

            if (optionsObj.c("CardBackgroundColor")) {
                if (!optionsObj.a("CardBackgroundColor").m()) {
                    CardBackgroundColor = optionsObj.a("CardBackgroundColor").g();
                    // Adds a leading '#' only when none is present anywhere. For example, "1E88E5"
                    // becomes "#1E88E5", while a value with '#' in any position is kept unchanged.
                    if (!CardBackgroundColor.contains("#")) {
                        CardBackgroundColor = "#"+CardBackgroundColor;
                    }
                }
            }

            if (optionsObj.c("TeamsFilterValues")) {
                if (!optionsObj.a("TeamsFilterValues").m()) {
                    if (optionsObj.a("TeamsFilterValues").h()) {
                        TeamsFilterValues = optionsObj.a("TeamsFilterValues").d().toString();
                    }
                }
            }

            if (optionsObj.c("MonthYearFilterValues")) {
                if (!optionsObj.a("MonthYearFilterValues").m()) {
                    if (optionsObj.a("MonthYearFilterValues").h()) {
                        MonthYearFilterValues = optionsObj.a("MonthYearFilterValues").d().toString();
                    }
                }
            }

            if (optionsObj.c("DesignationFilterValues")) {
                if (!optionsObj.a("DesignationFilterValues").m()) {
                    if (optionsObj.a("DesignationFilterValues").h()) {
                        DesignationFilterValues = optionsObj.a("DesignationFilterValues").d().toString();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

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
     * Builds a new list on each call, one MgtDashConfigData per array element. Empty or null text
     * is first stored back as "[]". Parse errors are not caught here and reach the caller.
     */
    public ArrayList<MgtDashConfigData> getDesignationFilterValues() {
        if (TextUtils.isEmpty(DesignationFilterValues)) {
            DesignationFilterValues = "[]";
        }
        ArrayList<MgtDashConfigData> filterValues = new ArrayList<>();
        JsonParser parser = new JsonParser();
        JsonArray Jarray = parser.a(DesignationFilterValues).d();
        for (int i = 0; i < Jarray.size(); i++) {
            JsonObject object = Jarray.get(i).e();
            MgtDashConfigData data = new MgtDashConfigData();
            data.dataSetter(object);
            filterValues.add(data);
        }

        return filterValues;
    }

    /**
     * Same rules as getDesignationFilterValues, applied to MonthYearFilterValues.
     */
    public ArrayList<MgtDashConfigData> getMonthYearFilterValues() {
        if (TextUtils.isEmpty(MonthYearFilterValues)) {
            MonthYearFilterValues = "[]";
        }
        ArrayList<MgtDashConfigData> filterValues = new ArrayList<>();
        JsonParser parser = new JsonParser();
        JsonArray Jarray = parser.a(MonthYearFilterValues).d();
        for (int i = 0; i < Jarray.size(); i++) {
            JsonObject object = Jarray.get(i).e();
            MgtDashConfigData data = new MgtDashConfigData();
            data.dataSetter(object);
            filterValues.add(data);
        }

        return filterValues;
    }

    /**
     * An empty title is replaced by "Overview" and stored back.
     */
    public String getOverviewScreenTitle() {
        if (TextUtils.isEmpty(OverviewScreenTitle)) {
            OverviewScreenTitle = "Overview";
        }
        return OverviewScreenTitle;
    }

    /**
     * True only for "1" or "true" in any case. "0", "yes" or any other text gives false. An empty
     * value is stored back as "false".
     */
    public boolean getShowDesignationFilter() {
        if (TextUtils.isEmpty(ShowDesignationFilter)) {
            ShowDesignationFilter = "false";
        }
        return ShowDesignationFilter.equalsIgnoreCase("1") || ShowDesignationFilter.equalsIgnoreCase("true");
    }

    public boolean getShowOverviewScreen() {
        if (TextUtils.isEmpty(ShowOverviewScreen)) {
            ShowOverviewScreen = "false";
        }
        return ShowOverviewScreen.equalsIgnoreCase("1") || ShowOverviewScreen.equalsIgnoreCase("true");
    }

    public boolean getShowSummaryScreen() {
        if (TextUtils.isEmpty(ShowSummaryScreen)) {
            ShowSummaryScreen = "false";
        }
        return ShowSummaryScreen.equalsIgnoreCase("1") || ShowSummaryScreen.equalsIgnoreCase("true");
    }

    public boolean getShowTeamFilter() {
        if (TextUtils.isEmpty(ShowTeamFilter)) {
            ShowTeamFilter = "false";
        }
        return ShowTeamFilter.equalsIgnoreCase("1") || ShowTeamFilter.equalsIgnoreCase("true");
    }

    /**
     * An empty title is replaced by "My Summary" and stored back.
     */
    public String getSummaryScreenTitle() {
        if (TextUtils.isEmpty(SummaryScreenTitle)) {
            SummaryScreenTitle = "My Summary";
        }
        return SummaryScreenTitle;
    }

    /**
     * Same rules as getDesignationFilterValues, applied to TeamsFilterValues.
     */
    public ArrayList<MgtDashConfigData> getTeamsFilterValues() {
        if (TextUtils.isEmpty(TeamsFilterValues)) {
            TeamsFilterValues = "[]";
        }
        ArrayList<MgtDashConfigData> filterValues = new ArrayList<>();
        JsonParser parser = new JsonParser();
        JsonArray Jarray = parser.a(TeamsFilterValues).d();
        for (int i = 0; i < Jarray.size(); i++) {
            JsonObject object = Jarray.get(i).e();
            MgtDashConfigData data = new MgtDashConfigData();
            data.dataSetter(object);
            filterValues.add(data);
        }

        return filterValues;
    }
}
