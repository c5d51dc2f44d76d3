/*
 * Gives MenuDialog another type; its Builder keeps the parent builder's setup but creates a
 * PopupMenuDialog and runs it through the inherited fill, so both builders configure their dialogs
 * the same way.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

/**
 * The to-do screen's name for MenuDialog.
 */
public class PopupMenuDialog extends MenuDialog {
    public static final String TAG = PopupMenuDialog.class.getSimpleName();

    public PopupMenuDialog(Context context) {
        super(context);
    }

    public static class Builder extends MenuDialog.Builder {
        public Builder(Activity activity) {
            super(activity);
        }

        @Override
        public PopupMenuDialog build() {
            return fill(new PopupMenuDialog(activity));
        }
    }
}
