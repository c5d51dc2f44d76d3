package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.lp2;

/**
 * One leaderboard row. All values, including Rank and Points, are kept as the strings received.
 */
public class CustomLeaders implements Parcelable {

    public static final String TAG = CustomLeaders.class.getSimpleName();

    public String Rank = "";
    public String Title1 = "";
    public String Title2 = "";
    public String Points = "";
    public String Designation = "";
    public String ImageUrl = "";
    public String EmployeeID = "";

    public CustomLeaders() {
    }

    /**
     * Reads in the same order writeToParcel writes; change both together.
     */
    public CustomLeaders(Parcel in) {
        Rank = (in.readString());
        Title1 = (in.readString());
        Title2 = (in.readString());
        Points = (in.readString());
        Designation = (in.readString());
        ImageUrl = (in.readString());
        EmployeeID = (in.readString());
    }


    public static final Parcelable.Creator<CustomLeaders> CREATOR = new Parcelable.Creator<CustomLeaders>() {
        public CustomLeaders createFromParcel(Parcel in) {
            return new CustomLeaders(in);
        }

        public CustomLeaders[] newArray(int size) {
            return new CustomLeaders[size];
        }
    };

    public String getRank() {
        return Rank;
    }

    public String getTitle1() {
        return Title1;
    }

    public String getTitle2() {
        return Title2;
    }

    public String getPoints() {
        return Points;
    }

    public String getDesignation() {
        return Designation;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public String getEmployeeID() {
        return EmployeeID;
    }

    /**
     * Fields whose key is absent or fails the check keep their current value. An exception is
     * logged and stops the remaining assignments.
     */
    public void dataSetter(lp2 jsonObject) {
        try {
            if (jsonObject.c("Rank") && !jsonObject.a("Rank").m()) {
                Rank = jsonObject.a("Rank").g();
            }
            if (jsonObject.c("Title1") && !jsonObject.a("Title1").m()) {
                Title1 = jsonObject.a("Title1").g();
            }
            if (jsonObject.c("Title2") && !jsonObject.a("Title2").m()) {
                Title2 = jsonObject.a("Title2").g();
            }
            if (jsonObject.c("Points") && !jsonObject.a("Points").m()) {
                Points = jsonObject.a("Points").g();
            }
            if (jsonObject.c("Designation") && !jsonObject.a("Designation").m()) {
                Designation = jsonObject.a("Designation").g();
            }
            if (jsonObject.c("ImageUrl") && !jsonObject.a("ImageUrl").m()) {
                ImageUrl = jsonObject.a("ImageUrl").g();
            }
            if (jsonObject.c("EmployeeID") && !jsonObject.a("EmployeeID").m()) {
                EmployeeID = jsonObject.a("EmployeeID").g();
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
        dest.writeString(Rank);
        dest.writeString(Title1);
        dest.writeString(Title2);
        dest.writeString(Points);
        dest.writeString(Designation);
        dest.writeString(ImageUrl);
        dest.writeString(EmployeeID);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CustomLeaders) {
            String employeeID = ((CustomLeaders) obj).getEmployeeID();
            if (getEmployeeID().equals(employeeID))
                return true;
            else
                return false;
        }
        return false;
    }
}
