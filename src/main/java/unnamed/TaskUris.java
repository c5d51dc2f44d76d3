package unnamed;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Content provider contract for the task table.
 */
public class TaskUris implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://com.application.sqlite.welspun.ApplicationDB/tasks");
}
