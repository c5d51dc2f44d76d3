/*
 * Pairs a module ID and broadcast ID with that broadcast's comments, which are kept as JSON array
 * text rather than as parsed objects. dataSetter fills the three values from server JSON, and
 * getBroadcastComments turns empty text into an empty array. The Parcel constructor and
 * writeToParcel carry the three strings in the same order.
 */
package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import unnamed.Logger;
import com.google.gson.JsonObject;

public class BulkComment implements Parcelable {
    public static final Creator<BulkComment> CREATOR = new Creator<BulkComment>() {
        @Override
        public BulkComment createFromParcel(Parcel source) {
            return new BulkComment(source);
        }

        @Override
        public BulkComment[] newArray(int size) {
            return new BulkComment[size];
        }
    };
    public static final String TAG = BulkComment.class.getSimpleName();
    public String ModuleID = "";
    public String BroadcastID = "";
    /**
     * Defaults to "[]", so a value that was never set is still valid array text.
     */
    public String BroadcastComments = "[]";

    public BulkComment() {
    }

    public BulkComment(Parcel source) {
        ModuleID = source.readString();
        BroadcastID = source.readString();
        BroadcastComments = source.readString();
    }

    public void dataSetter(JsonObject rootObject) {
        try {
            if (rootObject.has("ModuleID") && !rootObject.get("ModuleID").isJsonNull()) {
                ModuleID = rootObject.get("ModuleID").getAsString();
            }
            if (rootObject.has("BroadcastID") && !rootObject.get("BroadcastID").isJsonNull()) {
                BroadcastID = rootObject.get("BroadcastID").getAsString();
            }
            // Only a real JSON array replaces the text, re-serialized with toString; a string,
            // object or number leaves the previous value.
            if (rootObject.has("BroadcastComments") && !rootObject.get("BroadcastComments").isJsonNull() && rootObject.get("BroadcastComments").isJsonArray()) {
                BroadcastComments = rootObject.get("BroadcastComments").getAsJsonArray().toString();
            }
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getBroadcastComments() {
        // Empty text, or the word "null" in any case, is rewritten to "[]" in the field itself, so
        // later reads and parceling also see "[]".
        if (TextUtils.isEmpty(BroadcastComments) || BroadcastComments.equalsIgnoreCase("null")) {
            BroadcastComments = "[]";
        }
        return BroadcastComments;
    }


    public String getBroadcastID() {
        return BroadcastID;
    }

    public String getModuleID() {
        return ModuleID;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ModuleID);
        dest.writeString(BroadcastID);
        dest.writeString(BroadcastComments);
    }
}
