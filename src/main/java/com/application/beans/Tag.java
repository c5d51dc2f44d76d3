/*
 * Holds one tag, with its place in a tag tree, its priority, type and icon, and moves it between
 * components as a Parcelable. dataSetter fills most fields from a Gson JSON object, reading the
 * icon fields from a nested object and keeping the child tags as JSON array text. The id, icon
 * path, position, the selection and last-element flags and the Universal object are only set
 * through setters or a parcel. writeToParcel and the Parcel constructor handle the same seventeen
 * values in the same order.
 */
package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.JsonObject;

public class Tag implements Parcelable {

    /**
     * Only mChildren has an initial value, the text of an empty JSON array; every other string
     * starts as null until set.
     */
    public String mId, mModuleId, mParentTagId, mBackgroundColor, mTagId, mTagName, mType, mPriority, mIconUrl, mIconPath, mIconName, mIconID, mChildren = "[]";
    public int mPosition;
    /**
     * Both flags start false: isLastElement is given false explicitly and isSelected gets it by
     * the Java default.
     */
    public boolean isSelected, isLastElement = false;
    public Universal universal = null;

    /**
     * Each key is read only when present and not JSON null; otherwise the field keeps its value.
     * An exception from a value that cannot be read as a string is printed and leaves the
     * remaining keys unread, while the fields already set are kept.
     */
    public void dataSetter(JsonObject jsonObject) {
        try {

            if (jsonObject.has("TagID") && !jsonObject.get("TagID").isJsonNull()) {
                this.mTagId = jsonObject.get("TagID").getAsString();
            }
            if (jsonObject.has("ModuleID") && !jsonObject.get("ModuleID").isJsonNull()) {
                this.mModuleId = jsonObject.get("ModuleID").getAsString();
            }
            if (jsonObject.has("TagName") && !jsonObject.get("TagName").isJsonNull()) {
                this.mTagName = jsonObject.get("TagName").getAsString();
            }
            // Children is kept only when it is a JSON array, and it is stored as its JSON text,
            // for example [{"TagID":"5"}]. Any other form leaves mChildren as it was, which is
            // "[]" on a new object.
            if (jsonObject.has("Children") && !jsonObject.get("Children").isJsonNull() && (jsonObject.get("Children").isJsonArray())) {
                this.mChildren = jsonObject.get("Children").getAsJsonArray().toString();
            }
            if (jsonObject.has("ParentTagID") && !jsonObject.get("ParentTagID").isJsonNull()) {
                this.mParentTagId = jsonObject.get("ParentTagID").getAsString();
            }
            if (jsonObject.has("Priority") && !jsonObject.get("Priority").isJsonNull()) {
                this.mPriority = jsonObject.get("Priority").getAsString();
            }
            if (jsonObject.has("BackgroundColor") && !jsonObject.get("BackgroundColor").isJsonNull()) {
                this.mBackgroundColor = "#EFEFF4";
            }
            if (jsonObject.has("Type") && !jsonObject.get("Type").isJsonNull()) {
                this.mType = jsonObject.get("Type").getAsString();
            }
            // IconID is expected as a nested object carrying IconID, IconName and IconRemoteURL; a
            // plain IconID value is not an object and sets nothing.
            if ((jsonObject.has("IconID")) && (!(jsonObject.get("IconID").isJsonNull()))) {
                if (jsonObject.get("IconID").isJsonObject()) {
                    JsonObject jb = jsonObject.get("IconID").getAsJsonObject();
                    if (jb.has("IconID") && !jb.get("IconID").isJsonNull()) {
                        this.mIconID = jb.get("IconID").getAsString();
                    }
                    if (jb.has("IconName") && !jb.get("IconName").isJsonNull()) {
                        this.mIconName = jb.get("IconName").getAsString();
                    }
                    if (jb.has("IconRemoteURL") && !jb.get("IconRemoteURL").isJsonNull()) {
                        this.mIconUrl = jb.get("IconRemoteURL").getAsString();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getmBackgroundColor() {
        return mBackgroundColor;
    }

    public String getmChildren() {
        return mChildren;
    }

    public String getmIconID() {
        return mIconID;
    }

    public String getmIconName() {
        return mIconName;
    }

    public String getmIconPath() {
        return mIconPath;
    }

    public String getmIconUrl() {
        return mIconUrl;
    }

    public String getmId() {
        return mId;
    }

    public String getmModuleId() {
        return mModuleId;
    }

    public String getmParentTagId() {
        return mParentTagId;
    }

    public int getmPosition() {
        return mPosition;
    }

    public String getmPriority() {
        // An empty or null priority is replaced by "0" and kept, so callers never get null here.
        if (TextUtils.isEmpty(mPriority)) mPriority = "0";
        return mPriority;
    }

    public String getmTagId() {
        return mTagId;
    }

    public String getmTagName() {
        // Null or empty becomes "" and is stored, so the name is never null when read through this
        // getter.
        if (TextUtils.isEmpty(mTagName)) mTagName = "";
        return mTagName;
    }

    public String getmType() {
        return mType;
    }

    public boolean isLastElement() {
        return isLastElement;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setLastElement(boolean lastElement) {
        isLastElement = lastElement;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setmBackgroundColor(String mBackgroundColor) {
        this.mBackgroundColor = mBackgroundColor;
    }

    public void setmChildren(String mChildren) {
        this.mChildren = mChildren;
    }

    public void setmIconID(String mIconID) {
        this.mIconID = mIconID;
    }

    public void setmIconName(String mIconName) {
        this.mIconName = mIconName;
    }

    public void setmIconPath(String mIconPath) {
        this.mIconPath = mIconPath;
    }

    public void setmIconUrl(String mIconUrl) {
        this.mIconUrl = mIconUrl;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public void setmModuleId(String mModuleId) {
        this.mModuleId = mModuleId;
    }

    public void setmParentTagId(String mParentTagId) {
        this.mParentTagId = mParentTagId;
    }

    public void setmPosition(int mPosition) {
        this.mPosition = mPosition;
    }

    public void setmPriority(String mPriority) {
        this.mPriority = mPriority;
    }

    public void setmTagId(String mTagId) {
        this.mTagId = mTagId;
    }

    public void setmTagName(String mTagName) {
        this.mTagName = mTagName;
    }

    public void setmType(String mType) {
        this.mType = mType;
    }

    public Universal getUniversal() {
        return universal;
    }

    public void setUniversal(Universal universal) {
        this.universal = universal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mId);
        dest.writeString(this.mModuleId);
        dest.writeString(this.mParentTagId);
        dest.writeString(this.mBackgroundColor);
        dest.writeString(this.mTagId);
        dest.writeString(this.mTagName);
        dest.writeString(this.mType);
        // The int and the selection byte sit between mType and mPriority, and the rest follows.
        // The Parcel constructor reads in this exact order, so a field added or moved here must be
        // added or moved there too.
        dest.writeInt(this.mPosition);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeString(this.mPriority);
        dest.writeString(this.mIconUrl);
        dest.writeString(this.mIconPath);
        dest.writeString(this.mIconName);
        dest.writeString(this.mIconID);
        dest.writeString(this.mChildren);
        dest.writeByte(this.isLastElement ? (byte) 1 : (byte) 0);
        // Written last and read back last with Universal's class loader; a null universal is
        // written and read back as null.
        dest.writeParcelable(this.universal, flags);
    }

    public Tag() {
    }

    public Tag(Parcel in) {
        this.mId = in.readString();
        this.mModuleId = in.readString();
        this.mParentTagId = in.readString();
        this.mBackgroundColor = in.readString();
        this.mTagId = in.readString();
        this.mTagName = in.readString();
        this.mType = in.readString();
        this.mPosition = in.readInt();
        // Reads back the byte written for isSelected; any non-zero value is true.
        this.isSelected = in.readByte() != 0;
        this.mPriority = in.readString();
        this.mIconUrl = in.readString();
        this.mIconPath = in.readString();
        this.mIconName = in.readString();
        this.mIconID = in.readString();
        this.mChildren = in.readString();
        this.isLastElement = in.readByte() != 0;
        this.universal = in.readParcelable(Universal.class.getClassLoader());
    }

    public static final Creator<Tag> CREATOR = new Creator<Tag>() {
        @Override
        public Tag createFromParcel(Parcel source) {
            return new Tag(source);
        }

        @Override
        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };
}
