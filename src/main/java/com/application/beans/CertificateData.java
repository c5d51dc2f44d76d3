package com.application.beans;

import com.google.gson.JsonObject;

import unnamed.AppUtils;
import unnamed.Logger;

/**
 * One certificate of the employee (element of the certificates list): the course it was earned
 * for, when, and its PDF (FileURL, FileSize); FilePath is where the app keeps the download.
 */
public class CertificateData {
    public static final String TAG = CertificateData.class.getSimpleName();

    public String BroadcastID = "";
    public String ModuleID = "";
    public String Title = "";
    public String IssuedOn = "";
    public String FileURL = "";
    public String FileSize = "";

    public CertificateData() {
    }

    /**
     * Copies a key only when it is present and not JSON null.
     */
    public void dataSetter(JsonObject jsonObject) {
        try {
            if (jsonObject.has("BroadcastID") && !jsonObject.get("BroadcastID").isJsonNull()) {
                BroadcastID = jsonObject.get("BroadcastID").getAsString();
            }
            if (jsonObject.has("ModuleID") && !jsonObject.get("ModuleID").isJsonNull()) {
                ModuleID = jsonObject.get("ModuleID").getAsString();
            }
            if (jsonObject.has("Title") && !jsonObject.get("Title").isJsonNull()) {
                Title = jsonObject.get("Title").getAsString();
            }
            if (jsonObject.has("IssuedOn") && !jsonObject.get("IssuedOn").isJsonNull()) {
                IssuedOn = jsonObject.get("IssuedOn").getAsString();
            }
            if (jsonObject.has("FileURL") && !jsonObject.get("FileURL").isJsonNull()) {
                FileURL = jsonObject.get("FileURL").getAsString();
            }
            if (jsonObject.has("FileSize") && !jsonObject.get("FileSize").isJsonNull()) {
                FileSize = jsonObject.get("FileSize").getAsString();
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public String getBroadcastID() {
        return BroadcastID;
    }

    public String getTitle() {
        return Title;
    }

    public String getIssuedOn() {
        return IssuedOn;
    }

    public String getFileURL() {
        return FileURL;
    }

    public String getFileSize() {
        return FileSize;
    }

    /**
     * The download's local path: the URL's file name in the documents folder.
     */
    public String getFilePath() {
        return AppUtils.getFilePath(4, false, AppUtils.getFileName(FileURL));
    }
}
