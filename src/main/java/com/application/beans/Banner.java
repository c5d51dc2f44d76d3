/*
 * Holds one banner entry: title, image URL and local image path, priority, type and link settings,
 * the module and broadcast it points to, an external URL, and created, updated and deleted
 * timestamps. dataSetter copies these from server JSON and derives the local path from the URL.
 * insertIntoDatabase turns them into a ContentValues row, and retrieveFromDatabase reads such rows
 * back from a Cursor into new Banner objects using the same column names. The Parcel constructor
 * and writeToParcel move the thirteen fields in one fixed order. Values are kept as strings; only
 * entry ID and priority are converted to int, and only when read through their getters.
 */
package com.application.beans;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.Logger;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class Banner implements Parcelable {
    /**
     * Creates banners through the Parcel constructor; newArray returns an array whose slots are
     * all null.
     */
    public static final Creator<Banner> CREATOR = new Creator<Banner>() {
        @Override
        public Banner createFromParcel(Parcel source) {
            return new Banner(source);
        }

        @Override
        public Banner[] newArray(int size) {
            return new Banner[size];
        }
    };
    public static final String TAG = Banner.class.getSimpleName();
    /**
     * Fields default to empty strings, which stay in place for any key dataSetter does not find.
     */
    public String mEntryID = "";
    public String mTitle = "";
    public String mBannerURL = "";
    /**
     * Local file path derived from mBannerURL in dataSetter; it is never read from a JSON key of
     * its own.
     */
    public String mBannerURLPath = "";
    public String mPriority = "";
    public String mBannerType = "";
    public String mLinkType = "";
    public String mModuleID = "";
    public String mBroadcastID = "";
    public String mExternalURL = "";
    public String mCreatedAt = "";
    public String mUpdatedAt = "";
    public String mDeletedAt = "";

    public Banner() {
    }

    public Banner(Parcel source) {
        // Reads the thirteen strings in exactly the order writeToParcel writes them; a new field
        // has to go at the same position in both.
        mEntryID = source.readString();
        mTitle = source.readString();
        mBannerURL = source.readString();
        mBannerURLPath = source.readString();
        mPriority = source.readString();
        mBannerType = source.readString();
        mLinkType = source.readString();
        mModuleID = source.readString();
        mBroadcastID = source.readString();
        mExternalURL = source.readString();
        mCreatedAt = source.readString();
        mUpdatedAt = source.readString();
        mDeletedAt = source.readString();
    }

    public void dataSetter(JsonObject rootObject) {
        try {
            // Each key is copied only when present and not JSON null; otherwise the current value
            // stays. An exception, such as getAsString on a nested object, is printed and skips
            // every key after it.
            if (rootObject.has("EntryID") && !rootObject.get("EntryID").isJsonNull()) {
                mEntryID = rootObject.get("EntryID").getAsString();
            }
            if (rootObject.has("Title") && !rootObject.get("Title").isJsonNull()) {
                mTitle = rootObject.get("Title").getAsString();
            }
            if (rootObject.has("BannerURL") && !rootObject.get("BannerURL").isJsonNull()) {
                // Setting the URL also recomputes the local path from the file name at the end of
                // the URL, so the two fields stay in step when filled from JSON.
                mBannerURL = rootObject.get("BannerURL").getAsString();
                mBannerURLPath = AppUtils.getFilePath(0, false, AppUtils.getFileNameFromUrl(mBannerURL));
            }
            if (rootObject.has("Priority") && !rootObject.get("Priority").isJsonNull()) {
                mPriority = rootObject.get("Priority").getAsString();
            }
            if (rootObject.has("BannerType") && !rootObject.get("BannerType").isJsonNull()) {
                mBannerType = rootObject.get("BannerType").getAsString();
            }
            if (rootObject.has("LinkType") && !rootObject.get("LinkType").isJsonNull()) {
                mLinkType = rootObject.get("LinkType").getAsString();
            }
            if (rootObject.has("ModuleID") && !rootObject.get("ModuleID").isJsonNull()) {
                mModuleID = rootObject.get("ModuleID").getAsString();
            }
            if (rootObject.has("BroadcastID") && !rootObject.get("BroadcastID").isJsonNull()) {
                mBroadcastID = rootObject.get("BroadcastID").getAsString();
            }
            if (rootObject.has("ExternalURL") && !rootObject.get("ExternalURL").isJsonNull()) {
                mExternalURL = rootObject.get("ExternalURL").getAsString();
            }
            if (rootObject.has("CreatedAt") && !rootObject.get("CreatedAt").isJsonNull()) {
                mCreatedAt = rootObject.get("CreatedAt").getAsString();
            }
            if (rootObject.has("UpdatedAt") && !rootObject.get("UpdatedAt").isJsonNull()) {
                mUpdatedAt = rootObject.get("UpdatedAt").getAsString();
            }
            if (rootObject.has("DeletedAt") && !rootObject.get("DeletedAt").isJsonNull()) {
                mDeletedAt = rootObject.get("DeletedAt").getAsString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dataSetter(JSONObject rootObject) {
        // Converts org.json input by serializing it and reparsing it with Gson, then reuses the
        // Gson overload.
        JsonParser jsonParser = new JsonParser();
        dataSetter(jsonParser.parse(rootObject.toString()).getAsJsonObject());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getmBannerType() {
        return mBannerType;
    }

    public String getmBannerURL() {
        return mBannerURL;
    }

    public String getmBannerURLPath() {
        return mBannerURLPath;
    }

    public String getmBroadcastID() {
        return mBroadcastID;
    }

    public String getmCreatedAt() {
        return mCreatedAt;
    }

    public String getmDeletedAt() {
        return mDeletedAt;
    }

    public int getmEntryID() {
        // An empty ID is replaced by "0" in the field itself before parsing, so this getter
        // changes state: "" returns 0 and leaves mEntryID as "0". Non-numeric text makes
        // Integer.parseInt throw NumberFormatException.
        if (TextUtils.isEmpty(mEntryID)) {
            mEntryID = "0";
        }
        return Integer.parseInt(mEntryID);
    }

    public String getmExternalURL() {
        return mExternalURL;
    }

    public String getmLinkType() {
        return mLinkType;
    }

    public String getmModuleID() {
        return mModuleID;
    }

    public int getmPriority() {
        // Same rule as getmEntryID: an empty priority becomes "0" and returns 0, while "5" returns
        // 5.
        if (TextUtils.isEmpty(mPriority)) {
            mPriority = "0";
        }
        return Integer.parseInt(mPriority);
    }

    public String getmTitle() {
        return mTitle;
    }

    public String getmUpdatedAt() {
        return mUpdatedAt;
    }

    public ContentValues insertIntoDatabase() {
        // Entry ID and priority go in as ints through their parsing getters, and the rest go in as
        // text. If a parse throws, the error is logged and the row keeps only the columns put
        // before the failure; a bad entry ID leaves the row empty.
        ContentValues valuesColumn = new ContentValues();
        try {
            valuesColumn.put("_entryid", getmEntryID());
            valuesColumn.put("_title", getmTitle());
            valuesColumn.put("_bannerurl", getmBannerURL());
            valuesColumn.put("_bannerurlpath", getmBannerURLPath());
            valuesColumn.put("_priority", getmPriority());
            valuesColumn.put("_bannertype", getmBannerType());
            valuesColumn.put("_linktype", getmLinkType());
            valuesColumn.put("_moduleid", getmModuleID());
            valuesColumn.put("_broadcastid", getmBroadcastID());
            valuesColumn.put("_externalurl", getmExternalURL());
            valuesColumn.put("_createdat", getmCreatedAt());
            valuesColumn.put("_updatedat", getmUpdatedAt());
            valuesColumn.put("_deletedat", getmDeletedAt());
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
        return valuesColumn;
    }

    /**
     * Reads none of this instance's fields. It builds a new Banner per cursor row and returns them
     * in cursor order, or an empty list for an empty cursor. The cursor is closed before
     * returning, so the caller must not use it afterwards.
     */
    public ArrayList<Banner> retrieveFromDatabase(Cursor cursor) {
        // Column indexes are looked up once before the loop and reused for every row.
        int idIndex = cursor.getColumnIndex("_entryid");
        int titleIndex = cursor.getColumnIndex("_title");
        int bannerURLIndex = cursor.getColumnIndex("_bannerurl");
        int bannerURLPathIndex = cursor.getColumnIndex("_bannerurlpath");
        int priorityIndex = cursor.getColumnIndex("_priority");
        int typeIndex = cursor.getColumnIndex("_bannertype");
        int linkTypeIndex = cursor.getColumnIndex("_linktype");
        int moduleIdIndex = cursor.getColumnIndex("_moduleid");
        int broadcastIdIndex = cursor.getColumnIndex("_broadcastid");
        int externalUrlIndex = cursor.getColumnIndex("_externalurl");
        int createdAtIndex = cursor.getColumnIndex("_createdat");
        int updatedAtIndex = cursor.getColumnIndex("_updatedat");
        int deletedAtIndex = cursor.getColumnIndex("_deletedat");

        ArrayList<Banner> mArrayList = new ArrayList<>();
        // Rewinding to -1 makes the first moveToNext land on the first row, whatever position the
        // caller left the cursor at.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            Banner model = new Banner();
            // Values are copied as stored, so mBannerURLPath comes from its own column rather than
            // being recomputed from the URL.
            model.setmEntryID(cursor.getString(idIndex));
            model.setmTitle(cursor.getString(titleIndex));
            model.setmBannerURL(cursor.getString(bannerURLIndex));
            model.setmBannerURLPath(cursor.getString(bannerURLPathIndex));
            model.setmPriority(cursor.getString(priorityIndex));
            model.setmBannerType(cursor.getString(typeIndex));
            model.setmLinkType(cursor.getString(linkTypeIndex));
            model.setmModuleID(cursor.getString(moduleIdIndex));
            model.setmBroadcastID(cursor.getString(broadcastIdIndex));
            model.setmExternalURL(cursor.getString(externalUrlIndex));
            model.setmCreatedAt(cursor.getString(createdAtIndex));
            model.setmUpdatedAt(cursor.getString(updatedAtIndex));
            model.setmDeletedAt(cursor.getString(deletedAtIndex));
            mArrayList.add(model);
        }
        if (cursor != null)
            cursor.close();
        return mArrayList;
    }

    public void setmBannerType(String mBannerType) {
        this.mBannerType = mBannerType;
    }

    public void setmBannerURL(String mBannerURL) {
        this.mBannerURL = mBannerURL;
    }

    public void setmBannerURLPath(String mBannerURLPath) {
        this.mBannerURLPath = mBannerURLPath;
    }

    public void setmBroadcastID(String mBroadcastID) {
        this.mBroadcastID = mBroadcastID;
    }

    public void setmCreatedAt(String mCreatedAt) {
        this.mCreatedAt = mCreatedAt;
    }

    public void setmDeletedAt(String mDeletedAt) {
        this.mDeletedAt = mDeletedAt;
    }

    public void setmEntryID(String mEntryID) {
        this.mEntryID = mEntryID;
    }

    public void setmExternalURL(String mExternalURL) {
        this.mExternalURL = mExternalURL;
    }

    public void setmLinkType(String mLinkType) {
        this.mLinkType = mLinkType;
    }

    public void setmModuleID(String mModuleID) {
        this.mModuleID = mModuleID;
    }

    public void setmPriority(String mPriority) {
        this.mPriority = mPriority;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public void setmUpdatedAt(String mUpdatedAt) {
        this.mUpdatedAt = mUpdatedAt;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must stay aligned with the Parcel constructor's read order.
        dest.writeString(mEntryID);
        dest.writeString(mTitle);
        dest.writeString(mBannerURL);
        dest.writeString(mBannerURLPath);
        dest.writeString(mPriority);
        dest.writeString(mBannerType);
        dest.writeString(mLinkType);
        dest.writeString(mModuleID);
        dest.writeString(mBroadcastID);
        dest.writeString(mExternalURL);
        dest.writeString(mCreatedAt);
        dest.writeString(mUpdatedAt);
        dest.writeString(mDeletedAt);
    }
}
