/*
 * Passes creation, binding, view types and count straight to the wrapped adapter, so positions map
 * one to one. The constructor registers an observer on the wrapped adapter that re-sends each
 * change it reports as the same notification from this adapter. That keeps a RecyclerView that
 * only observes the wrapper in step with the wrapped data. Nothing here unregisters that observer.
 */
package unnamed;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter that shows the wrapped adapter's items unchanged and passes its change notifications
 * on, so a list can be wrapped (and the wrappers stacked) without changing what it shows.
 */
public class HeaderAdapterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = HeaderAdapterWrapper.class.getSimpleName();

    public RecyclerView.Adapter<RecyclerView.ViewHolder> wrapped;

    @SuppressWarnings("unchecked")
    public HeaderAdapterWrapper(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        // The cast only widens the holder type; holders made by wrapped are handed back to it
        // unchanged in onBindViewHolder.
        wrapped = (RecyclerView.Adapter<RecyclerView.ViewHolder>) adapter;
        wrapped.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // A full change from wrapped becomes a full change here, so the RecyclerView
                // rebinds every row.
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyItemMoved(fromPosition, toPosition);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return wrapped.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        wrapped.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        // View types pass through so RecyclerView recycles holders only between rows of the same
        // wrapped type.
        return wrapped.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return wrapped.getItemCount();
    }
}
