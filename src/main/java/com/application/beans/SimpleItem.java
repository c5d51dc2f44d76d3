/*
 * Holds a text item with a remark and two boolean flags, and is a Parcelable so it can be passed
 * between components. The two-argument constructor starts the remark as a copy of the text.
 * writeToParcel and the Parcel constructor move the fields in the same order, with each boolean
 * sent as one byte.
 */
package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class SimpleItem implements Parcelable {

    public String mString, mRemark;
    public boolean isSelected,isReason;

    public String getmRemark() {
        return mRemark;
    }

    public String getmString() {
        return mString;
    }

    public boolean isReason() {
        return isReason;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setReason(boolean reason) {
        isReason = reason;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setmRemark(String mRemark) {
        this.mRemark = mRemark;
    }

    public void setmString(String mString) {
        this.mString = mString;
    }

    public SimpleItem(String mString, boolean isSelected) {
        this.mString = mString;
        // The remark starts equal to the text and only diverges through setmRemark; isReason
        // starts false.
        this.mRemark = mString;
        this.isSelected = isSelected;
        this.isReason = false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mString);
        dest.writeString(this.mRemark);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isReason ? (byte) 1 : (byte) 0);
    }

    public SimpleItem() {
    }

    public SimpleItem(Parcel in) {
        this.mString = in.readString();
        this.mRemark = in.readString();
        // Any non-zero byte reads as true, matching the 1 or 0 written by writeToParcel.
        this.isSelected = in.readByte() != 0;
        this.isReason = in.readByte() != 0;
    }

    public static final Creator<SimpleItem> CREATOR = new Creator<SimpleItem>() {
        @Override
        public SimpleItem createFromParcel(Parcel source) {
            return new SimpleItem(source);
        }

        @Override
        public SimpleItem[] newArray(int size) {
            return new SimpleItem[size];
        }
    };
}
