package unnamed;

/** App-wide flags kept for the running process. */
public class AppState {
    public static final String TAG = AppState.class.getSimpleName();

    /** Set when the home screen has stored a new module list. */
    public static boolean modulesUpdated = false;

    public static void setModulesUpdated(boolean updated) {
        modulesUpdated = updated;
    }
}
