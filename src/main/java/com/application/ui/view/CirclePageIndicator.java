/*
 * Draws a centred row of page dots for a ViewPager. setViewPager registers the view as the pager's
 * page listener. onPageSelected records the current page, redraws, and forwards each callback to
 * an optional outside listener. The dot count is read from the pager's adapter on every measure
 * and draw, and no dots are drawn without a pager or adapter.
 */
package com.application.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * One dot per page of a ViewPager, the current page's dot filled (ViewPagerIndicator's
 * CirclePageIndicator on the androidx ViewPager). Page callbacks are passed on to the listener
 * given with setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    public static final String TAG = CirclePageIndicator.class.getSimpleName();

    public ViewPager viewPager;
    public ViewPager.OnPageChangeListener listener;
    public int currentPage;
    public final float radius;
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is 4dp in pixels; at density 2 this gives an 8px radius, an 8/3px outline and
        // dot centres 24px apart.
        radius = 4 * getResources().getDisplayMetrics().density;
        fillPaint.setColor(Color.DKGRAY);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(radius / 3);
        strokePaint.setColor(Color.GRAY);
    }

    public void setViewPager(ViewPager pager) {
        // Detaching from the previous pager stops its page changes from still moving currentPage
        // after a switch.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(this);
        currentPage = pager.getCurrentItem();
        // A new layout is needed because the measured width depends on the new pager's page count.
        requestLayout();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        float gap = radius * 3;
        // The row is centred in the view: with a width of 100, a gap of 24 and 3 pages, x = (100 -
        // 48) / 2 = 26, so the centres fall at 26, 50 and 74.
        float x = (getWidth() - gap * (count - 1)) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x + i * gap, y, radius, i == currentPage ? fillPaint : strokePaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        // Each dot gets a slot three radii wide; the height is one diameter plus the stroke width
        // so the outline is not clipped.
        int width = (int) (count * radius * 3 + getPaddingLeft() + getPaddingRight());
        int height = (int) (radius * 2 + strokePaint.getStrokeWidth() + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The stored page drives which dot onDraw fills; the outside listener is told after the
        // redraw has been requested.
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
