/*
 * RecyclerView adapter that lists ChartItem titles in ascending sort-key order. It inflates one
 * item_text row per holder. Tapping a row passes that row's item to the owning ChartListActivity
 * through openChart. setItems copies the given items into the adapter's own list, sorts them and
 * redraws everything.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.ui.activity.ChartListActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ChartListAdapter extends RecyclerView.Adapter<ChartListAdapter.ItemViewHolder> {
    /**
     * The adapter's own list: setItems replaces its contents rather than the reference, so later
     * changes to the caller's list do not show here.
     */
    public ArrayList<ChartItem> items = new ArrayList<>();
    public LayoutInflater inflater;
    public ChartListActivity activity;

    public ChartListAdapter(ChartListActivity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public void setItems(ArrayList<ChartItem> items) {
        this.items.clear();
        this.items.addAll(items);
        // Sorts ascending by getSortKey, so row order depends only on the keys and not on the
        // order the caller supplied.
        Collections.sort(this.items, new Comparator<ChartItem>() {
            @Override
            public int compare(ChartItem o1, ChartItem o2) {
                return o1.getSortKey().compareTo(o2.getSortKey());
            }
        });
        // A full redraw is needed because clearing and sorting can move every row.
        notifyDataSetChanged();
    }

    /** Redraws the rows held. */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        try {
            // Held in a final local so the click listener opens the item bound at this position;
            // binding the holder again replaces the listener.
            final ChartItem chart = items.get(position);
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.openChart(chart);
                }
            });
            holder.titleView.setText(chart.getTitle());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            // attachToRoot is false because RecyclerView attaches the row view to the parent
            // itself.
            View view = inflater.inflate(R.layout.item_text, parent, false);
            return new ItemViewHolder(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout container;
        public AppCompatTextView titleView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            try {
                // Looks up the two child views once per holder, so binding a row only sets text
                // and a listener.
                container = (LinearLayout) itemView.findViewById(R.id.container);
                titleView = (AppCompatTextView) itemView.findViewById(R.id.titleView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
