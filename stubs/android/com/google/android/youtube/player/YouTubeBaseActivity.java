/*
 * Stand-in for the YouTube Android Player API (not served by any registry): the base activity that
 * hosts a YouTubePlayerView. A plain Activity; the real one binds to the YouTube app's service.
 */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
