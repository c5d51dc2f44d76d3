/*
 * Represents one leaderboard row, with rank, two titles, points, designation, image address and
 * employee ID, all kept as strings. It is filled from a Gson JsonObject by dataSetter, moved
 * between Android components as a Parcel, and compared by EmployeeID alone.
 */
package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;

public class CustomLeaders implements Parcelable {

    public static final String TAG = CustomLeaders.class.getSimpleName();

    /**
     * Rank and Points are text, not numbers. getAsString turns a JSON number such as 12 into "12",
     * so comparing them as strings would put "10" before "9".
     */
    public String Rank = "";
    public String Title1 = "";
    public String Title2 = "";
    public String Points = "";
    public String Designation = "";
    public String ImageUrl = "";
    public String EmployeeID = "";

    public CustomLeaders() {
    }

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
     * A missing or JSON-null key keeps the field's previous value, which is "" on a fresh object.
     * A single value that getAsString rejects, such as a nested object, ends the block and skips
     * the keys after it.
     */
    public void dataSetter(JsonObject jsonObject) {
        try {
            if (jsonObject.has("Rank") && !jsonObject.get("Rank").isJsonNull()) {
                Rank = jsonObject.get("Rank").getAsString();
            }
            if (jsonObject.has("Title1") && !jsonObject.get("Title1").isJsonNull()) {
                Title1 = jsonObject.get("Title1").getAsString();
            }
            if (jsonObject.has("Title2") && !jsonObject.get("Title2").isJsonNull()) {
                Title2 = jsonObject.get("Title2").getAsString();
            }
            if (jsonObject.has("Points") && !jsonObject.get("Points").isJsonNull()) {
                Points = jsonObject.get("Points").getAsString();
            }
            if (jsonObject.has("Designation") && !jsonObject.get("Designation").isJsonNull()) {
                Designation = jsonObject.get("Designation").getAsString();
            }
            if (jsonObject.has("ImageUrl") && !jsonObject.get("ImageUrl").isJsonNull()) {
                ImageUrl = jsonObject.get("ImageUrl").getAsString();
            }
            if (jsonObject.has("EmployeeID") && !jsonObject.get("EmployeeID").isJsonNull()) {
                EmployeeID = jsonObject.get("EmployeeID").getAsString();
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
        // The order must match the Parcel constructor, read for read.
        dest.writeString(Rank);
        dest.writeString(Title1);
        dest.writeString(Title2);
        dest.writeString(Points);
        dest.writeString(Designation);
        dest.writeString(ImageUrl);
        dest.writeString(EmployeeID);
    }

    /**
     * Only EmployeeID decides equality, so two rows for the same employee with different Rank or
     * Points are equal. List lookups and hash sets treat them as the same entry.
     */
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

    @Override
    public int hashCode() {
        // Uses the same field as equals, so equal rows share a hash; a null ID hashes to 0.
        return EmployeeID == null ? 0 : EmployeeID.hashCode();
    }
}
