/*
 * A ProgressBar subclass whose three constructors forward unchanged, so its look and motion come
 * entirely from the style and attributes it is given.
 */
package com.application.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** Indeterminate loading spinner. */
public class ProgressWheel extends ProgressBar {
    public static final String TAG = ProgressWheel.class.getSimpleName();

    public ProgressWheel(Context context) {
        super(context);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressWheel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
