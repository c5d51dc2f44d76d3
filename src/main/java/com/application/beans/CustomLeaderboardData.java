/*
 * Holds a leaderboard payload: campaign and cluster names, three header titles, the rows as a Gson
 * JsonArray and the caller's own entry as a JsonObject. dataSetter fills it from either a Gson
 * JsonObject or an org.json JSONObject, converting the latter through text. The Parcel methods
 * carry only the six string fields, so an instance rebuilt from a Parcel has the empty DataList
 * and SelfData from the field initializers.
 */
package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class CustomLeaderboardData implements Parcelable {

    public static final String TAG = CustomLeaderboardData.class.getSimpleName();

    public String CampaignName = "";
    public String CampaignImage = "";
    public String ClusterName = "";
    public String HeaderTitle1 = "";
    public String HeaderTitle2 = "";
    public String HeaderTitle3 = "";
    /**
     * The getters return these very instances, so changes made through getDataList or getSelfData
     * alter this object.
     */
    public JsonArray DataList = new JsonArray();
    public JsonObject SelfData = new JsonObject();

    public CustomLeaderboardData() {
    }

    public CustomLeaderboardData(Parcel in) {
        CampaignName = (in.readString());
        CampaignImage = (in.readString());
        ClusterName = (in.readString());
        HeaderTitle1 = (in.readString());
        HeaderTitle2 = (in.readString());
        HeaderTitle3 = (in.readString());
    }


    public static final Parcelable.Creator<CustomLeaderboardData> CREATOR = new Parcelable.Creator<CustomLeaderboardData>() {
        public CustomLeaderboardData createFromParcel(Parcel in) {
            return new CustomLeaderboardData(in);
        }

        public CustomLeaderboardData[] newArray(int size) {
            return new CustomLeaderboardData[size];
        }
    };

    public String getCampaignName() {
        return CampaignName;
    }

    public String getCampaignImage() {
        return CampaignImage;
    }

    public String getClusterName() {
        return ClusterName;
    }

    public String getHeaderTitle1() {
        return HeaderTitle1;
    }

    public String getHeaderTitle2() {
        return HeaderTitle2;
    }

    public String getHeaderTitle3() {
        return HeaderTitle3;
    }

    public JsonArray getDataList() {
        return DataList;
    }

    public JsonObject getSelfData() {
        return SelfData;
    }

    /**
     * Keys are read in the order below and share one try. If, say, ClusterName holds a nested
     * object, getAsString throws, and DataList, SelfData and all three titles keep their previous
     * values. A missing or JSON-null key simply leaves its field as it was.
     */
    public void dataSetter(JsonObject jsonObject) {
        try {
            if (jsonObject.has("CampaignName") && !jsonObject.get("CampaignName").isJsonNull()) {
                CampaignName = jsonObject.get("CampaignName").getAsString();
            }
            if (jsonObject.has("CampaignImage") && !jsonObject.get("CampaignImage").isJsonNull()) {
                CampaignImage = jsonObject.get("CampaignImage").getAsString();
            }
            if (jsonObject.has("ClusterName") && !jsonObject.get("ClusterName").isJsonNull()) {
                ClusterName = jsonObject.get("ClusterName").getAsString();
            }
            // Each of these is read with the accessor whose result type matches the field: JsonArray for
            // DataList and JsonObject for SelfData.
            if (jsonObject.has("DataList") && !jsonObject.get("DataList").isJsonNull() && jsonObject.get("DataList").isJsonArray()) {
                DataList = jsonObject.get("DataList").getAsJsonArray();
            }
            // A SelfData value that is an array or a primitive is ignored, leaving the earlier
            // object in place.
            if (jsonObject.has("SelfData") && !jsonObject.get("SelfData").isJsonNull() && jsonObject.get("SelfData").isJsonObject()) {
                SelfData = jsonObject.get("SelfData").getAsJsonObject();
            }
            if (jsonObject.has("HeaderTitle1") && !jsonObject.get("HeaderTitle1").isJsonNull()) {
                HeaderTitle1 = jsonObject.get("HeaderTitle1").getAsString();
            }
            if (jsonObject.has("HeaderTitle2") && !jsonObject.get("HeaderTitle2").isJsonNull()) {
                HeaderTitle2 = jsonObject.get("HeaderTitle2").getAsString();
            }
            if (jsonObject.has("HeaderTitle3") && !jsonObject.get("HeaderTitle3").isJsonNull()) {
                HeaderTitle3 = jsonObject.get("HeaderTitle3").getAsString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts to text and re-parses it, so the JsonObject overload does all field handling. A null
     * argument throws here, outside that overload's catch.
     */
    public void dataSetter(JSONObject jsonObject) {
        // The parsed tree is forced to a JsonObject with getAsJsonObject; this holds because the
        // text comes from a JSONObject.
        JsonParser jsonParser = new JsonParser();
        dataSetter(jsonParser.parse(jsonObject.toString()).getAsJsonObject());
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Writes six strings in the order the Parcel constructor reads them. Any field added here
     * needs a matching read there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(CampaignName);
        dest.writeString(CampaignImage);
        dest.writeString(ClusterName);
        dest.writeString(HeaderTitle1);
        dest.writeString(HeaderTitle2);
        dest.writeString(HeaderTitle3);
    }
}
