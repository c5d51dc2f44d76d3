package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.cocosw.bottomsheet.BottomSheet;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

import java.util.List;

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
        try {
            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            final PackageManager packageManager = getPackageManager();
            final List<ResolveInfo> apps = packageManager.queryIntentActivities(shareIntent, 0);
            for (int i = 0; i < apps.size(); i++) {
                builder.sheet(i, apps.get(i).loadIcon(packageManager), apps.get(i).loadLabel(packageManager));
            }
            builder.listener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        ActivityInfo app = apps.get(which).activityInfo;
                        startActivity(new Intent(shareIntent).setClassName(app.packageName, app.name));
                    } catch (Exception e) {
                        Logger.logException(TAG, e);
                    }
                }
            });
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return builder;
    }
}
