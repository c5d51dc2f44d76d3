package unnamed;

import androidx.recyclerview.widget.DefaultItemAnimator;

/** Item animator of the list screens. */
public class ListItemAnimator extends DefaultItemAnimator {
    public static final String TAG = ListItemAnimator.class.getSimpleName();
}
