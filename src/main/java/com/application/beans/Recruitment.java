/*
 * Extends the shared broadcast record with recruitment contact details and a self-applied flag,
 * filled from JSON and stored through a content resolver. dataSetter lets the base class read the
 * common keys first, then copies the four extra keys when they are present and not JSON null.
 * insertIntoDatabase turns the base and extra fields into one ContentValues row.
 * saveValuesIntoDatabase upserts that row, then one row for each attached FileInfo. IsSelfApplied
 * is kept as text and exposed as a boolean.
 */
package com.application.beans;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Parcelable;

import com.application.utils.ApplicationLoader;

import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.AttemptsContract;
import unnamed.FileUris;
import com.google.gson.JsonObject;
import unnamed.Logger;
import unnamed.MediaUniversalRepository;

public class Recruitment extends BaseBroadcast implements Parcelable {

    public static final String TAG = Recruitment.class.getSimpleName();
    /**
     * These default to empty strings, so a JSON object that lacks these keys leaves them as ""
     * rather than null.
     */
    public String ContactName = "", ContactEmailAddress = "", PublicURL = "";
    public String IsSelfApplied = "";

    /**
     * Any exception is caught and printed, such as getAsString on a JSON object value. The bean
     * can then end up partly filled: keys handled before the failure are set and later ones are
     * not.
     */
    @Override
    public void dataSetter(JsonObject dataJsonObject) {
        try {
            // The base fields are set before the recruitment keys. An exception in this call skips
            // all four keys below.
            super.dataSetter(dataJsonObject);

            if (dataJsonObject.has("ContactName") && !dataJsonObject.get("ContactName").isJsonNull()) {
                setContactName(dataJsonObject.get("ContactName").getAsString());
            }

            if (dataJsonObject.has("ContactEmailAddress") && !dataJsonObject.get("ContactEmailAddress").isJsonNull()) {
                setContactEmailAddress(dataJsonObject.get("ContactEmailAddress").getAsString());
            }

            if (dataJsonObject.has("PublicURL") && !dataJsonObject.get("PublicURL").isJsonNull()) {
                setPublicURL(dataJsonObject.get("PublicURL").getAsString());
            }

            if (dataJsonObject.has("IsSelfApplied") && !dataJsonObject.get("IsSelfApplied").isJsonNull()) {
                IsSelfApplied = dataJsonObject.get("IsSelfApplied").getAsString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getContactEmailAddress() {
        return ContactEmailAddress;
    }

    public void setContactEmailAddress(String contactEmailAddress) {
        ContactEmailAddress = contactEmailAddress;
    }

    public String getContactName() {
        return ContactName;
    }

    public void setContactName(String contactName) {
        ContactName = contactName;
    }

    /**
     * Reads the stored text as a flag. "true" or "1" in any letter case gives true, and anything
     * else, including "" or "yes", gives false.
     */
    public boolean getIsSelfApplied() {
        return (IsSelfApplied.equalsIgnoreCase("true") || IsSelfApplied.equalsIgnoreCase("1"));
    }


    /**
     * Stores the flag as "true" or "false", which getIsSelfApplied reads back as the same value.
     */
    public void setIsSelfApplied(boolean isSelfApplied) {
        IsSelfApplied = String.valueOf(isSelfApplied);
    }

    public String getPublicURL() {
        return PublicURL;
    }

    public void setPublicURL(String publicURL) {
        PublicURL = publicURL;
    }


    ////////////////////////////////////////////////////////////////////////////////////////Database Function///////////////////////////////////////////////////////////////////////////

    public ContentValues insertIntoDatabase() {
        // Maps each getter onto its column name, putting columns one at a time. If an exception
        // occurs partway, it is logged and the row is returned holding only the earlier columns.
        ContentValues initialValues = new ContentValues();
        try {
            initialValues.put("_moduleid", getModuleID());
            initialValues.put("_broadcastid", getBroadcastID());
            initialValues.put("_grouptype", getGroupType());
            initialValues.put("_groupid", getGroupID());
            initialValues.put("_tagid", getTagID());
            initialValues.put("_title", getTitle());
            initialValues.put("_description", getDescription());
            initialValues.put("_by", getBy());
            initialValues.put("_priority", getPriority());
            initialValues.put("_viewcount", getViewCount());
            initialValues.put("_likecount", getLikeCount());
            initialValues.put("_sharecount", getShareCount());
            initialValues.put("_senton", getSentOn());
            initialValues.put("_sentdate", getSentDate());
            initialValues.put("_senttime", getSentTime());
            initialValues.put("_type", getType());
            initialValues.put("_isread", getIsRead());
            initialValues.put("_islike", getIsLike());
            initialValues.put("_issharingenabled", getIsSharingEnabled());
            initialValues.put("_isdownloadable", getIsDownloadable());
            initialValues.put("_link", getLink());
            initialValues.put("_hidestatsview", getHideStatsView());
            initialValues.put("_isexpirydateset", getIsExpiryDateSet());
            initialValues.put("_expirydate", getExpiryDate());
            initialValues.put("_expirytime", getExpiryTime());
            initialValues.put("_linkedbroadcast", getLinkedBroadcast());
            initialValues.put("_unixtimestamp", getUnixTimestamp());
            // The content expiry is converted by AppUtils.toMillis before storing, while the other
            // date and time fields are stored as their getters return them.
            initialValues.put("_contentexpiry", AppUtils.toMillis(getContentExpiry()));
            initialValues.put("_contactname", getContactName());
            initialValues.put("_contactemailaddress", getContactEmailAddress());
            initialValues.put("_publicurl", getPublicURL());
            // Stored as the boolean from getIsSelfApplied, not as the raw IsSelfApplied text.
            initialValues.put("_isselfapplied", getIsSelfApplied());
            initialValues.put("_isarchived", getIsArchived());
            initialValues.put("_archivedate", getArchiveDate());
            initialValues.put("_archivetagid", getArchiveTagID());
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        return initialValues;
    }

    /**
     * Both kinds of upsert go through the shared MediaUniversalRepository with the application
     * context. The file rows come from FileInfo.insertIntoDatabase, so their columns are defined
     * there rather than here.
     */
    public void saveValuesIntoDatabase(ContentResolver mContentResolver) {
        ContentValues initialValues = insertIntoDatabase();
        MediaUniversalRepository.getInstance().upsertUniversal(ApplicationLoader.getAppContext(),mContentResolver, AttemptsContract.CONTENT_URI, initialValues, false, "", null);
        ArrayList<FileInfo> mFileInfoArrayList = getmArrayListFileInfo();

        for (int i = 0; i < mFileInfoArrayList.size(); i++) {
            ContentValues values = mFileInfoArrayList.get(i).insertIntoDatabase();
            MediaUniversalRepository.getInstance().upsertUniversal(ApplicationLoader.getAppContext(), mContentResolver, FileUris.CONTENT_URI, values, false, "", null);
        }
    }

}
