package unnamed;

import android.app.NotificationManager;
import android.content.Context;

import com.application.utils.ApplicationLoader;

/**
 * Singleton over the app's shown notifications; screens clear them once their content is set up.
 */
public class CacheManager {

    public static final String TAG = CacheManager.class.getSimpleName();

    private static CacheManager instance;

    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    /** Cancels the notifications the app has shown. */
    public void clear() {
        try {
            NotificationManager notificationManager = (NotificationManager) ApplicationLoader.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public void clearAll() { clear(); }

    public void initialize() { clear(); }

    public void refresh() { clear(); }
}
