/*
 * Lists the charts of one module and opens the chart screen that matches each item's type.
 * onCreate reads moduleId and the notification flag, finds the views and wires the toolbar,
 * listeners and list. setupAdapter then calls fetchPosts, which runs PostsLoadTask: its background
 * step performs the posts request, and onPostExecute passes a valid response to parsePosts.
 * parsePosts replaces the adapter's items and sets the empty state. Each of the three back paths
 * reopens MotherActivity when the screen was launched from a notification.
 */
package com.application.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.ui.charts.BarChartActivity;
import com.application.ui.charts.BarChartActivityMultiDataset;
import com.application.ui.charts.PieChartActivity;
import com.application.ui.charts.StackedBarActivity;
import com.application.ui.view.MaterialRippleLayout;
import com.application.ui.view.ProgressWheel;
import com.application.utils.ApplicationLoader;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.ActivityNavigator;
import unnamed.ApiClient;
import unnamed.AppUtils;
import unnamed.BaseActivity2;
import unnamed.ChartItem;
import unnamed.ChartListAdapter;
import android.app.ProgressDialog;
import unnamed.Logger;
import unnamed.MenuItemUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class ChartListActivity extends BaseActivity2 {

    /**
     * Static so that the static helper getTag, and through it PostsLoadTask, can log under the
     * same tag.
     */
    public static final String TAG = ChartListActivity.class.getSimpleName();

    public Toolbar toolbar;
    public AppCompatTextView titleView;
    public ImageView backButton;

    public RecyclerView recyclerView;
    public ChartListAdapter adapter;

    public LinearLayout emptyLayout;
    public AppCompatTextView emptyTitle, emptyMessage;
    public AppCompatButton actionButton;

    /**
     * "-1" remains when the intent has no moduleId; the value goes into the request path, the
     * title and the search and chart extras.
     */
    public String moduleId = "-1";
    /**
     * Set from the "isFromNotification" extra, false by default; it decides whether leaving the
     * screen restarts MotherActivity.
     */
    public boolean fromNotification = false;
    /**
     * Never reassigned; parsePosts gives parsed items to the adapter, not to this list.
     * buildPostsUrl and PostsLoadTask.onPreExecute read this list.
     */
    public ArrayList<ChartItem> items = new ArrayList<>();


    public final void setupPlaceholder() {

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_screen_chart_list);

        // Order matters: readExtras runs before setupToolbar, whose title uses moduleId. findViews
        // and setupToolbar set actionButton and backButton before setupListeners uses them.
        // setupLayoutManager precedes setupAdapter, which starts the first load.
        onContentSet();
        readExtras();
        findViews();
        setupToolbar();
        setupReserved();
        setupActionButton();
        setupListeners();
        setupLayoutManager();
        setupAdapter();
    }

    public final void readExtras() {
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                fromNotification = extras.getBoolean("isFromNotification", false);
                if(extras.containsKey("moduleId")){
                    moduleId = extras.getString("moduleId");
                }
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public final void setupToolbar() {
        try {
            toolbar = findViewById(R.id.toolbar);
            titleView = findViewById(R.id.headerTitle);
            // The title is the module name for moduleId, which is "-1" when no extra was given.
            titleView.setText(AppUtils.getModuleName(moduleId));
            backButton = findViewById(R.id.ivBack);

            setToolbar(toolbar);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public final void findViews() {
        try {
            recyclerView = findViewById(R.id.chartRecyclerView);

            emptyLayout = findViewById(R.id.emptyStateLayout);
            emptyTitle = findViewById(R.id.emptyTitle);
            emptyMessage = findViewById(R.id.emptyMessage);
            actionButton = findViewById(R.id.actionButton);

            setupPlaceholder();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public final void setupActionButton() {
        try {
            setupButton(actionButton);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public final void setupAdapter() {
        // Attaches an empty adapter and starts loading; fetchPosts only starts the task, and
        // results arrive later through parsePosts.
        adapter =  new ChartListAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.refresh();
        fetchPosts();
    }

    public final void setupLayoutManager() {
        try {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(linearLayoutManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setupReserved() {

    }

    public final void setupListeners() {
        try {
            // The empty-state action button repeats the load through callFetchPosts.
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callFetchPosts(ChartListActivity.this);
                }
            });

            // Finishes with the exit animation, then restarts MotherActivity with the flag when
            // launched from a notification, the same as onBackPressed and the home item.
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    ActivityNavigator.animateExit(ChartListActivity.this);
                    if (fromNotification) {
                        Intent notificationIntent = new Intent(ChartListActivity.this, MotherActivity.class);
                        notificationIntent.putExtra("isFromNotification", fromNotification);
                        startActivity(notificationIntent);
                    }
                }
            });
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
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

        // Runs after super.onBackPressed has started finishing this screen, so MotherActivity is
        // started as this one closes.
        if(fromNotification){
            Intent notificationIntent = new Intent(ChartListActivity.this, MotherActivity.class);
            notificationIntent.putExtra("isFromNotification", fromNotification);
            startActivity(notificationIntent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh_item, menu);

        // When action views are enabled, the refresh item's custom layout gets its own click
        // listener, because taps on a custom action view do not reach onOptionsItemSelected.
        if (ActivityNavigator.isActionViewEnabled()) {
            MenuItem menuItem = menu.findItem(R.id.menu_refresh);
            if (menuItem != null) {
                View rootView = MenuItemUtils.getActionView(menuItem);
                MaterialRippleLayout notificationActionView = rootView.findViewById(R.id.refresh_layout);
                ProgressWheel progressWheel = rootView.findViewById(R.id.progress_circle);
                ImageView imageView = rootView.findViewById(R.id.ivRefresh);

                notificationActionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        triggerRefresh(ChartListActivity.this);
                    }
                });
            }
        }

        return true;
    }

    /**
     * Static bridge used by the refresh action view's listener.
     */
    private static void triggerRefresh(ChartListActivity activity) {
        activity.refreshPosts();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                refreshPosts();
                return true;
            case android.R.id.home:
                finish();
                ActivityNavigator.animateExit(this);
                if (fromNotification) {
                    Intent notificationIntent = new Intent(ChartListActivity.this, MotherActivity.class);
                    notificationIntent.putExtra("isFromNotification", fromNotification);
                    startActivity(notificationIntent);
                }
                return true;
            // Opens search limited to this module and passes the adapter's current chart items
            // under "charts".
            case R.id.menu_search:
                Intent intent = new Intent(this, SearchActivity.class);
                intent.putExtra("category", "mobcast");
                intent.putExtra("moduleFilter", true);
                intent.putExtra("moduleId", moduleId);
                intent.putExtra("charts", adapter.items);
                startActivity(intent);
                ActivityNavigator.animateEnter(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public final void refreshPosts() {

    }

    public final void fetchPosts() {
        // When offline, only a toast shows. Both branches build the same task: showProgress true,
        // page 0, not silent. The thread pool executor is used when ActivityNavigator reports
        // parallel support; otherwise execute() is used.
        try {
            if (!AppUtils.isNetworkAvailable()) {
                Toast.makeText(this, getString(R.string.toast_no_internet), Toast.LENGTH_SHORT).show();
                return;
            }
            if (ActivityNavigator.supportsParallelExecution()) {
                PostsLoadTask task = new PostsLoadTask(false, true, 0, false);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null, (Void) null, (Void) null);
            } else {
                PostsLoadTask task2 = new PostsLoadTask(false, true, 0, false);
                task2.execute();
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public String buildPostsUrl(boolean newPosts, int startNum) {

        // Besides building the endpoint, this returns the String that ApiClient.executeRequest
        // gives, and PostsLoadTask treats it as the response; any exception returns null. It runs
        // on the task's background thread.
        try {
            String url = "https://app.example/api/broadcast/posts/" + moduleId + "/" + ApplicationLoader.getInstance().getPreferences().getUserId();

            // For newPosts, the newest item's id and "/newer" are appended only when items is
            // non-empty. Otherwise, startNum other than -1 uses the second-to-last id and -1 uses
            // the last one; with ids a, b, c and startNum 0, the path ends in "/b/older".
            // fetchPosts passes showProgress true as newPosts, so with an empty list the base URL
            // is used unchanged.
            if (newPosts) {
                if (items.size() > 0)
                    url = url + "/" + items.get(0).getId() + "/newer";
            } else {
                if (items != null) {
                    if (startNum != -1 && items != null) {
                        url = url + "/" + items.get(items.size() - 2).getId() + "/older";
                    } else {
                        url = url + "/" + items.get(items.size() - 1).getId() + "/older";
                    }
                }
            }

            String DEBUG_TAG = TAG;
            JSONObject params = new JSONObject();
            String requestTag = null;
            String authToken = null;
            return ApiClient.executeRequest(0, url, params, DEBUG_TAG, requestTag, authToken);
        } catch (Exception e) {
            Logger.logException(TAG, e);
            return null;
        }
    }

    private static String getTag() {
        return TAG;
    }

    /**
     * A valid response with a "data" array replaces the adapter's items with one ChartItem per
     * element and sizes the empty state from that count. An invalid response, or one without
     * "data", shows the empty state and leaves the adapter's items alone. A parsing exception is
     * only logged.
     */
    public final void parsePosts(String response, boolean newPosts, boolean normalLoad) {
        try {
            if (AppUtils.isValidResponse(response)) {
                try {
                    JsonElement jsonElement = new JsonParser().parse(response);
                    JsonObject jsonObject = jsonElement.getAsJsonObject();

                    if (jsonObject.has("data")) {
                        JsonArray jsonArray = jsonObject.get("data").getAsJsonArray();

                        ArrayList<ChartItem> chartItems = new ArrayList<>();
                        for(int i = 0; i < jsonArray.size(); i++){
                            JsonObject participantJson = jsonArray.get(i).getAsJsonObject();
                            ChartItem item = new ChartItem();
                            item.setData(participantJson);
                            chartItems.add(item);
                        }

                        adapter.setItems(chartItems);
                        updateEmptyState(chartItems.size());
                    }else{
                        updateEmptyState(0);
                    }
                } catch (Exception e) {
                    Logger.logException(TAG, e);
                }
            }else{
                updateEmptyState(0);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public void openChart(ChartItem item){
        try{
            // Unknown chart types give a null intent, so the tap does nothing.
            Intent intent = chartIntent(this, item, moduleId, fromNotification);
            if(intent != null){
                this.startActivity(intent);
                ActivityNavigator.animateEnter(this);
            }
        }catch (Exception e){
            Logger.logException(TAG, e);
        }
    }

    /** The chart screen of item's type with its extras (the list's rows and search results open it). */
    public static Intent chartIntent(Context context, ChartItem item, String moduleId, boolean fromNotification){
        Intent intent = null;
        // Type matching ignores case, so "pie" also opens PieChartActivity; any other type string
        // returns null. A null type throws here.
        if(item.getType().equalsIgnoreCase("MultiBar")){
            intent = new Intent(context, BarChartActivityMultiDataset.class);
        }else if(item.getType().equalsIgnoreCase("Pie")){
            intent = new Intent(context, PieChartActivity.class);
        }else if(item.getType().equalsIgnoreCase("StackBar")){
            intent = new Intent(context, StackedBarActivity.class);
        }else if(item.getType().equalsIgnoreCase("SimpleBar")){
            intent = new Intent(context, BarChartActivity.class);
        }

        if(intent != null){
            // Every chart screen gets the whole item under "ChartData" plus the module id and the
            // notification flag, so it can pass the flag back on exit.
            intent.putExtra("ChartData", item);
            intent.putExtra("moduleId", moduleId);
            intent.putExtra("isFromNotification", fromNotification);
        }
        return intent;
    }

    public final void updateEmptyState(int size) {
        // Only the empty layout is toggled; the RecyclerView stays visible, showing whatever the
        // adapter holds.
        if (size <= 0) {
            emptyTitle.setText(getResources().getString(R.string.title_empty_list) + " " + AppUtils.getModuleName(moduleId));
            emptyMessage.setText(getResources().getString(R.string.message_empty_charts)
                    + " " + AppUtils.getModuleName(moduleId) + ", it will show up here.");
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Runs the request in doInBackground and handles the result on the main thread in
     * onPostExecute. The response and success fields carry the result between the two.
     */
    public class PostsLoadTask extends AsyncTask<Void, Void, Void> {
        public String response;
        public boolean success = false;
        public ProgressDialog progressDialog;
        public boolean showProgress = false;
        public boolean silent = false;
        public int page;

        /**
         * showProgress has two uses: buildPostsUrl gets it as newPosts, and parsePosts gets it
         * negated as its newPosts flag.
         */
        public PostsLoadTask(boolean newPosts, boolean showProgress, int page, boolean silent) {
            this.showProgress = showProgress;
            this.page = page;
            this.silent = silent;
        }

        @Override
        public Void doInBackground(Void... voids) {
            try {
                response = buildPostsUrl(showProgress, page);
                // A response is judged only by AppUtils.isValidResponse; the result decides which
                // branch onPostExecute takes.
                success = AppUtils.isValidResponse(response);
            } catch (Exception e) {
                Logger.logException(TAG, e);

                if (progressDialog != null)
                    progressDialog.dismiss();
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (success) {
                    callParsePosts(ChartListActivity.this, response, !showProgress, silent);
                    if (showProgress) {
                        if (silent)
                            return;
                    }
                } else {
                    // An error is shown only for a task that shows progress and is not silent;
                    // tasks from fetchPosts meet both, so a failed load shows
                    // AppUtils.getErrorMessage of the response.
                    if (showProgress && !silent) {
                        ActivityNavigator.showMessage(ChartListActivity.this, AppUtils.getErrorMessage(response));
                    }
                }
            } catch (Exception e) {
                Logger.logException(getTag(), e);
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            try {
                if (getItems(ChartListActivity.this) == null) {
                    progressDialog = new ProgressDialog(ChartListActivity.this);
                    progressDialog.setMessage(ApplicationLoader.getContext().getResources().getString(R.string.msg_loading));
                    progressDialog.show();
                }
            } catch (Exception e) {
                Logger.logException(ChartListActivity.getTag(), e);
            }

        }
    }

    /**
     * Static bridges let the inner task and the listeners reach instance methods and the items
     * field.
     */
    private static void callParsePosts(ChartListActivity activity, String response, boolean newPosts, boolean normalLoad) {
        activity.parsePosts(response, newPosts, normalLoad);
    }

    private static void callFetchPosts(ChartListActivity activity) {
        activity.fetchPosts();
    }

    private static ArrayList getItems(ChartListActivity activity) {
        return activity.items;
    }
}
