package com.application.ui.activity;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.application.beans.Capture;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;

import unnamed.CaptureAdapter;
import unnamed.Logger;

/**
 * A custom to-do as its approver sees it (type 40): the to-do, then what the reportee submitted:
 * who, the remark, the approver's remark and the attached files.
 */
public class CustomTodoApprovalDetailActivity extends TodoDetailActivity {
    public static final String TAG = CustomTodoApprovalDetailActivity.class.getSimpleName();

    public ArrayList<Capture> captures = new ArrayList<>();

    @Override
    public void showTodo() {
        super.showTodo();
        try {
            submissionLayout.setVisibility(View.VISIBLE);
            show(submittedByText, mData.getSubmittedBy());
            show(reporteeRemarkText, mData.getReporteeRemark());
            show(approverRemarkText, mData.getApproverRemark());
            captures.clear();
            if (!TextUtils.isEmpty(mData.getAttachments())) {
                for (JsonElement element : JsonParser.parseString(mData.getAttachments()).getAsJsonArray()) {
                    Capture capture = new Capture();
                    capture.dataSetter(element.getAsJsonObject());
                    captures.add(capture);
                }
            }
            CaptureAdapter adapter = new CaptureAdapter(this, null);
            attachmentList.setLayoutManager(new LinearLayoutManager(this));
            attachmentList.setAdapter(adapter);
            adapter.setCaptures(false, captures);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }
}
