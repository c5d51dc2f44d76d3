/*
 * Holds one tag or file entry with its ids, tag name, file link and path, parent tag, priority,
 * types and size, all as strings, plus a boolean checked flag. It travels between Android
 * components as a Parcelable. Apart from the flag, each value is written and read as a string in
 * one fixed order, and the flag travels as the last byte.
 */
package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class EmailDeclaration implements Parcelable {
	public String mId;
    public String mTagId;
    public String mTagName;
    public String mFileLink;
    public String mFilePath;
    public String mParentTagId;
    public String mPriority;
    public String mType;
	public String mItemType;
	public String mFileSize;
	/**
	 * Defaults to false with the empty constructor; only the full constructor and setChecked
	 * change it.
	 */
	public boolean isChecked;

	public EmailDeclaration(){}
    
	/**
	 * Takes its arguments in the same order the fields are parcelled.
	 */
	public EmailDeclaration(String id, String tagId, String tagName, String fileLink, String filePath, 
			String parentTagId, String priority, String type, String itemType, String fileSize, boolean isChecked) {
		this.mId = id;
	    this.mTagId = tagId;
	    this.mTagName = tagName;
	    this.mFileLink = fileLink;
	    this.mFilePath = filePath;
	    this.mParentTagId = parentTagId;
	    this.mPriority = priority;
	    this.mType = type;
		this.mItemType = itemType;
		this.mFileSize = fileSize;
		this.isChecked = isChecked;
	}
    
	/**
	 * Reads the ten strings in writeToParcel order and then one byte for the flag, where any
	 * nonzero value means true.
	 */
	public EmailDeclaration(Parcel in) {
		this.mId = in.readString();
		this.mTagId = in.readString();
		this.mTagName = in.readString();
		this.mFileLink = in.readString();
		this.mFilePath = in.readString();
		this.mParentTagId = in.readString();
		this.mPriority = in.readString();
		this.mType = in.readString();
		this.mItemType = in.readString();
		this.mFileSize = in.readString();
		this.isChecked = in.readByte() != 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.mId);
		dest.writeString(this.mTagId);
		dest.writeString(this.mTagName);
		dest.writeString(this.mFileLink);
		dest.writeString(this.mFilePath);
		dest.writeString(this.mParentTagId);
		dest.writeString(this.mPriority);
		dest.writeString(this.mType);
		dest.writeString(this.mItemType);
		dest.writeString(this.mFileSize);
		// Writes 1 for true and 0 for false as the final value, the byte the Parcel constructor
		// reads last.
		dest.writeByte((byte) (this.isChecked ? 1 : 0));
	}


	public String getmFileLink() {
		return mFileLink;
	}

	public String getmFilePath() {
		return mFilePath;
	}

	public String getmFileSize() {
		return mFileSize;
	}

	public String getmId() {
		return mId;
	}

	public String getmItemType() {
		return mItemType;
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

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean checked) {
		isChecked = checked;
	}

	public void setmFileLink(String mFileLink) {
		this.mFileLink = mFileLink;
	}

	public void setmFilePath(String mFilePath) {
		this.mFilePath = mFilePath;
	}

	public void setmFileSize(String mFileSize) {
		this.mFileSize = mFileSize;
	}

	public void setmId(String mId) {
		this.mId = mId;
	}

	public void setmItemType(String mItemType) {
		this.mItemType = mItemType;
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
	 * Parcelable requires this static CREATOR to rebuild instances from a Parcel and to size typed
	 * arrays.
	 */
	public static final Creator<EmailDeclaration> CREATOR = new Parcelable.Creator<EmailDeclaration>() {
		public EmailDeclaration createFromParcel(Parcel in) {
			return new EmailDeclaration(in);
		}
		public EmailDeclaration[] newArray(int size) {
			return new EmailDeclaration[size];
		}
	};
}
