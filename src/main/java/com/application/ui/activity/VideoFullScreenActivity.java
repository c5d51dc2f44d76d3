/*
 * Plays one video full screen: it plays a local file when one exists at the given path, and
 * otherwise streams it from the given link. It then reports the video as watched when playback
 * ends. onCreate binds views, asks for storage permission, copies intent extras into fields and
 * wires the listeners. onResume then calls loadMedia, which hooks prepared, info, error and
 * completion listeners onto the VideoView. Once the video is prepared, a background thread
 * advances startPosition by 1000 ms each second and shows it on the seek bar, unless the PauseLock
 * flag set by the pause and back buttons is on. A playback error offers to delete the local copy
 * and download it again.
 */
package com.application.ui.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.application.R;
import com.application.beans.Actions;
import com.application.beans.Course;
import com.application.beans.MixPanel;
import com.application.beans.Universal;
import com.application.ui.view.DiscreteSeekBar;
import com.application.ui.view.ProgressWheel;
import com.application.utils.ApplicationLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import androidx.appcompat.app.AlertDialog;
import unnamed.ActivityNavigator;
import unnamed.AnalyticsTracker;
import unnamed.AppUtils;
import unnamed.BaseActivity2;
import unnamed.BroadcastStats;
import unnamed.DialogStyles;
import unnamed.FileDownloadTask;
import androidx.core.content.FileProvider;
import unnamed.FileUris;
import unnamed.Logger;
import unnamed.MediaUniversalRepository;
import unnamed.NextCourseLauncher;
import unnamed.PermissionManager;

public class VideoFullScreenActivity extends BaseActivity2 {

    /**
     * Used as the log tag and as the tag handed to FileDownloadTask; getTag exposes it to the
     * anonymous listeners.
     */
    private static final String TAG = VideoFullScreenActivity.class
            .getSimpleName();
    /**
     * Filled by readIntentExtras. filePath is checked with fileExists and played locally, fileLink
     * is parsed as a Uri for streaming and downloading, and fileSize must be a numeric string for
     * downloadAndPlay.
     */
    String filePath, fileLink, fileSize, itemId, category;
    /**
     * Both are in milliseconds. startPosition comes from the "time" extra, is advanced by the
     * progress thread, is set by seek-bar drags and is reset to 0 by the play button. duration is
     * 0 until onPrepared reads it from the VideoView.
     */
    int startPosition, duration;
    Intent intent;
    ImageView playButton, pauseButton, backButton;
    VideoView videoView;
    AppCompatTextView positionText, durationText, nextButton;
    AppCompatImageView orientationButton;
    DiscreteSeekBar seekBar;
    View seekBarPlaceholder;
    LinearLayout overlayLayout, bottomLayout, controlsLayout;
    MediaController mediaController;
    Animation fadeInAnimation, fadeOutAnimation;
    /**
     * Created on the main thread in startProgressThread; the progress thread posts its UI update
     * through it.
     */
    Handler handler;
    /**
     * Holds at most one ticking thread, because startProgressThread interrupts the previous one
     * before starting a new one.
     */
    Thread progressThread;
    String moduleId;
    private FrameLayout rootLayout;
    /**
     * Only filled for the "training" and "QuestionBank" categories; position is -1 when the
     * "position" extra is absent.
     */
    private ArrayList<Course> courses;
    /**
     * Its flag is read by the progress thread: the pause button and onBackPressed set it, and the
     * play button and onResume clear it.
     */
    private PauseLock pauseLock = new PauseLock();
    private PermissionManager permissionHelper;
    private int position;
    /**
     * "0" hides the next button; completion shows it only when the value is "1" and a later course
     * exists.
     */
    private String showNext = "1";
    /**
     * Stays null unless the "fileid" extra is present or a course at a valid position supplies its
     * file id.
     */
    private String fileId = null;
    /**
     * Wall-clock milliseconds. startTime is set once in readIntentExtras, and each pause click
     * adds pauseTime minus startTime to elapsedTime. For example, a start at 10,000 and a pause at
     * 25,000 add 15,000.
     */
    private long startTime = 0;
    private long pauseTime = 0;
    private long elapsedTime = 0;
    /**
     * Set by the pause button, so that the next play click seeks to the saved position instead of
     * resetting the counter to 0.
     */
    private boolean paused = false;
    /**
     * True only when getCategoryType returns 1 for a "training" or "QuestionBank" category; it
     * picks file statistics over broadcast-read reporting on completion.
     */
    private boolean trainingMode = false;
    /**
     * From the "ishideseekbar" extra. It swaps the seek bar for its placeholder and keeps a
     * MediaController off the streaming path.
     */
    private boolean hideSeekBar = false;
    /**
     * Replaced by the "universal_object" parcelable when present. Its archive flag gates
     * statistics, and its title goes into analytics events.
     */
    private Universal universalObject = new Universal();
    /**
     * Shared by the local and streaming paths and attached in their onPrepared callbacks, so it
     * only fires after a successful preparation.
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer arg0) {
            try {
                // Marks the file as read by upserting its id with _isread "true" into
                // FileUris.CONTENT_URI.
                ContentValues localContentValues = new ContentValues();
                localContentValues.put("_fileid", fileId);
                localContentValues.put("_isread", String.valueOf(true));
                unnamed.MediaUniversalRepository.getInstance().upsertUniversal(VideoFullScreenActivity.this, getContentResolver(), unnamed.FileUris.CONTENT_URI, localContentValues, false, "", null);
                // If category is null, this call throws and the outer catch logs it, so no
                // statistics or analytics are sent.
                if (category.equalsIgnoreCase("training")) {
                    if (courses != null && courses.size() > 0 && position != -1) {
                        // For example, with 3 courses, position 1 shows the button (3 > 2) and
                        // position 2 does not (3 > 3 is false).
                        if (courses.size() > position + 1 && showNext.equalsIgnoreCase("1")) {
                            nextButton.setVisibility(View.VISIBLE);
                        }
                        // Changes the in-memory list, which the next button later passes on to
                        // NextCourseLauncher.
                        courses.get(position).setRead(true);
                    }
                }

                // Archived items play normally but report no view statistics.
                if (universalObject != null && !universalObject.getIsArchived()) {
                    if (trainingMode) {
                        // With a file id, the duration is sent formatted; otherwise the course's
                        // file id is used and the duration is sent as a raw millisecond count such
                        // as "65000".
                        if (!TextUtils.isEmpty(fileId))
                            unnamed.BroadcastStats.updateFileStatistics(fileId, Actions.getInstance().getView(), unnamed.AppUtils.formatDuration(duration));
                        else
                            unnamed.BroadcastStats.updateFileStatistics(courses.get(position).getmFileID(), Actions.getInstance().getView(), String.valueOf(duration));
                    } else {
                        // Outside training mode, completion marks the broadcast read by item and
                        // module id.
                        unnamed.BroadcastStats.markBroadcastRead(itemId, moduleId, category, Actions.getInstance().getView(), unnamed.AppUtils.formatDuration(duration));
                    }
                }
                // Kept in its own try so that an analytics failure is logged apart from the upsert
                // and statistics steps above.
                try {
                    if (MixPanel.getInstance() != null) {
                        MixPanel.getInstance().actionPerformed("File Viewed Completely", null, null, null, "",
                                fileId, "video", AppUtils.formatDuration(duration), null, null, null,
                                null, universalObject.getTitle(), AppUtils.getModuleName(moduleId), null);
                    }
                } catch (Exception e) {
                    Logger.error(getTag(), e);
                }
            } catch (Exception e) {
                Logger.error(getTag(), e);
            }

        }
    };

    public static String getTag() {
        return TAG;
    }

    /**
     * Only asks when ActivityNavigator.needsRuntimePermissions() is true; otherwise
     * permissionHelper stays null. Results come back through the onPermission callbacks below.
     */
    private void requestStoragePermission() {
        try {
            if (ActivityNavigator.needsRuntimePermissions()) {
                this.permissionHelper = PermissionManager.create(this);
                permissionHelper.setForceRequest(false);
                permissionHelper.request(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    private void pauseVideo() {
        videoView.pause();
    }

    /**
     * Called after confirmDelete removes the local file. It downloads fileLink to filePath and
     * replays through loadMedia, which now finds the file on disk.
     */
    private void downloadAndPlay() {
        try {
            // Play stays disabled for the download, and it is not re-enabled here even when the
            // download fails.
            playButton.setEnabled(false);
            if (unnamed.AppUtils.isNetworkAvailable()) {
                // A null or non-numeric fileSize throws NumberFormatException here, and the catch
                // below logs it without downloading.
                FileDownloadTask fileDownloadTask = new FileDownloadTask(VideoFullScreenActivity.this, false, false, fileLink, filePath, 1, Long.parseLong(fileSize), TAG);
                fileDownloadTask.execute();
                fileDownloadTask.setDownloadListener(new FileDownloadTask.DownloadListener() {
                    public void onDownloadComplete(boolean arg0) {
                        // A false result does nothing, so the user is left on the current screen.
                        if (arg0) {
                            if (!TextUtils.isEmpty(filePath)) {
                                loadMedia(filePath, fileLink);
                            } else {
                                ActivityNavigator.showToast(VideoFullScreenActivity.this, getResources().getString(2131755467));
                            }
                        }
                    }
                });
            } else {
                // Without network, only a snackbar is shown and nothing is downloaded.
                AppUtils.showSnackbar(VideoFullScreenActivity.this, rootLayout, getResources().getString(2131755468), DialogStyles.ERROR);
            }
        } catch (Exception e1) {
            Logger.error(TAG, e1);
        }
    }

    /**
     * Must run after bindViews because it sets nextButton visibility. onCreate calls it, and
     * onPermissionsGranted calls it again, which refreshes the fields and sends another "File
     * Opened" event.
     */
    private void readIntentExtras() {
        try {
            intent = getIntent();
            filePath = intent.getStringExtra("path");
            fileLink = intent.getStringExtra("filelink");
            fileSize = intent.getStringExtra("filesize");
            startPosition = intent.getIntExtra("time", 0);
            itemId = intent.getStringExtra("id");
            category = intent.getStringExtra("category");
            hideSeekBar = intent.getBooleanExtra("ishideseekbar", false);
            // Marks when the screen opened; pause clicks measure elapsedTime from this value.
            startTime = System.currentTimeMillis();
            if (intent.hasExtra("universal_object"))
                universalObject = intent.getParcelableExtra("universal_object");
            try {
                moduleId = intent.getStringExtra("moduleId");
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
            try {
                if (intent.hasExtra("fileid"))
                    fileId = intent.getStringExtra("fileid");
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
            // A null category throws here, skipping the course list, the next-button setup and the
            // analytics event below.
            if (category.equalsIgnoreCase("training") || category.equalsIgnoreCase("QuestionBank")) {
                courses = intent.getParcelableArrayListExtra("course");
                position = intent.getIntExtra("position", -1);
                trainingMode = getCategoryType(category) == 1;
                try {
                    // A valid position overrides any "fileid" extra with the course's own file id.
                    // For example, position 2 with 3 courses reads courses.get(2).
                    if (position > -1 && courses.size() > position) {
                        fileId = courses.get(position).getmFileID();
                    }
                } catch (Exception e) {
                    Logger.error(TAG, e);
                }
            }

            // When isShowNext is absent, nextButton keeps the visibility from the layout.
            if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("isShowNext")) {
                showNext = intent.getStringExtra("isShowNext");
                if (showNext.equalsIgnoreCase("0"))
                    nextButton.setVisibility(View.GONE);
                else
                    nextButton.setVisibility(View.VISIBLE);
            }
            try {
                if (MixPanel.getInstance() != null) {
                    // Opening is reported with a zero play time, because nothing has played yet.
                    MixPanel.getInstance().actionPerformed("File Opened", null, null, null, "",
                            fileId, "video", "00:00:00", null, null, null,
                            null, universalObject.getTitle(), AppUtils.getModuleName(moduleId), null);
                }
            } catch (Exception e) {
                Logger.error(TAG, e);
            }

        } catch (Exception e2) {
            Logger.error(TAG, e2);
        }

    }

    /**
     * Must run before setContentView, since Android accepts requestWindowFeature only before
     * content is added; onCreate calls it first.
     */
    private void setFullScreen() {
        try {
            if (ActivityNavigator.isFullScreenEnabled()) {
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * The listeners only act when an animation ends: fade-in reveals the bottom bar, controls and
     * pause button, and fade-out hides the same three views.
     */
    private void setupAnimations() {
        fadeInAnimation = AnimationUtils.loadAnimation(this,
                android.R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(this,
                android.R.anim.fade_out);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomLayout.setVisibility(View.VISIBLE);
                controlsLayout.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.VISIBLE);
            }
        });

        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomLayout.setVisibility(View.GONE);
                controlsLayout.setVisibility(View.GONE);
                pauseButton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * A failed cast is logged, and the views after it stay null, so later calls on them throw into
     * their own catches.
     */
    private void bindViews() {
        try {
            rootLayout = (FrameLayout) findViewById(R.id.full_screen_video_activity_root);

            backButton = (ImageView) findViewById(R.id.full_screen_video_activity_back_button);

            pauseButton = (ImageView) findViewById(R.id.full_screen_video_activity_pause_button);
            playButton = (ImageView) findViewById(R.id.full_screen_video_activity_play_button);

            backButton = (ImageView) findViewById(R.id.full_screen_video_activity_back_button);


            videoView = (VideoView) findViewById(R.id.full_screen_video_activity_video_view);

            positionText = (AppCompatTextView) findViewById(R.id.full_screen_video_activity_position_text);
            durationText = (AppCompatTextView) findViewById(R.id.full_screen_video_activity_duration_text);

            seekBar = (DiscreteSeekBar) findViewById(R.id.full_screen_video_activity_seek_bar);
            seekBarPlaceholder = findViewById(R.id.full_screen_video_activity_seek_bar_placeholder);

            overlayLayout = (LinearLayout) findViewById(R.id.full_screen_video_activity_progress_wheel_overlay);
            bottomLayout = (LinearLayout) findViewById(R.id.full_screen_video_activity_bottom_layout);
            controlsLayout = (LinearLayout) findViewById(R.id.full_screen_video_activity_controls_layout);

            ProgressWheel progressWheel = (ProgressWheel) findViewById(R.id.full_screen_video_activity_progress_wheel);

            orientationButton = (AppCompatImageView) findViewById(R.id.full_screen_video_activity_rotate_image_view);

            nextButton = (AppCompatTextView) findViewById(R.id.model_course_module_item_fragment_activity_next_button);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    private void startVideo() {
        videoView.requestFocus();
        videoView.start();
    }

    /**
     * Called from both onPrepared callbacks, because the loop bound is duration, which is 0 before
     * preparation.
     */
    private void startProgressThread() {
        handler = new Handler();
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    // r already runs on the main thread through handler, so runOnUiThread executes
                    // the update there directly.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                seekBar.setProgress(startPosition);
                                positionText.setText(unnamed.AppUtils.formatDuration(startPosition));
                            } catch (Exception e) {
                                Logger.error(getTag(), e);
                            }
                        }
                    });
                } catch (Exception e) {
                    Logger.error(getTag(), e);
                }
            }
        };

        Runnable progressTask = new Runnable() {
            public void run() {
                synchronized (this) {
                    // For example, with duration 5000 and startPosition 0, the thread shows 0,
                    // 1000, and so on up to 5000, then stops once startPosition reaches 6000.
                    while (startPosition <= duration && !Thread.currentThread().isInterrupted()) {
                        try {
                            // While paused, the position neither advances nor is posted.
                            if (!pauseLock.paused) {
                                handler.post(r);
                                startPosition += 1000;

                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    // Restores the interrupt flag so that the while condition sees
                                    // it and the loop ends.
                                    Thread.currentThread().interrupt();
                                }
                            }
                        } catch (Exception e) {
                            Logger.error(getTag(), e);
                        }
                    }
                }
            }

        };

        // Interrupting the old thread stops a second loop from adding its own 1000 ms per second
        // when loadMedia runs again from onResume.
        if (progressThread != null) {
            progressThread.interrupt();
        }
        progressThread = new Thread(progressTask);
        progressThread.start();
    }

    /**
     * The play button reads this saved value back with seekTo after a pause.
     */
    private void saveSeekPosition() {
        ApplicationLoader.getInstance().getPreferences().setVideoPosition(seekBar.getProgress());
    }

    /**
     * Writes the global rotation settings; a failure, such as a missing write-settings permission,
     * is caught and logged.
     */
    private void enableAutoRotation() {
        try {
            Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
            Settings.System.putInt(getContentResolver(), Settings.System.USER_ROTATION, Surface.ROTATION_180);

        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Runs on every touch of the video. While a local file is playing, it shows the custom
     * controls and hides them after 3000 ms. Otherwise it shows the MediaController and control
     * row, or keeps both hidden when hideSeekBar is set.
     */
    private void toggleControls() {
        try {
            if (videoView.isPlaying() && fileExists(filePath)) {
                bottomLayout.setVisibility(View.VISIBLE);
                controlsLayout.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.VISIBLE);

                // Each touch posts another hide task, and earlier tasks are not cancelled.
                ActivityNavigator.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bottomLayout.setVisibility(View.GONE);
                        controlsLayout.setVisibility(View.GONE);
                        pauseButton.setVisibility(View.GONE);
                    }
                }, 3000);
            } else {
                if (mediaController != null) {
                    if (hideSeekBar) {
                        mediaController.hide();
                        controlsLayout.setVisibility(View.GONE);
                    } else {
                        mediaController.show();
                        controlsLayout.setVisibility(View.VISIBLE);
                        ActivityNavigator.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                controlsLayout.setVisibility(View.GONE);
                            }
                        }, 3000);
                    }
                } else {
                    controlsLayout.setVisibility(View.VISIBLE);
                    ActivityNavigator.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            controlsLayout.setVisibility(View.GONE);
                        }
                    }, 3000);
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    private void setClickListeners() {
        try {


            // Before any pause, play resets only the progress counter and starts the video. After
            // a pause, it seeks to the saved position, restores the controls and lets the progress
            // thread advance again.
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (!paused) {
                            startPosition = 0;
                            startVideo();
                        } else {
                            videoView.requestFocus();
                            videoView.seekTo(ApplicationLoader.getInstance().getPreferences().getVideoPosition());
                            videoView.start();

                            playButton.setVisibility(View.GONE);
                            bottomLayout.setVisibility(View.VISIBLE);
                            controlsLayout.setVisibility(View.VISIBLE);
                            pauseButton.setVisibility(View.VISIBLE);

                            pauseLock.resume();
                        }
                    } catch (Exception e) {
                        Logger.error(getTag(), e);
                    }
                }
            });


            // Pausing hides the controls, shows play, stores the seek position for the next play
            // click and stops the progress thread from advancing.
            pauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    videoView.pause();
                    bottomLayout.setVisibility(View.GONE);
                    controlsLayout.setVisibility(View.GONE);
                    pauseButton.setVisibility(View.GONE);
                    playButton.setVisibility(View.VISIBLE);
                    paused = true;
                    pauseTime = System.currentTimeMillis();
                    elapsedTime += pauseTime - startTime;
                    try {
                        ApplicationLoader.getInstance().getPreferences().setVideoPosition(seekBar.getProgress());
                        pauseLock.pause();

                        // Caps the measured time. For example, with duration 60,000 and
                        // elapsedTime 90,000, it uses the player position such as 42,000; a
                        // position above 60,000 becomes 60,000.
                        if (elapsedTime > duration) {
                            try {
                                elapsedTime = videoView.getCurrentPosition();
                                if (elapsedTime > duration)
                                    elapsedTime = duration;
                            } catch (Exception e) {
                                Logger.error(getTag(), e);
                                elapsedTime = duration;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            nextButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    try {
                        // Only acts for course lists with a valid position; in any other category
                        // the button does nothing.
                        if ((category.equalsIgnoreCase("training") || category.equalsIgnoreCase("QuestionBank")) && position != -1 && courses != null && courses.size() > 0) {
                            // The next course is opened with the same list and the index after
                            // this one; on the last course, the screen simply closes.
                            if (courses.size() > position + 1) {
                                NextCourseLauncher.create(VideoFullScreenActivity.this, universalObject, courses, position + 1, moduleId).launch();
                            } else {
                                finish();
                                ActivityNavigator.applyExitAnimation(VideoFullScreenActivity.this);
                            }
                        }
                    } catch (Exception e) {
                        Logger.error(getTag(), e);
                    }
                }
            });


            orientationButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    try {
                        // onCreate resets the preference to false, so the first tap goes to
                        // landscape. Each tap then flips the stored value after requesting the
                        // orientation.
                        if (ApplicationLoader.getInstance().getPreferences().isLandscape()) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        } else {
                            enableAutoRotation();
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }

                        ApplicationLoader.getInstance().getPreferences().setLandscape(!ApplicationLoader.getInstance().getPreferences().isLandscape());
                    } catch (Exception e) {
                        Logger.error(getTag(), e);
                    }
                }
            });
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Returning true consumes every touch, so VideoView's own touch handling never runs and
     * toggleControls alone decides what is shown.
     */
    private void setTouchListener() {
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                toggleControls();
                return true;
            }
        });
    }

    /**
     * Depends on hideSeekBar, so it must run after readIntentExtras.
     */
    private void setupSeekBar() {
        if (!hideSeekBar) {
            seekBar.setVisibility(View.VISIBLE);
            seekBarPlaceholder.setVisibility(View.GONE);
            seekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    // Only user drags seek the player; the progress thread's setProgress calls are
                    // not from the user, so they cause no seek.
                    if (fromUser) {
                        try {
                            videoView.seekTo(value);
                            startPosition = value;
                        } catch (Exception e) {
                            Logger.error(getTag(), e);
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

    /**
     * Called from onCreate after readIntentExtras, so the listeners see the extras.
     */
    private void initControls() {
        setTouchListener();
        setupSeekBar();
        setClickListeners();
    }

    /**
     * Local path: plays filePath and asks to re-download on error. Streaming path: plays fileLink,
     * with a MediaController unless hideSeekBar is set. Both paths start the progress thread and
     * attach completionListener once prepared.
     */
    private void loadMedia(String filePath, String fileLink) {
        try {
            if (fileExists(filePath)) {
                Uri uri = null;

                if (ActivityNavigator.useFileProvider()) {
                    // The authority string must match a FileProvider declared in the manifest;
                    // this.filePath is the same value as the parameter when called from onResume
                    // or the download listener.
                    uri = FileProvider.getUriForFile(this, "com.application.fileprovider", new File(this.filePath));
                } else {
                    uri = Uri.parse(filePath);
                }
                videoView.setVideoURI(uri);

                videoView
                        .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                // Using the duration in milliseconds as the maximum keeps seek-bar
                                // progress in the same unit as seekTo and startPosition.
                                duration = videoView.getDuration();

                                seekBar.setMax(duration);
                                durationText.setText(unnamed.AppUtils.formatDuration(duration));
                                seekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
                                    @Override
                                    public int transform(int value) {
                                        // Scales a raw value by 100; for example, 250 becomes
                                        // 25000.
                                        return value * 100;
                                    }

                                    @Override
                                    public String transformToString(int value) {
                                        return unnamed.AppUtils.formatDuration(value);
                                    }

                                    @Override
                                    public boolean useStringTransform() {
                                        return true;
                                    }
                                });
                                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                                    @Override
                                    public boolean onInfo(MediaPlayer mp,
                                                          int what, int extra) {
                                        Logger.debug(getTag(), "onInfo, what = " + what);
                                        // 3: first video frame rendered
                                        if (what == 3) {
                                            overlayLayout.setVisibility(View.GONE);
                                            return true;
                                        }

                                        return false;
                                    }
                                });

                                startProgressThread();

                                videoView.setOnCompletionListener(completionListener);
                            }
                        });

                // Starting before preparation is allowed, because VideoView holds the start
                // request until the player is ready.
                videoView.requestFocus();
                videoView.start();

                // Resumes from the "time" extra, or from wherever the counter stood when onResume
                // reloads the video.
                if (startPosition != 0)
                    videoView.seekTo(startPosition);

                // Returning true marks the error as handled, so VideoView shows no dialog of its
                // own and confirmDelete's dialog appears instead.
                videoView
                        .setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what,
                                                   int extra) {
                                confirmDelete();
                                return true;
                            }
                        });
            } else {
                // The custom play and pause buttons are hidden on the streaming path; any play and
                // pause control there comes from the MediaController.
                playButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.GONE);
                if (!hideSeekBar) {
                    mediaController = new MediaController(VideoFullScreenActivity.this);
                    mediaController.setAnchorView(videoView);
                    videoView.setMediaController(mediaController);
                }
                Uri uri = Uri.parse(fileLink);
                // The headers variant of setVideoURI is used from API 21 on; older devices stream
                // without extra headers.
                if (Build.VERSION.SDK_INT >= 21) {
                    Map<String, String> headers = new HashMap<>();
                    // The type is picked by substring, so ".../clip.MP4?x" gets video/mp4, and
                    // links with neither extension get no Content-Type.
                    if (fileLink.contains(".mp4") || fileLink.contains(".MP4"))
                        headers.put("Content-Type", "video/mp4");
                    else if (fileLink.contains(".avi") || fileLink.contains(".AVI"))
                        headers.put("Content-Type", "video/avi");
                    headers.put("Accept-Ranges", "bytes");
                    headers.put("Status", "206");
                    headers.put("Cache-control", "no-cache");
                    videoView.setVideoURI(uri, headers);
                } else {
                    videoView.setVideoURI(uri);
                }
                videoView.requestFocus();

                videoView
                        .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                duration = videoView.getDuration();
                                // Without a MediaController, the bottom bar shows only the
                                // duration text, and the placeholder takes the seek bar's place.
                                if (mediaController == null) {
                                    durationText.setText(unnamed.AppUtils.formatDuration(duration));

                                    bottomLayout.setVisibility(View.VISIBLE);
                                    seekBar.setVisibility(View.GONE);
                                    seekBarPlaceholder.setVisibility(View.VISIBLE);
                                }

                                controlsLayout.setVisibility(View.VISIBLE);
                                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                                    @Override
                                    public boolean onInfo(MediaPlayer mp,
                                                          int what, int extra) {
                                        Logger.debug(getTag(), "onInfo, what = " + what);
                                        // 3: first video frame rendered
                                        if (what == 3) {
                                            overlayLayout.setVisibility(View.GONE);
                                            return true;
                                        }

                                        return false;
                                    }
                                });

                                videoView.setOnCompletionListener(completionListener);

                                // A nonzero resume point starts playback and then seeks; the start
                                // call after this block covers the zero case.
                                if (startPosition != 0) {
                                    videoView.requestFocus();
                                    videoView.start();
                                    videoView.seekTo(startPosition);
                                }
                                videoView.start();
                                startProgressThread();

                                // Shows the controls once after preparation, so that they are
                                // visible before the first touch.
                                toggleControls();
                            }
                        });
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    @Override
    public void onPermissionsGranted(String[] permissions) {
        try {
            readIntentExtras();
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    @Override
    public void onPermissionGranted(String permission) {

    }

    @Override
    public void onPermissionsDenied(String[] denied) {
        // Denial only shows a toast; readIntentExtras from onCreate has already filled the fields,
        // so playback is not blocked here.
        ActivityNavigator.showToast(this, getString(2131755731));
    }

    @Override
    public void onShowRationale(String denied) {
        createPermissionDialog(denied).show();
    }

    @Override
    public void onPermissionDenied(String permission) {
        ActivityNavigator.showToast(this, getString(2131755731));
    }

    @Override
    public void onPermissionsChecked() {

    }

    public AlertDialog createPermissionDialog(final String permission) {
        AlertDialog.Builder builder_ = new AlertDialog.Builder(this);
        // This builder message is replaced by the setMessage call on the dialog below, so the text
        // shown is the later resource string.
        builder_.setMessage(getResources().getString(2131755244) + " requires " + permission + " permission");

        AlertDialog dialog = builder_.create();

        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Request", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Asks for the same permission again through permissionHelper, which is set only
                // when requestStoragePermission ran its request.
                permissionHelper.requestPermission(permission);
            }
        });

        dialog.setMessage(getResources().getString(2131755732));

        return dialog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the result to permissionHelper, which is null when no runtime permission request
        // was made.
        permissionHelper.onActivityResult(requestCode);
    }

    /**
     * Saves the position and pauses both the video and the progress thread before finishing, so
     * the next play from this position can resume.
     */
    @Override
    public void onBackPressed() {
        saveSeekPosition();
        onPause();
        pauseLock.pause();
        ActivityNavigator.applyExitAnimation(this);
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen();
        // Sets the layout after setFullScreen and before bindViews, because findViewById needs it.
        setContentView(2131492992);
        initActivity();

        // bindViews must come before readIntentExtras and initControls, because both touch the
        // bound views.
        bindViews();

        requestStoragePermission();

        setupAnimations();
        readIntentExtras();
        initControls();
        // Resets orientation state on each launch, so the orientation button starts from portrait.
        ApplicationLoader.getInstance().getPreferences().setLandscape(false);
    }

    @Override
    public void onDestroy() {
        pauseVideo();
        // Stops the progress thread; otherwise its loop would keep posting updates after the
        // activity is gone.
        if (progressThread != null) {
            progressThread.interrupt();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            ActivityNavigator.applyExitAnimation(this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Pauses only the video and leaves pauseLock untouched, so the progress counter keeps
        // advancing while the screen is in the background.
        pauseVideo();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Both the path and the link are required here, even when only the local file will be
            // played; loadMedia then picks between them.
            if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(fileLink)) {
                loadMedia(filePath, fileLink);
                // Clears a pause flag left by the pause or back button, so that the progress
                // thread restarted by loadMedia can advance.
                pauseLock.resume();
            } else {
                ActivityNavigator.showToast(this, "Unknown error!");
            }
            AnalyticsTracker.trackScreen("Video FullScreen", this);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }

    }

    /**
     * Shown only from the local-path error listener. The cancelable dialog has a single positive
     * button, which deletes the local file and downloads it again.
     */
    private void confirmDelete() {
        try {
            AlertDialog.Builder bi = new AlertDialog.Builder(this, 2131820780);

            // Set the message shown in the alert
            bi.setMessage(getResources().getString(2131756026));

            // Set Alert Title
            bi.setTitle(getResources().getString(2131756025));

            bi.setCancelable(true);

            // Positive button deletes the local file and downloads it again
            bi.setPositiveButton(getResources().getString(2131755273),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.dismiss();
                                // Deletion comes first, so the redownload writes a fresh file at
                                // the same path that loadMedia checks.
                                unnamed.AppUtils.deleteFile(new File(filePath));
                                downloadAndPlay();
                            } catch (Exception e) {
                                Logger.error(getTag(), e);
                            }
                        }
                    });

            bi.show();
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Nested Classes
     **/

    public class PauseLock {
        /**
         * Read directly by the progress thread, without the lock, on each loop pass.
         */
        private boolean paused = false;

        public synchronized void pause() {
            paused = true;
        }

        /**
         * Clearing the flag lets the progress thread post and advance again on its next pass.
         */
        public synchronized void resume() {
            paused = false;
            notifyAll();
        }
    }

}
