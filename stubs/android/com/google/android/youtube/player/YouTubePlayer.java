/*
 * Stand-in for the YouTube Android Player API (not served by any registry): the player interface
 * with the members the app calls. No video is played; the stand-in view keeps what it was told.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void loadVideo(String videoId);

    void setFullscreen(boolean fullscreen);

    void setPlayerStyle(PlayerStyle style);

    enum PlayerStyle {
        DEFAULT,
        MINIMAL
    }

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
