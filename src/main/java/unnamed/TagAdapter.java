/*
 * Binds tags to tile rows in two modes, chosen by the constructor. Given a tag list, it reuses
 * ModuleAdapter's tile layout and click handling. Given a ProductLibraryActivity, it inflates
 * library rows, starts empty until setTags, and routes each tap through openLibraryTag. In both
 * modes, binding sets the name and the icon (local file first, then URL, else cleared). Library
 * mode also wires the Unlock and info actions. Whether productLibrary is null is the switch that
 * the view-holder creation and binding branches test.
 */
package unnamed;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.application.R;
import com.application.beans.Tag;
import com.application.beans.Universal;
import com.application.ui.activity.ProductLibraryActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * The tags of a group as module tiles (ModuleRecyclerTagsActivity keeps it in its ModuleAdapter
 * field): tag name and icon; a tap goes to the same listener with the tile's position.
 * In its ProductLibraryActivity form it lists one level of the product library's tag tree as rows:
 * a tap opens the tag (or, on locked content, says access is denied), "Unlock" asks for access
 * and "i" shows the content's description.
 */
public class TagAdapter extends ModuleAdapter {
    public static final String TAG = TagAdapter.class.getSimpleName();

    public ArrayList<Tag> tags;
    /**
     * Set only by the library constructor; null means plain tile mode.
     */
    public ProductLibraryActivity productLibrary;

    public TagAdapter(Activity activity, ArrayList<Tag> tags) {
        // The base gets null as its second argument; rows come from this class's tags field
        // through the overridden getItemCount and onBindViewHolder.
        super(activity, null);
        this.tags = tags;
    }

    public TagAdapter(ProductLibraryActivity activity) {
        super(activity, null);
        this.productLibrary = activity;
        // Starts empty, so getItemCount is 0 until setTags supplies a level of the tree.
        this.tags = new ArrayList<>();
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position is the row's index in tags.
                openLibraryTag(position);
            }
        });
    }

    /**
     * Replaces the list by reference and redraws all rows; a null list shows no rows, because
     * getItemCount guards it.
     */
    public void setTags(ArrayList<Tag> tags) {
        this.tags = tags;
        notifyDataSetChanged();
    }

    /**
     * Redraws every row from the current list, for changes made to the Tag objects themselves.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ModuleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (productLibrary == null)
            return super.onCreateViewHolder(parent, viewType);
        // Library rows use their own layout but the same ModuleViewHolder, so item_library_tag
        // needs the views that ModuleViewHolder and onBindViewHolder look up.
        return new ModuleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_library_tag, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ModuleViewHolder holder, int position) {
        try {
            Tag tag = tags.get(position);
            holder.nameView.setText(tag.getmTagName());
            // The unread badge of the tile is always hidden for tags.
            holder.unreadView.setVisibility(android.view.View.GONE);
            holder.iconView.setBackgroundColor(AppUtils.getThemeColor());
            // Icon source order: a downloaded file, then the URL, then none.
            if (AppUtils.fileExists(tag.getmIconPath())) {
                holder.iconView.setImageURI(Uri.fromFile(new File(tag.getmIconPath())));
            } else if (tag.getmIconUrl() != null && !tag.getmIconUrl().isEmpty()) {
                Picasso.get().load(tag.getmIconUrl()).into(holder.iconView);
            } else {
                // Cancelling and clearing keeps a recycled row from showing, or later receiving,
                // the previous tag's icon.
                Picasso.get().cancelRequest(holder.iconView);
                holder.iconView.setImageDrawable(null);
            }
            if (productLibrary != null)
                bindLibraryActions(holder, tag);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    @Override
    public int getItemCount() {
        return tags == null ? 0 : tags.size();
    }

    /** "Unlock" on a leaf whose content is locked, "i" on a leaf whose content has a description. */
    public final void bindLibraryActions(ModuleViewHolder holder, Tag tag) {
        // Only a leaf, the last element of its branch, supplies content for the actions; other
        // tags get null, so both buttons are hidden.
        final Universal content = tag.isLastElement() ? tag.getUniversal() : null;
        View unlock = holder.itemView.findViewById(R.id.tag_unlock);
        View info = holder.itemView.findViewById(R.id.tag_info);
        unlock.setVisibility(content != null && !content.getContentAccess() ? View.VISIBLE : View.GONE);
        info.setVisibility(content != null && !TextUtils.isEmpty(content.getDescription()) ? View.VISIBLE : View.GONE);
        // Listeners are set again on every bind, so a recycled row acts on the tag it now shows.
        unlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                productLibrary.requestUnlock(content);
            }
        });
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                productLibrary.showHtmlDialog(content.getDescription());
            }
        });
    }

    public final void openLibraryTag(int position) {
        try {
            Tag tag = tags.get(position);
            // The selection is tracked before the access check, so refused taps are tracked too.
            productLibrary.trackTagSelection(tag.getmTagId(), tag.getmTagName());
            Universal content = tag.getUniversal();
            // Only a leaf with content whose access is false is refused; every other tag opens.
            if (tag.isLastElement() && content != null && !content.getContentAccess())
                productLibrary.showAccessDenied();
            else
                productLibrary.openTag(tag);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }
}
