/*
 * Holds one tag entry: its id, parent id, name, display flags, position indices and an optional
 * nested list of Tag, on top of the state inherited from BaseBroadcast. Instances are filled by
 * one of the field-by-field constructors or by the setters, then passed between Android components
 * as a Parcel. writeToParcel first lets BaseBroadcast write its own part, then writes every field
 * here in a fixed order. The Parcel constructor reads the same sequence back, so the two methods
 * have to change together. The nested list is preceded by a marker byte so that a null list and an
 * empty list stay distinct.
 */
package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class KnowledgeBankTag extends BaseBroadcast implements Parcelable {

    public String mTagId;
    public String mParentTagId;
    public String mTagName;
    public boolean isChildAvail;
    public boolean isOptional;
    public boolean isShowNotAvail;
    /**
     * Kept as an int and parcelled with writeInt/readInt, unlike the boolean flags that travel as
     * single bytes, so any integer value survives the round trip unchanged.
     */
    public int isCheckedNotNull;
    public String mTitle;
    public String mDescription;
    public int mPosition;
    public int mHeaderPosition;
    public boolean isSelected;

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(final boolean expanded) {
        isExpanded = expanded;
    }

    /**
     * Declared after its accessors, which has no effect on behaviour; its slot in the parcel comes
     * from writeToParcel, where it follows mType.
     */
    public boolean isExpanded;

    public boolean isHeaderExpanded() {
        return isHeaderExpanded;
    }

    public void setHeaderExpanded(final boolean headerExpanded) {
        isHeaderExpanded = headerExpanded;
    }

    public boolean isHeaderExpanded;
    public int mSectionPosition;


    public String getmPriority() {
        return mPriority;
    }

    public void setmPriority(final String mPriority) {
        this.mPriority = mPriority;
    }

    public String mType;
    /**
     * In the parcel mPriority is written before mType, which is the reverse of the constructor's
     * parameter list (priority, then type); the Parcel constructor keeps the same
     * priority-then-type order.
     */
    public String mPriority;

    public String getmType() {
        return mType;
    }

    public void setmType(final String mType) {
        this.mType = mType;
    }

    public int getmSectionPosition() {
        return mSectionPosition;
    }

    public void setmSectionPosition(final int mSectionPosition) {
        this.mSectionPosition = mSectionPosition;
    }


    /**
     * May be null, and the parcel keeps that apart from an empty list, so readers of this field
     * must handle both cases.
     */
    public ArrayList<Tag> mListTag;

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(final String mTitle) {
        this.mTitle = mTitle;
    }

    public int getIsCheckedNotNull() {
        return isCheckedNotNull;
    }

    public void setIsCheckedNotNull(final int isCheckedNotNull) {
        this.isCheckedNotNull = isCheckedNotNull;
    }

    public int getmPosition() {
        return mPosition;
    }

    public void setmPosition(final int mPosition) {
        this.mPosition = mPosition;
    }

    public String getmDescription() {
        return mDescription;
    }

    public void setmDescription(final String description) {
        this.mDescription = description;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(final boolean selected) {
        isSelected = selected;
    }


    public int getmHeaderPosition() {
        return mHeaderPosition;
    }

    public void setmHeaderPosition(final int mHeaderPosition) {
        this.mHeaderPosition = mHeaderPosition;
    }

    public String getmTagId() {
        return mTagId;
    }

    public void setmTagId(final String mTagId) {
        this.mTagId = mTagId;
    }

    public String getmParentTagId() {
        return mParentTagId;
    }

    public void setmParentTagId(final String mParentTagId) {
        this.mParentTagId = mParentTagId;
    }

    public String getmTagName() {
        return mTagName;
    }

    public void setmTagName(final String mTagName) {
        this.mTagName = mTagName;
    }

    public boolean isChildAvail() {
        return isChildAvail;
    }

    public void setChildAvail(final boolean childAvail) {
        isChildAvail = childAvail;
    }

    public boolean isOptional() {
        return isOptional;
    }

    public void setOptional(final boolean optional) {
        isOptional = optional;
    }

    public boolean isShowNotAvail() {
        return isShowNotAvail;
    }

    public void setShowNotAvail(final boolean showNotAvail) {
        isShowNotAvail = showNotAvail;
    }

    public ArrayList<Tag> getmListTag() {
        return mListTag;
    }

    public void setmListTag(final ArrayList<Tag> mListTag) {
        this.mListTag = mListTag;
    }

    public KnowledgeBankTag() {
    }

    /**
     * Fills only this class's fields; the BaseBroadcast part is left to its no-argument
     * constructor. The description parameter goes into mDescription, and priority and type go into
     * mPriority and mType.
     */
    public KnowledgeBankTag(final String mTagId, final String mParentTagId, final String mTagName,
                            final boolean isChildAvail, final boolean isOptional,
                            final boolean isShowNotAvail, final int isCheckedNotNull,
                            final String mTitle, final String description, final int mPosition,
                            final int mHeaderPosition, final boolean isSelected, final String priority, final String type,
                            final boolean isExpanded, final boolean isHeaderExpanded, final int sectionPosition,
                            final ArrayList<Tag> mListTag) {
        this.mTagId = mTagId;
        this.mParentTagId = mParentTagId;
        this.mTagName = mTagName;
        this.isChildAvail = isChildAvail;
        this.isOptional = isOptional;
        this.isShowNotAvail = isShowNotAvail;
        this.isCheckedNotNull = isCheckedNotNull;
        this.mTitle = mTitle;
        this.mDescription = description;
        this.mPosition = mPosition;
        this.mHeaderPosition = mHeaderPosition;
        this.isSelected = isSelected;
        this.mType = type;
        this.mPriority = priority;
        this.isExpanded = isExpanded;
        this.isHeaderExpanded = isHeaderExpanded;
        this.mSectionPosition = sectionPosition;
        this.mListTag = mListTag;
    }

    /**
     * Carries two separate descriptions. header and description are handed to BaseBroadcast, while
     * sdescription fills this class's own mDescription, so mixing up the two argument positions
     * compiles without error.
     */
    public KnowledgeBankTag(final String header, final String description, final String mTagId,
                            final String mParentTagId, final String mTagName,
                            final boolean isChildAvail, final boolean isOptional,
                            final boolean isShowNotAvail, final int isCheckedNotNull,
                            final String mTitle, final String sdescription, final int mPosition,
                            final int mHeaderPosition, final boolean isSelected, final String priority, final String type,
                            final boolean isExpanded, final boolean isHeaderExpanded, final int sectionPosition,
                            final ArrayList<Tag> mListTag) {
        super(header, description);
        this.mTagId = mTagId;
        this.mParentTagId = mParentTagId;
        this.mTagName = mTagName;
        this.isChildAvail = isChildAvail;
        this.isOptional = isOptional;
        this.isShowNotAvail = isShowNotAvail;
        this.isCheckedNotNull = isCheckedNotNull;
        this.mTitle = mTitle;
        this.mDescription = sdescription;
        this.mPosition = mPosition;
        this.mHeaderPosition = mHeaderPosition;
        this.isSelected = isSelected;
        this.mType = type;
        this.mPriority = priority;
        this.isExpanded = isExpanded;
        this.isHeaderExpanded = isHeaderExpanded;
        this.mSectionPosition = sectionPosition;
        this.mListTag = mListTag;
    }

    public KnowledgeBankTag(final Parcel in) {
        // BaseBroadcast's data comes first because writeToParcel calls super.writeToParcel before
        // writing anything here; reading in any other order would shift every later value.
        super(in);
        mTagId = in.readString();
        mParentTagId = in.readString();
        mTagName = in.readString();
        // Each boolean takes one byte, and any non-zero byte reads back as true.
        isChildAvail = in.readByte() != 0;
        isOptional = in.readByte() != 0;
        isShowNotAvail = in.readByte() != 0;
        isCheckedNotNull = in.readInt();
        mTitle = in.readString();
        mDescription = in.readString();
        mPosition = in.readInt();
        mHeaderPosition = in.readInt();
        isSelected = in.readByte() != 0;
        mPriority = in.readString();
        mType = in.readString();
        isExpanded = in.readByte() != 0;
        isHeaderExpanded = in.readByte() != 0;
        mSectionPosition = in.readInt();
        // Reads the marker byte from writeToParcel. With 1, an empty list is created and readList
        // fills it, using Tag's class loader to rebuild the elements. With any other byte the
        // field stays null. For example, an empty list was written as 1 followed by a zero-length
        // list, so it reads back as an empty list rather than null.
        if (in.readByte() == 1) {
            mListTag = new ArrayList<>();
            in.readList(mListTag, Tag.class.getClassLoader());
        } else {
            mListTag = null;
        }
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Must stay first to match super(in) at the start of the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(mTagId);
        dest.writeString(mParentTagId);
        dest.writeString(mTagName);
        // true is written as 1 and false as 0, which the reader turns back with != 0.
        dest.writeByte((byte) (isChildAvail ? 1 : 0));
        dest.writeByte((byte) (isOptional ? 1 : 0));
        dest.writeByte((byte) (isShowNotAvail ? 1 : 0));
        dest.writeInt(isCheckedNotNull);
        dest.writeString(mTitle);
        dest.writeString(mDescription);
        dest.writeInt(mPosition);
        dest.writeInt(mHeaderPosition);
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeString(mPriority);
        dest.writeString(mType);
        dest.writeByte((byte) (isExpanded ? 1 : 0));
        dest.writeByte((byte) (isHeaderExpanded ? 1 : 0));
        dest.writeInt(mSectionPosition);
        // The 0/1 marker must be written before the list, because readList cannot tell a missing
        // list from an empty one on its own.
        if (mListTag == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            // writeList writes each element through Parcel.writeValue, so every Tag in the list
            // has to be a type Parcel can write, such as a Parcelable.
            dest.writeList(mListTag);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static CREATOR field through Parcelable and uses it to rebuild instances
     * and arrays on the receiving side.
     */
    public static final Creator<KnowledgeBankTag> CREATOR = new Creator<KnowledgeBankTag>() {
        @Override
        public KnowledgeBankTag createFromParcel(final Parcel in) {
            return new KnowledgeBankTag(in);
        }

        @Override
        public KnowledgeBankTag[] newArray(final int size) {
            return new KnowledgeBankTag[size];
        }
    };
}
