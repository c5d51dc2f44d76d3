/*
 * Holds a broadcast's task id with its module and broadcast ids, built either from database rows
 * by retrieveFromDatabase or from a Parcel when passed between Android components. writeToParcel
 * and the Parcel constructor must handle the three strings in the same order (TaskID, ModuleID,
 * BroadcastID), or values land in the wrong fields.
 */
package com.application.beans;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import unnamed.Logger;

/**
 * One task of a broadcast (row of the TaskUris table, keyed by _taskid and _broadcastid).
 */
public class TaskInfo implements Parcelable {
    public static final String TAG = TaskInfo.class.getSimpleName();

    public String TaskID = "";
    public String ModuleID = "";
    public String BroadcastID = "";

    public TaskInfo() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    public TaskInfo(Parcel in) {
        TaskID = in.readString();
        ModuleID = in.readString();
        BroadcastID = in.readString();
    }

    /**
     * One TaskInfo per row; the cursor must hold at least one row and is closed here.
     */
    public static ArrayList<TaskInfo> retrieveFromDatabase(Cursor cursor) {
        ArrayList<TaskInfo> tasks = new ArrayList<>();
        try {
            // Column indexes are looked up once before the loop rather than per row;
            // getColumnIndex gives -1 for a column the cursor does not have.
            int taskIDColumn = cursor.getColumnIndex("_taskid");
            int moduleIDColumn = cursor.getColumnIndex("_moduleid");
            int broadcastIDColumn = cursor.getColumnIndex("_broadcastid");

            // The do-while reads the row moveToFirst positioned on before moveToNext advances;
            // moveToNext returns false after the last row, so a three-row cursor yields three
            // tasks.
            cursor.moveToFirst();
            do {
                TaskInfo task = new TaskInfo();
                task.TaskID = cursor.getString(taskIDColumn);
                task.ModuleID = cursor.getString(moduleIDColumn);
                task.BroadcastID = cursor.getString(broadcastIDColumn);
                tasks.add(task);
            } while (cursor.moveToNext());
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        // Closing sits outside the try, so the cursor is closed even when reading a row threw; the
        // isClosed check skips a cursor already closed.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return tasks;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(TaskID);
        dest.writeString(ModuleID);
        dest.writeString(BroadcastID);
    }

    /**
     * Android looks up this static CREATOR field to rebuild TaskInfo objects and arrays from a
     * Parcel.
     */
    public static final Creator<TaskInfo> CREATOR = new Creator<TaskInfo>() {
        @Override
        public TaskInfo createFromParcel(Parcel in) {
            return new TaskInfo(in);
        }

        @Override
        public TaskInfo[] newArray(int size) {
            return new TaskInfo[size];
        }
    };
}
