package unnamed;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Content provider contract for the offline statistics report table.
 */
public class OfflineReportContract implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://com.application.sqlite.welspun.ApplicationDB/offlineReport");
}
