/*
 * Presenter that keeps the base class's activation handling and also passes the active flag on to
 * its view, cast to ChartView.
 */
package unnamed;

import android.content.Context;

public class ChartPresenter extends BaseChartPresenter {
    public ChartPresenter(Context context,
                          ChartModel model,
                          ChartCallback callback) {
        super(context, model, callback);
    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        ((ChartView) getView()).setActive(active);
    }
}
