/*
 * Fills the overview tab of the content dashboard from one JSON object. onViewCreated reads the
 * arguments, looks up every view, colours the card, sets up filters and then asks for data.
 * bindData parses the JSON into an overview bean plus two section beans. It then writes the
 * summary, the ring and three titled values, and builds two lists of bar rows through addBars.
 * bindData writes straight into the views found in onViewCreated, so it depends on them being
 * looked up first; a null view throws inside its try and is only logged.
 */
package unnamed;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.application.R;
import com.application.beans.MgtDashOverData;
import com.application.beans.MgtDashOverview;
import com.application.beans.MgtDashOverviewData;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Overview tab of the content dashboard (MgtDashOverview): the broadcast summary (header, a ring
 * with the centre title, three titled values), the chart data as one bar per entry and the groups
 * as one bar each.
 */
public class OverviewFragment extends ContentDashboardFragment {
    public static final String TAG = OverviewFragment.class.getSimpleName();

    public MgtDashOverview overview;
    public MgtDashOverData summary, chart;
    public View summaryCard;
    public AppCompatTextView headerTitleView, headerSubtitleView, centerTitleView, centerSubtitleView, chartTitleView;
    /**
     * Fixed at three slots to match the three section title getters; bindData indexes them 0 to 2.
     */
    public AppCompatTextView[] sectionTitleViews = new AppCompatTextView[3], sectionValueViews = new AppCompatTextView[3];
    public DonutProgress ring;
    public LinearLayout chartLayout, groupsLayout;

    @Override
    public String getEndpoint() {
        // Fixed endpoint name for this tab, returned to the base fragment.
        return "overview";
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dash_overview, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The whole setup shares one try, so a failure in any lookup skips the remaining steps,
        // including loadData, and is only logged.
        try {
            readArguments();
            summaryCard = view.findViewById(R.id.dash_overview_card);
            headerTitleView = view.findViewById(R.id.dash_overview_header_title);
            headerSubtitleView = view.findViewById(R.id.dash_overview_header_subtitle);
            ring = view.findViewById(R.id.dash_overview_ring);
            centerTitleView = view.findViewById(R.id.dash_overview_center_title);
            centerSubtitleView = view.findViewById(R.id.dash_overview_center_subtitle);
            sectionTitleViews[0] = view.findViewById(R.id.dash_overview_section1_title);
            sectionTitleViews[1] = view.findViewById(R.id.dash_overview_section2_title);
            sectionTitleViews[2] = view.findViewById(R.id.dash_overview_section3_title);
            sectionValueViews[0] = view.findViewById(R.id.dash_overview_section1_value);
            sectionValueViews[1] = view.findViewById(R.id.dash_overview_section2_value);
            sectionValueViews[2] = view.findViewById(R.id.dash_overview_section3_value);
            chartTitleView = view.findViewById(R.id.dash_overview_chart_title);
            chartLayout = view.findViewById(R.id.dash_overview_chart);
            groupsLayout = view.findViewById(R.id.dash_overview_groups);
            summaryCard.setBackgroundColor(getCardColor());
            setupFilters(view);
            loadData();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    @Override
    public void bindData(JsonObject json) {
        try {
            overview = new MgtDashOverview();
            overview.dataSetter(json);
            summary = new MgtDashOverData();
            summary.dataSetter(overview.getBroadcastSummary());
            chart = new MgtDashOverData();
            chart.dataSetter(overview.getChartData());

            headerTitleView.setText(summary.getHeaderTitle());
            headerSubtitleView.setText(summary.getHeaderSubTitle());
            centerTitleView.setText(summary.getCenterTitle());
            centerSubtitleView.setText(summary.getCenterSubTitle());
            // The centre title doubles as the ring value: "72.6%" loses its sign, becomes 72.6 and
            // rounds to 73; text that is not a number gives 0.
            ring.setProgress(percent(summary.getCenterTitle().replace("%", "")));
            String[] titles = {summary.getSectionTitle1(), summary.getSectionTitle2(), summary.getSectionTitle3()};
            JsonArray values = summary.getSectionData();
            // Titles always fill three slots, but values fill only as many as the array holds: two
            // values leave the third slot blank, and values past the third are not shown.
            for (int i = 0; i < 3; i++) {
                sectionTitleViews[i].setText(titles[i]);
                sectionValueViews[i].setText(i < values.size() ? values.get(i).getAsString() : "");
            }

            chartTitleView.setText(chart.getHeaderTitle());
            // Chart rows and group rows share the same builder and differ only in how the label is
            // joined.
            addBars(chartLayout, chart.getDataSetValues(), false);
            addBars(groupsLayout, overview.getGroups(), true);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /** One row per entry: colour, name (groups: "GroupName · Label"), bar of Value percent, Value. */
    public void addBars(LinearLayout layout, JsonArray entries, boolean groups) {
        // Cleared first so that a repeated bind replaces the rows instead of adding a second set.
        layout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Each entry has its own try, so one malformed entry is logged and skipped while the rest
        // are still drawn.
        for (int i = 0; i < entries.size(); i++) {
            try {
                MgtDashOverviewData entry = new MgtDashOverviewData();
                entry.dataSetter(entries.get(i).getAsJsonObject());
                View row = inflater.inflate(R.layout.item_dash_bar, layout, false);
                // Group "A" with label "B" reads "A · B" in the groups list and "A (B)" in the
                // chart list.
                String label = groups ? entry.getGroupName() + " · " + entry.getLabel() : entry.getGroupName() + " (" + entry.getLabel() + ")";
                ((AppCompatTextView) row.findViewById(R.id.dash_bar_label)).setText(label);
                ((AppCompatTextView) row.findViewById(R.id.dash_bar_value)).setText(entry.getValue() + "%");
                ((ProgressBar) row.findViewById(R.id.dash_bar_progress)).setProgress(percent(entry.getValue()));
                // Color.parseColor throws for a missing or unknown colour string, and the theme
                // colour is used then.
                try {
                    row.findViewById(R.id.dash_bar_color).setBackgroundColor(Color.parseColor(entry.getColor()));
                } catch (Exception e) {
                    row.findViewById(R.id.dash_bar_color).setBackgroundColor(AppUtils.getThemeColor());
                }
                layout.addView(row);
            } catch (Exception e) {
                Logger.logException(TAG, e);
            }
        }
    }

    /**
     * Trims, parses as a float and rounds to the nearest int, so " 45.5 " gives 46; null or
     * non-numeric text gives 0 instead of throwing.
     */
    public static int percent(String value) {
        try {
            return Math.round(Float.parseFloat(value.trim()));
        } catch (Exception e) {
            return 0;
        }
    }
}
