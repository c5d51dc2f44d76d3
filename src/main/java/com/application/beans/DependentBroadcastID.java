/*
 * Describes a broadcast that another one depends on: its title, type, link and owning IDs,
 * category, approval text and a read flag. Values arrive through the setters or the private
 * dataSetter. They travel between Android components through the Parcel constructor and
 * writeToParcel, which must keep the same field order.
 */
package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;

public class DependentBroadcastID implements Parcelable {


    public String Title = "";
    public String Type = "";
    public String LinkedBroadcastID = "";
    public String ModuleID = "";
    public String BroadcastID = "";
    public String Category = "";
    /**
     * IsApproved is kept as text, so callers compare strings rather than test a boolean.
     */
    public String IsApproved = "";
    public String GroupID = "";
    public String TagID = "";
    /**
     * Read starts as true, so an object built without a Read value, or from JSON lacking that key,
     * counts as already read.
     */
    public boolean Read = true;

    public DependentBroadcastID() {
    }

    public DependentBroadcastID(Parcel in) {
        Title = in.readString();
        Type = in.readString();
        LinkedBroadcastID = in.readString();
        ModuleID = in.readString();
        BroadcastID = in.readString();
        Category = in.readString();
        IsApproved = in.readString();
        GroupID = in.readString();
        TagID = in.readString();
        // Any nonzero byte means true, pairing with the 1 or 0 that writeToParcel writes last.
        Read = in.readByte() != 0;
    }

    public static final Parcelable.Creator<DependentBroadcastID> CREATOR = new Parcelable.Creator<DependentBroadcastID>() {
        public DependentBroadcastID createFromParcel(Parcel in) {
            return new DependentBroadcastID(in);
        }

        public DependentBroadcastID[] newArray(int size) {
            return new DependentBroadcastID[size];
        }
    };

    public String getTitle() {
        return Title;
    }

    public String getType() {
        return Type;
    }

    public String getLinkedBroadcastID() {
        return LinkedBroadcastID;
    }

    public String getModuleID() {
        return ModuleID;
    }

    public String getBroadcastID() {
        return BroadcastID;
    }

    public String getCategory() {
        return Category;
    }

    public String getIsApproved() {
        return IsApproved;
    }

    public String getGroupID() {
        return GroupID;
    }

    public String getTagID() {
        return TagID;
    }

    public boolean getRead() {
        return Read;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public void setType(String type) {
        Type = type;
    }

    public void setLinkedBroadcastID(String linkedBroadcastID) {
        LinkedBroadcastID = linkedBroadcastID;
    }

    public void setModuleID(String moduleID) {
        ModuleID = moduleID;
    }

    public void setBroadcastID(String broadcastID) {
        BroadcastID = broadcastID;
    }

    public void setCategory(String category) {
        Category = category;
    }

    public void setIsApproved(String isApproved) {
        IsApproved = isApproved;
    }

    public void setGroupID(String groupID) {
        GroupID = groupID;
    }

    public void setTagID(String tagID) {
        TagID = tagID;
    }

    public void setRead(boolean read) {
        Read = read;
    }

    /**
     * Being private, this parser runs only when called from inside this class. Each present,
     * non-null key overwrites its field, and missing keys keep their current values.
     */
    private void dataSetter(JsonObject jsonObject) {
        try {

            // Read is parsed first. Gson's getAsBoolean takes a JSON boolean as is and parses any
            // other primitive as text, so "true" gives true while 1 or "yes" give false. A Read
            // value that is an object throws, and because all keys share one try, none of the
            // string fields are then set.
            if (jsonObject.has("Read") && !jsonObject.get("Read").isJsonNull()) {
                Read = jsonObject.get("Read").getAsBoolean();
            }
            if (jsonObject.has("Title") && !jsonObject.get("Title").isJsonNull()) {
                Title = jsonObject.get("Title").getAsString();
            }

            if (jsonObject.has("Type") && !jsonObject.get("Type").isJsonNull()) {
                Type = jsonObject.get("Type").getAsString();
            }

            if (jsonObject.has("LinkedBroadcastID") && !jsonObject.get("LinkedBroadcastID").isJsonNull()) {
                LinkedBroadcastID = jsonObject.get("LinkedBroadcastID").getAsString();
            }

            if (jsonObject.has("ModuleID") && !jsonObject.get("ModuleID").isJsonNull()) {
                ModuleID = jsonObject.get("ModuleID").getAsString();
            }
            if (jsonObject.has("BroadcastID") && !jsonObject.get("BroadcastID").isJsonNull()) {
                BroadcastID = jsonObject.get("BroadcastID").getAsString();
            }

            if (jsonObject.has("Category") && !jsonObject.get("Category").isJsonNull()) {
                Category = jsonObject.get("Category").getAsString();
            }

            if (jsonObject.has("IsApproved") && !jsonObject.get("IsApproved").isJsonNull()) {
                IsApproved = jsonObject.get("IsApproved").getAsString();
            }
            if (jsonObject.has("GroupID") && !jsonObject.get("GroupID").isJsonNull()) {
                GroupID = jsonObject.get("GroupID").getAsString();
            }

            if (jsonObject.has("TagID") && !jsonObject.get("TagID").isJsonNull()) {
                TagID = jsonObject.get("TagID").getAsString();
            }

        } catch (Exception e) {
            // A failure is only logged, and fields set before the failing key keep their new
            // values.
            e.printStackTrace();
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes nine strings, then the read byte, matching the constructor's order exactly.
        dest.writeString(Title);
        dest.writeString(Type);
        dest.writeString(LinkedBroadcastID);
        dest.writeString(ModuleID);
        dest.writeString(BroadcastID);
        dest.writeString(Category);
        dest.writeString(IsApproved);
        dest.writeString(GroupID);
        dest.writeString(TagID);
        dest.writeByte((byte) (Read ? 1 : 0));
    }
}
