/*
 * Shows one audio broadcast item and plays its audio. readIntentExtras and loadDetailData fill
 * fields from a parcelled Universal, and populateViews shows them, then either prepares a
 * MediaPlayer on the local file or starts a download. While playing, a background thread adds one
 * second to a position counter each loop, and a main-thread Handler copies it to the seek bar.
 * Pausing saves the player position in app-wide preferences, where -1 means none; onPause releases
 * the player and onResume rebuilds it from that position. Likes, reads and completion go to
 * content providers, broadcast stats and analytics.
 */
package com.application.ui.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.application.R;
import com.application.beans.Actions;
import com.application.beans.FileInfo;
import com.application.beans.MixPanel;
import com.application.beans.Universal;
import com.application.ui.view.DiscreteSeekBar;
import com.application.ui.view.FlowLayout;
import com.application.utils.ApplicationLoader;

import java.io.File;
import java.util.ArrayList;

import unnamed.AdsHelper;
import androidx.appcompat.app.AlertDialog;
import unnamed.AppUtils;
import unnamed.AttemptsContract;
import unnamed.BroadcastStats;
import unnamed.CommentsActivity;
import unnamed.DialogStyles;
import unnamed.FileDownloadTask;
import androidx.core.content.FileProvider;
import unnamed.FileUris;
import unnamed.Logger;
import unnamed.MediaUniversalRepository;
import unnamed.MobcastContract;
import unnamed.NotificationFragment;
import com.cocosw.bottomsheet.BottomSheet;
import unnamed.StatsFetchTask;
import unnamed.TargetedNotificationContract;
import unnamed.TrainingContract;
import unnamed.ActivityNavigator;
import unnamed.AnalyticsTracker;
import unnamed.EventTracker;
import unnamed.SessionTracker;

/**
 * Detail screen for audio content. It relies on inherited members such as toolbar, subtitleView,
 * statusIcon, archiveIcon, attachmentLayout, headerIcon, hasAttachments, isDownloaded,
 * loadComments and refreshStats.
 */
public class AudioDetailActivity extends CommentsActivity {

    private static final String LOG_TAG = AudioDetailActivity.class.getSimpleName();
    private AppCompatTextView titleView;
    private AppCompatTextView descriptionView;
    private AppCompatTextView authorView, currentTimeView, durationView, viewCountView, likeCountView;

    //progress related
    private int currentPosition = 0, duration = 0;
    private LinearLayout linkLayout;
    /**
     * Values taken from the first file and from the item in loadDetailData. localPath and
     * remoteUrl feed preparePlayer and downloadFile. likeCount and viewCount are numeric strings
     * that are parsed when liking or marking read, so a non-numeric value makes those steps throw
     * and be logged.
     */
    private String title, description, authorName, category,
            localPath, remoteUrl, fileSize,actionUrl,linkUrl,fileId,broadcastId, likeCount, viewCount;
    private FrameLayout rootLayout;
    private AppCompatButton actionButton;
    /**
     * Per-file values for every non-null FileInfo, kept in list order; only the first file's
     * values drive playback.
     */
    ArrayList<String> remoteUrls = new ArrayList<>();
    ArrayList<String> localPaths = new ArrayList<>();
    ArrayList<String> fileSizes = new ArrayList<>();
    private AppCompatTextView infoView;
    private  Context context;
    /**
     * fromNotification decides whether back navigation opens a list screen. isRead and isFileRead
     * hold the item's and first file's read state as loaded, which decides view counting and seek
     * bar availability.
     */
    private boolean fromNotification = false, isRead, isFileRead;
    /**
     * Refreshed by updateScreenState; stopPlayback acts only while this is true.
     */
    private boolean isScreenOn = true;
    /**
     * Filled in populateViews from actionUrl and opened by the action button.
     */
    private String readMoreUrl = "";

    /**
     * Its range is 0 to duration in milliseconds, set once the player reports it is prepared.
     */
    private DiscreteSeekBar seekBar;
    private ImageView playButton;

    // playback timer related
    private long playStartTime = 0, playEndTime = 0, totalPlayedTime = 0;
    /**
     * Set to true on every start from the play button and read by the pause branch when deciding
     * whether to take the player's own position.
     */
    private boolean playbackFinished = false;
    /**
     * Marks playback as paused or stopped so the timer loop stops advancing the position.
     */
    private PlaybackLock playbackLock = new PlaybackLock();

    /**
     * holds the progress timer while playback is paused
     */
    private class PlaybackLock {

        /**
         * Set by lock and cleared by unlock; the timer loop reads it before each one-second step.
         */
        private boolean locked = false;

        /**
         * Called on pause and when the player is released.
         */
        public synchronized void lock() {
            locked = true;
        }

        /**
         * Called just before a resumed timer thread starts, so its loop advances the position
         * again.
         */
        public synchronized void unlock() {
            locked = false;
            notifyAll();
        }

    }

    /**
     * Null until preparePlayer succeeds and again after stopPlayback releases it; resumePlayback
     * treats null as the signal to rebuild the player.
     */
    private MediaPlayer mediaPlayer;
    /**
     * isLiked mirrors the item's like state and is flipped by the like toggle. isPlaying drives
     * the play/pause toggle and keeps the timer loop running.
     */
    private boolean isLiked = false, isPlaying = false;
    /**
     * A new thread is started for each play or resume; earlier threads are not joined.
     */
    private Thread playbackThread;
    private String moduleId;

    private SwipeRefreshLayout swipeRefresh;
    /**
     * Created in startProgressThread on the thread that calls it, which is the main thread, so
     * posts from the timer thread run there.
     */
    private Handler handler;

    /**
     * Kept so showDeleteConfirmation can reopen this screen with the same extras.
     */
    private Intent launchIntent;
    /**
     * Starts as an empty Universal and is replaced by the parcel in readIntentExtras.
     */
    private Universal universal = new Universal();

    /**
     * update progress bar and text view as playback progresses
     */
    private final Runnable updateProgressTask = new Runnable() {
        @Override
        public void run() {
            // Runs on the main thread through the handler, because views may only be changed
            // there. It reads currentPosition when it runs, not when it was posted.
            seekBar.setProgress(currentPosition);
            currentTimeView.setText(AppUtils.formatTime(currentPosition));
        }
    };

    /**
     * Background loop that stands in for a player position callback. For a 5000 ms duration it
     * posts updates at 0, 1000, 2000, 3000, 4000 and 5000. It then reaches 6000, fails the
     * duration test and ends, giving six updates over about six seconds.
     */
    private Runnable playbackTimerTask = new Runnable() {

        @Override
        public void run() {
            synchronized (this) {
                // The loop ends once the counted position passes duration or isPlaying turns
                // false, so a pause, stop or finished playback ends the thread and every start
                // runs a new one; a thread still sleeping through a quick pause and play goes on,
                // and the new one waits here for it to end.
                while (currentPosition <= duration && isPlaying) {
                    // The lock is held while paused, so the position does not advance then.
                    if (!playbackLock.locked) {
                        handler.post(updateProgressTask);
                        // The position is counted by wall-clock steps, not read from the player. A
                        // user seek in setupSeekBar overwrites it, so counting continues from the
                        // new point.
                        currentPosition += 1000;
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

    };

    /**
     * Shows a banner ad using the toolbar and author view; any failure is only logged.
     */
    private void setupAudioSession() {

        try {
            AdsHelper.getInstance(this).showBanner(this, this, toolbar, authorView);
        } catch (Exception e) {
            Logger.logError(LOG_TAG, e);
        }
    }

    /**
     * Shown by the player's error listener. Confirming deletes the local file and restarts this
     * screen with the original intent. The new instance then finds no downloaded file and
     * downloads again, provided a remote URL exists. The dialog has no negative button; cancelling
     * it leaves the screen unchanged.
     */
    private void showDeleteConfirmation() {

        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(getResources().getString(R.string.app_name));
            builder.setMessage(getResources().getString(R.string.delete_corrupted_file));
            builder.setCancelable(true);
            builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();

                    // The file is deleted before the restart so the new instance sees it as not
                    // downloaded.
                    AppUtils.deleteFile(new File(localPath));

                    startActivity(launchIntent);
                    ActivityNavigator.enterAnimation(AudioDetailActivity.this);
                    finish();

                }
            });

            builder.show();

        } catch (Exception e) {
            Logger.logError(LOG_TAG, e);
        }

    }

    @Override
    protected void onDestroy() {

        // Releases the player before the activity tears down its views.
        stopPlayback();
        super.onDestroy();

    }

    /**
     * Releases the player when the screen is on. When onPause comes from the screen turning off,
     * isScreenOn is false, so playback continues.
     */
    private void stopPlayback() {

        try {

            updateScreenState();

            if (isScreenOn) {

                // A click while playing runs the pause branch, which saves the current position to
                // preferences so onResume can continue from it.
                if (isPlaying) playButton.performClick();

                if (mediaPlayer != null) {

                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    playButton.setImageResource(R.drawable.button_play);
                    isPlaying = false;
                    // Keeps any timer thread still looping from advancing the position after
                    // release.
                    playbackLock.lock();

                }

            }

        } catch (Exception e) {
            Logger.logError(LOG_TAG, e);
        }

    }

    /**
     * download detail media file, if not exists
     */
    private void downloadFile() {

        // Needs a parseable fileSize. A null or non-numeric size throws NumberFormatException,
        // which is logged, and no download starts.
        try {

            if (AppUtils.isNetworkAvailable()) {

                FileDownloadTask downloadTask = new FileDownloadTask(this, false, false, remoteUrl, localPath, 2, Long.parseLong(fileSize), LOG_TAG);
                downloadTask.execute();

                // The download button stays visible while the task runs and after a failed
                // download.
                setDownloadButtonVisible(true);

                downloadTask.setDownloadListener(new FileDownloadTask.DownloadListener() {
                    @Override
                    public void onDownloadComplete(boolean isDownloaded) {

                        // A failed download changes nothing here; the button left visible lets the
                        // user retry.
                        if (isDownloaded) {

                            if (!TextUtils.isEmpty(localPath)) {

                                // Prepares the player on the new local file and hides the download
                                // button, so the play button can start playback.
                                preparePlayer(localPath,remoteUrl);
                                setDownloadButtonVisible(false);

                            } else {

                                setDownloadButtonVisible(true);
                                ActivityNavigator.showToast(AudioDetailActivity.this, getResources().getString(R.string.error_file_corrupted_message));

                            }
                        }
                    }
                });

            } else {
                // Offline, no task starts and only an error snackbar is shown.
                AppUtils.showSnackbar(this, rootLayout, getResources().getString(R.string.no_network), DialogStyles.SNACKBAR_ERROR);
            }

        } catch (Exception e) {
            Logger.logError(LOG_TAG, e);
        }

    }

    /**
     * read the broadcast details passed with the launch intent
     */
    private void readIntentExtras() {

        // Stored in launchIntent before anything else so showDeleteConfirmation can reuse it.
        launchIntent = getIntent();

        try {

            if (launchIntent != null)
            {

                broadcastId = launchIntent.getStringExtra("id");
                // Concatenating with an empty string turns a missing extra into the text "null".
                // Later equalsIgnoreCase calls on category therefore never see a null.
                category = "" + launchIntent.getStringExtra("category");
                fromNotification = launchIntent.getBooleanExtra("isFromNotification", false);

                try {

                    moduleId = launchIntent.getStringExtra("moduleId");

                } catch (Exception e) {
                    Logger.logError(LOG_TAG, e);
                }
                try {

                    // fileId from this extra is replaced by the parcel's first file id when a
                    // parcel is present.
                    if (launchIntent.hasExtra("fileid")) {
                        fileId = launchIntent.getStringExtra("fileid");
                    }
                } catch (Exception e) {
                    Logger.logError(LOG_TAG, e);
                }
                // Opened from Splash with ids only: the stored item stands in for the parcel.
                Universal stored = launchIntent.hasExtra("universal_object") ? null : NotificationFragment.findContent(moduleId, broadcastId);
                if (stored != null) launchIntent.putExtra("universal_object", stored);
                // With a parcel, broadcastId and moduleId come from it and override the extras. A
                // null file list throws here, and the outer catch closes the screen.
                if (launchIntent.hasExtra("universal_object")) {

                    universal = launchIntent.getParcelableExtra("universal_object");
                    broadcastId = universal.getBroadcastID();
                    moduleId = universal.getModuleID();
                    ArrayList<FileInfo> fileInfoList = universal.getmArrayListFileInfo();
                    if (fileInfoList.size() > 0) {
                        fileId = fileInfoList.get(0).getFileID();
                    }

                } else {
                    // finish only schedules the close, so setupToolbar and the rest of onCreate
                    // still run, using the default empty Universal.
                    finish();
                    ActivityNavigator.exitAnimation(this);
                }
                setupToolbar(moduleId);

                if (launchIntent.hasExtra("comingfrom")) {

                    // The origin code is passed unchanged to the screen-visit analytics call.
                    int comingFrom = launchIntent.getIntExtra("comingfrom", 0);

                    if (MixPanel.getInstance() != null) {
                        MixPanel.getInstance().screenVisitedDetails(moduleId, universal, comingFrom);
                    }

                }

            }

        } catch (Exception e) {
            Logger.logError(LOG_TAG, e);
            finish();
            ActivityNavigator.exitAnimation(this);
        }

    }

    /**
     * Builds the share sheet from title and description followed by the app's share text. It is
     * reached through showDialog(0) from the archive icon and onCreateDialog.
     */
    public BottomSheet createShareDialog() {

        String message = title + "\n\n" +
                description + "\n\n\n" +
                getResources().getString(R.string.shared_text);

        BottomSheet.Builder builder = new BottomSheet.Builder(this);

        builder.grid();
        builder.title("Share To");
        BottomSheet.Builder shareBuilder = setShareText(builder,message);
        // Caps the number of share targets shown in the grid at a value from resources.
        shareBuilder.limit(R.integer.share_sheet_limit);
        return shareBuilder.build();

    }

    /**
     * Copies item fields into the activity and collects every file's URL, path and size. Only
     * index 0 sets the playback fields. If the first entry is null, localPath and remoteUrl stay
     * null even when later files exist, because the check uses the index, not the first non-null
     * file.
     */
    private void loadDetailData() {

        try {

            if (universal != null) {

                title = universal.getTitle();
                description = universal.getDescription();
                isLiked = universal.getIsLike();
                universal.getIsSharingEnabled();
                hasAttachments = universal.getIsCommentEnabled();
                likeCount = universal.getLikeCount();
                viewCount = universal.getViewCount();
                linkUrl = universal.getLink();
                authorName = universal.getBy();
                String dateSent = universal.getSentDate();
                String timeSent = universal.getSentTime();
                isRead = universal.getIsRead();
                actionUrl = universal.getActionURL();

                ArrayList<FileInfo> list = universal.getmArrayListFileInfo();
                if (list != null) {

                    for (int i=0;i<list.size();i++) {

                        FileInfo fileInfo = list.get(i);
                        if (fileInfo != null) {

                            remoteUrls.add(fileInfo.getRemoteURL());
                            localPaths.add(fileInfo.getRemoteURLPath());
                            fileSizes.add(fileInfo.getSize());

                            if (i == 0) {

                                isFileRead = fileInfo.getIsRead();
                                localPath = fileInfo.getRemoteURLPath();
                                remoteUrl = fileInfo.getRemoteURL();
                                String language = fileInfo.getLanguage();
                                String thumbnailPath = fileInfo.getThumbnailURLPath();
                                fileSize = fileInfo.getSize();

                            }

                        }
                    }
                }
                // Called only after all fields are set, because populateViews and preparePlayer
                // read them.
                populateViews();

            }

        } catch (Exception e) {
            Logger.logError(LOG_TAG, e);
        }

    }

    private AppCompatImageView downloadButton;
    private AppCompatImageView deleteButton;
    private View placeholderView;

    /**
     * Looks up the views this class keeps in fields; views held only in local variables are not
     * used after this method.
     */
    private void bindViews() {

        rootLayout = (FrameLayout) findViewById(R.id.root_layout);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        LinearLayout ownerLayout = (LinearLayout) findViewById(R.id.owner_layout);
        FlowLayout tagLayout = (FlowLayout) findViewById(R.id.tag_layout);
        AppCompatTextView tagView = (AppCompatTextView) findViewById(R.id.tag_tv);

        downloadButton = (AppCompatImageView) findViewById(R.id.download_button);
        deleteButton = (AppCompatImageView) findViewById(R.id.delete_button);

        titleView = (AppCompatTextView) findViewById(R.id.title_tv);
        authorView = (AppCompatTextView) findViewById(R.id.owner_tv);
        descriptionView = (AppCompatTextView) findViewById(R.id.details_tv);
        viewCountView = (AppCompatTextView) findViewById(R.id.view_count_text_view);
        likeCountView = (AppCompatTextView) findViewById(R.id.like_count_tv);
        currentTimeView = (AppCompatTextView) findViewById(R.id.time_text_view);
        durationView = (AppCompatTextView) findViewById(R.id.duration_text_view);
        playButton = (ImageView) findViewById(R.id.play_button);

        seekBar = (DiscreteSeekBar) findViewById(R.id.seek_bar);
        placeholderView = findViewById(R.id.seekbar_placeholder);

        infoView = (AppCompatTextView) findViewById(R.id.info_view);
        linkLayout = (LinearLayout) findViewById(R.id.link_layout);
        NestedScrollView nestedScrollView = (NestedScrollView) findViewById(R.id.nestedScrollView);
        actionButton = (AppCompatButton) findViewById(R.id.action_bt);
        FrameLayout adsLayout = (FrameLayout) findViewById(R.id.ad_layout);

        // Stored for markViewedCompletely, which runs from the player's completion callback.
        context = this;
        ApplicationLoader.getInstance().getPreferences().isGrid();
    }

    /**
     * Refreshes isScreenOn from PowerManager; if the lookup fails, the previous value stays.
     */
    private boolean updateScreenState() {

        try {

            PowerManager powerManager = ((PowerManager) getSystemService(POWER_SERVICE));
            isScreenOn = powerManager.isScreenOn();

        } catch (Exception e) {
            Logger.logError(LOG_TAG, e);
        }

        return false;
    }

    /**
     * mark media as read, corresponding to complete playback
     */
    private void markViewedCompletely() {

        // Called when the player reports completion.
        try {

            // Archived items send no completion stats or analytics, but their file is still marked
            // read below.
            if (universal != null && !universal.getIsArchived()){

                if (shouldSendStats(isFileRead)) {
                    // The played length sent is the full duration formatted by
                    // AppUtils.formatTime, not the time actually listened.
                    BroadcastStats.markBroadcastRead(broadcastId, moduleId, category, Actions.getInstance().getView(), AppUtils.formatTime(duration));
                }

                if (MixPanel.getInstance() != null) {
                    MixPanel.getInstance().actionPerformed("File Viewed Completely", null, null, null, "", fileId, "audio", AppUtils.formatTime(duration), null, null, null, null, universal.getTitle(), AppUtils.getModuleName(moduleId), null);
                }

            }

            // The file is marked read, matched by file id. On the next open, isFileRead is then
            // true and setupSeekBar shows the seek bar.
            ContentValues updateValues = new ContentValues();
            updateValues.put("_fileid", fileId);
            updateValues.put("_isread", String.valueOf(true));
            MediaUniversalRepository.getInstance().upsertUniversal(context,getContentResolver(), FileUris.CONTENT_URI, updateValues, false, "", null);

            // Resets the controls and saved position so the next play starts from zero.
            resetPlayback();

        } catch (Exception e) {
            Logger.logError(LOG_TAG, e);
        }

    }

    /**
     * Opens the action URL derived in populateViews.
     */
    private void openReadMore() {
        openReadMore(readMoreUrl);
    }

    /**
     * Opens the given URL in WebViewActivity with the item's category and id; failures to start it
     * are logged.
     */
    private void openReadMore(String target) {

        try {

            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("category", category);
            intent.putExtra("moduleId", broadcastId);
            intent.putExtra("activityTitle", "open");
            intent.putExtra("link", target);
            startActivity(intent);
            ActivityNavigator.enterAnimation(this);

        } catch (Exception e) {
            Logger.logError(LOG_TAG, e);
        }

    }

    /**
     * recreate the player and continue from the saved position
     */
    private void resumePlayback() {

        try {

            // Assumes the screen is on again, since onResume runs only when the activity is
            // visible.
            isScreenOn = true;

            // A player exists after onCreate, so on the first resume nothing is rebuilt; only
            // after stopPlayback has released it.
            if(mediaPlayer == null) {

                preparePlayer(localPath,remoteUrl);

                int savedPosition = ApplicationLoader.getInstance().getPreferences().getSavedPosition();

                // Playback restarts automatically only when a pause saved a position. For example,
                // a pause at 42000 ms before leaving resumes playing from 42000. A value of -1,
                // set in onCreate or resetPlayback, leaves the rebuilt player idle.
                if (savedPosition != -1) {
                    mediaPlayer.seekTo(savedPosition);
                    playbackLock.unlock();
                    startProgressThread();
                    mediaPlayer.start();
                    playButton.setImageResource(R.drawable.button_pause);
                    isPlaying = true;
                    seekBar.setEnabled(true);
                }

            }

        } catch (Exception e) {
            Logger.logError(LOG_TAG, e);
        }

    }

    /**
     * Fetches fresh view and like counts. The refresh spinner stays on until the result arrives,
     * or stops at once when offline.
     */
    private void fetchDetails() {

        if (AppUtils.isNetworkAvailable()) {

            if(!swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(true);
            }
            StatsFetchTask getStats = new StatsFetchTask(this, broadcastId,category,LOG_TAG);
            getStats.execute();

            getStats.setOnStatsFetchedListener(new StatsFetchTask.OnStatsFetchedListener() {

                @Override
                public void onStatsFetched(String viewCount, String likeCount) {

                    // Writes the fetched counts to the local tables and views before the spinner
                    // is stopped.
                    updateCounts(viewCount,likeCount);
                    swipeRefresh.setRefreshing(false);

                }
            });
        } else {
            swipeRefresh.setRefreshing(false);
        }

    }

    /**
     * reset playback resource to its default state
     */
    private void resetPlayback() {

        // Called after completion; the timer thread itself ends because isPlaying becomes false.
        try {

            playButton.setImageResource(R.drawable.button_play);
            currentPosition = 0;
            isPlaying = false;
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            // removeCallbacks only drops pending UI updates that have not yet run; it does not
            // stop a running thread.
            handler.removeCallbacks(updateProgressTask);
            handler.removeCallbacks(playbackTimerTask);
            // -1 means no saved position, so the next play or resume starts from the beginning.
            ApplicationLoader.getInstance().getPreferences().setSavedPosition(-1);
            playEndTime = System.currentTimeMillis();
            totalPlayedTime += playEndTime - playStartTime;
            totalPlayedTime = 0;

        } catch (Exception e) {
            Logger.logError(LOG_TAG, e);
        }

    }

    /**
     * Must be called on the main thread, because the new Handler binds to the calling thread's
     * looper.
     */
    private void startProgressThread() {

        handler = new Handler();
        playbackThread = new Thread(playbackTimerTask);
        playbackThread.start();

    }

    private void populateViews() {

        try {

            // The playback info text is interpreted as HTML from a string resource.
            infoView.setText(Html.fromHtml(getResources().getString(R.string.playback_info_message)));

        } catch (Exception e) {
            Logger.logError(LOG_TAG, e);
        }

        try {

            // The inherited attachment and like icons are set from the category, like state and
            // the hide-stats flag.
            updateAttachmentIcon(category,isLiked,universal.getHideStatsView());

            titleView.setText(title);
            descriptionView.setText(description);

            if(!TextUtils.isEmpty(likeCount)) {
                likeCountView.setText(AppUtils.formatCount(likeCount));
            }

            if(!TextUtils.isEmpty(viewCount)) {
                viewCountView.setText(AppUtils.formatCount(viewCount));
            }

            if(!TextUtils.isEmpty(authorName)) {
                authorView.setText(authorName);
            }

            if(TextUtils.isEmpty(linkUrl)){
                linkLayout.setVisibility(View.GONE);
            }

            if(isLiked) {
                likeCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like_fill,0,0,0);
                likeCountView.setTextColor(getResources().getColor(R.color.app_color));
                isLiked = true;
            }

            // Targeted notifications and items that hide stats show neither count.
            if(category.equalsIgnoreCase("TargetedNotification") || universal.getHideStatsView()) {

                likeCountView.setVisibility(View.GONE);
                viewCountView.setVisibility(View.GONE);
            }

            // If the local file is present, the player is prepared on it; otherwise a download
            // starts. With no remote URL, nothing is prepared or downloaded.
            if(isDownloaded(localPath)) {

                if(!TextUtils.isEmpty(localPath)) {

                    setDownloadButtonVisible(false);
                    preparePlayer(localPath,remoteUrl);

                } else {

                    setDownloadButtonVisible(true);
                    preparePlayer(localPath,remoteUrl);
                    ActivityNavigator.showToast(this, getResources().getString(R.string.error_file_corrupted_message));

                }

            } else {

                if(!TextUtils.isEmpty(remoteUrl)) {
                    setDownloadButtonVisible(true);
                    downloadFile();
                }
            }

            if (!TextUtils.isEmpty(actionUrl)) {

                actionButton.setVisibility(View.VISIBLE);

                // The part before "@@" is the URL and the part after is the button label. For
                // example, "page@@Open" gives readMoreUrl "page" and the label "Open". A limit of
                // -1 keeps a trailing empty part, so "page@@" gives an empty label instead of
                // failing; any further "@@" parts are ignored.
                if (actionUrl.contains("@@")) {

                    String[] lines = actionUrl.split("@@", -1);
                    readMoreUrl = lines[0];
                    actionButton.setText(lines[1] + "");

                }
                else {

                    readMoreUrl = actionUrl;
                    actionButton.setText("Read More");

                }
            }
            else {

                actionButton.setVisibility(View.GONE);
            }

            // The local row is marked read first, so refreshStats and later screens see the
            // updated state.
            markAsRead();
            refreshStats();

            if (universal != null) {

                if (!universal.getIsArchived()) {

                    // A read is reported only for items that are not archived and only when
                    // shouldReportView allows it for the loaded read state.
                    if (shouldReportView(isRead)) {
                        BroadcastStats.markBroadcastRead(broadcastId, moduleId, category, Actions.getInstance().getRead(), "");
                    }

                }

            }
            EventTracker.track(EventTracker.build(moduleId, category, Actions.getInstance().getRead(), broadcastId, title));
            // The subtitle shows the module name for the item's module id.
            subtitleView.setText(AppUtils.getModuleName(moduleId));

            try {

                if (MixPanel.getInstance() != null) {

                    MixPanel.getInstance()
                            .actionPerformed("File Opened", null, null, null, "", fileId, "audio", "00:00:00", null, null, null, null, universal.getTitle(), AppUtils.getModuleName(moduleId), null);

                }

            } catch (Exception e) {
                Logger.logError(LOG_TAG, e);
            }

        } catch (Exception e) {
            Logger.logError(LOG_TAG, e);
        }

    }

    /**
     * Failures here are logged at info level instead of through Logger.
     */
    private void setupDownloadIcon() {

        try {
            setupIcon(downloadButton);
        } catch (Exception e) {
            Log.i(LOG_TAG,e.toString());
        }

    }

    /**
     * Runs once from initViews and again from preparePlayer, because each new MediaPlayer needs
     * its own completion listener.
     */
    private void setCompletionListener() {

        try {

            if (mediaPlayer != null) {
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer arg0) {
                        markViewedCompletely();
                    }
                });

            }

        } catch (Exception e) {
            Logger.logError(LOG_TAG, e);
        }

    }

    private void setClickListeners() {

        try {

            // The status icon acts as a second like button by forwarding to the like count's click
            // handler. Archived items ignore it.
            statusIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {

                        if(universal!= null) {
                            if(universal.getIsArchived()) {
                                return;
                            }
                        }

                        likeCountView.performClick();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            // Opens the share dialog through the deprecated showDialog(0) path, unless the item is
            // archived.
            archiveIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    try {

                        if(universal!= null) {
                            if(universal.getIsArchived()) {
                                return;
                            }
                        }

                        showDialog(0);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            attachmentLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {

                        // Opens comments for this item, with true as the second argument, where
                        // onCreate passes false.
                        loadComments(universal, true);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            playButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {

                        // A play tap without a downloaded file starts a download instead of
                        // playback.
                        if(!isDownloaded(localPath)) {

                            downloadFile();

                            setDownloadButtonVisible(true);

                            return;

                        }

                        // With no prepared player, for example after a failed create, the tap does
                        // nothing.
                        if(mediaPlayer != null) {

                            if (!isPlaying) {

                                playButton.setImageResource(R.drawable.button_pause);
                                isPlaying = true;
                                // A saved position other than -1 means an earlier pause, whose
                                // timer thread ended with it, so the player seeks back, the lock is
                                // released and a new thread counts on; -1 means a fresh start.
                                int savedPosition = ApplicationLoader.getInstance().getPreferences().getSavedPosition();
                                if (savedPosition != -1) {

                                    mediaPlayer.seekTo(ApplicationLoader.getInstance().getPreferences().getSavedPosition());
                                    playbackLock.unlock();
                                    startProgressThread();
                                } else {
                                    startProgressThread();
                                }
                                // The timer thread is started before the player, so the first
                                // progress post shows the starting position.
                                mediaPlayer.start();
                                playbackFinished = true;
                                playStartTime = System.currentTimeMillis();
                                seekBar.setEnabled(true);

                            } else {

                                playButton.setImageResource(R.drawable.button_play);
                                // The position is saved before pausing, so onResume or the next
                                // play can seek back to it.
                                ApplicationLoader.getInstance().getPreferences().setSavedPosition(mediaPlayer.getCurrentPosition());
                                isPlaying = false;
                                mediaPlayer.pause();
                                // Locks before recording times, so any timer thread still sleeping
                                // does not advance once it wakes.
                                playbackLock.lock();
                                playEndTime = System.currentTimeMillis();
                                totalPlayedTime += playEndTime - playStartTime;

                                // When taken, the played time becomes the player's own position,
                                // capped at duration. For example, with duration 60000 ms and
                                // position 61000, it is stored as 60000; if reading the position
                                // fails, duration is used.
                                if (totalPlayedTime > duration || playbackFinished) {

                                    try {

                                        totalPlayedTime = mediaPlayer.getCurrentPosition();
                                        if (totalPlayedTime > duration) {
                                            totalPlayedTime = duration;
                                        }

                                    } catch (Exception e) {
                                        Logger.logError(LOG_TAG, e);
                                        totalPlayedTime = duration;
                                    }

                                }
                                // The seek bar is disabled while paused, so drags are ignored
                                // until playback resumes.
                                seekBar.setEnabled(false);

                            }

                        }

                    } catch (Exception e) {
                        Logger.logError(LOG_TAG, e);
                    }
                }
            });

            linkLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    openReadMore(linkUrl);
                    // The link tap is reported as a link action even though the page may fail to
                    // open.
                    BroadcastStats.markBroadcastRead(broadcastId, moduleId, category, Actions.getInstance().getLink(), "");

                }
            });

            likeCountView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    try {

                        if(universal!= null)
                        {

                            if(universal.getIsArchived())
                            {
                                return;
                            }
                        }

                        // Toggles the like and writes the new state and count to the local row by
                        // module id and broadcast id. A non-numeric likeCount throws here, the
                        // error is logged, and nothing changes.
                        if(!isLiked) {

                            // The count is incremented once to validate it and again to store it;
                            // both give the same value.
                            String likes = String.valueOf(Integer.parseInt(likeCount) + 1);

                            if(!AppUtils.isInvalidCount(likes)) {
                                likeCount = String.valueOf(Integer.parseInt(likeCount) + 1);
                            }

                            ContentValues updateValues = new ContentValues();
                            updateValues.put("_moduleid", universal.getModuleID());
                            updateValues.put("_broadcastid", universal.getBroadcastID());
                            updateValues.put("_islike", String.valueOf(true));
                            updateValues.put("_likecount", likeCount);
                            MediaUniversalRepository.getInstance().upsertUniversal(AudioDetailActivity.this,getContentResolver(), AttemptsContract.CONTENT_URI, updateValues, false, "", null);

                            isLiked = true;

                            likeCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like_fill,0,0,0);
                            likeCountView.setText(likeCount);
                            likeCountView.setTextColor(getResources().getColor(R.color.app_color));
                            BroadcastStats.markBroadcastRead(broadcastId,moduleId,category,Actions.getInstance().getLike(), "");
                            EventTracker.track(EventTracker.build(moduleId,category, Actions.getInstance().getLike(),broadcastId,title));

                            setIcon(AudioDetailActivity.this,R.drawable.ic_like_fill);

                        } else if(isLiked) {

                            // Unliking never goes below zero. For example, "0" stays 0 and "5"
                            // becomes 4.
                            String disliked =  String.valueOf((Integer.parseInt(likeCount) - 1 < 0) ? 0 : Integer.parseInt(likeCount) - 1);

                            if(!AppUtils.isInvalidCount(disliked)) {
                                likeCount = disliked;
                            }
                            ContentValues updateValues = new ContentValues();
                            updateValues.put("_moduleid", universal.getModuleID());
                            updateValues.put("_broadcastid", universal.getBroadcastID());
                            updateValues.put("_islike", String.valueOf(false));
                            updateValues.put("_likecount", likeCount);
                            MediaUniversalRepository.getInstance().upsertUniversal(AudioDetailActivity.this,getContentResolver(), AttemptsContract.CONTENT_URI, updateValues, false, "", null);
                            isLiked = false;
                            likeCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like,0,0,0);
                            likeCountView.setText(likeCount);
                            likeCountView.setTextColor(getResources().getColor(R.color.like_color));

                            // An unlike updates the existing report; a like sends a new one.
                            BroadcastStats.updateUniversalReport(broadcastId,moduleId,category,Actions.getInstance().getLike(), "");
                        }

                        if (isLiked) {

                            statusIcon.setImageResource(R.drawable.ic_like_selected);

                        } else {

                            statusIcon.setImageResource(R.drawable.ic_like_unselected);

                        }

                        // Refreshes the inherited stats display after either direction of the
                        // toggle.
                        refreshStats();

                    } catch (Exception e) {
                        Logger.logError(LOG_TAG, e);
                    }

                }

            });

            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts a download whatever the current file state.
                    downloadFile();
                }

            });

            deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {

                        // Removes the local file and shows the download button again; an already
                        // prepared player is left as it is.
                        AppUtils.removeFile(new File(localPath));
                        setDownloadButtonVisible(true);

                    } catch (Exception e) {
                        Logger.logError(LOG_TAG, e);
                    }

                }
            });

            headerIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Routes the header icon through onBackPressed, so notification launches still
                    // open the list screen.
                    onBackPressed();
                }
            });

            actionButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {

                        if(AppUtils.isNetworkAvailable()) {
                            openReadMore();
                        }
                        else {
                            ActivityNavigator.showToast(AudioDetailActivity.this, getString(R.string.no_internet_connection));
                        }

                        // The action button click is reported even when offline and no page opens.
                        BroadcastStats.markBroadcastRead(broadcastId,moduleId,category, Actions.getInstance().getActionButtonClicked(), "");

                    } catch (Exception e) {
                        Logger.logError(LOG_TAG, e);
                    }

                }
            });

        } catch (Exception e) {
            Logger.logError(LOG_TAG, e);
        }
    }

    /**
     * Seeking is offered only when the first file was already marked read when the item loaded;
     * otherwise a placeholder takes the seek bar's place.
     */
    private void setupSeekBar() {

        if(isFileRead) {

            seekBar.setVisibility(View.VISIBLE);
            placeholderView.setVisibility(View.GONE);

            seekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {

                @Override
                public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int i, boolean b) {

                    // Only changes made by the user move playback; progress set by the timer
                    // arrives with the flag false and is ignored.
                    if (b) {

                        try {

                            // Seeking works only while playing; a drag while paused disables the
                            // bar again.
                            if (isPlaying) {

                                seekBar.setEnabled(true);
                                mediaPlayer.seekTo(i);
                                // Keeps the timer's counter in step with the player, so progress
                                // continues from the seek point.
                                currentPosition = i;

                            } else {
                                seekBar.setEnabled(false);
                            }

                        } catch (Exception e) {
                            Logger.logError(LOG_TAG, e);
                        }

                    }

                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {

                }
            });

        } else {

            seekBar.setVisibility(View.GONE);
            placeholderView.setVisibility(View.VISIBLE);
        }

    }

    private void setRefreshColors() {
        // Sets the five colors the refresh spinner cycles through.
        swipeRefresh.setColorSchemeColors(
                Color.parseColor("#FD3F1F"),
                Color.parseColor("#FFCD00"),
                Color.parseColor("#8F46AD"),
                Color.parseColor("#02B86B"),
                Color.parseColor("#008CED")
        );
    }

    private void setRefreshListener() {

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull-to-refresh fetches the counts again.
                refreshDetails();
            }
        });

    }

    private void setupOptionalViews() {

    }

    /**
     * Must run after loadDetailData, because setupSeekBar reads isFileRead and
     * setCompletionListener needs the player that populateViews prepared.
     */
    private void initViews() {

        setupDownloadIcon();
        setClickListeners();
        setCompletionListener();
        setupSeekBar();
        setupOptionalViews();
        setRefreshListener();

    }

    private void preparePlayer(final String localPath, String url) {

        try {

            // A downloaded file is played through a FileProvider content URI or a plain path,
            // depending on ActivityNavigator.useFileProvider(); otherwise the remote URL is
            // streamed. MediaPlayer.create returns null on failure, so the calls below throw, the
            // error is logged, and mediaPlayer stays null.
            mediaPlayer = MediaPlayer.create(AudioDetailActivity.this, isDownloaded(localPath) ? (ActivityNavigator.useFileProvider() ? FileProvider.getUriForFile(this, "com.application.fileprovider", new File(localPath)) : Uri.parse(localPath)) : Uri.parse(url));

            if(!isDownloaded(localPath)) {
                // The music stream type is set only for remote playback.
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
            mediaPlayer.setLooping(false);

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {

                    try {

                        // The duration is in milliseconds and sets both the seek bar range and the
                        // counter limit used by the timer loop.
                        duration = mediaPlayer.getDuration();
                        seekBar.setMin(0);
                        seekBar.setMax(duration);
                        currentTimeView.setText(AppUtils.formatTime(0));
                        durationView.setText(" /  " + AppUtils.formatTime(duration));

                        // The prepared event arrives after create() returns, possibly after a resume
                        // already started playback, so the flag follows the player.
                        isPlaying = mediaPlayer.isPlaying();

                        seekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {

                            @Override
                            public int transform(int value) {
                                return value * 100;
                            }

                            @Override
                            public boolean useStringTransform() {
                                return true;
                            }

                            @Override
                            public String transformToString(int progress) {
                                // The seek bar bubble shows the progress value as formatted time.
                                return AppUtils.formatTime(progress);
                            }
                        });

                    } catch (Exception e) {
                        Logger.logError(LOG_TAG, e);
                    }

                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {

                    // A playback error offers to delete the local file and restart. Returning true
                    // marks the error handled, so MediaPlayer does not also call the completion
                    // listener.
                    showDeleteConfirmation();
                    return true;

                }
            });
            // Registers completion on this new player so finishing playback marks the item viewed.
            setCompletionListener();

            try {

                if (MixPanel.getInstance() != null) {
                    MixPanel.getInstance().actionPerformed("File Opened", null, null, null, "", fileId, "audio", "00:00:00", null, null, null, null, universal.getTitle(), AppUtils.getModuleName(moduleId), null);
                }

            } catch (Exception e) {
                Logger.logError(LOG_TAG, e);
            }

        } catch (Exception e) {
            Logger.logError(LOG_TAG, e);
        }

    }

    /**
     * update fetched media details
     */
    private void refreshDetails() {
        // Pull-to-refresh only refetches counts; the rest of the item is not reloaded.
        fetchDetails();
    }

    /**
     * Stores fetched counts in the table matching the category, keyed by broadcast id. For other
     * categories only the views and the field are updated. A null count leaves that count
     * untouched.
     */
    private void updateCounts(String viewCount,String likeCount) {

        if(viewCount != null) {

            ContentValues updateViewCount = new ContentValues();

            if(category.equalsIgnoreCase("mobcast")) {
                updateViewCount.put("_mobcast_view_count", viewCount);
                getContentResolver().update(MobcastContract.CONTENT_URI,updateViewCount, "_mobcast_id=?", new String[]{broadcastId});

            } else if(category.equalsIgnoreCase("TargetedNotification")) {
                updateViewCount.put("_target_view_count", viewCount);
                getContentResolver().update(TargetedNotificationContract.CONTENT_URI,updateViewCount, "_target_id=?", new String[]{broadcastId});

            } else if(category.equalsIgnoreCase("training")) {
                updateViewCount.put("_training_view_count", viewCount);
                getContentResolver().update(TrainingContract.CONTENT_URI,updateViewCount, "_training_id=?", new String[]{broadcastId});

            }

            viewCountView.setText(viewCount);

        }

        if(likeCount != null) {

            ContentValues updateLikeCount = new ContentValues();

            if(category.equalsIgnoreCase("mobcast")) {
                updateLikeCount.put("_mobcast_seen_no", likeCount);
                getContentResolver().update(MobcastContract.CONTENT_URI,updateLikeCount, "_mobcast_id=?", new String[]{broadcastId});

            } else if(category.equalsIgnoreCase("TargetedNotification")) {

                updateLikeCount.put("_target_seen_no", likeCount);
                getContentResolver().update(TargetedNotificationContract.CONTENT_URI,updateLikeCount, "_target_id=?", new String[]{broadcastId});

            } else if(category.equalsIgnoreCase("training")) {

                updateLikeCount.put("_training_seen_no", likeCount);
                getContentResolver().update(TrainingContract.CONTENT_URI,updateLikeCount, "_training_id=?", new String[]{broadcastId});

            }

            // Kept in the field so the next like toggle counts from the fetched value.
            this.likeCount = likeCount;
            likeCountView.setText(likeCount);

        }

    }

    /**
     * Marks the item read in the local row. On the first read it also stores viewCount plus one;
     * for example, "7" becomes 8. A non-numeric viewCount skips the increment, but the row is
     * still marked read.
     */
    private void markAsRead() {

        try {

            ContentValues updateValues = new ContentValues();
            updateValues.put("_isread", String.valueOf(true));
            updateValues.put("_broadcastid", broadcastId);
            updateValues.put("_moduleid", moduleId);

            try {

                if (!isRead) {
                    if (!AppUtils.isInvalidCount(String.valueOf(Integer.parseInt(viewCount) + 1))) {
                        updateValues.put("_viewcount", Integer.parseInt(viewCount) + 1);
                    }
                }


            } catch (Exception e) {
                Logger.logError(LOG_TAG, e);
            }

            MediaUniversalRepository.getInstance().upsertUniversal(this,getContentResolver(), AttemptsContract.CONTENT_URI, updateValues, false, "", null);

        } catch (Exception e) {
            Logger.logError(LOG_TAG, e);
        }

    }

    /**
     * Shows the download button when true and hides it when false. Both branches hide the delete
     * button.
     */
    private void setDownloadButtonVisible(boolean isVisible) {

        try {

            if (isVisible) {

                downloadButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.GONE);

            } else {

                downloadButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);

            }

        } catch (Exception e) {
            Logger.logError(LOG_TAG, e);
        }

    }

    @Override
    public void onBackPressed() {

        // The previous screen is shown first. When opened from a notification, a detail intent for
        // the item's module and group is started on top of it.
        super.onBackPressed();

        onExit();
        finish();
        ActivityNavigator.exitAnimation(this);

        try {

            if (fromNotification) {
                startActivity(AppUtils.createDetailIntent(this, category, moduleId, universal.getGroupType(),universal.getGroupID(),universal.getTagID()));
            }

        } catch (Exception e) {
            Logger.logError(LOG_TAG, e);
        }

    }

    protected void onExit() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_detail);

        // Sets up the inherited layout pieces before this class looks up its own views.
        initLayout();

        try {

            bindViews();
            // Must run before loadDetailData, which reads the universal object and ids set here.
            readIntentExtras();
            findViews();
            loadDetailData();
            // The saved position is app-wide, so it is cleared here to keep a position left by
            // another screen from starting this player in onResume.
            ApplicationLoader.getInstance().getPreferences().setSavedPosition(-1);
            initViews();
            setRefreshColors();
            setupAudioSession();

            // Loads comments for the item with false, where the attachment click passes true.
            loadComments(universal, false);

            if (MixPanel.getInstance() != null && fromNotification) {
                // Opening from a push notification is reported once per creation.
                MixPanel.getInstance().actionPerformed("Push Notification Clicked", null, null, null, "", null, null, null, null, null, null, null, universal.getTitle(), AppUtils.getModuleName(universal.getModuleID()), null);
            }

        } catch (Exception e) {
            Logger.logError(LOG_TAG, e);
        }

    }

    /**
     * Any dialog id builds the share sheet. Activity caches dialogs by id, so this and its share
     * stats run only on the first showDialog for an id in this instance.
     */
    @Override
    @Deprecated
    public Dialog onCreateDialog(int id, Bundle args) {

        BroadcastStats.markBroadcastRead(broadcastId, moduleId, category, Actions.getInstance().getShare(), "");
        EventTracker.track(EventTracker.build(moduleId, category, Actions.getInstance().getShare(), broadcastId, title));

        return createShareDialog();
    }

    @Override
    protected void onPause() {
        // Releases the player when leaving, unless the screen is off; see stopPlayback.
        stopPlayback();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 13:
                if (grantResults.length > 0) {

                    int storagePermission = grantResults[0];

                }
                break;

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        try
        {
            // Rebuilds the player if onPause released it, and continues from any saved position.
            resumePlayback();

            AnalyticsTracker.trackScreen("Audio Detail",this);

        }
        catch (Exception e) {
            Logger.logError(LOG_TAG, e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Session tracking starts here and is paired with onActivityStop in onStop.
        SessionTracker.onActivityStart(this);

    }

    @Override
    public void onStop() {
        super.onStop();

        SessionTracker.onActivityStop(this);
    }

}
