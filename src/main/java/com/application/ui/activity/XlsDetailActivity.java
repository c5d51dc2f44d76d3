/*
 * Shows one broadcast item that carries spreadsheet attachments and keeps its local stored state
 * in step with what the user does. The item comes from the launching intent, or is looked up by
 * module and broadcast id. applyUniversal copies it and its file list into fields, then updateUi
 * fills the views, downloads the default file if it is not on disk and records the read. Language
 * chips switch among the attached files, download the chosen one and mark it as the stored
 * default. Likes, views, shares, link taps and swipe-to-refresh count updates write
 * content-provider rows and report events. onCreate fixes the call order: views are bound before
 * the intent is read, and the intent is read before its data is applied.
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
import unnamed.AdsHelper;
import androidx.appcompat.app.AlertDialog;
import unnamed.AnalyticsTracker;
import unnamed.Logger;
import unnamed.AppUtils;
import unnamed.BaseActivity2;
import unnamed.BroadcastStats;
import unnamed.BroadcastUris;
import unnamed.CommentsActivity;
import unnamed.MediaUniversalRepository;
import unnamed.DialogStyles;
import unnamed.EventLogger;
import unnamed.StatsFetchTask;
import unnamed.FileDownloadTask;
import unnamed.FileOpener;
import unnamed.MobcastContract;
import unnamed.MobcastFileContract;
import unnamed.NotificationFragment;
import unnamed.PermissionManager;
import com.cocosw.bottomsheet.BottomSheet;
import unnamed.TargetContract;
import unnamed.TargetFileContract;
import unnamed.TrainingContract;
import unnamed.TrainingFileContract;

/**
 * Fields used here but not declared, such as toolbar, statusIcon, archiveIcon, attachmentLayout,
 * headerIcon, subtitleView and hasAttachments, are inherited from CommentsActivity, which also
 * supplies loadComments, openFile and the footer helpers.
 */
public class XlsDetailActivity extends CommentsActivity {
    public static final String TAG = XlsDetailActivity.class.getSimpleName();
    /**
     * Assigned only inside requestStoragePermission, when storage permission is needed; the
     * permission result callbacks at the end of the class call through it.
     */
    public PermissionManager permissionHelper;
    public LinearLayout tagsContainer;
    public FlowLayout flowLayout;
    public String actionUrl;
    public Intent intent;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Scalar values for the currently selected file and its item; applyUniversal fills them from
     * the first file, and selectFile replaces the URL, path and size when another language chip is
     * tapped.
     */
    public String remoteUrl, remoteUrlPath, category, moduleId, broadcastId, language, size, name, pageCount, fileId;
    public String title, description, likeCount, viewCount, link, author;
    public boolean isLike = false, isFileRead;
    /**
     * Parallel lists filled in the same loop, so index i in each one refers to the same file, and
     * that index is also the chip position in flowLayout.
     */
    public ArrayList<String> languages = new ArrayList<>();
    public ArrayList<String> remoteUrls = new ArrayList<>();
    public ArrayList<String> remoteUrlPaths = new ArrayList<>();
    public ArrayList<String> sizes = new ArrayList<>();
    /**
     * When true, leaving through the header icon also opens the item's module screen.
     */
    public boolean isFromNotification = false;
    /**
     * Checked together with the file's presence on disk before any automatic download or file
     * open.
     */
    public boolean isUpdated = false;
    /**
     * The link part of actionUrl, before any "@@" label, set in updateUi and opened by the
     * read-more button.
     */
    public String actionLink = "";
    /**
     * Starts as an empty instance so early reads do not hit null; readIntent replaces it with the
     * parcel from the intent.
     */
    public Universal universal = new Universal();

    public AppCompatTextView titleView, authorView, viewCountView, likeCountView,
            descriptionView, fileNameView, pageCountView;
    public AppCompatButton readMoreButton, downloadButton;
    public AppCompatTextView htmlTextView;
    public LinearLayout linkLayout;
    public RelativeLayout zoomLayout;
    /**
     * Read state of the item, taken from the parcel; it decides whether markRead adds one view and
     * whether read and view events are reported.
     */
    public boolean isRead;
    public FrameLayout frameLayout;

    /**
     * Hands the toolbar and author view to the ads helper; any failure is logged so the screen
     * still opens.
     */
    public final void initDownloader() {
        try {
            AdsHelper.getInstance(this).attach(this, this, toolbar, authorView);
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    /**
     * Asks only when ActivityNavigator reports that storage permission is needed, with the
     * rationale step turned off; a grant leads to onPermissionsGranted, which reads the intent
     * again.
     */
    public final void requestStoragePermission() {
        try {
            if (ActivityNavigator.needsStoragePermission()) {
                permissionHelper = PermissionManager.with(this);
                PermissionManager manager = permissionHelper;
                manager.setRationaleEnabled(false);
                manager.request("android.permission.WRITE_EXTERNAL_STORAGE");
            }
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    /**
     * Downloads the selected file to remoteUrlPath. The button stays visible while the task runs
     * and is hidden only when the task succeeds and the file is found at the path. Otherwise a
     * toast is shown. A null or non-numeric size makes Long.parseLong throw, which the catch logs,
     * so no download starts.
     */
    public final void downloadFile() {
        try {
            if (AppUtils.isNetworkAvailable()) {
                FileDownloadTask downloadTask = new FileDownloadTask(this,
                        false, false, remoteUrl, remoteUrlPath, 6,
                        Long.parseLong(size), TAG);
                downloadTask.execute();

                downloadButton.setVisibility(View.VISIBLE);
                downloadTask.setListener(new FileDownloadTask.DownloadListener() {
                    @Override
                    public void onDownloadComplete(boolean success) {
                        if (success && isFileDownloaded(remoteUrlPath)) {
                            downloadButton.setVisibility(View.GONE);
                        } else {
                            downloadButton.setVisibility(View.VISIBLE);
                            ActivityNavigator.showToast(XlsDetailActivity.this, getResources().getString(2131755467));
                        }
                    }
                });
            } else {
                // Offline, only a snackbar is shown and no task is created.
                AppUtils.showSnackbar(this,
                        frameLayout, getResources().getString(2131755468), DialogStyles.ALERT);
            }
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    /**
     * Downloads the file picked by a language chip and, on success, makes it the stored default,
     * moves the chip highlight and shows the new file name. It has no catch of its own, so a
     * failure here reaches the chip click handler.
     */
    public final void refreshLinks() {
        if (AppUtils.isNetworkAvailable()) {
            FileDownloadTask downloadTask = new FileDownloadTask(this,
                    false, false, remoteUrl, remoteUrlPath, 6,
                    Long.parseLong(size), TAG);
            downloadTask.execute();
            downloadTask.setListener(new FileDownloadTask.DownloadListener() {
                @Override
                public void onDownloadComplete(boolean success) {
                    if (success && !TextUtils.isEmpty(remoteUrlPath)) {
                        updateDefaultFile();
                        highlightChip();
                        fileNameView.setText(AppUtils.getFileName(remoteUrlPath));
                    }
                }
            });
        } else {
            AppUtils.showSnackbar(this,
                    frameLayout, getResources().getString(2131755627), DialogStyles.ALERT);
        }
    }

    /**
     * Reads ids and flags from the launching intent and settles which item to show.
     */
    public final void readIntent() {
        intent = getIntent();
        try {
            if (intent != null) {
                broadcastId = intent.getStringExtra("id");
                // Concatenating with "" turns a missing extra into the text "null", so category is
                // never a null reference and the later equalsIgnoreCase calls cannot fail on it;
                // such a value falls into the training branches.
                category = "" + intent.getStringExtra("category");
                isFromNotification = intent.getBooleanExtra("isFromNotification", false);
                try {
                    moduleId = intent.getStringExtra("moduleId");
                } catch (Exception e) {
                    Logger.log(TAG, e);
                }
                // Opened from Splash with ids only: the stored item stands in for the parcel.
                Universal stored = intent.hasExtra("universal_object") ? null : NotificationFragment.findContent(moduleId, broadcastId);
                if (stored != null) intent.putExtra("universal_object", stored);
                // The parcel's own ids overwrite the raw extras, so both ids match the item being
                // shown.
                if (intent.hasExtra("universal_object")) {
                    universal = intent.getParcelableExtra("universal_object");
                    broadcastId = universal.getBroadcastID();
                    moduleId = universal.getModuleID();
                } else {
                    // finish does not stop this method, so setModuleId and the analytics call
                    // below still run with whatever ids were read.
                    finish();
                    ActivityNavigator.applyExitTransition(this);
                }
                setModuleId(moduleId);
                // The "comingfrom" value is passed to analytics only when the extra is present and
                // the analytics instance exists.
                if (intent.hasExtra("comingfrom")) {
                    int comingFromBy = intent.getIntExtra("comingfrom", 0);
                    if (MixPanel.getInstance() != null) {
                        MixPanel.getInstance().screenVisitedDetails(moduleId, universal, comingFromBy);
                    }
                }
            }
        } catch (Exception e) {
            Logger.log(TAG, e);
            finish();
            ActivityNavigator.applyExitTransition(this);
        }
    }

    /**
     * Builds the share sheet in grid form. The shared text is the title, two newlines, the
     * description, three newlines and a string resource.
     */
    public BottomSheet buildShareDialog() {
        // Use the Builder class for convenient dialog construction
        String shareIntentText = title + "\n\n" + description + "\n\n\n" + getResources().getString(2131755964);

        BottomSheet.Builder builder = new BottomSheet.Builder(this);
        builder.grid();
        builder.title("Share To ");
        // addShareOptions, inherited, adds the share targets to the builder using the composed
        // text.
        BottomSheet.Builder builder1 = addShareOptions(builder, shareIntentText);
        builder1.limit(2131361798);
        return builder1.build();
    }

    /**
     * Copies the item's fields into this activity, builds the per-file lists, then calls updateUi;
     * it does nothing when universal is null.
     */
    public final void applyUniversal() {
        if (universal != null) {
            title = universal.getTitle();
            description = universal.getDescription();
            isLike = universal.getIsLike();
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

            ArrayList<FileInfo> mArrayListFileInfo = universal.getmArrayListFileInfo();
            if (mArrayListFileInfo != null) {
                // Null entries are skipped, so list positions count only non-null files. For files
                // [A, null, B] the lists hold A at 0 and B at 1, and if the first entry is null no
                // default file is chosen.
                for (int i = 0; i < mArrayListFileInfo.size(); i++) {
                    FileInfo fileInfo = mArrayListFileInfo.get(i);
                    if (fileInfo != null) {
                        remoteUrls.add(fileInfo.getRemoteURL());
                        remoteUrlPaths.add(fileInfo.getRemoteURLPath());
                        sizes.add(fileInfo.getSize());
                        languages.add(fileInfo.getLanguage());

                        // the first file is the one shown by default
                        if (i == 0) {
                            fileId = fileInfo.getFileID();
                            remoteUrlPath = fileInfo.getRemoteURLPath();
                            remoteUrl = fileInfo.getRemoteURL();
                            language = fileInfo.getLanguage();
                            size = fileInfo.getSize();
                            fileInfo.getThumbnailURLPath();
                            fileInfo.getThumbnailURL();
                            name = fileInfo.getName();
                            pageCount = fileInfo.getPageCount();
                            isFileRead = fileInfo.getIsRead();
                        }
                    }
                }
            }
            // Runs inside the null check, so the views are filled only when an item exists.
            updateUi();
        }
    }

    /**
     * Looks up the views from the layout set in onCreate; it must run before anything touches
     * these fields. It also loads the app configuration.
     */
    public final void bindViews() {
        frameLayout = findViewById(R.id.frame);
        swipeRefreshLayout = findViewById(R.id.srl_container);
        tagsContainer = findViewById(R.id.chips_container);
        flowLayout = findViewById(R.id.flowLayout);
        AppCompatTextView tagsLabel = findViewById(R.id.tag_label);
        downloadButton = findViewById(R.id.download_button);
        titleView = findViewById(R.id.titleTextView);
        authorView = findViewById(R.id.authorTextView);
        descriptionView = findViewById(R.id.descriptionTextView);
        viewCountView = findViewById(R.id.viewCountTextView);
        likeCountView = findViewById(R.id.likeCountTextView);
        pageCountView = findViewById(R.id.dateTextView);
        fileNameView = findViewById(R.id.fileNameTextView);
        ImageView imageView = findViewById(R.id.fileIconImageView);
        zoomLayout = findViewById(R.id.zoomLayout);
        htmlTextView = findViewById(R.id.htmlTextView);
        linkLayout = findViewById(R.id.linkLayout);
        NestedScrollView scrollView = findViewById(R.id.scrollViewLayout);
        readMoreButton = findViewById(R.id.callToActionButton);

        FrameLayout extension = findViewById(R.id.downloadFrameLayout);
        ApplicationLoader.getInstance().getConfigManager().load();
    }

    /**
     * Fills the information text from an HTML string resource and sets the header icons from the
     * category, the like state and whether stats are hidden.
     */
    public final void setupHeader() {
        htmlTextView.setText(Html.fromHtml(getResources().getString(R.string.information)));
        updateAttachmentIcon(category, isLike, universal.getHideStatsView());
    }

    public final void openWebView() {
        openWebView(actionLink);
    }

    /**
     * Opens the web view screen for the given link. The extras carry the category, the broadcast
     * id and the link, and failures are logged.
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
            Logger.log(TAG, e);
        }
    }

    /**
     * When offline only the spinner is stopped. When online, the spinner is stopped only by the
     * result callback.
     */
    public final void fetchData() {
        if (AppUtils.isNetworkAvailable()) {
            if (!swipeRefreshLayout.isRefreshing())
                swipeRefreshLayout.setRefreshing(true);
            StatsFetchTask task = new StatsFetchTask(
                    this, broadcastId, category, TAG);
            task.execute();

            // The callback writes both counts to the provider and the views, and only then stops
            // the spinner.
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
     * Plays a 500 ms zoom-in on the file card; failures are logged only at info level.
     */
    public final void animateZoomIn() {
        try {
            YoYo.with(Techniques.ZoomIn).duration(500).playOn(zoomLayout);
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        }
    }

    /**
     * Fills every view from the copied fields and then records the read. Empty like, view, author
     * and page values leave the layout defaults in place, while an empty link or file name hides
     * that row.
     */
    public final void updateUi() {
        try {
            updateAttachmentIcon(category, isLike, universal.getHideStatsView());
            titleView.setText(title);
            descriptionView.setText(description);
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
            if (!TextUtils.isEmpty(name)) {
                fileNameView.setText(name);
            } else {
                fileNameView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(pageCount)) {
                pageCountView.setText(pageCount);
            }
            // The page count view is hidden on every path, even after its text is set.
            pageCountView.setVisibility(View.GONE);
            if (isLike) {
                likeCountView.setCompoundDrawablesWithIntrinsicBounds(2131230848, 0, 0, 0);
                likeCountView.setTextColor(getResources().getColor(2131099711));
                isLike = true;
            }
            // Targeted notifications, and items flagged to hide stats, show neither count.
            if (category.equalsIgnoreCase("TargetedNotification") || universal.getHideStatsView()) {
                likeCountView.setVisibility(View.GONE);
                viewCountView.setVisibility(View.GONE);
            }

            // Chips appear only when there are at least two languages to choose from.
            if (languages != null && languages.size() > 1) {
                addChips(languages);
            } else {
                tagsContainer.setVisibility(View.GONE);
            }
            // Opening the screen starts the download by itself when the file is not yet on disk.
            if (!isFileDownloaded(remoteUrlPath) && !isUpdated) {
                downloadFile();
            }
            if (!TextUtils.isEmpty(actionUrl)) {
                readMoreButton.setVisibility(View.VISIBLE);
                // the action URL may carry the button label after "@@"
                if (actionUrl.contains("@@")) {
                    // For "page@@Open" the link becomes "page" and the label "Open". For "page@@"
                    // split drops the trailing empty part, leaving one element, so the label falls
                    // back to "Read More".
                    String[] view = actionUrl.split("@@");
                    actionLink = view[0];
                    readMoreButton.setText(view.length > 1 ? "" + view[1] : "Read More");
                } else {
                    actionLink = actionUrl;
                    readMoreButton.setText("Read More");
                }
            } else {
                readMoreButton.setVisibility(View.GONE);
            }
            // markRead writes the read flag and the incremented view count before the footer is
            // refreshed from them.
            markRead();
            refreshFooter();
            // The read is reported to the server only for items that are not archived and only
            // when shouldReportRead allows it for the current isRead value. The local event below
            // is logged either way.
            if (universal != null && !universal.getIsArchived() && shouldReportRead(isRead)) {

                BroadcastStats.markBroadcastRead(broadcastId, moduleId, category,
                        Actions.getInstance().getRead(), "");
            }
            EventLogger.log(EventLogger.createEvent(moduleId, category, Actions.getInstance().getRead(), broadcastId, title));

            subtitleView.setText(AppUtils.getModuleName(moduleId));
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    /**
     * Applies the inherited button styling to the download button; failures are logged at info
     * level.
     */
    public final void bindDownloadButton() {
        try {
            applyButtonStyle(downloadButton);
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        }
    }

    /**
     * Wires every clickable view. Each handler catches its own failures, so one failing tap does
     * not end the activity.
     */
    public final void setClickListeners() {
        try {

            // The status icon acts as a second like button by clicking the like count view, except
            // on archived items.
            statusIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (universal!=null &&universal.getIsArchived()){
                            return;
                        }
                        likeCountView.performClick();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // On items that are not archived, the archive icon opens the share sheet through the
            // managed dialog with id 0, which onCreateDialog builds.
            archiveIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   try {
                           if (universal!=null &&universal.getIsArchived()){
                               return;
                           }
                       XlsDetailActivity.this.showDialog(0);
                   }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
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
            zoomLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // A tap downloads the file if it is missing. Otherwise it reports a view
                        // at most once through shouldReportView, logs the view event, opens the
                        // file with a spreadsheet MIME type and records the file read through
                        // openFile.
                        if (!isFileDownloaded(remoteUrlPath) && !isUpdated) {
                            downloadFile();
                        } else {
                            if (universal!=null &&!universal.getIsArchived()) {
                                if (shouldReportView(isRead)) {
                                    BroadcastStats.markBroadcastRead(broadcastId, moduleId, category,
                                            Actions.getInstance().getView(), "");
                                    isRead = true;
                                }
                            }
                            EventLogger.log(EventLogger.createEvent(moduleId, category, Actions.getInstance().getView(), broadcastId, title));
                            if (isFileDownloaded(remoteUrlPath)) {
                                FileOpener.open(XlsDetailActivity.this, remoteUrlPath, "application/vnd.ms-excel", "com.infraware.office.link");
                            } else {
                                downloadButton.setVisibility(View.VISIBLE);
                            }
                            isFileRead = openFile(universal, fileId, name, isFileRead, "xls");
                        }
                    } catch (Exception e) {
                        Logger.log(TAG, e);
                    }
                }
            });
            linkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the item's own link, not actionLink, and reports the link action.
                    openWebView(link);
                    BroadcastStats.markBroadcastRead(broadcastId, moduleId, category, Actions.getInstance().getLink(), "");
                }
            });
            likeCountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (universal!=null && universal.getIsArchived()){
                            return;
                        }
                        // Toggles the like. Liking turns "4" into "5", and unliking goes back to
                        // "4", never below 0. Each change is upserted to the provider and then
                        // reported. A null or non-numeric likeCount makes parseInt throw before
                        // anything changes, and the catch logs it.
                        if (!isLike) {

                            if (!AppUtils.isInvalidCount(String.valueOf(Integer.parseInt(likeCount) + 1)))
                                likeCount = String.valueOf(Integer.parseInt(likeCount) + 1);
                            ContentValues likecount = new ContentValues();
                            likecount.put("_moduleid", universal.getModuleID());
                            likecount.put("_broadcastid", universal.getBroadcastID());
                            likecount.put("_islike", String.valueOf(true));
                            likecount.put("_likecount", likeCount);
                            MediaUniversalRepository.getInstance().upsertUniversal(XlsDetailActivity.this, getContentResolver(), BroadcastUris.CONTENT_URI, likecount, false, "", null);

                            isLike = true;
                            likeCountView.setCompoundDrawablesWithIntrinsicBounds(2131230848, 0, 0, 0);
                            likeCountView.setText(likeCount);
                            likeCountView.setTextColor(getResources().getColor(2131099711));
                            BroadcastStats.markBroadcastRead(broadcastId, moduleId, category, Actions.getInstance().getLike(), "");
                            EventLogger.log(EventLogger.createEvent(moduleId, category, Actions.getInstance().getLike(), broadcastId, title));
                            playLikeAnimation(XlsDetailActivity.this, 2131230848);

                        } else if (isLike) {

                            if (!AppUtils.isInvalidCount(String.valueOf(Integer.parseInt(likeCount) - 1)))
                                likeCount = String.valueOf(Integer.parseInt(likeCount) - 1 < 0 ? 0 : Integer.parseInt(likeCount) - 1);
                            ContentValues likecount = new ContentValues();
                            likecount.put("_moduleid", universal.getModuleID());
                            likecount.put("_broadcastid", universal.getBroadcastID());
                            likecount.put("_islike", String.valueOf(false));
                            likecount.put("_likecount", likeCount);
                            MediaUniversalRepository.getInstance().upsertUniversal(XlsDetailActivity.this, getContentResolver(), BroadcastUris.CONTENT_URI, likecount, false, "", null);
                            isLike = false;
                            likeCountView.setCompoundDrawablesWithIntrinsicBounds(2131230847, 0, 0, 0);
                            likeCountView.setText(likeCount);
                            likeCountView.setTextColor(getResources().getColor(2131099848));
                            // Unliking reports through updateUniversalReport and sends no local
                            // event, while liking reports through markBroadcastRead and logs an
                            // event.
                            BroadcastStats.updateUniversalReport(broadcastId, moduleId, category, Actions.getInstance().getLike(), "");
                        }

                        // The status icon image follows the new like state, so both like controls
                        // stay consistent.
                        if (isLike) {
                            statusIcon.setImageResource(2131231145);
                        } else {
                            statusIcon.setImageResource(2131231141);
                        }
                        refreshFooter();
                    } catch (Exception e) {
                        Logger.log(TAG, e);
                    }
                }
            });
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    downloadFile();
                }
            });
            // Closes this screen; for items opened from a notification it then opens the module
            // list built from the item's group and tag ids.
            headerIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                    ActivityNavigator.applyExitTransition(XlsDetailActivity.this);
                    try {
                        if (isFromNotification) {
                            Intent intent = AppUtils.getModuleIntent(XlsDetailActivity.this, category, moduleId, universal.getGroupType(), universal.getGroupID(), universal.getTagID());
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        Logger.log(TAG, e);
                    }
                }
            });
            readMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Offline, only a toast is shown, but the action-button click is reported
                        // either way.
                        if (!AppUtils.isNetworkAvailable()) {
                            ActivityNavigator.showToast(XlsDetailActivity.this, getString(2131755627));
                        } else {
                            openWebView();
                        }
                        BroadcastStats.markBroadcastRead(broadcastId, moduleId, category, Actions.getInstance().getActionButtonClicked(), "");
                    } catch (Exception e) {
                        Logger.log(TAG, e);
                    }
                }
            });
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    /**
     * Sets the five colors the refresh spinner cycles through.
     */
    public final void setColorScheme() {
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#FD3F1F"), Color.parseColor("#FFCD00"), Color.parseColor("#8F46AD"), Color.parseColor("#02B86B"), Color.parseColor("#008CED"));
    }

    /**
     * A pull gesture only refetches the counts and does not reload the item.
     */
    public final void setRefreshListener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });
    }

    /**
     * Runs after bindViews and readIntent in onCreate, because the listeners and footer need the
     * bound views and the item.
     */
    public final void initViews() {
        bindDownloadButton();
        setClickListeners();
        initFooter();
        setRefreshListener();
    }

    public final void reload() {
        fetchData();
    }

    /**
     * Marks the selected language's file as the default for this broadcast in the file table
     * chosen by category. Every file row is first cleared and then the matching one is set; in the
     * other order the clear would undo the new default. Categories other than mobcast and targeted
     * notification use the training table.
     */
    public final void updateDefaultFile() {
        if (category.equalsIgnoreCase("mobcast")) {
            ContentValues fileIsDefault = new ContentValues();
            fileIsDefault.put("_mobcast_file_is_default", "false");
            getContentResolver().update(MobcastFileContract.CONTENT_URI, fileIsDefault, "_mobcast_id=?", new String[]{broadcastId});

            fileIsDefault = new ContentValues();
            fileIsDefault.put("_mobcast_file_is_default", "true");
            getContentResolver().update(MobcastFileContract.CONTENT_URI, fileIsDefault, "_mobcast_id=?  AND _mobcast_file_lang=?", new String[]{broadcastId, language});
        } else if (category.equalsIgnoreCase("TargetedNotification")) {
            ContentValues fileIsDefault = new ContentValues();
            fileIsDefault.put("_target_file_is_default", "false");
            getContentResolver().update(TargetFileContract.CONTENT_URI, fileIsDefault, "_target_id=?", new String[]{broadcastId});

            fileIsDefault = new ContentValues();
            fileIsDefault.put("_target_file_is_default", "true");
            getContentResolver().update(TargetFileContract.CONTENT_URI, fileIsDefault, "_target_id=?  AND _target_file_lang=?", new String[]{broadcastId, language});
        } else {
            ContentValues fileIsDefault = new ContentValues();
            fileIsDefault.put("_training_file_is_default", "false");
            getContentResolver().update(TrainingFileContract.CONTENT_URI, fileIsDefault, "_training_id=?", new String[]{broadcastId});

            fileIsDefault = new ContentValues();
            fileIsDefault.put("_training_file_is_default", "true");
            getContentResolver().update(TrainingFileContract.CONTENT_URI, fileIsDefault, "_training_id=?  AND _training_file_lang=?", new String[]{broadcastId, language});
        }
    }

    /**
     * Moves the chip highlight to the current language. It runs on the main thread because it is
     * called from a download callback. The match ignores case; when no language matches, no chip
     * changes. Chip i is taken to be child i of flowLayout, which holds because addChips adds them
     * in list order.
     */
    public final void highlightChip() {
        try {
            ActivityNavigator.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    int index = -1;
                    for (int i = 0; i < languages.size(); i++) {
                        if (language.equalsIgnoreCase(languages.get(i))) {
                            index = i;
                            break;
                        }
                    }
                    if (index != -1) {
                        for (int i = 0; i < languages.size(); i++) {
                            ((ChipsLayout) flowLayout.getChildAt(i)).setDrawable(2131231052);
                        }
                        ((ChipsLayout) flowLayout.getChildAt(index)).setDrawable(2131231134);
                    }
                }
            });
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    /**
     * Upserts the item as read in the broadcast table. The view count is increased only on the
     * first read, so a stored "12" becomes 13. If viewCount does not parse, the inner catch logs
     * it and the read flag is still written.
     */
    public final void markRead() {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("_isread", String.valueOf(true));
            contentValues.put("_broadcastid", broadcastId);
            contentValues.put("_moduleid", moduleId);

            try {
                if (!isRead && !AppUtils.isInvalidCount(String.valueOf(Integer.parseInt(viewCount) + 1)))
                    contentValues.put("_viewcount", Integer.parseInt(viewCount) + 1);
            } catch (Exception e) {
                Logger.log(TAG, e);
            }
            MediaUniversalRepository.getInstance().upsertUniversal(this, getContentResolver(), BroadcastUris.CONTENT_URI, contentValues, false, "", null);
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    /**
     * Stores fetched counts in the item's row of the category's main table. The like count goes to
     * the "_seen_no" column. A null argument skips that count; for categories other than the three
     * listed, only the views are updated.
     */
    public final void updateCounts(String viewCount, String likeCount) {
        if (viewCount != null) {
            ContentValues contentValues = new ContentValues();
            if (category.equalsIgnoreCase("mobcast")) {
                contentValues.put("_mobcast_view_count", viewCount);
                getContentResolver().update(MobcastContract.CONTENT_URI, contentValues, "_mobcast_id=?", new String[]{broadcastId});
            } else if (category.equalsIgnoreCase("TargetedNotification")) {
                contentValues.put("_target_view_count", viewCount);
                getContentResolver().update(TargetContract.CONTENT_URI, contentValues, "_target_id=?", new String[]{broadcastId});
            } else if (category.equalsIgnoreCase("training")) {
                contentValues.put("_training_view_count", viewCount);
                getContentResolver().update(TrainingContract.CONTENT_URI, contentValues, "_training_id=?", new String[]{broadcastId});
            }
            viewCountView.setText(viewCount);
        }
        if (likeCount != null) {
            ContentValues contentValues = new ContentValues();
            if (category.equalsIgnoreCase("mobcast")) {
                contentValues.put("_mobcast_seen_no", likeCount);
                getContentResolver().update(MobcastContract.CONTENT_URI, contentValues, "_mobcast_id=?", new String[]{broadcastId});
            } else if (category.equalsIgnoreCase("TargetedNotification")) {
                contentValues.put("_target_seen_no", likeCount);
                getContentResolver().update(TargetContract.CONTENT_URI, contentValues, "_target_id=?", new String[]{broadcastId});
            } else if (category.equalsIgnoreCase("training")) {
                contentValues.put("_training_seen_no", likeCount);
                getContentResolver().update(TrainingContract.CONTENT_URI, contentValues, "_training_id=?", new String[]{broadcastId});
            }
            this.likeCount = likeCount;
            likeCountView.setText(likeCount);
        }
    }

    /**
     * Adds one chip per language, with the current language drawn as selected. Tapping another
     * language stores it, switches the file fields through selectFile and downloads that file;
     * tapping the current one does nothing. The same layout params instance is shared by all
     * chips.
     */
    public final void addChips(ArrayList<String> languages) {
        tagsContainer.setVisibility(View.VISIBLE);
        FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(
                FlowLayout.LayoutParams.WRAP_CONTENT,
                FlowLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(2, 2, 2, 2);

        for (int i = 0; i < languages.size(); i++) {
            ChipsLayout chipsLayout = new ChipsLayout(this);
            chipsLayout.setDrawable(languages.get(i).equalsIgnoreCase(language) ? 2131231134 : 2131231052);
            chipsLayout.setText(languages.get(i));
            chipsLayout.setLayoutParams(layoutParams);
            final int pos = i;

            chipsLayout.getChipLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!languages.get(pos).equalsIgnoreCase(language)) {
                        language = languages.get(pos);
                        selectFile(pos);
                        refreshLinks();
                    }
                }
            });
            flowLayout.addView(chipsLayout);
        }
    }

    /**
     * A granted permission reads the intent again; the fields copied by applyUniversal are not
     * rebuilt here.
     */
    @Override
    public void onPermissionsGranted(String[] grantedPermissions) {
        try {
            readIntent();
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    @Override
    public void onPermissionDeclined(String permission) {

    }

    /**
     * Shows a toast when permissions are denied; a permanent denial shows the same message below.
     */
    @Override
    public void onPermissionsDenied(String[] deniedPermissions) {
        ActivityNavigator.showToast(this, getString(2131755731));
    }

    /**
     * Shows a dialog whose button asks for the permission again.
     */
    @Override
    public void onShowPermissionRationale(final String permission) {
        AlertDialog dialog = createPermissionDialog(permission);
        dialog.show();
    }

    @Override
    public void onPermissionDeniedPermanently(String permission) {
        ActivityNavigator.showToast(this, getString(2131755731));
    }

    /**
     * pos must be a valid index into the parallel lists; the caller sets language before calling
     * this.
     */
    public final void selectFile(int pos) {
        remoteUrl = remoteUrls.get(pos);
        remoteUrlPath = remoteUrlPaths.get(pos);
        size = sizes.get(pos);
    }

    /**
     * The second setMessage call replaces the first message, so the dialog shows only the later
     * string resource.
     */
    public AlertDialog createPermissionDialog(final String permission) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(2131755244) + " " + "requires" + " " + permission + " " + "permission");
        AlertDialog dialog = builder.create();
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Request", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                permissionHelper.requestPermission(permission);
            }
        });
        dialog.setMessage(getResources().getString(2131755732));
        return dialog;
    }

    @Override
    public void onPermissionsChecked() {

    }

    /**
     * Forwards the result to permissionHelper so it can finish a pending permission request.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        permissionHelper.onActivityResult(requestCode);
    }

    /**
     * The layout must be set before bindViews looks up views. The remaining steps depend on the
     * order shown, and a failure in any of them is logged, leaving the screen set up only up to
     * that step.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492994);
        initToolbar();
        try {

            bindViews();
            findViews();
            readIntent();
            applyUniversal();
            requestStoragePermission();
            setupHeader();
            initViews();
            animateZoomIn();
            setColorScheme();
            initDownloader();
            loadComments(universal, false);
            // A push-notification click is reported with the item's title and module name only for
            // items opened from a notification.
            if (MixPanel.getInstance() != null && isFromNotification) {
                MixPanel.getInstance().actionPerformed("Push Notification Clicked", null, null, null, "", null, null, null, null, null, null, null, universal.getTitle(), AppUtils.getModuleName(universal.getModuleID()), null);
            }
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    /**
     * Used by the deprecated managed dialog path. The platform calls it only when dialog 0 is
     * first created, so the share report and event fire on that creation, not on every show.
     */
    @SuppressWarnings("deprecation")
    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        BroadcastStats.markBroadcastRead(broadcastId, moduleId, category, Actions.getInstance().getShare(), "");
        EventLogger.log(EventLogger.createEvent(moduleId, category, Actions.getInstance().getShare(), broadcastId, title));
        return buildShareDialog();
    }

    /**
     * Passes runtime permission results to the permission helper.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Records the screen visit each time the activity resumes; tracking errors are logged.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            AnalyticsTracker.trackScreen("Xls Detail", this);
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    /**
     * Tells BaseActivity2 this activity has started; onStop below sends the matching stop.
     */
    @Override
    public void onStart() {
        super.onStart();
        BaseActivity2.onActivityStarted(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        BaseActivity2.onActivityStopped(this);
    }

}
