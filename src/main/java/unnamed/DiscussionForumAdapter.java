/*
 * RecyclerView adapter over forum topics shared by two screens and chosen by mode: 2 sends taps
 * and paging to DiscussionForumSearchActivity, and any other value sends them to
 * DiscussionForumActivity, by casting the activity. The screen owns the list and passes it to
 * setItems. Binding the last row posts one loadMore, and loadingMore then blocks further requests
 * until setItems or setEndReached clears it. updateItem puts a topic back after its details
 * screen, and setLatestMode swaps which of two texts goes into which view.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.beans.DiscussionForumItem;
import com.application.ui.activity.DiscussionForumActivity;
import com.application.ui.activity.DiscussionForumSearchActivity;

import java.util.ArrayList;

/**
 * Forum topics of the forum list (mode 1, DiscussionForumActivity) or of a search (mode 2,
 * DiscussionForumSearchActivity). A tap opens the topic through the screen's openDetails; showing
 * the last row asks the screen for the next page (loadMoreDatabaseData) until setEndReached(true).
 */
public class DiscussionForumAdapter extends RecyclerView.Adapter<DiscussionForumAdapter.TopicViewHolder> {
    public static final String TAG = DiscussionForumAdapter.class.getSimpleName();

    public Activity activity;
    public String title;
    public int mode;
    /**
     * The screen's own list; loadMore passes it back to the screen.
     */
    public ArrayList<DiscussionForumItem> items = new ArrayList<>();
    /** Latest tab: the row shows when the topic was posted; trending: its likes and replies first. */
    public boolean latestMode = true;
    /**
     * When true, binding the last row asks for no further page.
     */
    public boolean endReached = false;
    /** A next page was asked for and has not arrived yet. */
    public boolean loadingMore = false;

    public DiscussionForumAdapter(Activity activity, String title, int mode) {
        this.activity = activity;
        this.title = title;
        this.mode = mode;
    }

    /** Shows this list (kept by reference, as the screens pass their own). */
    public void setItems(ArrayList<DiscussionForumItem> items) {
        this.items = items;
        // A new list lets its last row trigger paging again.
        loadingMore = false;
        notifyDataSetChanged();
    }

    public void setLatestMode(boolean latestMode) {
        this.latestMode = latestMode;
        // Every row is rebound, as each row's two text views swap.
        notifyDataSetChanged();
    }

    public void setEndReached(boolean endReached) {
        this.endReached = endReached;
        // Also clears a pending request, so paging can resume if this is later set back to false.
        loadingMore = false;
    }

    /**
     * Puts back a topic the details screen returned: the row of that topic and module takes the
     * returned item (or keeps its own) with the returned replies.
     */
    public void updateItem(String id, String moduleId, ArrayList replies, DiscussionForumItem item) {
        // Matches on both broadcast ID and module ID; only the first match changes, and an
        // unmatched id changes nothing. With a null item and non-null replies, the row keeps its
        // own item and only its replies are replaced. A null id or moduleId throws, and the
        // exception is logged.
        try {
            for (int i = 0; i < items.size(); i++) {
                DiscussionForumItem current = items.get(i);
                if (id.equals(current.getBroadcastID()) && moduleId.equals(current.getModuleID())) {
                    DiscussionForumItem updated = item != null ? item : current;
                    if (replies != null) {
                        updated.setReplies(replies);
                    }
                    // Needed when a returned item takes the place of the row's own.
                    items.set(i, updated);
                    notifyItemChanged(i);
                    return;
                }
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    @NonNull
    @Override
    public TopicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TopicViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_discussion_forum, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final TopicViewHolder holder, int position) {
        try {
            final DiscussionForumItem item = items.get(position);
            holder.titleView.setText(item.getTitle());
            // Unread topics are bold; the typeface is set on every bind, so recycled rows lose a
            // stale bold.
            holder.titleView.setTypeface(null, item.getIsRead() ? Typeface.NORMAL : Typeface.BOLD);
            holder.descriptionView.setText(item.getDescription());
            // 4 likes and 2 replies give "4 likes · 2 replies".
            String counts = item.getLikeCount() + " likes · " + item.getReplyCount() + " replies";
            String posted = (TextUtils.isEmpty(item.getBy()) ? "" : item.getBy() + " · ")
                    + (TextUtils.isEmpty(item.getSentDate()) ? "" : AppUtils.formatDate(item.getSentDate()));
            // In latest mode the posted line goes into infoView and the counts into countsView;
            // trending mode swaps them.
            holder.infoView.setText(latestMode ? posted : counts);
            holder.countsView.setText(latestMode ? counts : posted);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDetails(item);
                }
            });
            // Triggered once per page: loadingMore stays true until the screen's answer reaches
            // setItems or setEndReached.
            if (position == items.size() - 1 && !endReached && !loadingMore) {
                loadingMore = true;
                // Asked after this layout pass: the answer changes the list.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        loadMore();
                    }
                });
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public void openDetails(DiscussionForumItem item) {
        // Mode 2 is search; any other mode casts to DiscussionForumActivity.
        if (mode == 2) {
            ((DiscussionForumSearchActivity) activity).openDetails(item);
        } else {
            ((DiscussionForumActivity) activity).openDetails(item);
        }
    }

    public void loadMore() {
        try {
            // The same mode choice as openDetails; the adapter's current list is passed to the
            // screen.
            if (mode == 2) {
                ((DiscussionForumSearchActivity) activity).loadMoreDatabaseData(items, false, false);
            } else {
                ((DiscussionForumActivity) activity).loadMoreDatabaseData(items, false, false);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return items == null ? 0 : items.size();
    }

    public static class TopicViewHolder extends RecyclerView.ViewHolder {
        public AppCompatTextView titleView, descriptionView, infoView, countsView;

        public TopicViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.forum_topic_title);
            descriptionView = itemView.findViewById(R.id.forum_topic_description);
            infoView = itemView.findViewById(R.id.forum_topic_info);
            countsView = itemView.findViewById(R.id.forum_topic_counts);
        }
    }
}
