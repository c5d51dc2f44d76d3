/*
 * Holds one saved answer for a form field, with identifiers, title, label, value, position and
 * timestamp strings, and passes it between Android components as a Parcelable. The Parcel
 * constructor reads the twelve strings in the same sequence that writeToParcel writes them. The
 * field constructor takes them in that same sequence, with mValuePosition ahead of mValue. The
 * getters and setters only read and write the public fields.
 */
package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class RCUSave implements Parcelable {
    /**
     * All twelve fields are strings and start as null when the no-argument constructor is used.
     * Nothing in the class checks or converts them.
     */
    public String mId,mModuleId,mUniqueId,mTitle,mFieldId,mTypeElement,mLabel,mValue,mValueOthers,mCreated,mUpdated,mValuePosition;


    public RCUSave() {
    }

    /**
     * Reads back a parcel from writeToParcel. mValuePosition comes before mValue both here and in
     * the writer, so any change to that order must be made in both places.
     */
    public RCUSave(Parcel in) {
        mId = in.readString();
        mModuleId = in.readString();
        mUniqueId = in.readString();
        mTitle = in.readString();
        mFieldId = in.readString();
        mTypeElement = in.readString();
        mLabel = in.readString();
        mValuePosition = in.readString();
        mValue = in.readString();
        mValueOthers = in.readString();
        mCreated = in.readString();
        mUpdated = in.readString();
    }
    /**
     * With twelve String parameters the compiler cannot catch swapped arguments, so callers must
     * pass mValuePosition before mValue, as the signature lists.
     */
    public RCUSave(String mId, String mModuleId, String mUniqueId, String mTitle,
                   String mFieldId, String mTypeElement, String mLabel, String mValuePosition,
                   String mValue, String mValueOthers, String mCreated, String mUpdated) {
        this.mId = mId;
        this.mModuleId = mModuleId;
        this.mUniqueId = mUniqueId;
        this.mTitle = mTitle;
        this.mFieldId = mFieldId;
        this.mTypeElement = mTypeElement;
        this.mLabel = mLabel;
        this.mValuePosition=mValuePosition;
        this.mValue = mValue;
        this.mValueOthers = mValueOthers;
        this.mCreated = mCreated;
        this.mUpdated = mUpdated;
    }
    /**
     * Static CREATOR that Android looks up to recreate RCUSave objects and typed arrays from a
     * parcel.
     */
    public static final Creator<RCUSave> CREATOR = new Creator<RCUSave>() {
        @Override
        public RCUSave createFromParcel(Parcel in) {
            return new RCUSave(in);
        }

        @Override
        public RCUSave[] newArray(int size) {
            return new RCUSave[size];
        }
    };

    public String getmCreated() {
        return mCreated;
    }

    public String getmFieldId() {
        return mFieldId;
    }

    public String getmId() {
        return mId;
    }

    public String getmLabel() {
        return mLabel;
    }

    public String getmModuleId() {
        return mModuleId;
    }

    public String getmTitle() {
        return mTitle;
    }

    public String getmTypeElement() {
        return mTypeElement;
    }

    public String getmUniqueId() {
        return mUniqueId;
    }

    public String getmUpdated() {
        return mUpdated;
    }

    public String getmValue() {
        return mValue;
    }

    public String getmValuePosition() {
        return mValuePosition;
    }

    public String getmValueOthers() {
        return mValueOthers;
    }

    public void setmCreated(String mCreated) {
        this.mCreated = mCreated;
    }

    public void setmFieldId(String mFieldId) {
        this.mFieldId = mFieldId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public void setmLabel(String mLabel) {
        this.mLabel = mLabel;
    }

    public void setmModuleId(String mModuleId) {
        this.mModuleId = mModuleId;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public void setmTypeElement(String mTypeElement) {
        this.mTypeElement = mTypeElement;
    }

    public void setmUniqueId(String mUniqueId) {
        this.mUniqueId = mUniqueId;
    }

    public void setmUpdated(String mUpdated) {
        this.mUpdated = mUpdated;
    }

    public void setmValue(String mValue) {
        this.mValue = mValue;
    }

    public void setmValuePosition(String mValuePosition) {
        this.mValuePosition = mValuePosition;
    }


    public void setmValueOthers(String mValueOthers) {
        this.mValueOthers = mValueOthers;
    }

    /**
     * No file descriptors are written, so this returns 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes each string in the order the Parcel constructor reads it. Null strings are allowed
     * and come back as null.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mId);
        parcel.writeString(mModuleId);
        parcel.writeString(mUniqueId);
        parcel.writeString(mTitle);
        parcel.writeString(mFieldId);
        parcel.writeString(mTypeElement);
        parcel.writeString(mLabel);
        parcel.writeString(mValuePosition);
        parcel.writeString(mValue);
        parcel.writeString(mValueOthers);
        parcel.writeString(mCreated);
        parcel.writeString(mUpdated);
    }

}
