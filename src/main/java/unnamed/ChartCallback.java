package unnamed;

/**
 * Told by a chart presenter when its chart becomes visible, so the screen can show the values
 * next to the drawing.
 */
public interface ChartCallback {
    void onChartShown(ChartModel model);
}
