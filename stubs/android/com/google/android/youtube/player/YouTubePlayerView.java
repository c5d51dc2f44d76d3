/*
 * Stand-in for the YouTube Android Player API (not served by any registry): a view that plays no
 * video. initialize() hands the listener a player later, from the main thread's queue, as the real
 * view does once the YouTube service is bound; the view shows the id of the video it
 * was told to load and keeps the fullscreen flag and style it was given.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider, YouTubePlayer {

    public String videoId;
    public boolean fullscreen;
    public PlayerStyle style = PlayerStyle.DEFAULT;
    private final TextView label;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF000000);
        label = new TextView(context);
        label.setTextColor(0xFFFFFFFF);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void initialize(String developerKey, OnInitializedListener listener) {
        post(() -> listener.onInitializationSuccess(this, this, false));
    }

    @Override
    public void loadVideo(String videoId) {
        this.videoId = videoId;
        label.setText("YouTube video " + videoId);
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    @Override
    public void setPlayerStyle(PlayerStyle style) {
        this.style = style;
    }
}
