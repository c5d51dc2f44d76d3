/*
 * Holds one report record of seven string fields as a Parcelable with plain getters and setters.
 * The Parcel constructor reads, and writeToParcel writes, the seven strings in one fixed order,
 * mId first and mTimeStamp last, which lets an object survive a round trip through a Parcel. No
 * field has an initializer, so a default instance has every field null, and those nulls are
 * written to the Parcel as they are.
 */
package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class OfflineReport implements Parcelable
{

	public String mId;
	public String mBroadcastId;
	public String mModuleId;
	public String mActionId;
	public String mActionValue;
	public String mApiType;
	public String mTimeStamp;
	
	public static final Parcelable.Creator<OfflineReport> CREATOR = new Creator<OfflineReport>()
	{

		public OfflineReport createFromParcel(Parcel source)
		{
			return new OfflineReport(source);
		}

		public OfflineReport[] newArray(int size)
		{
			return new OfflineReport[size];
		}
		
	};
	

	/* Setters and Getters */
	
	public String getmActionId()
	{
		return mActionId;
	}

	public String getmActionValue()
	{
		return mActionValue;
	}

	public String getmApiType()
	{
		return mApiType;
	}

	public String getmBroadcastId()
	{
		return mBroadcastId;
	}

	public String getmId()
	{
		return mId;
	}

	public String getmModuleId()
	{
		return mModuleId;
	}

	public String getmTimeStamp()
	{
		return mTimeStamp;
	}

	public void setmActionId(String mActionId)
	{
		this.mActionId = mActionId;
	}

	public void setmActionValue(String mActionValue)
	{
		this.mActionValue = mActionValue;
	}

	public void setmApiType(String mApiType)
	{
		this.mApiType = mApiType;
	}

	public void setmBroadcastId(String mBroadcastId)
	{
		this.mBroadcastId = mBroadcastId;
	}

	public void setmId(String mId)
	{
		this.mId = mId;
	}

	public void setmModuleId(String mModuleId)
	{
		this.mModuleId = mModuleId;
	}

	public void setmTimeStamp(String mTimeStamp)
	{
		this.mTimeStamp = mTimeStamp;
	}

	public OfflineReport()
	{
		
	}
	
	/**
	 * The order must match writeToParcel exactly. A new field has to be added at the same position
	 * on both sides; otherwise, for example, mBroadcastId would receive the module id.
	 */
	public OfflineReport(Parcel in)
	{
		this.mId = in.readString();
		this.mBroadcastId = in.readString();
		this.mModuleId = in.readString();
		this.mActionId = in.readString();
		this.mActionValue = in.readString();
		this.mApiType = in.readString();
		this.mTimeStamp = in.readString();
	}
	
	/**
	 * Returns 0 because the object holds no file descriptors.
	 */
	public int describeContents()
	{
		return 0;
	}

	
	/**
	 * Every field is written as a string, ids and timestamp included, so nothing is parsed or
	 * checked here.
	 */
	public void writeToParcel(Parcel parcel, int flags)
	{
		parcel.writeString(this.mId);
		parcel.writeString(this.mBroadcastId);
		parcel.writeString(this.mModuleId);
		parcel.writeString(this.mActionId);
		parcel.writeString(this.mActionValue);
		parcel.writeString(this.mApiType);
		parcel.writeString(this.mTimeStamp);
	}

}
