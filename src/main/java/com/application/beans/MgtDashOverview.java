package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import unnamed.fp2;
import unnamed.lp2;
import unnamed.np2;

/**
 * Holds the three dashboard blocks as raw JSON text, so the bean parcels as plain strings. Each
 * getter parses the text again on every call.
 */
public class MgtDashOverview implements Parcelable {

    /**
     * These defaults keep the getters parseable when the server omits a block: "[]" for the array
     * and "{}" for the two objects.
     */
    public String Groups = "[]";

    public String BroadcastSummary = "{}";

    public String ChartData = "{}";

    public static final String TAG = MgtDashOverview.class.getSimpleName();

    public static final Parcelable.Creator<MgtDashOverview> CREATOR
            = new Parcelable.Creator<MgtDashOverview>() {
        public MgtDashOverview createFromParcel(Parcel in) {
            return new MgtDashOverview(in);
        }

        public MgtDashOverview[] newArray(int size) {
            return new MgtDashOverview[size];
        }
    };

    public MgtDashOverview() {
    }

    /**
     * The read order must match writeToParcel exactly: Groups, BroadcastSummary, ChartData.
     */
    public MgtDashOverview(Parcel in) {
        Groups = in.readString();
        BroadcastSummary = in.readString();
        ChartData = in.readString();
    }

    /**
     * A field whose key is absent or fails the checks keeps its current value. An exception is
     * printed and swallowed; fields assigned before it keep their new values.
     */
    public void dataSetter(lp2 jsonData) {
        try {
            if (jsonData.c("Groups") && !jsonData.a("Groups").m() && jsonData.a("Groups").h())
                Groups = jsonData.a("Groups").d().toString();

            if (jsonData.c("BroadcastSummary") && !jsonData.a("BroadcastSummary").m() && jsonData.a("BroadcastSummary").n())
                BroadcastSummary = jsonData.a("BroadcastSummary").e().toString();
            if (jsonData.c("ChartData") && !jsonData.a("ChartData").m() && jsonData.a("ChartData").n())
                ChartData = jsonData.a("ChartData").e().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null or empty text is reset to "[]" in the field itself, so a later writeToParcel carries
     * the default too.
     */
    public fp2 getGroups() {
        if (TextUtils.isEmpty(Groups))
            Groups = "[]";
        return new np2().a(Groups).d();
    }

    public lp2 getBroadcastSummary() {
        if (TextUtils.isEmpty(BroadcastSummary))
            BroadcastSummary = "{}";
        return new np2().a(BroadcastSummary).e();
    }

    public lp2 getChartData() {
        if (TextUtils.isEmpty(ChartData))
            ChartData = "{}";
        return new np2().a(ChartData).e();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Groups);
        dest.writeString(BroadcastSummary);
        dest.writeString(ChartData);
    }
}
