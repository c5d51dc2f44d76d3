/*
 * Parcelable bean for one dashboard section: a priority, a title and the section's items stored as
 * raw JSON array text. dataSetter fills it from a JSON object. getSectionDataList parses the
 * stored text into MgtDashSectionData beans, each of which carries its own nested user list.
 */
package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

import unnamed.Logger;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class MgtDashSections implements Parcelable {
    public String Priority = "0";
    public String SectionTitle = "";
    public String SectionData = "[]";

    public static final String TAG = MgtDashSections.class.getSimpleName();

    public static final Parcelable.Creator<MgtDashSections> CREATOR
            = new Parcelable.Creator<MgtDashSections>() {
        public MgtDashSections createFromParcel(Parcel in) {
            return new MgtDashSections(in);
        }

        public MgtDashSections[] newArray(int size) {
            return new MgtDashSections[size];
        }
    };

    public MgtDashSections() {
    }

    public MgtDashSections(Parcel in) {
        Priority = in.readString();
        SectionTitle = in.readString();
        SectionData = in.readString();
    }

    public void dataSetter(JsonObject jsonData) {
        try {
            if (jsonData.has("Priority") && !jsonData.get("Priority").isJsonNull())
                Priority = jsonData.get("Priority").getAsString();
            if (jsonData.has("SectionTitle") && !jsonData.get("SectionTitle").isJsonNull())
                SectionTitle = jsonData.get("SectionTitle").getAsString();
            // Only an array is kept, serialized back to text, so text set here always parses as an
            // array.
            if (jsonData.has("SectionData") && !jsonData.get("SectionData").isJsonNull() && jsonData.get("SectionData").isJsonArray())
                SectionData = jsonData.get("SectionData").getAsJsonArray().toString();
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
        dest.writeString(Priority);
        dest.writeString(SectionTitle);
        dest.writeString(SectionData);
    }

    public String getPriority() {
        // An empty or null priority is reset to "0" and stored before it is returned.
        if (TextUtils.isEmpty(Priority))
            Priority = "0";
        return Priority;
    }

    public String getSectionTitle() {
        return SectionTitle;
    }

    /**
     * Private helper that turns empty or null text into "[]" before parsing.
     */
    private String getSectionData() {
        if (TextUtils.isEmpty(SectionData))
            SectionData = "[]";
        return SectionData;
    }

    public ArrayList<MgtDashSectionData> getSectionDataList() {

        ArrayList<MgtDashSectionData> sectionDatas = new ArrayList<>();

        // Any failure, such as an element that is not an object, is logged. The items built before
        // it are still returned, so the result may be partial but is never null.
        try {

            JsonArray jArray = new JsonParser().parse(getSectionData()).getAsJsonArray();
            for (int i = 0; i < jArray.size(); i++) {
                JsonObject obj = jArray.get(i).getAsJsonObject();
                MgtDashSectionData sectionList = new MgtDashSectionData();
                sectionList.dataSetter(obj);
                sectionDatas.add(sectionList);
            }
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
        return sectionDatas;
    }
}
