package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * Own copy of the com.afollestad.materialdialogs.MaterialDialog API (material-dialogs 0.9.6.0,
 * built on the old support library) over the androidx AlertDialog: Builder with title, content,
 * up to three buttons, colours, typefaces and a custom view; DialogListener = MaterialDialog's
 * ButtonCallback. A button click goes to the listener, then the dialog closes.
 */
public class AlertDialog2 extends AlertDialog {
    public static final String TAG = AlertDialog2.class.getSimpleName();

    public final Builder builder;
    public View customView;

    protected AlertDialog2(Builder builder) {
        super(builder.context);
        this.builder = builder;
        try {
            setTitle(builder.title);
            setMessage(builder.content);
            setCancelable(builder.cancelable);
            customView = builder.customView;
            if (customView != null) {
                if (builder.wrapInScrollView) {
                    ScrollView scrollView = new ScrollView(builder.context);
                    scrollView.addView(customView);
                    setView(scrollView);
                } else {
                    setView(customView);
                }
            }
            addButton(BUTTON_POSITIVE, builder.positiveText);
            addButton(BUTTON_NEGATIVE, builder.negativeText);
            addButton(BUTTON_NEUTRAL, builder.neutralText);
            setOnShowListener(dialog -> applyStyle());
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    private void addButton(int which, CharSequence text) {
        if (text != null) {
            // the dialog closes after the listener ran (MaterialDialog's autoDismiss)
            setButton(which, text, (dialog, clicked) -> onButtonClicked(clicked));
        }
    }

    /** Colours and typefaces of the shown dialog's views. */
    private void applyStyle() {
        try {
            style(findViewById(androidx.appcompat.R.id.alertTitle), builder.titleColor, builder.titleTypeface);
            style(findViewById(android.R.id.message), builder.contentColor, builder.contentTypeface);
            style(getButton(BUTTON_POSITIVE), builder.positiveColor, builder.titleTypeface);
            style(getButton(BUTTON_NEGATIVE), builder.negativeColor, builder.titleTypeface);
            style(getButton(BUTTON_NEUTRAL), 0, builder.titleTypeface);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    private static void style(TextView view, int color, Typeface typeface) {
        if (view == null) {
            return;
        }
        if (color != 0) {
            view.setTextColor(color);
        }
        if (typeface != null) {
            view.setTypeface(typeface);
        }
    }

    private void onButtonClicked(int which) {
        if (builder.callback == null) {
            return;
        }
        if (which == BUTTON_POSITIVE) {
            builder.callback.onPositive(this);
        } else if (which == BUTTON_NEGATIVE) {
            builder.callback.onNegative(this);
        } else {
            builder.callback.onNeutral(this);
        }
    }

    /** The inflated custom view, or null. */
    public View getCustomView() {
        return customView;
    }

    public View getView() { return getCustomView(); }

    /** MaterialDialog.ButtonCallback. */
    public abstract static class DialogListener {

        public void onPositive(AlertDialog2 dialog) {
        }

        public void onNegative(AlertDialog2 dialog) {
        }

        public void onNeutral(AlertDialog2 dialog) {
        }
    }

    /** MaterialDialog.Builder; the set... names are the screens' spellings of the same setters. */
    public static class Builder {
        public final Context context;
        public CharSequence title, content, positiveText, negativeText, neutralText;
        public int titleColor, contentColor, positiveColor, negativeColor;
        public Typeface titleTypeface, contentTypeface;
        public View customView;
        public boolean wrapInScrollView;
        public boolean cancelable = true;
        public DialogListener callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(CharSequence title) { return title(title); }

        public Builder titleColor(int color) {
            this.titleColor = color;
            return this;
        }

        public Builder setTitleColor(int color) { return titleColor(color); }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder setContent(CharSequence content) { return content(content); }

        public Builder setMessage(CharSequence content) { return content(content); }

        public Builder contentColor(int color) {
            this.contentColor = color;
            return this;
        }

        public Builder setContentColor(int color) { return contentColor(color); }

        public Builder positiveText(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        public Builder setPositiveText(CharSequence text) { return positiveText(text); }

        public Builder setPositiveButton(CharSequence text) { return positiveText(text); }

        public Builder negativeText(CharSequence text) {
            this.negativeText = text;
            return this;
        }

        public Builder setNegativeText(CharSequence text) { return negativeText(text); }

        public Builder setNegativeButton(CharSequence text) { return negativeText(text); }

        public Builder neutralText(CharSequence text) {
            this.neutralText = text;
            return this;
        }

        public Builder setNeutralText(CharSequence text) { return neutralText(text); }

        public Builder positiveColor(int color) {
            this.positiveColor = color;
            return this;
        }

        public Builder setPositiveColor(int color) { return positiveColor(color); }

        public Builder negativeColor(int color) {
            this.negativeColor = color;
            return this;
        }

        public Builder setNegativeColor(int color) { return negativeColor(color); }

        /** Typeface of the title and the buttons, and of the content. */
        public Builder typeface(Typeface titleAndActions, Typeface content) {
            this.titleTypeface = titleAndActions;
            this.contentTypeface = content;
            return this;
        }

        public Builder titleFont(Typeface typeface) { return typeface(typeface, contentTypeface); }

        public Builder titleTypeface(Typeface typeface) { return typeface(typeface, contentTypeface); }

        public Builder setTitleTypeface(Typeface typeface) { return typeface(typeface, contentTypeface); }

        public Builder positiveFont(Typeface typeface) { return typeface(typeface, contentTypeface); }

        public Builder setPositiveTypeface(Typeface typeface) { return typeface(typeface, contentTypeface); }

        public Builder setNegativeTypeface(Typeface typeface) { return typeface(typeface, contentTypeface); }

        public Builder setNeutralTypeface(Typeface typeface) { return typeface(typeface, contentTypeface); }

        public Builder contentFont(Typeface typeface) { return typeface(titleTypeface, typeface); }

        public Builder contentTypeface(Typeface typeface) { return typeface(titleTypeface, typeface); }

        public Builder setContentTypeface(Typeface typeface) { return typeface(titleTypeface, typeface); }

        public Builder callback(DialogListener callback) {
            this.callback = callback;
            return this;
        }

        public Builder setCallback(DialogListener callback) { return callback(callback); }

        public Builder setDialogListener(DialogListener callback) { return callback(callback); }

        public Builder listener(DialogListener callback) { return callback(callback); }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCancelable(boolean cancelable) { return cancelable(cancelable); }

        /** A view shown below the title (getCustomView() returns it). */
        public Builder customView(View view, boolean wrapInScrollView) {
            this.customView = view;
            this.wrapInScrollView = wrapInScrollView;
            return this;
        }

        public Builder customView(int layoutRes, boolean wrapInScrollView) {
            return customView(LayoutInflater.from(context).inflate(layoutRes, null), wrapInScrollView);
        }

        public Builder setLayout(int layoutRes, boolean wrapInScrollView) { return customView(layoutRes, wrapInScrollView); }

        public AlertDialog2 build() {
            return new AlertDialog2(this);
        }

        public AlertDialog2 show() {
            AlertDialog2 dialog = build();
            dialog.show();
            return dialog;
        }
    }

    /** The AlertDialog.Builder-named form (BirthdayActivity). */
    public static class AlertBuilder extends Builder {
        public AlertBuilder(Context context) {
            super(context);
        }

        public AlertBuilder setView(View view) {
            customView(view, false);
            return this;
        }

        public AlertDialog2 create() { return build(); }
    }
}
