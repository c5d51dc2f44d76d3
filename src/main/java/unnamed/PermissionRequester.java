package unnamed;

import android.app.Activity;

/** Alias of {@link PermissionHelper} under the name VideoDetailActivity uses. */
public class PermissionRequester extends PermissionHelper {

    public PermissionRequester(Activity context) {
        super(context);
    }

    public static PermissionRequester getInstance(Activity context) { return new PermissionRequester(context); }
}
