/*
 * Models an announcement broadcast that adds comment data to the fields inherited from
 * BaseBroadcast. It fills itself from a server JSON object through dataSetter, passes between
 * Android components as a Parcelable, and writes itself to content providers. Comment lists are
 * kept as JSON array text and parsed again only when needed. saveValuesIntoDatabase upserts the
 * announcement row from insertIntoDatabase, then one row for each attached file, then one row for
 * each comment parsed out of BroadcastComments.
 */
package com.application.beans;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.application.utils.ApplicationLoader;

import java.util.ArrayList;

import unnamed.AnnouncementContract;
import unnamed.AppUtils;
import unnamed.EntryUris;
import unnamed.FileUris;
import com.google.gson.JsonArray;
import com.google.gson.JsonParseException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import unnamed.Logger;
import unnamed.MediaUniversalRepository;

public class Announcement extends BaseBroadcast implements Parcelable {
    public static final String TAG = Announcement.class.getSimpleName();

    /**
     * BroadcastComments and RecentComment hold serialized JSON arrays and default to "[]" so they
     * always parse. TotalBroadcastComments holds the count as text.
     */
    public String
            BroadcastComments = "[]",
            TotalBroadcastComments = "",
            RecentComment = "[]";

    public Announcement() {
    }

    /**
     * The reads must follow the exact order of writeToParcel: base fields first through super,
     * then these three strings.
     */
    public Announcement(Parcel in) {
        super(in);
        BroadcastComments = in.readString();
        TotalBroadcastComments = in.readString();
        RecentComment = in.readString();
    }

    @Override
    public void dataSetter(JsonObject dataJsonObject) {
        try {
            // Base fields load first, so an exception in the base class does not stop the comment
            // keys, because it is caught there or here.
            super.dataSetter(dataJsonObject);

            // Only a real JSON array replaces the default; an object or string under this key
            // keeps the previous value, which is "[]" on a new instance.
            if (dataJsonObject.has("BroadcastComments") && !dataJsonObject.get("BroadcastComments").isJsonNull()
                    && dataJsonObject.get("BroadcastComments").isJsonArray()) {
                BroadcastComments = dataJsonObject.get("BroadcastComments").getAsJsonArray().toString();
            }

            if (dataJsonObject.has("TotalBroadcastComments") && !dataJsonObject.get("TotalBroadcastComments").isJsonNull()) {
                // getAsString also accepts a number, so 12 is stored as "12".
                TotalBroadcastComments = dataJsonObject.get("TotalBroadcastComments").getAsString();
            }

            if (dataJsonObject.has("RecentComment") && !dataJsonObject.get("RecentComment").isJsonNull()
                    && dataJsonObject.get("RecentComment").isJsonArray()) {
                RecentComment = dataJsonObject.get("RecentComment").getAsJsonArray().toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setBroadcastComments(String broadcastComments) {
        BroadcastComments = broadcastComments;
    }

    public void setRecentComment(String recentComment) {
        RecentComment = recentComment;
    }

    public void setTotalBroadcastComments(String totalBroadcastComments) {
        TotalBroadcastComments = totalBroadcastComments;
    }

    /**
     * Parses the stored comment text into a fresh JsonArray on each call, so changes made to the
     * returned array are not kept here. Text that is empty or null is first reset to "[]" in the
     * field itself. Malformed text is logged and yields an empty array.
     */
    public JsonArray getBroadcastComments() {
        try {
            if (TextUtils.isEmpty(BroadcastComments)) {
                BroadcastComments = "[]";
            }
            return new JsonParser().parse(BroadcastComments).getAsJsonArray();
        } catch (JsonParseException exp) {
            Logger.error(TAG, exp);
            return new JsonArray();
        }
    }

    public String getTotalBroadcastComments() {
        return TotalBroadcastComments;
    }

    public String getRecentComment() {
        return RecentComment;
    }

    /**
     * Maps getters to provider column names for the announcement row. BroadcastComments is not a
     * column; those comments go to their own rows in saveValuesIntoDatabase. If any getter throws,
     * the error is logged and the columns put before it are still returned.
     */
    public ContentValues insertIntoDatabase() {
        ContentValues contentValues = new ContentValues();
        try {
            contentValues.put("_moduleid", getModuleID());
            contentValues.put("_broadcastid", getBroadcastID());
            contentValues.put("_title", getTitle());
            contentValues.put("_description", getDescription());
            contentValues.put("_by", getBy());
            contentValues.put("_priority", getPriority());
            contentValues.put("_grouptype", getGroupType());
            contentValues.put("_groupid", getGroupID());
            contentValues.put("_tagid", getTagID());
            contentValues.put("_viewcount", getViewCount());
            contentValues.put("_likecount", getLikeCount());
            contentValues.put("_congratulatedcount", getCongratulatedCount());
            contentValues.put("_senton", getSentOn());
            contentValues.put("_sentdate", getSentDate());
            contentValues.put("_senttime", getSentTime());
            contentValues.put("_type", getType());
            contentValues.put("_isread", getIsRead());
            contentValues.put("_islike", getIsLike());
            contentValues.put("_issharingenabled", getIsSharingEnabled());
            contentValues.put("_iscommentenabled", getIsCommentEnabled());
            contentValues.put("_isdownloadable", getIsDownloadable());
            contentValues.put("_link", getLink());
            contentValues.put("_thumbpath", getThumbPath());
            contentValues.put("_thumblink", getThumbLink());
            contentValues.put("_isexpirydateset", getIsExpiryDateSet());
            contentValues.put("_expirydate", getExpiryDate());
            contentValues.put("_expirytime", getExpiryTime());
            contentValues.put("_unixtimestamp", getUnixTimestamp());
            // The content expiry is converted to a long before storing, while the other values are
            // stored as their getters return them.
            contentValues.put("_contentexpiry", AppUtils.toLong(getContentExpiry()));
            contentValues.put("_sharing", getSharing());
            contentValues.put("_sharecount", getShareCount());
            contentValues.put("_points", getPoints());
            contentValues.put("_tags", getTags());
            contentValues.put("_actionsettings", getActionName());
            contentValues.put("_livestreamsettings", getLiveStreamSettings());
            contentValues.put("_choosesection", getChooseSection());
            contentValues.put("_limitedseats", getLimitedSeats());
            contentValues.put("_commentssettings", getCommentsSettings());
            contentValues.put("_urlsettings", getURLSettings());
            contentValues.put("_actionurl", getActionURL());
            contentValues.put("_linkedbroadcast", getLinkedBroadcast());
            contentValues.put("_hidestatsview", getHideStatsView());
            contentValues.put("_totalbroadcastcomments", getTotalBroadcastComments());
            contentValues.put("_recentcomment", getRecentComment());
            contentValues.put("_isarchived", getIsArchived());
            contentValues.put("_archivedate", getArchiveDate());
            contentValues.put("_archivetagid", getArchiveTagID());
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        return contentValues;
    }

    /**
     * Upserts the announcement, then its files, then its comments, each through the shared
     * repository with the same extra arguments.
     */
    public void saveValuesIntoDatabase(ContentResolver contentResolver) {
        ContentValues contentValues = insertIntoDatabase();

        MediaUniversalRepository.getInstance().upsertUniversal(ApplicationLoader.getAppContext(),
                contentResolver,
                AnnouncementContract.CONTENT_URI,
                contentValues,
                false,
                "",
                null);

        // The file list must not be null here, since its size is read directly; each FileInfo
        // supplies its own column values.
        ArrayList<FileInfo> mArrayListFileInfo = getmArrayListFileInfo();
        for (int fileCount = 0; fileCount < mArrayListFileInfo.size(); fileCount++) {
            FileInfo objFileInfo = mArrayListFileInfo.get(fileCount);
            ContentValues values = objFileInfo.insertIntoDatabase();
            MediaUniversalRepository.getInstance().upsertUniversal(ApplicationLoader.getAppContext(),
                    contentResolver,
                    FileUris.CONTENT_URI,
                    values,
                    false, "",
                    null);
        }

        // Comments come from the stored JSON text, so an empty or malformed value saves no comment
        // rows.
        JsonArray broadcastCommentsJsonArray = getBroadcastComments();
        for (int count = 0; count < broadcastCommentsJsonArray.size(); count++) {
            // Each array element must be a JSON object; any other element makes getAsJsonObject
            // throw, and nothing here catches it.
            JsonObject mobcastCommentJsonObject = broadcastCommentsJsonArray.get(count).getAsJsonObject();
            MobcastComment comment = new MobcastComment();
            comment.dataSetter(mobcastCommentJsonObject);

            ContentValues value = comment.insertIntoDatabase();
            MediaUniversalRepository.getInstance().upsertUniversal(ApplicationLoader.getAppContext(),
                    contentResolver,
                    EntryUris.CONTENT_URI,
                    value,
                    false, "",
                    null);
        }

    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields must be written before these three strings, matching the read order in
        // the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(BroadcastComments);
        dest.writeString(TotalBroadcastComments);
        dest.writeString(RecentComment);
    }

    /**
     * Android needs this static CREATOR to rebuild an Announcement from a Parcel.
     */
    public static final Creator<Announcement> CREATOR = new Creator<Announcement>() {
        @Override
        public Announcement createFromParcel(Parcel in) {
            return new Announcement(in);
        }

        @Override
        public Announcement[] newArray(int size) {
            return new Announcement[size];
        }
    };
}
