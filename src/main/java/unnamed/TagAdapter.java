package unnamed;

import android.app.Activity;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.application.beans.Tag;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * The tags of a group as module tiles (ModuleRecyclerTagsActivity keeps it in its ModuleAdapter
 * field): tag name and icon; a tap goes to the same listener with the tile's position.
 */
public class TagAdapter extends ModuleAdapter {
    public static final String TAG = TagAdapter.class.getSimpleName();

    public ArrayList<Tag> tags;

    public TagAdapter(Activity activity, ArrayList<Tag> tags) {
        super(activity, null);
        this.tags = tags;
    }

    @Override
    public void onBindViewHolder(@NonNull ModuleViewHolder holder, int position) {
        try {
            Tag tag = tags.get(position);
            holder.nameView.setText(tag.getmTagName());
            holder.unreadView.setVisibility(android.view.View.GONE);
            holder.iconView.setBackgroundColor(AppUtils.getThemeColor());
            if (AppUtils.fileExists(tag.getmIconPath())) {
                holder.iconView.setImageURI(Uri.fromFile(new File(tag.getmIconPath())));
            } else if (tag.getmIconUrl() != null && !tag.getmIconUrl().isEmpty()) {
                Picasso.get().load(tag.getmIconUrl()).into(holder.iconView);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    @Override
    public int getItemCount() {
        return tags == null ? 0 : tags.size();
    }
}
