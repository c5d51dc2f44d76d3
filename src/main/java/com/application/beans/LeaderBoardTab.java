/*
 * Holds the data for one leaderboard tab as ten plain strings: tab name, employee id, title,
 * subtitle, profile, total points, rank, next milestone, the points for that milestone, and a
 * date. Values come from the full constructor or the setters and are copied through a Parcel field
 * by field. writeToParcel and the Parcel constructor use the same order, which is also the
 * constructor's parameter order, so all three have to be changed together. Nothing here parses or
 * checks the values; numbers and the date stay as received.
 */
package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class LeaderBoardTab implements Parcelable {

    public String mTabName;
    public String mEmployeeId;
    public String mTitle;
    public String mSubTitle;
    public String mEmployeeProfile;
    public String mTotalPoints;
    public String mRank;
    public String mNextMilestone;
    public String mNextMilestonePoints;
    /**
     * Stored as text with no date parsing, so its format is whatever the caller supplies.
     */
    public String mDate;


    public String getmTabName() {
        return mTabName;
    }

    public void setmTabName(String mTabName) {
        this.mTabName = mTabName;
    }

    public String getmEmployeeId() {
        return mEmployeeId;
    }

    public void setmEmployeeId(String mEmployeeId) {
        this.mEmployeeId = mEmployeeId;
    }

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getmSubTitle() {
        return mSubTitle;
    }

    public void setmSubTitle(String mSubTitle) {
        this.mSubTitle = mSubTitle;
    }

    public String getmEmployeeProfile() {
        return mEmployeeProfile;
    }

    public void setmEmployeeProfile(String mEmployeeProfile) {
        this.mEmployeeProfile = mEmployeeProfile;
    }

    public String getmTotalPoints() {
        return mTotalPoints;
    }

    public void setmTotalPoints(String mTotalPoints) {
        this.mTotalPoints = mTotalPoints;
    }

    public String getmRank() {
        return mRank;
    }

    public void setmRank(String mRank) {
        this.mRank = mRank;
    }

    public String getmDate() {
        return mDate;
    }

    public void setmDate(String mDate) {
        this.mDate = mDate;
    }

    public String getmNextMilestone() {
        return mNextMilestone;
    }

    public void setmNextMilestone(String mNextMilestone) {
        this.mNextMilestone = mNextMilestone;
    }

    public String getmNextMilestonePoints() {
        return mNextMilestonePoints;
    }

    public void setmNextMilestonePoints(String mNextMilestonePoints) {
        this.mNextMilestonePoints = mNextMilestonePoints;
    }

    public LeaderBoardTab() {
    }

    /**
     * Every parameter is a String, so the compiler does not catch arguments given in the wrong
     * position; the order is tab name, employee id, title, subtitle, profile, total points, rank,
     * milestone, milestone points, date.
     */
    public LeaderBoardTab(String mTabName, String mEmployeeId, String mTitle, String mSubTitle, String mEmployeeProfile, String mTotalPoints, String mRank, String mNextMilestone, String mNextMilestonePoints, String mDate) {
        this.mTabName = mTabName;
        this.mEmployeeId = mEmployeeId;
        this.mTitle = mTitle;
        this.mSubTitle = mSubTitle;
        this.mEmployeeProfile = mEmployeeProfile;
        this.mTotalPoints = mTotalPoints;
        this.mRank = mRank;
        this.mNextMilestone = mNextMilestone;
        this.mNextMilestonePoints = mNextMilestonePoints;
        this.mDate = mDate;
    }

    /**
     * Must read in the same sequence as writeToParcel; each readString consumes the next string in
     * the parcel, so one missing or extra line shifts every field after it.
     */
    public LeaderBoardTab(Parcel in) {
        mTabName = in.readString();
        mEmployeeId = in.readString();
        mTitle = in.readString();
        mSubTitle = in.readString();
        mEmployeeProfile = in.readString();
        mTotalPoints = in.readString();
        mRank = in.readString();
        mNextMilestone = in.readString();
        mNextMilestonePoints = in.readString();
        mDate = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any of these strings may be null, because Parcel.writeString accepts null and readString
        // returns null for it.
        dest.writeString(mTabName);
        dest.writeString(mEmployeeId);
        dest.writeString(mTitle);
        dest.writeString(mSubTitle);
        dest.writeString(mEmployeeProfile);
        dest.writeString(mTotalPoints);
        dest.writeString(mRank);
        dest.writeString(mNextMilestone);
        dest.writeString(mNextMilestonePoints);
        dest.writeString(mDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this CREATOR to rebuild LeaderBoardTab objects and arrays from a Parcel.
     */
    public static final Creator<LeaderBoardTab> CREATOR = new Creator<LeaderBoardTab>() {
        @Override
        public LeaderBoardTab createFromParcel(Parcel in) {
            return new LeaderBoardTab(in);
        }

        @Override
        public LeaderBoardTab[] newArray(int size) {
            return new LeaderBoardTab[size];
        }
    };
}
