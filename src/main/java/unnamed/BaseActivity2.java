/*
 * Adds session-tracking entry points and a share sheet to BaseActivity's hooks. The two static
 * hooks forward an activity's start and stop to SessionTracker. addShareOptions queries the apps
 * that accept a plain-text ACTION_SEND, adds each as a sheet item keyed by its list index, and
 * sets a listener that sends the text straight to the chosen app; the instance overload and the
 * six aliases all end in the static version.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.cocosw.bottomsheet.BottomSheet;

import java.util.List;

/**
 * Base of most screens. Its hooks (init, read/view gate, file checks, like animation ...) are
 * inherited from {@link BaseActivity}.
 */
public class BaseActivity2 extends BaseActivity {
    public static final String TAG = BaseActivity2.class.getSimpleName();

    /** Session tracking from onStart. */
    public static void onActivityStarted(Activity activity) {
        SessionTracker.start(activity);
    }

    /** Session tracking from onStop. */
    public static void onActivityStopped(Activity activity) {
        SessionTracker.stop(activity);
    }

    /**
     * Adds every app that can send text as an item of the share sheet; choosing one sends text to
     * that app. Returns the builder.
     */
    public BottomSheet.Builder addShareOptions(BottomSheet.Builder builder, String text) {
        return addShareOptions(this, builder, text);
    }

    /** addShareOptions for any activity's share sheet (BaseYouTubeActivity's too). */
    public static BottomSheet.Builder addShareOptions(final Activity activity, BottomSheet.Builder builder, String text) {
        // On any failure the builder is still returned, possibly with some or none of the items
        // added.
        try {
            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            final PackageManager packageManager = activity.getPackageManager();
            final List<ResolveInfo> apps = packageManager.queryIntentActivities(shareIntent, 0);
            for (int i = 0; i < apps.size(); i++) {
                // The item id is the list index i, which lets the listener map the clicked id back
                // into apps.
                builder.sheet(i, apps.get(i).loadIcon(packageManager), apps.get(i).loadLabel(packageManager));
            }
            builder.listener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // which is the id given in sheet(i, ...), so it indexes apps directly;
                        // this holds only while item ids stay equal to list positions.
                        ActivityInfo app = apps.get(which).activityInfo;
                        // A copy of the intent with an explicit component goes to the chosen
                        // activity without a system chooser, leaving shareIntent unchanged for
                        // later clicks.
                        activity.startActivity(new Intent(shareIntent).setClassName(app.packageName, app.name));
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

    public BottomSheet.Builder setShareText(BottomSheet.Builder builder, String text) { return addShareOptions(builder, text); }

    public BottomSheet.Builder addShareTargets(BottomSheet.Builder builder, String text) { return addShareOptions(builder, text); }

    public BottomSheet.Builder addShareText(BottomSheet.Builder builder, String text) { return addShareOptions(builder, text); }

    public BottomSheet.Builder addShareItems(BottomSheet.Builder builder, String text) { return addShareOptions(builder, text); }

    public BottomSheet.Builder applyShareText(BottomSheet.Builder builder, String text) { return addShareOptions(builder, text); }

    public BottomSheet.Builder withShareText(BottomSheet.Builder builder, String text) { return addShareOptions(builder, text); }
}
