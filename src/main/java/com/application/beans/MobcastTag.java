/*
 * Holds one node of a tag tree, with its ids, display name, type, position, selection flag,
 * priority, parent id and child nodes, and carries the whole subtree through an Android Parcel.
 * writeToParcel writes nine scalar fields and then the child list. The Parcel constructor reads
 * them back in the same order and rebuilds each child through CREATOR, which calls that
 * constructor again, so one parceled node brings all its descendants with it. The ten-argument
 * constructor and setmList both turn a null child list into an empty one.
 */
package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One node of a module's tag tree (mobcastTags table) as the tag filter shows it: its children
 * in mList, and whether it is selected. Parcelable, so the filter state travels in intents.
 * Not the same class as Tag (getmTagID here, an int priority, a child list).
 */
public class MobcastTag implements Parcelable {
    public static final String TAG = MobcastTag.class.getSimpleName();

    /**
     * The string fields start as empty strings, so a node made with the no-argument constructor
     * returns "" rather than null from its string getters.
     */
    public String mModuleID = "";
    public String mBroadcastID = "";
    public String mTagID = "";
    public String mTagName = "";
    public String mType = "";
    public int mPosition;
    public boolean isSelected;
    public int mPriority;
    public String mParentTagID = "";
    /** Never null: callers read getmList().size() directly. */
    public ArrayList<MobcastTag> mList = new ArrayList<>();

    public MobcastTag() {
    }

    public MobcastTag(String moduleID, String broadcastID, String tagID, String tagName, String type, int position,
                      boolean selected, int priority, String parentTagID, ArrayList<MobcastTag> list) {
        this.mModuleID = moduleID;
        this.mBroadcastID = broadcastID;
        this.mTagID = tagID;
        this.mTagName = tagName;
        this.mType = type;
        this.mPosition = position;
        this.isSelected = selected;
        this.mPriority = priority;
        this.mParentTagID = parentTagID;
        // Goes through setmList instead of assigning the field, so a null list argument still
        // leaves the node with an empty child list.
        setmList(list);
    }

    public MobcastTag(Parcel in) {
        mModuleID = in.readString();
        mBroadcastID = in.readString();
        mTagID = in.readString();
        mTagName = in.readString();
        mType = in.readString();
        mPosition = in.readInt();
        // The flag travels as one byte: it is written as 1 or 0, and any non-zero byte reads back
        // as true.
        isSelected = in.readByte() != 0;
        mPriority = in.readInt();
        mParentTagID = in.readString();
        // Each child is built by CREATOR, which calls this constructor, so the subtree is rebuilt
        // depth first in the order writeToParcel wrote it.
        mList = in.createTypedArrayList(CREATOR);
    }

    public String getmModuleID() {
        return mModuleID;
    }

    public void setmModuleID(String mModuleID) {
        this.mModuleID = mModuleID;
    }

    public String getmBroadcastID() {
        return mBroadcastID;
    }

    public String getmTagID() {
        return mTagID;
    }

    public void setmTagID(String mTagID) {
        this.mTagID = mTagID;
    }

    public String getmTagName() {
        return mTagName;
    }

    public void setmTagName(String mTagName) {
        this.mTagName = mTagName;
    }

    public String getmType() {
        return mType;
    }

    public int getmPosition() {
        return mPosition;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public int getmPriority() {
        return mPriority;
    }

    public void setmPriority(int mPriority) {
        this.mPriority = mPriority;
    }

    public String getmParentTagID() {
        return mParentTagID;
    }

    public void setmParentTagID(String mParentTagID) {
        this.mParentTagID = mParentTagID;
    }

    /**
     * Returns the node's own list, so adding or removing items through it changes this node's
     * children.
     */
    public ArrayList<MobcastTag> getmList() {
        return mList;
    }

    /** A null list is kept as an empty one. */
    public void setmList(ArrayList<MobcastTag> mList) {
        this.mList = mList == null ? new ArrayList<MobcastTag>() : mList;
    }

    @Override
    public int describeContents() {
        // 0 declares that the parceled contents hold no file descriptors.
        return 0;
    }

    /** The order must match MobcastTag(Parcel). */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mModuleID);
        dest.writeString(mBroadcastID);
        dest.writeString(mTagID);
        dest.writeString(mTagName);
        dest.writeString(mType);
        dest.writeInt(mPosition);
        dest.writeByte(isSelected ? (byte) 1 : (byte) 0);
        dest.writeInt(mPriority);
        dest.writeString(mParentTagID);
        // writeTypedList calls each child's writeToParcel in turn, so the parcel grows with every
        // descendant in the subtree, not just the direct children.
        dest.writeTypedList(mList);
    }

    /**
     * Parcelable needs this public static CREATOR field, and the Parcel constructor passes it to
     * createTypedArrayList to rebuild the children.
     */
    public static final Creator<MobcastTag> CREATOR = new Creator<MobcastTag>() {
        @Override
        public MobcastTag createFromParcel(Parcel source) {
            return new MobcastTag(source);
        }

        @Override
        public MobcastTag[] newArray(int size) {
            // The array comes back filled with nulls, one slot per requested element.
            return new MobcastTag[size];
        }
    };
}
