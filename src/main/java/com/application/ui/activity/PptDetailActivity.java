/*
 * Shows one presentation item: its title, description, counts, tags for each language, and a card
 * that downloads the selected file and then opens it. onCreate reads a Universal from the intent
 * and copies its fields and file list into activity fields. loadUniversalData then calls
 * populateUi, which fills the views, starts a first download and records the read. After that,
 * onCreate attaches the click listeners. Likes, views and read flags are written through
 * content-provider updates and reported through BroadcastStats and ActivityTracker. The selected
 * language drives remoteUrl, remoteUrlPath and fileSize, which every download and open call reads.
 */
package com.application.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.application.R;
import com.application.beans.Actions;
import com.application.beans.FileInfo;
import com.application.beans.MixPanel;
import com.application.beans.Universal;
import com.application.ui.view.ChipsLayout;
import com.application.ui.view.FlowLayout;
import com.application.utils.ApplicationLoader;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.ArrayList;

import unnamed.ActivityNavigator;
import unnamed.ActivityTracker;
import unnamed.AdsHelper;
import androidx.appcompat.app.AlertDialog;
import unnamed.AnalyticsTracker;
import unnamed.AppUtils;
import unnamed.AttemptsContract;
import unnamed.BroadcastStats;
import unnamed.CommentsActivity;
import unnamed.DialogStyles;
import unnamed.FileDownloadTask;
import unnamed.FileOpener;
import unnamed.Logger;
import unnamed.MediaUniversalRepository;
import unnamed.MobcastContract;
import unnamed.MobcastFileContract;
import unnamed.NotificationFragment;
import unnamed.PermissionManager;
import unnamed.SessionTracker;
import unnamed.StatsFetchTask;
import com.cocosw.bottomsheet.BottomSheet;
import unnamed.TargetFileContract;
import unnamed.TargetedContract;
import unnamed.TrainingContract;
import unnamed.TrainingFileContract;

/**
 * Fields such as statusIcon, archiveIcon, attachmentLayout, headerIcon, toolbar, subtitleView and
 * hasAttachments are used here but not declared here, so they come from the CommentsActivity
 * hierarchy.
 */
public class PptDetailActivity extends CommentsActivity {

    /**
     * Used as the log tag, and also passed to FileDownloadTask and StatsFetchTask.
     */
    public static final String TAG = PptDetailActivity.class.getSimpleName();


    /**
     * Raw action string from the Universal; populateUi splits it into webLink and the label of the
     * read-more button.
     */
    public String actionUrl;


    /**
     * First taken from the "moduleId" extra, then replaced by the Universal's module id once the
     * parcel is read.
     */
    public String moduleId;

    /**
     * Starts from the Universal's like flag and is flipped by each like click; the click listener
     * uses it to choose between the like branch and the unlike branch.
     */
    public boolean isLiked = false;
    /**
     * Holds the value returned by openFile, and the next openFile call receives it again.
     */
    public boolean isFileRead;

    /*remoteUrlPath*/
    public String remoteUrlPath;

    /*file url*/
    public String remoteUrl;

    /*file name*/
    public String fileName;

    /**
     * Page count of the first file; populateUi writes it into pageCountView.
     */
    public String pageCount;

    /*file id*/
    public String fileId;

    /*file language*/
    public String language;

    /*file size*/
    public String fileSize;

    /**
     * Built with + "" in readIntentExtras, so it is never null, and equalsIgnoreCase calls on it
     * cannot throw. Its value picks the tables used: "mobcast", "TargetedNotification",
     * "training", or the training file table for anything else.
     */
    public String category;

    /**
     * These four lists run in parallel: one entry per non-null FileInfo, added at the same time,
     * so index i of each list describes the same file. selectFile and the language chips depend on
     * that alignment.
     */
    public ArrayList<String> languages = new ArrayList<>();
    public ArrayList<String> remoteUrls = new ArrayList<>();
    public ArrayList<String> fileSizes = new ArrayList<>();
    public ArrayList<String> remoteUrlPaths = new ArrayList<>();

    public Intent intent;

    /**
     * When true, closing the screen by back or by the header icon also starts the group screen
     * built from the Universal's group data.
     */
    public boolean isFromNotification = false;
    /**
     * While false, a file that is not on disk is downloaded automatically by populateUi and by a
     * card tap.
     */
    public boolean isDownloadPrompted = false;


    public String broadcastId;
    public String title;
    public String description;
    public String likeCount;
    public String viewCount;
    public String link;
    /**
     * Filled from actionUrl in populateUi; it stays empty when there is no action URL.
     */
    public String webLink = "";
    public String author;
    /**
     * Read flag from the Universal; the card click sets it to true after the first view is
     * reported, so that view is not reported again.
     */
    public boolean isRead;

    /**
     * Holds an empty Universal until readIntentExtras replaces it with the parcel from the intent.
     */
    public Universal universal = new Universal();


    public FrameLayout rootFrame;
    public SwipeRefreshLayout swipeRefreshLayout;

    public LinearLayout tagsContainer;
    public FlowLayout tagsFlowLayout;

    public AppCompatButton downloadButton, readMoreButton;

    public AppCompatTextView titleView, authorView, fileNameView, pageCountView, descriptionView, likeCountView, viewCountView, infoTextView;

    public LinearLayout linkLayout;
    public RelativeLayout cardLayout;

    public PermissionManager permissionManager;


    /*download button initialization and style*/
    public final void initDownloadButton() {
        // applyButtonStyle is not defined in this class; any failure is only logged, so the button
        // keeps its layout style.
        try {
            applyButtonStyle(downloadButton);
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        }
    }

    /*setup all click listeners*/
    public final void setupListeners() {
        try {
            // A tap on the status icon reuses the like toggle through performClick, so both
            // controls share one code path and one state. Archived items ignore the tap.
            statusIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (universal != null) {
                            if (universal.getIsArchived()) {
                                return;
                            }
                        }
                        likeCountView.performClick();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // showDialog(0) makes the platform call onCreateDialog, which reports a share and
            // builds the share sheet. The platform caches that dialog per id, so onCreateDialog
            // and its share report run only when the dialog is first created.
            archiveIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (universal != null) {
                            if (universal.getIsArchived()) {
                                return;
                            }
                        }
                        showDialog(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Opens the comments for this item; the second argument is true here, while onCreate
            // passes false for the first load.
            attachmentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        loadComments(universal, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            // The first tap on a file that is not yet on disk only starts the download. Once the
            // file is present, or a prompt has been recorded, the tap reports a view (once, and
            // only for items that are not archived), sends a view event, and opens the file with
            // the PowerPoint MIME type and a preferred viewer package. If the file is still
            // missing at that point, the download button is shown instead.
            cardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (!isFileDownloaded(remoteUrlPath) && !isDownloadPrompted) {
                            downloadFile();
                        } else {
                            if (universal != null) {
                                if (!universal.getIsArchived() && isUnviewed(isRead)) {
                                    BroadcastStats.markBroadcastRead(broadcastId, moduleId, category, Actions.getInstance().getView(), "");
                                    isRead = true;
                                }
                            }


                            ActivityTracker.sendEvent(ActivityTracker.buildEvent(moduleId, category,
                                    Actions.getInstance().getView(), broadcastId, title));
                            if (isFileDownloaded(remoteUrlPath)) {
                                FileOpener.open(PptDetailActivity.this, remoteUrlPath, "application/vnd.ms-powerpoint", "com.infraware.office.link");
                            } else {

                                downloadButton.setVisibility(View.VISIBLE);
                            }
                            // openFile runs whether or not the file was opened; its return value
                            // replaces isFileRead.
                            isFileRead = openFile(universal, fileId, fileName, isFileRead, "ppt");
                        }
                    } catch (Exception e) {
                        Logger.logError(TAG, e);
                    }
                }
            });

            // Opens the item's plain link, not the action link, in the in-app web view, then
            // reports a link action.
            linkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openWebLink(link);
                    BroadcastStats.markBroadcastRead(broadcastId, moduleId, category, Actions.getInstance().getLink(), "");
                }
            });

            // Toggles the like state. likeCount must parse as an integer; if it does not, parseInt
            // throws, the catch logs the error, and nothing is stored or redrawn. A new count is
            // used only when AppUtils.isInvalidCount rejects it; otherwise the old count is kept
            // but the flag still flips.
            likeCountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (universal != null) {
                            if (universal.getIsArchived()) {
                                return;
                            }
                        }
                        // Like path: for example, "4" becomes "5". The _islike flag and the count
                        // are upserted into the attempts table, the icon and colour switch to the
                        // liked style, and a like is reported.
                        if (!isLiked) {
                            if (!AppUtils.isInvalidCount(String.valueOf(Integer.parseInt(likeCount) + 1))) {
                                likeCount = String.valueOf(Integer.parseInt(likeCount) + 1);
                            }
                            ContentValues detailValues = new ContentValues();
                            detailValues.put("_moduleid", universal.getModuleID());
                            detailValues.put("_broadcastid", universal.getBroadcastID());
                            detailValues.put("_islike", String.valueOf(true));
                            detailValues.put("_likecount", likeCount);
                            MediaUniversalRepository.getInstance().upsertUniversal(PptDetailActivity.this, getContentResolver(), AttemptsContract.CONTENT_URI, detailValues, false, "", null);
                            isLiked = true;
                            likeCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ctvtouchlike, 0, 0, 0);
                            likeCountView.setText(likeCount);
                            likeCountView.setTextColor(getResources().getColor(R.color.ant_indigo));
                            BroadcastStats.markBroadcastRead(broadcastId, moduleId, category, Actions.getInstance().getLike(), "");
                            ActivityTracker.sendEvent(ActivityTracker.buildEvent(moduleId, category,
                                    Actions.getInstance().getLike(), broadcastId, title));
                            applyDrawable(PptDetailActivity.this, R.drawable.ctvtouchlike);


                        } else {
                            // Unlike path: the count drops by one and is clamped at zero, so "5"
                            // becomes "4". The unlike goes to updateUniversalReport, not
                            // markBroadcastRead.
                            if (isLiked) {
                                if (!AppUtils.isInvalidCount(String.valueOf(Integer.parseInt(likeCount) - 1))) {
                                    likeCount = String.valueOf(Integer.parseInt(likeCount) - 1 < 0 ? 0 : Integer.parseInt(likeCount) - 1);
                                }
                                ContentValues detailValues = new ContentValues();
                                detailValues.put("_moduleid", universal.getModuleID());
                                detailValues.put("_broadcastid", universal.getBroadcastID());
                                detailValues.put("_islike", String.valueOf(false));
                                detailValues.put("_likecount", likeCount);
                                MediaUniversalRepository.getInstance().upsertUniversal(PptDetailActivity.this, getContentResolver(), AttemptsContract.CONTENT_URI, detailValues, false, "", null);
                                isLiked = false;
                                likeCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ctvlike, 0, 0, 0);
                                likeCountView.setText(likeCount);
                                likeCountView.setTextColor(getResources().getColor(R.color.black));
                                BroadcastStats.updateUniversalReport((broadcastId), (moduleId), category, Actions.getInstance().getLike(), "");
                            }
                        }

                        // The status icon always mirrors the final like state, whichever branch
                        // ran.
                        if (isLiked)
                            statusIcon.setImageResource(R.drawable.cmt_favourite);
                        else
                            statusIcon.setImageResource(R.drawable.ctv_favorite_border);


                        // The comment input is rebuilt after each toggle.
                        setupCommentInput();

                    } catch (Exception e) {
                        Logger.logError(TAG, e);
                    }
                }
            });


            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    downloadFile();
                }
            });


            // finish() only schedules the close, so the group screen can still be started
            // afterwards. A null Universal would throw there; the catch only logs it.
            headerIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    ActivityNavigator.finishTransition(PptDetailActivity.this);
                    try {
                        if (isFromNotification) {
                            Intent intent = AppUtils.buildGroupIntent(PptDetailActivity.this, category, moduleId, universal.getGroupType(), universal.getGroupID(), universal.getTagID());
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        Logger.logError(TAG, e);
                    }
                }
            });


            // Without a network the user only gets a toast, but the action-button click is
            // reported in both cases.
            readMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (!AppUtils.isNetworkAvailable()) {
                            ActivityNavigator.showToast(PptDetailActivity.this, getString(R.string.err_no_network));
                        } else
                            openWebLink();
                        BroadcastStats.markBroadcastRead(broadcastId, moduleId, category, Actions.getInstance().getActionButtonClicked(), "");
                    } catch (Exception e) {
                        Logger.logError(TAG, e);
                    }
                }
            });
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }

    /*set colors for Refresher*/
    public final void setupSwipeColors() {
        // The refresh spinner cycles through these five colours.
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#FD3F1F"), Color.parseColor("#FFCD00"), Color.parseColor("#8F46AD"), Color.parseColor("#02B86B"),
                Color.parseColor("#008CED"));
    }

    /*setup SwipeRefreshLayout*/
    public final void setupSwipeRefresh() {
        // A pull gesture re-fetches the view and seen counts from the server.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
    }

    public final void refreshData() {
        fetchRemoteDetails();
    }


    /*update all flags when language is changed by user*/
    public final void updateDefaultFlags() {
        // Two updates in a fixed order: first every file row of this broadcast loses its default
        // flag, then only rows whose language equals the selected language gain it. In the reverse
        // order the second update would clear the new default. The match is on the exact language
        // string in SQL, while chips compare ignoring case.
        if (category.equalsIgnoreCase("mobcast")) {
            ContentValues fileValues = new ContentValues();
            fileValues.put("_mobcast_file_is_default", "false");
            getContentResolver().update(MobcastFileContract.CONTENT_URI, fileValues, "_mobcast_id=?", new String[]{broadcastId});

            ContentValues fileValues2 = new ContentValues();
            fileValues2.put("_mobcast_file_is_default", "true");
            getContentResolver().update(MobcastFileContract.CONTENT_URI, fileValues2, "_mobcast_id=?  AND _mobcast_file_lang=?", new String[]{broadcastId, language});
        } else if (category.equalsIgnoreCase("TargetedNotification")) {
            ContentValues fileValues = new ContentValues();
            fileValues.put("_target_file_is_default", "false");
            getContentResolver().update(TargetFileContract.CONTENT_URI, fileValues, "_target_id=?", new String[]{broadcastId});

            ContentValues fileValues2 = new ContentValues();
            fileValues2.put("_target_file_is_default", "true");
            getContentResolver().update(TargetFileContract.CONTENT_URI, fileValues2, "_target_id=?  AND _target_file_lang=?", new String[]{broadcastId, language});
        } else {
            ContentValues fileValues = new ContentValues();
            fileValues.put("_training_file_is_default", "false");
            getContentResolver().update(TrainingFileContract.CONTENT_URI, fileValues, "_training_id=?", new String[]{broadcastId});

            ContentValues fileValues2 = new ContentValues();
            fileValues2.put("_training_file_is_default", "true");
            getContentResolver().update(TrainingFileContract.CONTENT_URI, fileValues2, "_training_id=?  AND _training_file_lang=?", new String[]{broadcastId, language});
        }
    }

    /*highlight the chip of the selected language*/
    public final void highlightChip() {
        // Runs on the main thread because it is called from the download listener. It finds the
        // first language equal to the current one, ignoring case. For example, languages [English,
        // Hindi] and language "hindi" give position 1; every chip is reset to the plain style and
        // child 1 is filled. If no language matches, the chips are left as they are. Child i is
        // assumed to be the chip for languages[i], which holds because showLanguageChips adds them
        // in list order.
        try {
            ActivityNavigator.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    int position = -1;
                    for (int i = 0; i < languages.size(); i++) {
                        if (language.equalsIgnoreCase(languages.get(i))) {
                            position = i;
                            break;
                        }
                    }

                    if (position != -1) {
                        for (int i = 0; i < languages.size(); i++) {
                            ((ChipsLayout) tagsFlowLayout.getChildAt(i)).setDrawable(R.drawable.chip_single);
                        }
                        ((ChipsLayout) tagsFlowLayout.getChildAt(position)).setDrawable(R.drawable.chip_blue_fill);
                    }
                }
            });
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }

    /*store and show the latest view and seen counts*/
    public final void updateCounts(String newViewCount, String newSeenCount) {
        // A null argument skips that count. Each non-null count is stored in the table for the
        // category and then shown. For a category other than the three listed, nothing is stored
        // but the view text still changes. The seen count also replaces likeCount, so the next
        // like toggle counts from the server's value. The counts are shown as given, without the
        // formatCount used by populateUi.
        if (newViewCount != null) {
            ContentValues values = new ContentValues();
            if (category.equalsIgnoreCase("mobcast")) {
                values.put("_mobcast_view_count", newViewCount);
                getContentResolver().update(MobcastContract.CONTENT_URI, values, "_mobcast_id=?", new String[]{broadcastId});
            } else if (category.equalsIgnoreCase("TargetedNotification")) {
                values.put("_target_view_count", newViewCount);
                getContentResolver().update(TargetedContract.CONTENT_URI, values, "_target_id=?", new String[]{broadcastId});
            } else if (category.equalsIgnoreCase("training")) {
                values.put("_training_view_count", newViewCount);
                getContentResolver().update(TrainingContract.CONTENT_URI, values, "_training_id=?", new String[]{broadcastId});
            }
            viewCountView.setText(newViewCount);
        }
        if (newSeenCount != null) {
            ContentValues values = new ContentValues();
            if (category.equalsIgnoreCase("mobcast")) {
                values.put("_mobcast_seen_no", newSeenCount);
                getContentResolver().update(MobcastContract.CONTENT_URI, values, "_mobcast_id=?", new String[]{broadcastId});
            } else if (category.equalsIgnoreCase("TargetedNotification")) {
                values.put("_target_seen_no", newSeenCount);
                getContentResolver().update(TargetedContract.CONTENT_URI, values, "_target_id=?", new String[]{broadcastId});
            } else if (category.equalsIgnoreCase("training")) {
                values.put("_training_seen_no", newSeenCount);
                getContentResolver().update(TrainingContract.CONTENT_URI, values, "_training_id=?", new String[]{broadcastId});
            }
            likeCount = newSeenCount;
            likeCountView.setText(newSeenCount);
        }
    }

    /*setup Layout with languages chips if they exists*/
    public final void showLanguageChips(ArrayList<String> languages) {
        // One chip per language, all sharing a single LayoutParams with 2-pixel margins. The chip
        // for the current language is filled blue. A tap on a different language makes it current,
        // points the file fields at its index and downloads it; a tap on the current language does
        // nothing. The highlight moves only after a successful download.
        tagsContainer.setVisibility(View.VISIBLE);
        FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(2, 2, 2, 2);
        for (int i = 0; i < languages.size(); i++) {
            final int index = i;
            ChipsLayout chipsLayout = new ChipsLayout(PptDetailActivity.this);
            chipsLayout.setDrawable(languages.get(i).equalsIgnoreCase(language) ? R.drawable.chip_blue_fill : R.drawable.chip_single);
            chipsLayout.setText(languages.get(i));
            chipsLayout.setLayoutParams(lp);
            chipsLayout.getChipLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!languages.get(index).equalsIgnoreCase(language)) {
                        language = languages.get(index);
                        selectFile(index);
                        loadFileDetails();
                    }
                }
            });
            tagsFlowLayout.addView(chipsLayout);
        }
    }

    /*download selected language file*/
    public final void loadFileDetails() {
        // Downloads the file for the language just chosen. Only a successful download with a
        // non-empty path updates the default flags in the database, moves the chip highlight and
        // shows the file name taken from the path. A failed download leaves the language field
        // changed but everything else as before.
        if (AppUtils.isNetworkAvailable()) {
            FileDownloadTask fileDownloadTask = new FileDownloadTask(PptDetailActivity.this, false, false, remoteUrl, remoteUrlPath, 5, Long.parseLong(fileSize), TAG);
            fileDownloadTask.execute();

            fileDownloadTask.setListener(new FileDownloadTask.OnFileActionListener() {
                @Override
                public void onDownloadComplete(boolean isSuccess) {
                    if (isSuccess && !TextUtils.isEmpty(remoteUrlPath)) {

                        updateDefaultFlags();
                        highlightChip();
                        fileNameView.setText(AppUtils.getFileNameFromPath(remoteUrlPath));


                    }
                }
            });
        } else {
            AppUtils.showSnackbar(this, rootFrame, getResources().getString(R.string.err_no_network), DialogStyles.STYLE_ERROR);
        }
    }


    /*select a remoteUrlPAth to show to user and by default selected one*/
    public final void selectFile(int position) {
        // position must be a valid index into the parallel lists. Only these three fields change;
        // fileId, fileName and pageCount keep the values of the first file.
        this.remoteUrl = this.remoteUrls.get(position);
        this.remoteUrlPath = this.remoteUrlPaths.get(position);
        this.fileSize = this.fileSizes.get(position);
    }

    /*downlaod the file required based on language*/
    public final void downloadFile() {
        // The download button stays visible while the task runs. After a reported success it is
        // hidden only if the file is really on disk; any other outcome keeps it visible and shows
        // a processing-error toast. Without a network a snackbar is shown and nothing starts; a
        // non-numeric fileSize throws in parseLong and is only logged.
        try {
            if (AppUtils.isNetworkAvailable()) {
                FileDownloadTask fileDownloadTask = new FileDownloadTask(PptDetailActivity.this, false, false, remoteUrl, remoteUrlPath, 5, Long.parseLong(fileSize), TAG);
                fileDownloadTask.execute();
                downloadButton.setVisibility(View.VISIBLE);
                fileDownloadTask.setListener(new FileDownloadTask.OnFileActionListener() {
                    @Override
                    public void onDownloadComplete(boolean isSuccess) {
                        if (isSuccess) {
                            if (isFileDownloaded(remoteUrlPath)) {
                                downloadButton.setVisibility(View.GONE);
                            } else {

                                downloadButton.setVisibility(View.VISIBLE);
                                ActivityNavigator.showToast(PptDetailActivity.this, getResources().getString(R.string.err_processing_request));
                            }
                        } else {

                            downloadButton.setVisibility(View.VISIBLE);
                            ActivityNavigator.showToast(PptDetailActivity.this, getResources().getString(R.string.err_processing_request));
                        }
                    }
                });
            } else {
                AppUtils.showSnackbar(this, rootFrame, getResources().getString(R.string.err_no_network_download), DialogStyles.STYLE_ERROR);
            }
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }

    /*mark a broadcast as read*/
    public final void markAsRead() {
        // Always stores the read flag. The view count goes up by one only when the item was
        // unread; for example, viewCount "12" stores 13. A parse failure is caught by the inner
        // try, so the read flag is still upserted without a count.
        try {
            ContentValues attemptsValues = new ContentValues();
            attemptsValues.put("_isread", String.valueOf(true));
            attemptsValues.put("_broadcastid", broadcastId);
            attemptsValues.put("_moduleid", moduleId);
            try {
                if (!isRead)
                    if (!AppUtils.isInvalidCount(String.valueOf(Integer.parseInt(viewCount) + 1))) {
                        attemptsValues.put("_viewcount", Integer.parseInt(viewCount) + 1);
                    }
            } catch (Exception e) {
                Logger.logError(TAG, e);
            }
            MediaUniversalRepository.getInstance().upsertUniversal(PptDetailActivity.this, getContentResolver(), AttemptsContract.CONTENT_URI, attemptsValues, false, "", null);
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }

    /*initialize and find all required views*/
    public final void findViews() {
        // Binds the views that the other methods use. It must run before loadUniversalData,
        // because populateUi writes into these fields.
        rootFrame = (FrameLayout) findViewById(R.id.layout_frame);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        tagsContainer = (LinearLayout) findViewById(R.id.tagsContainer);
        tagsFlowLayout = (FlowLayout) findViewById(R.id.tagsFlowLayout);
        AppCompatTextView moduleNameView = (AppCompatTextView) findViewById(R.id.moduleName);
        downloadButton = (AppCompatButton) findViewById(R.id.downloadButton);

        titleView = (AppCompatTextView) findViewById(R.id.title);
        authorView = (AppCompatTextView) findViewById(R.id.titleAuthorView);
        descriptionView = (AppCompatTextView) findViewById(R.id.description);
        viewCountView = (AppCompatTextView) findViewById(R.id.viewCount);
        likeCountView = (AppCompatTextView) findViewById(R.id.likeCount);
        pageCountView = (AppCompatTextView) findViewById(R.id.pageCount);
        fileNameView = (AppCompatTextView) findViewById(R.id.fileName);


        ImageView headerImage = (ImageView) findViewById(R.id.headerImage);
        cardLayout = (RelativeLayout) findViewById(R.id.cardLayout);
        infoTextView = (AppCompatTextView) findViewById(R.id.infoText);
        linkLayout = (LinearLayout) findViewById(R.id.linkLayout);
        NestedScrollView scrollView = (NestedScrollView) findViewById(R.id.scrollView);
        readMoreButton = (AppCompatButton) findViewById(R.id.btnReadMore);
        FrameLayout adContainerLayout = (FrameLayout) findViewById(R.id.adContainer);

        // Runs the application component's injection after the views are bound.
        ApplicationLoader.getInstance().getComponent().inject();
    }

    /*show the info text and the attachment icon*/
    public final void showInfoText() {
        // The info string is rendered as HTML, and the attachment icon is refreshed from the
        // category, the like state and the hide-stats flag.
        infoTextView.setText(Html.fromHtml(getResources().getString(R.string.info_text_community)));
        updateAttachmentIcon(category, isLiked, universal.getHideStatsView());
    }

    /*open the action link in a web view*/
    public final void openWebLink() {
        // Opens the link parsed from actionUrl.
        openWebLink(webLink);
    }

    /**
     * Starts the in-app web view with the category, the broadcast id under the extra key
     * "moduleId", the fixed title "open" and the given link. Any failure is only logged.
     */
    private void openWebLink(String target) {
        try {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("category", category);
            intent.putExtra("moduleId", broadcastId);
            intent.putExtra("activityTitle", "open");
            intent.putExtra("link", target);
            startActivity(intent);
            ActivityNavigator.startTransition(this);
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }

    }

    /*load the banner ad*/
    public final void initTracking() {
        try {
            // Passes the toolbar and the author view to the ad helper together with the activity.
            AdsHelper.getInstance(this).loadBanner(this, this, toolbar, authorView);
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }

    /*initialize permissions*/
    public final void initPermissions() {
        // Runs only when the platform needs runtime permissions. The rationale is turned off and
        // storage write access is checked; the outcome arrives through the onPermission callbacks
        // below.
        try {
            if (ActivityNavigator.needsRuntimePermission()) {
                permissionManager = PermissionManager.create(this);
                permissionManager.setShowRationale(false);
                permissionManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            }
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }

    /*fetch latest view and seen counts*/
    public final void fetchRemoteDetails() {
        // Shows the spinner, if it is not already showing, and clears it when the stats arrive.
        // Without a network the spinner is stopped at once, so a pull gesture does not leave it
        // spinning.
        if (AppUtils.isNetworkAvailable()) {

            if (!swipeRefreshLayout.isRefreshing())
                swipeRefreshLayout.setRefreshing(true);

            StatsFetchTask detailsTask = new StatsFetchTask(this, broadcastId, category, TAG);
            detailsTask.execute();
            detailsTask.setListener(new StatsFetchTask.Listener() {
                @Override
                public void onStatsLoaded(String viewCount, String likeCount) {
                    updateCounts(viewCount, likeCount);
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    public final void animateCard() {
        try {
            // Zooms the file card in over 500 ms; failures are only logged.
            YoYo.with(Techniques.ZoomIn).duration(500).playOn(cardLayout);
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        }
    }

    /*read all values from universal and its files*/
    public final void loadUniversalData() {
        // Copies the Universal into fields and then calls populateUi, so a null Universal leaves
        // the screen empty. Each non-null FileInfo is appended to the parallel lists. Null entries
        // are skipped, so list indexes can differ from fileInfos indexes. The default file fields
        // come only from index 0; if that entry is null, they stay unset. A second call would
        // append the files again.
        if (universal != null) {
            title = universal.getTitle();
            description = universal.getDescription();
            isLiked = universal.getIsLike();
            universal.getIsSharingEnabled();
            hasAttachments = universal.getIsCommentEnabled();
            likeCount = universal.getLikeCount();
            viewCount = universal.getViewCount();
            link = universal.getLink();
            author = universal.getBy();
            universal.getSentDate();
            universal.getSentTime();
            isRead = universal.getIsRead();
            actionUrl = universal.getActionURL();

            ArrayList<FileInfo> fileInfos = universal.getmArrayListFileInfo();
            if (fileInfos != null) {
                for (int i = 0; i < fileInfos.size(); i++) {
                    FileInfo fileInfo = fileInfos.get(i);
                    if (fileInfo != null) {
                        remoteUrls.add(fileInfo.getRemoteURL());
                        remoteUrlPaths.add(fileInfo.getRemoteURLPath());
                        fileSizes.add(fileInfo.getSize());
                        languages.add(fileInfo.getLanguage());
                        /*the first file is selected by default*/
                        if (i == 0) {
                            fileId = fileInfo.getFileID();
                            remoteUrlPath = fileInfo.getRemoteURLPath();
                            remoteUrl = fileInfo.getRemoteURL();
                            language = fileInfo.getLanguage();
                            fileSize = fileInfo.getSize();
                            fileInfo.getThumbnailURLPath();
                            fileInfo.getThumbnailURL();
                            fileName = fileInfo.getName();
                            pageCount = fileInfo.getPageCount();
                            isFileRead = fileInfo.getIsRead();
                        }
                    }
                }
            }
            populateUi();
        }
    }

    /*read all values from universal and populate on ui */
    public final void populateUi() {
        // Fills the views and then records the read, in this order: the counts are formatted, the
        // stats are hidden for targeted items or when the Universal asks for it, chips appear only
        // for more than one language, and a file that is not on disk starts downloading.
        // markAsRead always runs, while the read report is sent only for unread items that are not
        // archived. The read event is sent every time.
        try {
            updateAttachmentIcon(category, isLiked, universal.getHideStatsView());
            titleView.setText(title);
            descriptionView.setText(description);

            if (!TextUtils.isEmpty(likeCount))
                likeCountView.setText(AppUtils.formatCount(likeCount));

            if (!TextUtils.isEmpty(viewCount))
                viewCountView.setText(AppUtils.formatCount(viewCount));

            if (!TextUtils.isEmpty(author))
                authorView.setText(author);

            if (TextUtils.isEmpty(link))
                linkLayout.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(fileName))
                fileNameView.setText(fileName);
            else
                fileNameView.setVisibility(View.GONE);

            // The page count text is set, but the view is hidden on the next line in every case.
            if (!TextUtils.isEmpty(pageCount))
                pageCountView.setText(pageCount);
            pageCountView.setVisibility(View.GONE);

            if (isLiked) {
                likeCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ctvtouchlike, 0, 0, 0);
                likeCountView.setTextColor(getResources().getColor(R.color.ant_indigo));
                isLiked = true;
            }

            if (category.equalsIgnoreCase("TargetedNotification") || universal.getHideStatsView()) {
                likeCountView.setVisibility(View.GONE);
                viewCountView.setVisibility(View.GONE);
            }


            if (languages != null && languages.size() > 1)
                showLanguageChips(languages);
            else
                tagsContainer.setVisibility(View.GONE);

            if (!isFileDownloaded(remoteUrlPath) && !isDownloadPrompted) {
                downloadFile();
            }

            // Without an action URL the read-more button is hidden and webLink stays empty.
            if (!TextUtils.isEmpty(actionUrl)) {

                readMoreButton.setVisibility(View.VISIBLE);
                // "@@" separates the link from the button label, e.g. "a@@Apply" gives webLink "a"
                // and the label "Apply". With nothing after "@@", the empty tail is kept, so the
                // label is empty.
                if (actionUrl.contains("@@")) {
                    String action[] = actionUrl.split("@@", -1);
                    webLink = action[0];
                    readMoreButton.setText(action[1] + "");
                } else {
                    webLink = actionUrl;
                    readMoreButton.setText("Read More");
                }
            } else {
                readMoreButton.setVisibility(View.GONE);

            }
            markAsRead();
            setupCommentInput();
            if (universal != null) {
                if (!universal.getIsArchived() && isUnread(isRead)) {
                    BroadcastStats.markBroadcastRead(broadcastId, moduleId, category, Actions.getInstance().getRead(), "");
                }
            }


            ActivityTracker.sendEvent(ActivityTracker.buildEvent(moduleId, category,
                    Actions.getInstance().getRead(), broadcastId, title));
            subtitleView.setText(AppUtils.getModuleName(moduleId));
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }

    /*generate a share dialog to share title and description*/
    public BottomSheet createShareDialog() {
        // The share text is the title, a blank line, the description, two blank lines, and a fixed
        // app string.
        String shareBody = title + "\n" + "\n" + description + "\n" + "\n" + "\n" + getResources().getString(R.string.app_no_description);
        BottomSheet.Builder builder = new BottomSheet.Builder(this);
        builder.grid();
        builder.title("Share To ");
        BottomSheet.Builder shareBuilder = addShareItems(builder, shareBody);
        // The number of share targets shown is capped by an integer resource.
        shareBuilder.limit(R.integer.share_sheet_limit);
        return shareBuilder.build();
    }


    /*read intent extras and the universal object passed with them*/
    public final void readIntentExtras() {
        // Reads the ids and flags, then gets the Universal either from the intent parcel or, when
        // no parcel was sent, from NotificationFragment.findContent using the two ids. If neither
        // exists, finish() is called. finish() only schedules the close, so this method and
        // onCreate still run to the end with the empty default Universal.
        intent = getIntent();
        try {
            if (intent != null) {

                broadcastId = intent.getStringExtra("id");
                // The + "" turns a missing extra into the string "null" instead of null.
                category = intent.getStringExtra("category") + "";
                isFromNotification = intent.getBooleanExtra("isFromNotification", false);
                try {
                    moduleId = intent.getStringExtra("moduleId");
                } catch (Exception e) {
                    Logger.logError(TAG, e);
                }


                // Opened from Splash with ids only: the stored item stands in for the parcel.
                Universal stored = intent.hasExtra("universal_object") ? null : NotificationFragment.findContent(moduleId, broadcastId);
                if (stored != null) intent.putExtra("universal_object", stored);
                if (intent.hasExtra("universal_object")) {
                    universal = (Universal) intent.getParcelableExtra("universal_object");
                    broadcastId = universal.getBroadcastID();
                    moduleId = universal.getModuleID();
                } else {
                    finish();
                    ActivityNavigator.finishTransition(this);
                }

                // By this point moduleId comes from the Universal, if one was found.
                setupToolbar(moduleId);

                // Analytics get the screen visit only when a "comingfrom" extra is present; 0 is
                // the default if its type does not match.
                if (intent.hasExtra("comingfrom")) {
                    int comingFrom = intent.getIntExtra("comingfrom", 0);
                    if (MixPanel.getInstance() != null)
                        MixPanel.getInstance().screenVisitedDetails(moduleId, universal, comingFrom);
                }
            }

        } catch (Exception e) {
            Logger.logError(TAG, e);
            finish();
            ActivityNavigator.finishTransition(this);
        }
    }

    /*set up the download button, listeners, footer and refresh*/
    public final void initializeUi() {
        // Listeners are attached here, after populateUi has already run, so a download started by
        // populateUi runs before any click handler exists.
        initDownloadButton();
        setupListeners();
        setupFooter();
        setupSwipeRefresh();
    }

    @Override
    public void onPermissionsGranted(String[] permissions) {
        // Re-reads the intent extras and the toolbar after a grant; it does not call
        // loadUniversalData again.
        try {
            readIntentExtras();
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }

    @Override
    public void onPermissionRationale(String permission) {

    }

    @Override
    public void onPermissionNeeded(String permission) {
        // Asks for the permission through a dialog whose positive button forwards the request to
        // permissionManager.
        createPermissionDialog(permission).show();
    }

    @Override
    public void onPermissionDenied(String[] permissions) {
        ActivityNavigator.showToast(this, getString(R.string.permission_denied));
    }

    @Override
    public void onPermissionBlocked(String permission) {
        ActivityNavigator.showToast(this, getString(R.string.permission_denied));
    }

    @Override
    public void onRetry() {
        /*DO NOTHING*/
    }

    /**
     * The positive button "Request" asks permissionManager for the named permission.
     */
    public AlertDialog createPermissionDialog(final String permission) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.app_name) + " requires " + permission + " permission");
        AlertDialog dialog = builder.create();
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Request", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                permissionManager.requestPermission(permission);
            }
        });
        dialog.setMessage(getResources().getString(R.string.skip));
        return dialog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results are forwarded to permissionManager so it can finish its permission
        // flow.
        super.onActivityResult(requestCode, resultCode, data);
        permissionManager.handleActivityResult(requestCode);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() closes the screen first; for items opened from a notification the
        // group screen is then started from the Universal's group data.
        super.onBackPressed();
        try {
            if (isFromNotification) {
                Intent intent = AppUtils.buildGroupIntent(this, category, moduleId, universal.getGroupType(), universal.getGroupID(), universal.getTagID());
                startActivity(intent);
            }
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: views are bound before the data fills them, readIntentExtras must replace
        // the Universal before loadUniversalData copies it, and super.findViews() binds the
        // inherited views after this class's own.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_pdf);
        setupActionBar();
        try {
            findViews();
            super.findViews();
            readIntentExtras();
            loadUniversalData();
            initPermissions();
            showInfoText();
            initializeUi();
            animateCard();
            setupSwipeColors();
            initTracking();
            loadComments(universal, false);

            // The push-notification click is logged only for screens opened from a notification,
            // using the Universal's title and module name.
            if (MixPanel.getInstance() != null) {
                if (isFromNotification) {
                    MixPanel.getInstance().actionPerformed("Push Notification Clicked", null, null, null,
                            "", null, null, null, null, null, null, null, universal.getTitle(), AppUtils.getModuleName(universal.getModuleID()), null);
                }
            }
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }

    @Override
    @Deprecated
    public Dialog onCreateDialog(int id, Bundle args) {
        // Reports a share and a share event, then returns the share sheet. The platform caches
        // dialogs made through showDialog, so this runs once per dialog id.
        BroadcastStats.markBroadcastRead(broadcastId, moduleId, category, Actions.getInstance().getShare(), "");
        ActivityTracker.sendEvent(ActivityTracker.buildEvent(moduleId, category, Actions.getInstance().getShare(), broadcastId, title));
        return createShareDialog();
    }

   /*DONOT REMOVE USED TO DETERMINE PERMISSION GRANTED OR NOT*/

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are forwarded so permissionManager can call back
        // onPermissionsGranted, onPermissionDenied or onPermissionBlocked.
        permissionManager.handlePermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Records the screen as "Ppt Detail" each time it resumes.
            AnalyticsTracker.trackScreen("Ppt Detail", this);
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The session starts in onStart and ends in onStop, so each visible period is timed as one
        // session.
        SessionTracker.startSession(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        SessionTracker.endSession(this);
    }
}
