/*
 * Shows a list of CustomLeaders rows in a RecyclerView. setData copies the given list and redraws.
 * onCreateViewHolder inflates one row layout, and its holder looks up the five views once.
 * onBindViewHolder fills those views from the leader at the position. The row click is wired once
 * per holder and passes the holder's current adapter position to whatever listener is set at tap
 * time, so setOnItemClickListener may be called before or after rows exist.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.beans.CustomLeaders;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Rows of a custom leaderboard in the order given: rank, picture, Title1 and Title2 (the columns
 * under HeaderTitle1 and HeaderTitle2) and Points (under HeaderTitle3). A tap goes to the
 * listener with the row's position.
 */
public class LeaderboardAdapter extends RecyclerView.Adapter<LeaderboardAdapter.LeaderViewHolder> {
    public static final String TAG = LeaderboardAdapter.class.getSimpleName();

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public Activity activity;
    public LayoutInflater inflater;
    public ArrayList<CustomLeaders> leaders = new ArrayList<>();
    public String listType = "";
    public OnItemClickListener onItemClickListener;

    public LeaderboardAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    public void setData(ArrayList<CustomLeaders> leaders, String listType) {
        // The copy means later changes to the caller's list don't reach the rows until setData is
        // called again; notifyDataSetChanged then rebinds every visible row.
        this.leaders = new ArrayList<>(leaders);
        this.listType = listType;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return leaders.size();
    }

    @Override
    public LeaderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LeaderViewHolder(inflater.inflate(R.layout.item_leaderboard, parent, false));
    }

    @Override
    public void onBindViewHolder(LeaderViewHolder holder, int position) {
        try {
            CustomLeaders leader = leaders.get(position);
            holder.rankView.setText(leader.getRank());
            holder.title1View.setText(leader.getTitle1());
            holder.title2View.setText(leader.getTitle2());
            // Title2 is hidden when null or empty, so a one-line row doesn't keep a blank second
            // line. It is set VISIBLE again otherwise because holders are reused across rows.
            holder.title2View.setVisibility(TextUtils.isEmpty(leader.getTitle2()) ? View.GONE : View.VISIBLE);
            holder.pointsView.setText(leader.getPoints());
            // With a URL, Picasso shows the blank user image while loading and on failure. Without
            // one, the same image is set directly, so a recycled row doesn't keep the previous
            // leader's picture.
            if (!TextUtils.isEmpty(leader.getImageUrl()))
                Picasso.get().load(leader.getImageUrl()).placeholder(R.drawable.blank_user_img).error(R.drawable.blank_user_img).into(holder.imageView);
            else
                holder.imageView.setImageResource(R.drawable.blank_user_img);
        } catch (Exception e) {
            // Any exception while binding is logged and leaves the row partly filled instead of
            // crashing the list.
            Logger.logException(TAG, e);
        }
    }

    public class LeaderViewHolder extends RecyclerView.ViewHolder {
        public AppCompatTextView rankView, title1View, title2View, pointsView;
        public ImageView imageView;

        public LeaderViewHolder(View itemView) {
            super(itemView);
            rankView = itemView.findViewById(R.id.leader_rank);
            imageView = itemView.findViewById(R.id.leader_image);
            title1View = itemView.findViewById(R.id.leader_title1);
            title2View = itemView.findViewById(R.id.leader_title2);
            pointsView = itemView.findViewById(R.id.leader_points);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so it stays current after inserts or
                    // removals. It can be RecyclerView.NO_POSITION while the row is being removed,
                    // and the listener gets it unchecked.
                    if (onItemClickListener != null)
                        onItemClickListener.onItemClick(v, getAdapterPosition());
                }
            });
        }
    }
}
