/*
 * Holds one notification entry as a mutable Parcelable, so Android components can pass it through
 * a Parcel. The Parcel constructor and writeToParcel must handle the sixteen fields in the same
 * order and with the same types, because a Parcel carries no field names. CREATOR hands that
 * constructor to the platform's unmarshalling. The fields are public and are also reached through
 * plain getters and setters. On a new object every field starts at "0", "", 0 or false, never
 * null.
 */
package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationCenter implements Parcelable
{
	public static final String TAG = NotificationCenter.class.getSimpleName();
	
	/**
	 * Ids are kept as strings that default to "0", while the other text fields default to "". A
	 * Parcel that was written with null strings can still bring nulls back in through the Parcel
	 * constructor.
	 */
	public String mId = "0";
	public String mModuleId = "0";
	public String mModuleName = "";
	public String mModuleClientName = "";
	public String mDisplayModuleName = "";
	public String mTagHierarchy = "";
	public String mBroadcastId = "";
	/**
	 * The only int field, so it is the one value sent with writeInt and readInt rather than as a
	 * string.
	 */
	public int mType = 0;
	public String mItemType = "";
	public String mTimeStamp = "";
	/**
	 * Travels through the Parcel as a single byte, not as a string.
	 */
	public boolean isRead = false;
	public String mMessage = "";
	public String mTitle = "";
	public String mHeader = "";
	public String mTime = "";
	public String mTimeNew = "";
	
	/**
	 * The platform finds this static field by name when it rebuilds objects. newArray only
	 * allocates an array of the given size filled with nulls.
	 */
	public static final Parcelable.Creator<NotificationCenter> CREATOR = new Creator<NotificationCenter>()
	{
		public NotificationCenter createFromParcel(Parcel source)
		{
			return new NotificationCenter(source);
		}

		public NotificationCenter[] newArray(int size)
		{
			return new NotificationCenter[size];
		}
	};
	

	/* Setters and Getters */
	
	public String getmBroadcastId()
	{
		return mBroadcastId;
	}

	/**
	 * Unlike the other getters, this one turns a null display name into "" and stores it, so later
	 * direct reads of the field also see "". A null can reach the field through the setter or the
	 * Parcel constructor.
	 */
	public String getmDisplayModuleName()
	{
		if(mDisplayModuleName == null)
			mDisplayModuleName = "";
			
		return mDisplayModuleName;
	}

	public String getmHeader()
	{
		return mHeader;
	}

	public String getmId()
	{
		return mId;
	}

	public String getmItemType()
	{
		return mItemType;
	}

	public String getmMessage()
	{
		return mMessage;
	}

	public String getmModuleClientName()
	{
		return mModuleClientName;
	}

	public String getmModuleId()
	{
		return mModuleId;
	}

	public String getmModuleName()
	{
		return mModuleName;
	}

	public String getmTagHierarchy()
	{
		return mTagHierarchy;
	}

	public String getmTime()
	{
		return mTime;
	}

	public String getmTimeNew() {
		return mTimeNew;
	}

	public void setmTimeNew(String mTimeNew) {
		this.mTimeNew = mTimeNew;
	}

	public String getmTimeStamp()
	{
		return mTimeStamp;
	}

	public String getmTitle()
	{
		return mTitle;
	}

	public int getmType()
	{
		return mType;
	}

	public boolean isRead()
	{
		return isRead;
	}

	public void setmBroadcastId(String mBroadcastId)
	{
		this.mBroadcastId = mBroadcastId;
	}

	public void setmDisplayModuleName(String mDisplayModuleName)
	{
		this.mDisplayModuleName = mDisplayModuleName;
	}

	public void setmHeader(String mHeader)
	{
		this.mHeader = mHeader;
	}

	public void setmId(String mId)
	{
		this.mId = mId;
	}

	public void setmItemType(String mItemType)
	{
		this.mItemType = mItemType;
	}

	public void setmMessage(String mMessage)
	{
		this.mMessage = mMessage;
	}

	public void setmModuleClientName(String mModuleClientName)
	{
		this.mModuleClientName = mModuleClientName;
	}

	public void setmModuleId(String mModuleId)
	{
		this.mModuleId = mModuleId;
	}

	public void setmModuleName(String mModuleName)
	{
		this.mModuleName = mModuleName;
	}

	public void setmTagHierarchy(String mTagHierarchy)
	{
		this.mTagHierarchy = mTagHierarchy;
	}

	public void setmTime(String mTime)
	{
		this.mTime = mTime;
	}

	public void setmTimeStamp(String mTimeStamp)
	{
		this.mTimeStamp = mTimeStamp;
	}

	public void setmTitle(String mTitle)
	{
		this.mTitle = mTitle;
	}

	public void setmType(int mType)
	{
		this.mType = mType;
	}

	public void setRead(boolean isRead)
	{
		this.isRead = isRead;
	}
	
	/**
	 * Leaves every field at its initializer default, such as mId = "0" and isRead = false.
	 */
	public NotificationCenter()
	{
		
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. If the two sides differ, every
	 * later value shifts: swapping the first two writes, for example, would put the module id into
	 * mId.
	 */
	private NotificationCenter(Parcel in)
	{
		this.mId = in.readString();
		this.mModuleId = in.readString();
		this.mModuleName = in.readString();
		this.mModuleClientName = in.readString();
		this.mDisplayModuleName = in.readString();
		this.mTagHierarchy = in.readString();
		this.mBroadcastId = in.readString();
		this.mType = in.readInt();
		this.mItemType = in.readString();
		this.mTimeStamp = in.readString();
		// Any nonzero byte counts as read, while writeToParcel itself only ever writes 1 or 0.
		this.isRead = in.readByte() != 0;
		this.mMessage = in.readString();
		this.mTitle = in.readString();
		this.mHeader = in.readString();
		this.mTime = in.readString();
		this.mTimeNew = in.readString();
	}

	
	/**
	 * Returns 0 because no field holds a file descriptor.
	 */
	public int describeContents()
	{
		return 0;
	}

	
	public void writeToParcel(Parcel parcel, int flags)
	{
		parcel.writeString(this.mId);
		parcel.writeString(this.mModuleId);
		parcel.writeString(this.mModuleName);
		parcel.writeString(this.mModuleClientName);
		parcel.writeString(this.mDisplayModuleName);
		parcel.writeString(this.mTagHierarchy);
		parcel.writeString(this.mBroadcastId);
		parcel.writeInt(this.mType);
		parcel.writeString(this.mItemType);
		parcel.writeString(this.mTimeStamp);
		// True is encoded as the byte 1 and false as 0.
		parcel.writeByte((byte) (this.isRead ? 1 : 0));
		parcel.writeString(this.mMessage);
		parcel.writeString(this.mTitle);
		parcel.writeString(this.mHeader);
		parcel.writeString(this.mTime);
		parcel.writeString(this.mTimeNew);
	}
}
