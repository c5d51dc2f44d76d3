/*
 * Holds a course's summary figures (topic label, question count, time-limit text, score, points
 * and a presence flag) and carries them across Android Parcels. The two derived strings depend on
 * call order: setmTopicCount reads mQuestionCount, and setmTotalTimer turns raw input into display
 * text, falling back to "No Time Limit".
 */
package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.AppUtils;

public class CourseTotal implements Parcelable {

    public String mTopicCount = "";
    public int mQuestionCount = 0;
    public String mTotalTimer = "No Time Limit";
    public int mTotalScore = 0;
    public int mTotalPoints = 0;
    public boolean coursePresent = false;

    public CourseTotal() {
    }

    public CourseTotal(Parcel in) {
        mTopicCount = in.readString();
        mQuestionCount = in.readInt();
        mTotalTimer = in.readString();
        mTotalScore = in.readInt();
        mTotalPoints = in.readInt();
        coursePresent = in.readByte() != 0;
    }

    public String getmQuestionCount() {
        return String.valueOf(mQuestionCount);
    }

    public String getmTopicCount() {
        return mTopicCount;
    }

    public String getmTotalPoints() {
        return String.valueOf(mTotalPoints);
    }

    public String getmTotalScore() {
        return String.valueOf(mTotalScore);
    }

    public String getmTotalTimer() {
        return String.valueOf(mTotalTimer);
    }

    public boolean isCoursePresent() {
        return coursePresent;
    }

    public void setCoursePresent(boolean present) {
        coursePresent = present;
    }

    public void setmQuestionCount(int count) {
        mQuestionCount = count;
    }

    /**
     * Derives the label from mQuestionCount, so call setmQuestionCount first. Counts up to 1 take
     * the singular: 0 gives "0 Topic", 1 gives "1 Topic" and 3 gives "3 Topics".
     */
    public void setmTopicCount() {
        mTopicCount = mQuestionCount <= 1 ? "" + mQuestionCount + " Topic" : "" + mQuestionCount + " Topics";
    }

    public void setmTotalPoints(int pointCount) {
        mTotalPoints = pointCount;
    }

    public void setmTotalScore(int score) {
        mTotalScore = score;
    }

    public void setmTotalTimer(String totalTimer) {

        long timeLeft = 0;
        try {
            // Concatenating with "" turns a null argument into "null", which is then mapped to "0"
            // like an empty string. Text that still fails to parse, such as "abc", is logged and
            // leaves timeLeft at 0.
            String str = "" + totalTimer;
            if (str.equals("") || str.equals("null")) {
                str = "0";
            }

            timeLeft = Long.parseLong(str);

        } catch (final NumberFormatException e) {
            e.printStackTrace();
        }

        // Keeps only the first two space-separated words of the formatted duration. A first word
        // of "0" means there is no limit.
        String[] str = AppUtils.formatDuration(timeLeft).split(" ");
        if (str[0].equalsIgnoreCase("0")) {
            mTotalTimer = "No Time Limit";
        } else {
            mTotalTimer = str[0] + " " + str[1];
        }

    }

    public static final Parcelable.Creator<CourseTotal> CREATOR = new Parcelable.Creator<CourseTotal>() {
        public CourseTotal createFromParcel(Parcel in) {
            return new CourseTotal(in);
        }

        public CourseTotal[] newArray(int size) {
            return new CourseTotal[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must match the Parcel constructor field for field, ending with the
        // presence flag as a 1 or 0 byte.
        parcel.writeString(mTopicCount);
        parcel.writeInt(mQuestionCount);
        parcel.writeString(mTotalTimer);
        parcel.writeInt(mTotalScore);
        parcel.writeInt(mTotalPoints);
        parcel.writeByte((byte) (coursePresent ? 1 : 0));
    }
}
