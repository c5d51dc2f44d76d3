/*
 * Shows a list of strings, one per item_category row, and passes a tap on each row to a single
 * listener set by the screen. The list is the caller's own, not a copy, so a change to it shows
 * only after a notify call.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.application.R;

import java.util.ArrayList;

/**
 * List of category names; a tap on a row (its root view, R.id.layout_item) goes to the
 * OnItemClickListener with the row's position.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    public static final String TAG = CategoryAdapter.class.getSimpleName();

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public Context context;
    public ArrayList<String> categories;
    public OnItemClickListener listener;

    public CategoryAdapter(Context context, ArrayList<String> categories) {
        this.context = context;
        this.categories = categories;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return categories == null ? 0 : categories.size();
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(context).inflate(R.layout.item_category, parent, false));
    }

    @Override
    public void onBindViewHolder(final CategoryViewHolder holder, int position) {
        try {
            holder.nameView.setText(categories.get(position));
            // The listener is set again on every bind, so a recycled row never reports its earlier
            // item.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Read at tap time because rows may have moved since the bind; NO_POSITION
                    // means the row is being removed, so the tap is dropped.
                    int adapterPosition = holder.getAdapterPosition();
                    if (listener != null && adapterPosition != RecyclerView.NO_POSITION) {
                        listener.onItemClick(view, adapterPosition);
                    }
                }
            });
        } catch (Exception e) {
            // A failed bind is logged, and the row keeps the text it had before.
            Logger.logException(TAG, e);
        }
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;

        public CategoryViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.category_name);
        }
    }
}
