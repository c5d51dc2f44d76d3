/*
 * Holds one comment with its attached files and like state, and moves it between server JSON
 * (dataSetter), a ContentValues row (insertIntoDatabase), a cursor row (retrieveFromDatabase) and
 * a Parcel (the Parcel constructor and writeToParcel, which must agree on order). The database row
 * carries only the nine text fields; the attached files, IsLiked and LikeCount are left out.
 * Comments read back from the table therefore have an empty file list, IsLiked "false" and
 * LikeCount "0". Attached files are parsed and parcelled through FileInfo's own dataSetter and
 * CREATOR.
 */
package com.application.beans;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import unnamed.Logger;

/**
 * One comment (or forum reply) on a broadcast. Field names equal the JSON keys, so a list
 * serialised with Gson parses back through dataSetter. One row of the EntryUris table, whose
 * columns have no leading underscore.
 */
public class MobcastComment implements Parcelable {
    /**
     * This tag is used by Logger.logException in every catch of this class.
     */
    public static final String TAG = MobcastComment.class.getSimpleName();

    public String EntryID = "";
    public String ModuleID = "";
    public String BroadcastID = "";
    public String EmployeeID = "";
    public String EmployeeName = "";
    public String EmployeeProfilePictureURL = "";
    public String Comment = "";
    public String CreatedAt = "";
    public String CustomTimezoneTimestamp = "";
    /** The reply's pictures or videos; whether this employee likes it and its like count. */
    public ArrayList<FileInfo> FileInfo = new ArrayList<>();
    /**
     * Both stay text: getIsLiked interprets IsLiked, while LikeCount is never parsed here.
     */
    public String IsLiked = "false";
    public String LikeCount = "0";

    public MobcastComment() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    public MobcastComment(Parcel in) {
        EntryID = in.readString();
        ModuleID = in.readString();
        BroadcastID = in.readString();
        EmployeeID = in.readString();
        EmployeeName = in.readString();
        EmployeeProfilePictureURL = in.readString();
        Comment = in.readString();
        CreatedAt = in.readString();
        CustomTimezoneTimestamp = in.readString();
        // The fully qualified name is needed because the field named FileInfo obscures the type in
        // expression context. A plain FileInfo.CREATOR would be looked up on the ArrayList field
        // and not compile.
        FileInfo = in.createTypedArrayList(com.application.beans.FileInfo.CREATOR);
        IsLiked = in.readString();
        LikeCount = in.readString();
    }

    /**
     * Copies a key only when it is present and not JSON null.
     */
    public void dataSetter(JsonObject jsonObject) {
        try {
            // A key that is absent or JSON null leaves the field unchanged, so defaults such as
            // IsLiked "false" survive a response that omits them.
            if (jsonObject.has("EntryID") && !jsonObject.get("EntryID").isJsonNull()) {
                EntryID = jsonObject.get("EntryID").getAsString();
            }
            if (jsonObject.has("ModuleID") && !jsonObject.get("ModuleID").isJsonNull()) {
                ModuleID = jsonObject.get("ModuleID").getAsString();
            }
            if (jsonObject.has("BroadcastID") && !jsonObject.get("BroadcastID").isJsonNull()) {
                BroadcastID = jsonObject.get("BroadcastID").getAsString();
            }
            if (jsonObject.has("EmployeeID") && !jsonObject.get("EmployeeID").isJsonNull()) {
                EmployeeID = jsonObject.get("EmployeeID").getAsString();
            }
            if (jsonObject.has("EmployeeName") && !jsonObject.get("EmployeeName").isJsonNull()) {
                EmployeeName = jsonObject.get("EmployeeName").getAsString();
            }
            if (jsonObject.has("EmployeeProfilePictureURL") && !jsonObject.get("EmployeeProfilePictureURL").isJsonNull()) {
                EmployeeProfilePictureURL = jsonObject.get("EmployeeProfilePictureURL").getAsString();
            }
            if (jsonObject.has("Comment") && !jsonObject.get("Comment").isJsonNull()) {
                Comment = jsonObject.get("Comment").getAsString();
            }
            if (jsonObject.has("CreatedAt") && !jsonObject.get("CreatedAt").isJsonNull()) {
                CreatedAt = jsonObject.get("CreatedAt").getAsString();
            }
            if (jsonObject.has("CustomTimezoneTimestamp") && !jsonObject.get("CustomTimezoneTimestamp").isJsonNull()) {
                CustomTimezoneTimestamp = jsonObject.get("CustomTimezoneTimestamp").getAsString();
            }
            // Here FileInfo.clear() and FileInfo.add act on the list field, while the declaration
            // and new FileInfo() below name the class. Only an array replaces the list; a missing
            // or non-array value keeps the files already held.
            if (jsonObject.has("FileInfo") && jsonObject.get("FileInfo").isJsonArray()) {
                FileInfo.clear();
                for (JsonElement file : jsonObject.getAsJsonArray("FileInfo")) {
                    FileInfo fileInfo = new FileInfo();
                    // Each file derives its local paths inside FileInfo.dataSetter. An element
                    // that is not an object throws, which ends parsing with the files added so far
                    // and skips IsLiked and LikeCount.
                    fileInfo.dataSetter(file.getAsJsonObject());
                    FileInfo.add(fileInfo);
                }
            }
            if (jsonObject.has("IsLiked") && !jsonObject.get("IsLiked").isJsonNull()) {
                IsLiked = jsonObject.get("IsLiked").getAsString();
            }
            if (jsonObject.has("LikeCount") && !jsonObject.get("LikeCount").isJsonNull()) {
                LikeCount = jsonObject.get("LikeCount").getAsString();
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Row for the EntryUris table, keyed by entryid.
     */
    public ContentValues insertIntoDatabase() {
        ContentValues values = new ContentValues();
        try {
            values.put("entryid", EntryID);
            values.put("moduleid", ModuleID);
            values.put("broadcastid", BroadcastID);
            values.put("employeeid", EmployeeID);
            values.put("employeename", EmployeeName);
            values.put("employeeprofilepictureurl", EmployeeProfilePictureURL);
            values.put("comment", Comment);
            values.put("createdat", CreatedAt);
            values.put("customtimezonetimestamp", CustomTimezoneTimestamp);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return values;
    }

    /**
     * One MobcastComment per row; the cursor must hold at least one row and is closed here.
     */
    public static ArrayList<MobcastComment> retrieveFromDatabase(Cursor cursor) {
        ArrayList<MobcastComment> comments = new ArrayList<>();
        try {
            int entryIDColumn = cursor.getColumnIndex("entryid");
            int moduleIDColumn = cursor.getColumnIndex("moduleid");
            int broadcastIDColumn = cursor.getColumnIndex("broadcastid");
            int employeeIDColumn = cursor.getColumnIndex("employeeid");
            int employeeNameColumn = cursor.getColumnIndex("employeename");
            int employeePictureColumn = cursor.getColumnIndex("employeeprofilepictureurl");
            int commentColumn = cursor.getColumnIndex("comment");
            int createdAtColumn = cursor.getColumnIndex("createdat");
            int timestampColumn = cursor.getColumnIndex("customtimezonetimestamp");

            // With no rows, the first getString throws; the exception is logged and an empty list
            // is returned. An exception on a later row keeps the comments read before it.
            cursor.moveToFirst();
            do {
                MobcastComment comment = new MobcastComment();
                comment.EntryID = cursor.getString(entryIDColumn);
                comment.ModuleID = cursor.getString(moduleIDColumn);
                comment.BroadcastID = cursor.getString(broadcastIDColumn);
                comment.EmployeeID = cursor.getString(employeeIDColumn);
                comment.EmployeeName = cursor.getString(employeeNameColumn);
                comment.EmployeeProfilePictureURL = cursor.getString(employeePictureColumn);
                comment.Comment = cursor.getString(commentColumn);
                comment.CreatedAt = cursor.getString(createdAtColumn);
                comment.CustomTimezoneTimestamp = cursor.getString(timestampColumn);
                comments.add(comment);
            } while (cursor.moveToNext());
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        // The cursor is closed even after a failed read. A null cursor skips this after its
        // exception was logged.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return comments;
    }

    public String getEntryID() {
        return EntryID;
    }

    public String getCustomTimezoneTimestamp() {
        return CustomTimezoneTimestamp;
    }

    public boolean getIsLiked() {
        // "true" in any case, or exactly "1", counts as liked; for example "True" gives true,
        // while "yes" or "0" give false. The constants come first, so a null IsLiked from a Parcel
        // returns false instead of throwing.
        return "true".equalsIgnoreCase(IsLiked) || "1".equals(IsLiked);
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
        // Twelve values: nine strings, the typed file list, then IsLiked and LikeCount. The list
        // sits in the middle, so its position must match the createTypedArrayList call in the
        // Parcel constructor.
        dest.writeString(EntryID);
        dest.writeString(ModuleID);
        dest.writeString(BroadcastID);
        dest.writeString(EmployeeID);
        dest.writeString(EmployeeName);
        dest.writeString(EmployeeProfilePictureURL);
        dest.writeString(Comment);
        dest.writeString(CreatedAt);
        dest.writeString(CustomTimezoneTimestamp);
        // writeTypedList writes each FileInfo through its own writeToParcel, so a change to
        // FileInfo's field order changes this parcel too.
        dest.writeTypedList(FileInfo);
        dest.writeString(IsLiked);
        dest.writeString(LikeCount);
    }

    /**
     * Lets a Parcel rebuild single comments or typed lists of them.
     */
    public static final Creator<MobcastComment> CREATOR = new Creator<MobcastComment>() {
        @Override
        public MobcastComment createFromParcel(Parcel in) {
            return new MobcastComment(in);
        }

        @Override
        public MobcastComment[] newArray(int size) {
            return new MobcastComment[size];
        }
    };
}
