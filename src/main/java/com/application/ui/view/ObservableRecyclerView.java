package com.application.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/** RecyclerView of the list screens (only the RecyclerView API is used). */
public class ObservableRecyclerView extends RecyclerView {
    public static final String TAG = ObservableRecyclerView.class.getSimpleName();

    public ObservableRecyclerView(Context context) {
        super(context);
    }

    public ObservableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Obfuscated name of addItemDecoration, as four screens call it. */
    public void a(ItemDecoration decoration) { addItemDecoration(decoration); }
}
