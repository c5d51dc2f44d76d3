/*
 * Keeps a manager dashboard response as raw text: a month-picker flag and three JSON arrays stored
 * as strings. dataSetter copies these from a Gson JsonObject, and the getters parse the stored
 * text on every call into new lists of MgrDashData or ManagerDashboardSignalYearMonth items. The
 * item objects are built only when a getter is called and are not stored here. Because only
 * strings are held, parcelling writes and reads four strings and does not need the item types.
 */
package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class ManagerDashboard implements Parcelable {
    /**
     * The array fields start as "[]", so a getter called before dataSetter parses to an empty
     * list. The empty ShowMonthPicker reads as false.
     */
    public String ShowMonthPicker = "", DataList = "[]", Signal = "[]", YearMonth = "[]";

    public ManagerDashboard() {

    }

    public void dataSetter(final JsonObject jsonObject) {
        try {
            // A key that is absent or JSON null leaves the current value in place. For the three
            // list keys, a value that is not an array is also ignored.
            if (jsonObject.has("ShowMonthPicker") && !jsonObject.get("ShowMonthPicker").isJsonNull()) {
                // getAsString throws for an object or array value. The catch below stops the
                // method there, so any later key in this block stays unread.
                ShowMonthPicker = jsonObject.get("ShowMonthPicker").getAsString();
            }
            if (jsonObject.has("DataList") && !jsonObject.get("DataList").isJsonNull() && jsonObject.get("DataList").isJsonArray()) {
                // Stores the array re-serialised as compact JSON text, not the JsonArray itself,
                // so each getter has to parse it again.
                DataList = jsonObject.get("DataList").getAsJsonArray().toString();
            }
            if (jsonObject.has("Signal") && !jsonObject.get("Signal").isJsonNull() && jsonObject.get("Signal").isJsonArray()) {
                Signal = jsonObject.get("Signal").getAsJsonArray().toString();
            }
            if (jsonObject.has("YearMonth") && !jsonObject.get("YearMonth").isJsonNull() && jsonObject.get("YearMonth").isJsonArray()) {
                YearMonth = jsonObject.get("YearMonth").getAsJsonArray().toString();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only for "1" or "true" in any letter case. For example "TRUE" gives true, while
     * "yes" or "0" give false. An empty or null value is first rewritten to "false", so calling
     * this getter changes the field.
     */
    public boolean getShowMonthPicker() {
        if (TextUtils.isEmpty(ShowMonthPicker)) {
            ShowMonthPicker = "false";
        }
        return (ShowMonthPicker.equalsIgnoreCase("1") || ShowMonthPicker.equalsIgnoreCase("true"));
    }

    public ArrayList<MgrDashData> getDataList() {
        // Also catches a null value, which the Parcel constructor can produce, by resetting the
        // field to "[]".
        if (TextUtils.isEmpty(DataList)) {
            DataList = "[]";
        }
        final ArrayList<MgrDashData> leadDashData = new ArrayList<>();
        final JsonParser jsonParser = new JsonParser();
        // getAsJsonArray throws IllegalStateException if the stored text is not an array; this
        // method has no catch, so the exception reaches the caller.
        final JsonArray jsonArray = jsonParser.parse(DataList).getAsJsonArray();
        for (int i = 0; i < jsonArray.size(); i++) {
            final MgrDashData leadData = new MgrDashData();
            // Each element has to be a JSON object, or getAsJsonObject throws. MgrDashData then
            // applies its own key handling to that element.
            leadData.dataSetter(jsonArray.get(i).getAsJsonObject());
            leadDashData.add(leadData);
        }
        // A new list is built on every call, so changes made to it are not written back to
        // DataList.
        return leadDashData;
    }

    /**
     * Parses Signal the same way getDataList parses DataList, including the empty-to-"[]" reset;
     * the items are ManagerDashboardSignalYearMonth.
     */
    public ArrayList<ManagerDashboardSignalYearMonth> getSignal() {
        if (TextUtils.isEmpty(Signal)) {
            Signal = "[]";
        }
        final ArrayList<ManagerDashboardSignalYearMonth> arrayList = new ArrayList<>();
        final JsonParser jsonParser = new JsonParser();
        final JsonArray jsonArray = jsonParser.parse(Signal).getAsJsonArray();
        for (int i = 0; i < jsonArray.size(); i++) {
            final ManagerDashboardSignalYearMonth dashBoardData = new ManagerDashboardSignalYearMonth();
            dashBoardData.dataSetter(jsonArray.get(i).getAsJsonObject());
            arrayList.add(dashBoardData);
        }
        return arrayList;
    }

    /**
     * Uses the same item type and parsing as getSignal; only the source field differs.
     */
    public ArrayList<ManagerDashboardSignalYearMonth> getYearMonth() {
        if (TextUtils.isEmpty(YearMonth)) {
            YearMonth = "[]";
        }
        final ArrayList<ManagerDashboardSignalYearMonth> arrayList = new ArrayList<>();
        final JsonParser jsonParser = new JsonParser();
        final JsonArray jsonArray = jsonParser.parse(YearMonth).getAsJsonArray();
        for (int i = 0; i < jsonArray.size(); i++) {
            final ManagerDashboardSignalYearMonth dashBoardData = new ManagerDashboardSignalYearMonth();
            dashBoardData.dataSetter(jsonArray.get(i).getAsJsonObject());
            arrayList.add(dashBoardData);
        }
        return arrayList;
    }

    /**
     * Reads the four strings in writeToParcel's order; any of them can come back null, which the
     * getters treat as empty.
     */
    public ManagerDashboard(final Parcel in) {
        ShowMonthPicker = in.readString();
        DataList = in.readString();
        Signal = in.readString();
        YearMonth = in.readString();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(ShowMonthPicker);
        dest.writeString(DataList);
        dest.writeString(Signal);
        dest.writeString(YearMonth);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ManagerDashboard> CREATOR = new Creator<ManagerDashboard>() {
        @Override
        public ManagerDashboard createFromParcel(final Parcel in) {
            return new ManagerDashboard(in);
        }

        @Override
        public ManagerDashboard[] newArray(final int size) {
            return new ManagerDashboard[size];
        }
    };


    public static final String TAG = ManagerDashboard.class.getSimpleName();
}
