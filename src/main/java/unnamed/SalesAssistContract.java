package unnamed;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Content provider contract for the sales assist content table.
 */
public class SalesAssistContract implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://com.application.sqlite.welspun.ApplicationDB/salesAssist");
}
