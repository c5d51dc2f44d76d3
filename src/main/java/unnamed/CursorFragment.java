/*
 * Base tab that lists the rows of a Cursor handed over from outside through onCursorLoaded. The
 * cursor can arrive before or after the view: onCreateView and onCursorLoaded both call
 * showCursor, which does nothing until the RecyclerView exists and otherwise refreshes the adapter
 * and switches between the list and the empty view. The inner adapter reads the fragment's cursor
 * field directly, so storing a new cursor and calling showCursor is all a refresh needs.
 * showsValue is the hook that decides whether the value column appears.
 */
package unnamed;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.squareup.picasso.Picasso;

/**
 * A tab of AwardWishesActivity: lists the award action rows (AwardActionsContract) the activity's
 * loader hands over in {@link #onCursorLoaded(Cursor)} — the employee's picture and name, and the
 * action's value (the message text) when {@link #showsValue()}.
 */
public class CursorFragment extends BaseFragment {
    public static final String TAG = CursorFragment.class.getSimpleName();

    public RecyclerView recyclerView;
    public TextView emptyView;
    /**
     * A null or closed cursor counts as no rows, both in showCursor and in the adapter.
     */
    public Cursor cursor;

    /** Whether rows show action_value (MessageFragment). */
    public boolean showsValue() {
        // False here, so rows show only the picture and the name.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_award_actions, container, false);
        try {
            recyclerView = view.findViewById(R.id.award_actions_list);
            emptyView = view.findViewById(R.id.award_actions_empty);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // Each new view gets a fresh adapter over the same cursor field.
            recyclerView.setAdapter(new ActionsAdapter());
            // Shows a cursor that arrived before the view existed.
            showCursor();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return view;
    }

    /** The loader's rows; shown at once when the view exists, else when it is created. */
    public void onCursorLoaded(Cursor cursor) {
        // Stored even while there is no view, so onCreateView can show it later.
        this.cursor = cursor;
        showCursor();
    }

    public void showCursor() {
        try {
            if (recyclerView == null) {
                return;
            }
            // This count decides only which of list and empty view is visible; the adapter counts
            // again itself.
            int count = cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
            recyclerView.getAdapter().notifyDataSetChanged();
            recyclerView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            emptyView.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public class ActionsAdapter extends RecyclerView.Adapter<ActionViewHolder> {

        @Override
        public int getItemCount() {
            return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
        }

        @Override
        public ActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ActionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_award_action, parent, false));
        }

        @Override
        public void onBindViewHolder(ActionViewHolder holder, int position) {
            try {
                // One cursor serves all rows, so it must be moved to this row before any column is
                // read; columns are looked up by name each time.
                cursor.moveToPosition(position);
                holder.nameView.setText(cursor.getString(cursor.getColumnIndex("employee_name")));
                String value = cursor.getString(cursor.getColumnIndex("action_value"));
                holder.valueView.setText(value);
                // Also hidden when the value is empty, so a row without a message takes no space.
                holder.valueView.setVisibility(showsValue() && !TextUtils.isEmpty(value) ? View.VISIBLE : View.GONE);
                String pictureUrl = cursor.getString(cursor.getColumnIndex("employee_picture_url"));
                if (!TextUtils.isEmpty(pictureUrl)) {
                    Picasso.get().load(pictureUrl).into(holder.pictureView);
                } else {
                    // Cancelling first stops an earlier load for a recycled holder from replacing
                    // the placeholder later.
                    Picasso.get().cancelRequest(holder.pictureView);
                    holder.pictureView.setImageResource(R.drawable.congratulate);
                }
            } catch (Exception e) {
                Logger.logException(TAG, e);
            }
        }
    }

    public static class ActionViewHolder extends RecyclerView.ViewHolder {
        public ImageView pictureView;
        public TextView nameView;
        public TextView valueView;

        public ActionViewHolder(View view) {
            super(view);
            pictureView = view.findViewById(R.id.award_action_picture);
            nameView = view.findViewById(R.id.award_action_name);
            valueView = view.findViewById(R.id.award_action_value);
        }
    }
}
