package com.application.ui.charts;

/**
 * The chart screen for slices of the first data set (Pie); BarChartActivity's screen, whose ChartView draws the kind the item's
 * Type names.
 */
public class PieChartActivity extends BarChartActivity {
}
