package unnamed;

/**
 * The course screen's progress baseline for the running app: the progress and quiz percentage
 * stored at its first load, whether either changed since, and whether the first load is still
 * going on.
 */
public class ProgressPrefs {
    public static final String TAG = ProgressPrefs.class.getSimpleName();

    private static ProgressPrefs instance;

    public boolean changed = false;
    public String progress = "0";
    public String quizPercentage = "0";
    public boolean firstLoad = true;

    public static synchronized ProgressPrefs getInstance() {
        if (instance == null) {
            instance = new ProgressPrefs();
        }
        return instance;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public String getQuizPercentage() {
        return quizPercentage;
    }

    public void setQuizPercentage(String quizPercentage) {
        this.quizPercentage = quizPercentage;
    }

    public boolean isFirstLoad() {
        return firstLoad;
    }

    public void setFirstLoad(boolean firstLoad) {
        this.firstLoad = firstLoad;
    }
}
