/*
 * Binds each SampleBean to one inflated row, filling its two text views. The list passed in is
 * held by reference, not copied, so the caller's changes to it show once the adapter is notified.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.beans.SampleBean;

import java.util.ArrayList;

/**
 * Rows of SampleBeans: ItemOne over ItemTwo.
 */
public class SampleAdapter extends RecyclerView.Adapter<SampleAdapter.SampleViewHolder> {
    public static final String TAG = SampleAdapter.class.getSimpleName();

    public Context context;
    public ArrayList<SampleBean> items;

    public SampleAdapter(Context context, ArrayList<SampleBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before any data arrives.
        return items == null ? 0 : items.size();
    }

    @Override
    public SampleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SampleViewHolder(LayoutInflater.from(context).inflate(R.layout.item_sample, parent, false));
    }

    @Override
    public void onBindViewHolder(SampleViewHolder holder, int position) {
        // A failing row is logged and skipped; a recycled holder then keeps the text of the item
        // it last showed.
        try {
            holder.itemOne.setText(items.get(position).getItemOne());
            holder.itemTwo.setText(items.get(position).getItemTwo());
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public static class SampleViewHolder extends RecyclerView.ViewHolder {
        public TextView itemOne;
        public TextView itemTwo;

        public SampleViewHolder(View view) {
            super(view);
            // Looked up once per holder, so binding does not search the view tree on every scroll.
            itemOne = view.findViewById(R.id.sample_item_one);
            itemTwo = view.findViewById(R.id.sample_item_two);
        }
    }
}
