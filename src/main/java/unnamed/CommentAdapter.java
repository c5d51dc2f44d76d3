/*
 * Holds its own list of MobcastComment rows, which initialize and setComments replace and
 * addComment grows, notifying only the inserted row. Each bind fills the name, text and time
 * strings as given and loads the profile picture with Picasso. Every method that sets the list
 * sets a non-null one, so getItemCount needs no null check.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.beans.MobcastComment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Comments of one broadcast, oldest first: the writer's picture and name, when, and the text.
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {
    public static final String TAG = CommentAdapter.class.getSimpleName();

    public Activity activity;
    /**
     * Starts empty, so the adapter can be attached before any comments arrive.
     */
    public ArrayList<MobcastComment> comments = new ArrayList<>();

    public CommentAdapter(Activity activity) {
        this.activity = activity;
    }

    /** Starts with no comments. */
    public void initialize() {
        try {
            comments = new ArrayList<>();
            notifyDataSetChanged();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /** Shows a copy of comments. */
    public void setComments(ArrayList<MobcastComment> comments, boolean notify) {
        try {
            // A copy: the caller's list (the item's own comments) is not grown by addComment.
            this.comments = comments == null ? new ArrayList<MobcastComment>() : new ArrayList<>(comments);
            // With notify false the caller can fill the list before attaching the adapter, or send
            // its own notify.
            if (notify) {
                notifyDataSetChanged();
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /** Appends a comment as the last row. */
    public void addComment(MobcastComment comment) {
        try {
            comments.add(comment);
            // The comment was added last, so after the add its index is size - 1; only that row is
            // bound.
            notifyItemInserted(comments.size() - 1);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommentViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        try {
            MobcastComment comment = comments.get(position);
            holder.nameView.setText(comment.EmployeeName);
            holder.textView.setText(comment.Comment);
            holder.timeView.setText(comment.CreatedAt);
            if (!TextUtils.isEmpty(comment.EmployeeProfilePictureURL)) {
                Picasso.get().load(comment.EmployeeProfilePictureURL).into(holder.pictureView);
            } else {
                // Cancelling first stops a load started for the holder's previous comment from
                // filling the picture after it has been cleared here on recycle.
                Picasso.get().cancelRequest(holder.pictureView);
                holder.pictureView.setImageDrawable(null);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public static class CommentViewHolder extends RecyclerView.ViewHolder {
        public ImageView pictureView;
        public TextView nameView;
        public TextView timeView;
        public TextView textView;

        public CommentViewHolder(View view) {
            super(view);
            pictureView = view.findViewById(R.id.comment_picture);
            nameView = view.findViewById(R.id.comment_name);
            timeView = view.findViewById(R.id.comment_time);
            textView = view.findViewById(R.id.comment_text);
        }
    }
}
