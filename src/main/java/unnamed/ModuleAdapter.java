/*
 * Shows ModuleConfig tiles in a RecyclerView. The list is held by reference, not copied, and
 * setModules only swaps that reference, so the caller must notify the adapter after changing it.
 * Each bind sets the name, unread badge, tile colour and icon from the module at that position.
 * The click listener is attached once per holder to the module_item_layout view and reports the
 * holder's position at tap time.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.beans.ModuleConfig;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Module tiles: icon on the module colour, unread badge and the module's display name. A tap
 * on a tile (root id module_item_layout) goes to the listener with the tile's position.
 */
public class ModuleAdapter extends RecyclerView.Adapter<ModuleAdapter.ModuleViewHolder> {
    public static final String TAG = ModuleAdapter.class.getSimpleName();

    public Activity activity;
    public ArrayList<ModuleConfig> modules;
    public OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public ModuleAdapter(Activity activity, ArrayList<ModuleConfig> modules) {
        this.activity = activity;
        this.modules = modules;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setModules(ArrayList<ModuleConfig> modules) {
        this.modules = modules;
    }

    @NonNull
    @Override
    public ModuleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ModuleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_module, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ModuleViewHolder holder, int position) {
        try {
            ModuleConfig module = modules.get(position);
            holder.nameView.setText(module.getmClientName());
            // The badge shows only for a positive count: 5 shows "5", while 0 or less hides it.
            // The else branch matters because tiles are reused.
            if (module.getmUnread() > 0) {
                holder.unreadView.setText(String.valueOf(module.getmUnread()));
                holder.unreadView.setVisibility(View.VISIBLE);
            } else {
                holder.unreadView.setVisibility(View.GONE);
            }
            try {
                // A colour that Color.parseColor can't read falls back to the theme colour instead
                // of failing the whole bind.
                holder.iconView.setBackgroundColor(Color.parseColor(module.getmColor()));
            } catch (Exception e) {
                holder.iconView.setBackgroundColor(AppUtils.getThemeColor());
            }
            // The icon comes from the first source available: a file on disk at the icon path,
            // then the icon URL through Picasso, then no image. The URL is checked for null before
            // isEmpty.
            if (AppUtils.fileExists(module.getmIconPath())) {
                holder.iconView.setImageURI(Uri.fromFile(new File(module.getmIconPath())));
            } else if (module.getmIconURL() != null && !module.getmIconURL().isEmpty()) {
                Picasso.get().load(module.getmIconURL()).into(holder.iconView);
            } else {
                // Cancelling first stops a load started for a previous module on this reused view
                // from filling the cleared icon.
                Picasso.get().cancelRequest(holder.iconView);
                holder.iconView.setImageDrawable(null);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero tiles, so onBindViewHolder is not reached until a list is
        // set.
        return modules == null ? 0 : modules.size();
    }

    public class ModuleViewHolder extends RecyclerView.ViewHolder {
        public View itemLayout;
        public ImageView iconView;
        public AppCompatTextView nameView, unreadView;

        public ModuleViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.module_item_layout);
            iconView = itemView.findViewById(R.id.module_icon);
            nameView = itemView.findViewById(R.id.module_name);
            unreadView = itemView.findViewById(R.id.module_unread);
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        // The position is read at tap time and can be RecyclerView.NO_POSITION
                        // while the tile is being removed; the listener receives it unchecked.
                        onItemClickListener.onItemClick(view, getAdapterPosition());
                    }
                }
            });
        }
    }
}
