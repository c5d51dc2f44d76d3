/*
 * Holds one question of a quiz score review as five strings and carries it between screens as a
 * Parcelable. Every field starts as an empty string. The Parcel constructor reads the fields in
 * the same order that writeToParcel writes them, and CREATOR uses that constructor to rebuild an
 * instance from a parcel.
 */
package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One wrongly answered question of a submitted quiz, for the review pages of the score screen:
 * its number in the quiz (1-based), id, title and the correct answer.
 */
public class QuizScorePagerInfo implements Parcelable {
    public static final String TAG = QuizScorePagerInfo.class.getSimpleName();

    /**
     * The empty defaults mean a bean built with the no-argument constructor has no null field. A
     * bean read from a parcel gets whatever readString returns.
     */
    public String mQuestionNo = "";
    public String mQuestionId = "";
    public String mQuestionTitle = "";
    public String mCorrectAnswer = "";
    /**
     * This is kept as text like every other field, so any numeric use has to parse it first.
     */
    public String mCorrectAnswerPosition = "";

    public QuizScorePagerInfo() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    public QuizScorePagerInfo(Parcel in) {
        mQuestionNo = in.readString();
        mQuestionId = in.readString();
        mQuestionTitle = in.readString();
        mCorrectAnswer = in.readString();
        mCorrectAnswerPosition = in.readString();
    }

    public String getmQuestionNo() {
        return mQuestionNo;
    }

    public void setmQuestionNo(String mQuestionNo) {
        this.mQuestionNo = mQuestionNo;
    }

    public String getmQuestionId() {
        return mQuestionId;
    }

    public void setmQuestionId(String mQuestionId) {
        this.mQuestionId = mQuestionId;
    }

    public String getmQuestionTitle() {
        return mQuestionTitle;
    }

    public void setmQuestionTitle(String mQuestionTitle) {
        this.mQuestionTitle = mQuestionTitle;
    }

    public String getmCorrectAnswer() {
        return mCorrectAnswer;
    }

    public void setmCorrectAnswer(String mCorrectAnswer) {
        this.mCorrectAnswer = mCorrectAnswer;
    }

    public String getmCorrectAnswerPosition() {
        return mCorrectAnswerPosition;
    }

    public void setmCorrectAnswerPosition(String mCorrectAnswerPosition) {
        this.mCorrectAnswerPosition = mCorrectAnswerPosition;
    }

    @Override
    public int describeContents() {
        // Returns 0 because only strings are written and the parcel holds no file descriptors.
        return 0;
    }

    /**
     * The write order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mQuestionNo);
        dest.writeString(mQuestionId);
        dest.writeString(mQuestionTitle);
        dest.writeString(mCorrectAnswer);
        dest.writeString(mCorrectAnswerPosition);
    }

    /**
     * Android looks up this static field to unparcel the class; newArray only sizes an array and
     * fills nothing.
     */
    public static final Creator<QuizScorePagerInfo> CREATOR = new Creator<QuizScorePagerInfo>() {
        @Override
        public QuizScorePagerInfo createFromParcel(Parcel in) {
            return new QuizScorePagerInfo(in);
        }

        @Override
        public QuizScorePagerInfo[] newArray(int size) {
            return new QuizScorePagerInfo[size];
        }
    };
}
