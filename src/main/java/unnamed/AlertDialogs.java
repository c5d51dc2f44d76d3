package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * The androidx AlertDialog under the name the detail screens use; AlertBuilder (and Builder) =
 * AlertDialog.Builder with the setters they call. setHeading/setCancelText/setNegativeText are
 * their spellings of setMessage.
 */
public class AlertDialogs extends AlertDialog {
    public static final String TAG = AlertDialogs.class.getSimpleName();

    public AlertDialogs(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setHeading(CharSequence message) { setMessage(message); }

    public void setCancelText(CharSequence message) { setMessage(message); }

    public void setNegativeText(CharSequence message) { setMessage(message); }

    public static class AlertBuilder {
        public final Context context;
        public final int themeResId;
        public CharSequence title, message, positiveText, negativeText;
        public DialogInterface.OnClickListener positiveListener, negativeListener;
        public View view;
        public boolean cancelable = true;

        public AlertBuilder(Context context) {
            this(context, 0);
        }

        public AlertBuilder(Context context, int themeResId) {
            this.context = context;
            this.themeResId = themeResId;
        }

        public AlertBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public AlertBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public AlertBuilder setView(View view) {
            this.view = view;
            return this;
        }

        public AlertBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public AlertBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public AlertBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public AlertDialogs create() {
            AlertDialogs dialog = new AlertDialogs(context, themeResId);
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.setView(view);
            dialog.setCancelable(cancelable);
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            return dialog;
        }

        public AlertDialogs show() {
            AlertDialogs dialog = create();
            dialog.show();
            return dialog;
        }
    }

    /** Same builder (DiscussionForumDetailsActivity). */
    public static class Builder extends AlertBuilder {
        public Builder(Context context) {
            super(context);
        }
    }
}
