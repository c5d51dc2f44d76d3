/*
 * Holds one search result as plain public fields with getters and setters, and carries it between
 * Android components through the Parcelable contract. writeToParcel writes the fields in a fixed
 * order, and the Parcel constructor, reached through CREATOR, reads them back in that same order,
 * so the two must change together. Two getters replace missing values on first read: the module
 * becomes an empty string and the Universal object is created empty.
 */
package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class Search implements Parcelable {

    public String mModuleId, mBroadcastId, mTitle, mDesc, mBy, mModule, mTag;
    public int mType, mItemType;
    public Universal mUniversal;

    public String getBroadcastID() {
        return mBroadcastId;
    }

    public String getModuleID() {
        return mModuleId;
    }

    public String getmBy() {
        return mBy;
    }

    public String getmDesc() {
        return mDesc;
    }

    public int getmItemType() {
        return mItemType;
    }

    public String getmModule() {
        // Null or empty both become "" and the field keeps that value, so later reads and
        // parcelling see "" rather than null.
        if (TextUtils.isEmpty(mModule)) mModule = "";
        return mModule;
    }

    public String getmTag() {
        return mTag;
    }

    public String getmTitle() {
        return mTitle;
    }

    public int getmType() {
        return mType;
    }

    public Universal getmUniversal() {
        // Created lazily and stored, so repeated calls return the same instance and a later
        // writeToParcel writes it instead of null.
        if (mUniversal == null) mUniversal = new Universal();
        return mUniversal;
    }

    public void setBroadcastID(String broadcastID) {
        mBroadcastId = broadcastID;
    }

    public void setModuleID(String moduleID) {
        mModuleId = moduleID;
    }

    public void setmBy(String mBy) {
        this.mBy = mBy;
    }

    public void setmDesc(String mDesc) {
        this.mDesc = mDesc;
    }

    public void setmItemType(int mItemType) {
        this.mItemType = mItemType;
    }

    public void setmModule(String mModule) {
        this.mModule = mModule;
    }

    public void setmTag(String mTag) {
        this.mTag = mTag;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }

    public void setmUniversal(Universal mUniversal) {
        this.mUniversal = mUniversal;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mModuleId);
        dest.writeString(this.mBroadcastId);
        dest.writeString(this.mTitle);
        dest.writeString(this.mDesc);
        dest.writeString(this.mBy);
        dest.writeInt(this.mType);
        dest.writeInt(this.mItemType);
        dest.writeString(this.mModule);
        dest.writeString(this.mTag);
        // Written last, after the two ints; the Parcel constructor reads it last with Universal's
        // class loader, so the order here must match that constructor field for field.
        dest.writeParcelable(this.mUniversal, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Search> CREATOR = new Creator<Search>() {
        @Override
        public Search createFromParcel(Parcel source) {
            return new Search(source);
        }

        @Override
        public Search[] newArray(int size) {
            return new Search[size];
        }
    };

    public Search() {

    }

    public Search(Parcel in) {
        this.mModuleId = in.readString();
        this.mBroadcastId = in.readString();
        this.mTitle = in.readString();
        this.mDesc = in.readString();
        this.mBy = in.readString();
        this.mType = in.readInt();
        this.mItemType = in.readInt();
        this.mModule = in.readString();
        this.mTag = in.readString();
        this.mUniversal = in.readParcelable(Universal.class.getClassLoader());
    }


}
