/*
 * One lazily created instance serves every screen, and its many instance names all forward to
 * apply. The theme colour is read from ApplicationLoader's preferences on each call, not cached,
 * so a changed colour shows on the next call. That read needs ApplicationLoader.onCreate to have
 * run first; otherwise the lookup fails inside a try block and is only logged. The static helpers
 * colour one view, tint one drawable, or tint a menu's icons, and each logs its failures instead
 * of throwing.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.application.utils.ApplicationLoader;

/**
 * Applies the configured theme colour (preferences getThemeColor()) to a screen: toolbar,
 * status bar, extra views, tinted icons. (The name is historical; it shows no ads.)
 */
public class AdsHelper {

    public static final String TAG = AdsHelper.class.getSimpleName();

    /**
     * Created on first getInstance call and kept for the process.
     */
    private static AdsHelper instance;

    /**
     * synchronized, so two threads calling at once cannot create two instances.
     */
    public static synchronized AdsHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AdsHelper();
        }
        return instance;
    }

    public static AdsHelper from(Context context) { return getInstance(context); }

    public static AdsHelper get(Context context) { return getInstance(context); }

    private static int getThemeColor() {
        // A fresh read on each call; a null application or preferences object throws here, and the
        // caller's catch logs it.
        return ApplicationLoader.getInstance().getPreferences().getThemeColor();
    }

    /**
     * Colours the toolbar (or the view passed in its place), the status bar and the extra views
     * with the theme colour; the text of an extra text view turns white, so it reads on that fill.
     * A null extra view is skipped (FeedbackActivity passes one).
     */
    public void apply(Context context, Activity activity, View toolbar, View... views) {
        try {
            // Read once, so the toolbar, status bar and every extra view get the same value even
            // if the preference changes mid-call.
            int color = getThemeColor();
            // A null toolbar throws here, so nothing is coloured; an exception at a later step
            // leaves what was already coloured.
            toolbar.setBackgroundColor(color);
            activity.getWindow().setStatusBarColor(color);
            for (View view : views) {
                if (view != null) {
                    view.setBackgroundColor(color);
                    // Buttons are TextView subclasses too, so their text also turns white.
                    if (view instanceof TextView) ((TextView) view).setTextColor(Color.WHITE);
                }
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * This and each name below, down to loadAds, calls apply unchanged; loadBanner, showBanner and
     * loadAds load nothing.
     */
    public void attach(Context context, Activity activity, View toolbar, View... views) { apply(context, activity, toolbar, views); }

    public void attachTo(Context context, Activity activity, View toolbar, View... views) { apply(context, activity, toolbar, views); }

    public void loadBanner(Context context, Activity activity, View toolbar, View... views) { apply(context, activity, toolbar, views); }

    public void load(Context context, Activity activity, View toolbar, View... views) { apply(context, activity, toolbar, views); }

    public void init(Context context, Activity activity, View toolbar, View... views) { apply(context, activity, toolbar, views); }

    public void applyButtonStyle(Context context, Activity activity, View button, View... views) { apply(context, activity, button, views); }

    public void applyToolbar(Context context, Activity activity, View toolbar, View... views) { apply(context, activity, toolbar, views); }

    public void applyToolbarStyle(Context context, Activity activity, View toolbar, View... views) { apply(context, activity, toolbar, views); }

    public void applyToolbarTheme(Context context, Activity activity, View toolbar, View... views) { apply(context, activity, toolbar, views); }

    public void setUp(Context context, Activity activity, View toolbar, View... views) { apply(context, activity, toolbar, views); }

    public void setup(Context context, Activity activity, View toolbar, View... views) { apply(context, activity, toolbar, views); }

    public void setUpToolbar(Context context, Activity activity, View toolbar, View... views) { apply(context, activity, toolbar, views); }

    public void setUpToolbarAlternate(Context context, Activity activity, View toolbar, View... views) { apply(context, activity, toolbar, views); }

    public void showBanner(Context context, Activity activity, View toolbar, View... views) { apply(context, activity, toolbar, views); }

    public void showOverlay(Context context, Activity activity, View toolbar, View... views) { apply(context, activity, toolbar, views); }

    public void show(Context context, Activity activity, View toolbar, View... views) { apply(context, activity, toolbar, views); }

    public void bind(Context context, Activity activity, View toolbar, View... views) { apply(context, activity, toolbar, views); }

    public void loadAds(Context context, Activity activity, View toolbar, View... views) { apply(context, activity, toolbar, views); }

    /** Sets the view's background to the given colour. */
    public static void applyThemeColor(int color, View view) {
        // color is a packed ARGB int, such as the getThemeColor() value, not a colour resource id;
        // a null view is only logged.
        try {
            view.setBackgroundColor(color);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Same as applyThemeColor.
     */
    public static void applyAdLayout(int color, View view) { applyThemeColor(color, view); }

    /** The drawable tinted with the theme colour. */
    public static Drawable getDrawable(Context context, int drawableRes) {
        try {
            // mutate gives this drawable its own state, so the tint does not spread to other
            // drawables from the same resource; a missing resource is logged and null is returned,
            // so callers must handle null.
            Drawable drawable = ContextCompat.getDrawable(context, drawableRes).mutate();
            drawable.setTint(getThemeColor());
            return drawable;
        } catch (Exception e) {
            Logger.logException(TAG, e);
            return null;
        }
    }

    /** Tints the menu's icons with the theme colour. */
    public static void setupMenu(Activity activity, Menu menu) {
        try {
            int color = getThemeColor();
            // Only top-level items are visited; icons inside submenus keep their colour.
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item.getIcon() != null) {
                    // Icons are mutated before tinting for the same reason as in getDrawable;
                    // items without an icon are skipped.
                    item.getIcon().mutate().setTint(color);
                }
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }
}
