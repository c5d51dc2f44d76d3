/*
 * A plain holder for one grievance chat message, filled and read through its setters and getters,
 * with no parsing, database or Parcel code of its own.
 */
package com.application.beans;

/**
 * One message of a grievance chat, read from the grievanceChat table: content type 0 is text, 1 an
 * image (content is its URL, filePath the local copy).
 */
public class GrievanceChat {
    public static final String TAG = GrievanceChat.class.getSimpleName();

    public String chatId;
    public String empId;
    /**
     * An int, not an enum: setContentType stores any value as given.
     */
    public int contentType;
    public String content;
    public String filePath;
    /**
     * The time is kept twice: as a long through setUnixtimestamp, and as preformatted text in
     * customtimestamp. Nothing here keeps the two in step.
     */
    public long unixtimestamp;
    public String customtimestamp;

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getEmpId() {
        return empId;
    }

    public void setEmpId(String empId) {
        this.empId = empId;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setUnixtimestamp(long unixtimestamp) {
        this.unixtimestamp = unixtimestamp;
    }

    public String getCustomtimestamp() {
        return customtimestamp;
    }

    public void setCustomtimestamp(String customtimestamp) {
        this.customtimestamp = customtimestamp;
    }
}
