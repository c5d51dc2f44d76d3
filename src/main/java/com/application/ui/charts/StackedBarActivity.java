package com.application.ui.charts;

/**
 * The chart screen for the data sets stacked per category (StackBar); BarChartActivity's screen, whose ChartView draws the kind the item's
 * Type names.
 */
public class StackedBarActivity extends BarChartActivity {
}
