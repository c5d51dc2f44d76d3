package unnamed;

import com.cocosw.bottomsheet.BottomSheet;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

/**
 * Base of the YouTube screen: a YouTubeBaseActivity that is the listener of its player view's
 * initialize(key, this). The screen names that view (getPlayerProvider) and takes the player in
 * onInitializationSuccess; a failed initialisation shows a toast.
 */
public abstract class BaseYouTubeActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {
    public static final String TAG = BaseYouTubeActivity.class.getSimpleName();

    /** The player view the screen initialises. */
    public abstract YouTubePlayer.Provider getPlayerProvider();

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        ActivityNavigator.showToast(this, "Unable to play the video (" + result + ")");
    }

    /**
     * Adds every app that can send text as an item of the share sheet; choosing one sends text to
     * that app (BaseActivity2.addShareOptions for this base). Returns the builder.
     */
    public BottomSheet.Builder appendShareMessage(BottomSheet.Builder builder, String text) {
        return BaseActivity2.addShareOptions(this, builder, text);
    }
}
