/*
 * Holds an award broadcast on top of the fields BaseBroadcast keeps: receiver name, employee ID,
 * award date, wish count and two yes/no flags. Server JSON comes in through dataSetter, which
 * fills the base fields first and then these. The object travels as a Parcel whose read order
 * mirrors its write order. insertIntoDatabase flattens base and award fields into one
 * ContentValues row, and saveValuesIntoDatabase upserts that row plus one row per attached
 * FileInfo. Two awards are equal when their module and broadcast IDs match, and hashCode uses the
 * same pair.
 */
package com.application.beans;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.application.utils.ApplicationLoader;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.AwardContract;
import unnamed.FileContract;
import unnamed.Logger;
import unnamed.MediaUniversalRepository;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class Award extends BaseBroadcast implements Parcelable {
    /**
     * Rebuilds an Award through the Parcel constructor, which must read fields in the same order
     * writeToParcel wrote them.
     */
    public static final Creator<Award> CREATOR = new Creator<Award>() {
        @Override
        public Award createFromParcel(Parcel source) {
            return new Award(source);
        }

        @Override
        public Award[] newArray(int size) {
            return new Award[size];
        }
    };
    public static final String TAG = Award.class.getSimpleName();
    /**
     * Every field starts as an empty string rather than null, so a key missing from the JSON
     * leaves the empty default in place.
     */
    public String AwardReceiverName = "";
    public String AwardReceiverEmployeeID = "";
    public String AwardDate = "";
    public String WishCount = "";
    /**
     * Flags are kept as text; the getters treat "true" or "1" in any case as true and anything
     * else as false.
     */
    public String IsCongratulated = "";
    public String IsMessaged = "";

    public Award() {
    }

    public Award(Parcel source) {
        // The base class reads its fields first, matching writeToParcel, which writes the base
        // fields before these six; changing either order would shift every value into the wrong
        // field.
        super(source);
        AwardReceiverName = source.readString();
        AwardReceiverEmployeeID = source.readString();
        AwardDate = source.readString();
        WishCount = source.readString();
        IsCongratulated = source.readString();
        IsMessaged = source.readString();
    }

    /**
     * Private, so outside callers go through the boolean overload, and text set through the
     * setters is "true" or "false".
     */
    private void setIsCongratulated(String isCongratulated) {
        IsCongratulated = isCongratulated;
    }

    private void setIsMessaged(String isMessaged) {
        IsMessaged = isMessaged;
    }

    @Override
    public void dataSetter(JsonObject rootObject) {
        try {
            // Base fields are filled before the award-specific ones. Each key is copied only when
            // present and not JSON null, so a partial payload updates only the fields it carries.
            // Any exception, such as getAsString on an array value, is printed and skips the
            // remaining assignments while keeping what was already set.
            super.dataSetter(rootObject);
            if (rootObject.has("AwardReceiverName") && !rootObject.get("AwardReceiverName").isJsonNull()) {
                AwardReceiverName = rootObject.get("AwardReceiverName").getAsString();
            }
            if (rootObject.has("AwardReceiverEmployeeID") && !rootObject.get("AwardReceiverEmployeeID").isJsonNull()) {
                AwardReceiverEmployeeID = rootObject.get("AwardReceiverEmployeeID").getAsString();
            }
            if (rootObject.has("AwardDate") && !rootObject.get("AwardDate").isJsonNull()) {
                AwardDate = rootObject.get("AwardDate").getAsString();
            }
            if (rootObject.has("WishCount") && !rootObject.get("WishCount").isJsonNull()) {
                WishCount = rootObject.get("WishCount").getAsString();
            }
            if (rootObject.has("IsCongratulated") && !rootObject.get("IsCongratulated").isJsonNull()) {
                IsCongratulated = rootObject.get("IsCongratulated").getAsString();
            }
            if (rootObject.has("IsMessaged") && !rootObject.get("IsMessaged").isJsonNull()) {
                IsMessaged = rootObject.get("IsMessaged").getAsString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dataSetter(JSONObject rootObject) {
        // Bridges org.json to Gson by serializing the object to text and reparsing it, so both
        // input types end up in the same field-copying code.
        JsonParser jsonParser = new JsonParser();
        dataSetter(jsonParser.parse(rootObject.toString()).getAsJsonObject());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        // Equality depends only on broadcast ID and module ID, so two copies of the same broadcast
        // with different counts or flags compare equal.
        if (o instanceof Award) {
            Award AwardServer = (Award) o;
            String newServerBroadcastId = AwardServer.getBroadcastID();
            String newServerModuleID = AwardServer.getModuleID();
            if ((getBroadcastID().equals(newServerBroadcastId)) && (getModuleID().equals(newServerModuleID))) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Uses the same two IDs as equals, so equal awards hash alike; the "|" separator keeps
        // module "1" with broadcast "23" ("1|23") apart from module "12" with broadcast "3"
        // ("12|3").
        return (getModuleID() + "|" + getBroadcastID()).hashCode();
    }

    public String getAwardDate() {
        return AwardDate;
    }

    public String getAwardReceiverEmployeeID() {
        return AwardReceiverEmployeeID;
    }

    public String getAwardReceiverName() {
        return AwardReceiverName;
    }

    public boolean getIsCongratulated() {
        // Example: "TRUE" or "1" gives true; "false", "0" and "" give false.
        return IsCongratulated.equalsIgnoreCase("true") || IsCongratulated.equalsIgnoreCase("1");
    }

    public boolean getIsMessaged() {
        return IsMessaged.equalsIgnoreCase("true") || IsMessaged.equalsIgnoreCase("1");
    }

    public String getWishCount() {
        return WishCount;
    }

    public ContentValues insertIntoDatabase() {
        // Builds one flat row from the base-class getters and the award fields, under
        // underscore-prefixed lower-case column names.
        ContentValues valuesColumn = new ContentValues();
        try {
            valuesColumn.put("_moduleid", getModuleID());
            valuesColumn.put("_broadcastid", getBroadcastID());
            valuesColumn.put("_title", getTitle());
            valuesColumn.put("_description", getDescription());
            valuesColumn.put("_awardreceivername", getAwardReceiverName());
            valuesColumn.put("_awardreceiveremployeeid", getAwardReceiverEmployeeID());
            valuesColumn.put("_awarddate", getAwardDate());
            valuesColumn.put("_by", getBy());
            valuesColumn.put("_priority", getPriority());
            valuesColumn.put("_grouptype", getGroupType());
            valuesColumn.put("_groupid", getGroupID());
            valuesColumn.put("_tagid", getTagID());
            valuesColumn.put("_subtagid", getSubTagID());
            valuesColumn.put("_viewcount", getViewCount());
            valuesColumn.put("_likecount", getLikeCount());
            valuesColumn.put("_wishcount", getWishCount());
            valuesColumn.put("_congratulatedcount", getCongratulatedCount());
            valuesColumn.put("_senton", getSentOn());
            valuesColumn.put("_sentdate", getSentDate());
            valuesColumn.put("_senttime", getSentTime());
            valuesColumn.put("_type", getType());
            valuesColumn.put("_isread", getIsRead());
            valuesColumn.put("_islike", getIsLike());
            valuesColumn.put("_issharingenabled", getIsSharingEnabled());
            valuesColumn.put("_iscommentenabled", getIsCommentEnabled());
            valuesColumn.put("_isdownloadable", getIsDownloadable());
            // The flags go in as booleans from the parsing getters, not as the stored text.
            valuesColumn.put("_iscongratulated", getIsCongratulated());
            valuesColumn.put("_ismessaged", getIsMessaged());
            valuesColumn.put("_link", getLink());
            valuesColumn.put("_thumbpath", getThumbPath());
            valuesColumn.put("_thumblink", getThumbLink());
            valuesColumn.put("_isexpirydateset", getIsExpiryDateSet());
            valuesColumn.put("_expirydate", getExpiryDate());
            valuesColumn.put("_expirytime", getExpiryTime());
            valuesColumn.put("_unixtimestamp", getUnixTimestamp());
            // Content expiry is stored as the result of AppUtils.getTimeInMillis rather than as
            // the raw value.
            valuesColumn.put("_contentexpiry", AppUtils.getTimeInMillis(getContentExpiry()));
            valuesColumn.put("_sharing", getSharing());
            valuesColumn.put("_sharecount", getShareCount());
            valuesColumn.put("_points", getPoints());
            valuesColumn.put("_tags", getTags());
            valuesColumn.put("_actionsettings", getActionName());
            valuesColumn.put("_livestreamsettings", getLiveStreamSettings());
            valuesColumn.put("_choosesection", getChooseSection());
            valuesColumn.put("_limitedseats", getLimitedSeats());
            valuesColumn.put("_commentssettings", getCommentsSettings());
            valuesColumn.put("_urlsettings", getURLSettings());
            valuesColumn.put("_actionurl", getActionURL());
            valuesColumn.put("_linkedbroadcast", getLinkedBroadcast());
            valuesColumn.put("_isarchived", getIsArchived());
            valuesColumn.put("_archivedate", getArchiveDate());
            valuesColumn.put("_archivetagid", getArchiveTagID());
            valuesColumn.put("_hidestatsview", getHideStatsView());
        } catch (Exception e) {
            // On an exception the error is logged and the partly filled row is still returned, so
            // columns after the failing put are absent.
            Logger.log(TAG, e);
        }
        return valuesColumn;
    }

    public void saveValuesIntoDatabase(ContentResolver contentResolver) {
        // The award row is upserted first under AwardContract.CONTENT_URI. Attached files follow
        // as separate rows under FileContract.CONTENT_URI, one upsert per FileInfo in list order,
        // and an empty file list writes only the award row.
        ContentValues broadcastValues = insertIntoDatabase();
        MediaUniversalRepository.getInstance().upsertUniversal(ApplicationLoader.getContext(),contentResolver, AwardContract.CONTENT_URI, broadcastValues, false, "", null);
        ArrayList<FileInfo> mArrayListFileInfo = getmArrayListFileInfo();
        for (int i = 0; i < mArrayListFileInfo.size(); i++) {
            FileInfo fileInfo = mArrayListFileInfo.get(i);
            ContentValues fileValues = fileInfo.insertIntoDatabase();
            MediaUniversalRepository.getInstance().upsertUniversal(ApplicationLoader.getContext(),contentResolver, FileContract.CONTENT_URI, fileValues, false, "", null);
        }
    }

    public void setAwardDate(String awardDate) {
        AwardDate = awardDate;
    }

    public void setAwardReceiverEmployeeID(String awardReceiverEmployeeID) {
        AwardReceiverEmployeeID = awardReceiverEmployeeID;
    }

    public void setAwardReceiverName(String awardReceiverName) {
        AwardReceiverName = awardReceiverName;
    }

    public void setIsCongratulated(boolean isCongratulated) {
        // Example: true is stored as "true", which getIsCongratulated reads back as true.
        setIsCongratulated(String.valueOf(isCongratulated));
    }

    public void setIsMessaged(boolean isMessaged) {
        setIsMessaged(String.valueOf(isMessaged));
    }

    public void setWishCount(String wishCount) {
        WishCount = wishCount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields are written first; the Parcel constructor reads them back in this same
        // order.
        super.writeToParcel(dest, flags);
        dest.writeString(AwardReceiverName);
        dest.writeString(AwardReceiverEmployeeID);
        dest.writeString(AwardDate);
        dest.writeString(WishCount);
        dest.writeString(IsCongratulated);
        dest.writeString(IsMessaged);
    }
}
