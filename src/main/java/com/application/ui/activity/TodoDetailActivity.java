/*
 * Shows one to-do record on a detail screen. onCreate binds the views, then readIntentExtras
 * resolves the item, either from a parcelled object or by looking it up by module and id. If
 * neither gives an item, the activity finishes before anything is drawn. showTodo then fills the
 * text views through show, which hides any view whose text is empty, and turns the approval code
 * into a status label and badge colour. Any exception during setup is logged, not rethrown, so the
 * screen stays as far as setup got.
 */
package com.application.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.beans.Universal;

import unnamed.ActivityNavigator;
import unnamed.AppUtils;
import unnamed.BaseActivity2;
import unnamed.Logger;
import unnamed.NotificationFragment;

/**
 * A to-do (type 37): title, status, description and deadline. Opened with "universal_object", or
 * from a notification with moduleId and id only, when the stored item is shown.
 */
public class TodoDetailActivity extends BaseActivity2 {
    public static final String TAG = TodoDetailActivity.class.getSimpleName();

    public Universal mData;
    public String moduleId;
    public Toolbar toolbar;
    public ImageView backButton;
    public AppCompatTextView headerTitle, titleText, statusBadge, descriptionText, deadlineText;
    public AppCompatTextView submittedByText, reporteeRemarkText, approverRemarkText;
    public View submissionLayout;
    public RecyclerView attachmentList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todo_detail);
        try {
            initBaseActivity();
            initViews();
            // Finishing and returning here keeps showTodo from running with a null mData, which it
            // dereferences on every line.
            if (!readIntentExtras()) {
                finish();
                return;
            }
            showTodo();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public final void initViews() {
        toolbar = findViewById(R.id.todo_toolbar);
        headerTitle = findViewById(R.id.todo_toolbar_title);
        backButton = findViewById(R.id.todo_back);
        titleText = findViewById(R.id.todo_title);
        statusBadge = findViewById(R.id.todo_status);
        descriptionText = findViewById(R.id.todo_description);
        deadlineText = findViewById(R.id.todo_deadline);
        submissionLayout = findViewById(R.id.todo_submission_layout);
        submittedByText = findViewById(R.id.todo_submitted_by);
        reporteeRemarkText = findViewById(R.id.todo_reportee_remark);
        approverRemarkText = findViewById(R.id.todo_approver_remark);
        attachmentList = findViewById(R.id.todo_attachments);
        setToolbar(toolbar);
        backButton.setOnClickListener(v -> onBackPressed());
    }

    /** The to-do from "universal_object", else the stored item of moduleId/id; false when neither. */
    public final boolean readIntentExtras() {
        Intent intent = getIntent();
        // The id is read as an untyped extra so that either a string or a numeric extra works;
        // String.valueOf turns it into the lookup key, e.g. 42 becomes "42".
        Object id = intent.getExtras() == null ? null : intent.getExtras().get("id");
        moduleId = intent.getStringExtra("moduleId");
        if (intent.hasExtra("universal_object")) {
            mData = intent.getParcelableExtra("universal_object");
        } else if (moduleId != null && id != null) {
            mData = NotificationFragment.findContent(moduleId, String.valueOf(id));
        }
        // A module id passed in the intent takes precedence; only when it is missing or empty is
        // the item's own module id used.
        if (mData != null && TextUtils.isEmpty(moduleId)) {
            moduleId = mData.getModuleID();
        }
        return mData != null;
    }

    public void showTodo() {
        headerTitle.setText(AppUtils.getModuleTitle("Todo", moduleId));
        show(titleText, mData.getTitle());
        show(descriptionText, mData.getDescription());
        show(deadlineText, TextUtils.isEmpty(mData.getDeadline()) ? "" : AppUtils.formatDeadline(mData.getDeadline()));
        // The value is turned into text before comparing, so only "1", "2" and "3" change the
        // status; any other value keeps Assigned, and Submitted keeps the assigned badge.
        String approved = mData.getIsApproved() + "";
        int badge = R.drawable.badge_assigned;
        String status = "Assigned";
        if (approved.equals("1")) {
            status = "Submitted";
        } else if (approved.equals("2")) {
            status = "Approved";
            badge = R.drawable.badge_approved;
        } else if (approved.equals("3")) {
            status = "Rejected";
            badge = R.drawable.badge_rejected;
        }
        statusBadge.setText(status);
        statusBadge.setBackground(ContextCompat.getDrawable(this, badge));
        // The submission section is always hidden here, so the submitter and remark views are
        // never filled by this method.
        submissionLayout.setVisibility(View.GONE);
    }

    public static void show(AppCompatTextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The exit transition is applied after super.onBackPressed has started finishing the
        // activity.
        ActivityNavigator.applyExitTransition(this);
    }
}
