/*
 * Holds the data for one overview block: titles and subtitles for the center, header and three
 * sections. It also keeps two JSON arrays, SectionData and DataSetValues, stored as text.
 * dataSetter fills the fields from a JsonObject. The Parcel constructor and writeToParcel carry
 * them in one fixed order. The two array getters parse the stored text back into a Gson JsonArray
 * on each call.
 */
package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class MgtDashOverData implements Parcelable {

    public static final Creator<MgtDashOverData> CREATOR = new Creator<MgtDashOverData>() {

        @Override
        public MgtDashOverData createFromParcel(Parcel in) {
            return new MgtDashOverData(in);
        }

        @Override
        public MgtDashOverData[] newArray(int size) {
            return new MgtDashOverData[size];
        }
    };
    public static final String TAG = MgtDashOverData.class.getSimpleName();

    /**
     * The two array fields default to "[]" so their getters return an empty JsonArray on a fresh
     * object.
     */
    public String CenterTitle = "", CenterSubTitle = "", HeaderTitle = "", SectionTitle1 = "", SectionTitle2 = "",
            SectionTitle3 = "", HeaderSubTitle = "", SectionData = "[]", DataSetValues = "[]";

    public MgtDashOverData() {

    }

    /**
     * Reads the nine strings in the order writeToParcel writes them; both must change together.
     */
    public MgtDashOverData(Parcel in) {
        CenterTitle = in.readString();
        CenterSubTitle = in.readString();
        HeaderTitle = in.readString();
        SectionTitle1 = in.readString();
        SectionTitle2 = in.readString();
        SectionTitle3 = in.readString();
        HeaderSubTitle = in.readString();
        SectionData = in.readString();
        DataSetValues = in.readString();
    }

    /**
     * Sets each field only for a present, non-null key, keeping earlier values otherwise. An
     * exception is printed and leaves the keys after it unapplied.
     */
    public void dataSetter(JsonObject optionsObj) {
        try {
            if (optionsObj.has("CenterTitle")) {
                if (!optionsObj.get("CenterTitle").isJsonNull()) {
                    CenterTitle = optionsObj.get("CenterTitle").getAsString();
                }
            }

            if (optionsObj.has("CenterSubTitle")) {
                if (!optionsObj.get("CenterSubTitle").isJsonNull()) {
                    CenterSubTitle = optionsObj.get("CenterSubTitle").getAsString();
                }
            }

            if (optionsObj.has("HeaderTitle")) {
                if (!optionsObj.get("HeaderTitle").isJsonNull()) {
                    HeaderTitle = optionsObj.get("HeaderTitle").getAsString();
                }
            }

            if (optionsObj.has("SectionTitle1")) {
                if (!optionsObj.get("SectionTitle1").isJsonNull()) {
                    SectionTitle1 = optionsObj.get("SectionTitle1").getAsString();
                }
            }

            if (optionsObj.has("SectionTitle2")) {
                if (!optionsObj.get("SectionTitle2").isJsonNull()) {
                    SectionTitle2 = optionsObj.get("SectionTitle2").getAsString();
                }
            }

            if (optionsObj.has("SectionTitle3")) {
                if (!optionsObj.get("SectionTitle3").isJsonNull()) {
                    SectionTitle3 = optionsObj.get("SectionTitle3").getAsString();
                }
            }

            if (optionsObj.has("HeaderSubTitle")) {
                if (!optionsObj.get("HeaderSubTitle").isJsonNull()) {
                    HeaderSubTitle = optionsObj.get("HeaderSubTitle").getAsString();
                }
            }

            if (optionsObj.has("SectionData")) {
                if (!optionsObj.get("SectionData").isJsonNull()) {
                    // Only an array value is stored; a string or object under this key leaves
                    // SectionData unchanged.
                    if (optionsObj.get("SectionData").isJsonArray()) {
                        SectionData = optionsObj.get("SectionData").getAsJsonArray().toString();
                    }
                }
            }

            if (optionsObj.has("DataSetValues")) {
                if (!optionsObj.get("DataSetValues").isJsonNull()) {
                    // Same array-only rule as SectionData.
                    if (optionsObj.get("DataSetValues").isJsonArray()) {
                        DataSetValues = optionsObj.get("DataSetValues").getAsJsonArray().toString();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(CenterTitle);
        dest.writeString(CenterSubTitle);
        dest.writeString(HeaderTitle);
        dest.writeString(SectionTitle1);
        dest.writeString(SectionTitle2);
        dest.writeString(SectionTitle3);
        dest.writeString(HeaderSubTitle);
        dest.writeString(SectionData);
        dest.writeString(DataSetValues);
    }

    public String getCenterSubTitle() {
        return CenterSubTitle;
    }

    public String getCenterTitle() {
        return CenterTitle;
    }

    /**
     * Normalises null or empty text to "[]" and stores it, then returns a newly parsed JsonArray.
     * Changes to the result do not reach the field, and element types are not checked. Text that
     * is not a JSON array throws with no catch here.
     */
    public JsonArray getDataSetValues() {
        if (TextUtils.isEmpty(DataSetValues)) {
            DataSetValues = "[]";
        }
        JsonParser parser = new JsonParser();
        return parser.parse(DataSetValues).getAsJsonArray();
    }

    public String getHeaderSubTitle() {
        return HeaderSubTitle;
    }

    public String getHeaderTitle() {
        return HeaderTitle;
    }

    /**
     * Same behaviour as getDataSetValues for SectionData: a fresh JsonArray per call, "[]" stored
     * when empty, and uncaught exceptions for text that is not an array.
     */
    public JsonArray getSectionData() {
        if (TextUtils.isEmpty(SectionData)) {
            SectionData = "[]";
        }
        JsonParser parser = new JsonParser();
        return parser.parse(SectionData).getAsJsonArray();
    }

    public String getSectionTitle1() {
        return SectionTitle1;
    }

    public String getSectionTitle2() {
        return SectionTitle2;
    }

    public String getSectionTitle3() {
        return SectionTitle3;
    }
}
