/*
 * Holds one dashboard record of string fields. It fills them from a Gson JsonObject through
 * dataSetter, or rebuilds them from a Parcel through CREATOR and the Parcel constructor. The
 * constructor reads fields in the same order writeToParcel writes them. Some getters turn an empty
 * count into "0" and store that back. getmValueList splits the JSON-array text kept in mValue into
 * plain strings.
 */
package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.JsonObject;

public class MgrDashData implements Parcelable {

    /**
     * Rebuilds instances by passing the Parcel to the Parcel constructor, so a round trip depends
     * on that constructor mirroring writeToParcel exactly.
     */
    public static final Creator<MgrDashData> CREATOR = new Creator<MgrDashData>() {
        @Override
        public MgrDashData createFromParcel(Parcel in) {
            return new MgrDashData(in);
        }

        @Override
        public MgrDashData[] newArray(int size) {
            return new MgrDashData[size];
        }
    };
    public static final String TAG = MgrDashData.class.getSimpleName();

    /**
     * Defaults apply until dataSetter or the Parcel constructor overwrites them. With mValue at
     * "[0]", getmValueList on a fresh object yields {"0"}.
     */
    public String mBroadcastID = "", mModuleID = "", mCreatedAt = "", mUpdatedAt = "", mUnixTimestamp = "",
            mBy = "", mModuleClientName = "", mModuleName = "", mSent = "", mRead = "", mInProgress = "",
            mPending = "", mTitle = "", mTotal = "0", mValue = "[0]";

    /**
     * Reads the fifteen strings in exactly the order writeToParcel writes them. Swapping or adding
     * a field on one side only shifts every later value into the wrong field.
     */
    public MgrDashData(Parcel in) {
        mBroadcastID = in.readString();
        mModuleID = in.readString();
        mCreatedAt = in.readString();
        mUpdatedAt = in.readString();
        mUnixTimestamp = in.readString();
        mBy = in.readString();
        mModuleClientName = in.readString();
        mModuleName = in.readString();
        mSent = in.readString();
        mRead = in.readString();
        mInProgress = in.readString();
        mPending = in.readString();
        mTitle = in.readString();
        mTotal = in.readString();
        mValue = in.readString();
    }

    public MgrDashData() {

    }

    /**
     * Copies each key that is present and not JSON null. A missing or null key keeps the field's
     * current value, so calling this twice merges the objects. getAsString throws on an object or
     * array value (other than a one-element array), and that aborts every assignment after it.
     */
    public void dataSetter(JsonObject transObj) {
        try {
            if (transObj.has("BroadcastID")) {
                if (!transObj.get("BroadcastID").isJsonNull()) {
                    mBroadcastID = transObj.get("BroadcastID").getAsString();
                }
            }
            if (transObj.has("ModuleID")) {
                if (!transObj.get("ModuleID").isJsonNull()) {
                    mModuleID = transObj.get("ModuleID").getAsString();
                }
            }

            if (transObj.has("CreatedAt")) {
                if (!transObj.get("CreatedAt").isJsonNull()) {
                    mCreatedAt = transObj.get("CreatedAt").getAsString();
                }
            }

            if (transObj.has("UpdatedAt")) {
                if (!transObj.get("UpdatedAt").isJsonNull()) {
                    mUpdatedAt = transObj.get("UpdatedAt").getAsString();
                }
            }

            if (transObj.has("UnixTimestamp")) {
                if (!transObj.get("UnixTimestamp").isJsonNull()) {
                    mUnixTimestamp = transObj.get("UnixTimestamp").getAsString();
                }
            }

            if (transObj.has("By")) {
                if (!transObj.get("By").isJsonNull()) {
                    mBy = transObj.get("By").getAsString();
                }
            }

            if (transObj.has("ModuleClientName")) {
                if (!transObj.get("ModuleClientName").isJsonNull()) {
                    mModuleClientName = transObj.get("ModuleClientName").getAsString();
                }
            }

            if (transObj.has("ModuleName")) {
                if (!transObj.get("ModuleName").isJsonNull()) {
                    mModuleName = transObj.get("ModuleName").getAsString();
                }
            }

            if (transObj.has("Sent")) {
                if (!transObj.get("Sent").isJsonNull()) {
                    mSent = transObj.get("Sent").getAsString();
                }
            }

            if (transObj.has("Read")) {
                if (!transObj.get("Read").isJsonNull()) {
                    mRead = transObj.get("Read").getAsString();
                }
            }

            if (transObj.has("InProgress")) {
                if (!transObj.get("InProgress").isJsonNull()) {
                    mInProgress = transObj.get("InProgress").getAsString();
                }
            }

            if (transObj.has("Pending")) {
                if (!transObj.get("Pending").isJsonNull()) {
                    mPending = transObj.get("Pending").getAsString();
                }
            }

            if (transObj.has("Title")) {
                if (!transObj.get("Title").isJsonNull()) {
                    mTitle = transObj.get("Title").getAsString();
                }
            }

            if (transObj.has("Total")) {
                if (!transObj.get("Total").isJsonNull()) {
                    mTotal = transObj.get("Total").getAsString();
                }
            }

            if (transObj.has("Value")) {
                if (!transObj.get("Value").isJsonNull()) {
                    // Uses toString rather than getAsString, so an array such as [3,5,2] is kept
                    // as its JSON text "[3,5,2]" for getmValueList. A JSON string value keeps its
                    // surrounding quotes.
                    mValue = transObj.get("Value").toString();
                }
            }

        } catch (Exception e) {
            // The exception is only printed; fields assigned before the failing key keep their new
            // values, later ones keep their old values.
            e.printStackTrace();
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must match the Parcel constructor field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mBroadcastID);
        dest.writeString(mModuleID);
        dest.writeString(mCreatedAt);
        dest.writeString(mUpdatedAt);
        dest.writeString(mUnixTimestamp);
        dest.writeString(mBy);
        dest.writeString(mModuleClientName);
        dest.writeString(mModuleName);
        dest.writeString(mSent);
        dest.writeString(mRead);
        dest.writeString(mInProgress);
        dest.writeString(mPending);
        dest.writeString(mTitle);
        dest.writeString(mTotal);
        dest.writeString(mValue);
    }

    public String getmBroadcastID() {
        return mBroadcastID;
    }

    public String getmBy() {
        return mBy;
    }

    public String getmCreatedAt() {
        return mCreatedAt;
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so either becomes "0". The field itself is
     * overwritten, and later writeToParcel calls send "0".
     */
    public String getmInProgress() {
        if (TextUtils.isEmpty(mInProgress)) {
            mInProgress = "0";
        }
        return mInProgress;
    }

    public String getmModuleClientName() {
        return mModuleClientName;
    }

    public String getmModuleID() {
        return mModuleID;
    }

    public String getmModuleName() {
        return mModuleName;
    }

    /**
     * Same null-or-empty to "0" rule as getmInProgress, written back into the field.
     */
    public String getmPending() {
        if (TextUtils.isEmpty(mPending)) {
            mPending = "0";
        }
        return mPending;
    }

    /**
     * Same null-or-empty to "0" rule, written back into the field.
     */
    public String getmRead() {
        if (TextUtils.isEmpty(mRead)) {
            mRead = "0";
        }
        return mRead;
    }

    /**
     * Same null-or-empty to "0" rule, written back into the field.
     */
    public String getmSent() {
        if (TextUtils.isEmpty(mSent)) {
            mSent = "0";
        }
        return mSent;
    }

    public String getmTitle() {
        return mTitle;
    }

    public String getmTotal() {
        return mTotal;
    }

    public String getmUnixTimestamp() {
        return mUnixTimestamp;
    }

    public String getmUpdatedAt() {
        return mUpdatedAt;
    }

    public String getmValue() {
        return mValue;
    }

    /**
     * Removes every '[' and ']' and then splits on commas, for example "[3,5,2]" gives
     * {"3","5","2"} and "[]" gives {""}. Spaces and quotes inside the text are kept, so "[\"a\",
     * \"b\"]" gives {"\"a\"", " \"b\""}. Nested arrays are flattened into one list.
     */
    public String[] getmValueList() {
        String[] mValueList;
        String originalvalue = mValue.replace("[","");
        originalvalue = originalvalue.replace("]","");
        // Without a comma the whole stripped text becomes the only element, for example "[7]"
        // gives {"7"}.
        if(originalvalue.contains(",")) {
             mValueList = originalvalue.split(",");
        } else {
            mValueList = new String[]{originalvalue};
        }

        return mValueList;
    }
}
