/*
 * Forwards each scroll callback to the Callback unchanged. When scrolling settles, the room left
 * to scroll in each vertical direction decides whether onTopReached, onBottomReached or both fire.
 * Exceptions from the Callback, including a null Callback, are logged and do not reach
 * RecyclerView.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Passes a list's scroll events on to a Callback and tells it when a scroll comes to rest at the
 * top or at the bottom of the list.
 */
public class ScrollListener extends RecyclerView.OnScrollListener {
    public static final String TAG = ScrollListener.class.getSimpleName();

    public interface Callback {
        void onScrollStateChanged(RecyclerView recyclerView, int newState);

        void onScrolled(RecyclerView recyclerView, int dx, int dy);

        void onTopReached();

        void onBottomReached();
    }

    public Callback callback;

    public ScrollListener(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        try {
            callback.onScrollStateChanged(recyclerView, newState);
            // Checked only when the scroll settles, so each edge is reported once per settled
            // scroll rather than on every frame.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // -1 asks about scrolling up, so false means the first row is fully shown. A list
                // short enough to fit on screen cannot scroll either way, so both top and bottom
                // fire.
                if (!recyclerView.canScrollVertically(-1)) {
                    callback.onTopReached();
                }
                if (!recyclerView.canScrollVertically(1)) {
                    callback.onBottomReached();
                }
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        try {
            callback.onScrolled(recyclerView, dx, dy);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }
}
