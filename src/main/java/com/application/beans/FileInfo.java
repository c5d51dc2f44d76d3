/*
 * Describes one attached file and moves it between server JSON (dataSetter), a ContentValues row
 * (insertIntoDatabase), a cursor row (retrieveFromDatabase) and a Parcel (the Parcel constructor
 * and writeToParcel, which must keep the same field order). dataSetter is the only place that
 * computes the two local paths, from Type and the file names in RemoteURL and ThumbnailURL; the
 * database and Parcel routes copy the stored paths as they are. QuestionID is never taken from
 * JSON, so it stays "0" unless a caller or a stored row sets it. Every field is a String.
 */
package com.application.beans;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import com.google.gson.JsonObject;

import unnamed.AppUtils;
import unnamed.Logger;

/**
 * One file attached to a broadcast (element of the "FileInfo" array). RemoteURLPath and
 * ThumbnailURLPath are the local copies on the device, derived from the URLs. One row of the
 * FileUris table.
 */
public class FileInfo implements Parcelable {
    /**
     * This tag is passed to Logger.logException by every catch in this class.
     */
    public static final String TAG = FileInfo.class.getSimpleName();

    public String FileID = "";
    public String ModuleID = "";
    public String BroadcastID = "";
    /** "0" marks a file of the broadcast itself, not of a question. */
    public String QuestionID = "0";
    /**
     * Kept as text: no code here parses Priority, Size, Duration or PageCount into numbers.
     */
    public String Priority = "";
    public String Name = "";
    public String Type = "";
    public String RemoteURL = "";
    public String RemoteURLPath = "";
    public String Size = "";
    public String ThumbnailURL = "";
    public String ThumbnailURLPath = "";
    public String Duration = "";
    public String Language = "";
    public String PageCount = "";
    /**
     * Stored as text and interpreted only by getIsRead.
     */
    public String IsRead = "";

    public FileInfo() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    public FileInfo(Parcel in) {
        // Strings written as null come back as null, so fields restored from a Parcel may be null
        // rather than their declared defaults.
        FileID = in.readString();
        ModuleID = in.readString();
        BroadcastID = in.readString();
        QuestionID = in.readString();
        Priority = in.readString();
        Name = in.readString();
        Type = in.readString();
        RemoteURL = in.readString();
        RemoteURLPath = in.readString();
        Size = in.readString();
        ThumbnailURL = in.readString();
        ThumbnailURLPath = in.readString();
        Duration = in.readString();
        Language = in.readString();
        PageCount = in.readString();
        IsRead = in.readString();
    }

    /**
     * Copies a key only when it is present and not JSON null. The local paths are derived from
     * the URLs after the keys are read.
     */
    public void dataSetter(JsonObject jsonObject) {
        try {
            // A key that is absent or JSON null leaves the field at its current value, so calling
            // dataSetter on a filled object updates only the keys present.
            if (jsonObject.has("FileID") && !jsonObject.get("FileID").isJsonNull()) {
                FileID = jsonObject.get("FileID").getAsString();
            }
            if (jsonObject.has("ModuleID") && !jsonObject.get("ModuleID").isJsonNull()) {
                ModuleID = jsonObject.get("ModuleID").getAsString();
            }
            if (jsonObject.has("BroadcastID") && !jsonObject.get("BroadcastID").isJsonNull()) {
                BroadcastID = jsonObject.get("BroadcastID").getAsString();
            }
            if (jsonObject.has("Priority") && !jsonObject.get("Priority").isJsonNull()) {
                Priority = jsonObject.get("Priority").getAsString();
            }
            if (jsonObject.has("Name") && !jsonObject.get("Name").isJsonNull()) {
                Name = jsonObject.get("Name").getAsString();
            }
            if (jsonObject.has("Type") && !jsonObject.get("Type").isJsonNull()) {
                Type = jsonObject.get("Type").getAsString();
            }
            if (jsonObject.has("RemoteURL") && !jsonObject.get("RemoteURL").isJsonNull()) {
                RemoteURL = jsonObject.get("RemoteURL").getAsString();
            }
            if (jsonObject.has("Size") && !jsonObject.get("Size").isJsonNull()) {
                Size = jsonObject.get("Size").getAsString();
            }
            if (jsonObject.has("ThumbnailURL") && !jsonObject.get("ThumbnailURL").isJsonNull()) {
                ThumbnailURL = jsonObject.get("ThumbnailURL").getAsString();
            }
            if (jsonObject.has("Duration") && !jsonObject.get("Duration").isJsonNull()) {
                Duration = jsonObject.get("Duration").getAsString();
            }
            if (jsonObject.has("Language") && !jsonObject.get("Language").isJsonNull()) {
                Language = jsonObject.get("Language").getAsString();
            }
            if (jsonObject.has("PageCount") && !jsonObject.get("PageCount").isJsonNull()) {
                PageCount = jsonObject.get("PageCount").getAsString();
            }
            if (jsonObject.has("IsRead") && !jsonObject.get("IsRead").isJsonNull()) {
                IsRead = jsonObject.get("IsRead").getAsString();
            }
            // The paths are derived last because they need Type, RemoteURL and ThumbnailURL
            // already read. If a URL key was absent, its path is derived from whatever that field
            // already held. An exception in any key read above skips this step and leaves the
            // previous paths in place.
            int fileType = AppUtils.getFileType(Type);
            RemoteURLPath = AppUtils.getFilePath(fileType, false, AppUtils.getFileNameFromUrl(RemoteURL));
            // Both calls share the same file type; only the boolean argument differs between the
            // main file and its thumbnail.
            ThumbnailURLPath = AppUtils.getFilePath(fileType, true, AppUtils.getFileNameFromUrl(ThumbnailURL));
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Row for the FileUris table, keyed by _fileid.
     */
    public ContentValues insertIntoDatabase() {
        ContentValues values = new ContentValues();
        try {
            // Every field goes into the row, including the derived paths, so retrieveFromDatabase
            // restores them without recomputing.
            values.put("_fileid", FileID);
            values.put("_moduleid", ModuleID);
            values.put("_broadcastid", BroadcastID);
            values.put("_questionid", QuestionID);
            values.put("_priority", Priority);
            values.put("_name", Name);
            values.put("_type", Type);
            values.put("_remoteurl", RemoteURL);
            values.put("_remoteurlpath", RemoteURLPath);
            values.put("_size", Size);
            values.put("_thumbnailurl", ThumbnailURL);
            values.put("_thumbnailurlpath", ThumbnailURLPath);
            values.put("_duration", Duration);
            values.put("_language", Language);
            values.put("_pagecount", PageCount);
            values.put("_isread", IsRead);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return values;
    }

    /**
     * One FileInfo per row; the cursor must hold at least one row and is closed here.
     */
    public static ArrayList<FileInfo> retrieveFromDatabase(Cursor cursor) {
        ArrayList<FileInfo> files = new ArrayList<>();
        try {
            int fileIDColumn = cursor.getColumnIndex("_fileid");
            int moduleIDColumn = cursor.getColumnIndex("_moduleid");
            int broadcastIDColumn = cursor.getColumnIndex("_broadcastid");
            int questionIDColumn = cursor.getColumnIndex("_questionid");
            int priorityColumn = cursor.getColumnIndex("_priority");
            int nameColumn = cursor.getColumnIndex("_name");
            int typeColumn = cursor.getColumnIndex("_type");
            int remoteURLColumn = cursor.getColumnIndex("_remoteurl");
            int remoteURLPathColumn = cursor.getColumnIndex("_remoteurlpath");
            int sizeColumn = cursor.getColumnIndex("_size");
            int thumbnailURLColumn = cursor.getColumnIndex("_thumbnailurl");
            int thumbnailURLPathColumn = cursor.getColumnIndex("_thumbnailurlpath");
            int durationColumn = cursor.getColumnIndex("_duration");
            int languageColumn = cursor.getColumnIndex("_language");
            int pageCountColumn = cursor.getColumnIndex("_pagecount");
            int isReadColumn = cursor.getColumnIndex("_isread");

            // With no rows, the first getString throws; the exception is logged and an empty list
            // is returned. An exception on a later row likewise keeps the files read before it.
            cursor.moveToFirst();
            do {
                FileInfo fileInfo = new FileInfo();
                // Cursor.getString may return null for a SQL NULL, so a restored field can be null
                // instead of its declared default.
                fileInfo.FileID = cursor.getString(fileIDColumn);
                fileInfo.ModuleID = cursor.getString(moduleIDColumn);
                fileInfo.BroadcastID = cursor.getString(broadcastIDColumn);
                fileInfo.QuestionID = cursor.getString(questionIDColumn);
                fileInfo.Priority = cursor.getString(priorityColumn);
                fileInfo.Name = cursor.getString(nameColumn);
                fileInfo.Type = cursor.getString(typeColumn);
                fileInfo.RemoteURL = cursor.getString(remoteURLColumn);
                fileInfo.RemoteURLPath = cursor.getString(remoteURLPathColumn);
                fileInfo.Size = cursor.getString(sizeColumn);
                fileInfo.ThumbnailURL = cursor.getString(thumbnailURLColumn);
                fileInfo.ThumbnailURLPath = cursor.getString(thumbnailURLPathColumn);
                fileInfo.Duration = cursor.getString(durationColumn);
                fileInfo.Language = cursor.getString(languageColumn);
                fileInfo.PageCount = cursor.getString(pageCountColumn);
                fileInfo.IsRead = cursor.getString(isReadColumn);
                files.add(fileInfo);
            } while (cursor.moveToNext());
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        // The cursor is closed even when reading failed. A null cursor skips this after its
        // exception was logged above.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return files;
    }

    public String getFileID() {
        return FileID;
    }

    public String getModuleID() {
        return ModuleID;
    }

    public String getBroadcastID() {
        return BroadcastID;
    }

    public String getName() {
        return Name;
    }

    public String getType() {
        return Type;
    }

    public String getRemoteURL() {
        return RemoteURL;
    }

    public String getRemoteURLPath() {
        return RemoteURLPath;
    }

    public String getSize() {
        return Size;
    }

    public String getThumbnailURL() {
        return ThumbnailURL;
    }

    public String getThumbnailURLPath() {
        return ThumbnailURLPath;
    }

    public String getDuration() {
        return Duration;
    }

    public String getLanguage() {
        return Language;
    }

    public String getPageCount() {
        return PageCount;
    }

    /**
     * "true" or "1", in any case, reads as true; anything else, null included, as false.
     */
    public boolean getIsRead() {
        // For example, "TRUE" and "1" give true, while "yes" and "0" give false. The constants
        // come first, so a null IsRead returns false instead of throwing.
        return "true".equalsIgnoreCase(IsRead) || "1".equalsIgnoreCase(IsRead);
    }

    public void setFileID(String fileID) {
        FileID = fileID;
    }

    public void setRemoteURL(String remoteURL) {
        // Changing the URL does not recompute RemoteURLPath; set the path as well when the two
        // must stay in step.
        RemoteURL = remoteURL;
    }

    public void setRemoteURLPath(String remoteURLPath) {
        RemoteURLPath = remoteURLPath;
    }

    public void setIsRead(String isRead) {
        // Any text is stored as given. Because getIsRead treats only "true" or "1" as read, pass
        // one of those to mark the file read.
        IsRead = isRead;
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
        // Sixteen strings in a fixed sequence. Adding a field means adding it at the same position
        // here and in the Parcel constructor.
        dest.writeString(FileID);
        dest.writeString(ModuleID);
        dest.writeString(BroadcastID);
        dest.writeString(QuestionID);
        dest.writeString(Priority);
        dest.writeString(Name);
        dest.writeString(Type);
        dest.writeString(RemoteURL);
        dest.writeString(RemoteURLPath);
        dest.writeString(Size);
        dest.writeString(ThumbnailURL);
        dest.writeString(ThumbnailURLPath);
        dest.writeString(Duration);
        dest.writeString(Language);
        dest.writeString(PageCount);
        dest.writeString(IsRead);
    }

    /**
     * Lets Parcel.createTypedArrayList rebuild lists of FileInfo, as MobcastComment's Parcel
     * constructor does.
     */
    public static final Creator<FileInfo> CREATOR = new Creator<FileInfo>() {
        @Override
        public FileInfo createFromParcel(Parcel in) {
            return new FileInfo(in);
        }

        @Override
        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }
    };
}
