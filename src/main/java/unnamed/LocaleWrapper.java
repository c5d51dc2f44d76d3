package unnamed;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/** Wraps a base context so its resources use the app locale (used in attachBaseContext). */
public class LocaleWrapper {

    public static final String TAG = LocaleWrapper.class.getSimpleName();

    public static Context wrap(Context base) {
        try {
            Configuration config = new Configuration(base.getResources().getConfiguration());
            config.setLocale(Locale.getDefault());
            return base.createConfigurationContext(config);
        } catch (Exception e) {
            Logger.logException(TAG, e);
            return base;
        }
    }
}
