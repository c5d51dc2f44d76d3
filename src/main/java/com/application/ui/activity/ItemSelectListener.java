/*
 * Single-choice selection for the message dialog's options: a tap clears every item's selected
 * flag, marks the tapped item, then posts an AdapterRefreshTask that redraws all rows.
 */
package com.application.ui.activity;

import android.os.Handler;
import android.view.View;

import com.application.beans.SimpleItem;
import com.application.ui.view.ObservableRecyclerView;

import java.util.ArrayList;

import unnamed.SimpleItemAdapter;

public class ItemSelectListener implements SimpleItemAdapter.OnItemSelectListener {
    public final ArrayList items;
    public final ObservableRecyclerView view;
    public final SimpleItemAdapter adapter;

    public ItemSelectListener(BroadcastRecyclerActivity activity, ArrayList items, ObservableRecyclerView view, SimpleItemAdapter adapter) {
        this.items = items;
        this.view = view;
        this.adapter = adapter;
    }

    @Override
    public void onItemSelected(View view, int position) {
        try {
            for (int i = 0; i < items.size(); i++) {
                ((SimpleItem) items.get(i)).setSelected(false);
            }
            ((SimpleItem) items.get(position)).setSelected(true);
            // Posting defers the redraw until the current touch handling returns. Any exception,
            // such as a position outside items, is dropped without logging.
            new Handler().post(new AdapterRefreshTask(this));


        } catch (Exception e) {
        }
    }
}
