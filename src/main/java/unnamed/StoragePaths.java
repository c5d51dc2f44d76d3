package unnamed;

import android.os.Environment;

/**
 * Storage folder names and the app's absolute storage directories (deleted on logout/reset).
 */
public class StoragePaths {

    public static final String TAG = StoragePaths.class.getSimpleName();

    /** Sub-folder of the public Pictures directory for captured images. */
    public static final String IMAGE_DIRECTORY_NAME = "Application";
    public static final String IMAGE_DIRECTORY = IMAGE_DIRECTORY_NAME;
    public static final String IMAGE_FOLDER_NAME = IMAGE_DIRECTORY_NAME;
    public static final String FOLDER_NAME = IMAGE_DIRECTORY_NAME;
    public static final String CHAT_DIRECTORY = IMAGE_DIRECTORY_NAME;
    public static final String CHAT_DIRECTORY_NAME = IMAGE_DIRECTORY_NAME;

    /** Root of the app's files on external storage; the per-type file folders live under it. */
    public static String rootDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.Application";
    public static String contentFolder = rootDirectory + "/content";
    public static String notificationFolder = rootDirectory + "/notification";
    public static String frontendDir = rootDirectory + "/frontend";
    public static String backendDir = rootDirectory + "/backend";
}
