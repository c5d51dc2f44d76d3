/*
 * Keeps the full user list together with a filtered view of it. setUsers and filter rebuild
 * shownUsers from users, and row count and binding read only shownUsers. A row tap flips the
 * selection flag on the shared user object, so a selection made while filtered still shows up in
 * getUsers. query remembers the last search, and setUsers applies it again to new data.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.beans.SelectedUserList;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Users to pick from: all users are kept, the rows show those matching the search text (name or
 * employee code). A tap on a row toggles that user's selection.
 */
public class UserSelectionAdapter extends RecyclerView.Adapter<UserSelectionAdapter.UserViewHolder> {
    public static final String TAG = UserSelectionAdapter.class.getSimpleName();

    public Context context;
    /**
     * Full list returned by getUsers; setUsers replaces a null argument with an empty list.
     */
    public ArrayList<SelectedUserList> users = new ArrayList<>();
    /**
     * The rows on screen; filter builds a new list on each call.
     */
    public ArrayList<SelectedUserList> shownUsers = new ArrayList<>();
    /**
     * Trimmed last search text, applied again by setUsers.
     */
    public String query = "";

    public UserSelectionAdapter(Context context) {
        this.context = context;
    }

    /** Replaces the users; the current search text stays applied. */
    public void setUsers(ArrayList<SelectedUserList> users) {
        // A null argument becomes an empty list so that filter can iterate it.
        this.users = users == null ? new ArrayList<SelectedUserList>() : users;
        filter(query);
    }

    /** All users with their selection, whatever the search shows. */
    public ArrayList<SelectedUserList> getUsers() {
        return users;
    }

    /** Shows the users whose name or employee code contains the text (any case); "" shows all. */
    public void filter(String text) {
        try {
            // The text is trimmed before it is stored: "  ann " searches for "ann".
            query = text == null ? "" : text.trim();
            // Lower-casing both sides with the default locale makes the match case-insensitive:
            // "ANN" finds a user named Joanne.
            String needle = query.toLowerCase(Locale.getDefault());
            shownUsers = new ArrayList<>();
            for (SelectedUserList user : users) {
                if (needle.isEmpty()
                        || user.getmEmployeeName().toLowerCase(Locale.getDefault()).contains(needle)
                        || user.getmEmployeeEmployeeID().toLowerCase(Locale.getDefault()).contains(needle)) {
                    shownUsers.add(user);
                }
            }
            // The whole list redraws, since a new search can add or drop rows anywhere.
            notifyDataSetChanged();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    @NonNull
    @Override
    public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new UserViewHolder(LayoutInflater.from(context).inflate(R.layout.item_select_user, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull UserViewHolder holder, int position) {
        try {
            SelectedUserList user = shownUsers.get(position);
            holder.nameView.setText(user.getmEmployeeName());
            holder.codeView.setText(user.getmEmployeeEmployeeID());
            // The checkbox is set from the stored flag on every bind, so a recycled row shows its
            // current user's state.
            holder.checkBox.setChecked(user.getmIsSelected());
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    @Override
    public int getItemCount() {
        return shownUsers.size();
    }

    /**
     * Inner, not static, so the click handler can reach shownUsers and notifyItemChanged.
     */
    public class UserViewHolder extends RecyclerView.ViewHolder {
        public AppCompatCheckBox checkBox;
        public AppCompatTextView nameView, codeView;

        public UserViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.select_user_check);
            nameView = itemView.findViewById(R.id.select_user_name);
            codeView = itemView.findViewById(R.id.select_user_code);
            // The listener is set once per holder; the position is read at tap time, so it stays
            // correct after the row is reused.
            itemView.findViewById(R.id.select_user_row).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int position = getAdapterPosition();
                        // No position while the row is being removed or not yet laid out; the tap
                        // is ignored then.
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        SelectedUserList user = shownUsers.get(position);
                        // The flag is read as a boolean but written as the string "1" for selected
                        // and "0" for not.
                        user.setmIsSelected(user.getmIsSelected() ? "0" : "1");
                        // Only this row rebinds, so its checkbox shows the flipped flag.
                        notifyItemChanged(position);
                    } catch (Exception e) {
                        Logger.logException(TAG, e);
                    }
                }
            });
        }
    }
}
