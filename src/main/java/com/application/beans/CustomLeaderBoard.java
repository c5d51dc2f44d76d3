/*
 * Carries a leaderboard broadcast along three routes: dataSetter fills it from a Gson JsonObject,
 * the Parcel constructor and writeToParcel move it between Android components, and
 * saveValuesIntoDatabase persists it. Persisting goes through insertIntoDatabase, which flattens
 * the inherited broadcast fields and the leaderboard fields into one ContentValues row. That row
 * is upserted at AttemptsContract.CONTENT_URI, followed by one upsert per attached file at
 * FileUris.CONTENT_URI. The two list fields are Strings holding JSON array text, which lets them
 * go into a Parcel string and a database column unchanged.
 */
package com.application.beans;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.application.utils.ApplicationLoader;

import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.AttemptsContract;
import unnamed.FileUris;
import unnamed.MediaUniversalRepository;
import com.google.gson.JsonObject;

/**
 * Leaderboard broadcast: the base broadcast fields plus header titles, a list type, the campaign
 * image and two JSON arrays kept as text.
 */
public class CustomLeaderBoard extends BaseBroadcast implements Parcelable {

    public static final String TAG = CustomLeaderBoard.class.getSimpleName();

    public String HeaderTitle1 = "";
    public String HeaderTitle2 = "";
    public String HeaderTitle3 = "";
    public String ListType = "";
    public String CampaignImage = "";
    /**
     * With defaults of "[]", a reader that parses these fields gets an empty array when the JSON
     * carried no list.
     */
    public String SelfData = "[]";
    public String DataList = "[]";

    public CustomLeaderBoard() {
    }

    /**
     * The base class reads its fields first because writeToParcel writes them first. The seven
     * strings after it must keep the same order.
     */
    public CustomLeaderBoard(Parcel in) {
        super(in);
        HeaderTitle1 = in.readString();
        HeaderTitle2 = in.readString();
        HeaderTitle3 = in.readString();
        ListType = in.readString();
        SelfData = in.readString();
        DataList = in.readString();
        CampaignImage = in.readString();
    }


    /**
     * Android rebuilds instances through this field. Each call hands the Parcel to the constructor
     * above, so fields are read back in writeToParcel order.
     */
    public static final Parcelable.Creator<CustomLeaderBoard> CREATOR = new Parcelable.Creator<CustomLeaderBoard>() {
        public CustomLeaderBoard createFromParcel(Parcel in) {
            return new CustomLeaderBoard(in);
        }

        public CustomLeaderBoard[] newArray(int size) {
            return new CustomLeaderBoard[size];
        }
    };

    public String getHeaderTitle1() {
        return HeaderTitle1;
    }

    public String getHeaderTitle2() {
        return HeaderTitle2;
    }

    public String getHeaderTitle3() {
        return HeaderTitle3;
    }

    public String getDataList() {
        return DataList;
    }

    public String getSelfData() {
        return SelfData;
    }

    public String getListType() {
        return ListType;
    }

    public String getCampaignImage() {
        return CampaignImage;
    }

    public void setHeaderTitle1(String headerTitle1) {
        HeaderTitle1 = headerTitle1;
    }

    public void setHeaderTitle2(String headerTitle2) {
        HeaderTitle2 = headerTitle2;
    }

    public void setHeaderTitle3(String headerTitle3) {
        HeaderTitle3 = headerTitle3;
    }

    public void setDataList(String dataList) {
        DataList = dataList;
    }

    public void setSelfData(String selfData) {
        SelfData = selfData;
    }

    public void setListType(String listType) {
        ListType = listType;
    }

    @Override
    public void dataSetter(JsonObject jsonObject) {
        try {
            // The inherited fields are parsed first inside the same try. If the base parse throws,
            // none of the leaderboard keys below are read, and the exception is only logged.
            super.dataSetter(jsonObject);

            // A key that is missing or JSON null leaves the field's current value, so an absent
            // title stays "". A value getAsString cannot convert, such as a nested object, throws
            // and skips every key after it.
            if (jsonObject.has("HeaderTitle1") && !jsonObject.get("HeaderTitle1").isJsonNull()) {
                HeaderTitle1 = jsonObject.get("HeaderTitle1").getAsString();
            }
            if (jsonObject.has("HeaderTitle2") && !jsonObject.get("HeaderTitle2").isJsonNull()) {
                HeaderTitle2 = jsonObject.get("HeaderTitle2").getAsString();
            }
            if (jsonObject.has("HeaderTitle3") && !jsonObject.get("HeaderTitle3").isJsonNull()) {
                HeaderTitle3 = jsonObject.get("HeaderTitle3").getAsString();
            }
            if (jsonObject.has("ListType") && !jsonObject.get("ListType").isJsonNull()) {
                ListType = jsonObject.get("ListType").getAsString();
            }
            if (jsonObject.has("CampaignImage") && !jsonObject.get("CampaignImage").isJsonNull()) {
                CampaignImage = jsonObject.get("CampaignImage").getAsString();
            }
            // Only a real array is accepted; an object or string under this key leaves the old
            // text. The array's toString stores it as compact JSON text.
            if (jsonObject.has("SelfData") && !jsonObject.get("SelfData").isJsonNull() && jsonObject.get("SelfData").isJsonArray()) {
                SelfData = jsonObject.get("SelfData").getAsJsonArray().toString();
            }
            if (jsonObject.has("DataList") && !jsonObject.get("DataList").isJsonNull() && jsonObject.get("DataList").isJsonArray()) {
                DataList = jsonObject.get("DataList").getAsJsonArray().toString();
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
        super.writeToParcel(dest, flags);
        dest.writeString(HeaderTitle1);
        dest.writeString(HeaderTitle2);
        dest.writeString(HeaderTitle3);
        dest.writeString(ListType);
        dest.writeString(SelfData);
        dest.writeString(DataList);
        dest.writeString(CampaignImage);
    }


    /**
     * These column names form this row's schema: inherited broadcast columns first, then the
     * leaderboard columns, then the archive columns. Everything runs in one try, so if a getter or
     * the expiry conversion throws, the returned map holds only the columns put before that point.
     */
    public ContentValues insertIntoDatabase() {

        ContentValues mContentValues = new ContentValues();
        try {
            mContentValues.put("_moduleid", getModuleID());
            mContentValues.put("_broadcastid", getBroadcastID());
            mContentValues.put("_grouptype", getGroupType());
            mContentValues.put("_groupid", getGroupID());
            mContentValues.put("_tagid", (getTagID()));
            mContentValues.put("_title", getTitle());
            mContentValues.put("_description", getDescription());
            mContentValues.put("_by", getBy());
            mContentValues.put("_priority", getPriority());
            mContentValues.put("_sentdate", getSentDate());
            mContentValues.put("_senttime", getSentTime());
            mContentValues.put("_type", getType());
            mContentValues.put("_viewcount", getViewCount());
            mContentValues.put("_likecount", getLikeCount());
            mContentValues.put("_sharecount", getShareCount());
            mContentValues.put("_isread", (getIsRead()));
            mContentValues.put("_islike", getIsLike());
            mContentValues.put("_issharingenabled", (getIsSharingEnabled()));
            mContentValues.put("_isdownloadable", (getIsDownloadable()));
            mContentValues.put("_isexpirydateset", getIsExpiryDateSet());
            mContentValues.put("_expirydate", getExpiryDate());
            mContentValues.put("_expirytime", getExpiryTime());
            mContentValues.put("_linkedbroadcast", getLinkedBroadcast());
            mContentValues.put("_unixtimestamp", getUnixTimestamp());
            // Unlike the other columns, content expiry is not stored as its getter returns it. It
            // passes through AppUtils.toTimestamp and is boxed with Long.valueOf before it is put.
            mContentValues.put("_contentexpiry", Long.valueOf(AppUtils.toTimestamp(getContentExpiry())));
            mContentValues.put("_contestdate", getContestDate());
            mContentValues.put("_updatedon", getUpdatedOn());
            mContentValues.put("_senton", getSentOn());
            mContentValues.put("_link", getLink());
            mContentValues.put("_istargettednotification", (getIsTargettedNotification()));
            mContentValues.put("_hidestatsview", (getHideStatsView()));

            mContentValues.put("_headertitle1", getHeaderTitle1());
            mContentValues.put("_headertitle2", getHeaderTitle2());
            mContentValues.put("_headertitle3", getHeaderTitle3());
            mContentValues.put("_listtype", getListType());
            mContentValues.put("_campaignimage", getCampaignImage());
            mContentValues.put("_selfdata", getSelfData());
            mContentValues.put("_datalist", getDataList());

            // Archive state is written after the leaderboard columns and, like the broadcast
            // columns above, comes from inherited getters.
            mContentValues.put("_isarchived", (getIsArchived()));
            mContentValues.put("_archivedate", getArchiveDate());
            mContentValues.put("_archivetagid", getArchiveTagID());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return mContentValues;
    }

    public void saveValuesIntoDatabase(final ContentResolver cr) {

        // The broadcast row is upserted before its files, each through the shared
        // MediaUniversalRepository instance using the application context.
        final ContentValues mContentValues = insertIntoDatabase();
        MediaUniversalRepository.getInstance().upsertUniversal(
                ApplicationLoader.getAppContext(), cr,
                AttemptsContract.CONTENT_URI, mContentValues,
                false, "", null);

        // Each FileInfo builds its own ContentValues and is upserted separately at
        // FileUris.CONTENT_URI. An empty list writes only the broadcast row.
        ArrayList<FileInfo> mArrayList = getmArrayListFileInfo();

        for (int loop = 0; loop < mArrayList.size(); loop++) {
            final ContentValues fileValues = mArrayList.get(loop).insertIntoDatabase();
            MediaUniversalRepository.getInstance().upsertUniversal(
                    ApplicationLoader.getAppContext(), cr,
                    FileUris.CONTENT_URI, fileValues,
                    false, "", null);
        }
    }
}
