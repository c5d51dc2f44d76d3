/*
 * Reserves space under each RecyclerView row and paints a divider drawable into it, skipping rows
 * whose divider is hidden. getItemOffsets and onDraw both go through isHidden, so a row that gets
 * no bottom gap also gets no drawing. The drawable is placed right below the child's bottom
 * margin, inside the gap of height size. The Builder calls the constructor with zero margins and
 * no last-row drawable, and uses the adapter as the VisibilityRule only when it implements that
 * interface.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a divider of a fixed height under every row, indented by the left/right margins. A
 * VisibilityRule (the adapter, when it implements one) can hide the divider of single rows.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    public static final String TAG = DividerDecoration.class.getSimpleName();

    /** Asked per row whether its divider is left out. */
    public interface VisibilityRule {
        boolean shouldHideDivider(int position, RecyclerView parent);
    }

    public Drawable drawable;
    /** Divider under the last row; the normal one when null. */
    public Drawable lastDrawable;
    public int size;
    public int leftMargin;
    public int rightMargin;
    public VisibilityRule visibilityRule;

    public DividerDecoration(Drawable drawable, Drawable lastDrawable, int size, int leftMargin, int rightMargin, VisibilityRule visibilityRule) {
        this.drawable = drawable;
        this.lastDrawable = lastDrawable;
        this.size = size;
        this.leftMargin = leftMargin;
        this.rightMargin = rightMargin;
        this.visibilityRule = visibilityRule;
    }

    /**
     * A row counts as hidden when RecyclerView cannot map the view to an adapter position
     * (NO_POSITION) or when the rule asks for it; with no rule, every row that has a position gets
     * a divider.
     */
    public final boolean isHidden(int position, RecyclerView parent) {
        return position == RecyclerView.NO_POSITION
                || (visibilityRule != null && visibilityRule.shouldHideDivider(position, parent));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        try {
            // Only the bottom inset is set, to size pixels, so rows are pushed apart by exactly
            // the divider height; a hidden row keeps a zero gap.
            outRect.set(0, 0, 0, isHidden(parent.getChildAdapterPosition(view), parent) ? 0 : size);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        try {
            // The horizontal extent is the same for every divider: inside the RecyclerView's
            // padding, then narrowed by the margins. For example, width 1080, paddings of 16 each
            // and margins 24 and 0 give left 40 and right 1064.
            int left = parent.getPaddingLeft() + leftMargin;
            int right = parent.getWidth() - parent.getPaddingRight() - rightMargin;
            // The item count is read once for the last-row check. A missing adapter gives 0, and
            // rows with NO_POSITION are skipped before the check, so no row then takes
            // lastDrawable.
            int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
            // Only attached children are visited, so dividers are drawn just for rows currently
            // laid out.
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(child);
                if (isHidden(position, parent)) {
                    continue;
                }
                // lastDrawable is used only for the adapter's final position and only when set. If
                // the chosen drawable is null, nothing is drawn for that row, but getItemOffsets
                // still reserved its gap.
                Drawable divider = position == count - 1 && lastDrawable != null ? lastDrawable : drawable;
                if (divider == null) {
                    continue;
                }
                // Adding the child's bottom margin starts the divider below the margin, where the
                // space from getItemOffsets begins.
                int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
                divider.setBounds(left, top, right, top + size);
                divider.draw(canvas);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /** Builder(context).setDrawable(d).setSize(R.dimen.x).setAdapter(adapter).build(). */
    public static class Builder {
        public Context context;
        public Drawable drawable;
        /**
         * Stays 1 pixel when setSize is not called.
         */
        public int size = 1;
        public RecyclerView.Adapter adapter;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDrawable(Drawable drawable) {
            this.drawable = drawable;
            return this;
        }

        /** Height from a dimension resource. */
        public Builder setSize(int dimenRes) {
            // Converts the resource to whole pixels for the current density, using the context
            // given to the constructor.
            this.size = context.getResources().getDimensionPixelSize(dimenRes);
            return this;
        }

        /** The adapter's VisibilityRule is used when it implements one. */
        public Builder setAdapter(RecyclerView.Adapter adapter) {
            this.adapter = adapter;
            return this;
        }

        public DividerDecoration build() {
            // Margins are fixed at 0 and lastDrawable at null here; other values need the public
            // constructor. An adapter that does not implement VisibilityRule, or no adapter at
            // all, leaves every row's divider shown.
            return new DividerDecoration(drawable, null, size, 0, 0,
                    adapter instanceof VisibilityRule ? (VisibilityRule) adapter : null);
        }
    }
}
