/*
 * Holds one dashboard overview reply as three raw JSON strings: groups as an array, and a
 * broadcast summary and chart data as objects. Keeping them as text lets the bean travel between
 * Android components as a Parcelable. dataSetter copies each part from a parsed reply as text. The
 * getters parse that text back into a fresh Gson tree on every call, so changing a returned tree
 * does not change the stored string.
 */
package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class MgtDashOverview implements Parcelable {

    /**
     * Each field starts at empty JSON text of the kind its getter expects, so a reply that lacks a
     * part still parses.
     */
    public String Groups = "[]";

    public String BroadcastSummary = "{}";

    public String ChartData = "{}";

    public static final String TAG = MgtDashOverview.class.getSimpleName();

    public static final Parcelable.Creator<MgtDashOverview> CREATOR
            = new Parcelable.Creator<MgtDashOverview>() {
        public MgtDashOverview createFromParcel(Parcel in) {
            return new MgtDashOverview(in);
        }

        public MgtDashOverview[] newArray(int size) {
            return new MgtDashOverview[size];
        }
    };

    public MgtDashOverview() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; reordering either side would
     * swap values. A null read back is turned into the empty default by the getters.
     */
    public MgtDashOverview(Parcel in) {
        Groups = in.readString();
        BroadcastSummary = in.readString();
        ChartData = in.readString();
    }

    public void dataSetter(JsonObject jsonData) {
        try {
            // A part is copied only when it is present, non-null and of the expected JSON kind.
            // Otherwise the earlier value stays, which starts as the empty default.
            if (jsonData.has("Groups") && !jsonData.get("Groups").isJsonNull() && jsonData.get("Groups").isJsonArray())
                Groups = jsonData.get("Groups").getAsJsonArray().toString();

            if (jsonData.has("BroadcastSummary") && !jsonData.get("BroadcastSummary").isJsonNull() && jsonData.get("BroadcastSummary").isJsonObject())
                BroadcastSummary = jsonData.get("BroadcastSummary").getAsJsonObject().toString();
            if (jsonData.has("ChartData") && !jsonData.get("ChartData").isJsonNull() && jsonData.get("ChartData").isJsonObject())
                ChartData = jsonData.get("ChartData").getAsJsonObject().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public JsonArray getGroups() {
        // isEmpty also covers null, so an empty or null string yields an empty array instead of a
        // parse error.
        if (TextUtils.isEmpty(Groups))
            Groups = "[]";
        return new JsonParser().parse(Groups).getAsJsonArray();
    }

    public JsonObject getBroadcastSummary() {
        if (TextUtils.isEmpty(BroadcastSummary))
            BroadcastSummary = "{}";
        return new JsonParser().parse(BroadcastSummary).getAsJsonObject();
    }

    public JsonObject getChartData() {
        if (TextUtils.isEmpty(ChartData))
            ChartData = "{}";
        return new JsonParser().parse(ChartData).getAsJsonObject();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here is the contract that the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Groups);
        dest.writeString(BroadcastSummary);
        dest.writeString(ChartData);
    }
}
