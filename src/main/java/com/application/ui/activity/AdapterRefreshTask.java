/*
 * Runnable posted after a selection change that redraws every row of the listener's list, from
 * position 0 up to the item count, and logs any failure instead of throwing it.
 */
package com.application.ui.activity;

import unnamed.Logger;

public class AdapterRefreshTask implements Runnable {
    public final ItemSelectListener listener;

    public AdapterRefreshTask(ItemSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            listener.view.getAdapter().notifyItemRangeChanged(0, listener.adapter.getItems().size());
        } catch (Exception e) {
            Logger.logError(BroadcastRecyclerActivity.getTag(), e);
        }
    }
}
