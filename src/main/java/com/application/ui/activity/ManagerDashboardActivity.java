/*
 * Shows a manager's broadcast statistics per module. Module tabs and the team and designation
 * filters are built from dashboard JSON cached in preferences. Each tab change, pull-to-refresh or
 * filter change posts the selected module, the signed-in employee and the current filters to the
 * broadcast-stats endpoint. Replies become a ManagerDashboard that is added to
 * ManagerDashboardAdapter, and the adapter's item count then decides between the list and the
 * empty view. onStatsUpdated loads older entries by sending the same request with a timestamp. In
 * onCreate, views must be found before tabs are built, and setupTabs fills the filter lists that
 * setupListeners checks before attaching spinner listeners.
 */
package com.application.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.application.R;
import com.application.beans.ManagerDashboard;
import com.application.beans.MgrDashData;
import com.application.beans.ModuleTag;
import com.application.beans.ResponseListener;
import com.application.utils.ApplicationLoader;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import unnamed.ActivityNavigator;
import unnamed.AppUtils;
import unnamed.BaseActivity2;
import unnamed.BroadcastManager;
import unnamed.Logger;
import unnamed.ManagerDashboardAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import androidx.core.content.ContextCompat;

public class ManagerDashboardActivity extends BaseActivity2 {

    public static final String TAG = ManagerDashboardActivity.class.getSimpleName();
    /**
     * Visible modules in priority order; entry i matches tab i, which onTabSelected relies on to
     * map a tab position back to its module.
     */
    public ArrayList<ModuleTag> moduleTags = new ArrayList<ModuleTag>();
    public TabLayout tabLayout;
    public AppCompatTextView nextView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public RecyclerView recyclerView;
    public ManagerDashboardAdapter adapter;
    public Spinner teamSpinner;
    public Spinner designationSpinner;
    /**
     * Set from the isShowNext extra; it only decides whether the toolbar's next link is visible.
     */
    public Boolean isShowNext = false;
    public Toolbar toolbar;
    public ImageView backView;
    public AppCompatTextView emptyMessageView;
    public AppCompatTextView subEmptyMessageView;
    public AppCompatButton reminderButton;
    public FrameLayout emptyHolder;

    /**
     * Title from the intent; when it is empty, the toolbar title and the empty message fall back
     * to AppUtils.getModuleTitle of dashboardModuleId.
     */
    public String screenTitle = "";
    /**
     * Stays "0" when no moduleId extra is given; it feeds the title fallback and the extra passed
     * to the next screen, while stats requests use each tab's own module ID.
     */
    public String dashboardModuleId = "0";
    /**
     * Filter values sent with every stats request; they stay empty until the user picks a spinner
     * entry.
     */
    public String selectedTeam = "";
    public String selectedDesignation = "";
    public ArrayList<String> designations = new ArrayList<String>();
    /**
     * When the cached JSON has a Team list, entry 0 is the placeholder "Select Team" and the team
     * names follow it.
     */
    public ArrayList<String> teams = new ArrayList<String>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_dashboard);
        initBaseActivity();
        // Runs before initToolbar because the toolbar title and the visibility of the next link
        // depend on screenTitle, dashboardModuleId and isShowNext.
        readIntentExtras();
        initToolbar();
        initViews();
        // The layout manager and adapter must exist before setupTabs, because setupTabs requests
        // the first module's stats straight away.
        setupLayoutManager();
        setupAdapter();
        setupTabs();
        // Runs after setupTabs so the team and designation lists are already filled when it
        // decides whether to attach spinner listeners.
        setupListeners();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        ActivityNavigator.applyExitTransition(this);
    }

    public final void readIntentExtras() {
        // Any failure is logged and the defaults stay in place: no next link, module "0" and an
        // empty title.
        try {
            Intent ourIntent = getIntent();
            this.isShowNext = ourIntent.getBooleanExtra("isShowNext", false);
            if (ourIntent.hasExtra("moduleId")){
                this.dashboardModuleId = ourIntent.getStringExtra("moduleId");
            }
            if (ourIntent.hasExtra("title")){
                this.screenTitle = ourIntent.getStringExtra("title");
            }
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    public final void initToolbar() {
        try {
            this.toolbar = (Toolbar) findViewById(R.id.tb_title);
            TextView title = (AppCompatTextView) findViewById(R.id.toolbar_title);
            this.backView = (ImageView) findViewById(R.id.iv_toolbarNavigation);
            title.setText(!TextUtils.isEmpty(this.screenTitle)?this.screenTitle:AppUtils.getModuleTitle(this.dashboardModuleId));
            //setTextColor
            title.setTextColor(getResources().getColor(R.color.black));
            setToolbar(this.toolbar);
            this.backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            this.nextView = (AppCompatTextView) findViewById(R.id.toolbar_user_activity);
            // Opens the extended read/unread dashboard for dashboardModuleId and finishes this
            // screen, so it is no longer on the back stack.
            this.nextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ManagerDashboardActivity.this, ExtendedReadUnreadDashboardActivity.class);
                    intent.putExtra("moduleId", dashboardModuleId);
                    startActivity(intent);
                    ActivityNavigator.applyEnterTransition(ManagerDashboardActivity.this);
                    finish();
                }
            });

            if (this.isShowNext)
                this.nextView.setVisibility(View.VISIBLE);
            else
                this.nextView.setVisibility(View.GONE);

        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    public final void initViews() {
        this.tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        this.swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_forum);
        this.recyclerView = (RecyclerView) findViewById(R.id.cgl_mgr_dashboard);
        this.teamSpinner = (Spinner) findViewById(R.id.filter_teams);
        this.designationSpinner = (Spinner) findViewById(R.id.filter_designations);
        this.emptyMessageView = (AppCompatTextView) findViewById(R.id.tv_emptyMessage);
        this.subEmptyMessageView = (AppCompatTextView) findViewById(R.id.tv_subEmptyMessage);
        this.reminderButton = (AppCompatButton) findViewById(R.id.btn_reminder_mgr_dash);
        LinearLayout layout = (LinearLayout) findViewById(R.id.ll_layou_empty_view);
        this.emptyHolder = (FrameLayout) findViewById(R.id.fm_holder_empty);
    }

    public final void setupAdapter() {
        this.adapter = new ManagerDashboardAdapter(this);
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.setNestedScrollingEnabled(false);
        this.swipeRefreshLayout.setRefreshing(false);
    }

    public final void setupLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(layoutManager);
    }

    public final void setupTabs() {
        // Clears the existing tabs and modules first, so a repeat call rebuilds them rather than
        // appending duplicates.
        this.tabLayout.removeAllTabs();
        this.moduleTags.clear();
        // The cached JSON is either a bare module array or an object with Modules, Designation and
        // Team members; only the object form yields filters.
        String json = ApplicationLoader.getInstance().getPreferences().getManagerDashboardJson();
        if(TextUtils.isEmpty(json)) // fall back to an empty object
            json = "{}";

        JsonArray modules = new JsonArray();
        JsonElement root = new JsonParser().parse(json);
        // Modules is taken from root itself when root.isJsonArray(), or from the "Modules" member
        // when root.isJsonObject(). Otherwise modules stays empty and no tabs are built.
        if (root.isJsonArray()) {
            modules = root.getAsJsonArray();
        } else if (root.isJsonObject()) {
            JsonObject jsonData = root.getAsJsonObject();
            if (jsonData.has("Modules") && !jsonData.get("Modules").isJsonNull()) {
                modules = jsonData.get("Modules").getAsJsonArray();
            }

            if (jsonData.has("Designation")) {
                // Appending "" gives the element's JSON text, and a JSON null prints as "null", so
                // that string marks a null member to skip; any other text is parsed by Gson as a
                // list of strings.
                String designation = jsonData.get("Designation") + "";
                if (!designation.equals("null")) {
                    this.designations = new Gson().fromJson(designation, new TypeToken<ArrayList<String>>() {}.getType());
                }
            }

            // The spinner is shown only when there is at least one designation; unlike teams, no
            // placeholder entry is added here.
            if (this.designations.size() > 0) {
                this.designationSpinner.setVisibility(View.VISIBLE);

                String[] array = new String[this.designations.size()];
                array = this.designations.toArray(array);
                StyledSpinnerAdapter<String> categoryAdapter = new StyledSpinnerAdapter<String>(this, array);
                categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                this.designationSpinner.setAdapter(categoryAdapter);
            }

            if (jsonData.has("Team")) {
                String teams = jsonData.get("Team") + "";
                if (!teams.equals("null")) {
                    // Cleared before refilling so the placeholder and names are not duplicated
                    // when tabs are rebuilt.
                    this.teams.clear();
                    this.teams.add("Select Team");
                    this.teams.addAll(new Gson().<ArrayList<String>>fromJson(teams, new TypeToken<ArrayList<String>>() {}.getType()));
                }
            }

            if (this.teams.size() > 0) {
                this.teamSpinner.setVisibility(View.VISIBLE);

                String[] array = new String[this.teams.size()];
                array = this.teams.toArray(array);
                StyledSpinnerAdapter<String> categoryAdapter = new StyledSpinnerAdapter<String>(this, array);
                categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                this.teamSpinner.setAdapter(categoryAdapter);
            }
        }

        for (int x = 0; x < modules.size(); x++) {
            ModuleTag tag = new ModuleTag(modules.get(x).getAsJsonObject());
            // Only modules whose isHidden is exactly the string "0" (case ignored) become tabs;
            // any other value, such as "1", hides the module.
            if (tag.getIsHidden().equalsIgnoreCase("0"))
                this.moduleTags.add(tag);
        }

        // Priorities are compared as ints, so "2" sorts before "10". Each priority must parse as
        // an int, otherwise parseInt throws out of setupTabs. Equal priorities keep their JSON
        // order because Collections.sort is stable.
        Collections.sort(this.moduleTags, new Comparator<ModuleTag>() {
            @Override
            public int compare(ModuleTag o1, ModuleTag o2) {
                return Integer.compare(Integer.parseInt(o1.getPriority()), Integer.parseInt(o2.getPriority()));
            }
        });

        for (int x = 0; x < this.moduleTags.size(); x++) {
            TabLayout.Tab tab = this.tabLayout.newTab();
            tab.setText(this.moduleTags.get(x).getModuleClientName());
            // The tag holds the module ID, which refresh, the filter listeners and paging read
            // back with getTag().
            tab.setTag(this.moduleTags.get(x).getModuleID());
            this.tabLayout.addTab(tab);
        }

        // Added after the tabs, so the automatic selection of the first added tab does not fire
        // this listener; the explicit load below covers the first module instead.
        this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                ModuleTag tag = moduleTags.get(position);
                loadBroadcastStats(tag.getModuleID(), "", false);
            }
        });

        // With no visible modules, nothing is requested and the layout keeps its initial state.
        if (this.moduleTags.size() > 0) {
            loadBroadcastStats(this.moduleTags.get(0).getModuleID(), "", false);
        }
    }

    public final void setupListeners() {
        this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    // Reloads the first page of the selected tab with the current filters; if no
                    // tab is selected, the lookup throws and the error is only logged.
                    String id = tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getTag() + "";
                    loadBroadcastStats(id, "", false);
                } catch (Exception e) {
                    Logger.log(TAG, e);
                }
            }
        });

        // Listeners are attached only when setupTabs found values, so a screen without filters
        // never reloads from its hidden spinners.
        if (this.teams.size() > 0) {
            this.teamSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // The chosen text, the "Select Team" placeholder included when it is
                        // chosen, becomes the Team value of later requests.
                        selectedTeam = teamSpinner.getItemAtPosition(position) + "";
                        String ID = tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getTag() + "";
                        loadBroadcastStats(ID, "", false);
                    } catch (Exception e) {
                        Logger.log(TAG, e);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        if (this.designations.size() > 0) {
            this.designationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // The chosen designation text becomes the Designation value of later
                        // requests for the selected tab.
                        selectedDesignation = designationSpinner.getItemAtPosition(position) + "";
                        String ID = tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getTag() + "";
                        loadBroadcastStats(ID, "", false);
                    } catch (Exception e) {
                        Logger.log(TAG, e);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    public void onStatsUpdated(MgrDashData stats, boolean isNext) {
        try {
            // Uses the selected tab's module and the timestamp carried by stats as the paging
            // point, and asks for older entries.
            String id = tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getTag() + "";
            loadBroadcastStats(id, stats.getmUnixTimestamp(), true);
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    public final void loadBroadcastStats(final String moduleId, String unixTimestamp, final boolean isNext) {
        // Request body: module, signed-in employee, the paging timestamp under both the Timestamp
        // and TimeStamp keys, Type "older" when paging, and the current filters.
        JsonObject jsonObject = new JsonObject();
        try {
            jsonObject.addProperty("ModuleID", moduleId);
            jsonObject.addProperty("EmployeeID", ApplicationLoader.getInstance().getPreferences().getEmployeeId());
            jsonObject.addProperty("Timestamp", unixTimestamp);
            jsonObject.addProperty("TimeStamp", unixTimestamp);
            jsonObject.addProperty("Type", isNext ? "older" : "");
            jsonObject.addProperty("Team", this.selectedTeam);
            jsonObject.addProperty("Designation", this.selectedDesignation);

        } catch (Exception e) {
            Logger.log(TAG, e);
        }

        // Example: module 5, employee 12 and timestamp T with isNext true give
        // .../broadcast-stats/5/12/T/older; with an empty timestamp the URL stays
        // .../broadcast-stats/5/12.
        String url = "https://portal.example/api/managerdashboard/broadcast-stats/" + moduleId
                + "/" + ApplicationLoader.getInstance().getPreferences().getEmployeeId();
        // with a timestamp, page older or newer entries from it
        if(!TextUtils.isEmpty(unixTimestamp))
            url = url + "/"+unixTimestamp + "/"+(isNext ? "older" : "newer");

        // The boolean argument is true for first-page loads and false when paging. Both callbacks
        // hide the progress dialog and stop the pull-to-refresh spinner.
        BroadcastManager.getInstance().sendRequest(this, 0, url, jsonObject.toString(), !isNext, "Loading...", new ResponseListener() {
            @Override
            public void onFailureResponse(String error) {
                AppUtils.hideProgressDialog();
                swipeRefreshLayout.setRefreshing(false);
                // A failed first-page load shows the empty view; a failed page load leaves the
                // rows already shown.
                if (!isNext)
                    updateEmptyState(0);
            }

            @Override
            public void onSuccessResponse(String response) {
                AppUtils.hideProgressDialog();
                swipeRefreshLayout.setRefreshing(false);
                JsonObject result = new JsonParser().parse(response).getAsJsonObject();

                JsonObject jsonObject = new JsonObject();
                // A missing data member, or one that is not an object by isJsonObject(), is bound as an
                // empty object, so bindData still runs.
                if (result.has("data") && !result.get("data").isJsonNull()) {
                    if (result.get("data").isJsonObject())
                        jsonObject = result.get("data").getAsJsonObject();
                }
                bindData(jsonObject, isNext);
            }
        });
    }

    /**
     * ManagerDashboard reads the data object, and addData receives it together with isNext. The
     * adapter's count after refresh then drives the empty view, and any exception is logged and
     * leaves the current view.
     */
    public final void bindData(JsonObject object, boolean isNext) {
        try {
            ManagerDashboard dash = new ManagerDashboard();
            dash.dataSetter(object);
            this.adapter.addData(dash, isNext);
            this.adapter.refresh();
            updateEmptyState(this.adapter.getCount());
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    public void updateEmptyState(int length) {
        try {
            // Fewer than two adapter items counts as empty. A count of 1 hides the list and shows
            // "<msg_no> <title>" with the sub-message, while 2 or more shows the list. The
            // reminder button is hidden in both cases.
            if(length < 2) {
                this.swipeRefreshLayout.setVisibility(View.GONE);
                this.emptyHolder.setVisibility(View.VISIBLE);
                this.reminderButton.setVisibility(View.GONE);
                String title = !TextUtils.isEmpty(this.screenTitle)?this.screenTitle:AppUtils.getModuleTitle(this.dashboardModuleId);
                this.emptyMessageView.setText(getResources().getString(R.string.msg_no) + " " + title);
                this.subEmptyMessageView.setText("This section is empty!");
            } else {
                this.swipeRefreshLayout.setVisibility(View.VISIBLE);
                this.emptyHolder.setVisibility(View.GONE);
                this.reminderButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    /**
     * ArrayAdapter that gives the closed spinner and its dropdown rows the same padding, 13.5sp
     * text size and secondary_text colour.
     */
    public static class StyledSpinnerAdapter<T> extends ArrayAdapter<T> {
        public Context context;

        public StyledSpinnerAdapter(Context context, T[] objects) {
            super(context, android.R.layout.simple_spinner_item, objects);

            this.context = context;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Rows come from super.getView, so dropdown rows use the simple_spinner_item layout,
            // the same as the closed view.
            View view = super.getView(position, convertView, parent);

            // The padding below is in raw pixels, and the text size is in sp.
            TextView tv = (TextView) view.findViewById(android.R.id.text1);

            // Style every dropdown entry
            tv.setPadding(10, 7, 0, 7);
            tv.setTextSize(13.5f);
            tv.setTextColor(ContextCompat.getColor(context, R.color.secondary_text));
            return view;
        }

        @Override
        public TextView getView(final int position, final View convertView, final ViewGroup parent) {
            // The cast holds because the root view of simple_spinner_item is a TextView.
            final TextView v = (TextView) super.getView(position, convertView, parent);

            // Style the selected entry
            v.setPadding(10, 7, 0, 7);
            v.setTextSize(13.5f);
            v.setTextColor(ContextCompat.getColor(context, R.color.secondary_text));
            return v;
        }
    }
}
