package unnamed;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Content provider contract for the broadcast tags table.
 */
public class TagContract implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://com.application.sqlite.welspun.ApplicationDB/mobcastTags");
}
