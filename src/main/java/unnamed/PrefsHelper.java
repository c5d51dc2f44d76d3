package unnamed;

import android.content.Context;

import com.application.utils.AppPreferences;

/** Plain string values kept in the app's preferences file (e.g. "ModuleMapping"). */
public class PrefsHelper {
    public static final String TAG = PrefsHelper.class.getSimpleName();

    /** The value stored under key, or null. */
    public static String getString(Context context, String key) {
        try {
            return context.getSharedPreferences(AppPreferences.PREFERENCES_NAME, Context.MODE_PRIVATE).getString(key, null);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return null;
    }

    public static void putString(Context context, String key, String value) {
        try {
            context.getSharedPreferences(AppPreferences.PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }
}
