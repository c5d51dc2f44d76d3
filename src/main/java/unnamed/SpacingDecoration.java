/*
 * Gives every list item except the last a bottom gap of spacing pixels and paints a horizontal bar
 * of the paint colour centred in that gap. The nested Builder turns two dimension resources into
 * pixel sizes and passes them, with its colour, to the constructor. getItemOffsets and onDraw
 * apply the same position test, so a bar is drawn only where a gap was reserved.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Space below every list item but the last, with a line of the builder's colour drawn in it.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {
    public static final String TAG = SpacingDecoration.class.getSimpleName();

    /**
     * Bottom gap in pixels reserved below each item except the last; 0 reserves nothing.
     */
    public int spacing;
    /**
     * Height in pixels of the drawn bar; when it is larger than spacing, the bar starts above the
     * item's bottom edge.
     */
    public int thickness;
    public Paint paint = new Paint();

    public SpacingDecoration(int spacing, int thickness, int color) {
        this.spacing = spacing;
        this.thickness = thickness;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Views without an adapter position and the last item get no gap: with 5 items, only
        // positions 0 to 3 get spacing.
        if (position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1) {
            outRect.set(0, 0, 0, spacing);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        try {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(child);
                if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1) {
                    continue;
                }
                // Centres the bar in the gap: with spacing 16 and thickness 2, the bar runs from 7
                // to 9 px below the child's bottom, leaving 7 px on each side; float division
                // keeps the half pixel when the difference is odd.
                float top = child.getBottom() + (spacing - thickness) / 2f;
                // The bar spans the list's width inside its left and right padding.
                canvas.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + thickness, paint);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /** new Builder(context).setColor(color), then setSize(spacing dimen, line dimen).build(). */
    public static class Builder extends DecorationBuilder.Base<Builder> {
        public int spacing;
        public int thickness;

        public Builder(Context context) {
            super(context);
        }

        /** Both sizes are dimension resources: the space between items and the line in it. */
        public Builder setSize(int spacingRes, int thicknessRes) {
            // Resources are converted to whole pixels for the current display; without setSize
            // both sizes stay 0, so no gap or bar appears.
            spacing = context.getResources().getDimensionPixelSize(spacingRes);
            thickness = context.getResources().getDimensionPixelSize(thicknessRes);
            return this;
        }

        public SpacingDecoration build() {
            // color is the field inherited from the base builder, filled by its setColor.
            return new SpacingDecoration(spacing, thickness, color);
        }
    }
}
