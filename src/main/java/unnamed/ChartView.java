/*
 * Each onDraw clears the stored shapes and redraws from the model only when the view is active,
 * has a model and has a non-zero size. The type picks pie or bar drawing by case-insensitive
 * match, so an unknown type falls to single-series bars. Bar heights are scaled to the largest
 * bar, or stack, across all groups. The number of groups is the larger of the label count and the
 * longest data set.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;

/**
 * Draws a ChartModel with Canvas: pie slices of the first data set for "Pie", stacked bars for
 * "StackBar", side-by-side bars of every data set for "MultiBar" and bars of the first data set
 * otherwise ("SimpleBar"), with the category labels under the bars. Nothing is drawn until the
 * view is made active. The shapes of the last drawing are kept in bars/barColors and slices.
 */
public class ChartView extends View {
    public static final String TAG = ChartView.class.getSimpleName();

    public ChartModel model;
    /**
     * Stays false until setActive(true), so a view built before it is shown draws nothing.
     */
    public boolean active = false;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public ArrayList<RectF> bars = new ArrayList<>();
    public ArrayList<Integer> barColors = new ArrayList<>();
    /** {startAngle, sweepAngle} of each pie slice. */
    public ArrayList<float[]> slices = new ArrayList<>();

    public ChartView(Context context, ChartModel model) {
        super(context);
        this.model = model;
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 12 sp turned into pixels with scaledDensity, so the labels follow the user's font-size
        // setting.
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setActive(boolean active) {
        this.active = active;
        // Queues a redraw so the change shows; after setActive(false) the next draw only clears
        // the stored shapes.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Cleared before the early return, so an inactive or empty view keeps no shapes from an
        // earlier drawing.
        bars.clear();
        barColors.clear();
        slices.clear();
        if (!active || model == null || getWidth() == 0 || getHeight() == 0)
            return;
        try {
            if ("Pie".equalsIgnoreCase(model.getType()))
                drawPie(canvas);
            else
                drawBars(canvas);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public final void drawPie(Canvas canvas) {
        if (model.getDataSets().isEmpty())
            return;
        ChartModel.DataSet set = model.getDataSets().get(0);
        float total = 0;
        // Negative values count as 0: {5, -2, 15} gives a total of 20 and slices of 90°, 0° and
        // 270°.
        for (float v : set.values)
            total += Math.max(v, 0);
        if (total <= 0)
            return;
        // In pixels: the left padding plus 16, taken off both sides of the square.
        float pad = getPaddingLeft() + 16;
        float size = Math.min(getWidth(), getHeight()) - 2 * pad;
        float left = (getWidth() - size) / 2f, top = (getHeight() - size) / 2f;
        RectF oval = new RectF(left, top, left + size, top + size);
        // drawArc measures clockwise from three o'clock, so -90 puts the first slice's start at
        // twelve o'clock.
        float start = -90f;
        for (int i = 0; i < set.values.length; i++) {
            float sweep = 360f * Math.max(set.values[i], 0) / total;
            // Slice colours come from PALETTE by slice index; the data set's own colour is not
            // used for pies.
            paint.setColor(ChartModel.PALETTE[i % ChartModel.PALETTE.length]);
            canvas.drawArc(oval, start, sweep, true, paint);
            slices.add(new float[]{start, sweep});
            start += sweep;
        }
    }

    public final void drawBars(Canvas canvas) {
        ArrayList<ChartModel.DataSet> sets = model.getDataSets();
        int groups = model.getLabels().size();
        for (ChartModel.DataSet set : sets)
            groups = Math.max(groups, set.values.length);
        if (sets.isEmpty() || groups == 0)
            return;
        boolean stacked = "StackBar".equalsIgnoreCase(model.getType());
        boolean multi = "MultiBar".equalsIgnoreCase(model.getType());
        // Only MultiBar splits a slot among the series; StackBar and SimpleBar draw one bar width
        // per group.
        int seriesCount = multi ? sets.size() : 1;

        float max = 0;
        for (int g = 0; g < groups; g++) {
            float sum = 0;
            // StackBar and MultiBar scan every set, SimpleBar only the first.
            for (int s = 0; s < (stacked || multi ? sets.size() : 1); s++) {
                float v = Math.max(sets.get(s).value(g), 0);
                sum += v;
                max = Math.max(max, v);
            }
            // For stacks the scale is the tallest stack: values 2 and 3 in one group give a max of
            // 5.
            if (stacked)
                max = Math.max(max, sum);
        }
        if (max <= 0)
            max = 1;

        float pad = 16 * getResources().getDisplayMetrics().density;
        float left = getPaddingLeft() + pad, right = getWidth() - getPaddingRight() - pad;
        // The bottom leaves 1.5 text heights under the axis for the labels.
        float top = getPaddingTop() + pad, bottom = getHeight() - getPaddingBottom() - pad - textPaint.getTextSize() * 1.5f;
        float slot = (right - left) / groups;
        // Bars fill 70% of a slot, with 15% margin each side: a 100 px slot with 2 series gives
        // two 35 px bars.
        float barWidth = slot * 0.7f / seriesCount;

        paint.setColor(Color.GRAY);
        canvas.drawLine(left, bottom, right, bottom, paint);
        for (int g = 0; g < groups; g++) {
            float x = left + g * slot + slot * 0.15f;
            float base = bottom;
            int count = stacked || multi ? sets.size() : 1;
            for (int s = 0; s < count; s++) {
                ChartModel.DataSet set = sets.get(s);
                float height = (bottom - top) * Math.max(set.value(g), 0) / max;
                // Stacked bars rise from base, which moves up by each height; the others stand on
                // the axis, and MultiBar shifts series s right by s bar widths.
                RectF bar = stacked
                        ? new RectF(x, base - height, x + barWidth, base)
                        : new RectF(x + (multi ? s * barWidth : 0), bottom - height, x + (multi ? s * barWidth : 0) + barWidth, bottom);
                if (stacked)
                    base -= height;
                paint.setColor(set.color);
                canvas.drawRect(bar, paint);
                bars.add(bar);
                barColors.add(set.color);
            }
            if (g < model.getLabels().size())
                canvas.drawText(model.getLabels().get(g), left + g * slot + slot / 2f, bottom + textPaint.getTextSize() * 1.2f, textPaint);
        }
    }
}
