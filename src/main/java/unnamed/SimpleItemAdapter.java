/*
 * Binds each SimpleItem's text and a checked or unchecked radio image to its row. The adapter
 * never changes selection itself; it only passes the tapped view and position to the
 * OnItemSelectListener. The radio images redraw only when the listener updates the items from
 * getItems and notifies the adapter.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.beans.SimpleItem;

import java.util.ArrayList;

/**
 * Radio list of SimpleItems: each row shows its text and whether it is selected. A tap is passed
 * to the OnItemSelectListener, which decides the selection.
 */
public class SimpleItemAdapter extends RecyclerView.Adapter<SimpleItemAdapter.ItemViewHolder> {
    public static final String TAG = SimpleItemAdapter.class.getSimpleName();

    public interface OnItemSelectListener {
        void onItemSelected(View view, int position);
    }

    public Context context;
    public ArrayList<SimpleItem> items;
    public OnItemSelectListener listener;

    public SimpleItemAdapter(Context context, ArrayList<SimpleItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the adapter's own list, not a copy, so selection changes made through it are what
     * the next bind draws.
     */
    public ArrayList<SimpleItem> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before the items are known.
        return items == null ? 0 : items.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_simple_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        try {
            SimpleItem item = items.get(position);
            holder.textView.setText(item.getmString());
            // Drawn from the item's flag on each bind, so a recycled row shows its current item's
            // state rather than the state of the item it last held.
            holder.radioView.setImageResource(item.isSelected() ? R.drawable.radio_checked_img : R.drawable.radio_normal_img);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Read at tap time instead of capturing the bound position, which goes stale
                    // after items are inserted or removed without a full rebind. NO_POSITION means
                    // the holder is being removed or awaits layout, and such a tap is ignored.
                    int adapterPosition = holder.getAdapterPosition();
                    // Taps are dropped while no listener is set; the listener is read on each tap,
                    // so setting it after binding still takes effect.
                    if (listener != null && adapterPosition != RecyclerView.NO_POSITION) {
                        listener.onItemSelected(view, adapterPosition);
                    }
                }
            });
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView radioView;
        public TextView textView;

        public ItemViewHolder(View view) {
            super(view);
            radioView = view.findViewById(R.id.simple_item_radio);
            textView = view.findViewById(R.id.simple_item_text);
        }
    }
}
