/*
 * Parcelable bean for one user row in a dashboard section, with every value kept as a string. It
 * holds an ID, role, name, picture URL and sub-function, plus counts for broadcasts, reads,
 * completion and score. MgtDashSectionData.getUserList creates one per array element and fills it
 * with dataSetter. The Parcel constructor and writeToParcel carry the same nine fields in one
 * fixed order.
 */
package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;

public class MgtDashUserList implements Parcelable {
    /**
     * Every field defaults to "", so a missing or null JSON key yields an empty string, not null.
     * Counts and percentages stay text, and callers must parse them if they need numbers.
     */
    public String EmployeeID = "";
    public String EmployeeRole = "";
    public String EmployeeName = "";
    public String EmployeeProfilePictureURL = "";
    public String EmployeeSubFunction = "";
    public String TotalBroadcasts = "";
    public String TotalReads = "";
    public String CompletionPercent = "";
    public String Score = "";

    public static final String TAG = MgtDashUserList.class.getSimpleName();

    public static final Parcelable.Creator<MgtDashUserList> CREATOR
            = new Parcelable.Creator<MgtDashUserList>() {
        public MgtDashUserList createFromParcel(Parcel in) {
            return new MgtDashUserList(in);
        }

        public MgtDashUserList[] newArray(int size) {
            return new MgtDashUserList[size];
        }
    };

    public MgtDashUserList() {
    }

    /**
     * Reads must follow writeToParcel's order field by field. A new field has to be added at the
     * same position in both.
     */
    public MgtDashUserList(Parcel in) {
        EmployeeID = in.readString();
        EmployeeRole = in.readString();
        EmployeeName = in.readString();
        EmployeeProfilePictureURL = in.readString();
        EmployeeSubFunction = in.readString();
        TotalBroadcasts = in.readString();
        TotalReads = in.readString();
        CompletionPercent = in.readString();
        Score = in.readString();
    }

    /**
     * Keys are matched by exact, case-sensitive name. getAsString turns a JSON number such as 42
     * into "42". A nested array or object throws; the exception is printed, and fields after the
     * failing key keep their previous values.
     */
    public void dataSetter(JsonObject jsonData) {
        try {
            if (jsonData.has("EmployeeID") && !jsonData.get("EmployeeID").isJsonNull())
                EmployeeID = jsonData.get("EmployeeID").getAsString();
            if (jsonData.has("EmployeeRole") && !jsonData.get("EmployeeRole").isJsonNull())
                EmployeeRole = jsonData.get("EmployeeRole").getAsString();
            if (jsonData.has("EmployeeName") && !jsonData.get("EmployeeName").isJsonNull())
                EmployeeName = jsonData.get("EmployeeName").getAsString();
            if (jsonData.has("EmployeeProfilePictureURL") && !jsonData.get("EmployeeProfilePictureURL").isJsonNull())
                EmployeeProfilePictureURL = jsonData.get("EmployeeProfilePictureURL").getAsString();
            if (jsonData.has("EmployeeSubFunction") && !jsonData.get("EmployeeSubFunction").isJsonNull())
                EmployeeSubFunction = jsonData.get("EmployeeSubFunction").getAsString();
            if (jsonData.has("TotalBroadcasts") && !jsonData.get("TotalBroadcasts").isJsonNull())
                TotalBroadcasts = jsonData.get("TotalBroadcasts").getAsString();
            if (jsonData.has("TotalReads") && !jsonData.get("TotalReads").isJsonNull())
                TotalReads = jsonData.get("TotalReads").getAsString();
            if (jsonData.has("CompletionPercent") && !jsonData.get("CompletionPercent").isJsonNull())
                CompletionPercent = jsonData.get("CompletionPercent").getAsString();
            if (jsonData.has("Score") && !jsonData.get("Score").isJsonNull())
                Score = jsonData.get("Score").getAsString();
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
        // This write order is the contract the Parcel constructor reads back.
        dest.writeString(EmployeeID);
        dest.writeString(EmployeeRole);
        dest.writeString(EmployeeName);
        dest.writeString(EmployeeProfilePictureURL);
        dest.writeString(EmployeeSubFunction);
        dest.writeString(TotalBroadcasts);
        dest.writeString(TotalReads);
        dest.writeString(CompletionPercent);
        dest.writeString(Score);
    }

    /**
     * These getters return the stored text with no fallback, unlike the priority getters in the
     * section beans, so an empty string reaches the caller as is.
     */
    public String getEmployeeID() {
        return EmployeeID;
    }

    public String getEmployeeRole() {
        return EmployeeRole;
    }

    public String getEmployeeName() {
        return EmployeeName;
    }

    public String getEmployeeProfilePictureURL() {
        return EmployeeProfilePictureURL;
    }

    public String getEmployeeSubFunction() {
        return EmployeeSubFunction;
    }

    public String getTotalBroadcasts() {
        return TotalBroadcasts;
    }

    public String getTotalReads() {
        return TotalReads;
    }

    public String getCompletionPercent() {
        return CompletionPercent;
    }

    public String getScore() {
        return Score;
    }
}
