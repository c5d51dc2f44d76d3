/*
 * Shows the summary tab of the content dashboard. onViewCreated inflates nothing itself: it reads
 * arguments, looks up the two count cards and the section container, sets up filters and starts
 * loadData. bindData parses a JSON object into MgtDashData, fills the card texts, and rebuilds one
 * inflated block per section, each holding a three-column grid of rings backed by its own
 * SectionAdapter. getEndpoint supplies the name "summary" to the ContentDashboardFragment base.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.beans.MgtDashData;
import com.application.beans.MgtDashSections;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Summary tab of the content dashboard: assigned and completed counts on two cards, then one block
 * of progress rings (SectionAdapter) per section, sections in priority order. A ring with users
 * opens UserListActivity.
 */
public class SummaryFragment extends ContentDashboardFragment {
    public static final String TAG = SummaryFragment.class.getSimpleName();

    /**
     * Parsed dashboard from the latest bindData call; a new object replaces it on each call.
     */
    public MgtDashData data;
    public View assignedCard, completedCard;
    public AppCompatTextView assignedCountView, assignedTitleView, completedCountView, completedTitleView;
    public LinearLayout sectionsLayout;

    @Override
    public String getEndpoint() {
        // Endpoint name this tab hands to ContentDashboardFragment.
        return "summary";
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dash_summary, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // readArguments comes before all view lookups, setupFilters and loadData.
            readArguments();
            assignedCard = view.findViewById(R.id.dash_assigned_card);
            completedCard = view.findViewById(R.id.dash_completed_card);
            assignedCountView = view.findViewById(R.id.dash_assigned_count);
            assignedTitleView = view.findViewById(R.id.dash_assigned_title);
            completedCountView = view.findViewById(R.id.dash_completed_count);
            completedTitleView = view.findViewById(R.id.dash_completed_title);
            sectionsLayout = view.findViewById(R.id.dash_sections);
            // Both cards take the same colour from getCardColor.
            assignedCard.setBackgroundColor(getCardColor());
            completedCard.setBackgroundColor(getCardColor());
            setupFilters(view);
            // loadData is the last step, so every view that bindData writes to has already been
            // looked up.
            loadData();
        } catch (Exception e) {
            // Any failure here, such as a missing view id, is logged and leaves the screen set up
            // only up to that step.
            Logger.logException(TAG, e);
        }
    }

    @Override
    public void bindData(JsonObject json) {
        try {
            data = new MgtDashData();
            data.dataSetter(json);
            assignedCountView.setText(data.getAssignedCount());
            assignedTitleView.setText(data.getAssignedTitle());
            completedCountView.setText(data.getCompletedCount());
            completedTitleView.setText(data.getCompletedTitle());

            ArrayList<MgtDashSections> sections = data.getSectionsList();
            // Sorts in place by numeric priority, lowest first: priorities "2", "10", "1" end up
            // in the order 1, 2, 10, not the text order 1, 10, 2.
            Collections.sort(sections, (a, b) -> Integer.compare(AppUtils.toInt(a.getPriority()), AppUtils.toInt(b.getPriority())));
            // Clears the blocks from any earlier bindData, so a reload replaces the sections
            // instead of appending a second set.
            sectionsLayout.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            for (MgtDashSections section : sections) {
                // The container is passed for layout params but the block is not attached yet
                // (false); addView attaches it after its grid is set up.
                View block = inflater.inflate(R.layout.item_dash_section, sectionsLayout, false);
                ((AppCompatTextView) block.findViewById(R.id.dash_section_title)).setText(section.getSectionTitle());
                RecyclerView rings = block.findViewById(R.id.dash_section_rings);
                // Three rings per row.
                rings.setLayoutManager(new GridLayoutManager(getActivity(), 3));
                // The inner grid does not take part in nested scrolling with the enclosing view.
                rings.setNestedScrollingEnabled(false);
                SectionAdapter adapter = new SectionAdapter(getActivity());
                rings.setAdapter(adapter);
                // Each section's own ring data goes to its own SectionAdapter.
                adapter.setSections(section.getSectionDataList());
                sectionsLayout.addView(block);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }
}
