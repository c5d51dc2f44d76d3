/*
 * Runs a live search as the user types and lists matches that open like the items they stand for.
 * readIntentExtras sets the source and filters, bindViews wires the SearchBox and the adapter, and
 * setListeners makes every text change call search. search checks its sources in order: a charts
 * list from the extras, then "salesAssist" with SalesAssistContract, then "mobcast" with
 * AttemptsContract, each using LIKE filters. The new list replaces mResults before the adapter
 * refreshes. A row tap calls openResult, which checks charts, then Sales Assist, then opens by
 * Type.
 */
package com.application.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.beans.Universal;
import com.application.ui.view.SearchBox;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.ActivityNavigator;
import unnamed.AppUtils;
import unnamed.AttemptsContract;
import unnamed.BaseActivity2;
import unnamed.ChartItem;
import unnamed.Logger;
import unnamed.SalesAssistContract;

/**
 * Searches as the user types, by title (or description): the stored broadcasts ("mobcast"), the
 * stored Sales Assist contents ("salesAssist") or the charts the chart list passes ("charts"). With
 * "moduleFilter" the search keeps to "moduleId", and to "groupId" / "TagID" when given. Extras:
 * "category", "moduleFilter", "moduleId", "groupId", "TagID", "title", "charts". A result opens as
 * its list's row does: the detail screen of its Type, the content's detail or the chart's screen.
 */
public class SearchActivity extends BaseActivity2 {
    public static final String TAG = SearchActivity.class.getSimpleName();

    /**
     * Chooses the query source and is compared ignoring case; any value other than the two known
     * ones yields no results unless charts were passed.
     */
    public String mCategory = "mobcast";
    /**
     * When true and mModuleId is not empty, the Sales Assist and broadcast queries add a module
     * condition.
     */
    public boolean mModuleFilter = false;
    public String mModuleId = "";
    /**
     * mGroupId and mTagId become conditions only in broadcast searches, and only when not empty.
     */
    public String mGroupId = "";
    public String mTagId = "";
    public String mTitle = "";
    /**
     * Null unless the "charts" extra is present; when set it is the search source regardless of
     * category and decides how results open.
     */
    public ArrayList<ChartItem> mCharts;

    public ImageView mBackButton;
    public SearchBox mSearchBox;
    public TextView mTitleView;
    public TextView mEmptyView;
    public RecyclerView mResultList;

    /**
     * Each search replaces the list rather than changing it in place; the adapter reads this field
     * on every count and bind.
     */
    public ArrayList<Universal> mResults = new ArrayList<>();
    public ResultAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setupBase();
        try {
            readIntentExtras();
            bindViews();
            setListeners();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public final void readIntentExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // hasExtra guards keep the defaults for absent extras; "moduleFilter" needs none because
        // getBooleanExtra takes a default.
        if (intent.hasExtra("category")) mCategory = intent.getStringExtra("category");
        mModuleFilter = intent.getBooleanExtra("moduleFilter", false);
        if (intent.hasExtra("moduleId")) mModuleId = intent.getStringExtra("moduleId");
        if (intent.hasExtra("groupId")) mGroupId = intent.getStringExtra("groupId");
        if (intent.hasExtra("TagID")) mTagId = intent.getStringExtra("TagID");
        if (intent.hasExtra("title")) mTitle = intent.getStringExtra("title");
        // The extra must hold a serializable list of ChartItem for this cast to hold.
        if (intent.hasExtra("charts")) mCharts = (ArrayList<ChartItem>) intent.getSerializableExtra("charts");
    }

    public final void bindViews() {
        mBackButton = findViewById(R.id.search_back);
        mSearchBox = findViewById(R.id.search_box);
        mTitleView = findViewById(R.id.search_title);
        mEmptyView = findViewById(R.id.search_empty);
        mResultList = findViewById(R.id.search_results);

        // Without a "title" extra the heading is the module name for mModuleId.
        mTitleView.setText(TextUtils.isEmpty(mTitle) ? AppUtils.getModuleName(mModuleId) : mTitle);
        mSearchBox.getSearchEditText().setHint(R.string.list_search_hint);
        mSearchBox.attachTo(this);
        mResultList.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ResultAdapter();
        mResultList.setAdapter(mAdapter);
    }

    public final void setListeners() {
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mSearchBox.getSearchEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change, deletions included, re-runs the whole search with the full current
                // text.
                search(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Stored broadcasts (or Sales Assist contents, or the charts given) whose title or description
     * contains query (case-insensitive), broadcasts newest first; an empty query clears the results.
     * "No results" shows when nothing matches.
     */
    public void search(String query) {
        try {
            ArrayList<Universal> results = new ArrayList<>();
            // Trimmed so spaces alone count as empty; an empty query matches no branch, so results
            // stay empty and the list clears without the no-results message.
            String text = query.trim();
            if (!TextUtils.isEmpty(text) && mCharts != null) {
                for (ChartItem chart : mCharts) {
                    // Charts match on title only, lowercased with Locale.US on both sides, e.g.
                    // "Sales" matches "Monthly sales".
                    if (chart.getTitle().toLowerCase(Locale.US).contains(text.toLowerCase(Locale.US))) {
                        // Wrapped as a Universal carrying id, title and type so the adapter can
                        // show it; openResult finds the chart again by this id.
                        Universal universal = new Universal();
                        universal.setBroadcastID(chart.getId());
                        universal.setTitle(chart.getTitle());
                        universal.setType(chart.getType());
                        results.add(universal);
                    }
                }
            } else if (!TextUtils.isEmpty(text) && "salesAssist".equalsIgnoreCase(mCategory)) {
                boolean inModule = mModuleFilter && !TextUtils.isEmpty(mModuleId);
                // Both patterns wrap the text in %, e.g. "kit" gives "%kit%" for title and
                // description, and a % or _ typed by the user also acts as a wildcard. The
                // arguments follow the order of the ?s, with the module id last.
                String[] args = inModule ? new String[]{"%" + text + "%", "%" + text + "%", mModuleId} : new String[]{"%" + text + "%", "%" + text + "%"};
                Cursor cursor = getContentResolver().query(SalesAssistContract.CONTENT_URI, null,
                        "(_sales_assist_title LIKE ? OR _sales_assist_desc LIKE ?)" + (inModule ? " AND _sales_assist_module_id=?" : ""), args, null);
                while (cursor != null && cursor.moveToNext()) {
                    Universal universal = new Universal();
                    // Only id, module id and title are copied; those are what openResult sends to
                    // the detail screen, and no byline is set.
                    universal.setBroadcastID(cursor.getString(cursor.getColumnIndex("_sales_assist_id")));
                    universal.setModuleID(cursor.getString(cursor.getColumnIndex("_sales_assist_module_id")));
                    universal.setTitle(cursor.getString(cursor.getColumnIndex("_sales_assist_title")));
                    results.add(universal);
                }
                if (cursor != null) {
                    cursor.close();
                }
            } else if (!TextUtils.isEmpty(text) && "mobcast".equalsIgnoreCase(mCategory)) {
                // The selection grows by one condition per filter, and args gets each value in the
                // same order. For example, module and group filters give four arguments: two
                // patterns, the module id, then the group id.
                StringBuilder selection = new StringBuilder("(_title LIKE ? OR _description LIKE ?)");
                ArrayList<String> args = new ArrayList<>();
                args.add("%" + text + "%");
                args.add("%" + text + "%");
                if (mModuleFilter && !TextUtils.isEmpty(mModuleId)) {
                    selection.append(" AND _moduleid=?");
                    args.add(mModuleId);
                }
                if (!TextUtils.isEmpty(mGroupId)) {
                    selection.append(" AND _groupid=?");
                    args.add(mGroupId);
                }
                if (!TextUtils.isEmpty(mTagId)) {
                    selection.append(" AND _tagid=?");
                    args.add(mTagId);
                }
                Cursor cursor = getContentResolver().query(AttemptsContract.CONTENT_URI, null,
                        selection.toString(), args.toArray(new String[0]), null);
                // An empty or null cursor leaves results as the new empty list; otherwise
                // Universal.retrieveFromDatabase builds the list from the rows.
                if (cursor != null && cursor.getCount() > 0) {
                    results = Universal.retrieveFromDatabase(cursor);
                }
                // The isClosed check avoids closing the cursor again if reading it already did.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            // Set before notifyDataSetChanged so the adapter counts and binds the new list.
            mResults = results;
            mAdapter.notifyDataSetChanged();
            // The message needs non-empty text, so clearing the box hides it rather than reporting
            // nothing found.
            if (!TextUtils.isEmpty(text) && results.isEmpty()) {
                mEmptyView.setText(getString(R.string.list_search_nothing, text));
                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                mEmptyView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Opens a result as its list does: a chart's screen as the chart list does, a Sales Assist
     * content's detail as its product list does, else the detail screen of the item's Type.
     */
    public void openResult(Universal universal) {
        try {
            // With a charts list every result is a chart. The method returns here even when no id
            // matches, so such a tap opens nothing.
            if (mCharts != null) {
                for (ChartItem chart : mCharts) {
                    // The id match ties the wrapped row back to the ChartItem that search built it
                    // from.
                    Intent intent = chart.getId().equals(universal.getBroadcastID()) ? ChartListActivity.chartIntent(this, chart, mModuleId, false) : null;
                    if (intent != null) {
                        startActivity(intent);
                        ActivityNavigator.animateEnter(this);
                    }
                }
                return;
            }
            if ("salesAssist".equalsIgnoreCase(mCategory)) {
                // No "category" extra is passed, so the detail screen's header falls back to the
                // module title for the given module id.
                startActivity(new Intent(this, SalesAssistFullDetailActivity.class).putExtra("id", universal.getBroadcastID())
                        .putExtra("title", universal.getTitle()).putExtra("moduleId", universal.getModuleID()));
                ActivityNavigator.animateOpen(this);
                return;
            }
            // Other results go to the screen AppUtils.buildTargetIntent picks for their type; a
            // null intent is only logged at debug level.
            Intent intent = AppUtils.buildTargetIntent(this, universal.getType());
            if (intent == null) {
                Logger.debug(TAG, "No screen in the build for " + universal.getType() + " items ("
                        + universal.getModuleID() + "/" + universal.getBroadcastID() + ")");
                return;
            }
            AppUtils.launchContent(this, intent, universal, 0);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityNavigator.exitAnimation(this);
    }

    /** Result rows: title and byline. */
    public class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ResultViewHolder> {

        @Override
        public int getItemCount() {
            // Counts the activity's current mResults, so a list swapped in by search shows after
            // notifyDataSetChanged.
            return mResults.size();
        }

        @Override
        public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ResultViewHolder(LayoutInflater.from(SearchActivity.this).inflate(R.layout.item_search_result, parent, false));
        }

        @Override
        public void onBindViewHolder(ResultViewHolder holder, int position) {
            try {
                // Captured as a final so each row's click opens the item bound to it at that
                // moment.
                final Universal universal = mResults.get(position);
                holder.titleView.setText(universal.getTitle());
                holder.byView.setText(universal.getBy());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openResult(universal);
                    }
                });
            } catch (Exception e) {
                Logger.logException(TAG, e);
            }
        }

        /**
         * Holds the title and byline views found once when the row is created, so binding does not
         * look them up again.
         */
        public class ResultViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;
            public TextView byView;

            public ResultViewHolder(View view) {
                super(view);
                titleView = view.findViewById(R.id.search_result_title);
                byView = view.findViewById(R.id.search_result_by);
            }
        }
    }
}
