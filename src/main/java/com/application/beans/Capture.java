/*
 * Represents one attachment. It is either built on the device for upload through its setters, or
 * read back from a submitted attachment's JSON by dataSetter, which derives the local path from
 * the remote URL and type. Its five strings travel through a Parcel in one fixed order.
 */
package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;

import unnamed.AppUtils;
import unnamed.Logger;

/**
 * One attachment: a file picked or recorded for upload (local path, formatted size, extension in
 * mFileThumbnailPath), or a submitted attachment read back from a to-do's Attachments JSON.
 */
public class Capture implements Parcelable {
    public static final String TAG = Capture.class.getSimpleName();

    /**
     * dataSetter overwrites this on every call, even when the JSON has no RemoteURL.
     */
    public String mFilePath = "";
    public String mFileSize = "";
    public String mFileThumbnailPath = "";
    public String RemoteURL = "";
    public String Type = "";

    public Capture() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    public Capture(Parcel in) {
        // Five strings are read in the same order writeToParcel writes them. Any change must be
        // made in both places.
        mFilePath = in.readString();
        mFileSize = in.readString();
        mFileThumbnailPath = in.readString();
        RemoteURL = in.readString();
        Type = in.readString();
    }

    /**
     * Reads a submitted attachment (keys as in FileInfo); the local path is derived from
     * RemoteURL.
     */
    public void dataSetter(JsonObject jsonObject) {
        try {
            // Absent or JSON-null keys keep their current values, as in the other dataSetter
            // methods.
            if (jsonObject.has("RemoteURL") && !jsonObject.get("RemoteURL").isJsonNull()) {
                RemoteURL = jsonObject.get("RemoteURL").getAsString();
            }
            if (jsonObject.has("Type") && !jsonObject.get("Type").isJsonNull()) {
                Type = jsonObject.get("Type").getAsString();
            }
            if (jsonObject.has("Size") && !jsonObject.get("Size").isJsonNull()) {
                mFileSize = jsonObject.get("Size").getAsString();
            }
            // This runs after Type and RemoteURL are read, whether or not those keys were present.
            // AppUtils.getFileType(Type) picks the folder and getFileNameFromUrl supplies the
            // name. mFileThumbnailPath is never set here.
            mFilePath = AppUtils.getFilePath(AppUtils.getFileType(Type), false, AppUtils.getFileNameFromUrl(RemoteURL));
        } catch (Exception e) {
            // Fields assigned before the exception keep their new values.
            Logger.logException(TAG, e);
        }
    }

    public String getmFilePath() {
        return mFilePath;
    }

    public void setmFilePath(String mFilePath) {
        this.mFilePath = mFilePath;
    }

    public String getmFileSize() {
        return mFileSize;
    }

    public void setmFileSize(String mFileSize) {
        this.mFileSize = mFileSize;
    }

    public String getmFileThumbnailPath() {
        return mFileThumbnailPath;
    }

    public void setmFileThumbnailPath(String mFileThumbnailPath) {
        this.mFileThumbnailPath = mFileThumbnailPath;
    }

    public String getRemoteURL() {
        return RemoteURL;
    }

    public String getType() {
        return Type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mFilePath);
        dest.writeString(mFileSize);
        dest.writeString(mFileThumbnailPath);
        dest.writeString(RemoteURL);
        dest.writeString(Type);
    }

    /**
     * Parcel uses this to rebuild single objects and typed arrays or lists.
     */
    public static final Creator<Capture> CREATOR = new Creator<Capture>() {
        @Override
        public Capture createFromParcel(Parcel in) {
            return new Capture(in);
        }

        @Override
        public Capture[] newArray(int size) {
            return new Capture[size];
        }
    };
}
