package unnamed;

import android.widget.BaseAdapter;

/** Base of the list adapters of ListView screens (FileManagerActivity's file list): a plain BaseAdapter. */
public abstract class BaseListAdapter extends BaseAdapter {
    public static final String TAG = BaseListAdapter.class.getSimpleName();
}
