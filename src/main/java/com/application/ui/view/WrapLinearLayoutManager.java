/*
 * Lays out a vertical list as LinearLayoutManager does, but logs and swallows an
 * IndexOutOfBoundsException from a layout pass instead of letting it propagate. It also turns
 * predictive item animations off.
 */
package com.application.ui.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import unnamed.Logger;

/** LinearLayoutManager that survives the adapter's data changing under a layout pass. */
public class WrapLinearLayoutManager extends LinearLayoutManager {
    public static final String TAG = WrapLinearLayoutManager.class.getSimpleName();

    public WrapLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Logger.logException(TAG, e);
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // Returning false makes RecyclerView skip the pre-layout pass that predictive animations
        // rely on.
        return false;
    }
}
