package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.lp2;

/**
 * One employee row in a section's user list. All values are strings, counts and percentages
 * included, and "" stands for a value the server did not send.
 */
public class MgtDashUserList implements Parcelable {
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
     * Nine strings read in writeToParcel's order: EmployeeID, EmployeeRole, EmployeeName,
     * EmployeeProfilePictureURL, EmployeeSubFunction, TotalBroadcasts, TotalReads,
     * CompletionPercent, Score. A new field has to go in the same position in both methods.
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
     * Each key is copied only when its checks pass; otherwise the field keeps "". An exception
     * stops the remaining keys and is printed, not rethrown, so the caller always keeps a usable
     * object. Values are not trimmed or converted.
     */
    public void dataSetter(lp2 jsonData) {
        try {
            if (jsonData.c("EmployeeID") && !jsonData.a("EmployeeID").m())
                EmployeeID = jsonData.a("EmployeeID").g();
            if (jsonData.c("EmployeeRole") && !jsonData.a("EmployeeRole").m())
                EmployeeRole = jsonData.a("EmployeeRole").g();
            if (jsonData.c("EmployeeName") && !jsonData.a("EmployeeName").m())
                EmployeeName = jsonData.a("EmployeeName").g();
            if (jsonData.c("EmployeeProfilePictureURL") && !jsonData.a("EmployeeProfilePictureURL").m())
                EmployeeProfilePictureURL = jsonData.a("EmployeeProfilePictureURL").g();
            if (jsonData.c("EmployeeSubFunction") && !jsonData.a("EmployeeSubFunction").m())
                EmployeeSubFunction = jsonData.a("EmployeeSubFunction").g();
            if (jsonData.c("TotalBroadcasts") && !jsonData.a("TotalBroadcasts").m())
                TotalBroadcasts = jsonData.a("TotalBroadcasts").g();
            if (jsonData.c("TotalReads") && !jsonData.a("TotalReads").m())
                TotalReads = jsonData.a("TotalReads").g();
            if (jsonData.c("CompletionPercent") && !jsonData.a("CompletionPercent").m())
                CompletionPercent = jsonData.a("CompletionPercent").g();
            if (jsonData.c("Score") && !jsonData.a("Score").m())
                Score = jsonData.a("Score").g();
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
