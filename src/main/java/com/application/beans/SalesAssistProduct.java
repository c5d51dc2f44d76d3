/*
 * Holds one product entry as eight strings and passes it between Android components as a
 * Parcelable. The strings are ids, tag name, file link and path, parent tag id, priority and type.
 * The field constructor, the Parcel constructor and writeToParcel all use the same field order, so
 * a parcel round trip returns every field to its place.
 */
package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class SalesAssistProduct implements Parcelable {

    /**
     * All fields start null with the no-argument constructor, and the class does no checking or
     * conversion of them.
     */
    public String mId, mTagId, mTagName, mFileLink, mFilePath, mParentTagId, mPriority, mType;

    public SalesAssistProduct() {
    }

    public SalesAssistProduct(String mId, String mTagId, String mTagName, String mFileLink,
                              String mFilePath, String mParentTagId, String mPriority, String mType) {
        this.mId = mId;
        this.mTagId = mTagId;
        this.mTagName = mTagName;
        this.mFileLink = mFileLink;
        this.mFilePath = mFilePath;
        this.mParentTagId = mParentTagId;
        this.mPriority = mPriority;
        this.mType = mType;
    }

    /**
     * Reads the strings in the order writeToParcel writes them: id, tag id, tag name, file link,
     * file path, parent tag id, priority, type.
     */
    public SalesAssistProduct(Parcel in) {
        mId = in.readString();
        mTagId = in.readString();
        mTagName = in.readString();
        mFileLink = in.readString();
        mFilePath = in.readString();
        mParentTagId = in.readString();
        mPriority = in.readString();
        mType = in.readString();
    }

    /**
     * Static CREATOR that Android uses to rebuild instances and typed arrays from a parcel.
     */
    public static final Creator<SalesAssistProduct> CREATOR = new Creator<SalesAssistProduct>() {
        @Override
        public SalesAssistProduct createFromParcel(Parcel in) {
            return new SalesAssistProduct(in);
        }

        @Override
        public SalesAssistProduct[] newArray(int size) {
            return new SalesAssistProduct[size];
        }
    };

    public String getmFileLink() {
        return mFileLink;
    }

    public String getmFilePath() {
        return mFilePath;
    }

    public String getmId() {
        return mId;
    }

    public String getmParentTagId() {
        return mParentTagId;
    }

    public String getmPriority() {
        return mPriority;
    }

    public String getmTagId() {
        return mTagId;
    }

    public String getmTagName() {
        return mTagName;
    }

    public String getmType() {
        return mType;
    }

    public void setmFileLink(String mFileLink) {
        this.mFileLink = mFileLink;
    }

    public void setmFilePath(String mFilePath) {
        this.mFilePath = mFilePath;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public void setmParentTagId(String mParentTagId) {
        this.mParentTagId = mParentTagId;
    }

    public void setmPriority(String mPriority) {
        this.mPriority = mPriority;
    }

    public void setmTagId(String mTagId) {
        this.mTagId = mTagId;
    }

    public void setmTagName(String mTagName) {
        this.mTagName = mTagName;
    }

    public void setmType(String mType) {
        this.mType = mType;
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Mirror of the Parcel constructor. Null fields are written as null strings and read back as
     * null.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mId);
        parcel.writeString(mTagId);
        parcel.writeString(mTagName);
        parcel.writeString(mFileLink);
        parcel.writeString(mFilePath);
        parcel.writeString(mParentTagId);
        parcel.writeString(mPriority);
        parcel.writeString(mType);
    }
}
