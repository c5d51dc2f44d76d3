package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.application.beans.FileInfo;

import com.application.utils.AppPreferences;
import com.application.utils.ApplicationLoader;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Root activity of the app. Holds the hooks the screens call without defining them; each
 * behaviour is written once, the other names the screens use are one-line delegates.
 * Implements PermissionHelper's callback (all default methods), so that
 * PermissionHelper.getInstance(this) works in every screen.
 */
public class BaseActivity extends androidx.appcompat.app.AppCompatActivity implements PermissionHelper.OnPermissionCallback {
    public static final String TAG = BaseActivity.class.getSimpleName();

    /** Longest side of an image after compressImage. */
    public static final int MAX_IMAGE_SIZE = 1280;

    public String currentModuleId;

    // ---- init hook: called right after setContentView ----

    /** Paints the status bar in the theme colour. */
    public void initBaseActivity() {
        try {
            getWindow().setStatusBarColor(ApplicationLoader.getInstance().getPreferences().getThemeColor());
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public void initActivity() { initBaseActivity(); }

    public void initBase() { initBaseActivity(); }

    public void initBaseViews() { initBaseActivity(); }

    public void prepareActivity() { initBaseActivity(); }

    public void setupActivity() { initBaseActivity(); }

    public void setUpBaseActivity() { initBaseActivity(); }

    public void setupBase() { initBaseActivity(); }

    public void setupBaseLayout() { initBaseActivity(); }

    public void setupWindow() { initBaseActivity(); }

    public void setUpContentView() { initBaseActivity(); }

    public void onContentViewSet() { initBaseActivity(); }

    public void onContentSet() { initBaseActivity(); }

    public void onViewsInitialized() { initBaseActivity(); }

    public void initScreen() { initBaseActivity(); }

    public void initLayout() { initBaseActivity(); }

    public void initSheet() { initBaseActivity(); }

    public void applyTheme() { initBaseActivity(); }

    public void bindToolbar() { initBaseActivity(); }

    public void setupActionBar() { initBaseActivity(); }

    // ---- toolbar: the screens show their own title view ----

    public void setToolbar(Toolbar toolbar) {
        try {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public void setUpToolbar(Toolbar toolbar) { setToolbar(toolbar); }

    public void setupToolbar(Toolbar toolbar) { setToolbar(toolbar); }

    public void setupActionBar(Toolbar toolbar) { setToolbar(toolbar); }

    /** Obfuscated name of setSupportActionBar, as three screens call it. */
    public void a(Toolbar toolbar) { setToolbar(toolbar); }

    /** Swipe-refresh spinner in the theme colour. */
    public void setupSwipeRefresh(SwipeRefreshLayout swipeRefreshLayout, boolean refreshing) {
        try {
            swipeRefreshLayout.setColorSchemeColors(ApplicationLoader.getInstance().getPreferences().getThemeColor());
            swipeRefreshLayout.setRefreshing(refreshing);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    // ---- set-up steps with nothing to add: after a screen set its listeners or read its extras ----

    public void setupBaseListeners() {
    }

    public void setUpBaseListeners() { setupBaseListeners(); }

    public void afterListenersSet() { setupBaseListeners(); }

    public void completeSetup() { setupBaseListeners(); }

    public void initCommentViews() { setupBaseListeners(); }

    public void initFooter() { setupBaseListeners(); }

    public void setupFooter() { setupBaseListeners(); }

    public void setupExtras() { setupBaseListeners(); }

    public void setupUi() { setupBaseListeners(); }

    public void onExtrasLoaded() { setupBaseListeners(); }

    // ---- refresh hooks ----

    /** Rebuilds the options menu. */
    public void refreshMenu() {
        try {
            invalidateOptionsMenu();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public void refreshOptionsMenu() { refreshMenu(); }

    public void refreshState() { refreshMenu(); }

    public void refreshViews() { refreshMenu(); }

    /** Called after a like/view count changed; the screens update their own footer views. */
    public void refreshStats() {
    }

    public void refreshCounts() { refreshStats(); }

    public void updateActionCounts() { refreshStats(); }

    public void refreshActionIcons() { refreshStats(); }

    public void updateStatusIcons() { refreshStats(); }

    public void refreshFooter() { refreshStats(); }

    public void refreshStatus() { refreshStats(); }

    // ---- read/view report gate ----

    /** True when a read/view statistic is to be sent: the item is unread, or multiple reads are allowed. */
    public boolean shouldReportRead(boolean isRead) {
        try {
            String allowed = ApplicationLoader.getInstance().getPreferences().getPreferences()
                    .getString(AppPreferences.KEY_MULTIPLE_READ_ALLOWED, "false");
            return !isRead || Boolean.parseBoolean(allowed);
        } catch (Exception e) {
            Logger.logException(TAG, e);
            return !isRead;
        }
    }

    public boolean shouldReportView(boolean isRead) { return shouldReportRead(isRead); }

    public boolean shouldMarkRead(boolean isRead) { return shouldReportRead(isRead); }

    public boolean shouldMarkViewed(boolean isRead) { return shouldReportRead(isRead); }

    public boolean shouldMarkAsRead(boolean isRead) { return shouldReportRead(isRead); }

    public boolean shouldTrackRead(boolean isRead) { return shouldReportRead(isRead); }

    public boolean shouldSendStats(boolean isRead) { return shouldReportRead(isRead); }

    public boolean shouldUpdateStatistics(boolean isRead) { return shouldReportRead(isRead); }

    public boolean isUnread(boolean isRead) { return shouldReportRead(isRead); }

    public boolean markCourseRead(boolean isRead) { return shouldReportRead(isRead); }

    public boolean markFileReadCheck(boolean isRead) { return shouldReportRead(isRead); }

    public boolean shouldMarkAsViewed(boolean isRead) { return shouldReportRead(isRead); }

    // ---- file present ----

    /** True for a non-empty path of an existing file. */
    public boolean fileExists(String path) {
        try {
            return !TextUtils.isEmpty(path) && new File(path).exists();
        } catch (Exception e) {
            Logger.logException(TAG, e);
            return false;
        }
    }

    public boolean isFileExists(String path) { return fileExists(path); }

    public boolean isFileDownloaded(String path) { return fileExists(path); }

    public boolean isFileAvailable(String path) { return fileExists(path); }

    public boolean isDownloaded(String path) { return fileExists(path); }

    /** True when the stored file's length differs from the size the server gave (an incomplete download). */
    public boolean shouldConfirmDelete(FileInfo fileInfo) {
        try {
            return !TextUtils.isEmpty(fileInfo.getSize())
                    && new File(fileInfo.getRemoteURLPath()).length() != Long.parseLong(fileInfo.getSize());
        } catch (Exception e) {
            Logger.logException(TAG, e);
            return false;
        }
    }

    // ---- theme a button / frame ----

    /** Background in the theme colour. */
    public void applyButtonStyle(View view) {
        AdsHelper.applyThemeColor(ApplicationLoader.getInstance().getPreferences().getThemeColor(), view);
    }

    public void styleDialogButton(View view) { applyButtonStyle(view); }

    public void styleAttachButton(View view) { applyButtonStyle(view); }

    public void styleFrame(View view) { applyButtonStyle(view); }

    public void styleButton(View view) { applyButtonStyle(view); }

    public void applyButtonTheme(View view) { applyButtonStyle(view); }

    public void setupButton(View view) { applyButtonStyle(view); }

    public void applyDrawable(View view) { applyButtonStyle(view); }

    public void applyTextStyle(View view) { applyButtonStyle(view); }

    public void applyDownloadIcon(View view) { applyButtonStyle(view); }

    public void setupIcon(View view) { applyButtonStyle(view); }

    // ---- app typeface ----

    public void applyFont(TextView textView) {
        AppUtils.applyTypeface(textView);
    }

    public void applyTypeface(TextView textView) { applyFont(textView); }

    // ---- misc ----

    /** The fragment manager for the screens' pager adapters. */
    public FragmentManager getPagerFragmentManager() {
        return getSupportFragmentManager();
    }

    public FragmentManager getPageFragmentManager() { return getPagerFragmentManager(); }

    /** 1 for the course categories (training, QuestionBank), whose files get per-file statistics; else 0. */
    public int getCategoryType(String category) {
        return "training".equalsIgnoreCase(category) || "QuestionBank".equalsIgnoreCase(category) ? 1 : 0;
    }

    /** Category of the module with this ModuleName or id ("Course" -> "training"). */
    public String getCategoryName(String moduleName) {
        return AppUtils.getCategory(moduleName);
    }

    public void setModuleId(String moduleId) {
        this.currentModuleId = moduleId;
    }

    /** Shows the drawable over the screen, growing and fading out. */
    public void showLikeAnimation(Activity activity, int drawableRes) {
        try {
            final FrameLayout content = activity.findViewById(android.R.id.content);
            final ImageView icon = new ImageView(activity);
            icon.setImageResource(drawableRes);
            content.addView(icon, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            icon.setScaleX(0.5f);
            icon.setScaleY(0.5f);
            icon.animate().scaleX(2f).scaleY(2f).alpha(0f).setDuration(800)
                    .withEndAction(() -> content.removeView(icon)).start();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public void playLikeAnimation(Activity activity, int drawableRes) { showLikeAnimation(activity, drawableRes); }

    public void applyDrawable(Activity activity, int drawableRes) { showLikeAnimation(activity, drawableRes); }

    public void setIcon(Activity activity, int drawableRes) { showLikeAnimation(activity, drawableRes); }

    /**
     * Copy of the image scaled down to at most MAX_IMAGE_SIZE pixels a side, as JPEG in the cache
     * folder; null when it cannot be decoded or written.
     */
    public File compressImage(File file, Activity activity) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_IMAGE_SIZE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            if (bitmap == null) {
                return null;
            }
            File compressed = new File(activity.getCacheDir(), "compressed_" + file.getName() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(compressed)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            bitmap.recycle();
            return compressed;
        } catch (Exception e) {
            Logger.logException(TAG, e);
            return null;
        }
    }
}
