/*
 * Shows one custom to-do passed in as a Universal extra. The user can attach files and a remark
 * and post them as a multipart request, and an approved to-do instead shows its own stored
 * attachments read-only. onCreate wires the views, reads the intent and applies the approval
 * state, which picks the status badge; for status 2 it also hides the input controls and swaps the
 * list's adapter. Attach dialogs, pickers, the camera and the record dialog all report back
 * through onActivityResult or showFormAttacher, which append a Capture to the shared captures list
 * and then call refreshAttachments and updateAttachmentCounts. submitTodo checks the network and
 * the subject, then UploadTask sends the request off the UI thread, shows percent progress, and on
 * success clears the form and shows a dialog that leaves the screen.
 */
package com.application.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.beans.Actions;
import com.application.beans.Capture;
import com.application.beans.FileInfo;
import com.application.beans.Universal;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.application.utils.ApplicationLoader;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import unnamed.AdapterConfig;
import unnamed.PermissionHelper;
import unnamed.AdsHelper;
import unnamed.AlertDialog2;
import unnamed.Logger;
import unnamed.AppUtils;
import unnamed.ActivityNavigator;
import unnamed.AttachmentAdapter;
import unnamed.BaseActivity2;
import unnamed.BroadcastDataLoader;
import unnamed.BroadcastStats;
import unnamed.CaptureAdapter;
import unnamed.DialogStyles;
import unnamed.JsonBuilder;
import unnamed.LocaleWrapper;
import unnamed.OfficeLauncher;
import unnamed.PopupMenuDialog;
import unnamed.ProgressMultipartEntity;
import unnamed.RecordDialog;
import unnamed.StoragePaths;
import com.google.gson.Gson;
import androidx.core.app.ActivityCompat;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

/**
 * Relies on the inherited setToolbar, styleAttachButton and isFileAvailable; none of them is
 * declared in this class.
 */
public class CustomTodoDetailActivity extends BaseActivity2 {

    /**
     * Used as the log tag for every Logger call here, including from the static createImageFile.
     */
    public static final String TAG = CustomTodoDetailActivity.class.getSimpleName();

    /**
     * Both this and context are set to the activity in initViews and stay null until then. The
     * capture adapter, the progress dialog and applyApprovalState read them, so those must run
     * after initViews.
     */
    public Activity activity;
    public Context context;
    /**
     * Taken from the intent extra and read later for the header title, the stored approval status,
     * the ModuleID upload part and the module intent built in onBackPressed.
     */
    public String moduleId;

    public Toolbar toolbar;
    public AppCompatTextView headerTitle;
    public ImageView backButton;
    public FrameLayout containerView;
    /**
     * Each attach entry point gets its click listener in setupListeners on every resume and its
     * styling in styleAttachmentButtons.
     */
    public FrameLayout imageAttachButton, fileAttachButton, videoAttachButton, audioAttachButton;
    public AppCompatButton submitButton;
    public FloatingActionButton recordFab;
    public RecyclerView attachmentList;

    public AppCompatTextView descriptionText;
    public AppCompatTextView titleText;
    public AppCompatTextView deadlineText;
    public AppCompatTextView statusBadge;
    public AppCompatEditText remarkEditText;
    public AppCompatTextView approverRemarkText;
    /**
     * populateFields hides each label together with its value, so no label is shown above an empty
     * field.
     */
    public AppCompatTextView descriptionLabel, deadlineLabel, reporteeLabel, approverRemarkLabel;

    public AppCompatTextView placeholderText;
    public AppCompatTextView placeholderHint;


    public LinearLayout actionLayout;
    public AppCompatTextView attachLimitLabel;
    public AppCompatTextView clearAttachmentsView;
    public NestedScrollView scrollView;
    /**
     * Text views that show how many attachments of each kind are in captures;
     * updateAttachmentCounts sets both their text and their visibility.
     */
    public AppCompatTextView imageCountView, videoCountView, audioCountView, otherCountView;
    public LinearLayout placeholderLayout;
    public View placeholderView;


    /**
     * These request codes are how onActivityResult tells which picker or camera result arrived, so
     * each must stay distinct.
     */
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 1002;
    private static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 1005;
    private static final int PICK_IMAGE_REQ = 1001;
    private static final int PICK_VIDEO_REQ = 1003;
    private static final int PICK_AUDIO_REQ = 1010;
    private static final int PICK_FILE_REQ = 1004;
    /**
     * Every permission request uses this one code, and onRequestPermissionsResult does not look at
     * it.
     */
    private static final int PERMISSION_REQUEST_CODE = 1234;
    /**
     * Checked with >= in each attach and record listener before anything opens. Results that
     * arrive afterwards are added without a further check.
     */
    private static final int MAX_CUSTOM_TODO_FILES = 5;


    /**
     * Set by startCapture before the camera app opens and read back in onActivityResult. Both
     * values go into the saved state so they survive recreation.
     */
    public Uri cameraImageUri;
    public String cameraImagePath;
    /**
     * showFragmentDialog opens a new attach dialog only while this is false.
     */
    public boolean isDialogShowing = false;

    public AdapterConfig adapterConfig;

    /**
     * The one list every path works on: result handlers and showFormAttacher add to it, removal
     * and clearing shrink it, parseAttachments refills it, and UploadTask sends every entry in it.
     * It starts non-null.
     */
    public ArrayList<Capture> captures = new ArrayList<>();
    /**
     * When true, onBackPressed also opens the module screen after this activity finishes.
     */
    public boolean fromNotification = false;

    /**
     * Holds the record dialog while it is open; showFormAttacher drops the reference once a
     * recording is delivered.
     */
    public RecordDialog recordDialog;

    /**
     * The current camera-or-gallery dialog. showFragmentDialog replaces it, the fragment points it
     * back at itself after recreation, and the pickers dismiss it once they launch.
     */
    public AttachDialogFragment attachDialogFragment;
    public AttachmentAdapter attachmentAdapter;


    /**
     * Starts as an empty Universal so getters work before the intent is read; readIntentExtras
     * replaces it with the parcelable extra.
     */
    public Universal mData = new Universal();
    /**
     * Holds the launching intent after readIntentExtras, but the capture click handler later
     * reassigns it to each detail intent it builds.
     */
    public Intent intent;


    @Override
    public void attachBaseContext(Context base) {
        try {
            // The base context is wrapped by LocaleWrapper only when ActivityNavigator asks for
            // it; otherwise the framework's context passes through unchanged.
            if (ActivityNavigator.shouldWrapBaseContext()) {
                super.attachBaseContext(LocaleWrapper.wrap(base));
            } else {
                super.attachBaseContext(base);
            }
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set outside the try, so an inflation error is not caught here and ends
        // onCreate.
        setContentView(R.layout.layout_customtodo_details_screen);
        try {
            // Order matters here: the views must exist before readIntentExtras fills them, the
            // attachment adapter must be set before readIntentExtras, which puts the capture list
            // of an approved to-do in its place, and initToolbar reads moduleId, which
            // readIntentExtras sets. A single try covers every step, so an exception in any one of
            // them skips all the steps after it.
            initScreen();
            initViews();
            setupAttachmentAdapter();
            readIntentExtras();
            initToolbar();
            hidePlaceholders();
            setupLayoutManager();
            setupAttachmentListener();
            styleAttachmentButtons();
            // For an approved to-do, captures already hold the parsed attachments at this point.
            // The list is shown and now displays the capture adapter, while the same items are
            // also handed to attachmentAdapter.
            refreshAttachments();
            // Asks for permissions once on open. The pickers and camera check again before
            // launching, because the user may decline here.
            requestPermissions();
            // Needs toolbar and submitButton, which initToolbar and initViews have found by this
            // point.
            showTutorial();
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }

    public final void initViews() {
        try {
            // These are set before any lookup because later setup methods, and the adapters, take
            // them as their activity or context.
            activity = this;
            context = this;

            // Every snackbar in this class is anchored to this view.
            containerView = findViewById(R.id.rl_broadcast_root_content_view);

            attachmentList = findViewById(R.id.rv_record_audio_list_calls);

            AppUtils.applyTypeface((AppCompatTextView) findViewById(R.id.tv_sub_header_label));

            descriptionLabel = findViewById(R.id.tv_sub_description_header_text);
            AppUtils.applyTypeface(descriptionLabel);

            deadlineLabel = findViewById(R.id.tv_broadcast_deadline_header_text);
            AppUtils.applyTypeface(deadlineLabel);

            statusBadge = findViewById(R.id.tv_mobcast_market_status_badge);
            AppUtils.applyTypeface(statusBadge);

            titleText = findViewById(R.id.tv_sub_header_text);
            descriptionText = findViewById(R.id.tv_sub_description_text);
            descriptionLabel = findViewById(R.id.tv_sub_description_header_text);

            deadlineText = findViewById(R.id.tv_broadcast_deadline_text);

            reporteeLabel = findViewById(R.id.tv_broadcast_reportee_text);
            AppUtils.applyTypeface(reporteeLabel);

            remarkEditText = findViewById(R.id.tv_custom_todo_reportee_text);

            approverRemarkLabel = findViewById(R.id.tv_custom_todo_approverRemark_header_text);
            AppUtils.applyTypeface(approverRemarkLabel);

            approverRemarkText = findViewById(R.id.tv_custom_todo_approver_remark_text);

            AppCompatTextView attachmentsText = findViewById(R.id.tv_custom_todo_attachments_text);

            placeholderText = findViewById(R.id.tv_custom_todo_reportee_hint);
            placeholderHint = findViewById(R.id.tv_custom_todo_approver_remark_hint);

            placeholderLayout = findViewById(R.id.current_attachments_header);
            placeholderView = findViewById(R.id.title_bottom_border);

            AppCompatButton cancelButton = findViewById(R.id.button_cancel_todo);

            imageAttachButton = findViewById(R.id.fl_attach_parent);
            fileAttachButton = findViewById(R.id.fl_docs_parent);
            videoAttachButton = findViewById(R.id.fl_video_parent);
            audioAttachButton = findViewById(R.id.fl_audio_parent);

            submitButton = findViewById(R.id.button_upload_todo);
            recordFab = findViewById(R.id.record_audio_mic_icon);


            actionLayout = findViewById(R.id.mobcast_custom_todo_layout);
            attachLimitLabel = findViewById(R.id.label_custom_todo_attachments);
            clearAttachmentsView = findViewById(R.id.tv_clear_attachments);

            // Despite their ids, these four are text views: updateAttachmentCounts writes a number
            // into each.
            imageCountView = findViewById(R.id.iv_file_images_header_icon);
            videoCountView = findViewById(R.id.iv_file_video_header_icon);
            otherCountView = findViewById(R.id.iv_file_docs_header_icon);
            audioCountView = findViewById(R.id.iv_file_audio_header_icon);
            scrollView = findViewById(R.id.nsv_record_audio_scroll_parent);


            // The label is fixed text that agrees with MAX_CUSTOM_TODO_FILES only by hand;
            // changing one does not change the other.
            attachLimitLabel.setText("UPTO 5 ATTACHMENTS");

        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }

    public final void readIntentExtras() {
        intent = getIntent();

        try {
            if (intent != null) {
                // Defaults to false when the extra is missing, so onBackPressed then only
                // finishes.
                fromNotification = intent.getBooleanExtra("isFromNotification", false);
                // moduleId is read first: populateFields stores the approval state under it.
                if (intent.hasExtra("moduleId")) {
                    moduleId = intent.getStringExtra("moduleId");
                }
                if (intent.hasExtra("universal_object")) {
                    // getParcelableExtra can give null if the extra was stored as null, which is
                    // why populateFields checks mData first.
                    mData = intent.getParcelableExtra("universal_object");
                    populateFields();

                } else {
                    finish();
                    // finish() does not stop this method, and onCreate carries on with the rest of
                    // the setup.
                    ActivityNavigator.applyExitTransition(CustomTodoDetailActivity.this);
                }

            }
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }

    public final void populateFields() {
        try {
            if (mData != null) {

                // Every field follows one rule: a non-empty value is shown along with its label,
                // while an empty or null value hides both. TextUtils.isEmpty treats null as empty.
                String title = mData.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    titleText.setText(title);
                    titleText.setVisibility(View.VISIBLE);
                } else {
                    titleText.setVisibility(View.GONE);
                }

                String description = mData.getDescription();
                if (!TextUtils.isEmpty(description)) {
                    descriptionText.setText(description);
                    descriptionText.setVisibility(View.VISIBLE);
                    descriptionLabel.setVisibility(View.VISIBLE);
                } else {
                    descriptionText.setVisibility(View.GONE);
                    descriptionLabel.setVisibility(View.GONE);
                }

                String deadline = mData.getDeadline();
                if (!TextUtils.isEmpty(deadline)) {
                    // The raw deadline string is shown only after AppUtils.formatDeadline has
                    // turned it into display text.
                    deadlineText.setText(AppUtils.formatDeadline(deadline));
                    deadlineText.setVisibility(View.VISIBLE);
                    deadlineLabel.setVisibility(View.VISIBLE);
                } else {
                    deadlineText.setVisibility(View.GONE);
                    deadlineLabel.setVisibility(View.GONE);
                }

                String approverRemark = mData.getApproverRemark();
                if (!TextUtils.isEmpty(approverRemark)) {
                    approverRemarkText.setText(approverRemark);
                    approverRemarkText.setVisibility(View.VISIBLE);
                    approverRemarkLabel.setVisibility(View.VISIBLE);
                } else {
                    approverRemarkText.setVisibility(View.GONE);
                    approverRemarkLabel.setVisibility(View.GONE);
                }

                // The status is turned into text by concatenation, so a value of 2 becomes "2". If
                // getIsApproved returns null, the text is "null", which applyApprovalState treats
                // like "0".
                String stringIsApproved = mData.getIsApproved() + "";
                applyApprovalState(stringIsApproved);
            }

        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }

    public final void setupAttachmentAdapter() {
        // Needs attachmentList from initViews, and takes adapterConfig as it stands at this
        // moment.
        attachmentAdapter = new AttachmentAdapter(this, 2, adapterConfig);
        attachmentList.setAdapter(attachmentAdapter);
        // initialize is called only after the adapter is attached to the list.
        attachmentAdapter.initialize();
        // With nested scrolling off, the list scrolls as part of the surrounding NestedScrollView
        // instead of on its own.
        attachmentList.setNestedScrollingEnabled(false);
    }

    public final void setupAttachmentListener() {
        if (attachmentAdapter != null) {
            // Only the cross button is handled; clicks on any other child view of an item do
            // nothing.
            attachmentAdapter.setOnItemClickListener((View view, int position) -> {
                try {
                    switch (view.getId()) {

                        case R.id.btn_file_cross:

                            try {
                                // For entries added in this class, the thumbnail-path field holds
                                // the file extension, so an "mp3" entry stops playback before it
                                // is removed. The inner try lets removal go ahead even if this
                                // lookup throws.
                                if ((captures.get(position).getmFileThumbnailPath()).equalsIgnoreCase("mp3")) {
                                    attachmentAdapter.stopAudio();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // removeAttachment uses runOnUiThread, which runs at once when called
                            // on the UI thread, as click handlers are. So the counts below are
                            // computed after the entry is gone.
                            removeAttachment(position);
                            // Update count labels
                            updateAttachmentCounts();

                            break;
                    }

                } catch (Exception e) {
                    Logger.logError(TAG, e);
                }
            });
        }
    }

    public final void setupCaptureList() {

        // Replaces attachmentAdapter on the list with a CaptureAdapter. parseAttachments must fill
        // captures before setCaptures hands them over.
        CaptureAdapter captureAdapter = new CaptureAdapter(activity, adapterConfig);
        attachmentList.setAdapter(captureAdapter);
        parseAttachments();
        captureAdapter.setCaptures(false, captures);
        attachmentList.setNestedScrollingEnabled(false);

        // Handles two views: the photo view opens a viewer that matches the file type, and the
        // cross button removes the entry.
        captureAdapter.setOnItemClickListener((View view, Capture item, int position) -> {
            try {
                Logger.logDebug(TAG, "setRecyclerAdapterListener type clicked:" + position);
                switch (view.getId()) {
                    case R.id.img_file_photo:
                        String type = captures.get(position).getType();
                        // The type string is mapped to a number by AppUtils.getFileType. Only 0,
                        // 1, 2, 4, 5 and 6 are handled; any other result makes the click do
                        // nothing.
                        int fileType = AppUtils.getFileType(type);
                        Logger.logDebug(TAG, "setRecyclerAdapterListener type:" + type);
                        switch (fileType) {
                            case 0: // image
                                intent = new Intent();
                                // The image viewer takes a list of FileInfo and a start position,
                                // so one item is wrapped in a list and opened at position 0.
                                FileInfo fileInfo = new FileInfo();
                                fileInfo.setFileID("0");
                                fileInfo.setRemoteURL(item.getRemoteURL());
                                fileInfo.setRemoteURLPath(item.getmFilePath());
                                fileInfo.setIsRead("true");
                                ArrayList<FileInfo> arrayList = new ArrayList<>();
                                arrayList.add(fileInfo);
                                intent.putExtra("object", arrayList);
                                intent.putExtra("position", 0);
                                intent.setClass(context, ImageFullScreenActivity.class);
                                launchDetail(intent);
                                break;

                            case 1: // video
                                intent = new Intent(activity, VideoFullScreenActivity.class);
                                intent.putExtra("path", item.getmFilePath());
                                intent.putExtra("filelink", item.getRemoteURL());
                                intent.putExtra("filesize", item.getmFileSize());
                                launchDetail(intent);
                                break;

                            case 2: // audio
                                intent = new Intent(context, AudioFullScreenActivity.class);
                                intent.putExtra("path", item.getmFilePath());
                                intent.putExtra("filelink", item.getRemoteURL());
                                intent.putExtra("filesize", item.getmFileSize());
                                intent.putExtra("time", 0);
                                launchDetail(intent);
                                break;

                            case 4: // pdf
                                // The choice between the two PDF screens rests on
                                // ActivityNavigator.supportsPdfRenderer. The other screen takes
                                // the remote URL under its own extra key.
                                if (ActivityNavigator.supportsPdfRenderer()) {
                                    intent = new Intent(context, PdfRendererActivity.class);
                                    intent.putExtra("path", item.getmFilePath());
                                    intent.putExtra("filelink", item.getRemoteURL());
                                    intent.putExtra("filesize", item.getmFileSize());
                                    launchDetail(intent);
                                } else {
                                    intent = new Intent(context, PdfViewerActivity.class);
                                    intent.putExtra("path", item.getmFilePath());
                                    intent.putExtra("net.sf.andpdf.extra.PDFFILENAME", item.getRemoteURL());
                                    launchDetail(intent);
                                }
                                break;
                            case 5: // presentation
                                // Presentations and spreadsheets open only when isFileAvailable
                                // returns true for the local path; otherwise the click does
                                // nothing.
                                if (isFileAvailable(item.getmFilePath()) == true)
                                    OfficeLauncher.openDocument(activity, item.getmFilePath(), "application/vnd.ms-powerpoint", "com.infraware.office.link");
                                break;
                            case 6: // spreadsheet
                                if (isFileAvailable(item.getmFilePath()) == true)
                                    OfficeLauncher.openDocument(activity, item.getmFilePath(), "application/vnd.ms-excel", "com.infraware.office.link");
                                break;
                        }
                        break;

                    case R.id.btn_file_cross:
                        try {
                            if ((captures.get(position).getmFileThumbnailPath()).equalsIgnoreCase("mp3")) {
                                // Playback is stopped through attachmentAdapter here, even though
                                // the list now shows the capture adapter.
                                attachmentAdapter.stopAudio();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        removeAttachment(position);
                        break;
                }

            } catch (Exception e) {
                Logger.logError(TAG, e);
            }
        });
    }

    public final void styleAttachmentButtons() {
        // One try covers all four buttons, so a failure while styling one skips the ones after it.
        try {
            styleAttachButton(imageAttachButton);
            styleAttachButton(fileAttachButton);
            styleAttachButton(videoAttachButton);
            styleAttachButton(audioAttachButton);
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }

    public final void setupLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // The layout manager can be set after the adapter; the RecyclerView lays out items once
        // both are present.
        attachmentList.setLayoutManager(layoutManager);
    }

    public final void refreshAttachments() {
        try {
            if (captures != null && captures.size() > 0) {
                // A non-empty list is handed to the adapter and shown. An empty one hides the
                // list, and the adapter gets a fresh empty list.
                attachmentAdapter.setItems(captures);
                setAttachmentListVisible(false);

            } else {
                setAttachmentListVisible(true);
                attachmentAdapter.setItems(new ArrayList<Capture>());
            }
            // forceLayout marks the scroll view for a new layout pass, so its height follows the
            // list's new size.
            scrollView.forceLayout();
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Listeners are set again on every resume. setOnClickListener replaces the earlier
        // listener, so repeated resumes do not stack handlers.
        refreshListeners();
    }

    public final void refreshListeners() {
        setupListeners();
    }

    public final void setupListeners() {
        imageAttachButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: with four entries the image dialog opens and one more can be added;
                // with five, the snackbar shows and nothing opens.
                if (captures != null && captures.size() >= MAX_CUSTOM_TODO_FILES) {
                    AppUtils.showSnackbar(CustomTodoDetailActivity.this, containerView,
                            "Already attached maximum number of files!", DialogStyles.ALERT);
                } else {
                    // Images and video go through a dialog offering camera or gallery, while
                    // documents and audio open their pickers directly.
                    showFragmentDialog("image",
                            getString(R.string.footer_menu_add_image),
                            R.menu.menu_image);
                }
            }
        });
        fileAttachButton.setOnClickListener(view -> {
            if (captures != null && captures.size() >= MAX_CUSTOM_TODO_FILES) {
                AppUtils.showSnackbar(CustomTodoDetailActivity.this, containerView,
                        "Already attached maximum number of files!", DialogStyles.ALERT);
            } else {
                startFilePicker();
            }
        });
        videoAttachButton.setOnClickListener(view -> {
            if (captures != null && captures.size() >= MAX_CUSTOM_TODO_FILES) {
                AppUtils.showSnackbar(CustomTodoDetailActivity.this, containerView,
                        "Already attached maximum number of files!", DialogStyles.ALERT);
            } else {
                showFragmentDialog("video",
                        getString(R.string.footer_menu_add_video),
                        R.menu.menu_video);
            }
        });
        audioAttachButton.setOnClickListener(view -> {
            if (captures != null && captures.size() >= MAX_CUSTOM_TODO_FILES) {
                AppUtils.showSnackbar(CustomTodoDetailActivity.this, containerView,
                        "Already attached maximum number of files!", DialogStyles.ALERT);
            } else {
                startAudioPicker();
            }
        });


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes through onBackPressed, so the notification redirect applies here as well.
                onBackPressed();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitTodo();
            }
        });

        recordFab.setOnClickListener(view -> {
            try {
                if (captures != null && captures.size() >= MAX_CUSTOM_TODO_FILES) {
                    AppUtils.showSnackbar(CustomTodoDetailActivity.this, containerView,
                            "Already attached maximum number of files!", DialogStyles.ALERT);
                } else {
                    // Inside this lambda, this is the activity, so this::showFormAttacher binds to
                    // it. The attach callback is set after show, and it adds the recorded file
                    // when the dialog delivers a path.
                    recordDialog = RecordDialog.newInstance("Record Audio");
                    recordDialog.setMessage("Press for record");
                    recordDialog.show(getFragmentManager(), "TAG");
                    recordDialog.setAttachButton("ATTACH", this::showFormAttacher);
                }
            } catch (Exception e) {
                Logger.logError(TAG, e);
            }
        });


        clearAttachmentsView.setOnClickListener(view -> {
            try {
                if (captures != null) {
                    // Removes every entry, including ones parsed from an approved to-do. The
                    // refresh then hides the list and all the count badges.
                    captures.clear();
                }
                refreshAttachments();
                updateAttachmentCounts();
            } catch (Exception e) {
                Logger.logError(TAG, e);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The outcome is not acted upon here; features re-check permissions when used.
        if (grantResults.length > 0) {
            boolean permissionRead = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    public final void showFormAttacher(String audioFilePath) {
        try {
            // The reference is dropped first, so the next record tap builds a new dialog.
            recordDialog = null;


            if (!TextUtils.isEmpty(audioFilePath)) {

                File audioFile = new File(audioFilePath);
                // File.length() returns 0 both for a missing file and for an empty one, so neither
                // is added.
                long reportSize = audioFile.length();

                if (reportSize > 0) {
                    // The extension is the text after the last dot, so "/a/rec.mp3" gives "mp3".
                    // With no dot, lastIndexOf returns -1 and the whole path is used.
                    String extension = audioFilePath.substring(audioFilePath.lastIndexOf(".") + 1, audioFilePath.length());
                    Capture reportFile = new Capture();
                    reportFile.setmFilePath(audioFilePath);
                    String fileSizeText = AppUtils.formatFileSize(reportSize);
                    reportFile.setmFileSize(fileSizeText);
                    reportFile.setmFileThumbnailPath(extension);
                    captures.add(reportFile);
                }
            }


            // The refresh runs even when nothing was added, so the list and counts always match
            // captures.
            refreshAttachments();
            updateAttachmentCounts();


        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }

    public final void hidePlaceholders() {

        // These four views are hidden on every open, whatever the to-do's state.
        placeholderView.setVisibility(View.GONE);
        placeholderText.setVisibility(View.GONE);
        placeholderLayout.setVisibility(View.GONE);
        placeholderHint.setVisibility(View.GONE);


    }

    public final void initToolbar() {
        try {
            toolbar = findViewById(R.id.toolbar);
            headerTitle = findViewById(R.id.tv_header_text_online_learning_cat_screen);
            // AppUtils.getHeaderTitle builds the header from the fixed "Post" and moduleId.
            headerTitle.setText(AppUtils.getHeaderTitle("Post", moduleId));
            // backButton is found here rather than in initViews; setupListeners, run from
            // onResume, sets its listener.
            backButton = findViewById(R.id.btn_header_back);

            setToolbar(toolbar);
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }


    /**
     * When two or three permissions are missing, they are requested together. Otherwise only the
     * one missing permission is requested. startFilePicker and
     * startCapture call this again when their own permission is still missing.
     */
    public final void requestPermissions() {
        try {
            // When needsRuntimePermissions returns false, nothing is requested.
            if (ActivityNavigator.needsRuntimePermissions()) {

                ArrayList<String> missing = PermissionHelper.missingPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
                // Example: if missingPermissions lists only CAMERA, its size is 1, so the chain
                // falls past the audio and storage checks to the camera request alone.
                if (missing.size() > 1) {

                    ActivityCompat.requestPermissions(this,
                            missing.toArray(new String[0]),
                            PERMISSION_REQUEST_CODE);

                } else if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.RECORD_AUDIO},
                            PERMISSION_REQUEST_CODE);

                } else if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            PERMISSION_REQUEST_CODE);

                } else if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA},
                            PERMISSION_REQUEST_CODE);

                }
            }
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }

    }

    public final void submitTodo() {

        try {

            if (AppUtils.isNetworkAvailable()) {
                // The title comes from the to-do object, not from an input field; the user cannot
                // change it on this screen.
                String title = mData.getTitle().trim();
                if (!TextUtils.isEmpty(title)) {
                    // The placeholder subject, in any letter case, counts as no subject.
                    if (title.equalsIgnoreCase("select subject")) {
                        AppUtils.showSnackbar(this, containerView, "Please select subject!", DialogStyles.ALERT);
                    } else {

                        if (ActivityNavigator.supportsThreadPoolExecutor()) {
                            // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks
                            // instead of waiting in the serial queue. The three nulls fill the
                            // Void varargs.
                            new UploadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
                        } else {
                            new UploadTask().execute();
                        }

                    }
                } else if (TextUtils.isEmpty(title)) {
                    AppUtils.showSnackbar(this, containerView, "Please add subject!", DialogStyles.ALERT);
                }
            } else {
                AppUtils.showSnackbar(this, containerView, getResources().getString(R.string.failed_no_internet_connection), DialogStyles.ALERT);
            }

        } catch (Exception e) {
            Logger.logError(TAG, e);
        }


    }

    public class UploadTask extends AsyncTask<Void, Integer, String> {

        public ProgressDialog progressD;
        /**
         * Set from the finished entity just before sending; the progress listener divides by it.
         */
        public long totalSize;
        /**
         * Holds the raw response text that onPostExecute passes on, instead of using its results
         * parameter.
         */
        public String response;
        /**
         * Set in doInBackground from AppUtils.isSuccessResponse; onPostExecute branches on it.
         */
        public boolean success = true;
        public String errorMessage = "";

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressD = new ProgressDialog(context);
            progressD.setProgress(0);
            progressD.setMax(100);
            progressD.setIndeterminate(false);
            // Horizontal style with a max of 100 fits the whole-number percentages sent from the
            // progress listener.
            progressD.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressD.setMessage(getString(R.string.file_upload_message));
            // Not cancelable, so the dialog stays until onPostExecute dismisses it.
            progressD.setCancelable(false);
            progressD.show();

        }

        @Override
        public String doInBackground(Void... voids) {
            try {
                // uploadTodo turns an empty or failed exchange into an error JSON built from the
                // network_error string, so isSuccessResponse gets text even when the request
                // failed.
                response = uploadTodo();

                success = AppUtils.isSuccessResponse(response);
                return response;
            } catch (Exception e) {
                Logger.logError(TAG, e);
                return null;
            }
        }

        public final String uploadTodo() {
            try {

                Logger.logDebug(TAG, "apiUploadFileWithParameters() called");
                BasicHttpParams httpParameters = new BasicHttpParams();
                // 15 * 60 * 1000 = 900000 ms, a 15-minute limit on opening the connection; no
                // socket read timeout is set here.
                HttpConnectionParams.setConnectionTimeout(httpParameters, 15 * 60 * 1000);

                HttpClient httpClient = new DefaultHttpClient(httpParameters);
                String url = "https://portal.example/api/customtodo/record";
                // The fixed URL goes through ApiClient.resolveUrl before use, and the auth token
                // from preferences is sent as a Bearer header.
                HttpPost httpPost = new HttpPost(unnamed.ApiClient.resolveUrl(url));
                httpPost.addHeader("Authorization", "Bearer " + ApplicationLoader.getInstance().getPreferences().getAuthToken());
                httpPost.addHeader("ApplicationID", "com.example.todo");
                httpPost.addHeader("ApplicationVersion", "1.3.2");
                httpPost.addHeader("Platform", "Android");
                String responseString = null;

                // Built in browser-compatible mode with UTF-8, and a null boundary argument; the
                // listener reports the bytes written so far.
                ProgressMultipartEntity entity = new ProgressMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE,
                        null,
                        Charset.forName("UTF-8"),
                        new ProgressMultipartEntity.ProgressListener() {
                            @Override
                            public void onProgress(long num) {
                                // The float division keeps fractions. Example: 2,500,000 of
                                // 10,000,000 bytes gives 0.25 * 100 = 25.
                                int percent = (int) ((num / (float) totalSize) * 100);
                                publishProgress(percent);
                            }
                        });

                // Errors inside this block are logged and leave responseString null, which the
                // code after it turns into the error JSON.
                try {
                    entity.addPart("accessToken", new StringBody(ApplicationLoader.getInstance().getPreferences().getAccessToken()));
                    entity.addPart("EmployeeEmailAddress", new StringBody(ApplicationLoader.getInstance().getPreferences().getEmailAddress()));
                    entity.addPart("EmployeeID", new StringBody(ApplicationLoader.getInstance().getPreferences().getEmployeeId()));
                    entity.addPart("ModuleID", new StringBody(moduleId));

                    entity.addPart("BroadcastID", new StringBody(mData.getBroadcastID()));
                    entity.addPart("Description", new StringBody(mData.getDescription()));
                    entity.addPart("Title", new StringBody(mData.getTitle()));
                    entity.addPart("ReporteeRemark", new StringBody(remarkEditText.getText().toString().trim()));

                    // Each attachment adds a File[i] part plus one FileNumber part and one
                    // FileType part. Three files give File[0] to File[2], with FileNumber and
                    // FileType each repeated three times, and FileType is always "other".
                    for (int i = 0; i < captures.size(); i++) {
                        Logger.logDebug(TAG, "File data:" + captures.get(i).getmFilePath() + " data:" + new Gson().toJson(captures.get(i)));
                        File sourceFile = new File(captures.get(i).getmFilePath());

                        entity.addPart("File[" + i + "]", new FileBody(sourceFile));
                        Logger.logDebug(TAG, "other");
                        entity.addPart("FileNumber", new StringBody(String.valueOf(i)));
                        entity.addPart("FileType", new StringBody("other"));
                    }

                    // The length is read after every part has been added and before sending,
                    // because progress callbacks fire while the body is written.
                    totalSize = entity.getContentLength();
                    httpPost.setEntity(entity);

                    // Making server call
                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity responseEntity = response.getEntity();
                    // The status code is only logged. The body is read whatever the status, and
                    // success is judged later from its content.
                    int statusCode = response.getStatusLine().getStatusCode();
                    Logger.logDebug(TAG, " statusCode " + statusCode + " " + response.getStatusLine().getReasonPhrase());

                    responseString = EntityUtils.toString(responseEntity);

                } catch (ClientProtocolException e) {
                    Logger.logError(TAG, e);
                } catch (IOException e) {
                    Logger.logError(TAG, e);
                } catch (Exception e) {
                    Logger.logError(TAG, e);
                } finally {
                    // Shutting down in finally releases the client's connections whether the call
                    // returned or threw.
                    httpClient.getConnectionManager().shutdown();
                }

                Logger.logDebug(TAG, "Response:: " + responseString);
                if (!TextUtils.isEmpty(responseString)) {
                    return responseString;
                } else {
                    return JsonBuilder.buildErrorResponse(ApplicationLoader.getAppContext().getResources().getString(R.string.network_error)).toString();
                }
            } catch (Exception e) {
                return JsonBuilder.buildErrorResponse(ApplicationLoader.getAppContext().getResources().getString(R.string.network_error)).toString();
            }
        }

        @Override
        public void onPostExecute(String results) {
            super.onPostExecute(results);
            try {
                // The dialog is dismissed before either outcome is shown.
                if (progressD != null) {
                    progressD.dismiss();
                }
                if (success) {
                    showResultAndExit(response);
                } else {
                    // The message shown comes from AppUtils.getErrorMessage applied to the raw
                    // response.
                    errorMessage = AppUtils.getErrorMessage(response);
                    AppUtils.showSnackbar(CustomTodoDetailActivity.this, containerView, errorMessage, DialogStyles.ALERT);
                }

            } catch (Exception e) {
                Logger.logError(TAG, e);
            }
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            Logger.logDebug("progress", ": " + values[0]);
            // Runs on the UI thread with the percentage sent by publishProgress.
            progressD.setProgress(values[0]);
        }
    }

    public final void showResultAndExit(String todoResult) {

        try {
            if (!TextUtils.isEmpty(todoResult)) {
                // The to-do is marked with the read action before the form is cleared.
                BroadcastStats.markBroadcastRead(mData.getBroadcastID(), mData.getModuleID(),
                        mData.getType(), Actions.getInstance().getRead(), "");

                // Resets the attachments, the counts and the remark, so nothing from this
                // submission remains if the screen stays visible.
                captures.clear();
                refreshAttachments();
                updateAttachmentCounts();
                remarkEditText.setText("");
                // The dialog's positive button leaves through onBackPressed, so the notification
                // redirect applies.
                ActivityNavigator.showSuccessDialog(CustomTodoDetailActivity.this, AppUtils.getResponseMessage(todoResult), new AlertDialog2.DialogListener() {
                    @Override
                    public void onPositive(AlertDialog2 alertDialog) {
                        onBackPressed();
                    }
                });

            }
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }

    public final void removeAttachment(final int position) {
        // runOnUiThread allows calls from any thread; on the UI thread the Runnable runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An int argument selects remove-by-index. An index out of range throws, is
                    // logged, and leaves the list unchanged.
                    captures.remove(position);
                    refreshAttachments();
                } catch (Exception e) {
                    Logger.logError(TAG, e);
                }
            }
        });
    }

    public final void showTutorial() {
        try {
            AdsHelper.getInstance(this).show(this, this, toolbar, submitButton);
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }

    public final void parseAttachments() {
        try {
            String attachmentValue = mData.getAttachments();
            Logger.logDebug(TAG, " attachmentValue:" + attachmentValue);
            if (!TextUtils.isEmpty(attachmentValue)) {
                try {
                    JsonParser parser = new JsonParser();
                    // The value must be a JSON array. Anything else throws before the clear below,
                    // so captures keep their earlier contents.
                    JsonArray array = parser.parse(attachmentValue).getAsJsonArray();
                    if (captures == null) {
                        captures = new ArrayList<>();
                    }
                    // Clearing before the fill stops a repeated parse from duplicating entries.
                    captures.clear();
                    for (JsonElement element : array) {
                        Capture capture = new Capture();
                        capture.dataSetter(element.getAsJsonObject());
                        captures.add(capture);
                    }
                    Logger.logDebug(TAG, " attachmentValue mArrayListCapture:" + captures.size());
                } catch (Exception e) {
                    Logger.logError(TAG, e);
                }
            }
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }

    public final void updateAttachmentCounts() {
        try {
            if (captures != null && captures.size() > 0) {
                int images = 0;
                int videos = 0;
                int others = 0;
                int audios = 0;
                for (int i = 0; i < captures.size(); i++) {
                    // The kind is judged from the extension of the local path, found after the
                    // last dot as in showFormAttacher.
                    String fileExtension = captures.get(i).getmFilePath().substring(captures.get(i).getmFilePath().lastIndexOf(".") + 1,
                            captures.get(i).getmFilePath().length());
                    // Example: a.pdf, b.JPG, c.mp3 and d.mov give others 1, images 1, audios 1 and
                    // videos 0. The match ignores case, and d.mov falls in no group, so it is
                    // counted nowhere.
                    if (fileExtension.equalsIgnoreCase("xls") || fileExtension.equalsIgnoreCase("xlsx")
                            || fileExtension.equalsIgnoreCase("ppt") || fileExtension.equalsIgnoreCase("pptx")
                            || fileExtension.equalsIgnoreCase("pdf") || fileExtension.equalsIgnoreCase("doc")
                            || fileExtension.equalsIgnoreCase("docx")) {
                        others += 1;
                    } else if (fileExtension.equalsIgnoreCase("jpg") || fileExtension.equalsIgnoreCase("jpeg")
                            || fileExtension.equalsIgnoreCase("png")) {
                        images += 1;
                    } else if (fileExtension.equalsIgnoreCase("mp3")) {
                        audios += 1;
                    } else if (fileExtension.equalsIgnoreCase("mp4")) {
                        videos += 1;
                    }
                }
                // Each badge is shown only with a count above zero, so a kind that has no files
                // shows no badge.
                if (audios > 0) {
                    audioCountView.setVisibility(View.VISIBLE);
                    audioCountView.setText(String.valueOf(audios));
                } else {
                    audioCountView.setVisibility(View.GONE);
                }
                if (images > 0) {
                    imageCountView.setVisibility(View.VISIBLE);
                    imageCountView.setText(String.valueOf(images));
                } else {
                    imageCountView.setVisibility(View.GONE);
                }
                if (videos > 0) {
                    videoCountView.setVisibility(View.VISIBLE);
                    videoCountView.setText(String.valueOf(videos));
                } else {
                    videoCountView.setVisibility(View.GONE);
                }
                if (others > 0) {
                    otherCountView.setVisibility(View.VISIBLE);
                    otherCountView.setText(String.valueOf(others));
                } else {
                    otherCountView.setVisibility(View.GONE);
                }
            } else {
                audioCountView.setVisibility(View.GONE);
                videoCountView.setVisibility(View.GONE);
                otherCountView.setVisibility(View.GONE);
                imageCountView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }

    public final void startFilePicker() {
        // When storage permission is missing, this only asks for permissions and returns; the user
        // must tap again after granting.
        if (ActivityNavigator.needsRuntimePermissions() && ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions();
            return;
        }
        Intent intent1 = new Intent(this, FileManagerActivity.class);
        // The picked file comes back under PICK_FILE_REQ, read from the SelectedFiles extra in
        // onActivityResult.
        startActivityForResult(intent1, PICK_FILE_REQ);
        ActivityNavigator.applyEnterTransition(CustomTodoDetailActivity.this);
    }

    public final void startAudioPicker() {
        Intent intent = new Intent();
        // No permission is checked for the audio picker; its result arrives under PICK_AUDIO_REQ.
        intent.setType("audio/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, PICK_AUDIO_REQ);
    }


    public final void startCapture(String type) {
        try {
            if (ActivityNavigator.needsRuntimePermissions() && ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions();
                return;
            }

            Intent cameraIntent;

            // Only "video", in any case, records video; every other type takes a photo.
            if (type.equalsIgnoreCase("video")) {

                // No output file is given for video, so onActivityResult reads the recording's
                // location from the returned data URI.
                cameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                startActivityForResult(cameraIntent, CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);

            } else {
                File photoFile = createImageFile();
                // The path is kept before launching, because onActivityResult may get no data back
                // when EXTRA_OUTPUT is set.
                cameraImagePath = photoFile.getAbsolutePath();

                if (ActivityNavigator.needsFileProvider()) {
                    // FileProvider requires this authority to match a provider declared in the
                    // manifest.
                    cameraImageUri = FileProvider.getUriForFile(this, "com.application.fileprovider", photoFile);
                } else {
                    cameraImageUri = Uri.fromFile(photoFile);
                }

                cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                startActivityForResult(cameraIntent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);

            }


            // The attach dialog is closed only after the camera app has been launched.
            attachDialogFragment.dismiss();

        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }

    public final void startMediaPicker(String type) {
        try {
            Intent attachIntent = new Intent(Intent.ACTION_PICK);
            switch (type) {
                case "image":
                    attachIntent.setType("image/*");
                    startActivityForResult(attachIntent, PICK_IMAGE_REQ);

                    break;
                case "video":
                    attachIntent.setType("video/*");
                    startActivityForResult(attachIntent, PICK_VIDEO_REQ);
                    break;
                default:
                    // An unknown type returns at once, without opening anything or dismissing the
                    // dialog.
                    return;
            }
            attachDialogFragment.dismiss();
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            // Leaves through finish rather than onBackPressed, so the notification redirect is
            // skipped here.
            finish();
            ActivityNavigator.applyExitTransition(CustomTodoDetailActivity.this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Stops any attachment playback when the screen leaves the foreground.
            attachmentAdapter.stopAudio();
        } catch (Exception e) {
            // nothing to stop when playback was never started
        }
    }

    public final PopupMenuDialog createPopupMenu(final String type, String title, int resId) {
        PopupMenuDialog.Builder builder = new PopupMenuDialog.Builder(activity);
        builder.setIcon(null);
        builder.setTitle(title);
        builder.setMenu(resId);
        PopupMenuDialog popupDialog = builder.build();
        Menu menu = popupDialog.getMenu();
        // The menu resource must supply at least two items: item 0 starts the camera and item 1
        // opens the gallery.
        SpannableString spannableString1 = new SpannableString(menu.getItem(0).getTitle());

        SpannableString spannableString2 = new SpannableString(menu.getItem(1).getTitle());

        // Each title is grayed across its full length; the 0 flag is the span's flags argument.
        spannableString1.setSpan(new ForegroundColorSpan(Color.GRAY), 0, spannableString1.length(), 0);
        spannableString2.setSpan(new ForegroundColorSpan(Color.GRAY), 0, spannableString2.length(), 0);

        menu.getItem(0).setTitle(spannableString1);
        menu.getItem(1).setTitle(spannableString2);

        menu.getItem(0).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // startCapture may dismiss the dialog itself; dismissDialog checks for null and
                // catches errors of its own.
                startCapture(type);
                dismissDialog();
                return true;
            }
        });

        menu.getItem(1).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                startMediaPicker(type);
                dismissDialog();
                return true;
            }
        });
        return popupDialog;
    }

    public final void dismissDialog() {
        try {
            if (attachDialogFragment != null) {
                attachDialogFragment.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showFragmentDialog(String type, String title, int resId) {
        try {
            if (!isDialogShowing) {
                // Any earlier dialog is dismissed and discarded, so each tap builds a new one with
                // the current type, title and menu.
                if (attachDialogFragment != null) {
                    attachDialogFragment.dismiss();
                }
                attachDialogFragment = null;

                if (attachDialogFragment == null) {
                    attachDialogFragment = new AttachDialogFragment(this, type, title, resId);
                }
                attachDialogFragment.show(getFragmentManager(), "dialog");
                isDialogShowing = false;
            }
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored entirely: nothing is added, refreshed or
        // dismissed.
        if (resultCode == Activity.RESULT_OK) {
            try {
                if ((requestCode == PICK_IMAGE_REQ)
                        || requestCode == PICK_VIDEO_REQ
                        || (requestCode == PICK_AUDIO_REQ)) {

                    // Gallery picks and audio picks both come back as URIs that
                    // AppUtils.getPathFromUri turns into file paths.
                    String mPicturePath = AppUtils.getPathFromUri(data.getData());
                    String name = mPicturePath.substring(mPicturePath.lastIndexOf(".") + 1, mPicturePath.length());

                    if (!TextUtils.isEmpty(mPicturePath)) {
                        File file = new File(mPicturePath);
                        // A missing or empty file shows the not-found snackbar instead of being
                        // added.
                        if (file.length() > 0) {
                            Capture capture = new Capture();
                            capture.setmFilePath(mPicturePath);
                            String fileSizeText = AppUtils.formatFileSize(file.length());
                            capture.setmFileSize(fileSizeText);
                            capture.setmFileThumbnailPath(name);
                            captures.add(capture);

                        } else {
                            AppUtils.showSnackbar(this, containerView, getString(R.string.file_not_found_message), DialogStyles.ALERT);
                        }
                    }

                } else if (requestCode == CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE) {
                    // The video app may return no data, in which case nothing is added.
                    if (data != null) {
                        Uri uri = data.getData();
                        String mVideoPath = AppUtils.getPathFromUri(uri);
                        if (!TextUtils.isEmpty(mVideoPath)) {
                            String name = mVideoPath.substring(mVideoPath.lastIndexOf(".") + 1, mVideoPath.length());
                            Capture capture = new Capture();
                            capture.setmFilePath(mVideoPath);
                            String fileSizeText = AppUtils.formatFileSize(new File(mVideoPath).length());
                            capture.setmFileSize(fileSizeText);
                            capture.setmFileThumbnailPath(name);
                            captures.add(capture);
                        }
                    }

                } else if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
                    String mPicturePath = AppUtils.getPathFromUri(cameraImageUri);
                    // When needsFileProvider is true, the path stored in startCapture replaces the
                    // path resolved from the URI.
                    if (ActivityNavigator.needsFileProvider()) {
                        mPicturePath = cameraImagePath;
                    }
                    String name = mPicturePath.substring(mPicturePath.lastIndexOf(".") + 1, mPicturePath.length());
                    Log.d("mPicturePath", ":" + mPicturePath);
                    if (!TextUtils.isEmpty(mPicturePath)) {
                        Capture capture = new Capture();
                        capture.setmFilePath(mPicturePath);
                        String fileSizeText = AppUtils.formatFileSize(new File(mPicturePath).length());
                        capture.setmFileSize(fileSizeText);
                        capture.setmFileThumbnailPath(name);
                        captures.add(capture);
                    }

                } else if (requestCode == PICK_FILE_REQ) {
                    if (resultCode == RESULT_OK) {
                        String mPicturePathUri = AppUtils.getPathFromUri(data.getData());

                        // Only when getPathFromUri gives no path is a file added, and then only
                        // the first entry of the SelectedFiles list.
                        if (TextUtils.isEmpty(mPicturePathUri)) {
                            Bundle bundle = data.getExtras();

                            ArrayList<String> f = bundle.getStringArrayList("SelectedFiles");

                            String mPicturePath = f.get(0);
                            String name = mPicturePath.substring(mPicturePath.lastIndexOf(".") + 1, mPicturePath.length());
                            Capture capture = new Capture();
                            capture.setmFilePath(mPicturePath);
                            String fileSizeText = AppUtils.formatFileSize(new File(mPicturePath).length());
                            capture.setmFileSize(fileSizeText);
                            capture.setmFileThumbnailPath(name);
                            captures.add(capture);

                        }
                    }
                }
                // Runs after any successful result, so the list, the counts and the attach dialog
                // are brought up to date together.
                refreshAttachments();
                updateAttachmentCounts();

                dismissDialog();
            } catch (Exception e) {
                Logger.logError(TAG, e);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first; the module screen below is then started only for the
        // notification case.
        super.onBackPressed();
        try {
            if (fromNotification) {
                // The module screen intent is built from the moduleId field and from the to-do's
                // group, group ID and tag ID.
                startActivity(AppUtils.buildModuleIntent(this, "CustomTodoEmployee", moduleId,
                        mData.getGroupType(), mData.getGroupID(), mData.getTagID()));
            }
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }

    public static File createImageFile() {
        File imageFile;
        // The folder lies under the public Pictures directory and is created when missing; null is
        // returned when it cannot be made.
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                StoragePaths.IMAGE_FOLDER_NAME);
        if (!storageDir.exists()) {
            if (!storageDir.mkdirs()) {
                Log.d(TAG, "Oops! Failed create " + StoragePaths.IMAGE_FOLDER_NAME + " directory");
                return null;
            }
        }

        // The yyyyMMdd_HHmmss stamp gives names like IMG_<8 digits>_<6 digits>.jpg, so two shots
        // in the same second get the same name. Only the path is built; the camera writes the
        // file.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        imageFile = new File(storageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        return imageFile;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera target URI and path if the activity is recreated while the camera app
        // is in front.
        outState.putParcelable("file_uri", cameraImageUri);
        outState.putString("image_path", cameraImagePath);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the camera target saved in onSaveInstanceState, so a result that arrives after
        // recreation still finds its file.
        cameraImageUri = savedInstanceState.getParcelable("file_uri");
        cameraImagePath = savedInstanceState.getString("image_path");
    }

    public final void setAttachmentListVisible(boolean isVisible) {
        try {
            // The flag works in reverse: true hides the list and false shows it.
            if (isVisible) {
                attachmentList.setVisibility(View.GONE);
            } else {
                attachmentList.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }

    public final void applyApprovalState(String stringIsApproved) {
        try {
            Logger.logDebug(TAG, stringIsApproved + " :: stringIsApproved");
            String broadcastID = mData.getBroadcastID();
            // "0", "null" and "" mean Assigned, while "1", "2" and "3" mean Submitted, Approved
            // and Rejected. Any other value leaves the badge as it is and stores nothing.
            if (stringIsApproved.equalsIgnoreCase("0")
                    || stringIsApproved.equalsIgnoreCase("null")
                    || stringIsApproved.equalsIgnoreCase("")) {
                statusBadge.setText("Assigned");
                statusBadge.setVisibility(View.VISIBLE);
                statusBadge.setBackground(ContextCompat.getDrawable(context, R.drawable.badge_assigned));
                // Each recognised state is stored through BroadcastDataLoader under moduleId and
                // the broadcast ID.
                BroadcastDataLoader.updateApprovalStatus(activity, moduleId, broadcastID, "0");
            } else if (stringIsApproved.equalsIgnoreCase("1")) {
                statusBadge.setVisibility(View.VISIBLE);
                statusBadge.setText("Submitted");
                // Assigned and Submitted share one badge drawable and differ only in their text.
                statusBadge.setBackground(ContextCompat.getDrawable(context, R.drawable.badge_assigned));
                BroadcastDataLoader.updateApprovalStatus(activity, moduleId, broadcastID, "1");
            } else if (stringIsApproved.equalsIgnoreCase("2")) {
                statusBadge.setVisibility(View.VISIBLE);
                statusBadge.setText("Approved");
                statusBadge.setBackground(ContextCompat.getDrawable(context, R.drawable.badge_approved));
                BroadcastDataLoader.updateApprovalStatus(activity, moduleId, broadcastID, "2");

                // Disable capture card here
                attachLimitLabel.setVisibility(View.GONE);
                actionLayout.setVisibility(View.GONE);
                submitButton.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(mData.getReporteeRemark())) {
                    remarkEditText.setText(mData.getReporteeRemark());
                    // setSelection puts the cursor after the last character of the prefilled
                    // remark.
                    remarkEditText.setSelection(mData.getReporteeRemark().length());
                }
                remarkEditText.setEnabled(false);

                setupCaptureList();

            } else if (stringIsApproved.equalsIgnoreCase("3")) {
                statusBadge.setVisibility(View.VISIBLE);
                statusBadge.setText("Rejected");
                statusBadge.setBackground(ContextCompat.getDrawable(context, R.drawable.badge_rejected));
                BroadcastDataLoader.updateApprovalStatus(activity, moduleId, broadcastID, "3");
                if (!TextUtils.isEmpty(mData.getReporteeRemark())) {
                    remarkEditText.setText(mData.getReporteeRemark());
                    remarkEditText.setSelection(mData.getReporteeRemark().length());
                }
                // Rejected keeps the remark editable and submit visible, so the to-do can be sent
                // again.
                remarkEditText.setEnabled(true);

            }
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }

    public final void launchDetail(Intent detailIntent) {
        try {
            // These extras are added to every detail intent, and moduleId here comes from
            // mData.getModuleID, not from the moduleId field.
            detailIntent.putExtra("position", 0);
            detailIntent.putExtra("universal_object", mData);
            detailIntent.putExtra("id", mData.getBroadcastID());
            detailIntent.putExtra("moduleId", mData.getModuleID());
            detailIntent.putExtra("title", AppUtils.getModuleTitle("" + mData.getModuleID()));
            detailIntent.putExtra("category", "mobcast");
            startActivity(detailIntent);
            ActivityNavigator.applyEnterTransition(activity);
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }

    /**
     * Builds its dialog through the host's createPopupMenu, so it keeps a reference to the
     * activity that created it. When the framework re-creates it with the activity, it takes
     * type, label and menu from its saved state and the new activity from getActivity(), whose
     * attachDialogFragment it becomes.
     */
    public static class AttachDialogFragment extends DialogFragment {

        /**
         * These three are all the fragment needs to rebuild its menu, and onSaveInstanceState
         * keeps them.
         */
        public String type;
        public String label;
        public int menuResId;
        public CustomTodoDetailActivity host;

        /**
         * The framework calls this no-argument constructor when it re-creates the fragment, and
         * the fields are then restored from the saved state.
         */
        public AttachDialogFragment() {
        }

        public AttachDialogFragment(CustomTodoDetailActivity host, String type, String label, int menuResId) {
            this.type = type;
            this.label = label;
            this.menuResId = menuResId;
            this.host = host;

        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // A non-null bundle means the framework re-created this fragment, so its fields come
            // from the saved state rather than from the constructor.
            if (savedInstanceState != null) {
                type = savedInstanceState.getString("type");
                label = savedInstanceState.getString("label");
                menuResId = savedInstanceState.getInt("menuResId");
                host = (CustomTodoDetailActivity) getActivity();
                host.attachDialogFragment = this;
            }
            // host is set either by the constructor or by the restore branch above, and
            // createPopupMenu needs it.
            return host.createPopupMenu(type, label, menuResId);
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Saves exactly the keys that onCreateDialog reads back after recreation.
            outState.putString("type", type);
            outState.putString("label", label);
            outState.putInt("menuResId", menuResId);
        }

    }
}
