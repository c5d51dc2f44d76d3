package unnamed;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

/**
 * A popup menu anchored to a view (androidx PopupMenu) with the click listener spelled
 * setItemClickListener.
 */
public class DropDownMenu extends PopupMenu {
    public static final String TAG = DropDownMenu.class.getSimpleName();

    public interface ItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }

    public DropDownMenu(Context context, View anchor) {
        super(context, anchor);
    }

    public void setItemClickListener(final ItemClickListener listener) {
        setOnMenuItemClickListener(listener::onMenuItemClick);
    }
}
