/*
 * Shows a module's discussion forum posts in a list with Latest and Trending tabs, requesting
 * pages through BroadcastManager.loadDiscussionForum and taking results back in onCompleteAction.
 * onCompleteAction merges each result into the shared items list and pushes that list to the
 * adapter. onCreate reads the intent extras, then binds views, toolbar, layout manager, adapter
 * and listeners in that order before the first fetch, since each step uses fields set by the ones
 * before it. Tab changes, pull-to-refresh and a successful return from the tag or create-post
 * screens all empty the list and refetch for the current tabType. Returning from a post's details
 * screen updates that single item in the adapter.
 */
package com.application.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.application.R;
import com.application.beans.DiscussionForumCompletionListener;
import com.application.beans.DiscussionForumItem;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import unnamed.ActivityNavigator;
import unnamed.AppUtils;
import unnamed.BroadcastManager;
import unnamed.CommentsActivity;
import unnamed.DiscussionForumAdapter;
import unnamed.Logger;

public class DiscussionForumActivity extends CommentsActivity implements DiscussionForumCompletionListener {

    public final static String TAG = DiscussionForumActivity.class.getSimpleName();

    public Toolbar toolbar2;
    public ImageView backButton;
    public ImageView searchButton;
    public ImageView tagButton;

    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public AppCompatTextView emptyView;
    public FloatingActionButton createPostButton;
    public TabLayout tabLayout;

    public DiscussionForumAdapter adapter;
    public ArrayList<DiscussionForumItem> items = new ArrayList<DiscussionForumItem>();
    public String moduleId;
    public String title;
    public String tagList;
    public LinearLayoutManager layoutManager;

    /**
     * When true, leaving this screen also starts MotherActivity (see onBackPressed).
     */
    public boolean isFromNotification = false;

    // For Latest and Trending
    public String tabType = "latest";

    // For Scroll Up of List
    public boolean scrollToTopPending = false;

    /**
     * Each extra is read only when present, so a missing title, moduleId or TagList leaves that
     * field null; isFromNotification falls back to false.
     */
    public final void readIntentExtras() {
        try {
            Intent intent = getIntent();
            if (intent != null) {
                try {
                    isFromNotification = intent.getBooleanExtra("isFromNotification", false);
                    if (intent.hasExtra("title")) {
                        title = intent.getStringExtra("title");
                        Logger.debug(TAG, "mTitle : " + title);
                    }
                    if (intent.hasExtra("moduleId")) {
                        moduleId = intent.getStringExtra("moduleId");
                        Logger.debug(TAG, "mModuleId : " + moduleId);
                    }
                    if (intent.hasExtra("TagList")) {
                        tagList = intent.getStringExtra("TagList");
                        Logger.debug(TAG, "mTagList : " + tagList);
                    }
                } catch (Exception e) {
                    Logger.error(TAG, e);
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }

    }

    public final void initToolbar() {
        try {
            toolbar2 = (Toolbar) findViewById(R.id.toolbar2);
            AppCompatTextView toolbarTitle = (AppCompatTextView) findViewById(R.id.toolbarTitle);
            backButton = (ImageView) findViewById(R.id.backButton);
            searchButton = (ImageView) findViewById(R.id.searchButton);
            tagButton = (ImageView) findViewById(R.id.tagButton);
            // TextUtils.isEmpty treats null and "" alike, so both a missing and an empty title
            // extra fall back to the module's title looked up by moduleId.
            if(TextUtils.isEmpty(title)) {
                title = AppUtils.getModuleTitle(moduleId);
            }
            toolbarTitle.setText(title);
            toolbarTitle.setTextColor(getResources().getColor(R.color.white));
            setSupportActionBar(toolbar2);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }

    }

    /**
     * Must run before initLayoutManager, initAdapter and setListeners, which all use the views
     * bound here; a failed lookup is only logged, leaving later steps to fail on null.
     */
    public final void initViews() {
        try {
            emptyView = (AppCompatTextView) findViewById(R.id.emptyView);
            recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
            swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
            createPostButton = (FloatingActionButton) findViewById(R.id.createPostButton);
            tabLayout = (TabLayout) findViewById(R.id.tabLayout);
            // Starts with the refresh spinner off; onCompleteAction turns it off again after every
            // load.
            swipeRefreshLayout.setRefreshing(false);
            AppUtils.applyTypeface(emptyView);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }

    }

    public final void initAdapter() {
        try {
            // The third argument is 1 here and 2 in the search screen; the adapter starts with no
            // items until onCompleteAction calls setItems.
            adapter = new DiscussionForumAdapter(this, title, 1);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    public final void initLayoutManager() {
        try {
            layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }

    }

    /**
     * Unlike the init methods this has no try block, so it needs every view bound by initViews and
     * initToolbar, or onCreate throws.
     */
    public final void setListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        tagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DiscussionForumActivity.this, DiscussionForumTagActivity.class);
                intent.putExtra("comingfrom", "1");
                intent.putExtra("moduleId", moduleId);
                intent.putExtra("title", title);
                intent.putExtra("TagList", tagList);
                // The tag screen and create-post both use request code 14651, so a RESULT_OK from
                // either refetches the list in onActivityResult.
                startActivityForResult(intent, 14651);
                ActivityNavigator.applyEnterTransition(DiscussionForumActivity.this);
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DiscussionForumActivity.this, DiscussionForumSearchActivity.class);
                intent.putExtra("moduleId", moduleId);
                intent.putExtra("title", title + " Search");
                startActivity(intent);
                ActivityNavigator.applyEnterTransition(DiscussionForumActivity.this);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // An empty list with isClear true empties items, so the paging keys reset: "" for
                // Latest and "0" for Trending.
                fetchItems(new ArrayList<DiscussionForumItem>(), tabType, true, true, false, true);

            }
        });

        createPostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DiscussionForumActivity.this, AskInForumActivity.class);
                intent.putExtra("TagList", tagList);
                intent.putExtra("moduleId", moduleId);
                intent.putExtra("title", "Create Post");
                startActivityForResult(intent, 14651);
                ActivityNavigator.applyEnterTransition(DiscussionForumActivity.this);
            }
        });

        // Tabs are added before the selection listener is attached, so TabLayout's automatic
        // selection of the first added tab fires no fetch; onCreate's own fetch covers the first
        // load.
        TabLayout.Tab firstStop = tabLayout.newTab();
        firstStop.setText("Latest");
        firstStop.setTag("latest");
        tabLayout.addTab(firstStop);

        TabLayout.Tab secondStop = tabLayout.newTab();
        secondStop.setText("Trending");
        secondStop.setTag("trending");
        tabLayout.addTab(secondStop);


        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tag is turned into a string by concatenation, so a tab with no tag would
                // give "null", which counts as Latest below.
                TabLayout.Tab test = tabLayout.getTabAt(tab.getPosition());
                if (test != null) {
                    tabType = "" + test.getTag();
                }
                if (adapter != null) {
                    if (tabType.equalsIgnoreCase("trending")) {
                        adapter.setLatestMode(false);
                    } else {
                        adapter.setLatestMode(true);
                    }
                }
                // Set before fetching so onCompleteAction scrolls to the top once the new tab's
                // items arrive.
                scrollToTopPending = true;
                fetchItems(new ArrayList<DiscussionForumItem>(), tabType, true, true, false, true);
            }
        });

    }


    /**
     * Marks the post as read on the local object before launching; request code 14856 lets
     * onActivityResult apply the details screen's changes back to this item.
     */
    public void openDetails(DiscussionForumItem dif) {
        dif.setIsRead("true");
        Intent intent = new Intent(DiscussionForumActivity.this, DiscussionForumDetailsActivity.class);
        intent.putExtra("object", dif);
        intent.putExtra("title", title);
        intent.putExtra("moduleId", moduleId);
        intent.putExtra("id", dif.getBroadcastID());
        startActivityForResult(intent, 14856);
        ActivityNavigator.applyEnterTransition(DiscussionForumActivity.this);
    }


    /**
     * isClear replaces items with al, skipping entries already contained (by equals); otherwise
     * items keeps its contents. Latest pages by the first and last broadcast IDs in items, e.g.
     * IDs "30","20","10" give max "30" and min "10". Trending instead sends al's size for both,
     * e.g. 20 passed items give "20" and "20". With callBack false no listener is passed, so
     * onCompleteAction is not called for that load.
     */
    public final void fetchItems(ArrayList<DiscussionForumItem> al, String tabType, boolean isClear, boolean hasToFetchFromServer, boolean hasToShowProgress, boolean callBack) {

        //Clear close data
        if (isClear) {
            items.clear();
            for (int i = 0; i < al.size(); i++) {
                if (!items.contains(al.get(i))) {
                    items.add(al.get(i));
                }
            }
        }

        String maxFetchDate = "";
        String minFetchDate = "";

        if (items.size() > 0) {
            maxFetchDate = items.get(0).getBroadcastID();
            minFetchDate = items.get(items.size() - 1).getBroadcastID();
        }

        // Trending is paged by the passed item count instead of broadcast ids
        if(tabType.equalsIgnoreCase("trending")) {
            // Uses al, not items, so a non-clearing call still pages by the count of the list the
            // caller passed.
            maxFetchDate = al.size()+"";
            minFetchDate = al.size()+"";
        }

        // The search text is always "" here; the progress message depends only on whether the
        // server is asked.
        BroadcastManager.getInstance().loadDiscussionForum(this, moduleId, tabType, "", hasToFetchFromServer, maxFetchDate, minFetchDate, hasToShowProgress, hasToFetchFromServer ? "Refreshing..." : "Loading...",
                callBack ? this : null, isClear);
    }

    /**
     * Reloads from local data only (hasToFetchFromServer false) for the current tab; with
     * isClearOldData false the shown items stay and al only sets the Trending page count.
     */
    public void loadMoreDatabaseData(ArrayList<DiscussionForumItem> al, boolean isClearOldData, boolean isShowProgressDialog) {
        Logger.debug(TAG, " goForLoadMoreDatabaseData al:" + al.size() + " clearOldData:" + isClearOldData + " isShowProgressDialog:" + isShowProgressDialog);
        fetchItems(al, tabType, isClearOldData, false, isShowProgressDialog, true);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 14651) {
            if (resultCode != RESULT_OK) {
                return;
            }
            try {
                fetchItems(new ArrayList<DiscussionForumItem>(), tabType, true, true, false, true);
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
        } else {
            try {
                if (requestCode == 14856 && resultCode == RESULT_OK) {
                    if (data != null && data.hasExtra("objectlink")) {
                        // The local moduleId and id come from the result intent and shadow the
                        // fields; the item is updated only when both are non-empty, and dif stays
                        // null when no "object" extra is returned.
                        ArrayList al = data.getParcelableArrayListExtra("objectlink");
                        DiscussionForumItem dif = null;
                        if(data.hasExtra("object")) {
                            dif = data.getParcelableExtra("object");
                        }
                        String moduleId = "", id = "";
                        if (data.hasExtra("moduleId"))
                            moduleId = data.getStringExtra("moduleId");
                        if (data.hasExtra("id"))
                            id = data.getStringExtra("id");
                        if(adapter != null && !TextUtils.isEmpty(id) && !TextUtils.isEmpty(moduleId)) {
                            adapter.updateItem(id, moduleId, al, dif);
                        }
                    }
                }
            } catch(Exception e) {
                Logger.error(TAG, e);
            }
        }
    }

    @Override
    public void onCompleteAction(ArrayList<DiscussionForumItem> al, int comingFrom, int comingFromVarient, boolean clearOldData) {
        try {
            Logger.debug(TAG, " DiscussionForumItem Count : " + al.size());
            Logger.debug(TAG, " onCompleteAction comingFrom:" + comingFrom + " comingFromVarient:" + comingFromVarient + " clearOldData:" + clearOldData);
            AppUtils.dismissProgressDialog();
            swipeRefreshLayout.setRefreshing(false);
            if (al.size() > 0) {
                if (adapter != null) {
                    for(int i=0;i<al.size();i++) {
                        if(!items.contains(al.get(i))) {
                            items.add(al.get(i));
                        }
                    }
                    adapter.setEndReached(false);
                }
            } else {
                adapter.setEndReached(true);
            }
            if (adapter != null) {
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }

            //Scroll Top
            try {
                // Scrolls only for loads started by a tab change, and only when there is something
                // to scroll to.
                if (scrollToTopPending) {
                    if (items.size() > 0) {
                        recyclerView.smoothScrollToPosition(0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared whatever happened above so later loads (refresh, load more) don't jump to
            // the top.
            scrollToTopPending = false;

            if (adapter != null) {
                // The empty view shows only when the merged list has no items, e.g. a tab whose
                // first load returns nothing.
                if (items.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // A screen opened from a notification has no app screen beneath it, so MotherActivity is
        // started to give the user somewhere to land.
        if (isFromNotification) {
            startActivity(new Intent(DiscussionForumActivity.this, MotherActivity.class));
        }
        finish();
        ActivityNavigator.applyExitTransition(DiscussionForumActivity.this);
    }


    //Lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discussionforum);
        // A fresh list on each creation, so nothing carries over from the field initializer's
        // list.
        items = new ArrayList<DiscussionForumItem>();

        AppUtils.setScreenId(DiscussionForumActivity.this, 107);

        readIntentExtras();
        initViews();
        initToolbar();
        initLayoutManager();
        initAdapter();
        setListeners();
        // The first load uses isClear false since items is already empty, shows progress and
        // fetches for the "latest" tab.
        fetchItems(new ArrayList<DiscussionForumItem>(), tabType, false, true, true, true);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
