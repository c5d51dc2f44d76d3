/*
 * Holds assigned and completed titles and counts, plus a list of sections kept as JSON-array text.
 * dataSetter fills them from a JsonObject. The Parcel constructor and writeToParcel carry them in
 * one fixed order. getSectionsList rebuilds MgtDashSections objects from the stored text on each
 * call.
 */
package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import unnamed.Logger;

public class MgtDashData implements Parcelable {

    public static final Creator<MgtDashData> CREATOR = new Creator<MgtDashData>() {

        @Override
        public MgtDashData createFromParcel(Parcel in) {
            return new MgtDashData(in);
        }

        @Override
        public MgtDashData[] newArray(int size) {
            return new MgtDashData[size];
        }
    };
    public static final String TAG = MgtDashData.class.getSimpleName();

    /**
     * Sections starts as "[]" so getSectionsList returns an empty list before any data arrives.
     */
    public String AssignedTitle = "", CompletedTitle = "", AssignedCount = "", CompletedCount = "", Sections = "[]";

    public MgtDashData() {

    }

    /**
     * Reads the five strings in the order writeToParcel writes them.
     */
    public MgtDashData(Parcel in) {
        AssignedTitle = in.readString();
        CompletedTitle = in.readString();
        AssignedCount = in.readString();
        CompletedCount = in.readString();
        Sections = in.readString();
    }

    /**
     * Turns null or empty into "[]" and stores it, so the parser in getSectionsList never receives
     * empty text.
     */
    private String getSections() {
        if (TextUtils.isEmpty(Sections)) {
            Sections = "[]";
        }
        return Sections;
    }

    /**
     * Each key is copied only when present and not JSON null. The key order here differs from the
     * Parcel order, which is harmless since each field is set by name. A failing getAsString is
     * printed and stops the rest.
     */
    public void dataSetter(JsonObject optionsObj) {
        try {
            if (optionsObj.has("AssignedTitle")) {
                if (!optionsObj.get("AssignedTitle").isJsonNull()) {
                    AssignedTitle = optionsObj.get("AssignedTitle").getAsString();
                }
            }

            if (optionsObj.has("AssignedCount")) {
                if (!optionsObj.get("AssignedCount").isJsonNull()) {
                    AssignedCount = optionsObj.get("AssignedCount").getAsString();
                }
            }

            if (optionsObj.has("CompletedTitle")) {
                if (!optionsObj.get("CompletedTitle").isJsonNull()) {
                    CompletedTitle = optionsObj.get("CompletedTitle").getAsString();
                }
            }

            if (optionsObj.has("CompletedCount")) {
                if (!optionsObj.get("CompletedCount").isJsonNull()) {
                    CompletedCount = optionsObj.get("CompletedCount").getAsString();
                }
            }

            if (optionsObj.has("Sections")) {
                if (!optionsObj.get("Sections").isJsonNull()) {
                    if (optionsObj.get("Sections").isJsonArray()) {
                        // Only an array replaces Sections; any other value type keeps the previous
                        // text.
                        Sections = optionsObj.get("Sections").getAsJsonArray().toString();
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

    /**
     * Order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(AssignedTitle);
        dest.writeString(CompletedTitle);
        dest.writeString(AssignedCount);
        dest.writeString(CompletedCount);
        dest.writeString(Sections);
    }

    /**
     * An empty or null count becomes "0" and is written back into the field.
     */
    public String getAssignedCount() {
        if (TextUtils.isEmpty(AssignedCount)) {
            AssignedCount = "0";
        }
        return AssignedCount;
    }

    public String getAssignedTitle() {
        return AssignedTitle;
    }

    /**
     * Same "0" default as getAssignedCount.
     */
    public String getCompletedCount() {
        if (TextUtils.isEmpty(CompletedCount)) {
            CompletedCount = "0";
        }
        return CompletedCount;
    }

    public String getCompletedTitle() {
        return CompletedTitle;
    }

    /**
     * Parses Sections and builds one MgtDashSections per element. Any exception is logged, and the
     * sections built before it are still returned. For example, [{...},5] gives a list of one, and
     * text that is not an array gives an empty list.
     */
    public ArrayList<MgtDashSections> getSectionsList() {
        ArrayList<MgtDashSections> sections = new ArrayList<>();
        try {
            JsonParser parser = new JsonParser();
            JsonArray Jarray = parser.parse(getSections()).getAsJsonArray();
            for (int i = 0; i < Jarray.size(); i++) {
                JsonObject object = Jarray.get(i).getAsJsonObject();
                MgtDashSections data = new MgtDashSections();
                data.dataSetter(object);
                sections.add(data);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }

        return sections;
    }
}
