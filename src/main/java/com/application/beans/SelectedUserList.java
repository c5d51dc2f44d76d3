/*
 * Holds one employee entry for a selection list, filled from a Gson JSON object and passed between
 * components as a Parcelable. dataSetter sets the three employee fields from the JSON, while the
 * selection flag is set separately through its setter. writeToParcel and the Parcel constructor
 * move all four strings in the same order.
 */
package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.JsonObject;

public class SelectedUserList implements Parcelable {

    public static final String TAG = SelectedUserList.class.getSimpleName();

    public String mEmployeeID = "";
    public String mEmployeeEmployeeID = "";
    public String mEmployeeName = "";
    public String mIsSelected = "";

    public String getmEmployeeEmployeeID() {
        return mEmployeeEmployeeID;
    }

    public String getmEmployeeID() {
        return mEmployeeID;
    }

    public String getmEmployeeName() {
        return mEmployeeName;
    }

    /**
     * Reads the stored text as a flag: "1" or "true" in any letter case give true, and anything
     * else gives false. A null value is first replaced by "" so that equalsIgnoreCase runs on a
     * non-null string.
     */
    public boolean getmIsSelected() {

        if (TextUtils.isEmpty(mIsSelected)) mIsSelected = "";

        return mIsSelected.equalsIgnoreCase("1") || mIsSelected.equalsIgnoreCase("true") ? true : false;
    }


    public void setmIsSelected(String mIsSelected) {
        this.mIsSelected = mIsSelected;
    }

    /**
     * Method used to assign data to instance variables from json
     *
     * @param jsonObject json object
     */
    public void dataSetter(JsonObject jsonObject) {
        try {

            // A key that is missing or JSON null leaves the field as it was, which is "" for a new
            // object. If a value cannot be read as a string, the exception is printed and the keys
            // after it are skipped.
            if (jsonObject.has("EmployeeID") && !jsonObject.get("EmployeeID").isJsonNull()) {
                this.mEmployeeID = jsonObject.get("EmployeeID").getAsString();
            }

            if (jsonObject.has("EmployeeEmployeeID") && !jsonObject.get("EmployeeEmployeeID").isJsonNull()) {
                this.mEmployeeEmployeeID = jsonObject.get("EmployeeEmployeeID").getAsString();
            }

            if (jsonObject.has("EmployeeName") && !jsonObject.get("EmployeeName").isJsonNull()) {
                this.mEmployeeName = jsonObject.get("EmployeeName").getAsString();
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
        dest.writeString(this.mEmployeeID);
        dest.writeString(this.mEmployeeEmployeeID);
        dest.writeString(this.mEmployeeName);
        dest.writeString(this.mIsSelected);
    }

    public SelectedUserList() {
    }

    public SelectedUserList(Parcel in) {
        this.mEmployeeID = in.readString();
        this.mEmployeeEmployeeID = in.readString();
        this.mEmployeeName = in.readString();
        this.mIsSelected = in.readString();
    }

    public static final Parcelable.Creator<SelectedUserList> CREATOR = new Parcelable.Creator<SelectedUserList>() {
        @Override
        public SelectedUserList createFromParcel(Parcel source) {
            return new SelectedUserList(source);
        }

        @Override
        public SelectedUserList[] newArray(int size) {
            return new SelectedUserList[size];
        }
    };
}
