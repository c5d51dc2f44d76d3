/*
 * Drives a RecyclerView whose position 0 is a header holding the Signal legend; positions 1 to n
 * map to items[0] to items[n-1]. The screen feeds pages through addData and must call refresh
 * afterwards, because addData changes the lists without notifying. Binding the last row starts the
 * next request through activity.onStatsUpdated(data, true). isLoadingNext blocks repeat requests
 * while that row is rebound, and addData clears it when the page arrives. isEndReached stops
 * paging once an appended page is empty. Row taps start ManagerDashboardUserListActivity with the
 * tapped data and the screen's current team and designation.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.beans.ManagerDashboard;
import com.application.beans.ManagerDashboardSignalYearMonth;
import com.application.beans.MgrDashData;
import com.application.ui.activity.ManagerDashboardActivity;
import com.application.ui.activity.ManagerDashboardUserListActivity;

import java.util.ArrayList;

/**
 * Broadcast stats of the manager dashboard: a header row with the Signal legend, then one row per
 * broadcast (title, sender and date, Sent / Read / In progress / Pending and a read bar). A tap
 * opens the broadcast's user list with the screen's filters; reaching the last row asks the
 * screen for the next (older) page until a page comes back empty.
 */
public class ManagerDashboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = ManagerDashboardAdapter.class.getSimpleName();
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;

    public ManagerDashboardActivity activity;
    public LayoutInflater inflater;
    public ArrayList<MgrDashData> items = new ArrayList<>();
    public ArrayList<ManagerDashboardSignalYearMonth> signals = new ArrayList<>();
    /** A paging request is out; no second one until its page arrives. */
    public boolean isLoadingNext = false;
    /** The last older page came back empty. */
    public boolean isEndReached = false;

    public ManagerDashboardAdapter(ManagerDashboardActivity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * A first page (isNext false) replaces the rows and the legend; a next page is appended.
     */
    public void addData(ManagerDashboard dashboard, boolean isNext) {
        try {
            ArrayList<MgrDashData> page = dashboard.getDataList();
            // A first page also resets isEndReached, so a reload or a new filter can page again
            // after an earlier end.
            if (!isNext) {
                items.clear();
                signals = dashboard.getSignal();
                isEndReached = false;
            } else if (page.isEmpty()) {
                isEndReached = true;
            }
            // Pages are appended in arrival order, so an older page lands below the rows already
            // shown.
            items.addAll(page);
            // Cleared whether or not the page had rows, so the next bind of the last row can ask
            // again unless the end was reached.
            isLoadingNext = false;
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /** Rows including the header. */
    public int getCount() {
        // Adds one row for the header: 3 broadcasts give 4 rows, with the header at 0 and the
        // broadcasts at 1 to 3.
        return items.size() + 1;
    }

    @Override
    public int getItemCount() {
        return getCount();
    }

    /**
     * Position 0 alone is the header type; every other position is a stats row.
     */
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER)
            return new HeaderViewHolder(inflater.inflate(R.layout.item_mgr_dashboard_header, parent, false));
        return new StatsViewHolder(inflater.inflate(R.layout.item_mgr_dashboard, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            if (holder instanceof HeaderViewHolder) {
                bindHeader((HeaderViewHolder) holder);
                return;
            }
            // Shifted by one for the header, so position 1 reads items[0].
            final MgrDashData data = items.get(position - 1);
            StatsViewHolder row = (StatsViewHolder) holder;
            row.titleView.setText(data.getmTitle());
            // Shows "sender · date", or only the date when the sender is null or empty.
            row.byView.setText(TextUtils.isEmpty(data.getmBy()) ? data.getmCreatedAt() : data.getmBy() + " · " + data.getmCreatedAt());
            row.sentView.setText(data.getmSent());
            row.readView.setText(data.getmRead());
            row.inProgressView.setText(data.getmInProgress());
            row.pendingView.setText(data.getmPending());
            // The In progress column is shown only when the module name equals Course, ignoring
            // case. It is reset on every bind because holders are reused.
            boolean isCourse = "Course".equalsIgnoreCase(data.getmModuleName());
            row.inProgressLayout.setVisibility(isCourse ? View.VISIBLE : View.GONE);
            int sent = AppUtils.toInt(data.getmSent());
            // The bar's maximum is the sent count but at least 1, so a row with 0 sent still gets
            // a usable scale. For example, sent 40 and read 10 fills a quarter; sent 0 gives a
            // maximum of 1.
            row.readBar.setMax(Math.max(sent, 1));
            row.readBar.setProgress(AppUtils.toInt(data.getmRead()));
            // A new listener is set on each bind, so a reused holder opens the broadcast it now
            // shows, not the one it held before.
            row.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUsers(data);
                }
            });

            // With 3 rows the count is 4, so binding position 3 (items[2]) sends one request and
            // passes that row along. While isLoadingNext is true, rebinding the row sends nothing,
            // and once isEndReached is set no request is sent.
            if (position == getCount() - 1 && !isLoadingNext && !isEndReached) {
                isLoadingNext = true;
                activity.onStatsUpdated(data, true);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /** Signal entries as "Display" in their colour, one after the other. */
    public final void bindHeader(HeaderViewHolder holder) {
        SpannableStringBuilder legend = new SpannableStringBuilder();
        // Entries are separated by three spaces, and each span covers its own "● " and name. With
        // entries A and B the text reads "● A   ● B", each part in its own colour.
        for (ManagerDashboardSignalYearMonth signal : signals) {
            if (legend.length() > 0)
                legend.append("   ");
            int start = legend.length();
            legend.append("● ").append(signal.getDisplay());
            try {
                // A colour string that Color.parseColor rejects is logged; that entry keeps the
                // default text colour, and the loop goes on with the next one.
                legend.setSpan(new ForegroundColorSpan(Color.parseColor(signal.getColor())), start, legend.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                Logger.logException(TAG, e);
            }
        }
        holder.legendView.setText(legend);
        // With no signals the legend stays empty and is hidden.
        holder.legendView.setVisibility(legend.length() > 0 ? View.VISIBLE : View.GONE);
    }

    public final void openUsers(MgrDashData data) {
        try {
            Intent intent = new Intent(activity, ManagerDashboardUserListActivity.class);
            intent.putExtra("object", data);
            // Team and Designation are read from the screen at tap time, so the user list opens
            // with whatever filters are selected then.
            intent.putExtra("Team", activity.selectedTeam);
            intent.putExtra("Designation", activity.selectedDesignation);
            activity.startActivity(intent);
            ActivityNavigator.applyEnterTransition(activity);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public AppCompatTextView legendView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            legendView = itemView.findViewById(R.id.mgr_dash_legend);
        }
    }

    public static class StatsViewHolder extends RecyclerView.ViewHolder {
        public AppCompatTextView titleView, byView, sentView, readView, inProgressView, pendingView;
        public View inProgressLayout;
        public ProgressBar readBar;

        public StatsViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.mgr_dash_title);
            byView = itemView.findViewById(R.id.mgr_dash_by);
            sentView = itemView.findViewById(R.id.mgr_dash_sent);
            readView = itemView.findViewById(R.id.mgr_dash_read);
            inProgressView = itemView.findViewById(R.id.mgr_dash_in_progress);
            inProgressLayout = itemView.findViewById(R.id.mgr_dash_in_progress_layout);
            pendingView = itemView.findViewById(R.id.mgr_dash_pending);
            readBar = itemView.findViewById(R.id.mgr_dash_read_bar);
        }
    }
}
