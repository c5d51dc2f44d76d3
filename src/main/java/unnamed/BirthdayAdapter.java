/*
 * Binds each row of a celebrations cursor into a RecyclerView item and reports taps.
 * onBindViewHolder moves the shared cursor to the row and reads every column through text, so the
 * cursor's position is state that all reads depend on. The wish and message buttons show only when
 * their constructor flag is set, and once the row's flag column is "1" they switch to their done
 * text and are disabled. Both buttons share one listener that passes the tapped view, the cursor
 * and the row's current position; a row tap goes to the row listener.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.squareup.picasso.Picasso;

/**
 * Rows of BirthdayActivity from the celebrations table: picture, name, channel and location, date,
 * subtitle, and the wish / message actions (shown when the configuration enables them; done once
 * is_wished / is_messaged is 1). A tap on an action goes to the item listener with the view, a
 * tap on the row to the row listener.
 */
public class BirthdayAdapter extends RecyclerView.Adapter<BirthdayAdapter.BirthdayViewHolder> {
    public static final String TAG = BirthdayAdapter.class.getSimpleName();

    public interface OnItemClickListener {
        void onItemClick(View v, Cursor cursor, int position);
    }

    public interface OnRowClickListener {
        void onRowClick(Cursor cursor, int position);
    }

    public Context context;
    public Cursor cursor;
    public boolean wishEnabled;
    public boolean messageEnabled;
    public OnItemClickListener onItemClickListener;
    public OnRowClickListener onRowClickListener;

    public BirthdayAdapter(Context context, Cursor cursor, boolean wishEnabled, boolean messageEnabled) {
        this.context = context;
        this.cursor = cursor;
        this.wishEnabled = wishEnabled;
        this.messageEnabled = messageEnabled;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnRowClickListener(OnRowClickListener onRowClickListener) {
        this.onRowClickListener = onRowClickListener;
    }

    @Override
    public int getItemCount() {
        // A null or closed cursor reports zero rows, so the list shows empty instead of reading a
        // closed cursor.
        return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
    }

    @Override
    public BirthdayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BirthdayViewHolder(LayoutInflater.from(context).inflate(R.layout.item_birthday, parent, false));
    }

    @Override
    public void onBindViewHolder(final BirthdayViewHolder holder, int position) {
        try {
            // text() reads at the cursor's current row, so this move must come before any read.
            cursor.moveToPosition(position);
            holder.nameView.setText(text("employee_name"));
            String channel = text("employee_channel"), location = text("employee_location");
            // Joins the two with ", " only when both are present: "Sales" and "North" give "Sales,
            // North"; an empty location gives "Sales"; both empty give an empty line.
            holder.placeView.setText(TextUtils.isEmpty(location) ? channel : TextUtils.isEmpty(channel) ? location : channel + ", " + location);
            holder.dateView.setText(text("employee_celebration_date"));
            holder.subtitleView.setText(text("celebration_subtitle"));
            String pictureUrl = text("profile_picture_url");
            if (!TextUtils.isEmpty(pictureUrl)) {
                Picasso.get().load(pictureUrl).into(holder.pictureView);
            } else {
                // Cancelling stops an earlier load started for this recycled view from replacing
                // the placeholder later.
                Picasso.get().cancelRequest(holder.pictureView);
                holder.pictureView.setImageResource(R.drawable.birthday_celebration);
            }
            // Only the exact text "1" counts as done; an empty, "0" or other value keeps the
            // action enabled.
            boolean wished = "1".equals(text("is_wished"));
            boolean messaged = "1".equals(text("is_messaged"));
            holder.wishView.setVisibility(wishEnabled ? View.VISIBLE : View.GONE);
            holder.wishView.setText(wished ? R.string.birthday_wished : R.string.birthday_wish);
            // A disabled action does not fire its click listener, so a done wish cannot be sent
            // again from this row.
            holder.wishView.setEnabled(!wished);
            holder.messageView.setVisibility(messageEnabled ? View.VISIBLE : View.GONE);
            holder.messageView.setText(messaged ? R.string.birthday_messaged : R.string.birthday_message);
            holder.messageView.setEnabled(!messaged);

            View.OnClickListener actionListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // The position is read at click time and may be RecyclerView.NO_POSITION
                        // (-1) during a layout change; the cursor is passed as is, not moved to
                        // that row, so the listener must position it.
                        onItemClickListener.onItemClick(v, cursor, holder.getAdapterPosition());
                    }
                }
            };
            holder.wishView.setOnClickListener(actionListener);
            holder.messageView.setOnClickListener(actionListener);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onRowClickListener != null) {
                        onRowClickListener.onRowClick(cursor, holder.getAdapterPosition());
                    }
                }
            });
        } catch (Exception e) {
            // A failing read leaves the row partly bound and is only logged.
            Logger.logException(TAG, e);
        }
    }

    /** The column's text at the cursor's row, "" when absent. */
    public String text(String column) {
        // A column the cursor lacks gives index -1, which getString rejects with an exception;
        // onBindViewHolder's catch logs it.
        String value = cursor.getString(cursor.getColumnIndex(column));
        return value == null ? "" : value;
    }

    public static class BirthdayViewHolder extends RecyclerView.ViewHolder {
        public ImageView pictureView;
        public TextView nameView, placeView, dateView, subtitleView, wishView, messageView;

        public BirthdayViewHolder(View view) {
            super(view);
            pictureView = view.findViewById(R.id.birthday_picture);
            nameView = view.findViewById(R.id.birthday_name);
            placeView = view.findViewById(R.id.birthday_place);
            dateView = view.findViewById(R.id.birthday_date);
            subtitleView = view.findViewById(R.id.birthday_subtitle);
            wishView = view.findViewById(R.id.txt_wish);
            messageView = view.findViewById(R.id.txt_message);
        }
    }
}
