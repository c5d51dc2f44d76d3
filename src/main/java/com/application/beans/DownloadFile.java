/*
 * Carries a downloadable file's name, link, integer type and category between Android components
 * as a Parcelable.
 */
package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadFile implements Parcelable {
	public String mFileName, mFileLink, mCategory;
	public int mType;

	public DownloadFile(){}

	public DownloadFile(String name, String link, int type, String category) {
		this.mFileName=name;
		this.mFileLink=link;
		this.mType=type;
		this.mCategory=category;
	}

	/**
	 * Reads name, link, type and category in the order writeToParcel writes them; changing the
	 * order or a type in one method needs the same change in the other.
	 */
	public DownloadFile(Parcel in) {
		this.mFileName = in.readString();
		this.mFileLink = in.readString();
		this.mType = in.readInt();
		this.mCategory = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.mFileName);
		dest.writeString(this.mFileLink);
		dest.writeInt(this.mType);
		dest.writeString(this.mCategory);
	}
	
	public String getmCategory() {
		return mCategory;
	}
	
	public String getmFileLink() {
		return mFileLink;
	}
	
	public String getmFileName() {
		return mFileName;
	}
	
	public int getmType() {
		return mType;
	}
	
	public void setmCategory(String mCategory) {
		this.mCategory = mCategory;
	}
	
	public void setmFileLink(String mFileLink) {
		this.mFileLink = mFileLink;
	}
	
	public void setmFileName(String mFileName) {
		this.mFileName = mFileName;
	}
	
	public void setmType(int mType) {
		this.mType = mType;
	}

	/**
	 * Parcelable requires this static CREATOR to rebuild instances from a Parcel and to size typed
	 * arrays.
	 */
	public static final Parcelable.Creator<DownloadFile> CREATOR = new Parcelable.Creator<DownloadFile>() {
		public DownloadFile createFromParcel(Parcel in) {
			return new DownloadFile(in);
		}
		public DownloadFile[] newArray(int size) {
			return new DownloadFile[size];
		}
	};

}
