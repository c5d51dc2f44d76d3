/*
 * Parcelable bean for one dashboard section item. It holds a priority, circle titles, a fill
 * percentage, a stroke color and a nested user list kept as raw JSON array text. dataSetter copies
 * fields from a JSON object, and the Parcel constructor and writeToParcel move them in one fixed
 * order. getUserList turns the stored array into MgtDashUserList beans on demand.
 */
package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class MgtDashSectionData implements Parcelable {
    /**
     * Priority and CircleFillPercent are kept as text; their getters turn an empty or null value
     * back into "0".
     */
    public String Priority = "0";
    public String CircleTitle = "";
    public String CircleFillPercent = "0";
    public String CircleSubTitle = "";
    public String CircleBelowTitle = "";
    public String CircleStrokeColor = "";
    /**
     * Holds the user array as JSON text so the bean parcels as plain strings; getUserList parses
     * it when asked.
     */
    public String UserList = "[]";

    public static final String TAG = MgtDashSectionData.class.getSimpleName();

    public static final Parcelable.Creator<MgtDashSectionData> CREATOR
            = new Parcelable.Creator<MgtDashSectionData>() {
        public MgtDashSectionData createFromParcel(Parcel in) {
            return new MgtDashSectionData(in);
        }

        public MgtDashSectionData[] newArray(int size) {
            return new MgtDashSectionData[size];
        }
    };

    public MgtDashSectionData() {
    }

    /**
     * Same order as writeToParcel; a mismatch would put one field's text into another.
     */
    public MgtDashSectionData(Parcel in) {
        Priority = in.readString();
        CircleTitle = in.readString();
        CircleFillPercent = in.readString();
        CircleSubTitle = in.readString();
        CircleBelowTitle = in.readString();
        CircleStrokeColor = in.readString();
        UserList = in.readString();
    }

    public void dataSetter(JsonObject jsonData) {
        try {
            if (jsonData.has("Priority") && !jsonData.get("Priority").isJsonNull())
                Priority = jsonData.get("Priority").getAsString();
            if (jsonData.has("CircleTitle") && !jsonData.get("CircleTitle").isJsonNull())
                CircleTitle = jsonData.get("CircleTitle").getAsString();
            if (jsonData.has("CircleFillPercent") && !jsonData.get("CircleFillPercent").isJsonNull())
                CircleFillPercent = jsonData.get("CircleFillPercent").getAsString();
            if (jsonData.has("CircleSubTitle") && !jsonData.get("CircleSubTitle").isJsonNull())
                CircleSubTitle = jsonData.get("CircleSubTitle").getAsString();
            if (jsonData.has("CircleBelowTitle") && !jsonData.get("CircleBelowTitle").isJsonNull())
                CircleBelowTitle = jsonData.get("CircleBelowTitle").getAsString();
            // Only a real array is copied, as compact text; a value of another kind leaves the
            // previous list.
            if (jsonData.has("UserList") && !jsonData.get("UserList").isJsonNull() && jsonData.get("UserList").isJsonArray())
                UserList = jsonData.get("UserList").getAsJsonArray().toString();
            if (jsonData.has("CircleStrokeColor") && !jsonData.get("CircleStrokeColor").isJsonNull()) {
                CircleStrokeColor = jsonData.get("CircleStrokeColor").getAsString();

                // Adds "#" only when the text holds none, so "00AA00" is stored as "#00AA00".
                if (!CircleStrokeColor.contains("#"))
                    CircleStrokeColor = "#" + CircleStrokeColor;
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
        dest.writeString(Priority);
        dest.writeString(CircleTitle);
        dest.writeString(CircleFillPercent);
        dest.writeString(CircleSubTitle);
        dest.writeString(CircleBelowTitle);
        dest.writeString(CircleStrokeColor);
        dest.writeString(UserList);
    }

    public String getPriority() {
        // Also writes "0" back into the field, so later direct reads of Priority see it too.
        if (TextUtils.isEmpty(Priority))
            Priority = "0";
        return Priority;
    }

    public String getCircleTitle() {
        return CircleTitle;
    }

    public String getCircleFillPercent() {
        if (TextUtils.isEmpty(CircleFillPercent))
            CircleFillPercent = "0";
        return CircleFillPercent;
    }

    public String getCircleSubTitle() {
        return CircleSubTitle;
    }

    public String getCircleBelowTitle() {
        return CircleBelowTitle;
    }

    /**
     * Builds a new list on every call, with one MgtDashUserList per array element in array order,
     * each filled by its own dataSetter. An element that is not a JSON object makes
     * getAsJsonObject throw, and nothing here catches it.
     */
    public ArrayList<MgtDashUserList> getUserList() {
        ArrayList<MgtDashUserList> mgtDashUserLists = new ArrayList<>();

        // Also covers a null read from a Parcel, giving an empty list.
        if (TextUtils.isEmpty(UserList))
            UserList = "[]";

        JsonArray jArray = new JsonParser().parse(UserList).getAsJsonArray();
        for (int i = 0; i < jArray.size(); i++) {
            JsonObject obj = jArray.get(i).getAsJsonObject();
            MgtDashUserList userList = new MgtDashUserList();
            userList.dataSetter(obj);
            mgtDashUserLists.add(userList);
        }
        return mgtDashUserLists;
    }

    public String getCircleStrokeColor() {
        return CircleStrokeColor;
    }
}
