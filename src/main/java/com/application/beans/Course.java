/*
 * Describes one entry in a course's contents list: a file, or a quiz or feedback item. It carries
 * its IDs, its file location and link, its size, a quiz score, whether it has been read, and an
 * attempt status code. It passes between screens as a Parcel, and getFieInfo turns its file fields
 * into a FileInfo for the image viewer.
 */
package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of a training course's contents: a file of the course, or the quiz or feedback item
 * (mFileType "quiz" / "feedback"). Built by CourseActivity and passed between screens.
 */
public class Course implements Parcelable {
    public static final String TAG = Course.class.getSimpleName();

    public String mModuleID = "";
    public String mBroadcastID = "";
    public String mFileID = "";
    public String mName = "";
    public String mFilePath = "";
    public String mFileLink = "";
    public String mURL = "";
    public String mFileType = "";
    public String mFileSize = "";
    public String mQuizScorePer = "";
    public String mAssessmentId = "";
    /**
     * Parceled as a single byte, 1 or 0, because it is a primitive boolean.
     */
    public boolean isRead;
    /** 0 no action, 1 attempts left, 2 attempts exhausted, 3 passed, 4 no passing points set. */
    public int isNoActionAttemptsInHandExhaustPass;

    public Course() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    public Course(Parcel in) {
        // Reads eleven strings, then a byte, then an int. This must stay in step with
        // writeToParcel, or the byte and the int would be read from string slots.
        mModuleID = in.readString();
        mBroadcastID = in.readString();
        mFileID = in.readString();
        mName = in.readString();
        mFilePath = in.readString();
        mFileLink = in.readString();
        mURL = in.readString();
        mFileType = in.readString();
        mFileSize = in.readString();
        mQuizScorePer = in.readString();
        mAssessmentId = in.readString();
        // Any nonzero byte reads as true. writeToParcel only writes 1 or 0.
        isRead = in.readByte() != 0;
        isNoActionAttemptsInHandExhaustPass = in.readInt();
    }

    public String getmBroadcastID() {
        return mBroadcastID;
    }

    public void setmBroadcastID(String mBroadcastID) {
        this.mBroadcastID = mBroadcastID;
    }

    public void setmModuleID(String mModuleID) {
        this.mModuleID = mModuleID;
    }

    public String getmFileID() {
        return mFileID;
    }

    public void setmFileID(String mFileID) {
        this.mFileID = mFileID;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public String getmFilePath() {
        return mFilePath;
    }

    public void setmFilePath(String mFilePath) {
        this.mFilePath = mFilePath;
    }

    public String getmFileLink() {
        return mFileLink;
    }

    public void setmFileLink(String mFileLink) {
        this.mFileLink = mFileLink;
    }

    public String getmURL() {
        return mURL;
    }

    public void setmURL(String mURL) {
        this.mURL = mURL;
    }

    public String getmFileType() {
        return mFileType;
    }

    public void setmFileType(String mFileType) {
        this.mFileType = mFileType;
    }

    public String getmFileSize() {
        return mFileSize;
    }

    public void setmFileSize(String mFileSize) {
        this.mFileSize = mFileSize;
    }

    public String getmQuizScorePer() {
        return mQuizScorePer;
    }

    public void setmQuizScorePer(String mQuizScorePer) {
        this.mQuizScorePer = mQuizScorePer;
    }

    public String getmAssessmentId() {
        return mAssessmentId;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public int getIsNoActionAttemptsInHandExhaustPass() {
        return isNoActionAttemptsInHandExhaustPass;
    }

    public void setIsNoActionAttemptsInHandExhaustPass(int isNoActionAttemptsInHandExhaustPass) {
        this.isNoActionAttemptsInHandExhaustPass = isNoActionAttemptsInHandExhaustPass;
    }

    /**
     * A FileInfo made from this row's file fields (for the full-screen image viewer).
     */
    public FileInfo getFieInfo() {
        // Each call returns a new FileInfo, so changes to it do not reach this Course. mFileLink
        // becomes RemoteURL and mFilePath becomes RemoteURLPath. mURL, mQuizScorePer,
        // mAssessmentId and the status code are not copied.
        FileInfo fileInfo = new FileInfo();
        fileInfo.ModuleID = mModuleID;
        fileInfo.BroadcastID = mBroadcastID;
        fileInfo.FileID = mFileID;
        fileInfo.Name = mName;
        fileInfo.Type = mFileType;
        fileInfo.RemoteURL = mFileLink;
        fileInfo.RemoteURLPath = mFilePath;
        fileInfo.Size = mFileSize;
        // String.valueOf gives "true" or "false", which matches the text form the other beans read
        // for their IsRead flags.
        fileInfo.IsRead = String.valueOf(isRead);
        return fileInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mModuleID);
        dest.writeString(mBroadcastID);
        dest.writeString(mFileID);
        dest.writeString(mName);
        dest.writeString(mFilePath);
        dest.writeString(mFileLink);
        dest.writeString(mURL);
        dest.writeString(mFileType);
        dest.writeString(mFileSize);
        dest.writeString(mQuizScorePer);
        dest.writeString(mAssessmentId);
        // The boolean is written as one byte, 1 for true and 0 for false, and the int goes last.
        dest.writeByte((byte) (isRead ? 1 : 0));
        dest.writeInt(isNoActionAttemptsInHandExhaustPass);
    }

    /**
     * Parcel uses this to recreate a Course from the values writeToParcel wrote, or to build typed
     * arrays of Courses.
     */
    public static final Creator<Course> CREATOR = new Creator<Course>() {
        @Override
        public Course createFromParcel(Parcel in) {
            return new Course(in);
        }

        @Override
        public Course[] newArray(int size) {
            return new Course[size];
        }
    };
}
