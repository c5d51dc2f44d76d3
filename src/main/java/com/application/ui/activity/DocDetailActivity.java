/*
 * Shows the detail screen for a document broadcast delivered as a parcelled Universal: title,
 * description, author, counts, language chips and a tile that opens the document file. onCreate
 * binds views, reads the intent and copies the item's fields and file list into parallel lists,
 * then fills the views; this starts a background download of the current file when it is not on
 * disk yet. Download, language-switch and stats-refresh tasks report back through listeners that
 * write to shared fields such as remoteUrl, remoteUrlPath, fileSize, language and likeCount.
 * Likes, reads, counts and the default language are written to content providers, and the category
 * string picks the table.
 */
package com.application.ui.activity;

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
import android.view.ViewGroup;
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

import unnamed.AdsHelper;
import unnamed.ActivityNavigator;
import androidx.appcompat.app.AlertDialog;
import unnamed.AnalyticsTracker;
import unnamed.AppUtils;
import unnamed.AttemptsContract;
import unnamed.BroadcastStats;
import unnamed.CommentsActivity;
import unnamed.DialogStyles;
import unnamed.EventTracker;
import unnamed.StatsFetchTask;
import unnamed.FileDownloadTask;
import unnamed.FileOpener;
import unnamed.Logger;
import unnamed.MediaUniversalRepository;
import unnamed.MobcastContract;
import unnamed.MobcastFileContract;
import unnamed.NotificationFragment;
import unnamed.OrientationHelper;
import unnamed.PermissionHelper;
import com.cocosw.bottomsheet.BottomSheet;
import unnamed.TargetedContract;
import unnamed.TargetedFileContract;
import unnamed.TrainingContract;
import unnamed.TrainingFileContract;

/**
 * Fields and helpers used here but not declared here come from the superclass chain. These include
 * toolbar, subtitleView, statusIcon, archiveIcon, attachmentLayout, headerIcon, hasAttachments,
 * loadComments and the should-report checks.
 */
public class DocDetailActivity extends CommentsActivity {

    public static final String TAG = DocDetailActivity.class.getSimpleName();
    public FrameLayout containerLayout;
    /**
     * read tracks whether the broadcast already counts as read, and fileRead does the same for the
     * selected file. isLiked drives the like toggle. All three start false because they are Java
     * boolean fields.
     */
    public boolean read, fileRead, isLiked = false;
    public LinearLayout linkLayout, chipsContainer;
    public FlowLayout flowLayout;

    /**
     * remoteUrl, remoteUrlPath, fileSize and language describe the currently selected file. They
     * start from the first file entry and are replaced by selectFile when a language chip is
     * tapped.
     */
    public String broadcastId, category, moduleId, remoteUrlPath, fileId, fileName, fileSize, title, description, link, author, viewCount, likeCount
            , pageCount,
            language, remoteUrl, actionUrl;

    /**
     * languages, remoteUrls, remoteUrlPaths and fileSizes are parallel lists, so index i in each
     * refers to the same file entry. Chip i in flowLayout also maps to index i.
     */
    public ArrayList<String> languages = new ArrayList<>();

    public ArrayList<String> remoteUrls = new ArrayList<>();
    public ArrayList<String> remoteUrlPaths = new ArrayList<>();
    public ArrayList<String> fileSizes = new ArrayList<>();

    public AppCompatTextView titleView, authorView, viewCountView, likeCountView, descriptionView, fileNameView, pageCountView,  infoTextView;
    public Intent intent;
    public boolean fromNotification = false;
    public AppCompatButton readMoreButton, downloadButton;
    public RelativeLayout openDocLayout;
    public PermissionHelper permissionHelper;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set true when downloadFile starts a task and cleared in that task's listener. It stops a
     * second download of the same file while one is running.
     */
    public boolean downloadStarted = false;
    /**
     * Filled by updateViews from actionUrl, with any "@@" label removed. It stays empty when the
     * item has no action URL.
     */
    public String openUrl = "";
    public Universal universal = new Universal();
    /**
     * Holds the language the user tapped but whose file has not finished downloading. It is copied
     * into language only when that download succeeds.
     */
    private String pendingLanguage;

    /**
     * Passes the activity, its toolbar and the author view to the ads helper. Any failure is only
     * logged, so the screen still opens.
     */
    public final void setupAnalytics() {
        try {
            AdsHelper.getInstance(this).init(this, this, toolbar, authorView);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Asks for storage write permission only when runtime permissions are required. Otherwise
     * permissionHelper stays null, and the permission callbacks and dialog below expect it to have
     * been created here.
     */
    public final void checkStoragePermission() {
        try {
            if (ActivityNavigator.isRuntimePermissionRequired()) {
                permissionHelper = PermissionHelper.with(this);
                permissionHelper.setRequired(false);
                permissionHelper.request("android.permission.WRITE_EXTERNAL_STORAGE");
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Starts a download of the current file unless one is already running. While it runs, the
     * download button stays visible. On success with the file present at remoteUrlPath, the button
     * is hidden; on failure it stays visible for a retry and a toast is shown. When offline, only
     * a snackbar is shown. Long.parseLong throws on a null or non-numeric fileSize, and that
     * exception is caught and logged here.
     */
    public final void downloadFile() {
        try {
            if (downloadStarted) {
                return;
            }
            if (AppUtils.isNetworkAvailable()) {
                // The task gets the remote URL, the local target path, the expected size in bytes
                // and the tag used for logging.
                FileDownloadTask fileDownloadTask = new FileDownloadTask(this, false, false, remoteUrl, remoteUrlPath, 3, Long.parseLong(fileSize), TAG);
                fileDownloadTask.execute(new String[0]);
                downloadStarted = true;
                downloadButton.setVisibility(View.VISIBLE);

                fileDownloadTask.setListener(new FileDownloadTask.DownloadListener() {
                    @Override
                    public void onDownloadComplete(boolean isSuccess) {
                        downloadStarted = false;
                        // A successful task result is not enough on its own; the file must also
                        // exist at the local path before the retry button is hidden.
                        if (isSuccess && isFileDownloaded(remoteUrlPath)) {
                            downloadButton.setVisibility(View.GONE);
                            return;
                        }
                        downloadButton.setVisibility(View.VISIBLE);
                        ActivityNavigator.showToast(DocDetailActivity.this, getResources().getString(2131755467));
                    }
                });

            } else {
                AppUtils.showSnackbar(this, containerLayout, getResources().getString(2131755468), DialogStyles.ERROR);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Downloads the file that selectFile has just made current for a tapped chip. pendingLanguage
     * is captured at the start, so a later tap cannot change which language this task commits.
     * Example: with languages [English, Hindi] and English current, tapping Hindi selects index 1.
     * On success, language becomes Hindi, the Hindi row is marked as default and its chip is
     * highlighted. On failure or when offline, restoreSelectedFile selects index 0 again. Unlike
     * downloadFile, this does not check or set downloadStarted. A NumberFormatException from the
     * size propagates to the chip listener that called it.
     */
    public final void loadFileDetails() {
        if (AppUtils.isNetworkAvailable()) {
            final String chosenLanguage = pendingLanguage;
            FileDownloadTask fileDownloadTask = new FileDownloadTask(this, false, false, remoteUrl, remoteUrlPath, 3, Long.parseLong(fileSize), TAG);
            fileDownloadTask.execute(new String[0]);
            fileDownloadTask.setListener(new FileDownloadTask.DownloadListener() {
                @Override
                public void onDownloadComplete(boolean isSuccess) {
                    // The committed language changes only here, so the chips, the default row and
                    // the file name all follow a download that actually finished.
                    if (isSuccess && !TextUtils.isEmpty(remoteUrlPath)) {
                        language = chosenLanguage;
                        updateDefaultFile();
                        highlightSelectedChip();
                        fileNameView.setText(AppUtils.getFileName(remoteUrlPath));
                    } else {
                        restoreSelectedFile();
                    }
                }
            });
        } else {
            AppUtils.showSnackbar(this, containerLayout, getResources().getString(2131755627), DialogStyles.ERROR);
            restoreSelectedFile();
        }
    }

    /**
     * Reads the ids, category and notification flag from the launch intent. Any failure closes the
     * screen. category is built by string concatenation, so a missing extra becomes the text
     * "null" rather than null, and the equalsIgnoreCase calls elsewhere do not throw.
     */
    public final void readIntentExtras() {
        intent = getIntent();
        try {
            if (intent != null) {
                broadcastId = intent.getStringExtra("id");
                category = "" + intent.getStringExtra("category");
                fromNotification = intent.getBooleanExtra("isFromNotification", false);
                try {
                    moduleId = intent.getStringExtra("moduleId");
                } catch (Exception e) {
                    Logger.logException(TAG, e);
                }

                // When a parcelled Universal is present, its broadcast and module ids replace the
                // plain "id" and "moduleId" extras.
                // Opened from Splash with ids only: the stored item stands in for the parcel.
                Universal stored = intent.hasExtra("universal_object") ? null : NotificationFragment.findContent(moduleId, broadcastId);
                // Putting the stored item into the intent lets the single branch below handle both
                // launch paths the same way.
                if (stored != null) intent.putExtra("universal_object", stored);
                if (intent.hasExtra("universal_object")) {
                    universal = (Universal) intent.getParcelableExtra("universal_object");
                    broadcastId = universal.getBroadcastID();
                    moduleId = universal.getModuleID();
                } else {
                    // With neither a parcel nor a stored item, the activity finishes. finish()
                    // does not return from this method, so setupToolbar and the later onCreate
                    // steps still run against the default empty Universal.
                    finish();
                    ActivityNavigator.applyExitTransition(DocDetailActivity.this);
                }

                setupToolbar(moduleId);

                // The "comingfrom" source is sent to analytics only when the extra is present. It
                // defaults to 0.
                if(intent.hasExtra("comingfrom")){
                    int viaComingFrom = intent.getIntExtra("comingfrom" , 0);
                    if (MixPanel.getInstance() != null)
                        MixPanel.getInstance().screenVisitedDetails(moduleId, universal , viaComingFrom);
                }
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
            finish();
            ActivityNavigator.applyExitTransition(DocDetailActivity.this);
        }
    }

    /**
     * Builds the share sheet message from the title, the description and a fixed trailing string,
     * separated by blank lines. The superclass's applyShareText attaches the share targets.
     * onCreateDialog calls this each time the dialog is built.
     */
    public BottomSheet createShareDialog() {
        String message = title + "\n\n"
                + description + "\n\n\n"
                + getResources().getString(2131755964);

        BottomSheet.Builder builder = new BottomSheet.Builder(DocDetailActivity.this);
        builder.grid();
        builder.title("Share To ");
        builder = applyShareText(builder, message);
        builder.limit(2131361798);

        return builder.build();
    }

    /**
     * Copies the Universal's fields into this activity, then calls updateViews. Each non-null file
     * entry is appended to the four parallel lists. Only the entry at position 0 sets the
     * current-file fields, so when that entry is null they stay null. Example: three entries give
     * lists of size 3, and the current file is the first entry.
     */
    public final void loadUniversalData() {
        if (universal != null) {
            title = universal.getTitle();
            description = universal.getDescription();
            isLiked = universal.getIsLike();
            universal.getIsSharingEnabled();
            // The comment-enabled flag decides whether the superclass treats this item as having
            // attachments.
            hasAttachments = universal.getIsCommentEnabled();
            likeCount = universal.getLikeCount();
            viewCount = universal.getViewCount();
            link = universal.getLink();
            author = universal.getBy();
            universal.getSentDate();
            universal.getSentTime();
            read = universal.getIsRead();
            actionUrl = universal.getActionURL();

            //Extract information from the file info
            ArrayList<FileInfo> fileInfos = universal.getmArrayListFileInfo();
            if (fileInfos != null) {
                for (int i = 0; i < fileInfos.size(); i++) {
                    FileInfo fileInfo = fileInfos.get(i);
                    if (fileInfo != null) {
                        remoteUrls.add(fileInfo.getRemoteURL());
                        remoteUrlPaths.add(fileInfo.getRemoteURLPath());
                        fileSizes.add(fileInfo.getSize());
                        languages.add(fileInfo.getLanguage());

                        //Current Selected File Information
                        if (i == 0) {
                            fileId = fileInfo.getFileID();
                            remoteUrlPath = fileInfo.getRemoteURLPath();
                            remoteUrl = fileInfo.getRemoteURL();

                            language = fileInfo.getLanguage();
                            fileSize = fileInfo.getSize();

                            String thumbnailUrlPath = fileInfo.getThumbnailURLPath();
                            String thumbnailUrl = fileInfo.getThumbnailURL();// URL to image

                            fileName = fileInfo.getName();
                            pageCount = fileInfo.getPageCount();

                            fileRead = fileInfo.getIsRead();
                        }
                    }
                }
            }

            updateViews();
        }
    }

    /**
     * Must run before anything that touches the view fields. onCreate calls it first for that
     * reason.
     */
    public final void bindViews() {
        containerLayout = (FrameLayout) findViewById(R.id.container_layout);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.main_swipe_refresh_layout);
        chipsContainer = (LinearLayout) findViewById(R.id.ll_chips_layout);
        flowLayout = (FlowLayout) findViewById(R.id.flow_layout);

        AppCompatTextView addChips = (AppCompatTextView) findViewById(R.id.tv_add_chip);
        downloadButton = (AppCompatButton) findViewById(R.id.btn_download_doc);
        titleView = (AppCompatTextView) findViewById(R.id.doc_title);
        authorView = (AppCompatTextView) findViewById(R.id.doc_author_name);

        descriptionView = (AppCompatTextView) findViewById(R.id.doc_description);
        viewCountView = (AppCompatTextView) findViewById(R.id.tv_view_count);
        likeCountView = (AppCompatTextView) findViewById(R.id.tv_like_count);
        pageCountView = (AppCompatTextView) findViewById(R.id.tv_page_no);
        fileNameView = (AppCompatTextView) findViewById(R.id.tv_open_doc);

        ImageView openDocButton = (ImageView) findViewById(R.id.iv_open_doc);
        openDocLayout = (RelativeLayout) findViewById(R.id.rl_open_doc);
        infoTextView = (AppCompatTextView) findViewById(R.id.info_textview);
        linkLayout = (LinearLayout) findViewById(R.id.link_ll);
        NestedScrollView scrollView = (NestedScrollView) findViewById(R.id.doc_detail_nested_scroll_view);
        readMoreButton = (AppCompatButton) findViewById(R.id.btn_read_more);
        FrameLayout commentsLayout = (FrameLayout) findViewById(R.id.comment_fragment_container);
        ApplicationLoader.getInstance().getPreferences().getUserId();
    }

    /**
     * Renders the information string as HTML. It then refreshes the attachment and like icon with
     * the like state read from the item.
     */
    public final void setupHeader() {
        infoTextView.setText(Html.fromHtml(getResources().getString(R.string.information)));
        updateAttachmentIcon(category, isLiked, universal.getHideStatsView());
    }

    /**
     * Opens the action URL worked out by updateViews. The private overload below is also used with
     * the item's link.
     */
    public final void openWebView() {
        openWebView(openUrl);
    }

    /**
     * Starts the in-app web view with the category, id, title and target URL as extras. A failure
     * to start it is only logged.
     */
    private void openWebView(String target) {
        try {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("category", category);
            intent.putExtra("moduleId", broadcastId);
            intent.putExtra("activityTitle", "open");
            intent.putExtra("link", target);
            startActivity(intent);
            ActivityNavigator.applyEnterTransition(this);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public final void fetchDetails() {
        // Offline, nothing is fetched and the spinner is turned off. Online, the spinner is turned
        // on if a swipe did not already do so, and it is turned off when the counts arrive.
        if (AppUtils.isNetworkAvailable()) {
            if (!swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(true);
            }
            // The counts come back through the listener, and updateCounts then writes them to the
            // provider and the text views.
            StatsFetchTask task = new StatsFetchTask(this, broadcastId, category, TAG);
            task.execute(new String[0]);
            task.setListener(new StatsFetchTask.Listener() {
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

    /**
     * Plays a 500 ms zoom-in on the open-document tile. A failure only gets an info log.
     */
    public final void playZoomAnimation() {
        try {
            YoYo.with(Techniques.ZoomIn)
                    .duration(500L)
                    .playOn(openDocLayout);
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        }
    }

    /**
     * Fills every view from the copied fields. It also starts the automatic download and writes
     * the read state. An exception stops the remaining steps, so views after the failing one keep
     * their layout defaults.
     */
    public final void updateViews() {
        try {
            updateAttachmentIcon(category, isLiked, universal.getHideStatsView());

            titleView.setText(title);
            descriptionView.setText(description);
            // Empty counts or an empty author leave the text from the layout in place.
            if (!TextUtils.isEmpty(likeCount)) {
                likeCountView.setText(AppUtils.formatCount(likeCount));
            }
            if (!TextUtils.isEmpty(viewCount)) {
                viewCountView.setText(AppUtils.formatCount(viewCount));
            }
            if (!TextUtils.isEmpty(author)) {
                authorView.setText(author);
            }

            if (TextUtils.isEmpty(link)) {
                linkLayout.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(fileName)) {
                fileNameView.setText(fileName);
            } else {
                fileNameView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(pageCount)) {
                 pageCountView.setText(pageCount);
            }
            pageCountView.setVisibility(View.GONE);

            if (isLiked) {
                likeCountView.setCompoundDrawablesWithIntrinsicBounds(2131230848, 0, 0, 0);
                likeCountView.setTextColor(getResources().getColor(2131099711));
                isLiked = true;
            }
            // Counts are hidden for TargetedNotification items and for items that ask to hide
            // their stats.
            if (category.equalsIgnoreCase("TargetedNotification") || universal.getHideStatsView()) {
                likeCountView.setVisibility(View.GONE);
                viewCountView.setVisibility(View.GONE);
            }

            // Chips appear only when more than one language exists. With one language or none, the
            // chip row is hidden.
            if (languages != null && languages.size() > 1) {
                showLanguageChips(languages);
            } else {
                chipsContainer.setVisibility(View.GONE);
            }

            // The download starts automatically when the file is not on disk and no download is
            // already running.
            if (!isFileDownloaded(remoteUrlPath) && !downloadStarted) {
                downloadFile();
            }

            // The action URL may carry a button label after "@@"
            if (!TextUtils.isEmpty(actionUrl)) {
                 readMoreButton.setVisibility(View.VISIBLE);
                if (actionUrl.contains("@@")) {
                    String[] actionInfo = actionUrl.split("@@");
                    openUrl = actionInfo[0];
                    readMoreButton.setText(actionInfo.length > 1 ? "" + actionInfo[1] : "Read More");
                } else {
                    openUrl = actionUrl;
                    readMoreButton.setText("Read More");
                }
            }
            else {
                 readMoreButton.setVisibility(View.GONE);
            }

            // Stores the read flag and, for a first read, the view count plus one.
            updateViewStatus();

            updateStatusIcons();

            // The read is reported only for items that are not archived and only when the
            // superclass check accepts the current read state. The event below is tracked every
            // time.
            if (universal != null && !universal.getIsArchived() && shouldReportRead(read)) {
                BroadcastStats.markBroadcastRead(broadcastId, moduleId, category, Actions.getInstance().getRead(), "");
            }
            EventTracker.track(EventTracker.buildEvent(moduleId, category, Actions.getInstance().getRead(), broadcastId, title));
            subtitleView.setText(AppUtils.getModuleName(moduleId));
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public final void setupButtonState() {
        try {
            styleButton(downloadButton);
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        }
    }

    /**
     * Wires all click handlers in this screen. Any exception while wiring is logged, and the
     * handlers set before it keep working.
     */
    public final void setupClickListeners() {
        try {
            // Forwards the tap to the like count view, so both paths share one toggle. Archived
            // items ignore it.
            statusIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (universal != null && universal.getIsArchived()) {
                            return;
                        }
                        likeCountView.performClick();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // showDialog(0) leads to onCreateDialog, which reports the share and builds the share
            // sheet. Archived items ignore the tap.
            archiveIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (universal != null && universal.getIsArchived()) {
                            return;
                        }
                        showDialog(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Opens the comments with the flag set to true, while onCreate loads them with false.
            attachmentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        loadComments(universal, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // When the file is on disk or still downloading, the tap reports a view once and then
            // sets read so it is not reported again. It also tracks the event, opens the file if
            // it is on disk and updates the file's read status. Otherwise the tap starts the
            // download.
            openDocLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isFileDownloaded(remoteUrlPath) || downloadStarted) {
                        if (universal != null && !universal.getIsArchived()) {
                            if (shouldReportView(read)) {
                                BroadcastStats.markBroadcastRead(broadcastId, moduleId, category, Actions.getInstance().getView(), "");
                                read = true;
                            }
                        }
                        EventTracker.track(EventTracker.buildEvent(moduleId, category, Actions.getInstance().getView(), broadcastId, title));
                        if (isFileDownloaded(remoteUrlPath)) {
                            // The file is opened with the Word document MIME type and a preferred
                            // viewer package name.
                            FileOpener.openFile(DocDetailActivity.this, remoteUrlPath, "application/msword", "com.infraware.office.link");
                        } else {
                            downloadButton.setVisibility(View.VISIBLE);
                        }
                        fileRead = updateFileReadStatus(universal, fileId, fileName, fileRead, "doc");
                    } else { //Start Downloading File
                        downloadFile();
                    }
                }
            });

            // Opens the item's link and reports the link action. There is no network check here,
            // unlike the Read More button.
            linkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openWebView(link);
                    BroadcastStats.markBroadcastRead(broadcastId, moduleId, category, Actions.getInstance().getLink(), "");
                }
            });

            // Toggles the like state and stores the new count locally
            likeCountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (universal != null && universal.getIsArchived()) {
                            return;
                        }
                        // Integer.parseInt throws on a null or non-numeric likeCount. The catch
                        // below logs it and the like state stays unchanged. Example: "7" becomes
                        // "8" and is stored with _islike true.
                        if (!isLiked) {
                            if (!AppUtils.isNullOrEmpty(String.valueOf(Integer.parseInt(likeCount) + 1))) {
                                likeCount = String.valueOf(Integer.parseInt(likeCount) + 1);
                            }

                            ContentValues updateValues = new ContentValues();
                            updateValues.put("_moduleid", universal.getModuleID());
                            updateValues.put("_broadcastid", universal.getBroadcastID());
                            updateValues.put("_islike", String.valueOf(true));
                            updateValues.put("_likecount", likeCount);
                            // Writes the new like flag and count locally, keyed by module and
                            // broadcast id.
                            MediaUniversalRepository.getInstance().upsertUniversal(DocDetailActivity.this, getContentResolver(), AttemptsContract.CONTENT_URI, updateValues, false, "", null);

                            isLiked = true;
                            likeCountView.setCompoundDrawablesWithIntrinsicBounds(2131230848, 0, 0, 0);
                            likeCountView.setText(likeCount);
                            likeCountView.setTextColor(getResources().getColor(2131099711));
                            BroadcastStats.markBroadcastRead(broadcastId, moduleId, category, Actions.getInstance().getLike(), "");

                            EventTracker.track(EventTracker.buildEvent(moduleId, category, Actions.getInstance().getLike(), broadcastId, title));
                            showLikeAnimation(DocDetailActivity.this, 2131230848);
                        } else if (isLiked) {
                            if (!AppUtils.isNullOrEmpty(String.valueOf(Integer.parseInt(likeCount) - 1))) {
                                // Unliking never goes below zero. Example: "0" would become -1, so
                                // it is clamped to "0".
                                likeCount = String.valueOf(Integer.parseInt(likeCount) - 1 < 0 ? 0 : Integer.parseInt(likeCount) - 1);
                            }

                            ContentValues updateValues = new ContentValues();
                            updateValues.put("_moduleid", universal.getModuleID());
                            updateValues.put("_broadcastid", universal.getBroadcastID());
                            updateValues.put("_islike", String.valueOf(false));
                            updateValues.put("_likecount", likeCount);
                            MediaUniversalRepository.getInstance().upsertUniversal(DocDetailActivity.this, getContentResolver(), AttemptsContract.CONTENT_URI, updateValues, false, "", null);

                            isLiked = false;
                            likeCountView.setCompoundDrawablesWithIntrinsicBounds(2131230847, 0, 0, 0);
                            likeCountView.setText(likeCount);
                            likeCountView.setTextColor(getResources().getColor(2131099848));
                            // Unliking goes through updateUniversalReport, with no tracked event
                            // and no animation.
                            BroadcastStats.updateUniversalReport(broadcastId, moduleId, category, Actions.getInstance().getLike(), "");
                        }

                        // The status icon mirrors the like state after either branch.
                        if (isLiked) {
                            statusIcon.setImageResource(2131231145);
                        } else {
                            statusIcon.setImageResource(2131231141);
                        }
                        updateStatusIcons();
                    } catch (Exception e) {
                        Logger.logException(TAG, e);
                    }
                }
            });

            // Lets the user retry. downloadFile ignores taps while a download is running.
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadFile();
                }
            });

            // Closes the screen. When it was opened from a notification, it also starts the module
            // list so the user lands there, the same way as onBackPressed.
            headerIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    ActivityNavigator.applyExitTransition(DocDetailActivity.this);
                    try {
                        if (fromNotification) {
                            Intent intent = AppUtils.getModuleListIntent(DocDetailActivity.this, category, moduleId, universal.getGroupType(), universal.getGroupID(), universal.getTagID());
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        Logger.logException(TAG, e);
                    }
                }
            });

            // When offline, shows a toast instead of opening the web view. The button click is
            // reported in both cases.
            readMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (!AppUtils.isNetworkAvailable()) {
                            ActivityNavigator.showToast(DocDetailActivity.this, getString(2131755627));
                        } else {
                            openWebView();
                        }
                        BroadcastStats.markBroadcastRead(broadcastId, moduleId, category, Actions.getInstance().getActionButtonClicked(), "");
                    } catch (Exception e) {
                        Logger.logException(TAG, e);
                    }
                }
            });
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Sets the five colours the refresh spinner cycles through.
     */
    public final void setupRefreshColors() {
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#FD3F1F"), Color.parseColor("#FFCD00"), Color.parseColor("#8F46AD"),
                Color.parseColor("#02B86B"), Color.parseColor("#008CED"));
    }

    public final void setupRefreshListener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
    }

    /**
     * Styles the download button, then attaches this screen's click handlers, the superclass's own
     * listeners and the pull-to-refresh listener. onCreate calls it after the views and data are
     * loaded.
     */
    public final void setupViews() {
        setupButtonState();
        setupClickListeners();
        setupBaseListeners();
        setupRefreshListener();
    }

    /**
     * A pull to refresh fetches only the view and like counts. It does not reload the file list.
     */
    public final void refreshData() {
        fetchDetails();
    }


    @Override
    public void onRetry() {

    }

    /**
     * Reads the intent extras again; the views are not refilled here.
     */
    @Override
    public void onSuccess(String[] s) {
        try {
            readIntentExtras();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    @Override
    public void onProgress(String string) {

    }

    /**
     * Shows a failure toast; onPermissionDenied below shows the same message.
     */
    @Override
    public void onFailure(String[] s) {
        ActivityNavigator.showToast(DocDetailActivity.this, getString(2131755731));
    }

    /**
     * Shows a dialog whose positive button asks again through permissionHelper.
     */
    @Override
    public void onPermissionRequired(final String permission) {
        createPermissionDialog(permission).show();
    }

    @Override
    public void onPermissionDenied(String message) {
        ActivityNavigator.showToast(DocDetailActivity.this, getString(2131755731));
    }

    // Marks the file of the selected language as the default one
    public final void updateDefaultFile() {
        // First clears the default flag on every file row of this broadcast, then sets it on the
        // row whose language matches. Reversing the two updates would clear the row just marked.
        // Any category other than mobcast or TargetedNotification uses the training table,
        // including the text "null".
        if (category.equalsIgnoreCase("mobcast")) {
            ContentValues mobcastEditor = new ContentValues();
            mobcastEditor.put("_mobcast_file_is_default", "false");
            getContentResolver().update(MobcastFileContract.CONTENT_URI, mobcastEditor, "_mobcast_id=?", new String[]{broadcastId});

            ContentValues additionalInfoEditor = new ContentValues();
            additionalInfoEditor.put("_mobcast_file_is_default", "true");
            getContentResolver().update(MobcastFileContract.CONTENT_URI, additionalInfoEditor, "_mobcast_id=?  AND _mobcast_file_lang=?", new String[]{broadcastId, language});
        } else if (category.equalsIgnoreCase("TargetedNotification")) {
            ContentValues mobcastEditor = new ContentValues();
            mobcastEditor.put("_target_file_is_default", "false");
            getContentResolver().update(TargetedFileContract.CONTENT_URI, mobcastEditor, "_target_id=?", new String[]{broadcastId});

            ContentValues additionalInfoEditor = new ContentValues();
            additionalInfoEditor.put("_target_file_is_default", "true");
            getContentResolver().update(TargetedFileContract.CONTENT_URI, additionalInfoEditor, "_target_id=?  AND _target_file_lang=?", new String[]{broadcastId, language});
        } else {
            ContentValues mobcastEditor = new ContentValues();
            mobcastEditor.put("_training_file_is_default", "false");
            getContentResolver().update(TrainingFileContract.CONTENT_URI, mobcastEditor, "_training_id=?", new String[]{broadcastId});

            ContentValues additionalInfoEditor = new ContentValues();
            additionalInfoEditor.put("_training_file_is_default", "true");
            getContentResolver().update(TrainingFileContract.CONTENT_URI, additionalInfoEditor, "_training_id=?  AND _training_file_lang=?", new String[]{broadcastId, language});
        }
    }

    /**
     * Points the download fields at entry index. It changes only the URL, path and size, not
     * language, fileId, fileName or pageCount. An index outside the lists throws
     * IndexOutOfBoundsException.
     */
    public final void selectFile(int index) {
        remoteUrl = remoteUrls.get(index);
        remoteUrlPath = remoteUrlPaths.get(index);
        fileSize = fileSizes.get(index);
    }

    /**
     * Goes back to the file of the committed language. indexOf matches the exact case; when no
     * entry matches, the fields keep what selectFile last set.
     */
    private void restoreSelectedFile() {
        int index = languages.indexOf(language);
        if (index >= 0) {
            selectFile(index);
        }
    }

    /**
     * Posts to the main thread because it is called from a task listener. It finds the first chip
     * whose text matches language, ignoring case, resets every chip and then marks that one. It
     * relies on flowLayout child i holding languages[i], as showLanguageChips adds them. When
     * nothing matches, the chips are left unchanged.
     */
    public final void highlightSelectedChip() {
        try {
            ActivityNavigator.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    int selectedIndex = -1;
                    for (int i = 0; i < languages.size(); i++) {
                        if (language.equalsIgnoreCase(languages.get(i))) {
                            selectedIndex = i;
                            break;
                        }
                    }

                    if (selectedIndex != -1) {
                        for (int i = 0; i < languages.size(); i++) {
                            ChipsLayout chipsLayout = (ChipsLayout) flowLayout.getChildAt(i);
                            chipsLayout.setDrawable(2131231052);
                        }
                        ChipsLayout selectedChip = (ChipsLayout) flowLayout.getChildAt(selectedIndex);
                        selectedChip.setDrawable(2131231134);
                    }
                }
            });
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * The message names the permission that was asked for. The positive "Request" button asks for
     * it again through permissionHelper.
     */
    public AlertDialog createPermissionDialog(final String permission) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(2131755244) + " requires " + permission + " permission");
        AlertDialog dialog = builder.create();
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Request", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                permissionHelper.requestPermission(permission);
            }
        });

        dialog.setTitle(getResources().getString(2131755732));
        return dialog;
    }

    /**
     * Always stores the item as read. The view count is raised only for a first read. Example:
     * viewCount "12" with read false stores 13. If viewCount cannot be parsed, the error is logged
     * and the row is written without a count. The viewCount field and its text view are not
     * changed here.
     */
    public final void updateViewStatus() {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("_isread", String.valueOf(true));
            contentValues.put("_broadcastid", broadcastId);
            contentValues.put("_moduleid", moduleId);
            try {
                if (!read) {
                    if (!AppUtils.isNullOrEmpty(String.valueOf(Integer.parseInt(viewCount) + 1)))
                        contentValues.put("_viewcount", Integer.valueOf(Integer.parseInt(viewCount) + 1));
                }
            } catch (Exception e) {
                Logger.logException(TAG, e);
            }
            MediaUniversalRepository.getInstance().upsertUniversal(DocDetailActivity.this, getContentResolver(), AttemptsContract.CONTENT_URI, contentValues, false, "", null);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Stores fresh counts from the server in the category's table and shows them. A null count is
     * skipped. An unknown category writes nothing but still updates the text. The like count goes
     * into the *_seen_no column. Only likeCount is kept in its field, so later like toggles start
     * from the server value.
     */
    public final void updateCounts(String viewCount, String likeCount) {
        if (viewCount != null) {
            ContentValues viewUpdator = new ContentValues();
            if (category.equalsIgnoreCase("mobcast")) {
                viewUpdator.put("_mobcast_view_count", viewCount);
                getContentResolver().update(MobcastContract.CONTENT_URI, viewUpdator, "_mobcast_id=?", new String[]{broadcastId});
            } else if (category.equalsIgnoreCase("TargetedNotification")) {
                viewUpdator.put("_target_view_count", viewCount);
                getContentResolver().update(TargetedContract.CONTENT_URI, viewUpdator, "_target_id=?", new String[]{broadcastId});
            } else if (category.equalsIgnoreCase("training")) {
                viewUpdator.put("_training_view_count", viewCount);
                getContentResolver().update(TrainingContract.CONTENT_URI, viewUpdator, "_training_id=?", new String[]{broadcastId});
            }

            viewCountView.setText(viewCount);
        }

        if (likeCount != null) {
            ContentValues likeUpdator = new ContentValues();
            if (category.equalsIgnoreCase("mobcast")) {
                likeUpdator.put("_mobcast_seen_no", likeCount);
                getContentResolver().update(MobcastContract.CONTENT_URI, likeUpdator, "_mobcast_id=?", new String[]{broadcastId});
            } else if (category.equalsIgnoreCase("TargetedNotification")) {
                likeUpdator.put("_target_seen_no", likeCount);
                getContentResolver().update(TargetedContract.CONTENT_URI, likeUpdator, "_target_id=?", new String[]{broadcastId});
            } else if (category.equalsIgnoreCase("training")) {
                likeUpdator.put("_training_seen_no", likeCount);
                getContentResolver().update(TrainingContract.CONTENT_URI, likeUpdator, "_training_id=?", new String[]{broadcastId});
            }
            this.likeCount = likeCount;
            likeCountView.setText(likeCount);
        }
    }

    /**
     * Adds one chip per language, all sharing one set of layout params with 2-pixel margins. The
     * chip for the current language gets the selected drawable. Each listener keeps its own index
     * so that it can look up the matching entries in the parallel lists.
     */
    public final void showLanguageChips(final ArrayList<String> languages) {
        chipsContainer.setVisibility(View.VISIBLE);

        ViewGroup.MarginLayoutParams layoutParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(2, 2, 2, 2);

        for (int i = 0; i < languages.size(); i++) {
            ChipsLayout chipsLayout = new ChipsLayout(this);

            chipsLayout.setDrawable(languages.get(i).equalsIgnoreCase(language) ?
                    2131231134 : 2131231052);

            chipsLayout.setText(languages.get(i));
            chipsLayout.setLayoutParams(layoutParams);

            final int finalI = i;
            chipsLayout.getChipLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the chip that is already selected does nothing. `language` changes
                    // only once the download succeeds, so a failed choice can be tapped again.
                    if (!languages.get(finalI).equalsIgnoreCase(language)) {
                        // The order matters: loadFileDetails reads pendingLanguage and the fields
                        // that selectFile has just set.
                        pendingLanguage = languages.get(finalI);
                        selectFile(finalI);
                        try {
                            loadFileDetails();
                        } catch (NumberFormatException e) {
                            Logger.logException(TAG, e);
                            restoreSelectedFile();
                        }
                    }
                }
            });
            flowLayout.addView(chipsLayout);
        }
    }

    /**
     * Runs the setup steps in dependency order. Views are bound before the extras are read,
     * because reading them sets up the toolbar. The item is loaded before the header, listeners
     * and comments use it. All steps share one try block, so an exception skips every step after
     * it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492923);
        initBaseViews();

        try {
            bindViews();
            findViews();
            readIntentExtras();
            loadUniversalData();
            checkStoragePermission();
            setupHeader();
            setupViews();
            playZoomAnimation();
            setupRefreshColors();
            setupAnalytics();
            loadComments(universal, false);

            // Push-notification analytics are sent only when the screen was opened from a
            // notification.
            if (MixPanel.getInstance() != null && fromNotification) {
                MixPanel.getInstance().actionPerformed("Push Notification Clicked", null, null, null, "", null, null, null, null, null, null, null, universal.getTitle(),  AppUtils.getModuleName(universal.getModuleID()), null);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Reached through showDialog(0). The id is ignored, and every call reports and tracks a share
     * before building the share sheet.
     */
    @Override
    @Deprecated
    public Dialog onCreateDialog(int id, Bundle args) {
        BroadcastStats.markBroadcastRead(broadcastId, moduleId, category, Actions.getInstance().getShare(), "");
        EventTracker.track(EventTracker.buildEvent(moduleId, category, Actions.getInstance().getShare(), broadcastId, title));
        return createShareDialog();
    }

    /**
     * Passes the result to permissionHelper, which checkStoragePermission must have created.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, String permissions[], int[] grantResults) {
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Also passes the result to permissionHelper, for the same reason.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        permissionHelper.onActivityResult(requestCode);
    }

    /**
     * super finishes the screen first. Opening from a notification then also starts the module
     * list, so back does not leave the app.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            if (fromNotification) {
                Intent intent = AppUtils.getModuleListIntent(DocDetailActivity.this, category, moduleId, universal.getGroupType(), universal.getGroupID(), universal.getTagID());
                startActivity(intent);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Records the screen view each time the screen comes to the foreground. A failure is only
     * logged.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            AnalyticsTracker.trackScreen("Doc Detail", DocDetailActivity.this);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Registers with the orientation helper while the screen is visible. onStop unregisters it.
     */
    @Override
    public void onStart() {
        super.onStart();
        OrientationHelper.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        OrientationHelper.unregister(this);
    }
}
