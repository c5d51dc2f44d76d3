/*
 * Shows the detail screen for one PDF item: title, byline, description, like and view counts,
 * language chips, and a tap area that opens or downloads the file. onCreate binds the views, reads
 * the parcelled Universal from the intent and copies its fields into activity state in
 * loadUniversal, which then fills the views in updateViews and may start the first download. Each
 * file's URL, local path, size and language sit at the same index in four parallel lists, and a
 * language chip copies one entry into remoteUrl, remotePath and fileSize before downloading it.
 * Likes, views, reads, links and shares are written to content-provider tables and reported
 * through BroadcastStats and ActionTracker. Pull-to-refresh fetches fresh counts and stores them
 * in the mobcast, targeted or training table chosen by category.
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

import unnamed.ActionTracker;
import unnamed.ActivityNavigator;
import unnamed.AdsHelper;
import androidx.appcompat.app.AlertDialog;
import unnamed.AnalyticsTracker;
import unnamed.AppUtils;
import unnamed.AttemptsContract;
import unnamed.BroadcastStats;
import unnamed.CommentsActivity;
import unnamed.StatsFetchTask;
import unnamed.DialogStyles;
import unnamed.FileDownloadTask;
import unnamed.Logger;
import unnamed.MediaUniversalRepository;
import unnamed.MobcastContract;
import unnamed.MobcastFileContract;
import unnamed.NotificationFragment;
import unnamed.PermissionHelper;
import unnamed.SessionTracker;
import com.cocosw.bottomsheet.BottomSheet;
import unnamed.TargetedFileContract;
import unnamed.TargetedNotificationContract;
import unnamed.TrainingContract;
import unnamed.TrainingFileContract;

/**
 * Relies on many members not declared here, such as toolbar, statusIcon, archiveIcon,
 * attachmentLayout, headerIcon, subtitleView, hasAttachments, isFileDownloaded and
 * updateHeaderIcons, so it only works as a CommentsActivity. Most public fields are screen state
 * filled once by loadUniversal and then read by the click handlers.
 */
public class PdfDetailActivity extends CommentsActivity {
    public static final String TAG = PdfDetailActivity.class.getSimpleName();
    public FrameLayout rootLayout;
    public String category;
    public Intent intent;
    /**
     * Read flag taken from the Universal. The open-file handler sets it to true after its first
     * view report, so later taps are judged by shouldReportView with the updated flag.
     */
    public boolean isRead;
    public String broadcastId;
    public String title;
    public String description;
    /**
     * Local like state flipped by the like handler. It picks the icon and colour and decides
     * whether the next tap adds or removes a like.
     */
    public boolean isLiked = false;
    /**
     * Held as a decimal string. The like toggle parses it with Integer.parseInt, so a null or
     * non-numeric value makes each like tap end in the logged exception without changing anything.
     */
    public String likeCount;
    public String viewCount;
    public String link;
    public String by;
    public String actionUrl;
    public PermissionHelper permissionHelper;
    /**
     * Parallel to remoteUrls, remotePaths and fileSizes. loadUniversal fills all four together for
     * each non-null FileInfo, so index i in each list describes the same file and the i-th
     * language chip.
     */
    public ArrayList<String> languages = new ArrayList<>();
    public String language;
    public LinearLayout chipsContainer;
    public FlowLayout flowLayout;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * The currently selected file. It starts as the first FileInfo and is replaced by selectFile
     * when a different language chip is tapped.
     */
    public String remoteUrl;
    public String remotePath;
    public AppCompatTextView fileNameView;
    public String fileId;
    public boolean fileIsRead;
    public String fileName;
    public String pageCount;
    public AppCompatTextView titleView;
    public AppCompatTextView byView;
    public AppCompatTextView descriptionView;
    public AppCompatTextView likeCountView;
    public AppCompatTextView viewCountView;
    public AppCompatTextView infoView;
    public RelativeLayout likeLayout;
    public AppCompatButton downloadButton;
    public AppCompatTextView pageCountView;
    public ArrayList<String> remoteUrls = new ArrayList<>();
    public ArrayList<String> remotePaths = new ArrayList<>();
    /**
     * When true, leaving by the back key or the header icon also opens the module list for this
     * item's category.
     */
    public boolean isFromNotification = false;
    public AppCompatButton readMoreButton;
    public boolean isDownloadRequested = false;
    /**
     * Target of the read-more button. updateViews parses it out of actionUrl, while the link row
     * uses link instead.
     */
    public String webLink = "";
    public LinearLayout linkLayout;
    public String moduleId;
    public String fileSize;
    public ArrayList<String> fileSizes = new ArrayList<>();
    /**
     * Starts as an empty Universal so loadUniversal has an object to read even when no parcel
     * arrived. readIntentExtras replaces it with the parcelled one.
     */
    public Universal universal = new Universal();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_detail);
        setupBaseLayout();
        // bindViews has to come before readIntentExtras and loadUniversal, because loadUniversal
        // ends in updateViews, which writes directly into the bound views and may start a
        // download. showStats follows loadUniversal so it sees the parcelled like state. The click
        // handlers are set only after this first fill. An exception in any step is only logged,
        // and the steps after it are skipped.
        try {
            bindViews();
            findViews();
            readIntentExtras();
            loadUniversal();
            checkStoragePermission();
            showStats();
            setupListeners();
            animateLikeButton();
            setupViews();
            registerObserver();
            loadComments(universal, false);
            // A push-notification open is reported to MixPanel with the item title and module
            // name. This happens in onCreate, so it is reported once for each screen instance.
            if (MixPanel.getInstance() != null) {
                //Mixpanel
                if (isFromNotification)
                    MixPanel.getInstance().actionPerformed("Push Notification Clicked", null, null, null, "",
                            null, null, null,
                            null, null, null, null,
                            universal.getTitle(), AppUtils.getModuleName(universal.getModuleID()), null);
            }
        } catch (Exception ex) {
            Logger.log(TAG, ex);
        }
    }


    public final void registerObserver() {
        try {
            // Attaches the ad helper to this screen, its toolbar and the byline view. A failure is
            // logged, and the screen carries on without the helper.
            AdsHelper.getInstance(this).attach(PdfDetailActivity.this, this, toolbar, byView);
        } catch (Exception ex) {
            Logger.log(TAG, ex);
        }
    }

    public final void checkStoragePermission() {
        // Storage write is requested only where ActivityNavigator reports that runtime permissions
        // apply, and it is marked not mandatory. The answers come back through the onPermission
        // callbacks further down.
        try {
            if (ActivityNavigator.needsRuntimePermission()) {
                permissionHelper = PermissionHelper.getInstance(this);
                permissionHelper.setMandatory(false);
                permissionHelper.request(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } catch (Exception ex) {
            Logger.log(TAG, ex);
        }
    }


    public final void startDownload() {
        // Downloads the selected file to remotePath. Long.parseLong throws on a null or
        // non-numeric fileSize, and the catch only logs it, so no task starts in that case. The
        // button stays visible while downloading and after any failure. It is hidden only after a
        // reported success that isFileDownloaded confirms for remotePath.
        try {
            if (AppUtils.isNetworkAvailable()) {

                FileDownloadTask fileDownloadTask = new FileDownloadTask(this, false, false, remoteUrl, remotePath, 4, Long.parseLong(fileSize), TAG);
                fileDownloadTask.execute();
                downloadButton.setVisibility(View.VISIBLE);
                fileDownloadTask.setListener(new FileDownloadTask.DownloadListener() {
                    @Override
                    public void onDownloadComplete(boolean b) {
                        if (b) {
                            // A reported success is checked again with isFileDownloaded. If the
                            // file is not found, the user gets the same toast as for a failed
                            // download and the button stays visible.
                            if (isFileDownloaded(remotePath)) {
                                downloadButton.setVisibility(View.GONE);
                            } else {
                                downloadButton.setVisibility(View.VISIBLE);
                                ActivityNavigator.showToast(PdfDetailActivity.this, PdfDetailActivity.this.getResources().getString(2131755467));
                            }
                        } else {
                            downloadButton.setVisibility(View.VISIBLE);
                            ActivityNavigator.showToast(PdfDetailActivity.this, PdfDetailActivity.this.getResources().getString(2131755467));
                        }

                    }
                });
            } else {
                // Offline, no task is created and a snackbar says a connection is needed.
                AppUtils.showSnackbar(this, rootLayout, getResources().getString(R.string.net_connection_is_required_to_download_file), DialogStyles.ERROR);
            }
        } catch (Exception ex) {
            Logger.log(TAG, ex);
        }
    }

    /**
     * Runs after a language chip changes the selection and downloads the newly chosen file. Only
     * on success with a non-empty path does it mark that language's file as the default, move the
     * chip highlight and show the file name taken from the path. Unlike startDownload, it leaves
     * the download button alone.
     */
    public final void loadFileInfo() {
        if (AppUtils.isNetworkAvailable()) {
            FileDownloadTask fileDownloadTask = new FileDownloadTask(this, false, false, remoteUrl, remotePath, 4, Long.parseLong(fileSize), TAG);
            fileDownloadTask.execute();
            fileDownloadTask.setListener(new FileDownloadTask.DownloadListener() {
                @Override
                public void onDownloadComplete(boolean b) {
                    if (b) {
                        if (!TextUtils.isEmpty(remotePath)) {
                            markDefaultFile();
                            highlightLanguage();
                            fileNameView.setText(AppUtils.getFileNameFromPath(remotePath));
                        }
                    }

                }
            });
        } else {
            AppUtils.showSnackbar(this, rootLayout, getResources().getString(R.string.you_are_not_connected_to_network), DialogStyles.ERROR);
        }
    }

    /**
     * Also called again from onPermissionsGranted. That repeats the extra lookups and the toolbar
     * setup but not loadUniversal, so the file lists are not filled twice. Any exception closes
     * the screen with the back animation.
     */
    public final void readIntentExtras() {
        intent = getIntent();
        try {
            if (intent != null) {
                // Concatenating with "" turns a missing category into the text "null". Later
                // case-insensitive comparisons therefore never throw on it, and such a category
                // falls past the named branches.
                category = "" + intent.getStringExtra("category");
                broadcastId = intent.getStringExtra("id");
                isFromNotification = intent.getBooleanExtra("isFromNotification", false);
                try {
                    moduleId = intent.getStringExtra("moduleId");
                } catch (Exception ex) {
                    Logger.log(TAG, ex);
                }
                // Values from the parcelled Universal override the "id" and "moduleId" extras.
                // Without it the screen finishes, but this method still runs to the end with the
                // default empty Universal.
                // Opened from Splash with ids only: the stored item stands in for the parcel.
                Universal stored = intent.hasExtra("universal_object") ? null : NotificationFragment.findContent(moduleId, broadcastId);
                if (stored != null) intent.putExtra("universal_object", stored);
                if (intent.hasExtra("universal_object")) {
                    universal = intent.getParcelableExtra("universal_object");
                    broadcastId = universal.getBroadcastID();
                    moduleId = universal.getModuleID();
                } else {
                    finish();
                    ActivityNavigator.animateBack(this);
                }
                setupToolbar(moduleId);
                if (intent.hasExtra("comingfrom")) {
                    // Passed unchanged to MixPanel's screen-visit report, and only when the extra
                    // is present.
                    int viewscreen = intent.getIntExtra("comingfrom", 0);
                    if (MixPanel.getInstance() != null) {
                        MixPanel.getInstance().screenVisitedDetails(moduleId, universal, viewscreen);
                    }
                }
            }
        } catch (Exception ex) {
            Logger.log(TAG, ex);
            finish();
            ActivityNavigator.animateBack(this);
        }
    }


    public final void showStats() {
        // The info line is HTML from resources. The stats icon is set from the category, the
        // parcelled like flag and the item's hide-stats flag.
        infoView.setText(Html.fromHtml(getResources().getString(R.string.information)));
        updateAttachmentIcon(category + "", isLiked, universal.getHideStatsView());
    }

    /**
     * Chooses a viewer. Where the PdfRenderer path is usable, a downloaded file opens in
     * PdfRendererActivity and a missing file starts startDownload instead. Otherwise
     * PdfViewerActivity opens with no download check. Both receive the same id, category, link,
     * size and path extras.
     */
    public final void launchPdfViewer() {
        try {
            if (ActivityNavigator.canUsePdfRenderer()) {
                if (isFileDownloaded(remotePath)) {
                    Intent intent = new Intent(this, PdfRendererActivity.class);
                    intent.putExtra("id", broadcastId);
                    intent.putExtra("category", category);
                    intent.putExtra("filelink", remoteUrl);
                    intent.putExtra("filesize", fileSize);
                    intent.putExtra("path", remotePath);
                    startActivity(intent);
                    ActivityNavigator.animateForward(this);
                } else {
                    startDownload();
                }
            } else {
                Intent intent = new Intent(this, PdfViewerActivity.class);
                intent.putExtra("id", broadcastId);
                intent.putExtra("category", category);
                intent.putExtra("filelink", remoteUrl);
                intent.putExtra("filesize", fileSize);
                intent.putExtra("path", remotePath);
                // The legacy viewer also gets the local path under its library's file-name extra
                // key.
                intent.putExtra("net.sf.andpdf.extra.PDFFILENAME", remotePath);
                startActivity(intent);
            }
        } catch (Exception ex) {
            Logger.log(TAG, ex);
        }
    }

    public final void launchWebPage() {
        // Opens the read-more target parsed from actionUrl. The link row calls the private
        // overload with link instead.
        launchWebPage(webLink);
    }

    private void launchWebPage(String target) {
        try {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("category", category);
            intent.putExtra("moduleId", broadcastId);
            intent.putExtra("activityTitle", "open");
            intent.putExtra("link", target);
            startActivity(intent);
            ActivityNavigator.animateForward(this);
        } catch (Exception ex) {
            Logger.log(TAG, ex);
        }
    }

    /**
     * When offline, it only switches the spinner off. The spinner is switched on only if a pull gesture has not already
     * done so, and it is switched off when the counts arrive.
     */
    public final void fetchCounts() {
        if (AppUtils.isNetworkAvailable()) {
            if (!swipeRefresh.isRefreshing())
                swipeRefresh.setRefreshing(true);
            // The task's listener passes both counts to updateCounts, which stores and shows them.
            // The listener then turns the spinner off, so while online the spinner stays on until
            // the task calls back.
            StatsFetchTask countsFetchTask = new StatsFetchTask(this, broadcastId, category, TAG);
            countsFetchTask.execute();
            countsFetchTask.setListener(new StatsFetchTask.Listener() {
                @Override
                public void onStatsLoaded(String viewCount, String likeCount) {
                    updateCounts(viewCount, likeCount);
                    swipeRefresh.setRefreshing(false);

                }
            });
        } else {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Animate button
     */
    public final void animateLikeButton() {
        try {
            // Zooms the open-file area in over 500 ms when the screen is created. Failures are
            // logged at info level only.
            YoYo.with(Techniques.ZoomIn).duration(500).playOn(likeLayout);
        } catch (Exception ex) {
            Log.i(TAG, ex.toString());
        }
    }

    /**
     * Update all the views with fetched values
     */
    public final void updateViews() {
        // Called from loadUniversal after every field is copied. Everything sits in one try, so an
        // exception part way through skips the read marking, the reports and the subtitle that
        // follow.
        try {
            updateAttachmentIcon(category, isLiked, universal.getHideStatsView());
            titleView.setText(title);
            descriptionView.setText(description);
            if (!TextUtils.isEmpty(likeCount))
                likeCountView.setText(AppUtils.formatCount(likeCount));
            if (!TextUtils.isEmpty(viewCount))
                viewCountView.setText(AppUtils.formatCount(viewCount));
            if (!TextUtils.isEmpty(by))
                byView.setText(by);
            // An empty link hides the link row. A non-empty link leaves the row's visibility as it
            // was.
            if (TextUtils.isEmpty(link))
                linkLayout.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(fileName))
                fileNameView.setText(fileName);
            else
                fileNameView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(pageCount))
                pageCountView.setText(pageCount);
            pageCountView.setVisibility(View.GONE);
            if (isLiked) {
                likeCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_info_like, 0, 0, 0);
                likeCountView.setTextColor(getResources().getColor(R.color.blue));
                isLiked = true;
            }
            // Targeted notifications and items flagged to hide stats never show like or view
            // counts, whatever text was set above.
            if (category.equalsIgnoreCase("TargetedNotification") || universal.getHideStatsView()) {
                likeCountView.setVisibility(View.GONE);
                viewCountView.setVisibility(View.GONE);
            }
            // Chips appear only when there is more than one file language. With a single file, no
            // chooser is shown.
            if (languages != null && languages.size() > 1) {
                addLanguageChips(languages);
            } else
                chipsContainer.setVisibility(View.GONE);

            // Opening the screen starts downloading the first file at once if it is not already
            // present.
            if (!isFileDownloaded(remotePath)) {
                if (!isDownloadRequested)
                    startDownload();
            }

            // Splits on the first "@@" into link and button label. For example, "A@@B" gives
            // webLink "A" and label "B", and "A@@" gives label "". With "A@@B@@C", the part after
            // the second separator is ignored. Without a separator, the whole value is the link
            // and the label is "Read More".
            if (!TextUtils.isEmpty(actionUrl)) {
                readMoreButton.setVisibility(View.VISIBLE);
                if (actionUrl.contains("@@")) {
                    String[] s = actionUrl.split("@@", -1);
                    webLink = s[0];
                    readMoreButton.setText(s[1] + "");
                } else {
                    webLink = actionUrl;
                    readMoreButton.setText("Read More");
                }
            } else {
                readMoreButton.setVisibility(View.GONE);
            }
            // The local read marking runs on every open. The read report goes out only for
            // non-archived items that shouldReportRead accepts, while the analytics event is sent
            // every time.
            markAsRead();
            updateHeaderIcons();
            if (universal != null && !universal.getIsArchived()) {
                if (shouldReportRead(isRead)) {
                    BroadcastStats.markBroadcastRead(broadcastId, moduleId, category, Actions.getInstance().getRead(), "");
                }
            }
            //Analytics
            ActionTracker.track(ActionTracker.buildEvent(moduleId, category,
                    Actions.getInstance().getRead(), broadcastId, title));
            subtitleView.setText(AppUtils.getModuleName(moduleId));
        } catch (Exception ex) {
            Logger.log(TAG, ex);
        }
    }

    public final void bindDownloadButton() {
        try {
            // Applies the shared button style to the download button. Errors are logged at info
            // level.
            applyButtonStyle(downloadButton);
        } catch (Exception ex) {
            Log.i(TAG, ex.toString());
        }
    }

    public final void setupClickListeners() {
        try {
            // Forwards to the like-count tap so the like toggle lives in one handler. Archived
            // items ignore it.
            statusIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (universal == null || !universal.getIsArchived())
                            likeCountView.performClick();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });


            // Opens the share sheet through showDialog(0), which reaches onCreateDialog below.
            // Archived items ignore it.
            archiveIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (universal == null || !universal.getIsArchived())
                            showDialog(0);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            // Comments stay reachable for archived items, unlike like and share.
            attachmentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        loadComments(universal, true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            // For non-archived items, a view is reported only while shouldReportView accepts
            // isRead, and isRead is set after the report. Analytics is logged on every tap, then
            // the file opens or downloads. The read state returned by markFileAsRead for this file
            // is kept for the next tap.
            likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (universal != null && !universal.getIsArchived()) {
                        if (shouldReportView(isRead)) {
                            BroadcastStats.markBroadcastRead(broadcastId, moduleId, category, Actions.getInstance().getView(), "");
                            isRead = true;
                        }
                    }

                    //Analytics
                    ActionTracker.track(ActionTracker.buildEvent(moduleId, category,
                            Actions.getInstance().getView(), broadcastId, title));
                    launchPdfViewer();
                    fileIsRead = markFileAsRead(universal, fileId, fileName, fileIsRead, "pdf");
                }
            });

            linkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the raw link in the in-app web view and reports a link action on every
                    // tap, with no archive or network check.
                    launchWebPage(link);
                    BroadcastStats.markBroadcastRead(broadcastId, moduleId, category,
                            Actions.getInstance().getLink(), "");
                }
            });

            likeCountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles the like. For example, likeCount "5" and not liked becomes "6",
                    // liked, with a blue icon, a like report, analytics and an animation. A liked
                    // item with "0" stays at "0" because the decrement is floored at zero, and the
                    // removal goes through updateUniversalReport. Both paths upsert _islike and
                    // _likecount into the attempts table before changing the views. A null or
                    // non-numeric count throws in parseInt before anything is written, and the
                    // catch logs it.
                    try {
                        if (universal == null || !universal.getIsArchived()) {
                            if (!isLiked) {
                                if (!AppUtils.isNullOrEmpty(String.valueOf(Integer.parseInt(likeCount) + 1))) {
                                    likeCount = (String.valueOf(Integer.parseInt(likeCount) + 1));
                                }

                                ContentValues values = new ContentValues();
                                values.put("_moduleid", universal.getModuleID());
                                values.put("_broadcastid", universal.getBroadcastID());
                                values.put("_islike", String.valueOf(true));
                                values.put("_likecount", likeCount);
                                MediaUniversalRepository.getInstance().upsertUniversal(PdfDetailActivity.this, getContentResolver(), AttemptsContract.CONTENT_URI, values, false, "", null);

                                isLiked = true;
                                likeCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_info_like, 0, 0, 0);
                                likeCountView.setText(likeCount);
                                likeCountView.setTextColor(getResources().getColor(R.color.blue));

                                BroadcastStats.markBroadcastRead(broadcastId, moduleId, category, Actions.getInstance().getLike(), "");

                                //Analytics
                                ActionTracker.track(ActionTracker.buildEvent(moduleId, category,
                                        Actions.getInstance().getLike(), broadcastId, title));
                                showLikeAnimation(PdfDetailActivity.this, R.drawable.ic_info_like);
                            } else if (isLiked) {
                                if (!AppUtils.isNullOrEmpty(String.valueOf(Integer.parseInt(likeCount) - 1))) {
                                    likeCount = String.valueOf((Integer.parseInt(likeCount) - 1 < 0) ? 0 : Integer.parseInt(likeCount) - 1);

                                }
                                ContentValues values = new ContentValues();
                                values.put("_moduleid", universal.getModuleID());
                                values.put("_broadcastid", universal.getBroadcastID());
                                values.put("_islike", String.valueOf(false));
                                values.put("_likecount", likeCount);
                                MediaUniversalRepository.getInstance().upsertUniversal(PdfDetailActivity.this, getContentResolver(), AttemptsContract.CONTENT_URI, values, false, "", null);
                                isLiked = false;
                                likeCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like, 0, 0, 0);
                                likeCountView.setText(likeCount);
                                likeCountView.setTextColor(getResources().getColor(R.color.pdf_color_gray));
                                BroadcastStats.updateUniversalReport(broadcastId, moduleId, category, Actions.getInstance().getLike(), "");

                            }

                            // On both paths, the side status icon is set to match the new like
                            // state.
                            if (isLiked)
                                statusIcon.setImageResource(R.drawable.ic_vertical_info_liked);
                            else
                                statusIcon.setImageResource(R.drawable.ic_vertical_info_like);


                            updateHeaderIcons();
                        }

                    } catch (Exception ex) {
                        Logger.log(TAG, ex);
                    }
                }
            });

            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the button retries startDownload for the current selection.
                    startDownload();
                }
            });

            headerIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // finish does not stop this handler, so a notification open still starts the
                    // module list for the category and the item's group and tag afterwards.
                    // onBackPressed does the same.
                    finish();
                    ActivityNavigator.animateBack(PdfDetailActivity.this);
                    try {
                        if (isFromNotification) {
                            Intent intent = AppUtils.getModuleIntent(PdfDetailActivity.this, category, moduleId, universal.getGroupType(), universal.getGroupID(), universal.getTagID());
                            startActivity(intent);
                        }
                    } catch (Exception ex) {
                        Logger.log(TAG, ex);
                    }
                }
            });

            readMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        // The action-button report is sent even when offline and no page was
                        // opened.
                        if (!AppUtils.isNetworkAvailable()) {
                            ActivityNavigator.showToast(PdfDetailActivity.this, getString(R.string.you_are_not_connected_to_network));
                        } else {
                            launchWebPage();

                        }
                        BroadcastStats.markBroadcastRead(broadcastId, moduleId, category, Actions.getInstance().getActionButtonClicked(), "");
                    } catch (Exception ex) {
                        Logger.log(TAG, ex);
                    }
                }
            });


        } catch (Exception ex) {
            Logger.log(TAG, ex);
        }


    }

    public final void setupViews() {
        // Sets five fixed colours for the refresh spinner.
        swipeRefresh.setColorSchemeColors(Color.parseColor("#FD3F1F"), Color.parseColor("#FFCD00"), Color.parseColor("#8F46AD"), Color.parseColor("#02B86B"), Color.parseColor("#008CED"));
    }

    public final void setupRefreshListener() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
    }

    public final void setupListeners() {
        // Order: button style, then the click handlers above, then the shared listeners from the
        // parent class, then pull-to-refresh.
        bindDownloadButton();
        setupClickListeners();
        setupBaseListeners();
        setupRefreshListener();
    }

    public final void refreshData() {
        // Pull-to-refresh reloads only the counts. Title, files and like state are not re-read.
        fetchCounts();
    }

    public final void markDefaultFile() {
        // For the current item, first clears the default flag on every file row, then sets it on
        // the row whose language equals language. Reversing the two updates would clear the new
        // default again. Categories other than mobcast and TargetedNotification use the training
        // file table, and the flags are stored as the text "true" or "false".
        if (category.equalsIgnoreCase("mobcast")) {
            ContentValues values = new ContentValues();
            values.put("_mobcast_file_is_default", "false");
            getContentResolver().update(MobcastFileContract.CONTENT_URI, values, "_mobcast_id=?", new String[]{broadcastId});

            ContentValues valu = new ContentValues();
            valu.put("_mobcast_file_is_default", "true");
            getContentResolver().update(MobcastFileContract.CONTENT_URI, valu, "_mobcast_id=?  AND _mobcast_file_lang=?", new String[]{broadcastId, language});
        } else if (category.equalsIgnoreCase("TargetedNotification")) {
            ContentValues value = new ContentValues();
            value.put("_target_file_is_default", "false");
            getContentResolver().update(TargetedFileContract.CONTENT_URI, value, "_target_id=?", new String[]{broadcastId});

            ContentValues Val = new ContentValues();
            Val.put("_target_file_is_default", "true");
            getContentResolver().update(TargetedFileContract.CONTENT_URI, Val, "_target_id=?  AND _target_file_lang=?", new String[]{broadcastId, language});
        } else {
            ContentValues values = new ContentValues();
            values.put("_training_file_is_default", "false");
            getContentResolver().update(TrainingFileContract.CONTENT_URI, values, "_training_id=?", new String[]{broadcastId});

            ContentValues valu = new ContentValues();
            valu.put("_training_file_is_default", "true");
            getContentResolver().update(TrainingFileContract.CONTENT_URI, valu, "_training_id=?  AND _training_file_lang=?", new String[]{broadcastId, language});
        }
    }

    public final void highlightLanguage() {
        try {
            // Touches chip views, so it runs through runOnMainThread. It finds the first
            // case-insensitive match for language and, if there is none, leaves every chip as it
            // was. It relies on flowLayout's children being in the same order as languages, which
            // is how addLanguageChips adds them.
            ActivityNavigator.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    int i = -1;
                    for (int j = 0; j < languages.size(); j++) {
                        if (language.equalsIgnoreCase(languages.get(j))) {
                            i = j;
                            break;
                        }
                    }
                    if (i != -1) {
                        for (int k = 0; k < languages.size(); k++) {
                            ((ChipsLayout) flowLayout.getChildAt(k)).setDrawable(R.drawable.bg_chips);
                        }
                        ((ChipsLayout) flowLayout.getChildAt(i)).setDrawable(R.drawable.bg_primary_chips);
                    }

                }
            });
        } catch (Exception ex) {
            Logger.log(TAG, ex);
        }
    }

    public final void markAsRead() {
        // Upserts _isread as true for this item. For example, an unread item with viewCount "9"
        // also stores _viewcount 10, and an item already read stores no count. A non-numeric
        // viewCount is caught by the inner try, so the read flag is still written.
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("_isread", String.valueOf(true));
            contentValues.put("_broadcastid", broadcastId);
            contentValues.put("_moduleid", moduleId);
            try {
                if (!isRead) {
                    if (!AppUtils.isNullOrEmpty(String.valueOf(Integer.parseInt(viewCount) + 1))) {
                        contentValues.put("_viewcount", Integer.parseInt(viewCount) + 1);
                    }
                }
            } catch (Exception ex) {
                Logger.log(TAG, ex);
            }

            MediaUniversalRepository.getInstance().upsertUniversal(PdfDetailActivity.this, getContentResolver(), AttemptsContract.CONTENT_URI,
                    contentValues, false, "", null);
        } catch (Exception ex) {
            Logger.log(TAG, ex);
        }
    }

    public final void updateCounts(String viewCount, String likeCount) {
        // Each non-null count is stored in the table for the category and shown. The like count
        // goes into the seen_no column. A category other than the three named ones only updates
        // the views. The like count also replaces the field, so the next like tap starts from the
        // fetched value.
        if (viewCount != null) {
            ContentValues values = new ContentValues();
            if (category.equalsIgnoreCase("mobcast")) {
                values.put("_mobcast_view_count", viewCount);
                getContentResolver().update(MobcastContract.CONTENT_URI, values, "_mobcast_id=?", new String[]{broadcastId});
            } else if (category.equalsIgnoreCase("TargetedNotification")) {
                values.put("_target_view_count", viewCount);
                getContentResolver().update(TargetedNotificationContract.CONTENT_URI, values, "_target_id=?", new String[]{broadcastId});
            } else if (category.equalsIgnoreCase("training")) {
                values.put("_training_view_count", viewCount);
                getContentResolver().update(TrainingContract.CONTENT_URI, values, "_training_id=?", new String[]{broadcastId});
            }
            viewCountView.setText(viewCount);
        }
        if (likeCount != null) {
            ContentValues values = new ContentValues();
            if (category.equalsIgnoreCase("mobcast")) {
                values.put("_mobcast_seen_no", likeCount);
                getContentResolver().update(MobcastContract.CONTENT_URI, values, "_mobcast_id=?", new String[]{broadcastId});
            } else if (category.equalsIgnoreCase("TargetedNotification")) {
                values.put("_target_seen_no", likeCount);
                getContentResolver().update(TargetedNotificationContract.CONTENT_URI, values, "_target_id=?", new String[]{broadcastId});
            } else if (category.equalsIgnoreCase("training")) {
                values.put("_training_seen_no", likeCount);
                getContentResolver().update(TrainingContract.CONTENT_URI, values, "_training_id=?", new String[]{broadcastId});
            }
            this.likeCount = likeCount;
            likeCountView.setText(likeCount);

        }
    }

    public final void addLanguageChips(ArrayList<String> languages) {
        // Adds one chip per language in list order and draws the current language with the primary
        // background. Every chip shares one LayoutParams instance with 2 px margins.
        chipsContainer.setVisibility(View.VISIBLE);
        FlowLayout.LayoutParams buttonLayoutParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.setMargins(2, 2, 2, 2);

        for (int i = 0; i < languages.size(); i++) {
            ChipsLayout chipsLayout = new ChipsLayout(PdfDetailActivity.this);
            chipsLayout.setDrawable((languages.get(i).equalsIgnoreCase(language)) ? R.drawable.bg_primary_chips : R.drawable.bg_chips);
            chipsLayout.setText(languages.get(i));
            chipsLayout.setLayoutParams(buttonLayoutParams);
            // Captured for the listener. The same index selects the language and, in selectFile,
            // the matching entry of the parallel file lists.
            final int position = i;
            chipsLayout.getChipLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the chip that is already selected does nothing. Another chip
                    // switches language, then the selection, then downloads the new file.
                    if (!languages.get(position).equalsIgnoreCase(language)) {
                        language = languages.get(position);
                        selectFile(position);
                        loadFileInfo();
                    }
                }
            });
            flowLayout.addView(chipsLayout);
        }
    }

    public final void selectFile(int position) {
        // Copies the file entry at this index into the current URL, path and size. Chips are built
        // from the same lists, so their indices stay in range.
        remoteUrl = remoteUrls.get(position);
        remotePath = remotePaths.get(position);
        fileSize = fileSizes.get(position);
    }

    @Override
    public void onPermissionCheckComplete() {

    }

    @Override
    public void onPermissionsGranted(String[] permissions) {
        try {
            // Re-reads the intent once storage access is granted.
            readIntentExtras();
        } catch (Exception ex) {
            Logger.log(TAG, ex);
        }
    }

    @Override
    public void onPermissionsDenied(String[] deniedPermissions) {
        ActivityNavigator.showToast(PdfDetailActivity.this, getString(R.string.you_have_denied_the_storage_permissions));
    }

    @Override
    public void onPermissionDenied(String deniedPermission) {
    }

    @Override
    public void onPermissionDeniedForever(String deniedPermission) {
        ActivityNavigator.showToast(this, getString(R.string.you_have_denied_the_storage_permissions));
    }

    @Override
    public void onShowPermissionRationale(String deniedPermission) {
        // Shows an explanation dialog whose positive button asks again for the same permission.
        AlertDialog dialog = createPermissionDialog(deniedPermission);
        dialog.show();
    }

    public AlertDialog createPermissionDialog(final String permission) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // For example, for the write permission the message reads "<app name> requires
        // android.permission.WRITE_EXTERNAL_STORAGE permission".
        builder.setMessage(getResources().getString(R.string.app_name) + " requires " + permission + " permission");
        AlertDialog alertDialog = builder.create();
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Request", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                permissionHelper.requestAgain(permission);
            }
        });
        alertDialog.setTitle(getResources().getString(R.string.settings_msz));
        return alertDialog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the helper created in checkStoragePermission.
        permissionHelper.onActivityResult(requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the stop call in onStop, so each visible period is counted once.
        SessionTracker.start(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        SessionTracker.stop(this);
    }

    @Override
    public void onBackPressed() {
        // super finishes the screen first. A notification open then starts the module list for the
        // category and the item's group, group id and tag.
        super.onBackPressed();
        try {
            if (isFromNotification) {
                startActivity(AppUtils.getModuleIntent(this, category, moduleId, universal.getGroupType(), universal.getGroupID(), universal.getTagID()));
            }
        } catch (Exception ex) {
            Logger.log(TAG, ex);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Reports the "PDF Detail" screen name to analytics on each resume.
            AnalyticsTracker.trackScreen("PDF Detail", this);
        } catch (Exception ex) {
            Logger.log(TAG, ex);
        }
    }

    @Override
    @Deprecated
    public Dialog onCreateDialog(int id, Bundle args) {
        // With the managed-dialog API, Activity calls onCreateDialog only the first time an id is
        // shown and reuses that dialog afterwards. The share report and analytics here therefore
        // go out once per screen instance, not on every tap.
        BroadcastStats.markBroadcastRead(broadcastId, moduleId, category, Actions.getInstance().getShare(), "");
        //Analytics
        ActionTracker.track(ActionTracker.buildEvent(moduleId, category,
                Actions.getInstance().getShare(), broadcastId, title));
        return createShareDialog();
    }

    public BottomSheet createShareDialog() {
        // The share text is the title, a blank line, the description, two blank lines, then the
        // app's share string.
        String message = title + "\n\n" + description + "\n\n\n" + getResources().getString(R.string.share_msz);

        BottomSheet.Builder shareBuilder = new BottomSheet.Builder(PdfDetailActivity.this);
        shareBuilder.grid();
        shareBuilder.title("Share To ");
        shareBuilder = addShareOptions(shareBuilder, message);
        shareBuilder.limit(2131361798);
        return shareBuilder.build();
    }

    public final void loadUniversal() {
        // Copies every field that updateViews reads and builds the parallel file lists. For
        // example, fileInfos [null, A, B] yields lists holding A and B at indices 0 and 1. The
        // first-file fields stay unset in that case, because the i == 0 check uses the position in
        // fileInfos, not in the lists.
        if (universal != null) {
            title = universal.getTitle();
            description = universal.getDescription();
            isLiked = universal.getIsLike();
            boolean isShared = universal.getIsSharingEnabled();
            hasAttachments = universal.getIsCommentEnabled();
            likeCount = universal.getLikeCount();
            viewCount = universal.getViewCount();
            link = universal.getLink();
            by = universal.getBy();
            String date = universal.getSentDate();
            String time = universal.getSentTime();
            isRead = universal.getIsRead();
            actionUrl = universal.getActionURL();
            ArrayList<FileInfo> fileInfos = universal.getmArrayListFileInfo();
            if (fileInfos != null) {
                for (int i = 0; i < fileInfos.size(); i++) {
                    FileInfo fileInfo = fileInfos.get(i);
                    if (fileInfo != null) {
                        remoteUrls.add(fileInfo.getRemoteURL());
                        remotePaths.add(fileInfo.getRemoteURLPath());
                        fileSizes.add(fileInfo.getSize());
                        languages.add(fileInfo.getLanguage());
                        if (i == 0) {
                            fileId = fileInfo.getFileID();
                            remotePath = fileInfo.getRemoteURLPath();
                            remoteUrl = fileInfo.getRemoteURL();
                            language = fileInfo.getLanguage();
                            fileSize = fileInfo.getSize();
                            String thumbPath = fileInfo.getThumbnailURLPath();
                            String thumbUrl = fileInfo.getThumbnailURL();
                            fileName = fileInfo.getName();
                            pageCount = fileInfo.getPageCount();
                            fileIsRead = fileInfo.getIsRead();
                        }
                    }
                }
            }
            // Fills the views from the copied state, so bindViews must already have run.
            updateViews();
        }
    }

    public final void bindViews() {
        // Looks up every view the screen uses. Any method that touches these fields fails with a
        // null view if this has not run first.
        rootLayout = (FrameLayout) findViewById(R.id.rootLayout);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        chipsContainer = (LinearLayout) findViewById(R.id.chipsContainer);
        flowLayout = (FlowLayout) findViewById(R.id.flowLayout);
        AppCompatTextView chipsLabel = (AppCompatTextView) findViewById(R.id.chips);
        downloadButton = (AppCompatButton) findViewById(R.id.downloadButton);
        titleView = (AppCompatTextView) findViewById(R.id.titleView);
        byView = (AppCompatTextView) findViewById(R.id.byView);
        descriptionView = (AppCompatTextView) findViewById(R.id.descriptionView);
        viewCountView = (AppCompatTextView) findViewById(R.id.viewCountView);
        likeCountView = (AppCompatTextView) findViewById(R.id.likeCountView);
        pageCountView = (AppCompatTextView) findViewById(R.id.pageCountView);
        fileNameView = (AppCompatTextView) findViewById(R.id.fileNameView);
        ImageView fileImageView = (ImageView) findViewById(R.id.fileImageView);
        likeLayout = (RelativeLayout) findViewById(R.id.likeLayout);
        infoView = (AppCompatTextView) findViewById(R.id.infoView);
        linkLayout = (LinearLayout) findViewById(R.id.linkLayout);
        NestedScrollView nestedScrollView = (NestedScrollView) findViewById(R.id.nestedScrollView);
        readMoreButton = (AppCompatButton) findViewById(R.id.readMoreButton);
        FrameLayout adContainerLayout = (FrameLayout) findViewById(R.id.adContainerLayout);
        ApplicationLoader.getInstance().getPreferences().getAdType();
    }
}
