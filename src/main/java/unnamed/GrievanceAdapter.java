/*
 * Binds a list of Grievance beans to RecyclerView rows inflated from item_grievance, one row per
 * element. Each holder looks up its four text views once when created, and each bind fills them
 * from the element at that position. A click goes to onItemClickListener, which is read when the
 * click happens, so it can be set before or after rows are bound. The list is kept by reference,
 * so the caller must notify the adapter after changing it.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.beans.Grievance;

import java.util.ArrayList;

/**
 * The employee's grievance tickets: title, status, last chat and its time; a tap on a row is
 * reported to the OnItemClickListener with its position.
 */
public class GrievanceAdapter extends RecyclerView.Adapter<GrievanceAdapter.GrievanceViewHolder> {
    public static final String TAG = GrievanceAdapter.class.getSimpleName();

    public Activity activity;
    /**
     * The rows shown, in order; null counts as zero rows.
     */
    public ArrayList<Grievance> grievances;
    /**
     * Null until setOnItemClickListener is called; row clicks are dropped while it is null.
     */
    public OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public GrievanceAdapter(Activity activity, ArrayList<Grievance> grievances) {
        this.activity = activity;
        this.grievances = grievances;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public GrievanceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false so the row gets the RecyclerView's layout params while
        // RecyclerView itself adds the view.
        return new GrievanceViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_grievance, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final GrievanceViewHolder holder, int position) {
        try {
            Grievance grievance = grievances.get(position);
            holder.titleView.setText(grievance.getmTitle());
            holder.statusView.setText(grievance.getmGrievanceStatus());
            holder.chatView.setText(grievance.getmChatResponse());
            // Set on every bind, both ways, because holders are recycled: a row without chat would
            // otherwise keep VISIBLE from an earlier item, and GONE frees its space.
            holder.chatView.setVisibility(TextUtils.isEmpty(grievance.getmChatResponse()) ? View.GONE : View.VISIBLE);
            holder.timeView.setText(grievance.getmTime());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured at bind, since items
                    // may have moved; NO_POSITION, as for a row being removed, drops the click.
                    if (onItemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                    }
                }
            });
        } catch (Exception e) {
            // A failing element is logged, and its row stays partly bound, possibly still showing
            // an earlier item's text.
            Logger.logException(TAG, e);
        }
    }

    @Override
    public int getItemCount() {
        return grievances == null ? 0 : grievances.size();
    }

    public static class GrievanceViewHolder extends RecyclerView.ViewHolder {
        public AppCompatTextView titleView, statusView, chatView, timeView;

        public GrievanceViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.grievance_title);
            statusView = itemView.findViewById(R.id.grievance_status);
            chatView = itemView.findViewById(R.id.grievance_last_chat);
            timeView = itemView.findViewById(R.id.grievance_time);
        }
    }
}
