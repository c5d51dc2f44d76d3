/*
 * Lists MgtDashUserList rows in a RecyclerView. setUsers swaps in a copy of the list together with
 * the tab name and redraws. Each bound row shows the employee's name, a role line built from role
 * and sub-function, and a picture. It also shows a state word that stateLabel derives from the
 * tab, the same for every row.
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
import com.application.beans.MgtDashUserList;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Employees of one broadcast for the selected tab (ActionName Read, InProgress or Pending):
 * picture, name, designation and team, and the tab's state.
 */
public class ManagerDashboardUserAdapter extends RecyclerView.Adapter<ManagerDashboardUserAdapter.UserViewHolder> {
    public static final String TAG = ManagerDashboardUserAdapter.class.getSimpleName();

    public Activity activity;
    public LayoutInflater inflater;
    public ArrayList<MgtDashUserList> users = new ArrayList<>();
    public String actionName = "";

    public ManagerDashboardUserAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    /** Copies the list (the screen clears its own list before the next load). */
    public void setUsers(ArrayList<MgtDashUserList> users, String actionName) {
        this.users = new ArrayList<>(users);
        this.actionName = actionName;
        // Redraws every row, because the state word depends on actionName as well as on the list.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserViewHolder(inflater.inflate(R.layout.item_mgr_dashboard_user, parent, false));
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        try {
            MgtDashUserList user = users.get(position);
            holder.nameView.setText(user.getEmployeeName());
            String role = user.getEmployeeRole();
            // Role and sub-function are joined with " · ": Manager and Sales give "Manager ·
            // Sales". An empty role gives just "Sales", and an empty sub-function leaves the role
            // as it is.
            if (!TextUtils.isEmpty(user.getEmployeeSubFunction()))
                role = TextUtils.isEmpty(role) ? user.getEmployeeSubFunction() : role + " · " + user.getEmployeeSubFunction();
            holder.roleView.setText(role);
            // The label depends only on the adapter's actionName, so changing the tab relabels
            // every row on the next bind.
            holder.stateView.setText(stateLabel(actionName));
            if (!TextUtils.isEmpty(user.getEmployeeProfilePictureURL()))
                Picasso.get().load(user.getEmployeeProfilePictureURL()).placeholder(R.drawable.blank_user_img).error(R.drawable.blank_user_img).into(holder.photoView);
            else {
                // Without a URL, any pending load on this reused view is cancelled first, so an
                // earlier row's picture can't arrive after the blank image is set.
                Picasso.get().cancelRequest(holder.photoView);
                holder.photoView.setImageResource(R.drawable.blank_user_img);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /** Tab tag to the word shown on each row. */
    public static String stateLabel(String actionName) {
        // Matching ignores case and accepts null, since the literal is the receiver. "read" gives
        // Completed and "inprogress" gives In Progress; anything else, including null, gives
        // Pending.
        if ("Read".equalsIgnoreCase(actionName))
            return "Completed";
        if ("InProgress".equalsIgnoreCase(actionName))
            return "In Progress";
        return "Pending";
    }

    public static class UserViewHolder extends RecyclerView.ViewHolder {
        public ImageView photoView;
        public AppCompatTextView nameView, roleView, stateView;

        public UserViewHolder(View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.mgr_user_photo);
            nameView = itemView.findViewById(R.id.mgr_user_name);
            roleView = itemView.findViewById(R.id.mgr_user_role);
            stateView = itemView.findViewById(R.id.mgr_user_state);
        }
    }
}
