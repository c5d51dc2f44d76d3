/*
 * Extends the to-do detail screen for the approver. After the parent shows the to-do, it reveals
 * the submission section, fills the submitter, reportee remark and approver remark, and lists the
 * attachments parsed from the item's JSON. A tap on an attachment goes to openFile, which picks a
 * viewer by file type and passes the file's local path, link, size and the item through the
 * intent. Errors in either step are logged, and the screen stays as far as it got.
 */
package com.application.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.application.beans.Capture;
import com.application.beans.FileInfo;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;

import unnamed.ActivityNavigator;
import unnamed.AppUtils;
import unnamed.CaptureAdapter;
import unnamed.Logger;
import unnamed.OfficeLauncher;

/**
 * A custom to-do as its approver sees it (type 40): the to-do, then what the reportee submitted:
 * who, the remark, the approver's remark and the attached files, which open on a tap.
 */
public class CustomTodoApprovalDetailActivity extends TodoDetailActivity {
    public static final String TAG = CustomTodoApprovalDetailActivity.class.getSimpleName();

    /**
     * Rebuilt on each showTodo call and cleared first, so a second call does not duplicate
     * attachments.
     */
    public ArrayList<Capture> captures = new ArrayList<>();

    @Override
    public void showTodo() {
        // The parent runs first so the to-do part is filled before the submission part is added
        // below it.
        super.showTodo();
        try {
            submissionLayout.setVisibility(View.VISIBLE);
            show(submittedByText, mData.getSubmittedBy());
            show(reporteeRemarkText, mData.getReporteeRemark());
            show(approverRemarkText, mData.getApproverRemark());
            captures.clear();
            // Attachments is a JSON array string, and each element becomes one Capture; a null or
            // empty string leaves the list empty, so the adapter shows no rows.
            if (!TextUtils.isEmpty(mData.getAttachments())) {
                for (JsonElement element : JsonParser.parseString(mData.getAttachments()).getAsJsonArray()) {
                    Capture capture = new Capture();
                    capture.dataSetter(element.getAsJsonObject());
                    captures.add(capture);
                }
            }
            // A new adapter and layout manager are set on every call, replacing any from an
            // earlier call.
            CaptureAdapter adapter = new CaptureAdapter(this, null);
            attachmentList.setLayoutManager(new LinearLayoutManager(this));
            attachmentList.setAdapter(adapter);
            adapter.setCaptures(false, captures);
            adapter.setOnItemClickListener((view, item, position) -> openFile(item));
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /** A submitted file in its viewer, as CustomTodoDetailActivity.setupCaptureList opens one; other types do nothing. */
    public final void openFile(Capture item) {
        try {
            Intent intent;
            // AppUtils.getFileType maps the attachment's type to a number. Cases 0, 1, 2 and 4
            // build an intent that is completed after the switch, while 5 and 6 open the file
            // directly and return.
            switch (AppUtils.getFileType(item.getType())) {
                case 0:
                    // The image viewer takes a list of FileInfo, so this attachment is wrapped as
                    // a single entry with id "0", marked read.
                    FileInfo fileInfo = new FileInfo();
                    fileInfo.setFileID("0");
                    fileInfo.setRemoteURL(item.getRemoteURL());
                    fileInfo.setRemoteURLPath(item.getmFilePath());
                    fileInfo.setIsRead("true");
                    ArrayList<FileInfo> files = new ArrayList<>();
                    files.add(fileInfo);
                    intent = new Intent(this, ImageFullScreenActivity.class).putExtra("object", files);
                    break;
                case 1:
                    intent = new Intent(this, VideoFullScreenActivity.class);
                    break;
                case 2:
                    intent = new Intent(this, AudioFullScreenActivity.class).putExtra("time", 0);
                    break;
                case 4:
                    // When supportsPdfRenderer() is true the renderer screen is used; otherwise
                    // the other viewer also gets the remote URL under its own extra key.
                    intent = ActivityNavigator.supportsPdfRenderer() ? new Intent(this, PdfRendererActivity.class)
                            : new Intent(this, PdfViewerActivity.class).putExtra("net.sf.andpdf.extra.PDFFILENAME", item.getRemoteURL());
                    break;
                case 5:
                case 6:
                    // The document opens only when isFileAvailable(path) is true. The MIME type is
                    // PowerPoint when the type starts with "ppt", else Excel, and the method
                    // returns without starting a screen here.
                    if (isFileAvailable(item.getmFilePath()))
                        OfficeLauncher.openDocument(this, item.getmFilePath(), item.getType().startsWith("ppt")
                                ? "application/vnd.ms-powerpoint" : "application/vnd.ms-excel", "com.infraware.office.link");
                    return;
                default:
                    return;
            }
            // These extras are shared by every viewer: local path, link, size, position 0, and the
            // whole item with its ids, module title and category "mobcast".
            intent.putExtra("path", item.getmFilePath()).putExtra("filelink", item.getRemoteURL()).putExtra("filesize", item.getmFileSize())
                    .putExtra("position", 0).putExtra("universal_object", mData).putExtra("id", mData.getBroadcastID())
                    .putExtra("moduleId", mData.getModuleID()).putExtra("title", AppUtils.getModuleTitle("" + mData.getModuleID()))
                    .putExtra("category", "mobcast");
            startActivity(intent);
            ActivityNavigator.applyEnterTransition(this);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }
}
