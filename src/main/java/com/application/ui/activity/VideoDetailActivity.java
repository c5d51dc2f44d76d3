/*
 * Shows one video item: it reads the item from the launching intent or the local attempts table,
 * fills in the title, counts, language chips and thumbnail, then loads the local file into the
 * player or downloads it first. onCreate calls bindViews, readIntentExtras, readUniversalInfo
 * (which ends in populateViews) and then the listener setup, so views are bound before any data
 * reaches them. The playback position lives in three places: the VideoView itself, the
 * resumePosition counter that a background thread advances once a second and posts to the seek
 * bar, and the position and paused flag in shared preferences that onPause writes and onResume
 * reads back. PauseGate is the monitor shared by the UI thread and that thread. Likes, reads,
 * views and shares are written to content providers and reported through BroadcastStats and the
 * analytics helpers.
 */
package com.application.ui.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.application.beans.Actions;
import com.application.beans.FileInfo;
import com.application.beans.MixPanel;
import com.application.beans.Universal;
import com.application.ui.view.ChipsLayout;
import com.application.ui.view.DiscreteSeekBar;
import com.application.ui.view.FlowLayout;
import com.application.utils.ApplicationLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.PermissionRequester;
import unnamed.TargetContract;
import com.squareup.picasso.Picasso;
import unnamed.TargetFileContract;
import com.cocosw.bottomsheet.BottomSheet;
import androidx.appcompat.app.AlertDialog;
import unnamed.MobcastContract;
import com.squareup.picasso.RequestCreator;
import unnamed.DialogStyles;
import unnamed.TrainingContract;
import unnamed.AdsHelper;
import unnamed.MobcastFileContract;
import unnamed.TrainingFileContract;
import unnamed.BroadcastStats;
import unnamed.MediaUniversalRepository;
import unnamed.AppUtils;
import unnamed.FileDownloadTask;
import unnamed.StatsFetchTask;
import unnamed.AttemptsContract;
import unnamed.Logger;
import unnamed.CommentsActivity;
import androidx.core.content.FileProvider;
import unnamed.ActionEvents;
import unnamed.AnalyticsTracker;
import unnamed.ActivityNavigator;
import unnamed.FileUris;

public class VideoDetailActivity extends CommentsActivity {

    /**
     * Used as the log tag and passed to the download and stats tasks; getTag8 returns the same
     * value for the anonymous listeners.
     */
    public static final String TAG = VideoDetailActivity.class.getSimpleName();

    private FrameLayout videoContainer;
    private VideoView videoView;
    private SwipeRefreshLayout swipeRefresh;
    private ImageView playButton;
    /**
     * Raw action value from the item; populateViews splits it on "@@" into webLink and the
     * read-more button label.
     */
    private String actionUrl;

    private AppCompatTextView titleView;
    private AppCompatTextView byView;
    private AppCompatTextView descriptionView;
    private AppCompatTextView viewCountView;
    private AppCompatTextView likeView;


    private AppCompatButton readMoreButton;


    private LinearLayout linkLayout;
    private ImageView thumbnailView;
    private AppCompatTextView durationView;
    private FrameLayout controlsOverlay;
    private ImageView fullScreenButton;

    private LinearLayout controlsLayout;
    private ImageView pauseButton;
    private AppCompatImageView downloadButton;
    private AppCompatImageView deleteButton;

    /**
     * Holds one ChipsLayout per language, added in the order of languages, so child index j stands
     * for languages index j; highlightSelectedLanguage relies on this.
     */
    private FlowLayout languageChips;
    private LinearLayout languageContainer;

    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    private AppCompatTextView currentTimeView;
    private AppCompatTextView totalTimeView;
    private DiscreteSeekBar seekBar;
    private View seekBarPlaceholder;
    private AppCompatTextView infoTextView;

    /**
     * Set to this activity in bindViews and used by completionListener when it writes the read
     * flag.
     */
    private Context context;
    private String thumbnailUrl;
    /**
     * The launching intent. showDeleteDialog starts it again to reopen this screen after the file
     * is deleted.
     */
    private Intent intent;
    private String fileId;
    private String title;
    private String description;
    private String likeCount;
    private String viewCount;
    private String duration;
    private String by;
    private String language;
    /**
     * Empty until populateViews derives it from actionUrl; the no-argument openWebView opens it.
     */
    private String webLink = "";
    /**
     * Separate link shown through linkLayout; the layout is hidden when this is empty.
     */
    private String link;
    /**
     * fileUrl, filePath and fileSize describe the currently selected file. They start as the
     * values of the first FileInfo and are replaced by selectFile when another language chip is
     * tapped. filePath is the local path checked with isFileAvailable and used as the download
     * target; fileSize must parse as a long for the download methods.
     */
    private String fileUrl;
    private String filePath;
    private String thumbnailPath;
    private String fileSize;
    private String moduleId;
    private String broadcastId;
    /**
     * True once this file has been watched to the end. setupSeekBar shows the seek bar only when
     * it is set, and the full-screen screen receives its inverse as ishideseekbar.
     */
    private boolean isFileRead;
    /**
     * Whether the item was already read; markAsRead raises the view count only when this is false.
     */
    private boolean isRead;
    private String category;
    /**
     * playStartTime is set on first play and pauseTime at each pause; their difference becomes
     * playedDuration in the pause handler.
     */
    private long playStartTime = 0;
    private long pauseTime = 0;
    private long playedDuration = 0;
    /**
     * The progress thread; onDestroy interrupts it so it stops sleeping or waiting.
     */
    private Thread progressThread;
    private Handler handler;
    /**
     * Video length in milliseconds, set when the player is prepared. It is the seek bar maximum
     * and the end of the progress loop.
     */
    private int totalDuration;
    /**
     * Playback position in milliseconds as tracked by this screen. -1 means there is no position
     * to seek to, so playVideo does not start by itself. The progress thread adds 1000 each second
     * and the seek bar listener sets it directly; both of those writes hold the pauseGate lock.
     */
    private int resumePosition;
    /**
     * Once true, the play button resumes from the position saved in preferences instead of
     * starting again from 0.
     */
    private boolean hasStarted = false;
    /**
     * Keeps startProgressThread from launching a second thread; completionListener clears it so
     * the next play starts a fresh one.
     */
    private boolean handlerStarted = false;
    private PauseGate pauseGate = new PauseGate();
    private boolean isLiked = false;

    /**
     * The four lists are filled in the same loop, so one index picks the URL, path, size and
     * language of one file.
     */
    private ArrayList<String> languages = new ArrayList<>();
    private ArrayList<String> remoteUrls = new ArrayList<>();
    private ArrayList<String> remotePaths = new ArrayList<>();
    private ArrayList<String> fileSizes = new ArrayList<>();
    private PermissionRequester permissionHelper;
    /**
     * Starts as an empty instance and is replaced from the intent or the database in
     * readIntentExtras.
     */
    private Universal universal = new Universal();
    /**
     * Set from the intent; decides the push-notification event in onCreate and the extra module
     * screen opened on back.
     */
    private boolean fromNotification = false;

    public static String getTag8() {
        return TAG;
    }

    /**
     * Passes the toolbar and byView to the AdsHelper singleton. A failure is only logged, so the
     * screen still opens.
     */
    private void initReceiver() {
        try {
            AdsHelper.getInstance(this).attach(this, VideoDetailActivity.this, toolbar, byView);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Shown by the player's error listener. Confirming deletes the file at filePath, starts the
     * original intent again and finishes this instance. The new instance reads the item afresh,
     * and if no file is present populateViews takes the download path.
     */
    private void showDeleteDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, 2131820780);
            builder.setTitle(getResources().getString(2131756025));
            builder.setMessage(getResources().getString(2131756026));
            // No negative button is added, so back or an outside touch is the only way to close
            // the dialog without deleting.
            builder.setCancelable(true);
            builder.setPositiveButton(getResources().getString(2131755273),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            AppUtils.deleteFile(new File(filePath));
                            startActivity(intent);
                            ActivityNavigator.animateForward(VideoDetailActivity.this);
                            finish();
                        }
                    }
            );
            builder.show();
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Fills filePath only while it is still empty, by scanning this broadcast's file rows in _id
     * order and taking the path of each row whose default column parses as true. If several rows
     * are marked, the last one wins. The category "mobcast" (any case) reads the mobcast file
     * table; any other category reads the training table. Nothing happens unless both broadcastId
     * and category are set.
     */
    private void loadFileInfo() {
        try {
            Cursor cursor = null;
            if (TextUtils.isEmpty(filePath)) {
                if (!TextUtils.isEmpty(broadcastId) && !TextUtils.isEmpty(category)) {
                    if (category.equalsIgnoreCase("mobcast")) {
                        cursor = getContentResolver().query(MobcastFileContract.CONTENT_URI,
                                null, "_mobcast_id=?", new String[]{broadcastId}, "_id ASC");
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            do {
                                if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("_mobcast_file_is_default")))) {
                                    filePath = cursor.getString(cursor.getColumnIndex("_mobcast_file_path"));
                                }
                            } while (cursor.moveToNext());
                        }
                    } else {
                        cursor = getContentResolver().query(TrainingFileContract.CONTENT_URI,
                                null, "_training_id=?", new String[]{broadcastId}, "_id ASC");
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            do {
                                if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("_training_file_is_default")))) {
                                    filePath = cursor.getString(cursor.getColumnIndex("_training_file_path"));
                                }
                            } while (cursor.moveToNext());
                        }
                    }
                }
            }
            // Closed after whichever branch ran; a failure inside either branch goes to the catch
            // and is logged.
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Asks for storage write access only from Marshmallow up, where runtime permissions exist.
     * Results come back through the onPermission callbacks; a grant runs readIntentExtras again.
     */
    private void requestStoragePermission() {
        try {
            if (ActivityNavigator.isMarshmallowOrAbove()) {
                permissionHelper = PermissionRequester.getInstance(this);
                permissionHelper.setForceAccepting(false);
                permissionHelper.request("android.permission.WRITE_EXTERNAL_STORAGE");
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    private void cleanup() {

    }

    /**
     * Called from onPause, onDestroy and the full-screen button. The position is saved only while the video is
     * playing, so a second call on an already paused player keeps the first saved value.
     */
    private void pausePlayback() {
        try {
            if (videoView.isPlaying()) {
                ApplicationLoader.getInstance().getPreferences().setVideoPosition(seekBar.getProgress());
            }
            videoView.pause();
            // pause3 makes the progress thread block in awaitResume. The paused flag stored next
            // is what restorePlayback checks to keep the video stopped on return.
            pauseGate.pause3();
            ApplicationLoader.getInstance().getPreferences().setVideoPaused(true);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Downloads the current file to filePath and, on success, loads it into the player and fetches
     * the thumbnail in the background. loadFileInfo runs first so an empty filePath can be filled
     * from the default row in the database. The download button is shown while the task runs;
     * offline, only the button and a warning snackbar appear. A fileSize that does not parse as a
     * long throws before the task starts, and the exception is logged.
     */
    private void startDownload() {
        try {
            if (AppUtils.isNetworkAvailable()) {
                loadFileInfo();

                FileDownloadTask fileDownloadTask = new FileDownloadTask(this, false,
                        false, fileUrl, filePath, 1,
                        Long.parseLong(fileSize), TAG);
                fileDownloadTask.execute();

                updateDownloadButtons(true);

                fileDownloadTask.setDownloadListener(new FileDownloadTask.DownloadListener() {
                    @Override
                    public void onDownloadComplete(boolean success) {
                        // A failed download does nothing here; the download button shown earlier
                        // stays visible so the user can retry.
                        if (success) {
                            if (!TextUtils.isEmpty(filePath)) {
                                playVideo(filePath, fileUrl);
                                updateDownloadButtons(false);
                                // The thumbnail is fetched on the background executor, away from
                                // the UI thread, into a path that AppUtils derives from its URL.
                                AppUtils.backgroundExecutor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppUtils.downloadFile(1, true, false,
                                                thumbnailUrl, AppUtils.getFilePathFromUrl(thumbnailUrl));
                                    }
                                });
                            } else {
                                updateDownloadButtons(true);
                                ActivityNavigator.showToast(VideoDetailActivity.this, getResources().getString(2131755467));
                            }
                        }
                    }
                });
            } else {
                updateDownloadButtons(true);
                AppUtils.showSnackBar(VideoDetailActivity.this,
                        videoContainer,
                        getResources().getString(2131755468),
                        DialogStyles.WARNING);
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Used after a language chip has switched fileUrl, filePath and fileSize through selectFile.
     * Unlike startDownload it does not look in the database first and does not change the download
     * buttons. On success it loads the new file, stores its language as the default row through
     * updateDefaultFile so loadFileInfo finds it later, and updates the chip highlight.
     */
    private void downloadSelectedLanguage() {
        if (AppUtils.isNetworkAvailable()) {
            FileDownloadTask fileDownloadTask = new FileDownloadTask(this, false, false, fileUrl, filePath, 1, Long.parseLong(fileSize), TAG);
            fileDownloadTask.execute();
            fileDownloadTask.setDownloadListener(new FileDownloadTask.DownloadListener() {
                @Override
                public void onDownloadComplete(boolean success) {
                    if (success) {
                        if (!TextUtils.isEmpty(filePath)) {
                            playVideo(filePath, fileUrl);
                            updateDefaultFile();
                            highlightSelectedLanguage();
                            AppUtils.backgroundExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.downloadFile(1,
                                            true, false,
                                            thumbnailUrl, AppUtils.getFilePathFromUrl(thumbnailUrl));
                                }
                            });
                        }
                    }
                }

            });
        } else {
            AppUtils.showSnackBar(this, videoContainer, getResources().getString(2131755627), DialogStyles.WARNING);
        }
    }

    /**
     * Reads the ids from the intent, then takes the parcelled Universal if present, or else loads
     * the matching row from the attempts table by module and broadcast id. Any exception is logged
     * and closes the screen with the back animation. setupToolbar runs after both sources, because
     * the parcelled object can replace moduleId.
     */
    private void readIntentExtras() {
        intent = getIntent();
        try {
            if (null != intent) {
                broadcastId = intent.getStringExtra("id");
                category = intent.getStringExtra("category").toString();
                fromNotification = intent.getBooleanExtra("isFromNotification", false);
                try {
                    moduleId = intent.getStringExtra("moduleId");
                } catch (Exception e) {
                    Logger.error(TAG, e);
                }

                if (intent.hasExtra("universal_object")) {
                    universal = intent.getParcelableExtra("universal_object");
                    // Ids from the parcelled object override the ones read from separate extras
                    // above.
                    broadcastId = universal.getBroadcastID();
                    moduleId = universal.getModuleID();
                    if (universal.getmArrayListFileInfo().size() > 0) {
                        fileId = universal.getmArrayListFileInfo().get(0).getFileID();
                    }
                } else {
                    // Opened by ids only (SplashActivity): the stored item; none throws and the catch closes the screen.
                    universal = Universal.retrieveFromDatabase(getContentResolver().query(AttemptsContract.CONTENT_URI, null, "_moduleid=? AND _broadcastid=?", new String[]{moduleId, broadcastId}, null)).get(0);
                }

                setupToolbar(moduleId);
                // Report the screen visit to MixPanel
                if (intent.hasExtra("comingfrom")) {
                    int comingFrom = intent.getIntExtra("comingfrom", 0);
                    if (MixPanel.getInstance() != null) {
                        MixPanel.getInstance().screenVisitedDetails(moduleId, universal, comingFrom);
                    }
                }
                // pause position of the video
                resumePosition = -1;

            }
        } catch (Exception e) {
            Logger.error(TAG, e);
            finish();
            ActivityNavigator.animateBack(this);
        }
    }

    /**
     * Builds the share text from the title, the description and a footer string, separated by
     * blank lines; addShareTargets from the parent fills in the targets. onCreateDialog returns
     * this sheet, so it is built when showDialog(0) runs from the archive icon.
     */
    public BottomSheet createShareDialog() {
        String text = title + "\n\n" + description + "\n\n\n" + getResources().getString(2131755964);
        BottomSheet.Builder builder
                = new BottomSheet.Builder(this);
        builder.grid();
        builder.title("Share To ");

        builder = addShareTargets(builder, text);
        builder.limit(2131361798);
        return builder.build();
    }

    /**
     * Loads the platform fade animations once. The end listeners set the final visibility, because
     * a view animation changes only how the view is drawn, not its visibility.
     */
    private void initAnimations() {
        fadeInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);

        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                controlsLayout.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                controlsLayout.setVisibility(View.GONE);
                pauseButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Copies the item's fields into this activity and builds the four parallel lists from its file
     * list, one entry per non-null FileInfo. The entry at index 0 also becomes the current file,
     * language, thumbnail and duration. It ends with populateViews, which uses everything set
     * here, and does nothing when universal is null.
     */
    private void readUniversalInfo() {
        if (universal != null) {
            title = universal.getTitle();
            description = universal.getDescription();
            isLiked = universal.getIsLike();
            universal.getIsSharingEnabled();
            hasAttachments = universal.getIsCommentEnabled();
            likeCount = universal.getLikeCount();
            viewCount = universal.getViewCount();
            link = universal.getLink();
            by = universal.getBy();
            universal.getSentDate();
            universal.getSentTime();
            isRead = universal.getIsRead();
            actionUrl = universal.getActionURL();

            ArrayList<FileInfo> list = universal.getmArrayListFileInfo();
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    FileInfo fileInfo = list.get(i);
                    if (fileInfo != null) {
                        remoteUrls.add(fileInfo.getRemoteURL());
                        remotePaths.add(fileInfo.getRemoteURLPath());
                        fileSizes.add(fileInfo.getSize());
                        languages.add(fileInfo.getLanguage());
                        if (i == 0) {
                            fileId = fileInfo.getFileID();
                            isFileRead = fileInfo.getIsRead();
                            filePath = fileInfo.getRemoteURLPath();
                            fileUrl = fileInfo.getRemoteURL();
                            language = fileInfo.getLanguage();
                            fileSize = fileInfo.getSize();
                            thumbnailPath = fileInfo.getThumbnailURLPath();
                            duration = fileInfo.getDuration();
                            thumbnailUrl = fileInfo.getThumbnailURL();
                        }
                    }
                }
            }
            populateViews();
        }
    }

    /**
     * Looks up the layout's views by id and sets up the VideoView. It also clears the video state
     * stored in preferences and sets the paused flag to false, so a position saved by an earlier
     * video screen does not carry over to this one.
     */
    private void bindViews() {
        try {

            videoContainer = (FrameLayout) findViewById(2131296661);
            swipeRefresh = (SwipeRefreshLayout) findViewById(2131298414);
            languageContainer = (LinearLayout) findViewById(2131297355);
            languageChips = (FlowLayout) findViewById(2131297353);
            AppCompatTextView languagesCount = (AppCompatTextView) findViewById(2131297354);
            downloadButton = (AppCompatImageView) findViewById(2131297351);
            deleteButton = (AppCompatImageView) findViewById(2131297346);
            titleView = (AppCompatTextView) findViewById(2131297366);
            byView = (AppCompatTextView) findViewById(2131297345);
            descriptionView = (AppCompatTextView) findViewById(2131297365);
            viewCountView = (AppCompatTextView) findViewById(2131297372);
            likeView = (AppCompatTextView) findViewById(2131297356);
            durationView = (AppCompatTextView) findViewById(2131297350);
            controlsOverlay = (FrameLayout) findViewById(2131297347);
            FrameLayout controls = (FrameLayout) findViewById(2131297352);
            ImageView placeholderImage = (ImageView) findViewById(2131297349);

            playButton = (ImageView) findViewById(2131297369);
            pauseButton = (ImageView) findViewById(2131297368);
            thumbnailView = (ImageView) findViewById(2131297367);

            fullScreenButton = (ImageView) findViewById(2131297360);

            videoView = (VideoView) findViewById(2131297370);
            currentTimeView = (AppCompatTextView) findViewById(2131297359);
            totalTimeView = (AppCompatTextView) findViewById(2131297364);
            seekBar = (DiscreteSeekBar) findViewById(2131297362);
            seekBarPlaceholder = findViewById(2131297363);
            controlsLayout = (LinearLayout) findViewById(2131297361);

            infoTextView = (AppCompatTextView) findViewById(2131297358);

            linkLayout = (LinearLayout) findViewById(2131297371);
            LinearLayout themeContainer = (LinearLayout) findViewById(2131297348);

            NestedScrollView nestedScrollView = (NestedScrollView) findViewById(2131297385);
            readMoreButton = (AppCompatButton) findViewById(2131296572);
            FrameLayout footerButtons = (FrameLayout) findViewById(2131296505);

            context = this;


            ApplicationLoader.getInstance().getPreferences().clearVideoState();
            videoView.setZOrderMediaOverlay(true);
            videoView.setDrawingCacheEnabled(false);
            ApplicationLoader.getInstance().getPreferences().setVideoPaused(false);
        } catch (Exception e) {
            Logger.error(VideoDetailActivity.TAG, e);
        }
    }

    /**
     * Opens the address derived from actionUrl.
     */
    private void openWebView() {
        openWebView(webLink);
    }

    /**
     * Starts WebViewActivity with the category, broadcast id and the given address. A failure to
     * start is logged.
     */
    private void openWebView(String target) {
        try {
            Intent intent = new Intent(VideoDetailActivity.this, WebViewActivity.class);
            intent.putExtra("category", category);
            intent.putExtra("moduleId", broadcastId);
            intent.putExtra("activityTitle", "open");
            intent.putExtra("link", target);
            startActivity(intent);
            ActivityNavigator.animateForward(this);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * First play of the current file. It hides the overlay, thumbnail and play button, starts the
     * VideoView and the progress thread, then records a "File Opened" event with a zero elapsed
     * time. The play handler sets resumePosition to 0 first, so the counter starts from the
     * beginning.
     */
    private void startPlayback() {
        try {
            controlsOverlay.setVisibility(View.GONE);
            thumbnailView.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
            videoView.requestFocus();
            videoView.start();
            startProgressThread();
            try {
                if (MixPanel.getInstance() != null) {
                    MixPanel.getInstance().actionPerformed("File Opened", null, null, null, "", fileId, "video", "00:00:00", null, null, null, null, universal.getTitle(), AppUtils.getModuleName(moduleId), null);
                }
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Offline refreshes only stop the spinner. The spinner is turned on only if the swipe gesture has not
     * already done so, and the listener turns it off.
     */
    private void fetchDetails() {
        if (AppUtils.isNetworkAvailable()) {
            if (!swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(true);
            }
            // The task calls back with the latest view count and seen number; updateCounts stores
            // and shows them before the spinner stops.
            StatsFetchTask getDetailsAsync = new StatsFetchTask(this, broadcastId, category, TAG);
            getDetailsAsync.execute();
            getDetailsAsync.setListener(new StatsFetchTask.Listener() {
                @Override
                public void onStatsLoaded(String viewCount, String seenNo) {
                    updateCounts(viewCount, seenNo);
                    swipeRefresh.setRefreshing(false);
                }
            });
        } else {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Runs from onResume. A saved position of -1, as set in onCreate, means there is nothing to
     * restore. If the last stop came from pausePlayback or the pause button, it shows the play
     * button and thumbnail and sets hasStarted. Otherwise it seeks, restarts and wakes the
     * progress thread at the same position. Example: leaving at 42000 ms saves 42000 with paused
     * true, so on return the play button shows, and tapping it seeks to 42000.
     */
    private void restorePlayback() {
        try {
            int position = ApplicationLoader.getInstance().getPreferences().getVideoPosition();
            if (position != -1 && ApplicationLoader.getInstance().getPreferences().isVideoPaused()) {
                playButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
                thumbnailView.setVisibility(View.VISIBLE);
                hasStarted = true;
            } else if (position != -1) {
                controlsOverlay.setVisibility(View.GONE);
                thumbnailView.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
                videoView.requestFocus();
                videoView.seekTo(position);
                videoView.start();
                resumePosition = position;
                pauseGate.resume();
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Starts a single background thread that raises resumePosition by 1000 ms each second and
     * posts it to the seek bar and time label. The Handler is created here on the calling UI
     * thread, so its posts run there, which is where views may be changed. The loop ends once
     * resumePosition passes totalDuration; with a 5000 ms video started at 0 it runs six rounds
     * and stops at 6000.
     */
    private void startProgressThread() {
        try {
            if (!handlerStarted) {
                handler = new Handler();
                handlerStarted = true;
                final Runnable updateTask = new Runnable() {
                    @Override
                    public void run() {
                        // Reads resumePosition when it runs on the main thread, not when it was
                        // posted, so the value shown can already include the next increment.
                        seekBar.setProgress(resumePosition);
                        currentTimeView.setText(AppUtils.formatDuration(resumePosition));
                    }
                };
                handler.removeCallbacks(updateTask);
                // Advances the seek bar once a second until the end of the video, holding while paused
                Runnable updateProgressRunnable = new Runnable() {
                    @Override
                    public void run() {
                        synchronized (this) {
                            while (resumePosition <= totalDuration) {
                                if (!pauseGate.isPaused()) {
                                    handler.post(updateTask);
                                    // Increments while holding the pauseGate lock, which the seek
                                    // bar listener also takes when it sets a new position.
                                    synchronized (pauseGate) {
                                        resumePosition += 1000;
                                    }
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                        // An interrupt during the sleep, as sent from onDestroy,
                                        // ends the thread.
                                        break;
                                    }

                                } else {
                                    try {
                                        // Blocks here instead of spinning. PauseGate.resume
                                        // releases it, and an interrupt at destroy ends the thread.
                                        pauseGate.awaitResume();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                        break;
                                    }
                                }
                            }
                            handler.removeCallbacks(updateTask);
                        }
                    }
                };

                progressThread = new Thread(updateProgressRunnable);
                progressThread.start();
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Binds the item to the views and decides how the video is obtained: if a file is present at
     * filePath it is loaded into the player, otherwise a download starts. It also picks the
     * thumbnail source, splits the action value, marks the item read locally and reports the read.
     * The first try block wraps only the info text, so a failure there does not stop the rest.
     */
    private void populateViews() {
        try {
            infoTextView.setText(Html.fromHtml(getResources().getString(2131755914)));
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        try {
            updateAttachmentIcon(category, isLiked, universal.getHideStatsView());
            titleView.setText(title);
            descriptionView.setText(description);
            if (!TextUtils.isEmpty(likeCount)) {
                likeView.setText(AppUtils.formatCount(likeCount));
            }
            if (!TextUtils.isEmpty(viewCount)) {
                viewCountView.setText(AppUtils.formatCount(viewCount));
            }
            if (!TextUtils.isEmpty(by)) {
                byView.setText(by);
            }

            if (TextUtils.isEmpty(link)) {
                linkLayout.setVisibility(View.GONE);
            }

            // A liked item shows the liked icon and text color as soon as the screen opens.
            if (isLiked) {
                likeView.setCompoundDrawablesWithIntrinsicBounds(AdsHelper.getDrawable(this, 2131230848), null, null, null);
                likeView.setTextColor(getResources().getColor(2131099711));
                isLiked = true;
            }

            // Targeted notifications, and items that ask for it, hide both the like and view
            // counts.
            if (category.equalsIgnoreCase("TargetedNotification") || universal.getHideStatsView()) {
                likeView.setVisibility(View.GONE);
                viewCountView.setVisibility(View.GONE);
            }

            // The language picker appears only with more than one language; a single file hides
            // the whole container.
            if (languages != null && languages.size() > 1) {
                populateLanguageChips(languages);
            } else {
                languageContainer.setVisibility(View.GONE);
            }

            // With the file present, the player gets the local file and the download button is
            // hidden.
            if (isFileAvailable(filePath)) {
                if (!TextUtils.isEmpty(filePath)) {
                    updateDownloadButtons(false);
                    playVideo(filePath, fileUrl);
                } else {
                    updateDownloadButtons(true);
                    playVideo(filePath, fileUrl);
                    ActivityNavigator.showToast(this, getResources().getString(2131755467));
                }
            } else {
                updateDownloadButtons(true);
                startDownload();

            }
            // Uses the local thumbnail when present; otherwise Picasso loads thumbnailUrl, using
            // the same drawable as placeholder and error image.
            if (isFileAvailable(thumbnailPath)) {
                loadImage(thumbnailPath);
            } else {
                RequestCreator load = Picasso.get().load(thumbnailUrl);
                load.placeholder(2131231394);
                load.error(2131231394);
                load.into(thumbnailView);
            }

            if (!TextUtils.isEmpty(duration)) {
                durationView.setText(duration);
            } else {
                durationView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(actionUrl)) {
                readMoreButton.setVisibility(View.VISIBLE);
                // Example: "A@@Open form" gives webLink "A" and the label "Open form". The -1
                // limit keeps trailing empty strings, so "A@@" yields an empty label instead of
                // failing on split[1].
                if (actionUrl.contains("@@")) {
                    String split[] = actionUrl.split("@@", -1);
                    webLink = split[0];
                    readMoreButton.setText("" + split[1]);
                } else {
                    webLink = actionUrl;
                    readMoreButton.setText("Read More");
                }
            } else {
                readMoreButton.setVisibility(View.GONE);
            }
            markAsRead();
            refreshActionIcons();

            if (universal != null && !universal.getIsArchived()) {
                // The read is reported only for items that are not archived and only when the
                // parent's shouldReportRead allows it for the stored read flag.
                if (shouldReportRead(isRead)) {
                    BroadcastStats.markBroadcastRead(broadcastId, moduleId, category, Actions.getInstance().getRead(), "");
                }
            }
            // This action event is logged on every open, whether or not the item is archived.
            ActionEvents.log(ActionEvents.create(moduleId, category, Actions.getInstance().getRead(), broadcastId, title));
            subtitleView.setText(AppUtils.getModuleName(moduleId));
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    private void setupDownloadButton() {
        try {
            applyDownloadIcon(downloadButton);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Works only while playing. It fades the controls in and schedules a fade-out 3000 ms later,
     * and the fade-out listener then hides them. Each touch schedules its own fade-out.
     */
    private void showControlsTemporarily() {
        if (videoView.isPlaying()) {
            controlsLayout.startAnimation(fadeInAnimation);
            controlsLayout.setVisibility(View.VISIBLE);
            ActivityNavigator.runDelayed(new Runnable() {
                @Override
                public void run() {
                    controlsLayout.startAnimation(fadeOutAnimation);
                }
            }, 3000);
        }
    }

    /**
     * Wires the buttons. The status icon, archive icon, play button and like view ignore taps on
     * archived items. The status icon forwards to the like view, so both share one toggle.
     */
    private void setupClickListeners() {
        try {
            statusIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (universal != null && universal.getIsArchived()) {
                            return;
                        }
                        likeView.performClick();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            archiveIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (universal != null && universal.getIsArchived()) {
                            return;
                        }
                        // Id 0 reaches onCreateDialog, which records a share and returns the share
                        // sheet.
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
                        loadComments(universal, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Three cases. With no local file it starts a download, after an offline warning if
            // needed. On first play it starts from 0 through startPlayback. When resuming it seeks
            // to the position saved in preferences and wakes the progress thread.
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (universal != null) {
                            if (universal.getIsArchived()) {
                                return;
                            }
                        }

                        if (!isFileAvailable(filePath)) {
                            if (!AppUtils.isNetworkAvailable()) {
                                AppUtils.showSnackBar(VideoDetailActivity.this,
                                        videoContainer,
                                        getResources().getString(2131755627),
                                        DialogStyles.WARNING);
                            }
                        }
                        if (!isFileAvailable(filePath)) {
                            startDownload();
                            updateDownloadButtons(true);
                            return;
                        } else {
                            if (!hasStarted) {
                                resumePosition = 0;
                                startPlayback();
                                // Recorded on first play only; the pause handler measures
                                // playedDuration from it.
                                playStartTime = System.currentTimeMillis();
                            } else {
                                videoView.requestFocus();
                                videoView.seekTo(ApplicationLoader.getInstance().getPreferences().getVideoPosition());
                                videoView.start();
                                playButton.setVisibility(View.GONE);
                                controlsLayout.setVisibility(View.VISIBLE);
                                pauseButton.setVisibility(View.VISIBLE);
                                pauseGate.resume();
                            }
                        }
                        ApplicationLoader.getInstance().getPreferences().setVideoPaused(false);
                        thumbnailView.setVisibility(View.GONE);
                    } catch (Exception e) {
                        Logger.error(getTag8(), e);
                    }
                }
            });

            // Saves the seek bar's position, which is the value the progress thread last posted,
            // so the play button and restorePlayback can seek back to it. It then blocks the
            // progress thread.
            pauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    videoView.pause();
                    controlsLayout.setVisibility(View.GONE);
                    pauseButton.setVisibility(View.GONE);
                    playButton.setVisibility(View.VISIBLE);
                    hasStarted = true;
                    pauseTime = System.currentTimeMillis();
                    playedDuration = pauseTime - playStartTime;
                    try {
                        ApplicationLoader.getInstance().getPreferences().setVideoPosition(seekBar.getProgress());
                        pauseGate.pause3();
                        // Wall-clock time since first play can exceed the video length after
                        // resumes or long pauses; it is then replaced by the player position,
                        // capped at totalDuration. Example: on a 60000 ms video first played 90000
                        // ms ago and now at 45000, playedDuration becomes 45000.
                        if (playedDuration > totalDuration) {
                            try {
                                playedDuration = videoView.getCurrentPosition();
                                if (playedDuration > totalDuration) {
                                    playedDuration = totalDuration;
                                }
                            } catch (Exception e) {
                                Logger.error(getTag8(), e);
                                playedDuration = totalDuration;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Hands the current file, its position in milliseconds and the ids to
            // VideoFullScreenActivity. ishideseekbar is true while the file has not been watched
            // to the end, matching setupSeekBar here. The local player is paused afterwards, which
            // saves its position if it was playing.
            fullScreenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(VideoDetailActivity.this, VideoFullScreenActivity.class);
                        intent.putExtra("path", filePath);
                        intent.putExtra("filelink", fileUrl);
                        intent.putExtra("filesize", fileSize);
                        intent.putExtra("time", videoView.getCurrentPosition());
                        intent.putExtra("id", broadcastId);
                        intent.putExtra("fileid", fileId);
                        intent.putExtra("category", category);
                        intent.putExtra("moduleId", moduleId);
                        intent.putExtra("ishideseekbar", !isFileRead);
                        startActivity(intent);
                        pausePlayback();
                    } catch (Exception e) {
                        Logger.error(getTag8(), e);
                    }
                }
            });

            linkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens link, not webLink, and reports a link action.
                    openWebView(link);
                    BroadcastStats.markBroadcastRead(broadcastId, moduleId, category, Actions.getInstance().getLink(), "");

                }
            });

            // Toggles the like locally. The count in likeCount goes up by one, or down by one but
            // not below 0. It is written with the flag to the attempts table, shown and reported.
            // Example: "12" unliked becomes "13" and liked; "0" liked stays "0" after unliking. A
            // non-numeric likeCount throws before anything changes, and the exception is logged.
            likeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (universal != null && universal.getIsArchived()) {
                            return;
                        }
                        ContentValues values;
                        if (!isLiked) {

                            if (!AppUtils.isNullOrEmpty(String.valueOf(Integer.parseInt(likeCount) + 1))) {
                                likeCount = String.valueOf(Integer.parseInt(likeCount) + 1);
                            }

                            values = new ContentValues();
                            values.put("_moduleid", universal.getModuleID());
                            values.put("_broadcastid", universal.getBroadcastID());
                            values.put("_islike", String.valueOf(true));
                            values.put("_likecount", likeCount);

                            MediaUniversalRepository.getInstance().upsertUniversal(VideoDetailActivity.this, getContentResolver(),
                                    AttemptsContract.CONTENT_URI, values, false, "", null);
                            isLiked = true;
                            likeView.setCompoundDrawablesWithIntrinsicBounds(AdsHelper.getDrawable(VideoDetailActivity.this, 2131230848), null, null, null);
                            likeView.setText(likeCount);
                            likeView.setTextColor(getResources().getColor(2131099711));
                            BroadcastStats.markBroadcastRead(broadcastId, moduleId, category, Actions.getInstance().getLike(), "");
                            ActionEvents.log(ActionEvents.create(moduleId, category, Actions.getInstance().getLike(), broadcastId, title));

                            showLikeAnimation(VideoDetailActivity.this, 2131230848);
                        } else if (isLiked) {
                            if (!AppUtils.isNullOrEmpty(String.valueOf(Integer.parseInt(likeCount) - 1))) {
                                likeCount = String.valueOf(Integer.parseInt(likeCount) - 1 < 0 ? 0 : Integer.parseInt(likeCount) - 1);
                            }

                            values = new ContentValues();
                            values.put("_moduleid", universal.getModuleID());
                            values.put("_broadcastid", universal.getBroadcastID());
                            values.put("_islike", String.valueOf(false));
                            values.put("_likecount", likeCount);


                            MediaUniversalRepository.getInstance().upsertUniversal(VideoDetailActivity.this, getContentResolver(),
                                    AttemptsContract.CONTENT_URI, values, false, "", null);

                            isLiked = false;
                            likeView.setCompoundDrawablesWithIntrinsicBounds(2131230847, 0, 0, 0);
                            likeView.setText(likeCount);
                            likeView.setTextColor(getResources().getColor(2131099848));
                            // An unlike is sent through updateUniversalReport, while a like goes
                            // through markBroadcastRead.
                            BroadcastStats.updateUniversalReport(broadcastId, moduleId, category, Actions.getInstance().getLike(), "");
                        }
                        // The status icon mirrors the like state after either branch.
                        if (isLiked) {
                            statusIcon.setImageDrawable(AdsHelper.getDrawable(VideoDetailActivity.this, 2131231145));
                        } else {
                            statusIcon.setImageDrawable(AdsHelper.getDrawable(VideoDetailActivity.this, 2131231141));
                        }

                        refreshActionIcons();
                    } catch (Exception e) {
                        Logger.error(getTag8(), e);
                    }
                }
            });

            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startDownload();
                }
            });

            // Removes the local file and shows the download button again.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.removeFile(new File(filePath));
                    updateDownloadButtons(true);
                }
            });

            headerIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            // Offline, it shows a toast instead of opening the page, but the action click is
            // reported either way.
            readMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (!AppUtils.isNetworkAvailable()) {
                            ActivityNavigator.showToast(VideoDetailActivity.this, getString(2131755627));
                        } else {
                            openWebView();
                        }
                        BroadcastStats.markBroadcastRead(broadcastId, moduleId, category, Actions.getInstance().getActionButtonClicked(), "");
                    } catch (Exception e) {
                        Logger.error(getTag8(), e);
                    }
                }
            });

        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Returning true consumes every touch, so the VideoView's own touch handling never runs; a
     * touch only flashes the controls, and only while playing.
     */
    private void setupTouchListener() {
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showControlsTemporarily();
                return true;
            }
        });
    }

    /**
     * At the end of the video it shows the play button and clears hasStarted and handlerStarted,
     * so the next tap starts again from 0 with a new progress thread. For items that are not
     * archived it reports a view with the total length when shouldReportView allows it, marks the
     * file read in the files table and logs a full-view event.
     */
    public MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
            playButton.setVisibility(View.VISIBLE);
            controlsOverlay.setVisibility(View.GONE);
            thumbnailView.setVisibility(View.GONE);
            pauseButton.setVisibility(View.GONE);
            hasStarted = false;
            handlerStarted = false;

            if (universal != null) {
                if (!universal.getIsArchived()) {
                    if (shouldReportView(isFileRead)) {
                        BroadcastStats.markBroadcastRead(broadcastId, moduleId, category, Actions.getInstance().getView(), AppUtils.formatDuration(totalDuration));
                        isFileRead = true;
                    }

                    ContentValues values = new ContentValues();
                    values.put("_fileid", fileId);
                    values.put("_isread", String.valueOf(true));

                    MediaUniversalRepository.getInstance().upsertUniversal(context, getContentResolver(),
                            FileUris.CONTENT_URI, values, false, "", null);

                    try {
                        if (MixPanel.getInstance() != null) {
                            MixPanel.getInstance().actionPerformed("File Viewed Completely", null, null, null, "", fileId, "video", AppUtils.formatDuration(totalDuration), null, null, null, null, universal.getTitle(), AppUtils.getModuleName(moduleId), null);
                        }
                    } catch (Exception e) {
                        Logger.error(getTag8(), e);
                    }
                }
            }
        }
    };

    /**
     * Seeking is allowed only for files already watched to the end; otherwise a placeholder takes
     * the bar's place. Only user drags move the player. Progress set by the progress thread
     * arrives with fromUser false and is ignored, so the bar's own updates do not seek the video.
     */
    private void setupSeekBar() {
        if (isFileRead) {
            seekBar.setVisibility(View.VISIBLE);
            seekBarPlaceholder.setVisibility(View.GONE);
            //apply listener
            seekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    if (fromUser) {
                        try {
                            videoView.seekTo(value);
                            synchronized (pauseGate) {
                                // Set while holding the pauseGate lock, so the progress thread
                                // keeps counting from the dragged position.
                                resumePosition = value;
                            }
                        } catch (Exception e) {
                            Logger.error(getTag8(), e);
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                }
            });
        } else {
            seekBar.setVisibility(View.GONE);
            seekBarPlaceholder.setVisibility(View.VISIBLE);
        }
    }

    private void setupColorScheme() {
        // Sets the five colors the refresh spinner cycles through.
        swipeRefresh.setColorSchemeColors(Color.parseColor("#FD3F1F"),
                Color.parseColor("#FFCD00"),
                Color.parseColor("#8F46AD"),
                Color.parseColor("#02B86B"),
                Color.parseColor("#008CED"));
    }

    /**
     * Loads either the local file or the remote URL into the VideoView and installs the prepared,
     * info and completion listeners, plus an error listener in the local case. The prepared
     * listener sets totalDuration in milliseconds, which becomes the seek bar maximum and the end
     * of the progress loop. From Nougat on, the local file is passed to the player as a content
     * URI from the app's FileProvider.
     */
    private void playVideo(String videoPath, String url) {
        try {
            if (isFileAvailable(videoPath)) {
                Uri videoUri;
                if (ActivityNavigator.isNougatOrAbove()) {
                    videoUri = FileProvider.getUriForFile(this,
                            "com.application.fileprovider", new File(filePath));
                } else {
                    videoUri = Uri.parse(videoPath);
                }
                videoView.setVideoURI(videoUri);

                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        totalDuration = videoView.getDuration();
                        seekBar.setMax(totalDuration);
                        totalTimeView.setText(AppUtils.formatDuration(totalDuration));

                        // useStringTransform returning true makes the bar label use
                        // transformToString, which formats the value as a duration.
                        seekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
                            @Override
                            public int transform(int value) {
                                return value * 100;
                            }

                            @Override
                            public String transformToString(int value) {
                                return AppUtils.formatDuration(value);
                            }

                            @Override
                            public boolean useStringTransform() {
                                return true;
                            }
                        });

                        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                            @Override
                            public boolean onInfo(MediaPlayer mp, int arg1, int arg2) {
                                Logger.debug(getTag8(), "onInfo, what = " + arg1);
                                // Overlay, thumbnail and play button are hidden only when the
                                // first frame renders, so the thumbnail covers the view until the
                                // video is drawn.
                                if (arg1 == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                    controlsOverlay.setVisibility(View.GONE);
                                    thumbnailView.setVisibility(View.GONE);
                                    playButton.setVisibility(View.GONE);
                                    return true;
                                }
                                return false;
                            }
                        });
                        videoView.setOnCompletionListener(completionListener);
                    }
                });

                // Starts on its own only when a position is known; on a fresh open resumePosition
                // is -1 and the play button starts playback.
                if (resumePosition != -1) {
                    videoView.requestFocus();
                    videoView.start();
                    videoView.seekTo(resumePosition);
                }

                videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // Any playback error offers to delete the local file. Returning true marks
                        // the error handled, so the player does not show its own error dialog or
                        // call the completion listener.
                        showDeleteDialog();
                        return true;
                    }
                });
            } else {
                // Remote branch: the play button stays visible until the user starts the stream.
                playButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
                Uri videoUri = Uri.parse(url);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Map<String, String> headers = new HashMap<String, String>();
                    // The content type comes from the extension in the URL: ".mp4" or ".MP4",
                    // ".avi" or ".AVI"; other spellings send no content type.
                    if (url.contains(".mp4") || url.contains(".MP4")) {
                        headers.put("Content-Type", "video/mp4");
                    } else if (url.contains(".avi") || url.contains(".AVI")) {
                        headers.put("Content-Type", "video/avi");
                    }
                    headers.put("Accept-Ranges", "bytes");
                    headers.put("Status", "206");
                    headers.put("Cache-control", "no-cache");
                    videoView.setVideoURI(videoUri, headers);
                } else {
                    videoView.setVideoURI(videoUri);
                }
                videoView.requestFocus();

                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        totalDuration = videoView.getDuration();
                        seekBar.setMax(totalDuration);
                        totalTimeView.setText(AppUtils.formatDuration(totalDuration));

                        seekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
                            @Override
                            public int transform(int value) {
                                return value * 100;
                            }

                            @Override
                            public String transformToString(int value) {
                                return AppUtils.formatDuration(value);
                            }

                            @Override
                            public boolean useStringTransform() {
                                return true;
                            }
                        });

                        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                            @Override
                            public boolean onInfo(MediaPlayer mp, int arg1, int arg2) {
                                Logger.debug(getTag8(), "onInfo, what = " + arg1);
                                if (arg1 == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                    controlsOverlay.setVisibility(View.GONE);
                                    thumbnailView.setVisibility(View.GONE);
                                    playButton.setVisibility(View.GONE);
                                    // Remote playback also flashes the controls once the first
                                    // frame renders.
                                    showControlsTemporarily();
                                    return true;
                                }
                                return false;
                            }
                        });
                        videoView.setOnCompletionListener(completionListener);
                    }
                });

            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Adds one chip per language and highlights the one equal, ignoring case, to the current
     * language. All chips share one LayoutParams object. Tapping another language switches the
     * current file to that index, pauses the player and downloads the new file; tapping the
     * current language does nothing.
     */
    private void populateLanguageChips(final ArrayList<String> list) {
        languageContainer.setVisibility(View.VISIBLE);
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT,
                FlowLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(2, 2, 2, 2);

        for (int i = 0; i < list.size(); i++) {
            final int index = i;
            final ChipsLayout chipsLayout = new ChipsLayout(this);
            if (list.get(index).equalsIgnoreCase(language)) {
                chipsLayout.setDrawable(2131231134);
            } else {
                chipsLayout.setDrawable(2131231052);
            }
            chipsLayout.setText(list.get(index));
            chipsLayout.setLayoutParams(params);
            chipsLayout.getChipLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!list.get(index).equalsIgnoreCase(language)) {
                        language = list.get(index);
                        selectFile(index);
                        videoView.pause();
                        try {
                            downloadSelectedLanguage();
                        } catch (Exception e) {
                            Logger.error(TAG, e);
                        }
                    }
                }
            });
            languageChips.addView(chipsLayout);
        }
    }

    /**
     * Runs readIntentExtras again after a grant; onCreate has already run it once.
     */
    @Override
    public void onPermissionGranted(String[] permissions) {
        try {
            readIntentExtras();
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    @Override
    public void onPermissionDeclined(String[] permissions) {
        ActivityNavigator.showToast(this, getString(2131755731));
    }

    private void setupRefresh() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshDetails();
            }
        });
    }

    @Override
    public void onPermissionPreGranted(String permission) {
    }

    /**
     * Writes the fresh counts to the table for the category: mobcast, targeted notification, or
     * the training table for both training and QuestionBank. For any other category only the views
     * change. The seen number is stored in likeCount and shown in the like view.
     */
    private void updateCounts(String newViewCount, String seenNo) {
        if (newViewCount != null) {
            ContentValues values = new ContentValues();
            if (category.equalsIgnoreCase("mobcast")) {
                values.put("_mobcast_view_count", newViewCount);
                getContentResolver().update(MobcastContract.CONTENT_URI,
                        values, "_mobcast_id=?", new String[]{broadcastId});
            } else if (!category.equalsIgnoreCase("training") && !category.equalsIgnoreCase("QuestionBank")) {
                if (category.equalsIgnoreCase("TargetedNotification")) {
                    values.put("_target_view_count", newViewCount);
                    getContentResolver().update(TargetContract.CONTENT_URI,
                            values, "_target_id=?", new String[]{broadcastId});
                }
            } else {
                values.put("_training_view_count", newViewCount);
                getContentResolver().update(TrainingContract.CONTENT_URI,
                        values, "_training_id=?", new String[]{broadcastId});
            }
            viewCountView.setText(newViewCount);
        }
        if (seenNo != null) {
            ContentValues values = new ContentValues();
            if (category.equalsIgnoreCase("mobcast")) {
                values.put("_mobcast_seen_no", seenNo);
                getContentResolver().update(MobcastContract.CONTENT_URI,
                        values, "_mobcast_id=?", new String[]{broadcastId});
            } else if (!category.equalsIgnoreCase("training") && !category.equalsIgnoreCase("QuestionBank")) {
                if (category.equalsIgnoreCase("TargetedNotification")) {
                    values.put("_target_seen_no", seenNo);
                    getContentResolver().update(TargetContract.CONTENT_URI,
                            values, "_target_id=?", new String[]{broadcastId});
                }
            } else {
                values.put("_training_seen_no", seenNo);
                getContentResolver().update(TrainingContract.CONTENT_URI,
                        values, "_training_id=?", new String[]{broadcastId});
            }
            likeCount = seenNo;
            likeView.setText(seenNo);
        }
    }

    private void setupListeners() {
        setupDownloadButton();
        setupClickListeners();
        setupTouchListener();
        setupSeekBar();
        setupRefresh();
    }

    /**
     * The dialog's Request button calls requestAfterExplanation for the same permission.
     */
    @Override
    public void onPermissionNeedExplanation(String permission) {
        createPermissionDialog(permission).show();
    }

    private void refreshDetails() {
        fetchDetails();
    }

    /**
     * true shows the download button; either value hides the delete button.
     */
    private void updateDownloadButtons(boolean shouldDownload) {
        try {
            if (shouldDownload) {
                downloadButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.GONE);
            } else {
                downloadButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * First clears the default flag on all file rows of this broadcast, then sets it on rows whose
     * language equals language. The order matters: running the steps the other way round would
     * clear the new default. The table depends on the category: mobcast, targeted notification, or
     * training for anything else.
     */
    private void updateDefaultFile() {
        if (category.equalsIgnoreCase("mobcast")) {
            //Set previous to false
            ContentValues valuesPrevious = new ContentValues();
            valuesPrevious.put("_mobcast_file_is_default", "false");
            getContentResolver().update(MobcastFileContract.CONTENT_URI,
                    valuesPrevious, "_mobcast_id=?", new String[]{broadcastId});

            ContentValues values = new ContentValues();
            values.put("_mobcast_file_is_default", "true");
            getContentResolver().update(MobcastFileContract.CONTENT_URI,
                    values, "_mobcast_id=?  AND _mobcast_file_lang=?", new String[]{broadcastId, language});

        } else if (category.equalsIgnoreCase("TargetedNotification")) {

            ContentValues valuesPrevious = new ContentValues();
            valuesPrevious.put("_target_file_is_default", "false");
            getContentResolver().update(TargetFileContract.CONTENT_URI,
                    valuesPrevious, "_target_id=?", new String[]{broadcastId});

            ContentValues values = new ContentValues();
            values.put("_target_file_is_default", "true");
            getContentResolver().update(TargetFileContract.CONTENT_URI,
                    values, "_target_id=?  AND _target_file_lang=?", new String[]{broadcastId, language});
        } else {

            ContentValues valuesPrevious = new ContentValues();
            valuesPrevious.put("_training_file_is_default", "false");
            getContentResolver().update(TrainingFileContract.CONTENT_URI,
                    valuesPrevious, "_training_id=?", new String[]{broadcastId});

            ContentValues values = new ContentValues();
            values.put("_training_file_is_default", "true");
            getContentResolver().update(TrainingFileContract.CONTENT_URI,
                    values, "_training_id=?  AND _training_file_lang=?", new String[]{broadcastId, language});
        }
    }

    @Override
    public void onPermissionReallyDeclined(String permission) {
        ActivityNavigator.showToast(this, getString(2131755731));
    }

    /**
     * Posted to the main thread because it is called from the download listener. It finds the
     * first language equal, ignoring case, to the current one, resets every chip to the plain
     * drawable, then marks the found chip. Chip j must stand for languages index j. With no match
     * nothing changes.
     */
    private void highlightSelectedLanguage() {
        try {
            ActivityNavigator.postOnMainThread(new Runnable() {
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
                        for (int j = 0; j < languages.size(); j++) {
                            ((ChipsLayout) languageChips.getChildAt(j)).setDrawable(2131231052);
                        }
                        ((ChipsLayout) languageChips.getChildAt(index)).setDrawable(2131231134);
                    }
                }
            });
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Marks the broadcast as read and, on the first read, bumps its view count.
     */

    private void markAsRead() {
        try {
            ContentValues values = new ContentValues();
            values.put("_isread", String.valueOf(true));

            values.put("_broadcastid", broadcastId);

            values.put("_moduleid", moduleId);

            try {
                // The view count goes up only on the first read. A non-numeric count throws into
                // the inner catch, so the read flag is still written. Example: unread with "41"
                // stores 42.
                if (!isRead && !AppUtils.isNullOrEmpty(String.valueOf(Integer.parseInt(viewCount) + 1))) {
                    values.put("_viewcount",
                            Integer.parseInt(viewCount) + 1);
                }
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
            MediaUniversalRepository.getInstance().upsertUniversal(this, getContentResolver(), AttemptsContract.CONTENT_URI, values,
                    false, "", null);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Picks entry pos from the parallel lists; the chip handler has already set language.
     */
    private void selectFile(int pos) {
        fileUrl = remoteUrls.get(pos);
        filePath = remotePaths.get(pos);
        fileSize = fileSizes.get(pos);
    }

    /**
     * Builds the explanation dialog. Its Request button asks again through permissionHelper, which
     * requestStoragePermission must have created.
     */
    public AlertDialog createPermissionDialog(final String permission) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(2131755244) + " requires " + permission + " permission");
        AlertDialog dialog = builder.create();
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Request", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                permissionHelper.requestAfterExplanation(permission);
            }
        });
        dialog.setMessage(getResources().getString(2131755732));
        return dialog;
    }

    /**
     * Shows the local thumbnail through a FileProvider URI from Nougat on, or a parsed path before
     * that. If building the URI throws, Picasso loads thumbnailUrl instead.
     */
    private void loadImage(String imageName) {
        try {
            Logger.debug(TAG, "setImageViewPager");
            Uri imageUri;
            if (ActivityNavigator.isNougatOrAbove()) {
                imageUri = FileProvider.getUriForFile(this,
                        "com.application.fileprovider", new File(imageName));
            } else {
                imageUri = Uri.parse(imageName);
            }
            thumbnailView.setImageURI(imageUri);
        } catch (Exception e) {
            RequestCreator load = Picasso.get().load(thumbnailUrl);
            load.placeholder(2131231394);
            load.error(2131231394);
            load.into(thumbnailView);
            Logger.error(TAG, e);
        }
    }

    @Override
    public void onNoPermissionNeeded() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        permissionHelper.onActivityForResult(requestCode);
    }

    /**
     * Finishes with the back animation. When the screen was opened from a notification, it also
     * starts the module screen built from the item's group and tag ids, then calls the parent's
     * back handling.
     */
    @Override
    public void onBackPressed() {
        cleanup();
        finish();
        ActivityNavigator.animateBack(VideoDetailActivity.this);
        try {
            if (fromNotification) {
                startActivity(AppUtils.getModuleIntent(VideoDetailActivity.this,
                        category, moduleId, universal.getGroupType(), universal.getGroupID(), universal.getTagID()));
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        super.onBackPressed();
    }

    /**
     * Order matters: views are bound before readUniversalInfo fills them, and the intent is read
     * before that. Setting the saved position to -1 after setup means the restorePlayback in the
     * following onResume does nothing on a fresh open.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492991);
        bindToolbar();

        try {

            bindViews();
            initToolbar();
            readIntentExtras();
            readUniversalInfo();
            requestStoragePermission();
            initAnimations();
            setupListeners();
            setupColorScheme();
            ApplicationLoader.getInstance().getPreferences().setVideoPosition(-1);

            initReceiver();
            loadComments(universal, false);
            if (MixPanel.getInstance() != null && fromNotification) {
                MixPanel.getInstance().actionPerformed("Push Notification Clicked",
                        null, null, null, "",
                        null, null, null, null, null, null, null,
                        universal.getTitle(), AppUtils.getModuleName(universal.getModuleID()), null);
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Every dialog id records a share action and returns the share sheet.
     */
    @Override
    @Deprecated
    public Dialog onCreateDialog(int id, Bundle args) {
        BroadcastStats.markBroadcastRead(broadcastId, moduleId, category, Actions.getInstance().getShare(), "");
        ActionEvents.log(ActionEvents.create(moduleId, category, Actions.getInstance().getShare(), broadcastId, title));

        return createShareDialog();
    }

    @Override
    protected void onDestroy() {
        // Saves the position and blocks the progress thread; the interrupt then ends the thread
        // whether it is sleeping or waiting in awaitResume.
        pausePlayback();
        if (progressThread != null) {
            progressThread.interrupt();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        pausePlayback();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        // Runs before the parent's onResume, so the paused state written by onPause is read before
        // anything else resumes.
        restorePlayback();
        super.onResume();
        try {
            AnalyticsTracker.trackScreen("Video Detail", this);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts session tracking for this screen; onStop stops it.
        unnamed.SessionTracker.start(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        unnamed.SessionTracker.stop(this);
    }

    /**
     * Monitor shared by the UI thread and the progress thread. Its methods synchronize on the
     * gate, so wait inside awaitResume releases the lock and notifyAll inside resume wakes the
     * waiter. The while loop checks the flag again after each wakeup.
     */
    private class PauseGate {

        private boolean paused = false;

        /**
         * Only sets the flag. The thread notices on its next loop check, which can be up to a
         * second later while it sleeps.
         */
        public synchronized void pause3() {
            paused = true;
        }

        public synchronized void resume() {
            paused = false;
            notifyAll();
        }

        public synchronized boolean isPaused() {
            return paused;
        }

        public synchronized void awaitResume() throws InterruptedException {
            while (paused) {
                wait();
            }
        }
    }
}
