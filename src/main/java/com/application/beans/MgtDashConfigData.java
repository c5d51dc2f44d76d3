/*
 * Holds one filter option: a team ID and name plus an actual and a display value, all strings.
 * MgtDashContentConfig fills it from each element of its filter arrays through dataSetter. It also
 * moves between components as a Parcelable, reading fields in the same order it writes them.
 */
package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;

public class MgtDashConfigData implements Parcelable {

    public static final Creator<MgtDashConfigData> CREATOR = new Creator<MgtDashConfigData>() {

        @Override
        public MgtDashConfigData createFromParcel(Parcel in) {
            return new MgtDashConfigData(in);
        }

        @Override
        public MgtDashConfigData[] newArray(int size) {
            return new MgtDashConfigData[size];
        }
    };
    public static final String TAG = MgtDashConfigData.class.getSimpleName();

    /**
     * Public and defaulting to "", so an option whose keys are missing still has non-null values
     * until a Parcel fills it.
     */
    public String TeamID = "", TeamName = "", ActualValue = "", DisplayValue = "";

    public MgtDashConfigData() {

    }

    /**
     * Reads the four strings in the order writeToParcel writes them; both sides must change
     * together.
     */
    public MgtDashConfigData(Parcel in) {
        TeamID = in.readString();
        TeamName = in.readString();
        ActualValue = in.readString();
        DisplayValue = in.readString();
    }

    /**
     * Sets each field only when its key exists and is not JSON null, otherwise leaving the current
     * value. An object or array value makes getAsString throw; the catch prints it and skips the
     * remaining keys.
     */
    public void dataSetter(JsonObject optionsObj) {
        try {
            if (optionsObj.has("TeamID")) {
                if (!optionsObj.get("TeamID").isJsonNull()) {
                    TeamID = optionsObj.get("TeamID").getAsString();
                }
            }

            if (optionsObj.has("TeamName")) {
                if (!optionsObj.get("TeamName").isJsonNull()) {
                    TeamName = optionsObj.get("TeamName").getAsString();
                }
            }

            if (optionsObj.has("ActualValue")) {
                if (!optionsObj.get("ActualValue").isJsonNull()) {
                    ActualValue = optionsObj.get("ActualValue").getAsString();
                }
            }

            if (optionsObj.has("DisplayValue")) {
                if (!optionsObj.get("DisplayValue").isJsonNull()) {
                    DisplayValue = optionsObj.get("DisplayValue").getAsString();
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
     * Same order as the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(TeamID);
        dest.writeString(TeamName);
        dest.writeString(ActualValue);
        dest.writeString(DisplayValue);
    }

    public String getActualValue() {
        return ActualValue;
    }

    public String getDisplayValue() {
        return DisplayValue;
    }

    public String getTeamID() {
        return TeamID;
    }

    public String getTeamName() {
        return TeamName;
    }
}
