/*
 * Lets a user compose a post for one module (a subject, a description of up to 500 characters and
 * up to five attachments) and uploads it as a multipart HTTP POST. onCreate looks up the views,
 * reads the module id and per-type size limits from preferences, fills the subject spinner and
 * creates the list adapter, while onResume wires the click and text listeners. The add tiles open
 * a picker, camera, file manager or recorder, each with its own request code, and onActivityResult
 * turns a returned file into a Capture entry in the shared attachments list after checking its
 * size. Each change to that list is followed by refreshAttachmentView and updateCountLabels, so
 * the list and the per-type badges match it. submit validates the title and runs UploadTask, which
 * sends the fields and files off the UI thread and resets the form on success.
 */
package com.application.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.beans.Capture;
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
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import unnamed.PermissionHelper;
import unnamed.StoragePaths;
import com.google.gson.Gson;
import unnamed.RecordAudioDialog;
import androidx.core.app.ActivityCompat;
import unnamed.MenuDialog;
import com.google.gson.JsonArray;
import unnamed.AttachmentItems;
import unnamed.DialogStyles;
import unnamed.AdsHelper;
import unnamed.LocaleWrapper;
import unnamed.AttachmentAdapter;
import com.google.gson.JsonObject;
import unnamed.AppUtils;
import com.google.gson.JsonParser;
import unnamed.Logger;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import unnamed.BaseActivity2;
import unnamed.JsonBuilder;
import unnamed.ProgressMultipartEntity;
import unnamed.ActivityNavigator;

public class CaptureActivity extends BaseActivity2 {
    /**
     * Submit button, which is also passed to AdsHelper.show in showMenu.
     */
    public AppCompatButton mAppCompatButton;
    public Intent mIntent;
    public RecyclerView mRecyclerView;
    public FrameLayout mRootView, mImageLayout, mDocumentLayout, mCameraLayout, mAudioLayout;
    public static final String TAG = CaptureActivity.class.getSimpleName();
    /**
     * The menu dialog for the image or video tile. It is replaced on each showAttachDialog call
     * and dismissed by openCamera, openPicker and dismisDialog.
     */
    public AttachDialog attachDialog;
    /**
     * Output URI handed to the camera for a still photo in openCamera and read back for request
     * code 1002. It is saved in onSaveInstanceState.
     */
    public Uri fileUri;
    public ImageView mBackIMageView;

    public AttachmentAdapter mAdapter;
    public AttachmentItems attachmentItems;
    /**
     * Module id from the launching intent's moduleId extra, or null when the extra is missing. It
     * keys the size limits, the subject list, the toolbar title and the ModuleID upload field.
     */
    public String mModuleId;
    /**
     * Subject choices for the spinner, with the placeholder at index 0. loadSubjects rebuilds it,
     * and the spinner listener indexes it by the selected position.
     */
    public ArrayList<String> spinnerList = new ArrayList<>();
    public FloatingActionButton mFloatingActionButton;
    public RecordAudioDialog recordAudioDialog;
    public AppCompatEditText mDescriptionInput;
    public AppCompatTextView mMessageLabel, mAudioMaxSizeLabel, mDocumentMaxSizeLabel, mVideoMaxSizeLabel, mImageMaxSizeLabel;
    public AppCompatTextView mToolbarTitle, mImageCountLabel, mVideoCountLabel;
    public AppCompatTextView mOtherCount, mAudioCountLabel;
    public AppCompatTextView mClearButton;
    public NestedScrollView mNestedScrollView;

    public AppCompatSpinner mSpinner;
    public AppCompatEditText mAppCompatEditText;
    /**
     * Per-type size limits in megabytes, read from preferences in readIntent. A value of 0 means
     * no limit, because every check first requires a value above 0.
     */
    public long mImageMaxFileSize = 0, mVideoMaxFileSize = 0, mFileMaxFileSize = 0, mAudioMaxFileSize = 0;
    /**
     * Files chosen for the post, in the order they were added. The adapter, the count badges, the
     * five-file cap and the upload all use this one list.
     */
    public ArrayList<Capture> attachments = new ArrayList<>();
    public Toolbar mToolbar;
    public boolean isDialogShowing = false;

    public Activity mActivity;
    public AppCompatTextView mAttachTitle;
    /**
     * Absolute path of the file the camera writes a still photo to. It replaces the path resolved
     * from fileUri when a FileProvider URI was created, and it is saved across recreation.
     */
    public String picturePath;
    /**
     * Set in initViews, and read through getContextFor when UploadTask builds its progress dialog.
     */
    public Context mContext;

    /**
     * The setup steps run in a fixed order. The views must exist before readIntent fills the
     * spinner and before the size labels are extended, and mModuleId must be read before the
     * toolbar title is built. The adapter must be created before initAdapterClick and
     * refreshAttachmentView use it. One try covers every step, so an exception stops all the steps
     * after it. Click and text listeners are set in onResume, not here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        try {

            initActivity();
            initViews();
            readIntent();
            initTooblar();
            inflateMaxFileSize();
            setLayoutManager();
            setAttachmentAdapter();
            initAdapterClick();
            inflateFileTypeFrames();
            refreshAttachmentView();
            requestPermission();
            showMenu();

        } catch (Exception ex) {
            Logger.error(TAG, ex);
        }
    }


    /**
     * When ActivityNavigator.shouldWrapContext returns true, the base context is passed through
     * LocaleWrapper.wrap before the activity uses it. Otherwise the given context is used as it
     * is.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        try {
            super.attachBaseContext(ActivityNavigator.shouldWrapContext() ? LocaleWrapper.wrap(newBase) : newBase);
        } catch (Exception ex) {
            Logger.error(TAG, ex);
        }
    }

    /**
     * Shows the attach menu for a tile. Any dialog already held is dismissed and a new
     * AttachDialog is built for the type, label and menu resource, so attachDialog refers to the
     * dialog on screen. type is later passed to openCamera or openPicker, where image and video
     * are the values acted on.
     */
    public final void showAttachDialog(String type, String label, int id) {
        try {
            if (!isDialogShowing) {
                if (attachDialog != null) {
                    attachDialog.dismiss();
                }

                attachDialog = null;
                if (attachDialog == null) {
                    attachDialog = new AttachDialog(CaptureActivity.this, type, label, id);
                }
                attachDialog.show(getFragmentManager(), "dialog");
                isDialogShowing = false;
            }
        } catch (Exception ex) {
            Logger.error(TAG, ex);
        }

    }

    /**
     * Permission outcomes are not acted on here. openCamera and openFileManager check their
     * permission again each time they run and call requestPermission while it is still missing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        int grantResult = 0;
        if (grantResults.length > 0) {
            grantResult = grantResults[0];
        }
    }

    /**
     * Listeners are added here rather than in onCreate, once onCreate has found every view they
     * touch.
     */
    @Override
    public void onResume() {
        super.onResume();
        setListeners();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // fileUri and picturePath survive recreation of the activity while the camera app is in
        // front, so the 1002 result can still find the photo.
        fileUri = savedInstanceState.getParcelable("file_uri");
        picturePath = savedInstanceState.getString("picture_path");
    }

    /**
     * Keeps the camera target across a recreation of the activity. onRestoreInstanceState reads
     * back the same two keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("file_uri", fileUri);
        outState.putString("picture_path", picturePath);
    }

    /**
     * Hands the activity, toolbar and submit button to AdsHelper. A failure is logged and leaves
     * the form usable.
     */
    public final void showMenu() {
        try {
            AdsHelper adsHelper = AdsHelper.getInstance(this);
            adsHelper.show(this, this, mToolbar, mAppCompatButton);

        } catch (Exception ex) {
            Logger.error(TAG, ex);
        }
    }

    /**
     * Pushes the attachments list into the adapter and shows the list only when it holds at least
     * one entry. When the list is empty or null, the adapter gets a fresh empty list and the
     * RecyclerView is hidden. forceLayout marks the scroll view for a new layout pass, since the
     * height of the list inside it changes.
     */
    public final void refreshAttachmentView() {
        try {
            if (attachments != null && attachments.size() > 0) {
                mAdapter.setItems(attachments);
                hideShowNoDataLabel(false);
            } else {
                hideShowNoDataLabel(true);
                mAdapter.setItems(new ArrayList<Capture>());
            }
            mNestedScrollView.forceLayout();
        } catch (Exception ex) {
            Logger.error(TAG, ex);
        }
    }

    /**
     * Does anything only when ActivityNavigator.needsRuntimePermission returns true. If two or
     * more of the storage, audio and camera permissions are missing, they are all requested
     * together under code 1234. Otherwise the missing one is found by checking audio, then
     * storage, then camera, where a nonzero result means not granted (PERMISSION_GRANTED is 0).
     * Example: with only CAMERA missing, missing.size() is 1, so the chain reaches its last branch
     * and requests CAMERA alone.
     */
    public final void requestPermission() {
        try {
            if (ActivityNavigator.needsRuntimePermission()) {
                ArrayList<String> missing = PermissionHelper.missingPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
                if (missing.size() > 1) {
                    ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), 1234);
                } else if ((ContextCompat.checkSelfPermission(CaptureActivity.this, Manifest.permission.RECORD_AUDIO) != 0)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1234);
                } else if ((ContextCompat.checkSelfPermission(CaptureActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != 0)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1234);
                } else if ((ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != 0)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1234);
                }
            }
        } catch (Exception ex) {
            Logger.error(TAG, ex);
        }

    }

    /**
     * Dismisses the held attach dialog if there is one. The reference is kept, so the next
     * showAttachDialog dismisses it again before replacing it.
     */
    public final void dismisDialog() {
        try {
            if (attachDialog != null) {
                attachDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The four size limits are read only when the intent carries a moduleId extra; without it they
     * stay 0, which means no limit. loadSubjects runs whenever the id is non-empty, so this must
     * come after initViews has found the spinner and the title input.
     */
    public final void readIntent() {
        mIntent = getIntent();
        try {
            if (mIntent != null && mIntent.hasExtra("moduleId")) {
                mModuleId = mIntent.getStringExtra("moduleId");
                Logger.debug(TAG, "mModuleId : " + mModuleId);
                mImageMaxFileSize = ApplicationLoader.getInstance().getPreferences().getImageMaxSize(mModuleId);
                mVideoMaxFileSize = ApplicationLoader.getInstance().getPreferences().getVideoMaxSize(mModuleId);
                mFileMaxFileSize = ApplicationLoader.getInstance().getPreferences().getDocumentMaxSize(mModuleId);
                mAudioMaxFileSize = ApplicationLoader.getInstance().getPreferences().getAudioMaxSize(mModuleId);

            }
            if (!TextUtils.isEmpty(mModuleId)) {
                loadSubjects(mModuleId);
            }

        } catch (Exception ex) {
            Logger.error(TAG, ex);
        }
    }

    /**
     * Must run after readIntent, because the title text is built from mModuleId.
     */
    public final void initTooblar() {
        try {
            mToolbar = findViewById(R.id.toolbarLayout);
            mToolbarTitle = findViewById(R.id.title_label);
            mToolbarTitle.setText(AppUtils.getModuleName("Post", mModuleId));
            mBackIMageView = findViewById(R.id.back_button);
            setToolbar(mToolbar);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }

    }

    /**
     * Only looks up views and sets fixed text and typefaces. Every later setup step in onCreate
     * depends on the fields assigned here.
     */
    public final void initViews() {
        try {
            mContext = CaptureActivity.this;
            mActivity = this;
            mRootView = findViewById(R.id.rootLayout);
            mRecyclerView = findViewById(R.id.recycler_view);
            LinearLayout attachTitleLayout = findViewById(R.id.selectFileLayout);
            mSpinner = findViewById(R.id.select_prob_spinner);
            mAppCompatEditText = findViewById(R.id.title_input);
            mMessageLabel = findViewById(R.id.messageLabel);
            AppCompatTextView timerLabel = findViewById(R.id.timerLabel);
            AppCompatTextView extraLabel = findViewById(2131298507);
            LinearLayout extraLayout = findViewById(2131298214);
            findViewById(2131298559);
            AppCompatButton extraButton = findViewById(2131298165);
            mAudioMaxSizeLabel = findViewById(R.id.maxsizeAudioTextView);
            mDocumentMaxSizeLabel = findViewById(R.id.maxsizeDocsLabel);
            mVideoMaxSizeLabel = findViewById(R.id.maxsizeVideoLabel);
            mImageMaxSizeLabel = findViewById(R.id.maxsizeLabel);
            mClearButton = findViewById(R.id.clear_button);

            mAppCompatButton = findViewById(R.id.submit_post_button);
            mImageCountLabel = findViewById(R.id.image_count_label);
            mVideoCountLabel = findViewById(R.id.video_count_label);
            mOtherCount = findViewById(R.id.other_count_label);
            mAudioCountLabel = findViewById(R.id.audio_count_label);
            mNestedScrollView = findViewById(R.id.scroll_view);

            mDescriptionInput = findViewById(R.id.post_description_editext);
            mFloatingActionButton = findViewById(R.id.fab);

            mImageLayout = findViewById(R.id.imageLayout);
            mDocumentLayout = findViewById(R.id.documentLayout);
            mCameraLayout = findViewById(R.id.cameraLayout);
            mAudioLayout = findViewById(R.id.audioLayout);
            mAttachTitle = findViewById(R.id.textView2);
            // States the same cap of five that onClickListeners checks before any picker opens.
            mAttachTitle.setText("UPTO 5 ATTACHMENTS");
            AppUtils.applyTypeface(mAttachTitle);
            AppUtils.applyTypeface(mImageMaxSizeLabel);
            AppUtils.applyTypeface(mDocumentMaxSizeLabel);
            AppUtils.applyTypeface(mVideoMaxSizeLabel);
            AppUtils.applyTypeface(mAudioMaxSizeLabel);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }


    /**
     * Applies styleFrame to each of the four add tiles, whose click listeners are set in
     * onClickListeners.
     */
    public final void inflateFileTypeFrames() {
        try {
            styleFrame(mImageLayout);
            styleFrame(mDocumentLayout);
            styleFrame(mCameraLayout);
            styleFrame(mAudioLayout);
        } catch (Exception ex) {
            Logger.error(TAG, ex);
        }

    }

    /**
     * Lets the user choose any audio file through ACTION_GET_CONTENT. The result arrives in
     * onActivityResult under code 1010 and is checked against the audio size limit.
     */
    public final void openAudioPicker() {
        Intent intent = new Intent();
        intent.setType("audio/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 1010);
    }

    /**
     * Opens the in-app file browser under code 1004 when storage permission is held or not needed.
     * Otherwise it asks for permissions and opens nothing, so the user must tap the tile again.
     */
    public final void openFileManager() {
        if (ActivityNavigator.needsRuntimePermission() && (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != 0)) {
            requestPermission();
        } else {
            Intent intent = new Intent(this, FileManagerActivity.class);
            startActivityForResult(intent, 1004);
            ActivityNavigator.applyOpenTransition(this);
        }
    }

    /**
     * Runs from onResume, after onCreate has assigned every view these listeners touch.
     */
    public final void setListeners() {
        attachTextWatcher();
        onClickListeners();
    }

    /**
     * Each add path (the four tiles and the record button) first checks whether five attachments
     * are already held, and if so shows an alert instead of opening anything. The count is checked
     * when a picker opens, so the file it returns is added without another count check.
     */
    public final void onClickListeners() {
        mImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (attachments != null && attachments.size() >= 5) {
                    AppUtils.showMessage(CaptureActivity.this, mRootView, "Already attached maximum number of files!", DialogStyles.ALERT);
                } else {
                    // The image tile opens the attach menu with the image type: its first item
                    // opens the camera and its second the gallery picker.
                    showAttachDialog("image", getString(R.string.pick_image), R.menu.image_pop_menu);
                }
            }
        });

        mDocumentLayout.setOnClickListener(v -> {
            if (attachments != null && attachments.size() >= 5) {
                AppUtils.showMessage(CaptureActivity.this, mRootView, "Already attached maximum number of files!", DialogStyles.ALERT);
            } else {
                openFileManager();
            }
        });

        mCameraLayout.setOnClickListener(v -> {
            if (attachments != null && attachments.size() >= 5) {
                AppUtils.showMessage(CaptureActivity.this, mRootView, "Already attached maximum number of files!", DialogStyles.ALERT);
            } else {
                // The camera tile opens the same kind of menu with the video type and the video
                // menu, so both of its items lead to video capture or video picking.
                showAttachDialog("video", getString(R.string.pick_video), R.menu.video_camera_menu);
            }
        });

        mAudioLayout.setOnClickListener(v -> {
            if (attachments != null && attachments.size() >= 5) {
                AppUtils.showMessage(CaptureActivity.this, mRootView, "Already attached maximum number of files!", DialogStyles.ALERT);
            } else {
                openAudioPicker();
            }
        });

        mAppCompatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        mBackIMageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mFloatingActionButton.setOnClickListener(v -> {
            try {


                if (attachments != null && attachments.size() >= 5) {
                    AppUtils.showMessage(CaptureActivity.this, mRootView, "Already attached maximum number of files!", DialogStyles.ALERT);
                } else {

                    // A new recorder dialog is made on each tap. Its ATTACH button hands the
                    // recorded file path to addAttachment.
                    recordAudioDialog = RecordAudioDialog.newInstance("Record Audio");
                    recordAudioDialog.setMessage("Press for record");
                    recordAudioDialog.show(getFragmentManager(), "TAG");
                    recordAudioDialog.setPositiveButton("ATTACH", (path) -> {
                        addAttachment(path);
                    });
                }

            } catch (Exception e) {
                Logger.error(TAG, e);
            }
        });

        // Clears both inputs and all attachments. The refresh and the recount run after clearing,
        // so the hidden list and the badges match the empty state.
        mClearButton.setOnClickListener(v -> {
            try {
                if (attachments != null) {
                    attachments.clear();
                }
                refreshAttachmentView();
                updateCountLabels();
                mDescriptionInput.setText("");
                mAppCompatEditText.setText("");
            } catch (Exception ex) {
                Logger.error(TAG, ex);
            }
        });
    }

    /**
     * Runs after setLayoutManager has given the RecyclerView its layout manager. Nested scrolling
     * is turned off so the list scrolls with the enclosing NestedScrollView.
     */
    public final void setAttachmentAdapter() {
        mAdapter = new AttachmentAdapter(this, 0, attachmentItems);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.init();
        mRecyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * Handles only the delete button in a row: for an audio entry, playback is stopped first, then
     * the entry is removed and the badges are recounted. Other view ids match no case and do
     * nothing.
     */
    public final void initAdapterClick() {
        if (mAdapter != null) {
            mAdapter.setOnItemClickListener((View view, int pos) ->
            {
                try {
                    switch (view.getId()) {
                        case R.id.delete_menu_button:
                            try {
                                // stop playback before an audio attachment is removed
                                if (attachments.get(pos).getmFileThumbnailPath().equalsIgnoreCase("mp3")) {
                                    mAdapter.stopPlayback();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            // When called on the UI thread, as here, runOnUiThread runs its body
                            // at once, so updateCountLabels sees the shortened list.
                            removeAttachment(pos);
                            updateCountLabels();
                            break;
                    }
                } catch (Exception ex) {
                    Logger.error(TAG, ex);
                }
            });
        }
    }

    public final void setLayoutManager() {
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
    }


    /**
     * Runs the upload only when the network is available and the title is non-empty and differs,
     * ignoring case, from the spinner placeholder. The title input receives the spinner's selected
     * text, so leaving the spinner on Select Subject fills the title with that placeholder, and
     * this check turns it away.
     */
    public final void submit() {
        try {
            if (AppUtils.isNetworkAvailable()) {
                String title = mAppCompatEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(title)) {
                    if (title.equalsIgnoreCase("select subject")) {
                        AppUtils.showMessage(CaptureActivity.this, mRootView, "Please select subject!", DialogStyles.ALERT);
                        return;
                    }

                    // Uses the thread-pool executor when ActivityNavigator allows it, so the
                    // upload does not wait behind other AsyncTasks. Otherwise it uses plain
                    // execute().
                    if (ActivityNavigator.canUseThreadPoolExecutor()) {
                        new UploadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
                    } else {
                        new UploadTask().execute();
                    }

                } else if (!TextUtils.isEmpty(title)) {
                    return;
                } else {
                    AppUtils.showMessage(CaptureActivity.this, mRootView, "Please add subject!", DialogStyles.ALERT);
                }
            } else {
                AppUtils.showMessage(CaptureActivity.this, mRootView, getResources().getString(R.string.ip_connection_error), DialogStyles.ALERT);
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Appends each non-zero limit to the label text already set in the layout, so it must run
     * after initViews and readIntent, and only once. The limit is cast to int: a limit of 10 turns
     * a label into its own text followed by a line break and (Max 10 MB).
     */
    public final void inflateMaxFileSize() {
        if (mImageMaxFileSize > 0) {
            String imageSize = mImageMaxSizeLabel.getText().toString();
            mImageMaxSizeLabel.setText(imageSize + "\n (Max " + (int) mImageMaxFileSize + " MB)");
        }

        if (mVideoMaxFileSize > 0) {
            String videoSize = mVideoMaxSizeLabel.getText().toString();
            mVideoMaxSizeLabel.setText(videoSize + "\n (Max " + (int) mVideoMaxFileSize + " MB)");
        }

        if (mFileMaxFileSize > 0) {
            String docSize = mDocumentMaxSizeLabel.getText().toString();
            mDocumentMaxSizeLabel.setText(docSize + "\n (Max " + (int) mFileMaxFileSize + " MB)");
        }
        if (mAudioMaxFileSize > 0) {
            String audioSize = mAudioMaxSizeLabel.getText().toString();
            mAudioMaxSizeLabel.setText(audioSize + "\n (Max " + (int) mAudioMaxFileSize + " MB)");
        }
    }

    /**
     * Recounts the badges from scratch on each call, by the extension after the last dot, matched
     * without case. xls, xlsx, ppt, pptx, pdf, doc and docx count as other files; jpg, jpeg and
     * png as images; mp3 as audio; mp4 as video. Any other extension is counted nowhere. A badge
     * shows only when its count is above zero, and an empty or null list hides all four.
     */
    public final void updateCountLabels() {
        try {
            int mImageCount = 0;
            int mVideoCount = 0;
            int mOtherFileCount = 0;
            int mAudioFileCount = 0;

            if (attachments != null && attachments.size() > 0) {
                for (int i = 0; i < attachments.size(); i++) {
                    // A path with no dot gives a lastIndexOf of -1, so the whole path becomes the
                    // extension and matches none of the cases. Example: /files/a.b/photo.PNG
                    // yields PNG, which counts as an image.
                    String ext = attachments.get(i).getmFilePath().substring(attachments.get(i).getmFilePath().lastIndexOf(".") + 1, attachments.get(i).getmFilePath().length());
                    if (ext.equalsIgnoreCase("xls")) {
                        mOtherFileCount++;
                    } else if (ext.equalsIgnoreCase("xlsx")) {
                        mOtherFileCount++;
                    } else if (ext.equalsIgnoreCase("ppt")) {
                        mOtherFileCount++;
                    } else if (ext.equalsIgnoreCase("pptx")) {
                        mOtherFileCount++;
                    } else if (ext.equalsIgnoreCase("pdf")) {
                        mOtherFileCount++;
                    } else if (ext.equalsIgnoreCase("doc")) {
                        mOtherFileCount++;
                    } else if (ext.equalsIgnoreCase("docx")) {
                        mOtherFileCount++;
                    } else if (ext.equalsIgnoreCase("jpg")) {
                        mImageCount++;
                    } else if (ext.equalsIgnoreCase("jpeg")) {
                        mImageCount++;
                    } else if (ext.equalsIgnoreCase("png")) {
                        mImageCount++;
                    } else if (ext.equalsIgnoreCase("mp3")) {
                        mAudioFileCount++;
                    } else if (ext.equalsIgnoreCase("mp4")) {
                        mVideoCount++;
                    }
                }

                if (mAudioFileCount > 0) {
                    mAudioCountLabel.setVisibility(View.VISIBLE);
                    mAudioCountLabel.setText(String.valueOf(mAudioFileCount));
                } else {
                    mAudioCountLabel.setVisibility(View.GONE);
                }
                if (mImageCount > 0) {
                    mImageCountLabel.setVisibility(View.VISIBLE);
                    mImageCountLabel.setText(String.valueOf(mImageCount));
                } else {
                    mImageCountLabel.setVisibility(View.GONE);
                }
                if (mVideoCount > 0) {
                    mVideoCountLabel.setVisibility(View.VISIBLE);
                    mVideoCountLabel.setText(String.valueOf(mVideoCount));
                } else {
                    mVideoCountLabel.setVisibility(View.GONE);
                }
                if (mOtherFileCount > 0) {
                    mOtherCount.setVisibility(View.VISIBLE);
                    mOtherCount.setText(String.valueOf(mOtherFileCount));
                } else {
                    mOtherCount.setVisibility(View.GONE);
                }
            } else {
                mAudioCountLabel.setVisibility(View.GONE);
                mVideoCountLabel.setVisibility(View.GONE);
                mImageCountLabel.setVisibility(View.GONE);
                mOtherCount.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            Logger.error(TAG, ex);
        }
    }

    // Converts bytes to megabytes, rounding to two decimals at each step.
    public final double bytesToMegabytes(long bytes) {
        double k = (double) bytes;

        // Example: 5,300,000 bytes gives 5175.78125 KB, formatted as 5175.78, then 5.0545 MB,
        // formatted as 5.05. Locale.ENGLISH keeps a dot as the decimal mark, so parseDouble can
        // read the text back.
        double kiloBytes = Double.parseDouble(String.format(Locale.ENGLISH,"%.2f",k / 1024));
        double megaBytes = Double.parseDouble(String.format(Locale.ENGLISH,"%.2f",kiloBytes / 1024));
        return megaBytes;
    }

    /**
     * Builds the attach menu from the given menu resource, which must hold at least two items:
     * item 0 opens the camera for the type and item 1 opens the gallery picker. Both titles are
     * coloured grey by a span over their full length. Each click also calls dismisDialog, so the
     * fragment holding this dialog closes.
     */
    public final MenuDialog buildMenuDialog(String type, String label, int id) {
        MenuDialog.Builder builder = new MenuDialog.Builder(mActivity);
        builder.setIcon((Drawable) null);
        builder.setTitle(label);
        builder.setMenu(id);
        MenuDialog dialog = builder.build();
        final Menu menu = dialog.getMenu();

        SpannableString s = new SpannableString(menu.getItem(0).getTitle());
        SpannableString s2 = new SpannableString(menu.getItem(1).getTitle());

        s.setSpan(new ForegroundColorSpan(Color.GRAY), 0, s.length(), 0);
        s2.setSpan(new ForegroundColorSpan(Color.GRAY), 0, s2.length(), 0);

// set title
        menu.getItem(0).setTitle(s);
        menu.getItem(1).setTitle(s2);

        menu.getItem(0).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                openCamera(type);
                dismisDialog();
                return true;
            }
        });
        menu.getItem(1).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                openPicker(type);
                dismisDialog();
                return true;
            }
        });

        return dialog;
    }

    /**
     * Builds its dialog from the owning activity's menu for the given type, label and menu
     * resource. When the framework re-creates it with the activity, it takes these from its saved
     * state and the new activity from getActivity(), whose attachDialog it becomes.
     */
    public static class AttachDialog extends DialogFragment {
        /**
         * title, id and type are written to the fragment's saved state and read back in
         * onCreateDialog, so a recreated dialog shows the same menu.
         */
        public String title;
        public int id;
        public String type;
        /**
         * The owning activity. It is not saved, so after recreation it is taken again from
         * getActivity().
         */
        public CaptureActivity captureActivity;

        /**
         * The framework needs a public no-argument constructor to re-create a fragment. Built this
         * way, the fields stay empty until onCreateDialog reads the saved state.
         */
        public AttachDialog() {
        }

        public AttachDialog(CaptureActivity captureActivity, String type, String title, int id) {
            this.title = title;
            this.id = id;
            this.type = type;
            this.captureActivity = captureActivity;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // savedInstanceState is non-null when the framework re-created the fragment. In that
            // case the new activity is told this is its attach dialog, so openCamera and
            // openPicker dismiss the right instance.
            if (savedInstanceState != null) {
                title = savedInstanceState.getString("title");
                id = savedInstanceState.getInt("id");
                type = savedInstanceState.getString("type");
                captureActivity = (CaptureActivity) getActivity();
                captureActivity.attachDialog = this;
            }
            return captureActivity.buildMenuDialog(type, title, id);
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putString("title", title);
            outState.putInt("id", id);
            outState.putString("type", type);
        }
    }

    /**
     * Adds a file produced by the audio recorder. The path must be non-empty and name a file of
     * nonzero length, and File.length returns 0 for a missing file. No size limit is applied here,
     * unlike in onActivityResult. The view and the badges are refreshed whether or not an entry
     * was added.
     */
    public final void addAttachment(final String filePath) {
        try {
            // Clears the reference to the recorder dialog that delivered this path; the record
            // button makes a new one on each tap.
            recordAudioDialog = null;
            if (!TextUtils.isEmpty(filePath)) {
                File f = new File(filePath);
                if (f.length() > 0) {
                    String ext = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length());
                    Capture fileItem = new Capture();
                    fileItem.setmFilePath(filePath);
                    fileItem.setmFileSize(AppUtils.formatFileSize(new File(filePath).length()));

                    // The extension is stored as the thumbnail path, which initAdapterClick
                    // compares against mp3 to decide whether to stop playback.
                    fileItem.setmFileThumbnailPath(ext);
                    attachments.add(fileItem);
                }
            }
            refreshAttachmentView();
            updateCountLabels();

        } catch (Exception ex) {
            Logger.error(TAG, ex);
        }
    }


    /**
     * Starts a gallery pick under code 1001 for images or 1003 for videos; any other type starts
     * nothing. The menu dialog is dismissed after the pick is launched.
     */
    public final void openPicker(String type) {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            switch (type) {
                case "image":
                    intent.setType("image/*");
                    startActivityForResult(intent, 1001);
                    attachDialog.dismiss();
                    break;
                case "video":
                    intent.setType("video/*");
                    startActivityForResult(intent, 1003);
                    attachDialog.dismiss();
                    break;

            }
        } catch (Exception ex) {
            Logger.error(TAG, ex);
        }
    }

    /**
     * If runtime permissions apply and the camera permission is not held, it requests permissions
     * and returns without starting anything. For video it starts ACTION_VIDEO_CAPTURE under code
     * 1005 with no output target, so the capture app returns the clip's URI in the result data.
     * For any other type it makes a new file, stores its path and URI, and passes the URI as
     * EXTRA_OUTPUT under code 1002, so the photo's location is known here rather than from the
     * result.
     */
    public final void openCamera(String type) {
        try {

            if (ActivityNavigator.needsRuntimePermission() && (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != 0)) {
                requestPermission();
                return;
            }

            Intent cameraIntent = null;
            int REQUEST_CODE = 1002;
            if (type.equalsIgnoreCase("video")) {
                cameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                REQUEST_CODE = 1005;
            } else {
                File file = CaptureActivity.getOutputMediaFile();
                picturePath = file.getAbsolutePath();
                // When needsFileProvider is true, the file is shared as a content URI through
                // FileProvider, whose authority must match a provider declared in the manifest.
                // Otherwise a file URI is used directly.
                fileUri = ActivityNavigator.needsFileProvider() ? FileProvider.getUriForFile(this,
                        "com.application.fileprovider", file) : Uri.fromFile(file);
                cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            }
            startActivityForResult(cameraIntent, REQUEST_CODE);
            attachDialog.dismiss();
        } catch (Exception ex) {
            Logger.error(TAG, ex);
        }
    }


    /**
     * Returns a path in the public Pictures directory under StoragePaths.IMAGE_DIRECTORY_NAME,
     * named IMG_ plus the current time in yyyyMMdd_HHmmss form plus .jpg. The directory is created
     * when absent, and null is returned if that fails. The file itself is not created here.
     */
    public static File getOutputMediaFile() {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                StoragePaths.IMAGE_DIRECTORY_NAME);

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d(TAG, "Oops! Failed create " + StoragePaths.IMAGE_DIRECTORY_NAME + " directory");
                return null;
            }
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator
                + "IMG_" + timeStamp + ".jpg");


        return mediaFile;
    }


    /**
     * Acts only on RESULT_OK, so cancelled picks change nothing. Codes 1001, 1003 and 1010 are
     * gallery images, gallery videos and audio; 1005 is a recorded video, 1002 a camera photo and
     * 1004 the file manager. Each accepted file is checked against its type's limit in megabytes,
     * turned into a Capture holding its path, formatted size and extension, and appended to
     * attachments. A file over its limit shows an alert and returns before the list is touched.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            try {
                if (requestCode == 1001 || requestCode == 1003 || requestCode == 1010) {
                    String filePath = AppUtils.getPathFromUri(data.getData());
                    String ext = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length());
                    if (!TextUtils.isEmpty(filePath)) {
                        File f = new File(filePath);
                        if (f.length() > 0) {
                            // Example: with an image limit of 5, a file of 5,300,000 bytes
                            // converts to 5.05 MB, which is above 5, so it is rejected.
                            double fileSize = bytesToMegabytes(f.length());
                            if (requestCode == 1001) {
                                if (mImageMaxFileSize > 0 && (fileSize > mImageMaxFileSize)) {
                                    AppUtils.showMessage(CaptureActivity.this, mRootView, "Sorry, image size exceeds " + mImageMaxFileSize + " MB", DialogStyles.ALERT);
                                    return;
                                }
                            } else if (requestCode == 1003) {
                                if (mVideoMaxFileSize > 0 && (fileSize > mVideoMaxFileSize)) {
                                    AppUtils.showMessage(CaptureActivity.this, mRootView,
                                            "Sorry, video size exceeds " + mVideoMaxFileSize + " MB", DialogStyles.ALERT);
                                    return;
                                }
                            } else if (requestCode == 1010) {
                                if (mAudioMaxFileSize > 0 && (fileSize > mAudioMaxFileSize)) {
                                    AppUtils.showMessage(CaptureActivity.this, mRootView, "Sorry, audio size exceeds " + mAudioMaxFileSize + " MB", DialogStyles.ALERT);
                                    return;
                                }
                            }
                            Capture fileItem = new Capture();
                            fileItem.setmFilePath(filePath);
                            fileItem.setmFileSize(AppUtils.formatFileSize(f.length()));
                            fileItem.setmFileThumbnailPath(ext);
                            attachments.add(fileItem);
                        } else {
                            // A zero-length file, which includes a path that does not exist, is
                            // not added. An alert built from a string resource is shown instead.
                            AppUtils.showMessage(CaptureActivity.this, mRootView, getString(R.string.e0059), DialogStyles.ALERT);
                        }
                    }
                } else if (requestCode == 1005) {
                    // The capture app returns the recorded clip's URI in data, since openCamera
                    // set no output target for video.
                    if (data != null) {
                        String filePath = AppUtils.getPathFromUri(data.getData());
                        if (!TextUtils.isEmpty(filePath)) {
                            String ext = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length());

                            File f = new File(filePath);
                            double fileSize = bytesToMegabytes(f.length());
                            if (mVideoMaxFileSize > 0 && (fileSize > mVideoMaxFileSize)) {
                                AppUtils.showMessage(CaptureActivity.this, mRootView,
                                        "Sorry, video size exceeds " + mVideoMaxFileSize + " MB", DialogStyles.ALERT);
                                return;
                            }
                            Capture fileItem = new Capture();
                            fileItem.setmFilePath(filePath);
                            fileItem.setmFileSize(AppUtils.formatFileSize(f.length()));
                            fileItem.setmFileThumbnailPath(ext);
                            attachments.add(fileItem);
                        }
                    }
                } else if (requestCode == 1002) {
                    // The photo was written to the target chosen in openCamera, so the result data
                    // is not read. When needsFileProvider is true (the same condition that chose a
                    // FileProvider URI there), the saved absolute path replaces the path resolved
                    // from fileUri.
                    String filePath = AppUtils.getPathFromUri(fileUri);
                    if (ActivityNavigator.needsFileProvider()) {
                        filePath = picturePath;
                    }
                    String ext = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length());
                    Log.d("mPicturePath", ":" + filePath);
                    if (!TextUtils.isEmpty(filePath)) {
                        File f = new File(filePath);
                        double fileSize = bytesToMegabytes(f.length());
                        if (mImageMaxFileSize > 0 && (fileSize > mImageMaxFileSize)) {
                            AppUtils.showMessage(CaptureActivity.this, mRootView,
                                    "Sorry, image size exceeds " + mImageMaxFileSize + " MB", DialogStyles.ALERT);
                            return;
                        }
                        Capture fileItem = new Capture();
                        fileItem.setmFilePath(filePath);
                        fileItem.setmFileSize(AppUtils.formatFileSize(f.length()));
                        fileItem.setmFileThumbnailPath(ext);
                        attachments.add(fileItem);
                    }
                } else if (requestCode == 1004 && resultCode == RESULT_OK
                        && TextUtils.isEmpty(AppUtils.getPathFromUri(data.getData()))) {
                    // The file manager returns its chosen paths as the SelectedFiles string list
                    // in the extras, and only the first is added. This branch is taken only when
                    // the URI in data resolves to an empty path.
                    ArrayList<String> file_Path = data.getExtras().getStringArrayList("SelectedFiles");
                    String filePath = file_Path.get(0);
                    String ext = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length());
                    File f = new File(filePath);
                    double fileSize = bytesToMegabytes(f.length());
                    if (mFileMaxFileSize > 0 && (fileSize > mFileMaxFileSize)) {
                        AppUtils.showMessage(CaptureActivity.this, mRootView,
                                "Sorry, document size exceeds " + mFileMaxFileSize + " MB", DialogStyles.ALERT);
                        return;
                    }
                    Capture fileItem = new Capture();
                    fileItem.setmFilePath(filePath);
                    fileItem.setmFileSize(AppUtils.formatFileSize(f.length()));
                    fileItem.setmFileThumbnailPath(ext);
                    attachments.add(fileItem);
                }


                // The refresh and recount run after any accepted result, and then the attach
                // dialog is dismissed in case it is still open.
                refreshAttachmentView();
                updateCountLabels();
                dismisDialog();
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
        }
    }

    /**
     * Uploads the form off the UI thread while a blocking progress dialog shows the percentage
     * sent. Its result decides whether the form is cleared or an error is shown. It reads the
     * activity's inputs and attachments list directly from the background thread.
     */
    public class UploadTask extends AsyncTask<Void, Integer, String> {
        /**
         * Starts as true and is set from AppUtils.isSuccess on the server response; onPostExecute
         * reads it.
         */
        public boolean isSuccess = true;
        public String errorMessage = "";
        public ProgressDialog dialog;
        /**
         * Total multipart length in bytes, set in uploadRecord before the request is sent. The
         * progress listener divides by it.
         */
        public long totalSize;
        public String response;


        /**
         * Shows a horizontal progress dialog from 0 to 100 that the user cannot dismiss. Its
         * context is mContext, reached through getContextFor.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(getContextFor(CaptureActivity.this));
            dialog.setProgress(0);
            dialog.setMax(100);
            dialog.setIndeterminate(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMessage(getString(R.string.progress_bar_message));
            dialog.setCancelable(false);
            dialog.show();
        }

        /**
         * Runs uploadRecord, which reports failures as a JSON error string instead of throwing,
         * and stores both the response and its success flag for onPostExecute.
         */
        @Override
        public String doInBackground(Void... values) {
            try {
                response = uploadRecord();
                isSuccess = AppUtils.isSuccess(response);
                return response;
            } catch (Exception ex) {
                Logger.error(TAG, ex);
            }
            return null;
        }

        /**
         * Runs on the UI thread with the percentage published by the progress listener.
         */
        @Override
        public void onProgressUpdate(Integer... progress) {
            Logger.debug("progress", ": " + progress[0]);
            dialog.setProgress((int) (progress[0]));
        }

        /**
         * Closes the progress dialog. On success, clearForm resets the form and shows the server's
         * message; otherwise the text AppUtils.getErrorMessage takes from the response is shown.
         */
        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (isSuccess) {
                    clearForm(response);
                } else {
                    errorMessage = AppUtils.getErrorMessage(response);
                    AppUtils.showMessage(CaptureActivity.this, mRootView, errorMessage, DialogStyles.ALERT);
                }
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
        }

        /**
         * Builds a multipart POST carrying the bearer token header, the user fields from
         * preferences, the module id, the description, the title and one part per attachment, and
         * returns the body of a 200 response. Any other status, an empty body or an exception
         * gives an error JSON built by JsonBuilder.buildError from a string resource, so the
         * caller gets a string to test with AppUtils.isSuccess in each case.
         */
        public final String uploadRecord() {
            try {
                BasicHttpParams httpParams = new BasicHttpParams();
                // The connection timeout is given in milliseconds, so 1,800,000 ms is 30 minutes.
                HttpConnectionParams.setConnectionTimeout(httpParams, 1800000);
                HttpClient httpclient = new DefaultHttpClient(httpParams);
                HttpPost httppost = new HttpPost(unnamed.ApiClient.resolveUrl("https://api.example/api/shareit/record"));
                httppost.addHeader("Authorization", "Bearer " + ApplicationLoader.getInstance().getPreferences().getAuthToken());
                httppost.addHeader("ApplicationID", "com.example.app");
                httppost.addHeader("ApplicationVersion", "1.3.2");
                httppost.addHeader("Platform", "Android");
                String responseString = null;
                // Reports upload progress as a percentage of the total entity size.
                MultipartEntity entity = new ProgressMultipartEntity(HttpMultipartMode
                        .BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"), new ProgressMultipartEntity.ProgressListener() {
                    @Override
                    public void onProgress(long num) {
                        // num is the number of bytes written so far. Example: 256,000 bytes of a
                        // 1,024,000-byte total gives 25. publishProgress passes the value to
                        // onProgressUpdate on the UI thread.
                        int percentage = (int) ((float) num / totalSize * 100.0F);
                        publishProgress(percentage);
                    }
                });

                try {
                    entity.addPart("accessToken", new StringBody(ApplicationLoader.getInstance().getPreferences().getAccessToken()));
                    entity.addPart("EmployeeEmailAddress", new StringBody(ApplicationLoader.getInstance().getPreferences()
                            .getEmployeeEmail()));
                    entity.addPart("EmployeeID", new StringBody(ApplicationLoader.getInstance().getPreferences().getEmployeeId()));
                    entity.addPart("ModuleID", new StringBody(mModuleId));
                    entity.addPart("Description", new StringBody("" + mDescriptionInput.getText().toString()));
                    entity.addPart("Title", new StringBody("" + mAppCompatEditText.getText().toString()));

                    // Each file goes in its own part named File[0], File[1] and so on, in list
                    // order. Each file also adds a FileNumber part holding its index and a
                    // FileType part holding other, so those two part names repeat once per file.
                    for (int i = 0; i < attachments.size(); i++) {
                        Logger.debug(TAG, "File data:" + attachments.get(i).getmFilePath() + " data:" + new Gson().toJson(attachments.get(i)));
                        File file = new File(attachments.get(i).getmFilePath());
                        entity.addPart("File[" + i + "]", new FileBody(file));
                        Logger.debug(TAG, "other");
                        entity.addPart("FileNumber", new StringBody(String.valueOf(i)));
                        entity.addPart("FileType", new StringBody("other"));
                    }

                    // Measured after all parts are added and before execute, so the listener has
                    // the final size when bytes start going out.
                    totalSize = entity.getContentLength();
                    httppost.setEntity(entity);

                    // Making server call
                    HttpResponse httpresponse = httpclient.execute(httppost);
                    HttpEntity r_entity = httpresponse.getEntity();

                    int statusCode = httpresponse.getStatusLine().getStatusCode();
                    // Only the body of a 200 reply is read. Any other status leaves responseString
                    // null, which becomes the error JSON below.
                    if (statusCode == 200) {
                        responseString = EntityUtils.toString(r_entity);
                    }
                } catch (ClientProtocolException e) {

                    Logger.error(TAG, e);

                } catch (IOException e) {

                    Logger.error(TAG, e);
                } catch (Exception e) {
                    Logger.error(TAG, e);

                } finally {
                    // The body has already been read into a string inside the try, so shutting the
                    // client down here releases its connections without losing the response.
                    httpclient.getConnectionManager().shutdown();
                }

                Logger.debug(TAG, "Response:: " + responseString);

                if (!TextUtils.isEmpty(responseString)) {
                    return responseString;
                } else {
                    return JsonBuilder.buildError(ApplicationLoader.getAppContext().getResources().getString(2131755238)).toString();
                }
            } catch (Exception jsonex) {
                return JsonBuilder.buildError(ApplicationLoader.getAppContext().getResources().getString(2131755238)).toString();
            }
        }

    }

    /**
     * After the framework's back handling, it hides the keyboard, calls finish and plays the close
     * transition.
     */
    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
            ActivityNavigator.hideKeyboard(mDescriptionInput);
            finish();
            ActivityNavigator.applyCloseTransition(this);
        } catch (Exception ex) {
            Logger.error(TAG, ex);
        }
    }

    /**
     * Resets the attachments, title and description only for a non-empty response, then shows the
     * message AppUtils.getResponseMessage takes from it. The spinner's selection is left as it is.
     */
    public final void clearForm(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {

                attachments.clear();
                mAppCompatEditText.setText("");
                mDescriptionInput.setText("");
                refreshAttachmentView();
                updateCountLabels();
                ActivityNavigator.showResponseMessage(this, AppUtils.getResponseMessage(response));
            }
        } catch (Exception ex) {
            Logger.error(TAG, ex);
        }
    }

    /**
     * The toolbar's home item closes the screen with the same close transition used for back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            ActivityNavigator.applyCloseTransition(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Stops any attachment playback when the screen leaves the foreground. Errors are ignored, for
     * example when the adapter was never created.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            mAdapter.stopPlayback();
        } catch (Exception ex) {

        }
    }

    /**
     * Shows the description length in the message label as count/500.
     */
    public final void attachTextWatcher() {
        try {
            mDescriptionInput.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable arg0) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                // Limits the description to 500 characters and shows the counter.
                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    // Cutting the text with setText calls this watcher again with exactly 500
                    // characters, so the nested call does not cut again. The cursor is then moved
                    // to the end of the kept text.
                    if (s.length() > 500) {
                        getMessageLabel(CaptureActivity.this).setTextColor(Color.RED);
                        getDescriptionInput(CaptureActivity.this).setText(s.subSequence(0, 500));
                        getDescriptionInput(CaptureActivity.this).setSelection(500);
                        getMessageLabel(CaptureActivity.this).setText("500/500");
                    } else {
                        getMessageLabel(CaptureActivity.this).setTextColor(Color.BLACK);
                        getMessageLabel(CaptureActivity.this).setText(s.length() + "/500");
                    }
                }
            });
        } catch (Exception ex) {
            Logger.error(TAG, ex);
        }

    }

    /**
     * true hides the attachment list and false shows it; no other view is changed.
     */
    public final void hideShowNoDataLabel(boolean isShow) {
        try {
            if (isShow) {
                mRecyclerView.setVisibility(View.GONE);
            } else {
                mRecyclerView.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            Logger.error(TAG, ex);
        }

    }

    /**
     * Removes by position on the UI thread. pos must be a current index of attachments, as a row
     * position from the adapter is.
     */
    public final void removeAttachment(final int pos) {
        runOnUiThread(() ->
        {
            try {
                attachments.remove(pos);
                refreshAttachmentView();
            } catch (Exception ex) {
                Logger.error(TAG, ex);
            }
        });


    }

    /**
     * The subjects JSON from preferences is an object keyed by module id, whose value is an array
     * of objects. Each object's Title is added, and objects without one are skipped. Example: {7:
     * [{Title: Leave}, {Title: Other}]} with id 7 gives Select Subject, Leave and Other.
     */
    public final void loadSubjects(String moduleId) {
        try {


            String response = ApplicationLoader.getInstance().getPreferences().getSubjectsJson();
            JsonObject moduleObj = new JsonParser().parse(response).getAsJsonObject();
            spinnerList.clear();
            // The placeholder sits at index 0 on every call, and submit rejects a title equal to
            // it, ignoring case.
            spinnerList.add("Select Subject");
            if (moduleObj.has(moduleId)) {
                JsonArray jsonArray = moduleObj.get(moduleId).getAsJsonArray();
                for (int i = 0; i < jsonArray.size(); i++) {
                    JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();

                    String title = "";
                    if (jsonObject.has("Title")) {
                        title = jsonObject.get("Title").getAsString();
                        spinnerList.add(title);
                    }

                }
            }

        } catch (Exception ex) {
            Logger.error(TAG, ex);
        }


        // This part runs even when parsing failed, since it is outside the try. With only the
        // placeholder in the list, the spinner is hidden and the title is typed into the title
        // input, which is shown and cleared.
        if (spinnerList.size() > 1) {
            mSpinner.setVisibility(View.VISIBLE);
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_dropdown_item, spinnerList);
            mSpinner.setAdapter(spinnerArrayAdapter);
            mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Picking Other or Others, ignoring case, shows a blank title input for free
                    // text. Any other choice, including the placeholder, hides the input and
                    // copies the choice into it, where submit reads it.
                    String selectedItem = spinnerList.get(i);

                    if (selectedItem.equalsIgnoreCase("Others") || selectedItem.equalsIgnoreCase("Other")) {
                        getTitleInput(CaptureActivity.this).setVisibility(View.VISIBLE);
                        getTitleInput(CaptureActivity.this).setText("");
                    } else {
                        getTitleInput(CaptureActivity.this).setVisibility(View.GONE);
                        getTitleInput(CaptureActivity.this).setText(selectedItem);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        } else {
            mSpinner.setVisibility(View.GONE);
            mAppCompatEditText.setVisibility(View.VISIBLE);
            mAppCompatEditText.setText("");
        }
    }

    /**
     * The static accessors from here on forward to the given instance's fields and methods. The
     * inner TextWatcher, the spinner listener and UploadTask reach the form through some of them.
     */
    public static AppCompatEditText getTitleInput(CaptureActivity captureActivity) {
        return captureActivity.mAppCompatEditText;
    }

    public static void openPickerFor(CaptureActivity captureActivity, String type) {
        captureActivity.openPicker(type);
    }

    public static void showDialogFor(CaptureActivity captureActivity, String type, String label, int id) {
        captureActivity.showAttachDialog(type, label, id);
    }

    public static MenuDialog buildMenuFor(CaptureActivity captureActivity, String type, String label, int id) {
        return captureActivity.buildMenuDialog(type, label, id);
    }

    public static void refreshAttachments(CaptureActivity captureActivity) {
        captureActivity.refreshAttachmentView();
    }

    public static void clearForm(CaptureActivity captureActivity, String response) {
        captureActivity.clearForm(response);
    }

    public static void dismissDialog(CaptureActivity captureActivity) {
        captureActivity.dismisDialog();
    }

    public static void openCameraFor(CaptureActivity captureActivity, String type) {
        captureActivity.openCamera(type);
    }

    /**
     * Null until initViews has run.
     */
    public static Context getContextFor(CaptureActivity captureActivity) {
        return captureActivity.mContext;
    }

    /**
     * Null when the launching intent had no moduleId extra.
     */
    public static String getModuleId(CaptureActivity captureActivity) {
        return captureActivity.mModuleId;
    }

    public static AppCompatTextView getMessageLabel(CaptureActivity captureActivity) {
        return captureActivity.mMessageLabel;
    }

    public static AppCompatEditText getDescriptionInput(CaptureActivity captureActivity) {
        return captureActivity.mDescriptionInput;
    }

    public static FrameLayout getRootLayout(CaptureActivity captureActivity) {
        return captureActivity.mRootView;
    }

    public static String getLogTag() {
        return TAG;
    }

    public static void submitFor(CaptureActivity captureActivity) {
        captureActivity.submit();
    }
}
