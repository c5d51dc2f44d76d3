/*
 * Plays one audio item full screen, from a local path when isFileExists accepts it and otherwise
 * streamed from fileLink, and for "training" items that came with a course list it marks the item
 * read on completion and offers the next course. onCreate reads the intent, which can already
 * build the MediaPlayer through startPlayback and prepareMedia; setupPlayer then wires the play
 * button, the completion listener and the seek bar. Pressing play starts a background thread that
 * adds 1000 to a shared millisecond counter each second and posts it to the seek bar, and
 * PauseLock parks that thread while playback is paused. The resume position lives in application
 * preferences, with -1 meaning start over: a pause stores it, onPause releases the player, and
 * resumePlayback rebuilds the player and seeks back. A playback error offers to delete the file
 * and download it again, and playback restarts once the download succeeds.
 */
package com.application.ui.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.application.R;
import com.application.beans.Actions;
import com.application.beans.Course;
import com.application.beans.MixPanel;
import com.application.beans.Universal;
import com.application.ui.view.DiscreteSeekBar;
import com.application.utils.ApplicationLoader;

import java.io.File;
import java.util.ArrayList;

import androidx.appcompat.app.AlertDialog;
import unnamed.AppUtils;
import unnamed.AnalyticsTracker;
import unnamed.ActivityNavigator;
import unnamed.BaseActivity2;
import unnamed.BroadcastStats;
import unnamed.FileDownloadTask;
import androidx.core.content.FileProvider;
import unnamed.FileUris;
import unnamed.Logger;
import unnamed.MediaUniversalRepository;
import unnamed.NextCourseLauncher;
import androidx.core.content.PermissionChecker;
import unnamed.TransitionHelper;

public class AudioFullScreenActivity extends BaseActivity2 {

    public AppCompatTextView toolbarTitle, positionText, durationText;
    public DiscreteSeekBar seekBar;
    public ImageView backButton, playButton;
    /**
     * Null after releasePlayer. The click and seek listeners read this field each time they run,
     * so resumePlayback can replace the instance without registering them again; only the
     * completion listener is bound per instance.
     */
    public MediaPlayer mediaPlayer;
    public Toolbar toolbar;
    /**
     * Created by startProgressThread; the progress thread posts each UI update through it.
     */
    public Handler handler;
    /**
     * At most one counting thread is meant to run; startProgressThread interrupts the previous one
     * before starting another, and onDestroy interrupts it.
     */
    public Thread progressThread;

    public View seekBarContainer;
    /**
     * Milliseconds. position is written by the UI thread (seek, reset) and by the progress thread,
     * and every write holds the pauseLock monitor because += on a volatile field is not atomic.
     * duration stays 0 until the prepared callback sets it.
     */
    public volatile int position, duration = 0;
    /**
     * Wall-clock times in milliseconds: startTime is taken on play, resumeTime on pause or reset,
     * and their difference is added to totalPlayed.
     */
    public long startTime = 0;
    public long resumeTime = 0;
    public long totalPlayed = 0;
    /**
     * Set on every play and not cleared anywhere here, so after the first play each pause replaces
     * totalPlayed with the player's own position.
     */
    public boolean wasPlaying = false;
    /**
     * From the "ishideseekbar" extra; true hides the seek bar and shows seekBarContainer instead.
     */
    public boolean hideSeekBar = false;
    public PauseLock pauseLock = new PauseLock();
    /**
     * Chooses which branch the play button handler takes; releasePlayer also reads it to pause
     * through that handler before stopping.
     */
    public boolean isPlaying = false;


    public String itemId, category, fileSize, moduleId, filePath, fileLink, fileId;
    public static final String TAG = AudioFullScreenActivity.class.getSimpleName();
    public ArrayList<Course> courses;
    /**
     * -1 when the "position" extra is absent, and all course handling requires a value other than
     * -1.
     */
    public int coursePosition;
    public AppCompatTextView nextView;
    public Intent intent;
    public Universal universal = new Universal();
    /**
     * Refreshed by checkScreenOn when the player is released and forced back to true in
     * resumePlayback.
     */
    public boolean isScreenOn = true;
    public boolean isQuestionBank = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_audio_handler);
        initActivity();
        findViews();
        readIntentExtras();
        initToolbar();
        requestRecordPermission();
        // This second setupPlayer call runs after initToolbar has assigned backButton and after
        // readIntentExtras has built a player when it could, so the play, next and back listeners
        // are all registered by the end of onCreate.
        setupPlayer();

    }

    /**
     * Asks only where the platform needs runtime permissions and RECORD_AUDIO isn't granted yet;
     * 11255 is the request code matched in onRequestPermissionsResult.
     */
    public final void requestRecordPermission() {
        try {
            if (ActivityNavigator.needsRuntimePermissions()) {
                if (PermissionChecker.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    TransitionHelper.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 11255);
                }
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }


    @Override
    public void onDestroy() {

        releasePlayer();
        // The interrupt ends the progress loop whether the thread is sleeping or waiting on
        // pauseLock: both catch blocks set the interrupt flag again, and the loop condition checks
        // it.
        if (progressThread != null) progressThread.interrupt();
        super.onDestroy();


    }

    /**
     * When the screen is on and the file is local, the play/pause handler runs first. If audio is
     * playing, that saves the current position to preferences, so resumePlayback can seek back to
     * it. When the screen is off, or the audio is streamed, the player is stopped and released,
     * and the play state is cleared.
     */
    public final void releasePlayer() {
        try {
            checkScreenOn();
            if (isScreenOn && isFileExists(filePath)) {
                // The pause branch of the click handler stores getCurrentPosition in preferences
                // and calls pause2, so the stop below acts on an already paused player.
                if (isPlaying) playButton.performClick();
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                    isPlaying = false;
                    // With the player gone, pause2 keeps the progress thread parked in wait
                    // instead of counting; the next play calls resume.
                    pauseLock.pause2();
                }
            } else if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                isPlaying = false;
                pauseLock.pause2();
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Take appropriate action for each action item click
        switch (item.getItemId()) {
            // The toolbar's home item closes the screen with the exit animation and returns true
            // to consume the click.
            case android.R.id.home: {

                finish();
                ActivityNavigator.applyExitAnimation(this);
                return true;
            }


            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        // The player is released on every pause, so onResume has to build it again.
        releasePlayer();

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 11255: {
                if (grantResults.length > 0) {
                    int camera = grantResults[0];
                }
                break;
            }

        }
    }

    @Override
    public void onResume() {

        super.onResume();
        try {

            // Does nothing while a player exists, as right after onCreate; it only rebuilds the
            // player after onPause released it.
            resumePlayback();
            AnalyticsTracker.trackScreen("Audio FullScreen", this);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public final void downloadFile() {
        try {
            // With no network nothing happens and no message is shown.
            if (AppUtils.isNetworkAvailable()) {
                // fileSize must parse as a long; a null or non-numeric value throws
                // NumberFormatException here, the catch logs it and no download starts.
                FileDownloadTask fileDownloadtask = new FileDownloadTask(this, false, false, fileLink, filePath, 2, Long.parseLong(fileSize), TAG);
                fileDownloadtask.execute();
                fileDownloadtask.setDownloadListener(new FileDownloadTask.DownloadListener() {

                    @Override
                    public void onDownloadComplete(boolean z) {
                        // Only a successful download (z true) with a non-empty path restarts
                        // playback; a failure does nothing here.
                        if (z) {
                            if (!TextUtils.isEmpty(filePath)) {
                                startPlayback();
                            } else {
                                ActivityNavigator.showToast(AudioFullScreenActivity.this, getResources().getString(R.string.file_download_error));

                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public final void readIntentExtras() {
        intent = getIntent();
        try {
            if (null != intent) {
                itemId = intent.getStringExtra("id");
                // Appending an empty string turns a missing extra into the text "null", so
                // category is never null and the equalsIgnoreCase calls below can't throw.
                category = intent.getStringExtra("category") + "";
                hideSeekBar = intent.getBooleanExtra("ishideseekbar", false);
                filePath = intent.getStringExtra("path");
                fileLink = intent.getStringExtra("filelink");
                fileSize = intent.getStringExtra("filesize");
                // Seeds the progress counter only; where the audio itself starts comes from the
                // preference value cleared below.
                position = intent.getIntExtra("time", 0);
                if (intent.hasExtra("fileid")) {
                    fileId = intent.getStringExtra("fileid");
                }
                if (intent.hasExtra("universal_object")) {
                    universal = intent.getParcelableExtra("universal_object");
                }
                if (intent.hasExtra("moduleId")) {
                    moduleId = intent.getStringExtra("moduleId");
                }
                // Both id and path are required; without either the screen closes at once.
                if (!TextUtils.isEmpty(itemId) && !TextUtils.isEmpty(filePath)) {
                    // Clearing the saved position to -1 makes the first play click start a new
                    // progress thread from the beginning instead of seeking to a position left by
                    // another item.
                    ApplicationLoader.getInstance().getPreferences().setAudioPosition(-1);
                    startPlayback();
                } else {
                    finish();
                    ActivityNavigator.applyExitAnimation(this);
                }
                // The course list and index are read only for these two categories; for any other
                // category courses stays null and the next-course code never runs.
                if (category.equalsIgnoreCase("training") || category.equalsIgnoreCase("QuestionBank")) {
                    courses = intent.getParcelableArrayListExtra("course");
                    coursePosition = intent.getIntExtra("position", -1);
                    isQuestionBank = getCategoryType(category) == 1;
                }
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
            finish();
            ActivityNavigator.applyExitAnimation(this);
        }
    }


    public final void initToolbar() {
        // The toolbar's built-in title is blanked so only toolbarTitle shows the module name for
        // moduleId.
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbar_title);
        toolbar.setTitle("");
        toolbarTitle.setText(AppUtils.getModuleName(moduleId));
        toolbarTitle.setTextColor(getResources().getColor(R.color.white));
        toolbar.setBackgroundColor(getResources().getColor(R.color.header_color));
        backButton = findViewById(R.id.toolbar_back_btn);
        setToolbar(toolbar);
    }


    /**
     * Only looks views up into fields; visibility and listeners are set later by setupPlayer.
     */
    public final void findViews() {
        try {
            RelativeLayout relativeLayout = findViewById(R.id.parent_player_layout);
            LinearLayout linearLayout = findViewById(R.id.lyt_play_audio_controls);
            positionText = findViewById(R.id.playing_position);
            durationText = findViewById(R.id.playing_duration);
            playButton = findViewById(R.id.btn_play);
            seekBar = findViewById(R.id.activity_barcode_seek_bar);
            seekBarContainer = findViewById(R.id.seek_bar_container);
            nextView = findViewById(R.id.txt_next);

        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * The answer goes into isScreenOn; the returned value is always false, so releasePlayer reads
     * the field instead.
     */
    public final boolean checkScreenOn() {
        try {
            isScreenOn = ((PowerManager) this.getSystemService(Context.POWER_SERVICE)).isScreenOn();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return false;

    }

    public final void onPlaybackFinished() {
        try {
            resetPlayback();
            if (category.equalsIgnoreCase("training") && null != courses && courses.size() > 0 && coursePosition != -1) {
                markAsRead();
                // nextView appears only when another course follows: with three courses, index 1
                // gives 3 > 2 and shows it, while index 2 gives 3 > 3 and leaves it hidden.
                if (courses.size() > coursePosition + 1) {
                    nextView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            // Playback has ended, so the position is reset. Training courses that have a list and
            // a valid index are then marked read.
            Logger.logException(TAG, e);
        }
    }

    public final void resumePlayback() {
        try {
            isScreenOn = true;
            if (mediaPlayer == null) {
                // Rebuilds from the same path or link; prepareMedia also attaches a completion
                // listener to the new instance.
                prepareMedia(filePath, fileLink);
                // -1 means nothing was saved, so the rebuilt player waits stopped for the play
                // button; any other value was stored by a pause, so playback continues from there
                // at once and the parked progress thread is released.
                if (ApplicationLoader.getInstance().getPreferences().getAudioPosition() != -1) {
                    mediaPlayer.seekTo(ApplicationLoader.getInstance().getPreferences().getAudioPosition());

                    pauseLock.resume();
                    mediaPlayer.start();
                    playButton.setImageResource(R.drawable.ic_pause_black_24dp);
                    isPlaying = true;

                }
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public final void resetPlayback() {
        try {
            playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
            synchronized (pauseLock) {
                position = 0;
            }
            isPlaying = false;
            seekBar.setProgress(0);
            // With -1 saved, the next play click starts a new progress thread from 0 rather than
            // seeking.
            ApplicationLoader.getInstance().getPreferences().setAudioPosition(-1);
            resumeTime = System.currentTimeMillis();
            totalPlayed += (resumeTime - startTime);
            totalPlayed = 0;
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * The progress thread waits on this lock while paused is set. resume clears it and notifies the
     * waiting thread.
     */
    public class PauseLock {
        /**
         * Volatile so the progress thread can test it without holding the lock before deciding to
         * wait.
         */
        public volatile boolean paused = false;

        /**
         * No notify is needed here: nothing waits for the paused state to begin, and the progress
         * thread notices the flag on its next pass.
         */
        public synchronized void pause2() {
            paused = true;
        }

        public synchronized void resume() {
            paused = false;
            notifyAll();
        }
    }

    public final void startProgressThread() {
        // new Handler() binds to the calling thread's looper, so this is called from the play
        // click on the UI thread.
        handler = new Handler();

        // Reads position when it runs, so the seek bar and text show the counter at that moment
        // rather than when the update was queued.
        final Runnable updateUi = new Runnable() {
            public void run() {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                seekBar.setProgress(position);
                                positionText.setText(AppUtils.formatDuration(position));
                            } catch (Exception e) {
                                Logger.logException(TAG, e);
                            }
                        }
                    });

                } catch (Exception e) {
                    Logger.logException(TAG, e);
                }
            }
        };

        // Each tick adds 1000 ms to position and posts a UI update. While paused, the thread waits
        // for resume without advancing. The thread ends once position passes duration. For example,
        // with a duration of 5000 there are six updates, and the loop stops at 6000.
        final Runnable progressRunnable = new Runnable() {
            public void run() {
                synchronized (this) {
                    // Position 0 with duration 0, as before the prepared callback sets it, gives
                    // one tick and then 1000 > 0 ends the loop.
                    while (position <= duration && !Thread.currentThread().isInterrupted()) {
                        // While paused, wait for resume without advancing the position
                        if (!pauseLock.paused) {
                            handler.post(updateUi); // 1 second
                            synchronized (pauseLock) {
                                position += 1000;
                            }
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                // Setting the flag again makes the loop condition false, so an
                                // interrupt during the sleep ends the thread.
                                Thread.currentThread().interrupt();
                            }
                        } else {
                            synchronized (pauseLock) {
                                try {
                                    while (pauseLock.paused) pauseLock.wait();
                                } catch (InterruptedException e) {
                                    Thread.currentThread().interrupt();
                                }
                            }
                        }
                    }
                }
            }
        };
        // Interrupting the old thread keeps two counters from both adding to position.
        if (progressThread != null) progressThread.interrupt();
        progressThread = new Thread(progressRunnable);
        progressThread.start();
    }


    public final void startPlayback() {
        try {
            // For a local file the player is built, the listeners are wired, and the button is
            // clicked so playback begins through the play branch of its handler.
            if (isFileExists(filePath)) {
                if (!TextUtils.isEmpty(filePath)) {
                    prepareMedia(filePath, fileLink);
                    setupPlayer();
                    playButton.setEnabled(true);
                    playButton.performClick();
                } else {
                    ActivityNavigator.showToast(this, getResources().getString(R.string.file_download_error));
                }
            } else {
                // Otherwise the link is only prepared for streaming, not started; the user starts
                // it with the play button once setupPlayer has wired it.
                if (!TextUtils.isEmpty(fileLink))
                    prepareMedia(filePath, fileLink);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Binds to the current instance only, which is why prepareMedia calls this again for each new
     * player.
     */
    public final void setCompletionListener() {
        try {
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    onPlaybackFinished();
                }
            });
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }



    public final void setClickListeners() {
        try {
            // The play listener is registered only once a player exists.
            if (null != mediaPlayer && null != playButton) {
                playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (!isPlaying) {
                                playButton.setImageResource(R.drawable.ic_pause_black_24dp);
                                isPlaying = true;
                                //Play
                                if (ApplicationLoader.getInstance().getPreferences().getAudioPosition() != -1) {
                                    mediaPlayer.seekTo(ApplicationLoader.getInstance().getPreferences().getAudioPosition());

                                    pauseLock.resume();

                                } else {
                                    startProgressThread();
                                }
                                mediaPlayer.start();
                                wasPlaying = true;
                                startTime = System.currentTimeMillis();
                            } else {
                                playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                                //Pause
                                ApplicationLoader.getInstance().getPreferences().setAudioPosition(mediaPlayer.getCurrentPosition());

                                isPlaying = false;
                                mediaPlayer.pause();
                                pauseLock.pause2();
                                resumeTime = System.currentTimeMillis();
                                totalPlayed += (resumeTime - startTime);
                                // Example: play at wall time 10000 and pause at 25000 adds 15000;
                                // wasPlaying is true, so totalPlayed is then replaced by
                                // getCurrentPosition, and a value above duration is cut to
                                // duration. If the player throws, duration is used.
                                if (totalPlayed > duration || wasPlaying) {
                                    try {
                                        totalPlayed = mediaPlayer.getCurrentPosition();
                                        if (totalPlayed > duration) {
                                            totalPlayed = duration;
                                        }
                                    } catch (Exception e) {
                                        Logger.logException(TAG, e);
                                        totalPlayed = duration;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Logger.logException(TAG, e);
                        }
                    }
                });
            }

            nextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The next link acts only for training items with a course list and a
                        // valid index.
                        if (category.equalsIgnoreCase("training") && coursePosition != -1 && null != courses && courses.size() > 0) {
                            if (courses.size() > coursePosition + 1) {
                                // Opens the following course with index + 1; this screen is not
                                // finished on that branch.
                                NextCourseLauncher.create(AudioFullScreenActivity.this, universal, courses, coursePosition + 1, moduleId).launch();

                            } else {
                                finish();
                                ActivityNavigator.applyExitAnimation(AudioFullScreenActivity.this);
                            }
                        }
                    } catch (Exception e) {
                        Logger.logException(TAG, e);
                    }
                }
            });

            // The back button closes the screen with the same exit animation as the toolbar's home
            // item.
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                    ActivityNavigator.applyExitAnimation(AudioFullScreenActivity.this);

                }
            });
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public final void setupSeekBar() {
        try {
            if (!hideSeekBar) {
                if (null != seekBarContainer) {
                    seekBarContainer.setVisibility(View.GONE);
                }
                if (null != seekBar) {
                    seekBar.setVisibility(View.VISIBLE);
                    seekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                        @Override
                        public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                            // Only changes flagged fromUser seek the player; the counter is moved
                            // under the pauseLock monitor so it doesn't race the progress thread's
                            // increment.
                            if (fromUser) {
                                try {
                                    mediaPlayer.seekTo(value);
                                    synchronized (pauseLock) {
                                        position = value;
                                    }
                                } catch (Exception e) {
                                    Logger.logException(TAG, e);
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
                }
            } else {
                if (null != seekBar) {
                    seekBar.setVisibility(View.GONE);
                }
                if (null != seekBarContainer) {
                    seekBarContainer.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * All three read mediaPlayer, so this needs a player to exist to register the play and
     * completion listeners.
     */
    public final void setupPlayer() {
        setClickListeners();
        setCompletionListener();
        setupSeekBar();
    }

    public final void markAsRead() {
        try {
            // Reached only for training, so the question bank branch below is taken only if
            // isQuestionBank was set for this category.
            if (category.equalsIgnoreCase("training")) {
                // Mark course as Read
                ContentValues values = new ContentValues();
                // Stores a row keyed by _fileid with _isread "true" under FileUris.CONTENT_URI.
                values.put("_fileid", courses.get(coursePosition).getmFileID());
                values.put("_isread", String.valueOf(true));

                MediaUniversalRepository.getInstance().upsertUniversal(this, this.getContentResolver(), FileUris.CONTENT_URI, values, false, "", null);
                // Archived items skip both the read statistics and the analytics event.
                if (null != universal && !universal.getIsArchived()) {
                    if (isQuestionBank) {
                        // isQuestionBank picks which statistics call runs, each gated by
                        // shouldTrackRead on the read state held before this completion.
                        if (shouldTrackRead(courses.get(coursePosition).isRead())) {
                            BroadcastStats.updateFileStatistics(courses.get(coursePosition).getmFileID(), Actions.getInstance().getView(), AppUtils.formatDuration(duration));

                        }
                    } else if (shouldTrackRead(universal.getIsRead())) {
                        BroadcastStats.markBroadcastRead(itemId, moduleId, category, Actions.getInstance().getView(), AppUtils.formatDuration(duration));
                    }
                    if (null != MixPanel.getInstance()) {
                        MixPanel.getInstance().actionPerformed("File Viewed Completely", null, null, null, "",
                                fileId, "audio", AppUtils.formatDuration(duration), null,
                                null, null, null, universal.getTitle(), AppUtils.getModuleName(moduleId), null);
                    }
                }
                // Set after the checks above, so they see whether the course was already read
                // before this playback.
                courses.get(coursePosition).setRead(true);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public final void prepareMedia(String filePath, String fileLink) {
        try {
            // The URI is a FileProvider content URI or the parsed path for a local file, and the
            // parsed link otherwise. MediaPlayer.create returns null when it can't open the
            // source; the next call then throws, the outer catch logs it and mediaPlayer stays
            // null.
            mediaPlayer = MediaPlayer.create(this,
                    isFileExists(filePath) ? ActivityNavigator.useFileProvider() ? FileProvider.getUriForFile(this,
                            "com.application.fileprovider", new File(filePath)) : Uri.parse(filePath) : Uri.parse(fileLink));

            if (!isFileExists(filePath)) {
                // Only streamed sources are given the music stream type.
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
            mediaPlayer.setLooping(false); // Set looping
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {

                    try {
                        // The seek bar range is the duration in milliseconds, the same unit as
                        // position and seekTo.
                        duration = mediaPlayer.getDuration();
                        seekBar.setMin(0);
                        seekBar.setMax(duration);

                        positionText.setText(AppUtils.formatDuration(0));
                        durationText.setText(" /  " + AppUtils.formatDuration(duration));
                        isPlaying = mediaPlayer.isPlaying();
                        // transform scales the value by 100, while useStringTransform returns true
                        // and transformToString formats the raw millisecond value as a duration.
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
                            public String transformToString(int value) {
                                return AppUtils.formatDuration(value);
                            }


                        });
                    } catch (Exception e) {
                        Logger.logException(TAG, e);
                    }
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                    // Returning true marks the error as handled, so MediaPlayer does not call the
                    // completion listener for it and the item is not marked read.
                    showDeleteDialog();
                    return true;
                }
            });

            setCompletionListener();

            try {
                // Sent on every preparation, including each rebuild in resumePlayback.
                if (null != MixPanel.getInstance()) {
                    MixPanel.getInstance().actionPerformed("File Opened", null, null, null, "",
                            fileId, "audio", "00:00:00", null,
                            null, null, null, universal.getTitle(), AppUtils.getModuleName(moduleId), null);
                }
            } catch (Exception e) {
                Logger.logException(TAG, e);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }

    }


    /**
     * There is only a positive button; cancelling the dialog leaves the file as it is.
     */
    public final void showDeleteDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(AudioFullScreenActivity.this);
            builder.setTitle(getResources().getString(R.string.unable_to_view));
            builder.setMessage(getResources().getString(R.string.remove_and_download_file));
            builder.setCancelable(true);
            builder.setPositiveButton(getResources().getString(R.string.delete_and_rdownload), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    try {
                        dialogInterface.dismiss();
                        // The local file is deleted before the download so the new copy is written
                        // to the same path; a successful download calls startPlayback.
                        AppUtils.deleteFile(new File(filePath));
                        downloadFile();
                    } catch (Exception e) {
                        Logger.logException(TAG, e);
                    }
                }
            });
            builder.show();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

}
