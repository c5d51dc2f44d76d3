/*
 * Carries a module name, a module id, a broadcast id and a read flag as a Parcelable. Unlike
 * NotificationCenter, the ids here are ints and no field has an initializer, so a default instance
 * has a null name, zero ids and false. The Parcel constructor and writeToParcel share one order:
 * string, int, int, byte.
 */
package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationRead implements Parcelable
{
	public String mModuleName;
	public int mModuleId;
	public int mBroadcastId;
	public boolean isRead;
	
	public static final Parcelable.Creator<NotificationRead> CREATOR = new Creator<NotificationRead>()
	{
		public NotificationRead createFromParcel(Parcel source)
		{
			return new NotificationRead(source);
		}

		public NotificationRead[] newArray(int size)
		{
			return new NotificationRead[size];
		}
		
	};

	/* Setters and Getters */
	
	public int getmBroadcastId()
	{
		return mBroadcastId;
	}

	public int getmModuleId()
	{
		return mModuleId;
	}

	public String getmModuleName()
	{
		return mModuleName;
	}

	public boolean isRead()
	{
		return isRead;
	}

	public void setmBroadcastId(int mBroadcastId)
	{
		this.mBroadcastId = mBroadcastId;
	}

	public void setmModuleId(int mModuleId)
	{
		this.mModuleId = mModuleId;
	}

	public void setmModuleName(String mModuleName)
	{
		this.mModuleName = mModuleName;
	}

	public void setRead(boolean isRead)
	{
		this.isRead = isRead;
	}

	
	public NotificationRead()
	{
		
	}

	/**
	 * Must mirror the order in writeToParcel; the final byte becomes true when it is nonzero.
	 */
	public NotificationRead(Parcel in)
	{
		this.mModuleName = in.readString();
		this.mModuleId = in.readInt();
		this.mBroadcastId = in.readInt();
		this.isRead = in.readByte() != 0;
	}
	
	/**
	 * Sets all four fields directly, with no checks on the name or the ids.
	 */
	public NotificationRead(String mModuleName, int mModuleId,
			int mBroadcastId, boolean isRead)
	{
		super();
		this.mModuleName = mModuleName;
		this.mModuleId = mModuleId;
		this.mBroadcastId = mBroadcastId;
		this.isRead = isRead;
	}

	
	public int describeContents()
	{
		return 0;
	}

	
	public void writeToParcel(Parcel parcel, int flags)
	{
		parcel.writeString(this.mModuleName);
		parcel.writeInt(this.mModuleId);
		parcel.writeInt(this.mBroadcastId);
		// The boolean is stored as the byte 1 or 0.
		parcel.writeByte((byte) (this.isRead ? 1 : 0));
	}
	

}
