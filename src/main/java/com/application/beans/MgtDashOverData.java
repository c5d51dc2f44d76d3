package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import unnamed.JsonArray;
import unnamed.JsonObject;
import unnamed.JsonParser;

/**
 * Overview chart data: titles as plain text, and two arrays held as text that are parsed into a
 * new JsonArray on every getter call.
 */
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

    public String CenterTitle = "", CenterSubTitle = "", HeaderTitle = "", SectionTitle1 = "", SectionTitle2 = "",
            SectionTitle3 = "", HeaderSubTitle = "", SectionData = "[]", DataSetValues = "[]";

    public MgtDashOverData() {

    }

    /**
     * Read order must match writeToParcel exactly.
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
     * Fields are set in the listed order. A key that is absent or fails a check keeps the current
     * value, and an exception keeps the fields already set. The two arrays are replaced only when
     * their extra check also passes.
     */
    public void dataSetter(JsonObject optionsObj) {
        try {
            if (optionsObj.c("CenterTitle")) {
                if (!optionsObj.a("CenterTitle").m()) {
                    CenterTitle = optionsObj.a("CenterTitle").g();
                }
            }

            if (optionsObj.c("CenterSubTitle")) {
                if (!optionsObj.a("CenterSubTitle").m()) {
                    CenterSubTitle = optionsObj.a("CenterSubTitle").g();
                }
            }

            if (optionsObj.c("HeaderTitle")) {
                if (!optionsObj.a("HeaderTitle").m()) {
                    HeaderTitle = optionsObj.a("HeaderTitle").g();
                }
            }

            if (optionsObj.c("SectionTitle1")) {
                if (!optionsObj.a("SectionTitle1").m()) {
                    SectionTitle1 = optionsObj.a("SectionTitle1").g();
                }
            }

            if (optionsObj.c("SectionTitle2")) {
                if (!optionsObj.a("SectionTitle2").m()) {
                    SectionTitle2 = optionsObj.a("SectionTitle2").g();
                }
            }

            if (optionsObj.c("SectionTitle3")) {
                if (!optionsObj.a("SectionTitle3").m()) {
                    SectionTitle3 = optionsObj.a("SectionTitle3").g();
                }
            }

            if (optionsObj.c("HeaderSubTitle")) {
                if (!optionsObj.a("HeaderSubTitle").m()) {
                    HeaderSubTitle = optionsObj.a("HeaderSubTitle").g();
                }
            }

            if (optionsObj.c("SectionData")) {
                if (!optionsObj.a("SectionData").m()) {
                    if (optionsObj.a("SectionData").h()) {
                        SectionData = optionsObj.a("SectionData").d().toString();
                    }
                }
            }

            if (optionsObj.c("DataSetValues")) {
                if (!optionsObj.a("DataSetValues").m()) {
                    if (optionsObj.a("DataSetValues").h()) {
                        DataSetValues = optionsObj.a("DataSetValues").d().toString();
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
     * Returns a freshly parsed array each call, so changes to it never alter the stored text.
     * Empty or null text is first stored back as "[]". Parse errors are not caught and reach the
     * caller.
     */
    public JsonArray getDataSetValues() {
        if (TextUtils.isEmpty(DataSetValues)) {
            DataSetValues = "[]";
        }
        JsonParser parser = new JsonParser();
        return parser.a(DataSetValues).d();
    }

    public String getHeaderSubTitle() {
        return HeaderSubTitle;
    }

    public String getHeaderTitle() {
        return HeaderTitle;
    }

    /**
     * Same rules as getDataSetValues, applied to SectionData.
     */
    public JsonArray getSectionData() {
        if (TextUtils.isEmpty(SectionData)) {
            SectionData = "[]";
        }
        JsonParser parser = new JsonParser();
        return parser.a(SectionData).d();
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
