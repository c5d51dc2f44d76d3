package com.application.ui.charts;

/**
 * The chart screen for bars of every data set side by side (MultiBar); BarChartActivity's screen, whose ChartView draws the kind the item's
 * Type names.
 */
public class BarChartActivityMultiDataset extends BarChartActivity {
}
