/*
 * Shows one discussion-forum topic with its replies and lets the user post a reply with an
 * optional image or video attachment, and like, unlike, report or delete replies. onCreate reads
 * the intent extras and binds the views. A normal launch then builds the screen at once; a launch
 * from a notification first fetches the topic from the server and builds the screen in that
 * response. Attachments chosen through the chooser dialog return in onActivityResult, are kept in
 * the attachments list and are shown by updateAttachmentPreview, which also enables or disables
 * sending against the module's size limits. Sending runs CommentUploadTask, a multipart POST with
 * an upload progress bar, and the reply it returns is added to the list by addCommentFromResponse.
 */
package com.application.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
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
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.application.R;
import com.application.beans.Actions;
import com.application.beans.ApiResponse;
import com.application.beans.Capture;
import com.application.beans.DiscussionForumCommentCompletionListener;
import com.application.beans.DiscussionForumItem;
import com.application.beans.MobcastComment;
import com.application.beans.ModuleConfig;
import com.application.beans.ResponseListener;
import com.application.beans.Universal;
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
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import unnamed.ActivityNavigator;
import androidx.appcompat.app.AlertDialog;
import unnamed.AppUtils;
import unnamed.BroadcastManager;
import unnamed.BroadcastStats;
import unnamed.ChooserDialog;
import unnamed.CommentsActivity;
import unnamed.DiscussionCommentAdapter;
import androidx.core.content.FileProvider;
import unnamed.JsonBuilder;
import unnamed.Logger;
import unnamed.ModuleContract;
import androidx.core.content.ContextCompat;
import unnamed.ProgressMultipartEntity;
import unnamed.StoragePaths;
import unnamed.TransitionHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Registers itself with the reply adapter through setActionListener, and is passed as the
 * completion listener to reply paging loads, which report back through onCompleteAction.
 */
public class DiscussionForumDetailsActivity extends CommentsActivity implements
        DiscussionForumCommentCompletionListener,
        DiscussionCommentAdapter.CommentActionListener {

    public static final String TAG = DiscussionForumDetailsActivity.class.getSimpleName();

    public Toolbar toolbar3;
    public ImageView backButton;

    /**
     * The activity's own copy of the replies handed to the adapter. refreshComments rebuilds it
     * from the topic's replies and onCompleteAction appends to it. fetchComments reads its first
     * and last entry IDs as paging keys.
     */
    public ArrayList<MobcastComment> comments = new ArrayList<>();
    /**
     * mId is the topic id from the intent; it is part of the topic request URL and is sent as
     * BroadcastID when reporting. mTagList is read from the intent and logged.
     */
    public String mTitle, mModuleId, mId, mTagList;
    /**
     * Decides whether the screen is built in onCreate or only after loadTopic's response, and what
     * the back action does.
     */
    public boolean isFromNotification = false;

    public AppCompatImageView attachmentPreview;
    public AppCompatEditText commentInput2;
    public AppCompatImageView sendButton2;
    public AppCompatImageView attachButton;
    public AppCompatImageView removeAttachmentButton;
    public AppCompatTextView sizeWarningText;
    public RecyclerView commentList2;
    public SwipeRefreshLayout refreshLayout;
    public DiscussionCommentAdapter commentAdapter2;
    public LinearLayoutManager layoutManager;
    /**
     * Set to this in onCreate; the request callbacks and the send button use it for toasts and
     * messages.
     */
    public Context hostContext;
    /**
     * Stays null until it is filled from the intent's "object" extra or by loadTopic. postComment,
     * likeComment and the non-notification back path call methods on it directly.
     */
    public DiscussionForumItem discussionForumItem = null;
    /**
     * Copied from the topic in markAsRead and passed to the reply paging request in fetchComments.
     */
    public String mBroadcastId;

    public AttachmentDialogFragment attachmentDialog;
    /**
     * Stops showAttachmentMenu from opening a second chooser. Each picker method and the
     * fragment's onDismiss set it back to false.
     */
    public boolean isDialogShowing = false;

    // Capture Related Variables
    public String capturePath;
    public Uri captureUri;
    /**
     * Holds at most one entry: every path that adds to it clears it first. The preview reads index
     * 0, while the upload loops over every entry.
     */
    public ArrayList<Capture> attachments = new ArrayList<>();

    /**
     * Filled by loadModuleConfig; onBackPressed reads its broadcast tags.
     */
    public ModuleConfig moduleConfig = new ModuleConfig();

    // Maximum Allowed Attachment Size
    public long imageSizeLimit = 0, videoSizeLimit = 0;

    /**
     * Builds, but does not create, a file path IMG_<yyyyMMdd_HHmmss>.jpg under the public Pictures
     * folder's IMAGE_DIRECTORY_NAME subfolder, creating that folder if it is missing. It returns
     * null when the folder cannot be made. In that case launchCamera's getAbsolutePath throws, the
     * exception is logged and no camera is started. Two calls within the same second produce the
     * same name.
     */
    public static File createImageFile() {
        File file = null;
        File mkdir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), StoragePaths.IMAGE_DIRECTORY_NAME);
        boolean isDirectoryCreated = mkdir.exists();
        if (!isDirectoryCreated) {
            isDirectoryCreated = mkdir.mkdirs();
        }
        if (isDirectoryCreated) {
            String timeStamp = (new SimpleDateFormat("yyyyMMdd_HHmmss",
                    Locale.getDefault())).format(new Date());
            String imageFileName = "IMG_" + timeStamp + ".jpg";

            file = new File(mkdir.getPath() + File.separator + imageFileName);
        } else {
            Log.d(TAG, "Oops! Failed create " + StoragePaths.IMAGE_DIRECTORY_NAME + " directory");
        }
        return file;
    }

    /**
     * Refreshes moduleConfig from the local provider, then requests the topic for the current
     * employee and mId with a "Loading..." progress dialog. This is used both for a launch from a
     * notification and for swipe-to-refresh.
     */
    public final void loadTopic() {
        loadModuleConfig(mModuleId);

        BroadcastManager.getInstance().sendRequest(DiscussionForumDetailsActivity.this, 0,
                "https://portal.example/api/discussion-forum/topic/" + ApplicationLoader.getInstance().getPreferences().getEmployeeId() + "/" + mId,
                "{}", true, "Loading...", new ResponseListener() {
                    @Override
                    public void onFailureResponse(String response) {

                        AppUtils.dismissProgressDialog();
                        String mErrorMessage = AppUtils.getErrorMessage(response);
                        ActivityNavigator.showMessage(DiscussionForumDetailsActivity.this, mErrorMessage);
                    }

                    @Override
                    public void onSuccessResponse(String response) {

                        // A body that AppUtils.isSuccess rejects only closes the dialog below, and
                        // nothing else changes.
                        if (AppUtils.isSuccess(response)) {
                            ApiResponse res = new ApiResponse();
                            res.dataSetter(new JsonParser().parse(response).getAsJsonObject());
                            try {
                                // The data field is itself JSON text holding an array. For each
                                // element, discussionForumItem is replaced and setupScreen runs,
                                // so the last element is the topic left on screen. An empty array
                                // leaves the screen as it was.
                                JsonArray jArr = new JsonParser().parse(res.getData()).getAsJsonArray();
                                for (int i = 0; i < jArr.size(); i++) {
                                    JsonObject item = jArr.get(i).getAsJsonObject();
                                    discussionForumItem = new DiscussionForumItem();
                                    discussionForumItem.dataSetter(item);
                                    setupScreen();
                                }
                            } catch (Exception e) {
                                Logger.error(DiscussionForumDetailsActivity.TAG, e);
                            }
                        }

                        // Runs after parsing, whether or not the body counted as a success, so the
                        // "Loading..." dialog never stays open after a response arrives.
                        AppUtils.dismissProgressDialog();
                    }
                });

    }

    /**
     * Only asks on Marshmallow and above. It requests whichever of storage and camera are missing
     * in a single request: both if neither is granted, otherwise the one that is missing, and
     * nothing when both are granted.
     */
    public final void requestMediaPermissions() {
        try {
            if (ActivityNavigator.isMarshmallowOrAbove()) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    TransitionHelper.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                            1234);
                } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    TransitionHelper.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1234);

                } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    TransitionHelper.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA},
                            1234);
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * The order matters. The layout manager is attached before the adapter. markAsRead must come
     * after setupAdapter because its refreshComments call does nothing while commentAdapter2 is
     * null. setupListeners dereferences the views, so bindViews must already have run. onCreate
     * calls this directly, and the loadTopic response calls it for a notification launch.
     */
    public final void setupScreen() {
        try {

            bindToolbar();

            setupLayoutManager();
            setupAdapter();
            markAsRead();
            setupListeners();

            requestMediaPermissions();
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Reads the module id first so the size limits are set before any attachment is checked. A
     * normal launch takes the title, tag list and parcelled topic from the intent. A notification
     * launch starts loadTopic instead; this happens before onCreate calls bindViews, and the
     * response's setupScreen then uses the bound views.
     */
    public final void readIntentExtras() {
        try {
            final Intent intent = getIntent();
            if (intent != null) {
                try {

                    if (intent.hasExtra("isFromNotification")) {
                        isFromNotification = intent.getBooleanExtra("isFromNotification", false);
                    }

                    if (intent.hasExtra("moduleId")) {
                        mModuleId = intent.getStringExtra("moduleId");
                        Logger.debug(DiscussionForumDetailsActivity.TAG, "mModuleId : " + mModuleId);
                        // Fills the limits used by updateAttachmentPreview and the chooser labels.
                        // If there is no moduleId extra, both stay 0 and are not checked.
                        imageSizeLimit = ApplicationLoader.getInstance().getPreferences().getImageSizeLimit(mModuleId);
                        videoSizeLimit = ApplicationLoader.getInstance().getPreferences().getVideoSizeLimit(mModuleId);
                        ApplicationLoader.getInstance().getPreferences().getAudioSizeLimit(mModuleId);
                        ApplicationLoader.getInstance().getPreferences().getDocumentSizeLimit(mModuleId);
                    }

                    if (intent.hasExtra("id")) {
                        mId = intent.getStringExtra("id");
                        Logger.debug(DiscussionForumDetailsActivity.TAG, "mId : " + mId);
                    }

                    if (!isFromNotification) {

                        if (intent.hasExtra("title")) {
                            mTitle = intent.getStringExtra("title");
                            Logger.debug(DiscussionForumDetailsActivity.TAG, "mTitle : " + mTitle);
                        }

                        if (intent.hasExtra("TagList")) {

                            mTagList = intent.getStringExtra("TagList");
                            Logger.debug(DiscussionForumDetailsActivity.TAG, "mTagList : " + mTagList);
                        }

                        if (intent.hasExtra("object")) {
                            discussionForumItem = intent.getParcelableExtra("object");
                        }
                    } else {
                        loadTopic();
                    }
                } catch (Exception e) {
                    Logger.error(TAG, e);
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Asks a camera app to write a full-size photo to a new file; the result returns with request
     * code 2001. On Nougat and above the file is shared as a content URI through this app's
     * FileProvider authority, because file URIs may not be passed to other apps there. Older
     * versions use a plain file URI.
     */
    public final void launchCamera() {
        try {
            // create Intent to take a picture and return control to the calling application
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Create a file to save the image
            File file = DiscussionForumDetailsActivity.createImageFile();
            capturePath = file.getAbsolutePath();
            captureUri = ActivityNavigator.isNougatOrAbove() ?
                    FileProvider.getUriForFile(this, "com.application.fileprovider", file) : Uri.fromFile(file);

            intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
            startActivityForResult(intent, 2001);

            // Closes the chooser and clears the flag so the attach button can open the menu again.
            attachmentDialog.dismiss();
            isDialogShowing = false;
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Opens any image picker; the result returns as 1001 and is handled by the same branch as
     * 1002.
     */
    public final void pickImage() {
        try {
            // Create intent to Open Image applications like Gallery, Google Photos
            Intent galleryIntent = new Intent(Intent.ACTION_PICK);
            // Start the Intent
            galleryIntent.setType("image/*");
            startActivityForResult(galleryIntent, 1001);

            attachmentDialog.dismiss();
            isDialogShowing = false;
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Starts recording only when some app can handle the intent. The chooser is dismissed either
     * way. The result returns as 2002, with the video URI in the returned intent.
     */
    public final void captureVideo() {

        try {
            Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(takeVideoIntent, 2002);
            }
            attachmentDialog.dismiss();
            isDialogShowing = false;
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Opens any video picker; the result returns as 1002.
     */
    public final void pickVideo() {
        try {
            Intent mVideoGalleryIntent = new Intent(Intent.ACTION_PICK);
            mVideoGalleryIntent.setType("video/*");
            startActivityForResult(mVideoGalleryIntent, 1002);

            attachmentDialog.dismiss();
            isDialogShowing = false;
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * When mTitle is empty, uses the module name and stores it back in mTitle. The adapter,
     * created later in setupScreen, and onBackPressed then see the same title.
     */
    public final void bindToolbar() {
        try {
            toolbar3 = (Toolbar) findViewById(R.id.topic_details_toolbar);
            AppCompatTextView titleText = (AppCompatTextView) findViewById(R.id.topic_details_toolbar_title);
            backButton = (ImageView) findViewById(R.id.topic_details_back_button);

            String toolbarTitle = "";
            if (!TextUtils.isEmpty(mTitle)) {
                toolbarTitle = mTitle;
            } else {
                mTitle = AppUtils.getModuleName(mModuleId);
                toolbarTitle = mTitle;
            }
            titleText.setText(toolbarTitle);
            titleText.setTextColor(getResources().getColor(R.color.white));
            setSupportActionBar(toolbar3);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Must run before setupScreen, because the layout, adapter and listener setup all use these
     * views. If a cast or lookup throws, the exception is logged and the fields from that point on
     * stay null.
     */
    public final void bindViews() {
        try {
            attachmentPreview = (AppCompatImageView) findViewById(R.id.attachment_preview_imageview);
            commentInput2 = (AppCompatEditText) findViewById(R.id.comment_input_edittext2);
            sendButton2 = (AppCompatImageView) findViewById(R.id.comment_send_button2);
            attachButton = (AppCompatImageView) findViewById(R.id.attachment_button);
            removeAttachmentButton = (AppCompatImageView) findViewById(R.id.attachment_remove_button);
            sizeWarningText = (AppCompatTextView) findViewById(R.id.size_warning_textview);
            commentList2 = (RecyclerView) findViewById(R.id.comments_recyclerview2);
            refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout2);
            // Starts with the pull-to-refresh indicator off.
            refreshLayout.setRefreshing(false);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * The adapter receives the module id, title and topic and sends reply actions back to this
     * activity.
     */
    public final void setupAdapter() {
        try {
            commentAdapter2 = new DiscussionCommentAdapter(this, mModuleId, mTitle, discussionForumItem);
            commentAdapter2.setActionListener(this);
            commentList2.setAdapter(commentAdapter2);

            // Forces a first draw even before any replies are set.
            commentAdapter2.notifyDataSetChanged();
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    public final void setupLayoutManager() {
        try {
            layoutManager = new LinearLayoutManager(this);
            commentList2.setLayoutManager(layoutManager);
            // Nested scrolling is off and the size is fixed, so the list scrolls on its own and
            // does not resize when items change.
            commentList2.setNestedScrollingEnabled(false);
            commentList2.setHasFixedSize(true);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }

    }

    /**
     * Replaces the local list with the topic's replies and hands it to the adapter. It does
     * nothing before the adapter exists, and it expects discussionForumItem to be non-null, which
     * markAsRead checks before calling it.
     */
    public final void refreshComments() {
        if (commentAdapter2 != null) {
            comments.clear();
            comments.addAll(discussionForumItem.getReplies());
            commentAdapter2.setComments(comments);
        }
    }

    /**
     * Forwards is_next as clearOldData. It always asks for a UI update and never marks the load as
     * a manual refresh.
     */
    public void loadComments(ArrayList<MobcastComment> obj, boolean is_next, boolean isShowProgressDialog) {
        Logger.debug(TAG, " goForLoadMoreDatabaseData al:" + obj.size()
                + " clearOldData:" + is_next + " isShowProgressDialog:" + isShowProgressDialog);
        fetchComments(obj, is_next, false, isShowProgressDialog, true);
    }

    /**
     * If the incoming list is longer than the current one, the current one is replaced regardless
     * of clearOldData. The paging keys come from the current list: sort is the first entry's id,
     * and anchor and nextPageToken are the last entry's id. For example, entry IDs 50, 48, 45 give
     * sort "50" and anchor "45". An empty list returns without a request. When
     * isNotifyUIAfterFetch is true, this activity receives the results in onCompleteAction.
     */
    public final void fetchComments(ArrayList<MobcastComment> al, boolean clearOldData, boolean isTriggerClick,
                               boolean isShowProgressDialog, boolean isNotifyUIAfterFetch) {
        if (al.size() > comments.size()) {
            clearOldData = true;
        }
        if (clearOldData) {
            comments.clear();
            comments.addAll(al);

        }

        String sort = "", anchor = "", nextPageToken = "";
        if (comments.size() > 0) {

            sort = "" + comments.get(0).getEntryID();
            nextPageToken = "" + comments.get(comments.size() - 1).getEntryID();
            anchor = nextPageToken;

        }
        Logger.debug(TAG, sort);
        Logger.debug(TAG, anchor);
        Logger.debug(TAG, nextPageToken);

        if (TextUtils.isEmpty(nextPageToken)) {
            return;
        }
        BroadcastManager.getInstance().loadDiscussionReplies(DiscussionForumDetailsActivity.this,
                mBroadcastId, nextPageToken, isTriggerClick, sort, anchor,
                isShowProgressDialog, isTriggerClick ? "Refreshing..." : "Loading...",
                isNotifyUIAfterFetch ? this : null, clearOldData);

    }

    /**
     * Sets mBroadcastId even when the topic is already read. An unread topic sends one read
     * statistic and is then marked "true" locally, so a later setupScreen does not send it again.
     * Finally the reply list is rebuilt from the topic.
     */
    public final void markAsRead() {
        if (discussionForumItem != null) {
            mBroadcastId = discussionForumItem.getBroadcastID();
            if (isUnread(discussionForumItem.getIsRead())) {
                Universal universal = new Universal();
                universal.setModuleID(discussionForumItem.getModuleID());
                universal.setBroadcastID(discussionForumItem.getBroadcastID());
                BroadcastStats.updateUniversalStat(universal, "", Actions.getInstance().getRead(), "");
                discussionForumItem.setIsRead("true");
            }
            refreshComments();
        }
    }

    /**
     * Copies the like state, like count and reply count from the adapter's item into the screen's
     * topic so that onBackPressed returns the new values. The position is not used.
     */
    @Override
    public void onCommentUpdated(DiscussionForumItem disucssionForumItem, int position) {
        discussionForumItem.setIsLiked(String.valueOf(disucssionForumItem.getIsLiked()));
        discussionForumItem.setLikeCount(disucssionForumItem.getLikeCount());
        discussionForumItem.setReplyCount(disucssionForumItem.getReplyCount());
    }

    /**
     * Sends the current employee and reply id with a progress dialog. Only a successful response
     * removes the row at the given position from the adapter. An exception while building the body
     * is logged, and the request goes out with whatever properties were added.
     */
    public void deleteComment(final String ReplyID, final int position) {
        try {


            JsonObject jobj = new JsonObject();
            try {
                jobj.addProperty("EmployeeID", ApplicationLoader.getInstance().getPreferences().getEmployeeId());
                jobj.addProperty("ReplyID", ReplyID);
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
            BroadcastManager.getInstance().sendRequest(DiscussionForumDetailsActivity.this, 3,
                    "https://portal.example/api/discussion-forum/reply/delete", jobj.toString(),
                    true, "",
                    new ResponseListener() {
                        @Override
                        public void onFailureResponse(String response) {

                            AppUtils.dismissProgressDialog();
                            String mErrorMessage = AppUtils.getErrorMessage(response);
                            ActivityNavigator.showMessage(hostContext, mErrorMessage);
                        }

                        @Override
                        public void onSuccessResponse(String response) {

                            AppUtils.dismissProgressDialog();
                            if (commentAdapter2 != null)
                                commentAdapter2.removeComment(position);
                        }
                    });

        } catch (final Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Uses mId as BroadcastID together with the module, employee and reply ids. A success shows
     * the server's message and leaves the list as it is.
     */
    public void reportComment(final String ReplyID, final int position) {
        try {

            JsonObject jobj = new JsonObject();
            try {
                jobj.addProperty("BroadcastID", mId);
                jobj.addProperty("ModuleID", mModuleId);
                jobj.addProperty("EmployeeID", ApplicationLoader.getInstance().getPreferences().getEmployeeId());
                jobj.addProperty("ReplyID", ReplyID);


            } catch (Exception e) {
                Logger.error(TAG, e);
            }
            BroadcastManager.getInstance().sendRequest(DiscussionForumDetailsActivity.this, 1,
                    "https://portal.example/api/discussion-forum/reply/report",
                    jobj.toString(),
                    true, "",
                    new ResponseListener() {
                        @Override
                        public void onFailureResponse(String response) {

                            AppUtils.dismissProgressDialog();
                            String mErrorMessage = AppUtils.getErrorMessage(response);
                            ActivityNavigator.showMessage(hostContext, mErrorMessage);
                        }

                        @Override
                        public void onSuccessResponse(String response) {

                            AppUtils.dismissProgressDialog();
                            String message = AppUtils.getSuccessMessage(response);
                            ActivityNavigator.showMessage(hostContext, message);
                        }
                    });
        } catch (final Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Deletes only after the user taps Yes. No and cancelling, which is allowed, do nothing.
     */
    public void confirmDeleteComment(final String ReplyID, final int position) {
        try {


            final AlertDialog.Builder builder = new AlertDialog.Builder(DiscussionForumDetailsActivity.this);
            builder.setTitle("Confirm");
            builder.setMessage("Are you sure you want to delete this comment?");
            builder.setCancelable(true);
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        deleteComment(ReplyID, position);
                    } catch (Exception e) {
                        Logger.error(TAG, e);
                    }
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });
            builder.show();
        } catch (final Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Same confirmation flow as delete, ending in reportComment.
     */
    public void confirmReportComment(final String ReplyID, final int position) {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(DiscussionForumDetailsActivity.this);
            builder.setTitle("Confirm");
            builder.setMessage("Are you sure you want to report this comment?");
            builder.setCancelable(true);
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        reportComment(ReplyID, position);
                    } catch (Exception e) {
                        Logger.error(TAG, e);
                    }
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });

            builder.show();
        } catch (final Exception e) {
            Logger.error(TAG, e);
        }
    }


    /**
     * Sent without a progress dialog. Neither callback changes the screen beyond dismissing a
     * dialog, so the topic's like state is not changed here. If discussionForumItem is null,
     * building the body throws, the exception is logged and the request goes out without
     * BroadcastID.
     */
    public void likeComment(final String ReplyID) {
        try {

            JsonObject jobj = new JsonObject();
            try {
                jobj.addProperty("EmployeeID", ApplicationLoader.getInstance().getPreferences().getEmployeeId());
                jobj.addProperty("ReplyID", ReplyID);
                jobj.addProperty("BroadcastID", discussionForumItem.getBroadcastID());
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
            BroadcastManager.getInstance().sendRequest(DiscussionForumDetailsActivity.this, 2,
                    "https://portal.example/api/discussion-forum/reply/like",
                    jobj.toString(),
                    false, "",
                    new ResponseListener() {
                        @Override
                        public void onFailureResponse(String response) {

                            AppUtils.dismissProgressDialog();
                        }

                        @Override
                        public void onSuccessResponse(String response) {

                            AppUtils.dismissProgressDialog();

                        }
                    });
        } catch (final Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Sends only the employee and reply ids, without a progress dialog. As with likeComment,
     * neither result changes the screen.
     */
    public void revertLikeComment(final String ReplyID) {
        try {
            JsonObject jobj = new JsonObject();
            try {
                jobj.addProperty("EmployeeID", ApplicationLoader.getInstance().getPreferences().getEmployeeId());
                jobj.addProperty("ReplyID", ReplyID);
            } catch (Exception e) {
                Logger.error(TAG, e);
            }

            BroadcastManager.getInstance().sendRequest(DiscussionForumDetailsActivity.this, 3,
                    "https://portal.example/api/discussion-forum/reply/like/revert",
                    jobj.toString(),
                    false, "",
                    new ResponseListener() {
                        @Override
                        public void onFailureResponse(String response) {

                            AppUtils.dismissProgressDialog();

                        }

                        @Override
                        public void onSuccessResponse(String response) {

                            AppUtils.dismissProgressDialog();

                        }
                    });
        } catch (final Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Offline, it only shows a toast. Online, it hides the keyboard and starts the upload for the
     * current topic. From Honeycomb on, the task is put on the thread-pool executor so it does not
     * wait behind other AsyncTasks on the serial executor.
     */
    public final void postComment(String comment) {
        try {
            if (AppUtils.isConnected()) {
                ActivityNavigator.hideKeyboard(commentInput2);
                if (ActivityNavigator.isHoneycombOrAbove()) {

                    new CommentUploadTask(discussionForumItem.getBroadcastID(), comment)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);

                } else {

                    new CommentUploadTask(discussionForumItem.getBroadcastID(), comment).execute();
                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.internet_error_string), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }

    }

    /**
     * Wires the back, send, pull-to-refresh, attach and remove buttons. It must run after
     * bindViews and bindToolbar, because it dereferences the views they look up.
     */
    public final void setupListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });


        sendButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String comment = commentInput2.getText().toString();

                // Sending needs text or an attachment. Empty text with one attachment is sent;
                // empty text with no attachment only shows the toast.
                if (TextUtils.isEmpty(comment) && attachments.size() < 1) {
                    Toast.makeText(hostContext, "Please type/attach something first.", Toast.LENGTH_SHORT).show();
                    return;
                }

                postComment(comment);
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // loadTopic shows its own progress dialog, so the swipe indicator is switched off
                // straight away.
                loadTopic();
                refreshLayout.setRefreshing(false);
            }
        });

        // ON CLICK ACTION FOR ATTACHMENT BUTTON
        attachButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAttachmentMenu();
            }
        });

        // ON CLICK ACTION FOR REMOVE ATTACHMENT BUTTON
        removeAttachmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // CLEAR ATTACHMENTS & UPDATE PREVIEW

                attachments.clear();
                // An empty list makes updateAttachmentPreview hide the preview, clear the warning,
                // re-enable send and restore the attach listener.
                updateAttachmentPreview();
            }
        });
    }


    /**
     * Returns at once while a chooser is already showing. Otherwise any old fragment is dismissed
     * and a new one bound to this activity is shown, so the dialog is rebuilt with the current
     * size limits.
     */
    public final void showAttachmentMenu() {
        try {
            if (isDialogShowing) {
                return;
            }
            if (attachmentDialog != null) {
                attachmentDialog.dismiss();
                attachmentDialog = null;
            }
            if (attachmentDialog == null) {
                attachmentDialog = new AttachmentDialogFragment(this);
            }
            attachmentDialog.show(getFragmentManager(), "dialog");
            isDialogShowing = true;
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }


    /**
     * Closes any progress dialog and stops the refresh indicator. New replies are appended only
     * when comments.contains reports them absent, so entries that are already present are skipped.
     * A non-empty batch clears the adapter's all-loaded flag; an empty batch sets it. Exceptions
     * are printed, not rethrown.
     */
    @Override
    public void onCompleteAction(ArrayList<MobcastComment> al_comment, int comingFrom, int comingFromVarient, boolean clearOldData) {
        try {
            Logger.debug(TAG, " DiscussionForumItem Count : " + al_comment.size());
            Logger.debug(TAG, " onCompleteAction comingFrom:" + comingFrom +
                    " comingFromVarient:" + comingFromVarient + " clearOldData:" + clearOldData);
            AppUtils.dismissProgressDialog();
            refreshLayout.setRefreshing(false);
            if (al_comment.size() > 0) {
                if (commentAdapter2 != null) {
                    for (int i = 0; i < al_comment.size(); i++) {
                        if (!comments.contains(al_comment.get(i))) {
                            comments.add(al_comment.get(i));
                        }
                    }
                    commentAdapter2.setAllLoaded(false);
                    commentAdapter2.setComments(comments);
                }
            } else {
                commentAdapter2.setAllLoaded(true);
                commentAdapter2.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Shows the single attachment and applies the size limit. The size is rounded to two decimals
     * in KB and then in MB, using Locale.ENGLISH so the formatted text always has a dot that
     * parseDouble accepts. For example, 3,145,728 bytes gives 3072.00 KB and 3.00 MB; with
     * imageSizeLimit 2 the warning appears and send is disabled. A size exactly equal to the limit
     * passes.
     */
    public final void updateAttachmentPreview() {
        if (attachments.size() > 0) {

            Capture mCapture = attachments.get(0);

            String mPicturePath = mCapture.getmFilePath();
            String mThumbnailPath = mCapture.getmFileThumbnailPath();

            Logger.debug(TAG, mPicturePath);
            Logger.debug(TAG, mThumbnailPath);

            File f = new File(mPicturePath);
            double kb = Double.parseDouble(String.format(Locale.ENGLISH, "%.2f", (f.length() / 1024.0)));

            double mb = Double.parseDouble(String.format(Locale.ENGLISH, "%.2f", (kb / 1024.0)));


            // The thumbnail-path field holds the file extension, set in onActivityResult. jpg,
            // jpeg and png are treated as images; anything else is treated as a video.
            if (mThumbnailPath.equalsIgnoreCase("jpg") || mThumbnailPath.equalsIgnoreCase("jpeg") || mThumbnailPath.equalsIgnoreCase("png")) {
                String mFilePath = mCapture.getmFilePath();

                BitmapFactory.Options mBitmapOptions = new BitmapFactory.Options();
                mBitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // Decodes at 1/8 of each dimension to keep the preview bitmap small.
                mBitmapOptions.inSampleSize = 8;
                Bitmap myBitmap = BitmapFactory.decodeFile(mFilePath, mBitmapOptions);

                attachmentPreview.setImageBitmap(myBitmap);

                if (imageSizeLimit > 0 && mb > Double.valueOf(imageSizeLimit)) {
                    sizeWarningText.setText("Sorry, image size exceeds " + imageSizeLimit + " MB");
                    sendButton2.setImageResource(R.drawable.ic_send_disable);
                    sendButton2.setEnabled(false);
                } else {
                    sizeWarningText.setText("");
                    sendButton2.setImageResource(R.drawable.ic_send_enable);
                    sendButton2.setEnabled(true);
                }
            } else {

                // Any non-image attachment gets a small frame grabbed from the video as its
                // preview.
                Bitmap thumb = ThumbnailUtils.createVideoThumbnail(mPicturePath,
                        MediaStore.Video.Thumbnails.MICRO_KIND);
                attachmentPreview.setImageBitmap(thumb);

                if (videoSizeLimit > 0 && mb > Double.valueOf(videoSizeLimit)) {
                    sizeWarningText.setText("Sorry, video size exceeds " + videoSizeLimit + " MB");
                    sendButton2.setImageResource(R.drawable.ic_send_disable);
                    sendButton2.setEnabled(false);
                } else {
                    sizeWarningText.setText("");
                    sendButton2.setImageResource(R.drawable.ic_send_enable);
                    sendButton2.setEnabled(true);
                }
            }


            removeAttachmentButton.setVisibility(View.VISIBLE);
            attachmentPreview.setVisibility(View.VISIBLE);

            // While an attachment is present, the attach button shows a disabled icon and loses
            // its listener, so a second attachment cannot be chosen until this one is removed or
            // sent.
            attachButton.setImageResource(R.drawable.ic_attach_disabled);

            attachButton.setOnClickListener(null);

        } else {
            // With no attachment, the preview is hidden and reset, the warning and send button are
            // restored, and the attach listener is reinstalled.
            removeAttachmentButton.setVisibility(View.GONE);
            attachmentPreview.setVisibility(View.GONE);
            attachmentPreview.setImageResource(R.drawable.ic_placeholder);

            attachButton.setImageResource(R.drawable.ic_add_attachment);
            sizeWarningText.setText("");


            sendButton2.setImageResource(R.drawable.ic_send_enable);
            sendButton2.setEnabled(true);

            attachButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAttachmentMenu();
                }
            });

        }
    }

    /**
     * Builds the chooser from menu_dialog_capture and expects its first four items in this order:
     * capture photo, photo gallery, capture video, video gallery. If a limit is set, "(Max N MB)"
     * is appended, with N cut to a whole number by the int cast. All four labels are drawn dark
     * gray.
     */
    public final ChooserDialog createAttachmentDialog(Bundle savedInstanceState) {
        final ChooserDialog dialogBuilder = new ChooserDialog.Builder(this)
                .setIcon((Drawable) null)
                .setTitle("Choose Attachment Source")
                .setMenu(R.menu.menu_dialog_capture).build();

        try {
            final Menu menu = dialogBuilder.getMenu();
            String strPhoto = getResources().getString(R.string.capture_photo_label);
            String strGallery = getResources().getString(R.string.capture_gallery_label);

            if (imageSizeLimit > 0) {
                strPhoto = strPhoto + " " + "(Max " + (int) imageSizeLimit + " MB)";
                strGallery = strGallery + " " + "(Max " + (int) imageSizeLimit + " MB)";
            }

            SpannableString spanPhoto = new SpannableString(strPhoto);
            SpannableString spanGallery = new SpannableString(strGallery);

            String strVideo = getResources().getString(R.string.capture_video_label);
            String strVideoGallery = getResources().getString(R.string.capture_video_gallery_label);

            if (videoSizeLimit > 0) {
                strVideo = strVideo + " " + "(Max " + (int) videoSizeLimit + " MB)";
                strVideoGallery = strVideoGallery + " " + "(Max " + (int) videoSizeLimit + " MB)";
            }

            SpannableString spanVideo = new SpannableString(strVideo);
            SpannableString spanVideoGallery = new SpannableString(strVideoGallery);

            spanPhoto.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, spanPhoto.length(), 0);
            spanGallery.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, spanGallery.length(), 0);

            spanVideo.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, spanVideo.length(), 0);
            spanVideoGallery.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, spanVideoGallery.length(), 0);

            menu.getItem(0).setTitle(spanPhoto);
            menu.getItem(1).setTitle(spanGallery);
            menu.getItem(2).setTitle(spanVideo);
            menu.getItem(3).setTitle(spanVideoGallery);

            dialogBuilder.setCanceledOnTouchOutside(true);
            dialogBuilder.setFullScreen(true);
            dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Logger.debug(TAG, "onDismiss() called.");
                }
            });
            // Each item checks one permission when tapped: camera for the two capture items
            // (request 1017) and storage for the two gallery items (request 1014). If it is
            // missing, only the request is made and the dialog stays open, so the user taps again
            // after granting.
            menu.getItem(0).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {


                    if (ContextCompat.checkSelfPermission(DiscussionForumDetailsActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        TransitionHelper.requestPermissions(DiscussionForumDetailsActivity.this,
                                new String[]{Manifest.permission.CAMERA}, 1017);
                        return true;
                    }

                    launchCamera();
                    return true;
                }
            });
            menu.getItem(1).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {


                    if (ContextCompat.checkSelfPermission(DiscussionForumDetailsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        TransitionHelper.requestPermissions(DiscussionForumDetailsActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1014);
                        return true;
                    }

                    pickImage();
                    return true;
                }
            });
            menu.getItem(2).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {


                    if (ContextCompat.checkSelfPermission(DiscussionForumDetailsActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        TransitionHelper.requestPermissions(DiscussionForumDetailsActivity.this,
                                new String[]{Manifest.permission.CAMERA}, 1017);
                        return true;
                    }

                    captureVideo();
                    return true;
                }
            });
            menu.getItem(3).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {


                    if (ContextCompat.checkSelfPermission(DiscussionForumDetailsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        TransitionHelper.requestPermissions(DiscussionForumDetailsActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1014);
                        return true;
                    }

                    pickVideo();
                    return true;
                }
            });
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        return dialogBuilder;
    }

    /**
     * Only RESULT_OK results are handled. They first clear any previous attachment, so a new
     * choice replaces the old one. Any RESULT_OK, including codes not matched below, ends by
     * redrawing the preview.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.debug(DiscussionForumDetailsActivity.TAG, ">>>>>>>>>>>>>>>>>>>>> " +
                requestCode + "   >>>>>>>>>>>   " + resultCode + " >>>>>>>>>> ");

        try {
            if (resultCode == RESULT_OK) {
                // CLEAR PREVIOUS ATTACHMENTS
                attachments.clear();

                // Gallery results take the path from the returned URI. The extension is the text
                // after the last dot, so "/sdcard/DCIM/a.mp4" gives "mp4"; a path with no dot
                // gives the whole path. A zero-length file raises the corrupt-image alert and is
                // not attached.
                if (requestCode == 1001 || requestCode == 1002) {
                    String mPicturePath = AppUtils.getPathFromUri(data.getData());
                    String mThumbnailPath = mPicturePath.
                            substring(mPicturePath.lastIndexOf(".") + 1, mPicturePath.length());
                    if (!TextUtils.isEmpty(mPicturePath)) {

                        File file = new File(mPicturePath);

                        if (file.length() > 0) {
                            Capture mCapture = new Capture();
                            mCapture.setmFilePath(mPicturePath);
                            mCapture.setmFileSize(AppUtils.formatFileSize(file.length()));
                            mCapture.setmFileThumbnailPath(mThumbnailPath);
                            attachments.add(mCapture);
                        } else {
                            ActivityNavigator.showAlert(this, getString(R.string.corrupt_image_msg));
                        }
                    }
                } else if (requestCode == 2002) {
                    if (data != null) {
                        Uri uri = data.getData();
                        String mPicturePath = AppUtils.getPathFromUri(uri);
                        if (!TextUtils.isEmpty(mPicturePath)) {

                            String mThumbnailPath = mPicturePath.
                                    substring(mPicturePath.lastIndexOf(".") + 1, mPicturePath.length());


                            Capture mCapture = new Capture();
                            mCapture.setmFilePath(mPicturePath);
                            File file = new File(mPicturePath);

                            mCapture.setmFileSize(AppUtils.formatFileSize(file.length()));
                            mCapture.setmFileThumbnailPath(mThumbnailPath);
                            attachments.add(mCapture);
                        }
                    }
                } else if (requestCode == 2001) {

                    String mPicturePath = AppUtils.getPathFromUri(captureUri);
                    if (ActivityNavigator.isNougatOrAbove()) {
                        mPicturePath = capturePath;
                    }
                    String mThumbnailPath = mPicturePath.
                            substring(mPicturePath.lastIndexOf(".") + 1, mPicturePath.length());


                    Logger.debug(DiscussionForumDetailsActivity.TAG, "mPicturePath" + mPicturePath);
                    if (!TextUtils.isEmpty(mPicturePath)) {

                        Capture mCapture = new Capture();
                        mCapture.setmFilePath(mPicturePath);

                        File f = new File(mPicturePath);

                        mCapture.setmFileSize(AppUtils.formatFileSize(f.length()));
                        mCapture.setmFileThumbnailPath(mThumbnailPath);
                        attachments.add(mCapture);
                    }
                }
                updateAttachmentPreview();
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * setContentView must come before bindViews, which must come before setupScreen. A
     * notification launch skips setupScreen here and leaves it to loadTopic's response.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discussion_forum_details);
        hostContext = this;
        readIntentExtras();
        bindViews();

        if (!isFromNotification)
            setupScreen();
    }

    /**
     * Permission outcomes are not acted on. The chooser items check the permission again each time
     * they are tapped.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        if (grantResults.length > 0) {
            int mS = grantResults[0];
        }
    }

    /**
     * A notification launch opens DiscussionForumActivity with the topic, title, module, tags and
     * an id, which falls back to mId when no topic was loaded. A normal launch returns the
     * adapter's replies under "objectlink" and the updated topic as RESULT_OK on the launching
     * intent, but only if the adapter was created. Both paths finish with the close transition.
     */
    @Override
    public void onBackPressed() {
        ActivityNavigator.hideKeyboard(commentInput2);
        if (isFromNotification) {
            Intent intent = new Intent(this, DiscussionForumActivity.class);
            intent.putExtra("object", discussionForumItem);
            intent.putExtra("title", mTitle);
            intent.putExtra("moduleId", mModuleId);
            intent.putExtra("id", discussionForumItem != null ? discussionForumItem.getBroadcastID() : mId);
            intent.putExtra("isFromNotification", isFromNotification);
            intent.putExtra("TagList", moduleConfig.getBroadcastTags());
            startActivity(intent);
        } else {
            if (commentAdapter2 != null) {
                Intent intent = getIntent();
                intent.putParcelableArrayListExtra("objectlink", commentAdapter2.getComments());
                intent.putExtra("object", discussionForumItem);
                intent.putExtra("moduleId", mModuleId);
                intent.putExtra("id", discussionForumItem.getBroadcastID());
                setResult(RESULT_OK, intent);
            }
        }
        finish();
        ActivityNavigator.applyCloseTransition(this);
    }

    /**
     * Does nothing on empty text. Otherwise it clears the attachment and input, resets the attach
     * controls and closes any progress dialog. It then builds a reply from the response's "data"
     * object and adds it after scrolling to the top. If "data" is missing or not an object, an
     * empty JsonObject is passed to the reply's dataSetter.
     */
    public final void addCommentFromResponse(String json) {
        try {
            if (TextUtils.isEmpty(json)) {
                return;
            }

            // ATTACHMENT SECTION

            // CLEAR PREVIOUS ATTACHMENT IF ANY
            attachments.clear();

            commentInput2.setText("");

            removeAttachmentButton.setVisibility(View.GONE);
            attachmentPreview.setVisibility(View.GONE);
            attachButton.setImageResource(R.drawable.ic_add_attachment);

            attachButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAttachmentMenu();
                }
            });

            AppUtils.dismissProgressDialog();

            try {

                JsonObject obj = new JsonObject();
                try {
                    JsonObject object = new JsonParser().parse(json).getAsJsonObject();
                    if (object.has("data") && !object.get("data").isJsonNull() && object.get("data").isJsonObject()) {

                        // OBJECT EXISTS

                        obj = object.get("data").getAsJsonObject();
                    }
                } catch (Exception ex) {
                    Logger.error(TAG, ex);
                }

                try {
                    commentList2.scrollToPosition(0);
                } catch (Exception ex) {
                    Logger.error(TAG, ex);
                }

                try {
                    Logger.debug(TAG, obj.toString());
                    MobcastComment mobcastComment = new MobcastComment();
                    mobcastComment.dataSetter(obj);

                    commentAdapter2.addComment(mobcastComment);
                } catch (Exception ex) {
                    Logger.error(TAG, ex);
                }

            } catch (Exception ex) {
                Logger.error(TAG, ex);
            }
        } catch (Exception ex) {
            Logger.error(TAG, ex);
        }
    }

    /**
     * Reads the first provider row for the module id into moduleConfig, setting the UI type to
     * "LIST". A non-numeric unread value throws after the earlier fields are already set. The
     * cursor is closed in finally on every path.
     */
    public final void loadModuleConfig(String moduleId) {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(ModuleContract.CONTENT_URI, null,
                    "_module_id=?",
                    new String[]{moduleId}, "_module_id ASC");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                moduleConfig.setmModuleID(cursor.getString(cursor.getColumnIndex("_module_id")));
                moduleConfig.setmIconURL(cursor.getString(cursor.getColumnIndex("_module_icon_url")));
                moduleConfig.setmIconPath(cursor.getString(cursor.getColumnIndex("_module_icon_path")));
                moduleConfig.setmColor(cursor.getString(cursor.getColumnIndex("_module_color")));
                moduleConfig.setmClientName(cursor.getString(cursor.getColumnIndex("_module_client_name")));
                moduleConfig.setIsTagListEnabled(cursor.getString(cursor.getColumnIndex("_module_is_tag_list_enabled")));
                moduleConfig.setmName(cursor.getString(cursor.getColumnIndex("_module_name")));
                moduleConfig.setmPriority(cursor.getString(cursor.getColumnIndex("_module_priority")));
                moduleConfig.setmGroupId(cursor.getString(cursor.getColumnIndex("_module_group_id")));
                moduleConfig.setmGroupType(cursor.getString(cursor.getColumnIndex("_module_group_type")));
                moduleConfig.setIsFilterEnabled(cursor.getString(cursor.getColumnIndex("_module_is_filter_enabled")));
                moduleConfig.setBroadcastTags(cursor.getString(cursor.getColumnIndex("_module_broadcast_tags")));
                moduleConfig.setmUnread(Integer.parseInt(cursor.getString(cursor.getColumnIndex("_module_unread"))));
                moduleConfig.setmUiType("LIST");
            }

        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Runs the reply upload off the main thread and shows its progress in a horizontal dialog. It
     * reads the activity's attachments and module id while building the request, and on the main
     * thread it either adds the returned reply or shows the error.
     */
    public class CommentUploadTask extends AsyncTask<Void, Integer, String> {

        /**
         * Starts true; doInBackground replaces it with the result of AppUtils.isSuccess on the
         * response.
         */
        public boolean isSuccess = true;
        public String errorMessage = "";
        public String broadcastId = "";
        public String text = "";
        public ProgressDialog pd;
        public String responseString = null;
        /**
         * Content length of the whole multipart body. uploadReply sets it before sending, and the
         * progress callback divides by it.
         */
        public long totalSize;

        public CommentUploadTask(String broadcastId, String comment) {
            super();
            this.broadcastId = broadcastId;
            this.text = comment;
        }

        /**
         * A 0–100 horizontal bar that cannot be cancelled, so the user waits until the upload
         * returns.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(DiscussionForumDetailsActivity.this);
            pd.setProgress(0);
            pd.setMax(100);
            pd.setIndeterminate(false);
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd.setMessage(getString(R.string.uploading_file_label));
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            Logger.debug("progress", ": " + values[0]);

            // values[0] is the whole percent computed in the multipart progress callback.
            pd.setProgress(values[0]);
        }

        @Override
        public String doInBackground(Void... params) {
            try {
                responseString = uploadReply();
                isSuccess = AppUtils.isSuccess(responseString);
                return responseString;
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
            return null;
        }

        /**
         * Closes the dialog first. A success hands the stored response to addCommentFromResponse;
         * any other response shows the error text extracted from it.
         */
        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            try {

                if (pd != null) {
                    pd.dismiss();
                }

                if (isSuccess) {
                    addCommentFromResponse(responseString);
                } else {
                    errorMessage = AppUtils.getErrorMessage(responseString);
                    ActivityNavigator.showMessage(DiscussionForumDetailsActivity.this, errorMessage);
                }
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
        }

        /**
         * Builds a client with a connection timeout of 3,600,000 ms, which is one hour, and posts
         * to the resolved reply-create endpoint with the bearer token and app headers. The module,
         * employee, topic and UTF-8 reply text go as string parts, and each attachment as a "File"
         * part.
         */
        public final String uploadReply() {

            try {
                String responseString = null;

                final int timeOutMillis = 3600000;
                HttpParams httpParameters = new BasicHttpParams();

                HttpConnectionParams.setConnectionTimeout(httpParameters, timeOutMillis);

                HttpClient httpclient = new DefaultHttpClient(httpParameters);

                HttpPost httppost = new HttpPost(
                        unnamed.ApiClient.resolveUrl("https://portal.example/api/discussion-forum/reply/create"));
                httppost.addHeader("Authorization", "Bearer " + ApplicationLoader.getInstance().getPreferences().getAccessToken());
                httppost.addHeader("ApplicationID", "com.example.app");
                httppost.addHeader("ApplicationVersion", "1.3.2");
                httppost.addHeader("Platform", "Android");

                try {

                    MultipartEntity multipartEntity = new ProgressMultipartEntity(
                            HttpMultipartMode.BROWSER_COMPATIBLE, null,
                            Charset.forName("UTF-8"),
                            new ProgressMultipartEntity.ProgressListener() {

                                @Override
                                public void onProgress(long num) {
                                    // For example, 500,000 of 2,000,000 bytes written gives 25.0,
                                    // which is published as 25.
                                    float mProgress = ((float) num / (float) totalSize) * 100;
                                    int prog = (int) mProgress;

                                    publishProgress(prog);
                                }
                            });

                    multipartEntity.addPart("ModuleID", new StringBody(mModuleId));
                    multipartEntity.addPart("EmployeeID", new StringBody(ApplicationLoader.getInstance().getPreferences().getEmployeeId()));
                    multipartEntity.addPart("BroadcastID", new StringBody(broadcastId));
                    multipartEntity.addPart("Reply", new StringBody(text, Charset.forName("UTF-8")));

                    for (int i = 0; i < attachments.size(); i++) {
                        File file = new File(attachments.get(i).getmFilePath());
                        String mThumbnailPath = attachments.get(i).getmFileThumbnailPath();
                        FileBody file2 = null;
                        // Images are compressed before upload; other files are sent as they are

                        if (mThumbnailPath.equalsIgnoreCase("jpg") || mThumbnailPath.equalsIgnoreCase("jpeg")
                                || mThumbnailPath.equalsIgnoreCase("png")) {
                            // Images are replaced by the output of compressImage when it returns a
                            // file; a null result sends the original.
                            File decodedFile = compressImage(file, DiscussionForumDetailsActivity.this);
                            if (decodedFile != null) {
                                file2 = new FileBody(decodedFile);
                            } else {
                                file2 = new FileBody(file);
                            }

                        } else {
                            file2 = new FileBody(file);
                        }
                        multipartEntity.addPart("File", file2);
                    }
                    // Must be read after every part is added and before execute, because progress
                    // callbacks start as the body is written.
                    totalSize = multipartEntity.getContentLength();

                    httppost.setEntity(multipartEntity);
                    final HttpResponse response = httpclient.execute(httppost);
                    final HttpEntity r_entity = response.getEntity();
                    final int statusCode = response.getStatusLine().getStatusCode();
                    // Any non-200 status leaves responseString null, so the error JSON below is
                    // returned and onPostExecute shows the server error text.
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
                    // Shut down in finally so the client's connections are released on success and
                    // failure alike.
                    httpclient.getConnectionManager().shutdown();
                }
                Logger.debug(TAG, "Response:: " + responseString);
                if (!TextUtils.isEmpty(responseString))
                    return responseString;
                else
                    return JsonBuilder.buildErrorJson(ApplicationLoader.getAppContext()
                            .getResources().getString(R.string.server_error_string)).toString();
            } catch (Exception ex) {
                return JsonBuilder.buildErrorJson(ApplicationLoader.getAppContext()
                        .getResources().getString(R.string.server_error_string)).toString();
            }
        }

    }

    /**
     * Hosts the chooser. It is static and has a no-argument constructor so the framework can
     * recreate it; a recreated fragment then takes its activity from getActivity.
     */
    public static class AttachmentDialogFragment extends DialogFragment {

        public DiscussionForumDetailsActivity activity = null;


        public AttachmentDialogFragment() {
            super();
        }

        public AttachmentDialogFragment(DiscussionForumDetailsActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The dialog content is built by the activity passed in the constructor, or by the
            // host activity when the fragment is recreated.
            if (activity == null) {
                activity = (DiscussionForumDetailsActivity) getActivity();
            }
            // The dialog, with its labels, limits and item handlers, is built entirely by the
            // activity.
            return activity.createAttachmentDialog(savedInstanceState);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // Clears the activity's flag on every dismissal, including touches outside the dialog,
            // so the attach button works again.
            activity.isDialogShowing = false;
        }
    }
}
