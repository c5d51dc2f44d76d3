/*
 * Shows one chart item full screen. onCreate reads the extras, wraps the item in a ChartModel and
 * hands it to a ChartPresenter, passing this activity as the ChartCallback. It then puts the
 * presenter's view into the container. When the chart is shown, onChartShown writes the same
 * numbers as text below it. On back, a screen opened from a notification also starts
 * MotherActivity.
 */
package com.application.ui.charts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import com.application.R;
import com.application.ui.activity.MotherActivity;

import unnamed.ActivityNavigator;
import unnamed.BaseActivity2;
import unnamed.ChartCallback;
import unnamed.ChartItem;
import unnamed.ChartModel;
import unnamed.ChartPresenter;
import unnamed.Logger;

/**
 * A chart of the charts module (extra "ChartData", a ChartItem; "moduleId",
 * "isFromNotification"): its title, the ChartView drawing the item's values and the values as
 * text under it. The other chart screens are this screen; the ChartView draws the kind the item's
 * Type names.
 */
public class BarChartActivity extends BaseActivity2 implements ChartCallback {
    public static final String TAG = BarChartActivity.class.getSimpleName();

    /**
     * A default empty item means the title and model still have an object when the ChartData extra
     * is missing.
     */
    public ChartItem chartItem = new ChartItem();
    public String moduleId = "";
    public boolean fromNotification = false;
    public ChartPresenter presenter;
    public AppCompatTextView titleView, valuesView;
    public FrameLayout chartContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart);
        try {
            Intent intent = getIntent();
            if (intent.hasExtra("ChartData"))
                chartItem = (ChartItem) intent.getSerializableExtra("ChartData");
            // Unlike chartItem, moduleId has no guard and becomes null when the extra is absent.
            moduleId = intent.getStringExtra("moduleId");
            fromNotification = intent.getBooleanExtra("isFromNotification", false);

            titleView = findViewById(R.id.chart_title);
            valuesView = findViewById(R.id.chart_values);
            chartContainer = findViewById(R.id.chart_container);
            titleView.setText(chartItem.getTitle());
            ImageView back = findViewById(R.id.chart_back);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            presenter = new ChartPresenter(this, new ChartModel(chartItem), this);
            chartContainer.addView(presenter.getView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // The presenter is activated only after its view has been added to the container.
            presenter.setActive(true);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /** One line per category: "label: value" (values of several data sets joined by " / "). */
    @Override
    public void onChartShown(ChartModel model) {
        StringBuilder text = new StringBuilder();
        // For Pie, only the first data set is listed and no series line is written. For other
        // types with labels A, B and sets S1 [1, 2.5] and S2 [3, 4], the text is "S1 / S2", "A: 1
        // / 3", "B: 2.5 / 4".
        boolean pie = "Pie".equalsIgnoreCase(model.getType());
        for (int i = 0; i < model.getLabels().size(); i++) {
            text.append(model.getLabels().get(i)).append(": ");
            // Math.min(1, size) means a pie with no data sets prints labels with no values instead
            // of indexing an empty list.
            for (int s = 0; s < (pie ? Math.min(1, model.getDataSets().size()) : model.getDataSets().size()); s++) {
                if (s > 0)
                    text.append(" / ");
                text.append(format(model.getDataSets().get(s).value(i)));
            }
            text.append('\n');
        }
        StringBuilder series = new StringBuilder();
        for (int s = 0; !pie && s < model.getDataSets().size(); s++)
            series.append(s > 0 ? " / " : "").append(model.getDataSets().get(s).label);
        // trim drops the trailing newline after the last category; the series line comes first
        // only when there is one.
        valuesView.setText(series.length() > 0 ? series + "\n" + text.toString().trim() : text.toString().trim());
    }

    /** 12.0 as "12", 2.5 as "2.5". */
    public static String format(float value) {
        // A value equal to its rounded form is printed through a long cast with no decimal part,
        // e.g. 12.0 gives "12" while 2.5 stays "2.5".
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityNavigator.animateExit(this);
        // This runs after the screen has begun finishing, so a notification-opened chart hands
        // over to MotherActivity, with the notification flag set, instead of returning to nothing.
        if (fromNotification) {
            Intent intent = new Intent(this, MotherActivity.class);
            intent.putExtra("isFromNotification", true);
            startActivity(intent);
        }
    }
}
