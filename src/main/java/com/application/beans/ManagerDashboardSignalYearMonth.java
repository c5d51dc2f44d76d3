/*
 * Holds one coloured display entry with three strings (color, display text and value) read from a
 * Gson JsonObject by dataSetter. While storing it, dataSetter turns the color into a '#' form and
 * leaves the other two strings as received. The entry is copied through a Parcel in the order
 * color, display, value.
 */
package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;

public class ManagerDashboardSignalYearMonth implements Parcelable {
    public static final String TAG = ManagerDashboardSignalYearMonth.class.getSimpleName();

    /**
     * Start empty, so a key missing from the JSON leaves "" here.
     */
    public String Color = "", Display = "", Value = "";

    public String getColor() {
        return Color;
    }

    public String getDisplay() {
        return Display;
    }

    public String getValue() {
        return Value;
    }

    public ManagerDashboardSignalYearMonth() {

    }

    /**
     * A key that is absent or JSON null keeps the current value. If getAsString throws on an
     * object or array value, the catch ends the method and skips the keys after it.
     */
    public void dataSetter(final JsonObject jsonObject) {
        try {
            if (jsonObject.has("Color") && !jsonObject.get("Color").isJsonNull()) {
                Color = jsonObject.get("Color").getAsString();
                // Adds '#' only when the text contains none anywhere. For example "FF0000" becomes
                // "#FF0000" and "#FF0000" stays as it is. An empty string becomes "#", and a '#'
                // in the middle, as in "FF#000", also stops the prefix.
                if (!Color.contains("#")) {
                    Color = "#" + Color;
                }
            }
            if (jsonObject.has("Display") && !jsonObject.get("Display").isJsonNull()) {
                Display = jsonObject.get("Display").getAsString();
            }
            if (jsonObject.has("Value") && !jsonObject.get("Value").isJsonNull()) {
                Value = jsonObject.get("Value").getAsString();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads in writeToParcel's order; the '#' handling is not applied again, because the stored
     * color already went through it.
     */
    public ManagerDashboardSignalYearMonth(final Parcel in) {
        Color = in.readString();
        Display = in.readString();
        Value = in.readString();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(Color);
        dest.writeString(Display);
        dest.writeString(Value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this CREATOR to rebuild ManagerDashboardSignalYearMonth objects and arrays from
     * a Parcel.
     */
    public static final Creator<ManagerDashboardSignalYearMonth> CREATOR = new Creator<ManagerDashboardSignalYearMonth>() {
        @Override
        public ManagerDashboardSignalYearMonth createFromParcel(final Parcel in) {
            return new ManagerDashboardSignalYearMonth(in);
        }

        @Override
        public ManagerDashboardSignalYearMonth[] newArray(final int size) {
            return new ManagerDashboardSignalYearMonth[size];
        }
    };
}
