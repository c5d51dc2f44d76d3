/*
 * Holds one lazily made instance that posts pushed items as system notifications and cancels all
 * of the app's shown ones. addNotification builds the tap target through NotificationHandle and
 * keys both the notification and its PendingIntent by broadcastId. clearAll, initialize and
 * refresh each just call clear.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.application.R;
import com.application.utils.ApplicationLoader;

/**
 * Singleton over the app's shown notifications; screens clear them once their content is set up.
 */
public class CacheManager {

    public static final String TAG = CacheManager.class.getSimpleName();

    /** Channel of the posted push notifications. */
    public static final String CHANNEL_ID = "my_channel_01";

    /**
     * Created on the first getInstance call; that method is synchronized so concurrent first calls
     * share one instance.
     */
    private static CacheManager instance;

    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    /**
     * Posts a pushed item as a system notification (id = broadcastId, so a later push of the same
     * item replaces it); tapping it opens the screen NotificationHandle builds for category and type.
     */
    public void addNotification(int broadcastId, int moduleId, String category, int type, String title, String message, String previewImage) {
        try {
            Context context = ApplicationLoader.getAppContext();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from API 26, where a notification without one is not shown.
            // Creating the same id again on later posts does not add a second channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_HIGH));
            }
            Intent intent = new NotificationHandle(context, broadcastId, moduleId, category, type).buildIntent();
            // NEW_TASK is needed to start an activity from the application context. CLEAR_TOP
            // brings an existing instance of the target forward and closes the activities above
            // it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The request code is broadcastId, so each item keeps its own PendingIntent.
            // FLAG_UPDATE_CURRENT puts the newest intent's extras into one that already exists.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, broadcastId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.stat_notify_chat)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setContentIntent(pendingIntent);
            notificationManager.notify(broadcastId, builder.build());
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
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
