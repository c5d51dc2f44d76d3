/*
 * Base screen that shows a broadcast's comments in a bottom sheet and posts new ones. findViews
 * wires the views, adapter and sheet callback, and must run before loadComments. loadComments
 * reads comments from the content provider, fills the adapter, toggles the sheet and calls
 * setupCommentInput. setupCommentInput sends a typed comment on a background thread and appends it
 * on the UI thread once the server answers, with the shared commentCount field driving the label
 * and badge. The file-open methods mark a file read in the content provider and record statistics
 * and analytics.
 */
package unnamed;

import android.content.ContentValues;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.beans.Actions;
import com.application.beans.MixPanel;
import com.application.beans.MobcastComment;
import com.application.beans.Universal;
import com.application.utils.ApplicationLoader;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import com.google.gson.JsonObject;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Several methods here only forward to one implementation under another name, so screens calling
 * any of those names get the same behaviour.
 */
public class CommentsActivity extends BaseActivity2 {
    /**
     * Log tag, also passed as the request tag when posting a comment.
     */
    public static final String TAG = "TextDetailActivity";

    public Toolbar toolbar;
    public ImageView headerIcon, statusIcon, archiveIcon;
    public AppCompatTextView subtitleView, id_txt_comment_count;
    public RelativeLayout attachmentLayout;
    /**
     * Defaults to false, which hides the attachment sign in updateAttachmentIcon.
     */
    public boolean hasAttachments = false;
    /**
     * Number of comments currently shown; set by loadComments, incremented after each successful
     * post, and used as the scroll target for the next new comment.
     */
    public int commentCount = 0;

    /**
     * Dim layer shown while the comment sheet is expanded and hidden once it collapses.
     */
    public View id_vw_sheet_overlay;
    public BottomSheetBehavior sheetBehavior;
    public LinearLayout id_ll_bottom_sheet, id_ll_user_comment;
    public AppCompatEditText id_ed_user_comment;
    public ImageView id_img_send_comment;
    public AppCompatTextView id_txt_comment_count_label;
    public RecyclerView id_rcv_comments;
    public CommentAdapter commentAdapter;

    public static String getTag() {
        return TAG;
    }

    /**
     * Must run before loadComments and setupCommentInput, which use the adapter, sheet behavior
     * and views set here; an exception part way through is logged and leaves the remaining fields
     * unset.
     */
    public void findViews() {
        try {
            id_txt_comment_count = (AppCompatTextView) findViewById(R.id.id_txt_comment_count);
            AppUtils.applyTypeface(id_txt_comment_count);
            attachmentLayout = (RelativeLayout) findViewById(R.id.id_rel_attachment_sign);
            id_vw_sheet_overlay = findViewById(R.id.id_vw_sheet_overlay);
            id_ll_bottom_sheet = (LinearLayout) findViewById(R.id.id_ll_bottom_sheet);
            id_ll_user_comment = (LinearLayout) findViewById(R.id.id_ll_user_comment);
            id_ed_user_comment = (AppCompatEditText) findViewById(R.id.id_ed_user_comment);
            id_img_send_comment = (ImageView) findViewById(R.id.id_img_send_comment);
            id_txt_comment_count_label = (AppCompatTextView) findViewById(R.id.id_txt_comment_count_label);
            id_rcv_comments = (RecyclerView) findViewById(R.id.id_rcv_comments);
            final LinearLayoutManager lm = new LinearLayoutManager(this);
            id_rcv_comments.setLayoutManager(lm);
            commentAdapter = new CommentAdapter(this);
            id_rcv_comments.setAdapter(commentAdapter);
            commentAdapter.notifyDataSetChanged();
            // BottomSheetBehavior.from requires the sheet layout to sit in a CoordinatorLayout
            // with a BottomSheetBehavior, otherwise it throws and the state callback is never
            // added.
            sheetBehavior = BottomSheetBehavior.from(id_ll_bottom_sheet);
            sheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(View bottomSheet, int newState) {
                    // 3 = expanded, 4 = collapsed
                    if (newState != 3) {
                        // Intermediate states such as dragging or settling leave the overlay as it
                        // is; only full collapse hides it.
                        if (newState == 4) {
                            id_vw_sheet_overlay.setVisibility(View.GONE);
                        }
                    } else {
                        id_vw_sheet_overlay.setVisibility(View.VISIBLE);
                        // The analytics call is skipped when no MixPanel instance exists.
                        if (MixPanel.getInstance() != null) {
                            MixPanel.getInstance().screenVisited("Comments View", null, null, null);
                        }
                    }
                }

                @Override
                public void onSlide(View bottomSheet, float slideOffset) {
                }
            });
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /** VideoDetailActivity's name for findViews (XlsDetailActivity calls it as well, before findViews). */
    public void initToolbar() { findViews(); }

    /**
     * Finds the toolbar views and shows the module title as the subtitle; the header icons found
     * here are later used by updateAttachmentIcon, so this must run first.
     */
    public void setupToolbar(String mModuleID) {
        try {
            Logger.debug(TAG, "Toolbar mModuleID: " + mModuleID + " :: " + AppUtils.getModuleTitle(mModuleID));
            toolbar = (Toolbar) findViewById(R.id.id_toolbar);
            subtitleView = (AppCompatTextView) findViewById(R.id.id_txt_subtitle_header);
            subtitleView.setText(AppUtils.getModuleTitle(mModuleID));
            headerIcon = (ImageView) findViewById(R.id.id_img_comment_list_header);
            archiveIcon = (ImageView) findViewById(R.id.id_img_archive_list_header);
            statusIcon = (ImageView) findViewById(R.id.id_img_status_comment_list_header);
            setSupportActionBar(toolbar);
            // Menu setup runs after setSupportActionBar has installed the toolbar as the action
            // bar.
            AdsHelper.setupMenu(this, toolbar.getMenu());
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /** XlsDetailActivity's name for setupToolbar. */
    @Override
    public void setModuleId(String mModuleID) { setupToolbar(mModuleID); }

    /**
     * Reloads the broadcast's comments from the database into universal and always refreshes the
     * badge; with shouldShow false nothing else changes.
     */
    public void loadComments(Universal universal, boolean shouldShow) {
        try {
            universal.setBroadcastCommentsFromDatabase(getContentResolver());
            ArrayList<MobcastComment> lstMobcastComment = universal.getBroadcastComments();
            updateCommentCount(lstMobcastComment.size());
            if (shouldShow) {
                commentAdapter.setComments(lstMobcastComment, true);
                try {
                    // The inner try keeps a scroll failure from skipping the count, input setup
                    // and sheet toggle below.
                    id_rcv_comments.scrollToPosition(lstMobcastComment.size() - 1);
                } catch (Exception e) {
                    Logger.error(TAG, e);
                }
                // Must be set before setupCommentInput, which shows it in the label.
                commentCount = lstMobcastComment.size();
                setupCommentInput(universal);
                // Acts as a toggle: a sheet not fully expanded is expanded along with its overlay,
                // while an already expanded one is collapsed and the overlay hidden.
                int state = sheetBehavior.getState();
                if (state != 3) {
                    id_vw_sheet_overlay.setVisibility(View.VISIBLE);
                    sheetBehavior.setState(3);
                } else if (shouldShow) {
                    sheetBehavior.setState(4);
                    id_vw_sheet_overlay.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Binds the send button for a non-archived broadcast; an archived one hides the input row, so
     * no new comment can be posted from here.
     */
    public void setupCommentInput(final Universal universal) {
        final String moduleID = universal.getModuleID();
        final String broadcastID = universal.getBroadcastID();
        final boolean isArchived = universal.getIsArchived();
        try {
            id_txt_comment_count_label.setText(String.valueOf(commentCount));
            if (!isArchived) {
                id_ll_user_comment.setVisibility(View.VISIBLE);
                id_img_send_comment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (AppUtils.isNetworkAvailable()) {
                                // Only an exactly empty text is refused; whitespace-only text is
                                // sent.
                                final String COMMENT = id_ed_user_comment.getText().toString();
                                if (COMMENT.equals("")) {
                                    Toast.makeText(CommentsActivity.this, "Type something first.", Toast.LENGTH_SHORT).show();
                                    id_ed_user_comment.requestFocus();
                                    return;
                                }

                                if (MixPanel.getInstance() != null) {
                                    MixPanel.getInstance().actionPerformed("Comment Sent", null, null, null, "", null, null, null, null, null, null, COMMENT, universal.getTitle(), AppUtils.getModuleTitle(universal.getModuleID()), null);
                                }
                                // The request runs off the UI thread; moduleID, broadcastID and
                                // COMMENT are captured as finals, so clearing the field below does
                                // not change what is sent.
                                Thread thread = new Thread() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        try {
                                            JsonObject newComment = new JsonObject();
                                            newComment.addProperty("ModuleID", moduleID);
                                            newComment.addProperty("BroadcastID", broadcastID);
                                            newComment.addProperty("EmployeeID", ApplicationLoader.getInstance().getPreferences().getEmployeeId());
                                            newComment.addProperty("EmployeeName", ApplicationLoader.getInstance().getPreferences().getEmployeeName());
                                            newComment.addProperty("EmployeeProfilePictureURL", ApplicationLoader.getInstance().getPreferences().getEmployeeProfilePictureUrl());
                                            newComment.addProperty("Comment", COMMENT);
                                            // Stored as display text rather than a time, and the
                                            // locally built comment below reuses it.
                                            newComment.addProperty("CreatedAt", "a moment ago");
                                            String resp = ApiClient.requestWithObject(1, "https://app.example/api/broadcast/post-comment", new JSONObject(newComment.toString()), getTag(), null, null);
                                            // Any non-empty response counts as success; an empty
                                            // or null one leaves the list unchanged and shows no
                                            // message.
                                            if (!TextUtils.isEmpty(resp)) {
                                                BroadcastManager.syncBroadcastComments(moduleID, broadcastID);
                                                final MobcastComment comment = new MobcastComment();
                                                // The comment shown locally is built from the same
                                                // JSON that was posted, not from the server
                                                // response.
                                                comment.dataSetter(newComment);
                                                universal.addBroadcastComments(comment);
                                                try {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                commentAdapter.addComment(comment);
                                                                // commentCount still equals the old size here, which
                                                                // is the index of the appended item: with 5 comments
                                                                // shown, the new one is at index 5 and the count
                                                                // then becomes 6.
                                                                id_rcv_comments.smoothScrollToPosition(commentCount);
                                                                commentCount++;
                                                                id_txt_comment_count_label.setText(String.valueOf(commentCount));
                                                                updateCommentCount(commentCount);
                                                            } catch (Exception e) {
                                                                Logger.error(getTag(), e);
                                                            }
                                                        }
                                                    });
                                                } catch (Exception e) {
                                                    Logger.error(getTag(), e);
                                                }
                                            }
                                        } catch (Exception e) {
                                            Logger.error(getTag(), e);
                                        }
                                    }
                                };
                                thread.start();
                                // Cleared as soon as the thread starts, without waiting for the
                                // server.
                                id_ed_user_comment.setText("");
                            } else {
                                // Without a network a message is shown and the typed text is kept.
                                ActivityNavigator.showMessage(CommentsActivity.this, getString(2131755627));
                            }
                        } catch (Exception e) {
                            Logger.error(getTag(), e);
                        }
                    }
                });
            } else {
                id_ll_user_comment.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Posts to the UI thread so it can be called from any thread; a count of zero hides the badge
     * instead of showing 0.
     */
    public void updateCommentCount(final int count) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    id_txt_comment_count.setText(String.valueOf(count));
                    id_txt_comment_count.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                } catch (Exception e) {
                    Logger.error(CommentsActivity.getTag(), e);
                }
            }
        });
    }

    /**
     * The attachment sign follows hasAttachments, the status icon picks one of two drawables by
     * manual, and the archive icon is always hidden. The status icon is also hidden for the
     * TargetedNotification module, matched ignoring case, or for an archived item.
     */
    public void updateAttachmentIcon(String moduleID, boolean manual, boolean isArchived) {
        try {
            attachmentLayout.setVisibility(hasAttachments ? View.VISIBLE : View.GONE);
            statusIcon.setImageDrawable(manual ? AdsHelper.getDrawable(this, 2131231145) : AdsHelper.getDrawable(this, 2131231141));
            archiveIcon.setVisibility(View.GONE);
            // A null moduleID throws here, which is caught and logged, leaving the status icon's
            // visibility as it was.
            if (moduleID.equalsIgnoreCase("TargetedNotification") || isArchived) {
                statusIcon.setVisibility(View.GONE);
            } else {
                statusIcon.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /** TextDetailActivity's name for updateAttachmentIcon. */
    public void setupStatusIcons(String moduleID, boolean manual, boolean isArchived) { updateAttachmentIcon(moduleID, manual, isArchived); }

    /** No-arg refresh after a like (PdfDetailActivity's name for refreshStats). */
    public void updateHeaderIcons() { refreshStats(); }

    /** No-arg refresh after a like (PptDetailActivity's name for refreshStats). */
    public void setupCommentInput() { refreshStats(); }

    /** PptDetailActivity's name for the read gate shouldReportRead. */
    public boolean isUnviewed(boolean isRead) { return shouldReportRead(isRead); }

    /**
     * Uses file action "1"; markFileAsRead, openFile and updateFileReadStatus forward here
     * unchanged.
     */
    public boolean onFileOpened(Universal universal, String fileID, String source, boolean markRead, String fileType) {
        return onFileOpenedWithAction(universal, fileID, source, markRead, fileType, "1");
    }

    public boolean markFileAsRead(Universal universal, String fileID, String source, boolean markRead, String fileType) { return onFileOpened(universal, fileID, source, markRead, fileType); }

    public boolean openFile(Universal universal, String fileID, String source, boolean markRead, String fileType) { return onFileOpened(universal, fileID, source, markRead, fileType); }

    public boolean updateFileReadStatus(Universal universal, String fileID, String source, boolean markRead, String fileType) { return onFileOpened(universal, fileID, source, markRead, fileType); }

    /**
     * Returns false for an empty file id or on an exception, and true otherwise, including when
     * universal is null or archived and nothing is recorded.
     */
    public boolean onFileOpenedWithAction(Universal universal, String fileID, String source, boolean markRead, String fileType, String fileAction) {
        try {
            if (TextUtils.isEmpty(fileID)) {
                return false;
            }
            if(universal != null && !universal.getIsArchived()) {
                // Statistics are sent only when shouldUpdateStatistics allows it for markRead, but
                // the local read flag below is set on every open.
                if (shouldUpdateStatistics(markRead)) {
                    BroadcastStats.updateFileStatistics(fileID, Actions.getInstance().getView(), fileAction);
                }
                ContentValues cvFiles = new ContentValues();
                cvFiles.put("_isread", "true");
                // Marks every row with this file id as read in the files provider.
                getContentResolver().update(FileUris.CONTENT_URI, cvFiles, "_fileid=?", new String[]{fileID});
                if (MixPanel.getInstance() != null) {
                    MixPanel.getInstance().actionPerformed("File Opened", null, null, null, source, fileID, fileType, null, null, null, null, null, universal.getTitle(), AppUtils.getModuleTitle(universal.getModuleID()), null);
                }
            }
            return true;
        } catch (Exception e) {
            Logger.error(TAG, e);
            return false;
        }
    }


}
