package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;

/**
 * The forum's name for MenuDialog (its Builder chains to a ChooserDialog), with two additions: setFullScreen(true) spans the screen's width
 * at its bottom, and the dismiss listener it is given is told from onStop (a DialogFragment that
 * shows this dialog owns the dialog's own dismiss listener).
 */
public class ChooserDialog extends MenuDialog {
    public static final String TAG = ChooserDialog.class.getSimpleName();

    public boolean fullScreen;
    public OnDismissListener dismissListener;

    public ChooserDialog(Context context) {
        super(context);
    }

    /** true: the dialog spans the screen's width at its bottom. */
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (fullScreen) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            getWindow().setGravity(Gravity.BOTTOM);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (dismissListener != null) {
            dismissListener.onDismiss(this);
        }
    }

    public static class Builder extends MenuDialog.Builder {
        public Builder(Activity activity) {
            super(activity);
        }

        @Override
        public Builder setIcon(Drawable icon) {
            super.setIcon(icon);
            return this;
        }

        @Override
        public Builder setTitle(CharSequence title) {
            super.setTitle(title);
            return this;
        }

        @Override
        public Builder setMenu(int menuRes) {
            super.setMenu(menuRes);
            return this;
        }

        @Override
        public ChooserDialog build() {
            return fill(new ChooserDialog(activity));
        }
    }
}
