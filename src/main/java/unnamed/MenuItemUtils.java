package unnamed;

import android.view.MenuItem;
import android.view.View;

/**
 * Menu item helpers.
 */
public class MenuItemUtils {

    /** The item's custom action view (app:actionLayout), or null. */
    public static View getActionView(MenuItem item) {
        return item.getActionView();
    }
}
