package unnamed;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The row rule of HorizontalListDivider.
 */
public interface ListDivider {
    /** Asked per row whether its divider is left out. */
    interface VisibilityRule {
        boolean isDividerHidden(int position, RecyclerView parent);
    }
}
