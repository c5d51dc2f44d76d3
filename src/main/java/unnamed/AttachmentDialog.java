package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * The grievance chat's "Camera / Gallery" chooser: a plain dialog without a title bar; the caller
 * sets its content view.
 */
public class AttachmentDialog extends Dialog {
    public static final String TAG = AttachmentDialog.class.getSimpleName();

    public AttachmentDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
