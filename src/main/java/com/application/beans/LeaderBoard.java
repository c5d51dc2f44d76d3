/*
 * Carries one leaderboard entry as four strings (rank, name, image and score) that are set through
 * the constructor or setters and copied through a Parcel in the order rank, name, image, score.
 * Rank and score stay text, so any number formatting or sorting happens elsewhere.
 */
package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class LeaderBoard implements Parcelable {

    public String mRank;
    public String mName;
    public String mImage;
    public String mScore;


    public String getmRank() {
        return mRank;
    }

    public void setmRank(final String mRank) {
        this.mRank = mRank;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(final String mName) {
        this.mName = mName;
    }

    public String getmImage() {
        return mImage;
    }

    public void setmImage(final String mImage) {
        this.mImage = mImage;
    }

    public String getmScore() {
        return mScore;
    }

    public void setmScore(final String mScore) {
        this.mScore = mScore;
    }

    public LeaderBoard() {

    }

    public LeaderBoard(final String mRank, final String mName, final String mImage, final String mScore) {
        this.mRank = mRank;
        this.mName = mName;
        this.mImage = mImage;
        this.mScore = mScore;
    }

    /**
     * Reads the four strings in exactly the order writeToParcel writes them; swapping two lines
     * would silently exchange values, because every field has the same type.
     */
    public LeaderBoard(final Parcel in) {
        mRank = in.readString();
        mName = in.readString();
        mImage = in.readString();
        mScore = in.readString();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(mRank);
        dest.writeString(mName);
        dest.writeString(mImage);
        dest.writeString(mScore);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this CREATOR to rebuild LeaderBoard objects and arrays from a Parcel.
     */
    public static final Creator<LeaderBoard> CREATOR = new Creator<LeaderBoard>() {
        @Override
        public LeaderBoard createFromParcel(final Parcel in) {
            return new LeaderBoard(in);
        }

        @Override
        public LeaderBoard[] newArray(final int size) {
            return new LeaderBoard[size];
        }
    };
}
