/*
 * A ViewPager with no behaviour of its own; both constructors pass straight through, so it can be
 * built in code or inflated from a layout.
 */
package com.application.ui.pagerui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/** The home screen's banner pager. */
public class MobcastViewPager extends ViewPager {
    public static final String TAG = MobcastViewPager.class.getSimpleName();

    public MobcastViewPager(Context context) {
        super(context);
    }

    public MobcastViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
