/*
 * Builds a DividerDecoration that draws a single ColorDrawable as the divider. The Builder gathers
 * colour, pixel size, margins and rule. build then passes them to the constructor, which adapts
 * the ListDivider.VisibilityRule to DividerDecoration's own VisibilityRule.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A plain line divider of one colour (DividerDecoration), sized from a dimension resource, with
 * left/right margins in pixels and a ListDivider.VisibilityRule.
 */
public class HorizontalListDivider extends DividerDecoration {
    public static final String TAG = HorizontalListDivider.class.getSimpleName();

    public HorizontalListDivider(int color, int size, int leftMargin, int rightMargin, final ListDivider.VisibilityRule rule) {
        // A null rule stays null; otherwise each position's question is forwarded to
        // rule.isDividerHidden with the same position and parent.
        super(new ColorDrawable(color), null, size, leftMargin, rightMargin, rule == null ? null : new VisibilityRule() {
            @Override
            public boolean shouldHideDivider(int position, RecyclerView parent) {
                return rule.isDividerHidden(position, parent);
            }
        });
    }

    /** Builder(context).setColor(c).setSizeRes(R.dimen.x).setMargins(l, r).setVisibilityRule(rule).build(). */
    public static class Builder {
        public Context context;
        /**
         * Defaults to 0, which as an ARGB colour is fully transparent, so setColor is needed for a
         * visible line.
         */
        public int color;
        /**
         * One pixel unless setSizeRes is called.
         */
        public int size = 1;
        public int leftMargin, rightMargin;
        public ListDivider.VisibilityRule rule;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public Builder setSizeRes(int dimenRes) {
            // Converts the dimension to whole pixels for this context's density; for example 1dp
            // at density 2.0 gives 2.
            this.size = context.getResources().getDimensionPixelSize(dimenRes);
            return this;
        }

        public Builder setMargins(int left, int right) {
            this.leftMargin = left;
            this.rightMargin = right;
            return this;
        }

        public Builder setVisibilityRule(ListDivider.VisibilityRule rule) {
            this.rule = rule;
            return this;
        }

        public HorizontalListDivider build() {
            return new HorizontalListDivider(color, size, leftMargin, rightMargin, rule);
        }
    }
}
