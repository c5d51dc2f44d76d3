/*
 * Binds a list of NotificationCenter beans to notification rows and passes row taps to an optional
 * listener. onCreateViewHolder inflates a row, and its holder finds the views and wires the tap.
 * onBindViewHolder then fills those views for the item at each position. Each bind writes every
 * view state in both branches, because recycled rows keep whatever the previous item set.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.beans.NotificationCenter;

import java.util.ArrayList;

/**
 * Rows of the notification centre: the day header on the first row of a day, title, message,
 * module (or tag path), time and an unread mark. A tap on a row (id rl_notification_item) goes to
 * the listener with the row's position.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {
    public static final String TAG = NotificationAdapter.class.getSimpleName();

    public Context context;
    /**
     * Held by reference, not copied; it may be null, which getItemCount treats as an empty list.
     */
    public ArrayList<NotificationCenter> notifications;
    /**
     * Read at tap time, so a listener set after rows exist still receives their taps.
     */
    public NotificationClickListener clickListener;

    public interface NotificationClickListener {
        void onItemClick(View view, int position);
    }

    public NotificationAdapter(Context context, ArrayList<NotificationCenter> notifications) {
        this.context = context;
        this.notifications = notifications;
    }

    /**
     * Only swaps the reference and makes no notify call, so the caller has to tell the adapter the
     * data changed before rows redraw.
     */
    public void setNotifications(ArrayList<NotificationCenter> notifications) {
        this.notifications = notifications;
    }

    public void setOnItemClickListener(NotificationClickListener listener) {
        this.clickListener = listener;
    }

    @NonNull
    @Override
    public NotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NotificationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationViewHolder holder, int position) {
        // Any failure while binding is logged and leaves the row showing whatever it held before.
        try {
            NotificationCenter notification = notifications.get(position);
            if (TextUtils.isEmpty(notification.getmHeader())) {
                holder.headerView.setVisibility(View.GONE);
            } else {
                holder.headerView.setText(notification.getmHeader());
                holder.headerView.setVisibility(View.VISIBLE);
            }
            holder.titleView.setText(notification.getmTitle());
            holder.messageView.setText(notification.getmMessage());
            // A non-empty tag path is shown; an empty or null one falls back to the display module
            // name.
            holder.moduleView.setText(TextUtils.isEmpty(notification.getmTagHierarchy()) ? notification.getmDisplayModuleName() : notification.getmTagHierarchy());
            // Same fallback for the time: the newer time string if non-empty, otherwise the plain
            // time.
            holder.timeView.setText(TextUtils.isEmpty(notification.getmTimeNew()) ? notification.getmTime() : notification.getmTimeNew());
            holder.titleView.setTypeface(null, notification.isRead() ? Typeface.NORMAL : Typeface.BOLD);
            // INVISIBLE rather than GONE keeps the mark's space in the layout for read rows.
            holder.unreadView.setVisibility(notification.isRead() ? View.INVISIBLE : View.VISIBLE);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    @Override
    public int getItemCount() {
        return notifications == null ? 0 : notifications.size();
    }

    /**
     * Non-static so the click handler can reach the adapter's current listener.
     */
    public class NotificationViewHolder extends RecyclerView.ViewHolder {
        public View itemLayout, unreadView;
        public AppCompatTextView headerView, titleView, messageView, moduleView, timeView;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.rl_notification_item);
            unreadView = itemView.findViewById(R.id.notification_unread);
            headerView = itemView.findViewById(R.id.notification_header);
            titleView = itemView.findViewById(R.id.notification_title);
            messageView = itemView.findViewById(R.id.notification_message);
            moduleView = itemView.findViewById(R.id.notification_module);
            timeView = itemView.findViewById(R.id.notification_time);
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is
                        // being removed or is not yet laid out, and the listener receives that
                        // value unchanged.
                        clickListener.onItemClick(view, getAdapterPosition());
                    }
                }
            });
        }
    }
}
