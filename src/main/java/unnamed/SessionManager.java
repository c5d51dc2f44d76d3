package unnamed;

import android.content.Context;

/**
 * The session object DependencyFactory builds: a context and the preferences it keeps.
 */
public class SessionManager {
    public final Context context;
    public final PreferenceStore preferences;

    public SessionManager(Context context, PreferenceStore preferences) {
        this.context = context;
        this.preferences = preferences;
    }
}
