/*
 * Binds dashboard user records to rows. Each bind writes the name, a combined role line, reads
 * over total broadcasts and a percent, and resets the photo before an optional download. The
 * nested holder looks up its five views once per row.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.beans.MgtDashUserList;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Users behind a dashboard ring: picture, name, role and team, reads out of assigned and the
 * completion percent.
 */
public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.UserViewHolder> {
    public static final String TAG = UserListAdapter.class.getSimpleName();

    /**
     * Used to inflate the row layout.
     */
    public Context context;
    /**
     * Held by reference; null counts as no rows.
     */
    public ArrayList<MgtDashUserList> users;

    public UserListAdapter(Context context, ArrayList<MgtDashUserList> users) {
        this.context = context;
        this.users = users;
    }

    @NonNull
    @Override
    public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new UserViewHolder(LayoutInflater.from(context).inflate(R.layout.item_dash_user, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull UserViewHolder holder, int position) {
        try {
            MgtDashUserList user = users.get(position);
            holder.nameView.setText(user.getEmployeeName());
            String role = user.getEmployeeRole();
            // The role line joins role and sub-function: "Manager" and "Sales" give "Manager ·
            // Sales"; with no role it is just the sub-function, with no sub-function just the
            // role.
            if (!TextUtils.isEmpty(user.getEmployeeSubFunction())) {
                role = TextUtils.isEmpty(role) ? user.getEmployeeSubFunction() : role + " · " + user.getEmployeeSubFunction();
            }
            holder.roleView.setText(role);
            // Shows reads over assigned broadcasts: 7 reads of 10 appear as "7 / 10".
            holder.countView.setText(user.getTotalReads() + " / " + user.getTotalBroadcasts());
            // The percent is shown as returned plus a % sign, so 70 gives "70%"; no rounding is
            // applied here.
            holder.percentView.setText(user.getCompletionPercent() + "%");
            // Cancelling and resetting first keeps a recycled row from showing, or later
            // receiving, the previous user's photo when this user has no URL.
            Picasso.get().cancelRequest(holder.photoView);
            holder.photoView.setImageResource(R.drawable.dash_user_placeholder);
            if (!TextUtils.isEmpty(user.getEmployeeProfilePictureURL())) {
                // The placeholder stays until the download finishes.
                Picasso.get().load(user.getEmployeeProfilePictureURL()).placeholder(R.drawable.dash_user_placeholder).into(holder.photoView);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    @Override
    public int getItemCount() {
        return users == null ? 0 : users.size();
    }

    public static class UserViewHolder extends RecyclerView.ViewHolder {
        public ImageView photoView;
        public AppCompatTextView nameView, roleView, countView, percentView;

        public UserViewHolder(View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.dash_user_photo);
            nameView = itemView.findViewById(R.id.dash_user_name);
            roleView = itemView.findViewById(R.id.dash_user_role);
            countView = itemView.findViewById(R.id.dash_user_count);
            percentView = itemView.findViewById(R.id.dash_user_percent);
        }
    }
}
