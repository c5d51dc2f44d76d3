/*
 * Holds nine string attributes of one item as a Parcelable: field id, id, priority, tag name, tag
 * id, label, tag priority, value and element type. Values can come from the nine-argument
 * constructor, from the setters or from a Parcel. The Parcel constructor and writeToParcel must
 * agree on order, and that order is the constructor's parameter order, not the order in which the
 * getters are listed. Priorities and ids are kept as text, so no numeric parsing happens here.
 */
package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class Points implements Parcelable
{
	public String mFieldId;
	public String mId;
	public String mPriority;
	public String mTagName;
	public String mTagId;
	public String mLabel;
	public String mTagPriority;
	public String mValue;
	public String mElementType;
	
	public static final Parcelable.Creator<Points> CREATOR = new Creator<Points>()
	{
		public Points createFromParcel(Parcel source)
		{
			return new Points(source);
		}

		public Points[] newArray(int size)
		{
			return new Points[size];
		}
	};
	
	/* Setters and Getters */
	
	public String getmElementType()
	{
		return mElementType;
	}
	public String getmFieldId()
	{
		return mFieldId;
	}
	public String getmId()
	{
		return mId;
	}
	public String getmLabel()
	{
		return mLabel;
	}
	public String getmPriority()
	{
		return mPriority;
	}
	public String getmTagId()
	{
		return mTagId;
	}
	public String getmTagName()
	{
		return mTagName;
	}
	public String getmTagPriority()
	{
		return mTagPriority;
	}
	public String getmValue()
	{
		return mValue;
	}
	public void setmElementType(String mElementType)
	{
		this.mElementType = mElementType;
	}
	public void setmFieldId(String mFieldId)
	{
		this.mFieldId = mFieldId;
	}
	public void setmId(String mId)
	{
		this.mId = mId;
	}
	public void setmLabel(String mLabel)
	{
		this.mLabel = mLabel;
	}
	public void setmPriority(String mPriority)
	{
		this.mPriority = mPriority;
	}
	public void setmTagId(String mTagId)
	{
		this.mTagId = mTagId;
	}
	public void setmTagName(String mTagName)
	{
		this.mTagName = mTagName;
	}
	public void setmTagPriority(String mTagPriority)
	{
		this.mTagPriority = mTagPriority;
	}
	public void setmValue(String mValue)
	{
		this.mValue = mValue;
	}
	
	/* Constructors */
	
	public Points()
	{
		
	}
	
	/**
	 * Reads the nine strings in the same sequence writeToParcel writes them, starting with
	 * mFieldId and ending with mElementType. Reordering one side would, for example, put the id
	 * into mFieldId.
	 */
	public Points(Parcel in)
	{
		this.mFieldId = in.readString();
		this.mId = in.readString();
		this.mPriority = in.readString();
		this.mTagName = in.readString();
		this.mTagId = in.readString();
		this.mLabel = in.readString();
		this.mTagPriority = in.readString();
		this.mValue = in.readString();
		this.mElementType = in.readString();
	}
	
	/**
	 * All nine parameters are strings, so passing them in the wrong order compiles and silently
	 * swaps fields. The order shown here is also the Parcel order.
	 */
	public Points(String mFieldId, String mId, String mPriority,
			String mTagName, String mTagId, String mLabel,
			String mTagPriority, String mValue, String mElementType)
	{
		super();
		this.mFieldId = mFieldId;
		this.mId = mId;
		this.mPriority = mPriority;
		this.mTagName = mTagName;
		this.mTagId = mTagId;
		this.mLabel = mLabel;
		this.mTagPriority = mTagPriority;
		this.mValue = mValue;
		this.mElementType = mElementType;
	}

	
	public int describeContents()
	{
		return 0;
	}

	
	/**
	 * Must stay in step with the Parcel constructor above; a field added to the class has to be
	 * written and read at the same position.
	 */
	public void writeToParcel(Parcel parcel, int flags)
	{
		parcel.writeString(this.mFieldId);
		parcel.writeString(this.mId);
		parcel.writeString(this.mPriority);
		parcel.writeString(this.mTagName);
		parcel.writeString(this.mTagId);
		parcel.writeString(this.mLabel);
		parcel.writeString(this.mTagPriority);
		parcel.writeString(this.mValue);
		parcel.writeString(this.mElementType);
	}
	
}
