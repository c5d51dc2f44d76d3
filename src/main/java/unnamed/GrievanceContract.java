package unnamed;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Content provider contract for the grievances table.
 */
public class GrievanceContract implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://com.application.sqlite.welspun.ApplicationDB/grievances");
}
