/*
 * Carries read and unread counts for one module record, as strings plus an int priority, and
 * passes them between Android components as a Parcelable. The Parcel constructor reads eight
 * strings and then one int, in the same order that writeToParcel writes them. The field
 * constructor takes the same sequence. The counts and completion percent stay as the strings
 * given, since nothing here parses or checks them.
 */
package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class ReadUnread implements Parcelable {

    /**
     * Totals and the completion percent are kept as text exactly as supplied, so any arithmetic on
     * them is left to callers.
     */
    public String mId,mModuleId,mModuleName,mModuleClientName,mTotalBroadcast,mTotalRead,mTotalUnread,mCompletionPercent;
    /**
     * The only numeric field. It defaults to 0 with the no-argument constructor and travels as an
     * int rather than a string.
     */
    public int mPriority;

    public ReadUnread() {
    }

    /**
     * Restores an instance written by writeToParcel. mPriority is read last with readInt to match
     * the writer's final writeInt, so a new field must be inserted at the same spot in both
     * methods.
     */
    public ReadUnread(Parcel in) {
        mId = in.readString();
        mModuleId = in.readString();
        mModuleName = in.readString();
        mModuleClientName = in.readString();
        mTotalBroadcast = in.readString();
        mTotalRead = in.readString();
        mTotalUnread = in.readString();
        mCompletionPercent = in.readString();
        mPriority = in.readInt();
    }

    public ReadUnread(String mId, String mModuleId, String mModuleName, String mModuleClientName,
                      String mTotalBroadcast, String mTotalRead, String mTotalUnread, String mCompletionPercent,int mPriority) {
        this.mId = mId;
        this.mModuleId = mModuleId;
        this.mModuleName = mModuleName;
        this.mModuleClientName = mModuleClientName;
        this.mTotalBroadcast = mTotalBroadcast;
        this.mTotalRead = mTotalRead;
        this.mTotalUnread = mTotalUnread;
        this.mCompletionPercent = mCompletionPercent;
        this.mPriority=mPriority;
    }

    /**
     * Static CREATOR that Android uses to rebuild instances and arrays from a parcel.
     */
    public static final Creator<ReadUnread> CREATOR = new Creator<ReadUnread>() {
        @Override
        public ReadUnread createFromParcel(Parcel in) {
            return new ReadUnread(in);
        }

        @Override
        public ReadUnread[] newArray(int size) {
            return new ReadUnread[size];
        }
    };

    public String getmCompletionPercent() {
        return mCompletionPercent;
    }

    public String getmId() {
        return mId;
    }

    public String getmModuleClientName() {
        return mModuleClientName;
    }

    public String getmModuleId() {
        return mModuleId;
    }

    public String getmModuleName() {
        return mModuleName;
    }

    public int getmPriority() {
        return mPriority;
    }

    public String getmTotalBroadcast() {
        return mTotalBroadcast;
    }

    public String getmTotalRead() {
        return mTotalRead;
    }

    public String getmTotalUnread() {
        return mTotalUnread;
    }

    public void setmCompletionPercent(String mCompletionPercent) {
        this.mCompletionPercent = mCompletionPercent;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public void setmModuleClientName(String mModuleClientName) {
        this.mModuleClientName = mModuleClientName;
    }

    public void setmModuleId(String mModuleId) {
        this.mModuleId = mModuleId;
    }

    public void setmModuleName(String mModuleName) {
        this.mModuleName = mModuleName;
    }

    public void setmPriority(int mPriority) {
        this.mPriority = mPriority;
    }

    public void setmTotalBroadcast(String mTotalBroadcast) {
        this.mTotalBroadcast = mTotalBroadcast;
    }

    public void setmTotalRead(String mTotalRead) {
        this.mTotalRead = mTotalRead;
    }

    public void setmTotalUnread(String mTotalUnread) {
        this.mTotalUnread = mTotalUnread;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the eight strings and then the priority int. Changing this order without changing the
     * constructor would mix values up between fields.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mId);
        parcel.writeString(mModuleId);
        parcel.writeString(mModuleName);
        parcel.writeString(mModuleClientName);
        parcel.writeString(mTotalBroadcast);
        parcel.writeString(mTotalRead);
        parcel.writeString(mTotalUnread);
        parcel.writeString(mCompletionPercent);
        parcel.writeInt(mPriority);
    }
}
