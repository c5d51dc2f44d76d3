/*
 * Holds a manager's identity as three strings (EmployeeID, EmployeeEmployeeID and EmployeeName),
 * filled by dataSetter from either a Gson JsonObject or an org.json JSONObject. The org.json
 * overload only converts its argument and calls the Gson one, so the key handling lives in a
 * single place. The values travel through a Parcel in the order EmployeeID, EmployeeEmployeeID,
 * EmployeeName.
 */
package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class ManagerDetail implements Parcelable {
    /**
     * Default to empty strings, so a field whose key never appears reads as "" rather than null
     * until the object is read from a Parcel.
     */
    public String EmployeeID = "", EmployeeEmployeeID = "", EmployeeName = "";

    public ManagerDetail() {

    }

    /**
     * A key that is absent or JSON null keeps the current value. If getAsString throws for an
     * object or array value, the catch ends the method and skips the remaining keys, for example
     * EmployeeName when EmployeeID fails.
     */
    public void dataSetter(final JsonObject jsonObject) {
        try {
            if (jsonObject.has("EmployeeID") && !jsonObject.get("EmployeeID").isJsonNull()) {
                EmployeeID = jsonObject.get("EmployeeID").getAsString();
            }
            if (jsonObject.has("EmployeeEmployeeID") && !jsonObject.get("EmployeeEmployeeID").isJsonNull()) {
                EmployeeEmployeeID = jsonObject.get("EmployeeEmployeeID").getAsString();
            }
            if (jsonObject.has("EmployeeName") && !jsonObject.get("EmployeeName").isJsonNull()) {
                EmployeeName = jsonObject.get("EmployeeName").getAsString();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts the org.json object to text and sends it through the JsonObject overload, so both entry
     * points apply the same rules. A null argument throws NullPointerException here, outside the
     * other overload's try block.
     */
    public void dataSetter(final JSONObject jsonObject) {
        dataSetter(new JsonParser().parse(jsonObject.toString()).getAsJsonObject());
    }

    public String getEmployeeID() {
        return EmployeeID;
    }

    public String getEmployeeEmployeeID() {
        return EmployeeEmployeeID;
    }

    public String getEmployeeName() {
        return EmployeeName;
    }

    /**
     * Reads the three strings in writeToParcel's order; a null written on one side reads back as
     * null, replacing the "" default.
     */
    public ManagerDetail(final Parcel in) {
        EmployeeID = in.readString();
        EmployeeEmployeeID = in.readString();
        EmployeeName = in.readString();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(EmployeeID);
        dest.writeString(EmployeeEmployeeID);
        dest.writeString(EmployeeName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this CREATOR to rebuild ManagerDetail objects and arrays from a Parcel.
     */
    public static final Creator<ManagerDetail> CREATOR = new Creator<ManagerDetail>() {
        @Override
        public ManagerDetail createFromParcel(final Parcel in) {
            return new ManagerDetail(in);
        }

        @Override
        public ManagerDetail[] newArray(final int size) {
            return new ManagerDetail[size];
        }
    };

    public static final String TAG = ManagerDetail.class.getSimpleName();
}
