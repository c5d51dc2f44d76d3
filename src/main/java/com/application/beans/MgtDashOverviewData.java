/*
 * Flat Parcelable bean for one dashboard overview entry. dataSetter fills its string fields from a
 * JSON object, and writeToParcel and the Parcel constructor carry them across components in one
 * fixed order. The getters return values as stored. Label1 to Label3 also have setters, so callers
 * can replace those after parsing.
 */
package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;

public class MgtDashOverviewData implements Parcelable {
    /**
     * Every field starts as an empty string, so a key missing from the JSON leaves "" rather than
     * null.
     */
    public String GroupID = "";
    public String GroupName = "";
    public String Label1 = "";
    public String Label2 = "";
    public String Label3 = "";
    public String Color = "";
    public String Label = "";
    public String Value = "";

    public static final String TAG = MgtDashOverviewData.class.getSimpleName();

    public static final Parcelable.Creator<MgtDashOverviewData> CREATOR
            = new Parcelable.Creator<MgtDashOverviewData>() {
        public MgtDashOverviewData createFromParcel(Parcel in) {
            return new MgtDashOverviewData(in);
        }

        public MgtDashOverviewData[] newArray(int size) {
            return new MgtDashOverviewData[size];
        }
    };

    public MgtDashOverviewData() {
    }

    /**
     * The read order must match writeToParcel exactly, because a Parcel carries no field names.
     */
    public MgtDashOverviewData(Parcel in) {
        GroupID = in.readString();
        GroupName = in.readString();
        Label1 = in.readString();
        Label2 = in.readString();
        Label3 = in.readString();
        Color = in.readString();
        Label = in.readString();
        Value = in.readString();
    }

    public void dataSetter(JsonObject jsonData) {
        try {
            // getAsString turns numbers and booleans into text, so a JSON 5 becomes "5". An array
            // or object value throws instead. The catch below then leaves that field and every
            // later one unchanged, while earlier fields keep their new values.
            if (jsonData.has("GroupID") && !jsonData.get("GroupID").isJsonNull())
                GroupID = jsonData.get("GroupID").getAsString();
            if (jsonData.has("GroupName") && !jsonData.get("GroupName").isJsonNull())
                GroupName = jsonData.get("GroupName").getAsString();
            if (jsonData.has("Label1") && !jsonData.get("Label1").isJsonNull())
                Label1 = jsonData.get("Label1").getAsString();
            if (jsonData.has("Label2") && !jsonData.get("Label2").isJsonNull())
                Label2 = jsonData.get("Label2").getAsString();
            if (jsonData.has("Label3") && !jsonData.get("Label3").isJsonNull())
                Label3 = jsonData.get("Label3").getAsString();
            if (jsonData.has("Color") && !jsonData.get("Color").isJsonNull()) {
                Color = jsonData.get("Color").getAsString();
                // Adds a leading hash only when none appears anywhere in the text, so "FF0000"
                // becomes "#FF0000" while "#FF0000" is kept as is.
                if (!Color.contains("#")) {
                    Color = "#" + Color;
                }
            }
            if (jsonData.has("Label") && !jsonData.get("Label").isJsonNull())
                Label = jsonData.get("Label").getAsString();
            if (jsonData.has("Value") && !jsonData.get("Value").isJsonNull())
                Value = jsonData.get("Value").getAsString();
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
        dest.writeString(GroupID);
        dest.writeString(GroupName);
        dest.writeString(Label1);
        dest.writeString(Label2);
        dest.writeString(Label3);
        dest.writeString(Color);
        dest.writeString(Label);
        dest.writeString(Value);
    }

    public String getGroupID() {
        return GroupID;
    }

    public String getGroupName() {
        return GroupName;
    }

    public String getLabel1() {
        return Label1;
    }

    public String getLabel2() {
        return Label2;
    }

    public String getLabel3() {
        return Label3;
    }

    public String getColor() {
        return Color;
    }

    public String getLabel() {
        return Label;
    }

    public String getValue() {
        return Value;
    }

    /**
     * Only the three labels have setters; the other fields change through dataSetter or direct
     * public access.
     */
    public void setLabel1(String label1) {
        Label1 = label1;
    }

    public void setLabel2(String label2) {
        Label2 = label2;
    }

    public void setLabel3(String label3) {
        Label3 = label3;
    }

}
