package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

import unnamed.fp2;
import unnamed.lp2;
import unnamed.np2;

/**
 * Holds the dashboard payload as raw JSON text and parses the lists only when a getter is called,
 * so the parcel form is just four strings.
 */
public class ManagerDashboard implements Parcelable {
    /**
     * With these defaults an untouched object yields empty lists, and the empty ShowMonthPicker
     * reads as false.
     */
    public String ShowMonthPicker = "", DataList = "[]", Signal = "[]", YearMonth = "[]";

    public ManagerDashboard() {

    }

    /**
     * Copies only keys that are present and pass the checks; every other field keeps its current
     * value. DataList, Signal and YearMonth are stored as their JSON text. An exception stops at
     * the failing key, leaving earlier fields updated and later ones unchanged.
     */
    public void dataSetter(final lp2 jsonObject) {
        try {
            if (jsonObject.c("ShowMonthPicker") && !jsonObject.a("ShowMonthPicker").m()) {
                ShowMonthPicker = jsonObject.a("ShowMonthPicker").g();
            }
            if (jsonObject.c("DataList") && !jsonObject.a("DataList").m() && jsonObject.a("DataList").h()) {
                DataList = jsonObject.a("DataList").d().toString();
            }
            if (jsonObject.c("Signal") && !jsonObject.a("Signal").m() && jsonObject.a("Signal").h()) {
                Signal = jsonObject.a("Signal").d().toString();
            }
            if (jsonObject.c("YearMonth") && !jsonObject.a("YearMonth").m() && jsonObject.a("YearMonth").h()) {
                YearMonth = jsonObject.a("YearMonth").d().toString();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null or empty text is written back as "false". Only "1" or "true" in any letter case yield
     * true: "TRUE" gives true, while "yes" or "0" gives false.
     */
    public boolean getShowMonthPicker() {
        if (TextUtils.isEmpty(ShowMonthPicker)) {
            ShowMonthPicker = "false";
        }
        return (ShowMonthPicker.equalsIgnoreCase("1") || ShowMonthPicker.equalsIgnoreCase("true"));
    }

    /**
     * Parses DataList afresh on each call and returns a new list, so edits to the returned items
     * are not stored back. Null or empty text is reset to "[]", which gives an empty list.
     */
    public ArrayList<MgrDashData> getDataList() {
        if (TextUtils.isEmpty(DataList)) {
            DataList = "[]";
        }
        final ArrayList<MgrDashData> leadDashData = new ArrayList<>();
        final np2 jsonParser = new np2();
        final fp2 jsonArray = jsonParser.a(DataList).d();
        for (int i = 0; i < jsonArray.size(); i++) {
            final MgrDashData leadData = new MgrDashData();
            leadData.dataSetter(jsonArray.get(i).e());
            leadDashData.add(leadData);
        }
        return leadDashData;
    }

    /**
     * Same parsing rules as getDataList, applied to Signal.
     */
    public ArrayList<ManagerDashboardSignalYearMonth> getSignal() {
        if (TextUtils.isEmpty(Signal)) {
            Signal = "[]";
        }
        final ArrayList<ManagerDashboardSignalYearMonth> arrayList = new ArrayList<>();
        final np2 jsonParser = new np2();
        final fp2 jsonArray = jsonParser.a(Signal).d();
        for (int i = 0; i < jsonArray.size(); i++) {
            final ManagerDashboardSignalYearMonth dashBoardData = new ManagerDashboardSignalYearMonth();
            dashBoardData.dataSetter(jsonArray.get(i).e());
            arrayList.add(dashBoardData);
        }
        return arrayList;
    }

    /**
     * Same parsing rules as getDataList, applied to YearMonth.
     */
    public ArrayList<ManagerDashboardSignalYearMonth> getYearMonth() {
        if (TextUtils.isEmpty(YearMonth)) {
            YearMonth = "[]";
        }
        final ArrayList<ManagerDashboardSignalYearMonth> arrayList = new ArrayList<>();
        final np2 jsonParser = new np2();
        final fp2 jsonArray = jsonParser.a(YearMonth).d();
        for (int i = 0; i < jsonArray.size(); i++) {
            final ManagerDashboardSignalYearMonth dashBoardData = new ManagerDashboardSignalYearMonth();
            dashBoardData.dataSetter(jsonArray.get(i).e());
            arrayList.add(dashBoardData);
        }
        return arrayList;
    }

    /**
     * Order must match writeToParcel: ShowMonthPicker, DataList, Signal, YearMonth. Fields written
     * as null come back null, and the getters then reset them.
     */
    public ManagerDashboard(final Parcel in) {
        ShowMonthPicker = in.readString();
        DataList = in.readString();
        Signal = in.readString();
        YearMonth = in.readString();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(ShowMonthPicker);
        dest.writeString(DataList);
        dest.writeString(Signal);
        dest.writeString(YearMonth);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ManagerDashboard> CREATOR = new Creator<ManagerDashboard>() {
        @Override
        public ManagerDashboard createFromParcel(final Parcel in) {
            return new ManagerDashboard(in);
        }

        @Override
        public ManagerDashboard[] newArray(final int size) {
            return new ManagerDashboard[size];
        }
    };


    public static final String TAG = ManagerDashboard.class.getSimpleName();
}
