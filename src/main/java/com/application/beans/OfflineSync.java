/*
 * Bundles four strings, a URL, a JSON text, a request type and a flag, so they can travel through
 * a Parcel. The four-argument constructor fills them directly. The Parcel constructor reads them
 * back in the order writeToParcel writes them: URL, JSON, request type, flag.
 */
package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class OfflineSync implements Parcelable
{

	public String mURL;
	public String mJSON;
	public String mRequestType;
	public String mFlag;
	
	public static final Parcelable.Creator<OfflineSync> CREATOR = new Creator<OfflineSync>()
	{

		public OfflineSync createFromParcel(Parcel source)
		{
			return new OfflineSync(source);
		}

		public OfflineSync[] newArray(int size)
		{
			return new OfflineSync[size];
		}
		
	};


	/* Setters and Getters */
	
	public String getmFlag()
	{
		return mFlag;
	}

	public String getmJSON()
	{
		return mJSON;
	}

	public String getmRequestType()
	{
		return mRequestType;
	}

	public String getmURL()
	{
		return mURL;
	}

	public void setmFlag(String mFlag)
	{
		this.mFlag = mFlag;
	}

	public void setmJSON(String mJSON)
	{
		this.mJSON = mJSON;
	}

	public void setmRequestType(String mRequestType)
	{
		this.mRequestType = mRequestType;
	}

	public void setmURL(String mURL)
	{
		this.mURL = mURL;
	}

	public OfflineSync()
	{
		
	}
	
	/**
	 * Must read in the same order that writeToParcel writes. Because all four values are strings,
	 * a mismatch causes no error and only swaps contents.
	 */
	public OfflineSync(Parcel in)
	{
		this.mURL = in.readString();
		this.mJSON = in.readString();
		this.mRequestType = in.readString();
		this.mFlag = in.readString();
	}
	
	/**
	 * Argument order matches the Parcel order; all four are strings, so swapped arguments still
	 * compile.
	 */
	public OfflineSync(String mURL, String mJSON, String mRequestType,
			String mFlag)
	{
		super();
		this.mURL = mURL;
		this.mJSON = mJSON;
		this.mRequestType = mRequestType;
		this.mFlag = mFlag;
	}
	
	public int describeContents()
	{
		return 0;
	}

	
	public void writeToParcel(Parcel parcel, int flags)
	{
		parcel.writeString(this.mURL);
		parcel.writeString(this.mJSON);
		parcel.writeString(this.mRequestType);
		parcel.writeString(this.mFlag);
	}

}
