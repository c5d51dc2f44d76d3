/*
 * Opens video items from the announcements list through BroadcastListTest.tapInList and checks the
 * detail screens under Robolectric against a BackendServer, after setUp logs in and stores the
 * modules. openVideo waits until the downloaded file's URI reaches the VideoView. prepare then
 * registers a 2000 ms clip for that file with ShadowMediaPlayer and calls the VideoView's prepared
 * listener by hand, so the screens run their prepared handling as on a device. Reads and likes are
 * checked through the server's per-item action counts, read under the state's lock.
 */
package com.application.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.application.AppTestSupport;
import com.application.R;
import com.application.beans.FileInfo;
import com.application.beans.Universal;
import com.application.ui.view.DiscreteSeekBar;
import com.application.utils.AppPreferences;
import com.google.android.youtube.player.YouTubePlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;

import stub.BackendServer;

/**
 * The video screens against the stand-in: the video item of the announcements list is downloaded
 * and played from the file, plays and seeks full screen, is liked and unliked, and its file is
 * deleted from the playback-error dialog; the YouTube item loads its video id into the player.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailTest {

    BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        AppPreferences preferences = AppTestSupport.logIn(server);
        AppTestSupport.storeModules(preferences);
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.stop(server);
    }

    /** Taps the row of broadcastId in the announcements list and returns the intent it starts. */
    Intent openFromList(String broadcastId) throws Exception {
        // Items in module "1", list "Announcements"; the list opens them with
        // startActivityForResult, so the intent is read from that record.
        return shadowOf(BroadcastListTest.tapInList("1", "Announcements", broadcastId)).getNextStartedActivityForResult().intent;
    }

    /** The video item opened from the list, once its file is downloaded and handed to the VideoView. */
    VideoDetailActivity openVideo() throws Exception {
        // 1004 is the list's downloadable video item.
        Intent intent = openFromList("1004");
        assertEquals(VideoDetailActivity.class.getName(), intent.getComponent().getClassName());
        VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
        ShadowVideoView video = shadowOf((VideoView) detail.findViewById(R.id.video_detail_video_view));
        // The download runs in the background; the URI reaching the VideoView marks that the file
        // is saved.
        AppTestSupport.await(() -> video.getVideoURIString() != null);
        return detail;
    }

    static String localPath(Intent intent) {
        Universal universal = intent.getParcelableExtra("universal_object");
        // The first FileInfo's getRemoteURLPath is used as the local file's path.
        FileInfo file = universal.getmArrayListFileInfo().get(0);
        return file.getRemoteURLPath();
    }

    /** Prepares a MediaPlayer on the downloaded file (2 s, as the stand-in's MP4) and hands it to the VideoView's listener. */
    static void prepare(VideoView videoView, String path) throws Exception {
        // MediaInfo(2000, 0) gives the file a 2000 ms duration and no preparation delay, so
        // prepare() returns at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        // The shadow VideoView reports only the duration it is given, so the screen's total time
        // follows the clip's 2000 ms.
        shadowOf(videoView).setDuration(player.getDuration());
        shadowOf(videoView).getOnPreparedListener().onPrepared(player);
    }

    @Test
    public void theVideoOpenedFromTheListIsDownloadedAndPlaysFromTheFile() throws Exception {
        VideoDetailActivity detail = openVideo();
        String path = localPath(detail.getIntent());
        File file = new File(path);
        // 1432 bytes, the size of the MP4 the server serves, so the whole file was written.
        assertEquals(1432, file.length());
        byte[] head = new byte[8];
        try (FileInputStream in = new FileInputStream(file)) {
            in.read(head);
        }
        // In an MP4, bytes 4 to 7 hold the first box type, "ftyp", so this checks the file is the
        // video and not, say, an error page.
        assertEquals("ftyp", new String(head, 4, 4));
        // The VideoView gets a content URI from the app's FileProvider, not a raw file path.
        Uri expected = FileProvider.getUriForFile(detail, "com.application.fileprovider", file);
        VideoView videoView = detail.findViewById(R.id.video_detail_video_view);
        assertEquals(expected.toString(), shadowOf(videoView).getVideoURIString());
        assertEquals("Sales kick-off recording", ((TextView) detail.findViewById(R.id.video_detail_title)).getText().toString());
        // 2000 ms shows as "00:02".
        assertEquals("00:02", ((TextView) detail.findViewById(R.id.video_detail_duration)).getText().toString());
        // The download button is hidden because the file is already there.
        assertEquals(View.GONE, detail.findViewById(R.id.video_detail_download).getVisibility());
        // the first open is reported as a read (action 1002)
        AppTestSupport.await(() -> {
            synchronized (server.state) {
                // Read action 1002 recorded once for item 1004 of module 1.
                return server.state.actionCount("1", "1004", "1002") == 1;
            }
        });

        prepare(videoView, path);
        // The total time is set only when the player is prepared.
        assertEquals("00:02", ((TextView) detail.findViewById(R.id.video_detail_total)).getText().toString());
        detail.findViewById(R.id.video_detail_play).performClick();
        assertTrue(videoView.isPlaying());
        // START is the state the shadow records when start() is called.
        assertEquals(ShadowVideoView.START, shadowOf(videoView).getCurrentVideoState());
        assertEquals(View.GONE, detail.findViewById(R.id.video_detail_play).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.video_detail_thumbnail).getVisibility());
    }

    @Test
    public void theFullScreenPlayerPlaysAndSeeksWithTheSeekBar() throws Exception {
        VideoDetailActivity detail = openVideo();
        String path = localPath(detail.getIntent());
        VideoView detailVideo = detail.findViewById(R.id.video_detail_video_view);
        prepare(detailVideo, path);
        detail.findViewById(R.id.video_detail_play).performClick();
        // watched to the end once: the full-screen seek bar is shown from then on
        shadowOf(detailVideo).getOnCompletionListener().onCompletion(new MediaPlayer());

        detail.findViewById(R.id.video_detail_fullscreen).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(VideoFullScreenActivity.class.getName(), intent.getComponent().getClassName());
        // The default passed is true, so false means the extra was set to false after the
        // completion.
        assertFalse(intent.getBooleanExtra("ishideseekbar", true));
        VideoFullScreenActivity full = Robolectric.buildActivity(VideoFullScreenActivity.class, intent).setup().get();
        VideoView videoView = full.findViewById(R.id.full_screen_video_activity_video_view);
        assertEquals(FileProvider.getUriForFile(full, "com.application.fileprovider", new File(path)).toString(),
                shadowOf(videoView).getVideoURIString());
        prepare(videoView, path);
        assertTrue(videoView.isPlaying());
        DiscreteSeekBar seekBar = full.findViewById(R.id.full_screen_video_activity_seek_bar);
        // The seek bar's max is the clip duration, 2000 ms.
        assertEquals(2000, seekBar.getMax());

        // a tap on the video shows the bottom bar, then the seek bar is dragged to its middle
        long now = SystemClock.uptimeMillis();
        videoView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The tap shows the bottom bar that holds the seek bar.
        assertEquals(View.VISIBLE, full.findViewById(R.id.full_screen_video_activity_bottom_layout).getVisibility());
        // Idling lets the newly shown bar be laid out, so it has a width to aim at.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(seekBar.getWidth() > 0);
        // The middle of the track inside the padding; for a width of 200 and padding of 10 on each
        // side, 10 + 180 / 2 = 100.
        float middle = seekBar.getPaddingLeft() + (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) / 2f;
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, middle, 5, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, middle, 5, 0));
        // Half of the 2000 maximum.
        assertEquals(1000, seekBar.getProgress());
        // Robolectric's SeekBar keeps its change listener to itself: tell it the user's change, as the framework does
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, seekBar.getProgress(), true);

        // The player is moved to the chosen progress, 1000 ms, and keeps playing.
        assertEquals(1000, videoView.getCurrentPosition());
        assertTrue(videoView.isPlaying());
    }

    @Test
    public void aLikeAndAnUnlikeMoveTheStandInCountBothWays() throws Exception {
        VideoDetailActivity detail = openVideo();
        TextView likes = detail.findViewById(R.id.video_detail_like_count);
        int before;
        synchronized (server.state) {
            // The count before any click; the screen's label must start from the same number.
            before = server.state.actionCount("1", "1004", "1004");
        }
        assertEquals(String.valueOf(before), likes.getText().toString());

        likes.performClick();
        // The label changes at once; the server count follows in the background and is awaited.
        assertEquals(String.valueOf(before + 1), likes.getText().toString());
        AppTestSupport.await(() -> {
            synchronized (server.state) {
                return server.state.actionCount("1", "1004", "1004") == before + 1;
            }
        });

        likes.performClick();
        // A second click undoes the like, on the label and then on the server.
        assertEquals(String.valueOf(before), likes.getText().toString());
        AppTestSupport.await(() -> {
            synchronized (server.state) {
                return server.state.actionCount("1", "1004", "1004") == before;
            }
        });
    }

    @Test
    public void thePlaybackErrorDialogDeletesTheDownloadedFileAndOpensTheItemAgain() throws Exception {
        VideoDetailActivity detail = openVideo();
        File file = new File(localPath(detail.getIntent()));
        assertTrue(file.exists());
        VideoView videoView = detail.findViewById(R.id.video_detail_video_view);

        // Any playback error opens the dialog; what and extra do not matter for this path.
        shadowOf(videoView).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // The dialog's title and message come from the two string resources.
        assertEquals(detail.getString(R.string.video_error_title),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(detail.getString(R.string.video_error_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // The positive button deletes the file; idling lets the follow-up run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(file.exists());
        Intent again = shadowOf(detail).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), again.getComponent().getClassName());
        // The new detail screen is for the same item, 1004, and the old one is finishing.
        assertEquals("1004", ((Universal) again.getParcelableExtra("universal_object")).getBroadcastID());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void theYouTubeItemLoadsItsVideoIdIntoThePlayer() throws Exception {
        Intent intent = openFromList("1007");
        // Item 1007 opens the live-stream screen instead of the video detail.
        assertEquals(YouTubeLiveStreamActivity.class.getName(), intent.getComponent().getClassName());
        YouTubeLiveStreamActivity live = Robolectric.buildActivity(YouTubeLiveStreamActivity.class, intent).setup().get();

        YouTubePlayerView player = live.findViewById(R.id.livestreamDetailImageSource);
        // The player receives the item's video id.
        assertEquals("aqz-KE-bpKQ", player.videoId);
        assertEquals("A message from the CEO", live.titleView.getText().toString());
        // The screen's fullscreen button switches the player into full screen.
        live.fullscreenButton.performClick();
        assertTrue(player.fullscreen);
        // a shareable item gets the player's full controls (the player is delivered after the item is read)
        assertEquals(com.google.android.youtube.player.YouTubePlayer.PlayerStyle.DEFAULT, player.style);

        // the toolbar carries the screen's menu: like from it raises the server's count, share is offered
        shadowOf(Looper.getMainLooper()).idle();
        // Idling lets the menu be built before its items are checked.
        assertTrue(live.toolbar.getMenu().findItem(R.id.action_share).isVisible());
        // The stats item records a like; the server's count of action 1004 for item 1007 is
        // awaited until it reaches 1.
        live.toolbar.getMenu().performIdentifierAction(R.id.action_stats, 0);
        AppTestSupport.await(() -> {
            synchronized (server.state) {
                return server.state.actionCount("1", "1007", "1004") == 1;
            }
        });
    }
}
