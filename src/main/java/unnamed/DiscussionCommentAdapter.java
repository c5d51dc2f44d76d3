/*
 * Adapter for a forum topic screen: adapter position 0 is the topic and position p of 1 or more is
 * reply index p - 1, so every crossing between the two adds or subtracts 1. The screen owns the
 * reply list and passes it in. Inserts and removals made here edit that same list, and
 * changeReplyCount keeps the topic's reply count in step and tells the listener. Reply actions
 * cast the activity to DiscussionForumDetailsActivity, so the reply rows bind only inside that
 * screen. Binding the last reply posts one loadComments request; loadingMore blocks further
 * requests until setComments or setAllLoaded resets it.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.beans.Actions;
import com.application.beans.DiscussionForumItem;
import com.application.beans.MobcastComment;
import com.application.ui.activity.DiscussionForumDetailsActivity;
import com.application.utils.ApplicationLoader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * A forum topic and its replies: row 0 is the topic (with its like and reply counts), the rest are
 * the replies, newest first, each with its first picture. Liking the topic sends a Like statistic;
 * a reply's like, report and delete go through DiscussionForumDetailsActivity. Showing the last
 * reply asks the screen for older ones (loadComments) until setAllLoaded(true).
 */
public class DiscussionCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = DiscussionCommentAdapter.class.getSimpleName();

    /**
     * Only position 0 has this type; every other position is a reply.
     */
    public static final int TYPE_TOPIC = 0;
    public static final int TYPE_REPLY = 1;

    public Activity activity;
    public String moduleId;
    public String title;
    public DiscussionForumItem item;
    /**
     * Reply index i is shown at adapter position i + 1.
     */
    public ArrayList<MobcastComment> comments = new ArrayList<>();
    /**
     * Once true, binding the last reply asks for nothing more.
     */
    public boolean allLoaded = false;
    /**
     * Set when a page request is posted and cleared by setComments and setAllLoaded, so no second
     * request is posted while one is pending.
     */
    public boolean loadingMore = false;
    public CommentActionListener actionListener;

    /** Told when the topic's like or reply count changed (position 0 = the topic row). */
    public interface CommentActionListener {
        void onCommentUpdated(DiscussionForumItem item, int position);
    }

    public DiscussionCommentAdapter(Activity activity, String moduleId, String title, DiscussionForumItem item) {
        this.activity = activity;
        this.moduleId = moduleId;
        this.title = title;
        this.item = item;
    }

    public void setActionListener(CommentActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /** Shows this list of replies (kept by reference, as the screen passes its own). */
    public void setComments(ArrayList<MobcastComment> comments) {
        // Clearing loadingMore lets the new last reply trigger the next page request.
        this.comments = comments;
        loadingMore = false;
        notifyDataSetChanged();
    }

    public ArrayList<MobcastComment> getComments() {
        return comments;
    }

    /** A reply just posted: first in the list, one more reply on the topic. */
    public void addComment(MobcastComment comment) {
        try {
            // List index 0 is adapter position 1, just below the topic, hence
            // notifyItemInserted(1).
            comments.add(0, comment);
            changeReplyCount(1);
            notifyItemInserted(1);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /** Removes the reply at this index of the reply list (a deleted reply). */
    public void removeComment(int position) {
        try {
            // Indexes outside the list, negative ones included, change nothing.
            if (position >= 0 && position < comments.size()) {
                comments.remove(position);
                changeReplyCount(-1);
                // Reply index 2 sits at adapter position 3, hence position + 1.
                notifyItemRemoved(position + 1);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public void setAllLoaded(boolean allLoaded) {
        this.allLoaded = allLoaded;
        // Also ends a pending page request, so a later setAllLoaded(false) lets paging start
        // again.
        loadingMore = false;
    }

    public void changeReplyCount(int change) {
        if (item == null) {
            return;
        }
        // The count is kept as a string: it is parsed, changed and clamped at 0, so "3" with -1
        // gives "2" and "0" with -1 stays "0". A count that does not parse makes parseInt throw to
        // the caller.
        item.setReplyCount(String.valueOf(Math.max(0, Integer.parseInt(item.getReplyCount()) + change)));
        notifyItemChanged(0);
        if (actionListener != null) {
            // The listener gets position 0, the topic row.
            actionListener.onCommentUpdated(item, 0);
        }
    }

    /** Likes the topic, or takes the like back, as a Like statistic of the topic. */
    public void toggleTopicLike() {
        try {
            String like = Actions.getInstance().getLike();
            int count = Integer.parseInt(item.getLikeCount());
            // The toggle follows item.getIsLiked(): a liked topic goes through
            // updateUniversalReport and becomes unliked, otherwise markBroadcastRead and it
            // becomes liked. Both calls get the same Like action.
            if (item.getIsLiked()) {
                BroadcastStats.updateUniversalReport(item.getBroadcastID(), item.getModuleID(), "", like, "");
                item.setIsLiked("false");
                // Clamped at 0, so a count of 0 stays "0".
                item.setLikeCount(String.valueOf(Math.max(0, count - 1)));
            } else {
                BroadcastStats.markBroadcastRead(item.getBroadcastID(), item.getModuleID(), "", like, "");
                item.setIsLiked("true");
                item.setLikeCount(String.valueOf(count + 1));
            }
            // Only the topic row is redrawn.
            notifyItemChanged(0);
            if (actionListener != null) {
                actionListener.onCommentUpdated(item, 0);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the topic even with no replies, as getItemCount adds 1.
        return position == 0 ? TYPE_TOPIC : TYPE_REPLY;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (viewType == TYPE_TOPIC) {
            return new TopicViewHolder(inflater.inflate(R.layout.item_discussion_topic, parent, false));
        }
        return new ReplyViewHolder(inflater.inflate(R.layout.item_discussion_reply, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            if (holder instanceof TopicViewHolder) {
                bindTopic((TopicViewHolder) holder);
            } else {
                // Adapter position minus 1 is the reply index.
                bindReply((ReplyViewHolder) holder, position - 1);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public void bindTopic(TopicViewHolder holder) {
        // With no topic the row keeps what it showed before.
        if (item == null) {
            return;
        }
        holder.titleView.setText(item.getTitle());
        holder.descriptionView.setText(item.getDescription());
        // Each part is added only when present: author "A" and no date give "A · ".
        holder.infoView.setText((TextUtils.isEmpty(item.getBy()) ? "" : item.getBy() + " · ")
                + (TextUtils.isEmpty(item.getSentDate()) ? "" : AppUtils.formatDate(item.getSentDate())));
        // A liked topic with 5 likes shows "Liked (5)".
        holder.likeView.setText((item.getIsLiked() ? "Liked (" : "Like (") + item.getLikeCount() + ")");
        holder.repliesView.setText(item.getReplyCount() + " replies");
        holder.likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleTopicLike();
            }
        });
    }

    public void bindReply(final ReplyViewHolder holder, int index) {
        final MobcastComment comment = comments.get(index);
        // Outside DiscussionForumDetailsActivity this cast throws ClassCastException;
        // onBindViewHolder's try logs it and the row stays unbound.
        final DiscussionForumDetailsActivity screen = (DiscussionForumDetailsActivity) activity;
        holder.nameView.setText(comment.EmployeeName);
        holder.commentView.setText(comment.Comment);
        holder.timeView.setText(comment.CreatedAt);
        // FileInfo must be non-null; only its first entry is shown.
        boolean picture = !comment.FileInfo.isEmpty();
        holder.pictureView.setVisibility(picture ? View.VISIBLE : View.GONE);
        if (picture) {
            Picasso.get().load(comment.FileInfo.get(0).getRemoteURL()).into(holder.pictureView);
        }
        holder.likeView.setText(comment.getIsLiked() ? "Liked" : "Like");
        holder.likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local IsLiked flag flips before the screen is told, so the row redraws in
                // its new state at once.
                if (comment.getIsLiked()) {
                    comment.IsLiked = "false";
                    screen.revertLikeComment(comment.getEntryID());
                } else {
                    comment.IsLiked = "true";
                    screen.likeComment(comment.getEntryID());
                }
                // The current adapter position, as the row may have moved since it was bound.
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
        holder.reportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adapter position minus 1 turns the row back into the reply index the screen
                // gets.
                screen.confirmReportComment(comment.getEntryID(), holder.getAdapterPosition() - 1);
            }
        });
        // Delete shows only on the user's own replies, compared by employee ID; EmployeeID must be
        // non-null.
        boolean own = comment.EmployeeID.equals(ApplicationLoader.getInstance().getPreferences().getEmployeeId());
        holder.deleteView.setVisibility(own ? View.VISIBLE : View.GONE);
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                screen.confirmDeleteComment(comment.getEntryID(), holder.getAdapterPosition() - 1);
            }
        });
        // Only binding the last reply triggers this, and only once per page: loadingMore blocks
        // repeated binds of the same row until the screen answers.
        if (index == comments.size() - 1 && !allLoaded && !loadingMore) {
            loadingMore = true;
            // Asked after this layout pass: the answer changes the list.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The screen gets the adapter's own list, the one setComments last stored.
                    screen.loadComments(comments, false, false);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The topic row is counted even with no replies or a null list.
        return 1 + (comments == null ? 0 : comments.size());
    }

    public static class TopicViewHolder extends RecyclerView.ViewHolder {
        public AppCompatTextView titleView, descriptionView, infoView, likeView, repliesView;

        public TopicViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.forum_detail_title);
            descriptionView = itemView.findViewById(R.id.forum_detail_description);
            infoView = itemView.findViewById(R.id.forum_detail_info);
            likeView = itemView.findViewById(R.id.forum_detail_like);
            repliesView = itemView.findViewById(R.id.forum_detail_replies);
        }
    }

    public static class ReplyViewHolder extends RecyclerView.ViewHolder {
        public AppCompatTextView nameView, commentView, timeView, likeView, reportView, deleteView;
        public AppCompatImageView pictureView;

        public ReplyViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.forum_reply_name);
            commentView = itemView.findViewById(R.id.forum_reply_text);
            timeView = itemView.findViewById(R.id.forum_reply_time);
            likeView = itemView.findViewById(R.id.forum_reply_like);
            reportView = itemView.findViewById(R.id.forum_reply_report);
            deleteView = itemView.findViewById(R.id.forum_reply_delete);
            pictureView = itemView.findViewById(R.id.forum_reply_picture);
        }
    }
}
