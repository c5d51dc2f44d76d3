/*
 * A custom chip view made of an icon and a text label. Each constructor inflates R.layout.chip
 * into this layout and caches the icon, the text view and the inner chip layout. The setters then
 * forward to those child views. Because the children are assigned only in initViews,
 * setBackgroundDrawable hands the background to the inner layout once it exists.
 */
package com.application.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.application.R;

public class ChipsLayout extends LinearLayout {

    public LinearLayout chipLayout;
    public ImageView iconView;
    public AppCompatTextView titleView;

    public ChipsLayout(Context context) {
        super(context);
        // Must run before any setter, since the setters use the fields initViews assigns.
        initViews(context);

        setClickable(true);
        setFocusable(true);
    }

    public final void initViews(Context context) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.chip, this);

        iconView = (ImageView) findViewById(R.id.chipImage);
        titleView = (AppCompatTextView) findViewById(R.id.chipText);
        chipLayout = (LinearLayout) findViewById(R.id.chipLayout);
        // The inner layout takes clicks as well as the outer view, which is also made clickable
        // below.
        chipLayout.setClickable(true);
    }

    public LinearLayout getChipLayout() {
        return chipLayout;
    }

    public ChipsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);

        setClickable(true);
        setFocusable(true);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void setBackgroundDrawable(Drawable resourceId) {
        if (chipLayout == null) {
            super.setBackgroundDrawable(resourceId);
            return;
        }
        chipLayout.setBackgroundDrawable(resourceId);
    }

    /**
     * Takes a drawable resource id, not a Drawable.
     */
    public void setDrawable(int resourceId) {
        iconView.setImageResource(resourceId);
    }

    public void setText(String text) {
        titleView.setText(text);
    }

    public void setTextColor(int color) {
        titleView.setTextColor(color);
    }

}
