/*
 * Shows a list of strings, one row per value; setData swaps the whole list and redraws every row.
 * Binding stores each value as its row's tag and attaches the one shared click listener. The
 * listener can therefore tell which value was tapped by reading the clicked view's tag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.application.R;

import java.util.ArrayList;

/**
 * The values an employee search found, one row each; a row is tagged with its value and its taps
 * go to the click listener given at construction.
 */
public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.ResultViewHolder> {
    public static final String TAG = SearchResultAdapter.class.getSimpleName();

    public Context context;
    public View.OnClickListener clickListener;
    /**
     * Starts empty and setData never makes it null, which lets getItemCount skip a null check.
     */
    public ArrayList<String> data = new ArrayList<>();

    public SearchResultAdapter(Context context, View.OnClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
    }

    public void setData(ArrayList<String> data) {
        // Null is replaced with an empty list. A list that is given is kept by reference, so later
        // edits by the caller appear only after another notify.
        this.data = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ResultViewHolder(LayoutInflater.from(context).inflate(R.layout.row_search_result, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ResultViewHolder holder, int position) {
        try {
            String value = data.get(position);
            holder.valueView.setText(value);
            // Set on every bind because holders are recycled; without it, a reused row would still
            // carry the previous value's tag.
            holder.itemView.setTag(value);
            holder.itemView.setOnClickListener(clickListener);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class ResultViewHolder extends RecyclerView.ViewHolder {
        public AppCompatTextView valueView;

        public ResultViewHolder(View itemView) {
            super(itemView);
            valueView = itemView.findViewById(R.id.search_result_text);
        }
    }
}
