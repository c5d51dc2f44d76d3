/*
 * Builds a LineDividerDecoration through a Builder. The setters record resource ids, colour,
 * margins and a visibility rule. build() turns these into drawables and a thickness and hands
 * everything to the DividerDecoration constructor, which does the drawing.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * A one-pixel line divider: a drawable, or a plain line of the given colour when no drawable is
 * set; optional left/right margins (pixels) and a visibility rule.
 */
public class LineDividerDecoration extends DividerDecoration {
    public static final String TAG = LineDividerDecoration.class.getSimpleName();

    public LineDividerDecoration(Drawable drawable, Drawable lastDrawable, int size, int leftMargin, int rightMargin, VisibilityRule visibilityRule) {
        super(drawable, lastDrawable, size, leftMargin, rightMargin, visibilityRule);
    }

    public static class Builder {
        public Context context;
        public int color;
        public int drawableRes;
        public int lastDrawableRes;
        public int leftMargin;
        public int rightMargin;
        public VisibilityRule visibilityRule;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder color(int color) {
            this.color = color;
            return this;
        }

        /**
         * Sets only the row divider; a last-row drawable set earlier through dividerDrawables
         * stays in place.
         */
        public Builder drawable(int drawableRes) {
            this.drawableRes = drawableRes;
            return this;
        }

        /** Divider between rows and divider under the last row. */
        public Builder dividerDrawables(int drawableRes, int lastDrawableRes) {
            this.drawableRes = drawableRes;
            this.lastDrawableRes = lastDrawableRes;
            return this;
        }

        public Builder margin(int left, int right) {
            this.leftMargin = left;
            this.rightMargin = right;
            return this;
        }

        public Builder visibilityRule(VisibilityRule visibilityRule) {
            this.visibilityRule = visibilityRule;
            return this;
        }

        public LineDividerDecoration build() {
            // A drawable resource takes priority over the colour. The colour is only used when no
            // resource id (0) was given, and then it becomes a ColorDrawable.
            Drawable drawable = drawableRes != 0 ? ContextCompat.getDrawable(context, drawableRes) : new ColorDrawable(color);
            // When no last-row resource is given, null is passed on, and DividerDecoration decides
            // what that means.
            Drawable last = lastDrawableRes != 0 ? ContextCompat.getDrawable(context, lastDrawableRes) : null;
            // Thickness is the display density rounded, with a minimum of 1 px: density 2.625
            // gives 3 px, 0.75 rounds to 1 px, and anything that rounds to 0 is raised to 1.
            int size = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
            return new LineDividerDecoration(drawable, last, size, leftMargin, rightMargin, visibilityRule);
        }
    }
}
