/*
 * Pairs a chart model with a ChartView built from it in the constructor, hands that view out
 * through getView, and records whether the chart is shown.
 */
package unnamed;

import android.content.Context;
import android.view.View;

/**
 * Holds a chart's model and the ChartView drawing it; setActive(true) tells the callback that the
 * chart is shown.
 */
public class BaseChartPresenter {
    public static final String TAG = BaseChartPresenter.class.getSimpleName();

    public Context context;
    public ChartModel model;
    public ChartCallback callback;
    public ChartView view;
    public boolean active = false;

    public BaseChartPresenter(Context context, ChartModel model, ChartCallback callback) {
        this.context = context;
        this.model = model;
        this.callback = callback;
        this.view = new ChartView(context, model);
    }

    public View getView() {
        return view;
    }

    public void setActive(boolean active) {
        try {
            this.active = active;
            // Only activation notifies; setActive(false) just clears the flag, and a null callback
            // is allowed.
            if (active && callback != null)
                callback.onChartShown(model);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }
}
