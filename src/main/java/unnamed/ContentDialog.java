package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * A plain dialog without a title bar; the caller sets its content view and size.
 */
public class ContentDialog extends Dialog {
    public static final String TAG = ContentDialog.class.getSimpleName();

    public ContentDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
