/*
 * Models a to-do broadcast that extends BaseBroadcast with deadline, approval, remark, submitter
 * and attachment fields, all held as strings. dataSetter fills the base fields first and then the
 * to-do fields from a Gson JsonObject, copying a key only when it is present and not JSON null.
 * insertIntoDatabase builds one ContentValues row from the base columns plus the to-do columns.
 * saveValuesIntoDatabase hands that row to the base class's saveRowAndFiles. Parceling writes the
 * base part first and then the ten to-do strings, and the Parcel constructor reads them back in
 * the same order.
 */
package com.application.beans;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;

import unnamed.AppUtils;
import unnamed.Logger;

/**
 * A to-do broadcast (todo, custom-todo, custom-todo-approval): the base broadcast plus deadline,
 * approval state, approver/reportee remarks, submitter and the attachments as JSON text.
 */
public class Todo extends BaseBroadcast implements Parcelable {
    public static final String TAG = Todo.class.getSimpleName();

    public String Deadline = "";
    public String IsApproved = "";
    public String TodoManagerSelection = "";
    public String ApproverID = "";
    public String ApproverName = "";
    public String ApproverRemark = "";
    public String ReporteeRemark = "";
    public String SubmittedBy = "";
    public String SubmittedByEmpID = "";
    /**
     * Starts as the text of an empty JSON array rather than an empty string, so readers of this
     * value can always parse it as an array.
     */
    public String Attachments = "[]";

    public Todo() {
    }

    /**
     * Base fields first, then the to-do strings in writeToParcel's order.
     */
    public Todo(Parcel in) {
        // The base fields must be read first because writeToParcel writes them first through
        // super. Changing the order in one place but not the other would shift every later string
        // into the wrong field.
        super(in);
        Deadline = in.readString();
        IsApproved = in.readString();
        TodoManagerSelection = in.readString();
        ApproverID = in.readString();
        ApproverName = in.readString();
        ApproverRemark = in.readString();
        ReporteeRemark = in.readString();
        SubmittedBy = in.readString();
        SubmittedByEmpID = in.readString();
        Attachments = in.readString();
    }

    /**
     * A key is copied only when present and not JSON null; the Attachments array is kept as its
     * JSON text.
     */
    @Override
    public void dataSetter(JsonObject jsonObject) {
        // Everything sits in one try block. If a value cannot be read as a string, the exception
        // is logged, the fields already set keep their new values, and the keys after it stay
        // unchanged.
        try {
            // The base fields are filled before the to-do fields. If the base call throws, no
            // to-do field is set.
            super.dataSetter(jsonObject);
            if (jsonObject.has("Deadline") && !jsonObject.get("Deadline").isJsonNull()) {
                Deadline = jsonObject.get("Deadline").getAsString();
            }
            if (jsonObject.has("IsApproved") && !jsonObject.get("IsApproved").isJsonNull()) {
                IsApproved = jsonObject.get("IsApproved").getAsString();
            }
            if (jsonObject.has("TodoManagerSelection") && !jsonObject.get("TodoManagerSelection").isJsonNull()) {
                TodoManagerSelection = jsonObject.get("TodoManagerSelection").getAsString();
            }
            if (jsonObject.has("ApproverID") && !jsonObject.get("ApproverID").isJsonNull()) {
                ApproverID = jsonObject.get("ApproverID").getAsString();
            }
            if (jsonObject.has("ApproverName") && !jsonObject.get("ApproverName").isJsonNull()) {
                ApproverName = jsonObject.get("ApproverName").getAsString();
            }
            if (jsonObject.has("ApproverRemark") && !jsonObject.get("ApproverRemark").isJsonNull()) {
                ApproverRemark = jsonObject.get("ApproverRemark").getAsString();
            }
            if (jsonObject.has("ReporteeRemark") && !jsonObject.get("ReporteeRemark").isJsonNull()) {
                ReporteeRemark = jsonObject.get("ReporteeRemark").getAsString();
            }
            if (jsonObject.has("SubmittedBy") && !jsonObject.get("SubmittedBy").isJsonNull()) {
                SubmittedBy = jsonObject.get("SubmittedBy").getAsString();
            }
            if (jsonObject.has("SubmittedByEmpID") && !jsonObject.get("SubmittedByEmpID").isJsonNull()) {
                SubmittedByEmpID = jsonObject.get("SubmittedByEmpID").getAsString();
            }
            // An Attachments value that is not an array, such as a string, is ignored, so the
            // field keeps "[]" or its earlier value.
            if (jsonObject.has("Attachments") && !jsonObject.get("Attachments").isJsonNull()
                    && jsonObject.get("Attachments").isJsonArray()) {
                // The array is stored as its serialized JSON text, not as parsed objects.
                Attachments = jsonObject.get("Attachments").getAsJsonArray().toString();
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public String getDeadline() {
        return Deadline;
    }

    public String getIsApproved() {
        return IsApproved;
    }

    /**
     * "true" or "1", in any case, reads as true.
     */
    public boolean getTodoManagerSelection() {
        // The comparison ignores case and accepts only two spellings. For example, "TRUE" and "1"
        // give true, while "yes", "0" and "" give false.
        return TodoManagerSelection.equalsIgnoreCase("true") || TodoManagerSelection.equalsIgnoreCase("1");
    }

    public String getApproverID() {
        return ApproverID;
    }

    public String getApproverName() {
        return ApproverName;
    }

    public String getApproverRemark() {
        return ApproverRemark;
    }

    public String getReporteeRemark() {
        return ReporteeRemark;
    }

    public String getSubmittedBy() {
        return SubmittedBy;
    }

    public String getSubmittedByEmployeeID() {
        return SubmittedByEmpID;
    }

    public String getAttachments() {
        return Attachments;
    }

    /**
     * The row for the universal table: the base columns and the to-do columns. If a getter
     * throws, the values put so far are returned.
     */
    public ContentValues insertIntoDatabase() {
        ContentValues contentValues = new ContentValues();
        try {
            putBaseColumns(contentValues);
            contentValues.put("_deadline", getDeadline());
            contentValues.put("_isapproved", getIsApproved());
            // This column stores the raw string, not the boolean from getTodoManagerSelection, so
            // a value like "1" is written as "1".
            contentValues.put("_istodomanagerselection", TodoManagerSelection);
            contentValues.put("_approverid", getApproverID());
            contentValues.put("_approvername", getApproverName());
            contentValues.put("_approverremark", getApproverRemark());
            contentValues.put("_reporteeremark", getReporteeRemark());
            contentValues.put("_submittedby", getSubmittedBy());
            contentValues.put("_submittedbyempid", getSubmittedByEmployeeID());
            contentValues.put("_attachments", getAttachments());
        } catch (Exception e) {
            // The ContentValues is returned even after an exception, so the caller may receive a
            // row with only some of its columns.
            Logger.logException(TAG, e);
        }
        return contentValues;
    }

    /**
     * Upserts the to-do row, then one row per attached file.
     */
    public void saveValuesIntoDatabase(ContentResolver contentResolver) {
        // The row comes from insertIntoDatabase. The upsert and the per-file rows are done by the
        // base class's saveRowAndFiles.
        saveRowAndFiles(contentResolver, insertIntoDatabase());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base part is written first, matching the order in which the Parcel constructor
        // reads.
        super.writeToParcel(dest, flags);
        dest.writeString(Deadline);
        dest.writeString(IsApproved);
        dest.writeString(TodoManagerSelection);
        dest.writeString(ApproverID);
        dest.writeString(ApproverName);
        dest.writeString(ApproverRemark);
        dest.writeString(ReporteeRemark);
        dest.writeString(SubmittedBy);
        dest.writeString(SubmittedByEmpID);
        dest.writeString(Attachments);
    }

    public static final Creator<Todo> CREATOR = new Creator<Todo>() {
        @Override
        public Todo createFromParcel(Parcel in) {
            return new Todo(in);
        }

        @Override
        public Todo[] newArray(int size) {
            return new Todo[size];
        }
    };
}
