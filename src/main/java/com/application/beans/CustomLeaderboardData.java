package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import unnamed.fp2;
import unnamed.lp2;
import unnamed.np2;

/**
 * Campaign details and header titles, plus DataList and SelfData held as parsed JSON rather than
 * text.
 */
public class CustomLeaderboardData implements Parcelable {

    public static final String TAG = CustomLeaderboardData.class.getSimpleName();

    public String CampaignName = "";
    public String CampaignImage = "";
    public String ClusterName = "";
    public String HeaderTitle1 = "";
    public String HeaderTitle2 = "";
    public String HeaderTitle3 = "";
    public fp2 DataList = new fp2();
    public lp2 SelfData = new lp2();

    public CustomLeaderboardData() {
    }

    /**
     * Only the six strings travel in a parcel, read in the order writeToParcel writes them.
     * DataList and SelfData come back as the new instances from their field initializers.
     */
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

    public fp2 getDataList() {
        return DataList;
    }

    public lp2 getSelfData() {
        return SelfData;
    }

    /**
     * A field changes only when its key passes the checks. An exception is logged and stops the
     * remaining assignments, keeping the earlier ones.
     */
    public void dataSetter(lp2 jsonObject) {
        try {
            if (jsonObject.c("CampaignName") && !jsonObject.a("CampaignName").m()) {
                CampaignName = jsonObject.a("CampaignName").g();
            }
            if (jsonObject.c("CampaignImage") && !jsonObject.a("CampaignImage").m()) {
                CampaignImage = jsonObject.a("CampaignImage").g();
            }
            if (jsonObject.c("ClusterName") && !jsonObject.a("ClusterName").m()) {
                ClusterName = jsonObject.a("ClusterName").g();
            }
            // Each of these is read with the accessor whose result type matches the field: fp2 for
            // DataList and lp2 for SelfData.
            if (jsonObject.c("DataList") && !jsonObject.a("DataList").m() && jsonObject.a("DataList").h()) {
                DataList = jsonObject.a("DataList").d();
            }
            if (jsonObject.c("SelfData") && !jsonObject.a("SelfData").m() && jsonObject.a("SelfData").n()) {
                SelfData = jsonObject.a("SelfData").e();
            }
            if (jsonObject.c("HeaderTitle1") && !jsonObject.a("HeaderTitle1").m()) {
                HeaderTitle1 = jsonObject.a("HeaderTitle1").g();
            }
            if (jsonObject.c("HeaderTitle2") && !jsonObject.a("HeaderTitle2").m()) {
                HeaderTitle2 = jsonObject.a("HeaderTitle2").g();
            }
            if (jsonObject.c("HeaderTitle3") && !jsonObject.a("HeaderTitle3").m()) {
                HeaderTitle3 = jsonObject.a("HeaderTitle3").g();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts to text and re-parses it, so the lp2 overload does all field handling. A null
     * argument throws here, outside that overload's catch.
     */
    public void dataSetter(JSONObject jsonObject) {
        np2 jsonParser = new np2();
        dataSetter(jsonParser.a(jsonObject.toString()).e());
    }

    @Override
    public int describeContents() {
        return 0;
    }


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
