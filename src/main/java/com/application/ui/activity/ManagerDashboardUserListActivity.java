/*
 * Lists the employees behind one dashboard item, which arrives as MgrDashData in the "object"
 * extra. The list is split by status tabs: Completed, In Progress for Course modules only, and
 * Pending. Each tab selection sets actionName from the tab's tag and reloads the list from the
 * employee-activity endpoint, filtered by the Team and Designation extras; replies fill users and
 * ManagerDashboardUserAdapter. On the Pending tab, the toolbar action becomes Remind All, which
 * posts a reminder for every listed user.
 */
package com.application.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.beans.MgrDashData;
import com.application.beans.MgtDashUserList;
import com.application.beans.ResponseListener;
import com.application.utils.ApplicationLoader;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

import unnamed.ActivityNavigator;
import unnamed.AppUtils;
import unnamed.BaseActivity2;
import unnamed.BroadcastManager;
import unnamed.Logger;
import unnamed.ManagerDashboardUserAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class ManagerDashboardUserListActivity extends BaseActivity2 {

    public static final String TAG = ManagerDashboardUserListActivity.class.getSimpleName();
    public ImageView backView;
    public AppCompatTextView actionView;
    public RecyclerView recyclerView;
    public TabLayout tabLayout;
    /**
     * Static reference to the current screen's adapter; ownAdapter lets onDestroy clear it only
     * while it still points at this instance's adapter.
     */
    public static ManagerDashboardUserAdapter userAdapter;
    private ManagerDashboardUserAdapter ownAdapter;
    public MgrDashData dashData;
    /**
     * Users of the tab that was loaded last; sendReminder builds its recipient list from them.
     */
    public ArrayList<MgtDashUserList> users = new ArrayList<MgtDashUserList>();
    /**
     * Matches the first tab's tag, so the first load, made before any tab listener runs, fetches
     * completed users.
     */
    public String actionName = "Read";
    public String team = "";
    public String designation = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mgr_dashboard_user_list);
        // Must run first, because initViews and setupTabs read dashData without a null check, so
        // the object extra is required.
        readIntentExtras();
        initViews();
        setupTabs();
        setupLayoutManager();
        // Loads once with actionName "Read"; the first tab was selected before its listener
        // existed, so no tab event triggers this first request.
        loadData();

    }

    @Override
    protected void onDestroy() {
        // Another instance may have replaced the static adapter since then; clearing it only when
        // it is still this instance's own leaves that other adapter in place.
        if (userAdapter == this.ownAdapter) {
            userAdapter = null;
        }
        super.onDestroy();
    }

    public final void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null){
            if (intent.hasExtra("object"))
                this.dashData = intent.getParcelableExtra("object");
            if (intent.hasExtra("Team"))
                this.team = intent.getStringExtra("Team");
            if (intent.hasExtra("Designation"))
                this.designation = intent.getStringExtra("Designation");
        }
    }

    public final void initViews() {
        AppCompatTextView title = (AppCompatTextView) findViewById(R.id.toolbar_title);
        title.setText(this.dashData.getmTitle());

        this.actionView = (AppCompatTextView) findViewById(R.id.toolbar_name);
        // A blank space keeps the action slot empty until the Pending tab sets Remind All.
        this.actionView.setText(" ");
        AppUtils.styleTextView(this.actionView);

        this.backView = (ImageView) findViewById(R.id.iv_toolbarNavigation);
        this.backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        this.tabLayout = (TabLayout) findViewById(R.id.tl_tabs);
        this.recyclerView = (RecyclerView) findViewById(R.id.cgl_users);
    }


    public final void loadData() {

        setupAdapter();

    }

    public final void setupLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(layoutManager);
    }


    public final void setupTabs() {
        try {
            TabLayout.Tab tabRead = this.tabLayout.newTab();
            tabRead.setText("Completed");
            tabRead.setTag("Read");
            this.tabLayout.addTab(tabRead);

            // "Course" is matched ignoring case; only that module gets the In Progress tab.
            if (this.dashData.getmModuleName().equalsIgnoreCase("Course")) {
                TabLayout.Tab tabProgress = this.tabLayout.newTab();
                tabProgress.setText("In Progress");
                tabProgress.setTag("InProgress");
                this.tabLayout.addTab(tabProgress);
            }

            TabLayout.Tab tabPending = this.tabLayout.newTab();
            tabPending.setText("Pending");
            tabPending.setTag("Pending");
            this.tabLayout.addTab(tabPending);

            this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // The tag of the selected tab becomes actionName, which both the request path
                    // and the adapter use.
                    TabLayout.Tab tabPending = tabLayout.getTabAt(tab.getPosition());
                    if (tabPending != null) {
                        actionName = tabPending.getTag() + "";
                    }
                    // Tags are compared ignoring case, so the "Pending" tag matches; every other
                    // tab clears the action text and its click handler.
                    if(actionName.equalsIgnoreCase("pending")) {
                        actionView.setText("Remind All");
                        actionView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // An empty id string makes sendReminder address every user in the
                                // current list.
                                String cacheusers = "";
                                sendReminder(cacheusers);
                            }
                        });
                    } else {
                        actionView.setText(" ");
                        actionView.setOnClickListener(null);
                    }
                    loadEmployeeActivity();
                }
            });
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }


    public void setupAdapter() {
        this.ownAdapter = new ManagerDashboardUserAdapter(this);
        // The adapter is published to both the field and the static reference before the first
        // load starts.
        userAdapter = this.ownAdapter;
        this.recyclerView.setAdapter(this.ownAdapter);

        loadEmployeeActivity();
    }

    /**
     * Replaces the user list rather than appending to it, and passes actionName so the adapter
     * receives the tab the rows belong to.
     */
    public final void populateUsers(JsonArray userArray) {
        this.users.clear();
        for (int x = 0; x < userArray.size(); x++) {
            MgtDashUserList user = new MgtDashUserList();
            user.dataSetter(userArray.get(x).getAsJsonObject());
            this.users.add(user);
        }

        this.ownAdapter.setUsers(this.users, this.actionName);
    }

    public void sendReminder(String employeeIds) {

        // The body is built as text with values inserted unquoted; for example, employee 12,
        // module 3, broadcast 45 and users 7 and 9 give
        // {"EmployeeID":12,"ModuleID":3,"BroadcastID":45,"EmployeeIDs":[7,9]}.
        StringBuilder postData = new StringBuilder();
        postData.append("{");
        postData.append("\"EmployeeID\":" + ApplicationLoader.getInstance().getPreferences().getEmployeeId()  + ",");
        postData.append("\"ModuleID\":" + dashData.getmModuleID()  + ",");
        postData.append("\"BroadcastID\":" + dashData.getmBroadcastID()  + ",");
        // When no ids are given, all loaded users are joined with commas; an empty list yields
        // EmployeeIDs [].
        if (TextUtils.isEmpty(employeeIds)) {
            ArrayList<String> stringUserArrayList = new ArrayList<String>();
            for (int x = 0; x < users.size(); x++) {
                stringUserArrayList.add(users.get(x).getEmployeeID());
            }
            employeeIds = StringUtils.join(stringUserArrayList.toArray(), ",");
        }
        postData.append("\"EmployeeIDs\":" + "[" + employeeIds + "]}");
        try {
            // Parsing the built text checks it; if parsing throws, the exception is logged and no
            // request is sent.
            JSONObject jsonObjectCommand = new JSONObject(postData.toString());
            String url = "https://portal.example/api/notifications/send-remainder";

            // Sent with type 1, unlike the type 0 used for list loads. A failure shows the
            // server's error message, and a success shows its message as a toast.
            BroadcastManager.getInstance().sendRequest(ManagerDashboardUserListActivity.this, 1, url, jsonObjectCommand.toString(), true, "Loading...",
                    new ResponseListener() {
                        @Override
                        public void onFailureResponse(String response) {
                            AppUtils.hideProgressDialog();
                            String errorMsg = AppUtils.getErrorMessage(response);
                            ActivityNavigator.showMessage(ManagerDashboardUserListActivity.this, errorMsg);
                        }

                        @Override
                        public void onSuccessResponse(String response) {
                            AppUtils.hideProgressDialog();
                            String msg = AppUtils.getResponseMessage(response) + "";
                            Toast.makeText(ManagerDashboardUserListActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    public final void loadEmployeeActivity() {
        JsonObject jsonObject = new JsonObject();
        try {
            jsonObject.addProperty("ModuleID", this.dashData.getmModuleID());
            jsonObject.addProperty("BroadcastID", this.dashData.getmBroadcastID());
            jsonObject.addProperty("EmployeeID", ApplicationLoader.getInstance().getPreferences().getEmployeeId());
            jsonObject.addProperty("ActionName", this.actionName);
            jsonObject.addProperty("Team", this.team);
            jsonObject.addProperty("Designation", this.designation);

        } catch (Exception e) {
            Logger.log(TAG, e);
        }

        // actionName is also the last path segment; for example,
        // .../employee-activity/3/45/12/Pending for the Pending tab.
        String url = "https://portal.example/api/managerdashboard/employee-activity/" + this.dashData.getmModuleID() +
                "/" + this.dashData.getmBroadcastID() + "/" + ApplicationLoader.getInstance().getPreferences().getEmployeeId() + "/" + actionName;
        BroadcastManager.getInstance().sendRequest(this, 0, url, jsonObject.toString(), true, "Loading...", new ResponseListener() {
            @Override
            public void onFailureResponse(String error) {
                AppUtils.hideProgressDialog();
                String errorMsg = AppUtils.getErrorMessage(error);
                Toast.makeText(ManagerDashboardUserListActivity.this, "" + errorMsg, Toast.LENGTH_SHORT).show();
                // On failure the list is emptied, so rows from a previous tab do not stay under
                // the newly selected tab.
                populateUsers(new JsonArray());
            }

            @Override
            public void onSuccessResponse(String response) {
                AppUtils.hideProgressDialog();
                JsonObject result = new JsonParser().parse(response).getAsJsonObject();

                JsonArray results = new JsonArray();

                //parse user activity list
                if (result.has("data") && !result.get("data").isJsonNull() && result.get("data").isJsonArray()) {
                    if (result.get("data").isJsonArray())
                        results = result.get("data").getAsJsonArray();
                }
                populateUsers(results);
            }
        });
    }
}
