package com.application.beans;

/**
 * One grievance ticket of the list screen, read from the grievances table: id, title (its tag
 * name), status, last chat text and time.
 */
public class Grievance {
    public static final String TAG = Grievance.class.getSimpleName();

    public String mGrievanceId;
    public String mTitle;
    public String mGrievanceStatus;
    public String mChatResponse;
    public String mTime;
    /** Unix seconds of the ticket, the statusTime that GrievanceChatActivity reads. */
    public String mUnixTimestamp;

    public String getmGrievanceId() {
        return mGrievanceId;
    }

    public void setmGrievanceId(String mGrievanceId) {
        this.mGrievanceId = mGrievanceId;
    }

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getmGrievanceStatus() {
        return mGrievanceStatus;
    }

    public void setmGrievanceStatus(String mGrievanceStatus) {
        this.mGrievanceStatus = mGrievanceStatus;
    }

    public String getmChatResponse() {
        return mChatResponse;
    }

    public void setmChatResponse(String mChatResponse) {
        this.mChatResponse = mChatResponse;
    }

    public String getmTime() {
        return mTime;
    }

    public void setmTime(String mTime) {
        this.mTime = mTime;
    }
}
