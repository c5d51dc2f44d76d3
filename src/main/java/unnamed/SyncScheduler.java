package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.application.beans.FcmTuple;
import com.application.ui.service.OfflineSyncService;
import com.application.utils.ApplicationLoader;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

/**
 * Schedules the next run of OfflineSyncService.
 */
public class SyncScheduler {

    public static final String TAG = SyncScheduler.class.getSimpleName();

    /** Time from one offline sync run to the next. */
    public static final long SYNC_INTERVAL = AlarmManager.INTERVAL_FIFTEEN_MINUTES;

    /**
     * Sets one alarm that starts OfflineSyncService SYNC_INTERVAL from now (a foreground start on
     * API 26 and up, where the service shows its notification); a pending alarm is replaced.
     */
    public static void schedule(Context context) {
        try {
            Intent intent = new Intent(context, OfflineSyncService.class);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            PendingIntent pendingIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? PendingIntent.getForegroundService(context, 0, intent, flags)
                    : PendingIntent.getService(context, 0, intent, flags);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + SYNC_INTERVAL, pendingIntent);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /** remote-wipe-content push: deletes the pushed item (its BroadcastID) from the stored content, off the calling thread. */
    public static void scheduleWipe(final FcmTuple tuple) {
        AppUtils.executor.execute(new Runnable() {
            @Override
            public void run() {
                JsonArray broadcastIds = new JsonArray();
                broadcastIds.add(tuple.getBroadcastID());
                deleteBroadcasts(ApplicationLoader.getAppContext(), broadcastIds);
            }
        });
    }

    /** Deletes the stored broadcasts with these BroadcastIDs (modules meta DeletedBroadcasts). */
    public static void deleteBroadcasts(Context context, JsonArray broadcastIds) {
        try {
            for (JsonElement id : broadcastIds) {
                context.getContentResolver().delete(AttemptsContract.CONTENT_URI, "_broadcastid=?", new String[]{id.getAsString()});
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /** Marks the stored events with these BroadcastIDs as cancelled (modules meta CancelledEvents). */
    public static void cancelEvents(Context context, JsonArray broadcastIds) {
        try {
            ContentValues values = new ContentValues();
            values.put("_iscancelled", "true");
            for (JsonElement id : broadcastIds) {
                context.getContentResolver().update(AttemptsContract.CONTENT_URI, values, "_broadcastid=?", new String[]{id.getAsString()});
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }
}
