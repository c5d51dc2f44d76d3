/*
 * Holds one form element's definition and its entered answer as strings and flags, and passes it
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor work as a
 * pair. The writer puts the string fields and three boolean bytes in a fixed order, then a
 * presence byte and the Capture list, and the constructor reads them back in exactly that order.
 * The accessors read and write the public fields directly, except getmFilterType, which swaps a
 * null or empty filter type for an empty string.
 */
package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

public class RCU implements Parcelable {
    /**
     * Every field is public and also has a getter and setter. The parcel order of these fields
     * differs from this declaration order, so the order that matters is the one in writeToParcel.
     */
    public String mElementType, mFieldId, mId, mPriority, mTagId, mLabel, mHint, mDefault,
            mValue, mValueOthers, mDefaultOthers;
    public String mFilterType, mMin, mMax, mOptions, mFile, mTagPriority,mValuePosition;
    public boolean mRequired, mHidden, isOthersSelected;
    public ArrayList<Capture> mListFile;

    public RCU() {
    }

    /**
     * Rebuilds an element from a parcel filled by writeToParcel. Each read must stay at the same
     * position as its matching write, because a Parcel holds no field names and a shifted read
     * puts values into the wrong fields.
     */
    public RCU(Parcel in) {
        mElementType = in.readString();
        mFieldId = in.readString();
        mId = in.readString();
        mPriority = in.readString();
        mTagId = in.readString();
        mLabel = in.readString();
        mHint = in.readString();
        mDefault = in.readString();
        mFilterType = in.readString();
        // Booleans travel as one byte each. Any non-zero byte reads as true, and writeToParcel
        // only writes 0 or 1.
        mHidden = in.readByte() != 0;
        mMin = in.readString();
        mMax = in.readString();
        mRequired = in.readByte() != 0;
        mOptions = in.readString();
        mTagPriority = in.readString();
        mFile = in.readString();
        mValue = in.readString();
        mValuePosition=in.readString();
        mValueOthers = in.readString();
        mDefaultOthers = in.readString();
        isOthersSelected = in.readByte() != 0;

        // The presence byte keeps null apart from an empty list. A null list writes 0 and comes
        // back null, while an empty list writes 1 plus a zero-length list and comes back as a new
        // empty ArrayList.
        if (in.readByte() == 1) {
            mListFile = new ArrayList<>();
            // Capture's class loader is passed so readList can rebuild the Capture elements that
            // writeList stored.
            in.readList(mListFile, Capture.class.getClassLoader());
        } else {
            mListFile = null;
        }
    }

    /**
     * Android looks up this static CREATOR to turn parcels back into RCU objects and to allocate
     * typed arrays of them.
     */
    public static final Creator<RCU> CREATOR = new Creator<RCU>() {
        @Override
        public RCU createFromParcel(Parcel in) {
            return new RCU(in);
        }

        @Override
        public RCU[] newArray(int size) {
            return new RCU[size];
        }
    };

    public String getmDefault() {
        return mDefault;
    }

    public String getmDefaultOthers() {
        return mDefaultOthers;
    }

    public String getmElementType() {
        return mElementType;
    }

    public String getmFieldId() {
        return mFieldId;
    }

    public String getmFile() {
        return mFile;
    }

    /**
     * Normalises the value before returning it by storing "" back into the field when it is null
     * or empty, so after the first call the field itself is no longer null. For example, an
     * element parcelled with no filter type returns "".
     */
    public String getmFilterType() {
        if (TextUtils.isEmpty(mFilterType)) {
            mFilterType = "";
        }
        return mFilterType;
    }

    public String getmHint() {
        return mHint;
    }

    public String getmId() {
        return mId;
    }

    public String getmLabel() {
        return mLabel;
    }

    public ArrayList<Capture> getmListFile() {
        return mListFile;
    }

    public String getmMax() {
        return mMax;
    }

    public String getmMin() {
        return mMin;
    }

    public String getmOptions() {
        return mOptions;
    }

    public String getmPriority() {
        return mPriority;
    }

    public String getmTagId() {
        return mTagId;
    }

    public String getmTagPriority() {
        return mTagPriority;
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

    public boolean isOthersSelected() {
        return isOthersSelected;
    }

    public boolean ismHidden() {
        return mHidden;
    }

    public boolean ismRequired() {
        return mRequired;
    }

    public void setOthersSelected(boolean othersSelected) {
        isOthersSelected = othersSelected;
    }

    public void setmDefault(String mDefault) {
        this.mDefault = mDefault;
    }

    public void setmDefaultOthers(String mDefaultOthers) {
        this.mDefaultOthers = mDefaultOthers;
    }

    public void setmElementType(String mElementType) {
        this.mElementType = mElementType;
    }

    public void setmFieldId(String mFieldId) {
        this.mFieldId = mFieldId;
    }

    public void setmFile(String mFile) {
        this.mFile = mFile;
    }

    public void setmFilterType(String mFilterType) {
        this.mFilterType = mFilterType;
    }

    public void setmHidden(boolean mHidden) {
        this.mHidden = mHidden;
    }

    public void setmHint(String mHint) {
        this.mHint = mHint;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public void setmLabel(String mLabel) {
        this.mLabel = mLabel;
    }

    public void setmListFile(ArrayList<Capture> mListFile) {
        this.mListFile = mListFile;
    }

    public void setmMax(String mMax) {
        this.mMax = mMax;
    }

    public void setmMin(String mMin) {
        this.mMin = mMin;
    }

    public void setmOptions(String mOptions) {
        this.mOptions = mOptions;
    }

    public void setmPriority(String mPriority) {
        this.mPriority = mPriority;
    }

    public void setmRequired(boolean mRequired) {
        this.mRequired = mRequired;
    }

    public void setmTagId(String mTagId) {
        this.mTagId = mTagId;
    }

    public void setmTagPriority(String mTagPriority) {
        this.mTagPriority = mTagPriority;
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
     * Returns 0 because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * To add a field, write it here and read it in the Parcel constructor at the same position.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mElementType);
        parcel.writeString(mFieldId);
        parcel.writeString(mId);
        parcel.writeString(mPriority);
        parcel.writeString(mTagId);
        parcel.writeString(mLabel);
        parcel.writeString(mHint);
        parcel.writeString(mDefault);
        parcel.writeString(mFilterType);
        parcel.writeByte((byte) (mHidden ? 1 : 0));
        parcel.writeString(mMin);
        parcel.writeString(mMax);
        parcel.writeByte((byte) (mRequired ? 1 : 0));
        parcel.writeString(mOptions);
        parcel.writeString(mTagPriority);
        parcel.writeString(mFile);
        parcel.writeString(mValue);
        parcel.writeString(mValuePosition);
        parcel.writeString(mValueOthers);
        parcel.writeString(mDefaultOthers);
        parcel.writeByte((byte) (isOthersSelected ? 1 : 0));
        // The presence byte goes out before the list so the reader knows whether a list follows.
        if (mListFile == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeList(mListFile);
        }
    }
}
