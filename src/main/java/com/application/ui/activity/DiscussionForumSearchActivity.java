/*
 * Searches a module's forum posts as the user types, using BroadcastManager.loadDiscussionForum
 * with mode "search" and the field's text as the query. onCreate only binds views and listeners,
 * so the list stays empty until the user types more than two characters. Each edit empties the
 * adapter, and a long enough query clears items and fetches again. Results pass through a
 * per-request listener that drops any response whose query no longer matches the field, then
 * onCompleteAction merges them into items and the adapter.
 */
package com.application.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.application.R;
import com.application.beans.DiscussionForumCompletionListener;
import com.application.beans.DiscussionForumItem;

import java.util.ArrayList;

import unnamed.ActivityNavigator;
import unnamed.AppUtils;
import unnamed.BroadcastManager;
import unnamed.CommentsActivity;
import unnamed.DiscussionForumAdapter;
import unnamed.Logger;

public class DiscussionForumSearchActivity extends CommentsActivity implements DiscussionForumCompletionListener {

    public final static String TAG = DiscussionForumSearchActivity.class.getSimpleName();

    public Toolbar toolbar4;
    public ImageView backButton;

    public AppCompatEditText searchEditText;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefreshLayout;

    public DiscussionForumAdapter adapter;
    public ArrayList<DiscussionForumItem> items = new ArrayList<DiscussionForumItem>();
    public String moduleId;
    public String title;

    public String tagList; // Current not used
    public LinearLayoutManager layoutManager;
    /**
     * Passed as the mode to fetchItems, which makes paging use the passed item count instead of
     * broadcast IDs.
     */
    public String searchMode = "search";

    public final void readIntentExtras() {
        try {
            Intent intent = getIntent();
            if (intent != null) {
                try {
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
            toolbar4 = (Toolbar) findViewById(R.id.toolbar4);
            AppCompatTextView toolbarTitle = (AppCompatTextView) findViewById(R.id.toolbarTitle);
            backButton = (ImageView) findViewById(R.id.backButton);
            if(TextUtils.isEmpty(title)) {
                title = AppUtils.getModuleTitle(moduleId);
            }
            toolbarTitle.setText(title);
            toolbarTitle.setTextColor(getResources().getColor(R.color.white));
            setSupportActionBar(toolbar4);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }

    }

    public final void initViews() {
        try {
            searchEditText = (AppCompatEditText) findViewById(R.id.searchEditText);
            recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
            swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
            swipeRefreshLayout.setRefreshing(false);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }

    }

    public final void initAdapter() {
        try {
            // Built with 2 as the third argument where the forum screen passes 1.
            adapter = new DiscussionForumAdapter(this, title, 2);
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

    public final void setListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh only stops the spinner; results change only by editing the
                // search text.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Runs on every edit, so a query shortened to two characters or fewer shows an
                // empty list without any request.
                adapter.setItems(new ArrayList<DiscussionForumItem>());
                String str = editable.toString();
                if(!TextUtils.isEmpty(str)) {

                    // At least three characters are needed, e.g. "ab" sends nothing while "abc"
                    // sends a search with isClear true.
                    if(str.length() > 2) {
                        fetchItems(new ArrayList<DiscussionForumItem>(), searchMode, true, true, false, true);
                    }
                }

            }
        });

    }

    /**
     * Unlike the forum screen, this neither marks the post read nor waits for a result, so changes
     * made on the details screen are not applied back to this list.
     */
    public void openDetails(DiscussionForumItem dif) {
        Intent intent = new Intent(DiscussionForumSearchActivity.this, DiscussionForumDetailsActivity.class);
        intent.putExtra("object", dif);
        intent.putExtra("title", title);
        intent.putExtra("moduleId", moduleId);
        intent.putExtra("id", dif.getBroadcastID());
        startActivity(intent);
        ActivityNavigator.applyEnterTransition(DiscussionForumSearchActivity.this);
    }


    /**
     * Builds the same paging keys as the forum screen; for "search" both keys are al's size as a
     * string, e.g. "0" for a fresh query.
     */
    public final void fetchItems(ArrayList<DiscussionForumItem> al, String modeType, boolean isClear, boolean hasToFetchFromServer, boolean hasToShowProgress, boolean callBack) {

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

        // Trending and search are paged by the passed item count instead of broadcast ids
        if(modeType.equalsIgnoreCase("trending") || modeType.equalsIgnoreCase("search")) {
            maxFetchDate = al.size()+"";
            minFetchDate = al.size()+"";
        }

        // Captured once per request so the listener below can compare it with the field when the
        // response arrives.
        final String searchText = searchEditText.getText().toString();

        DiscussionForumCompletionListener listener = null;
        if (callBack) {
            listener = new DiscussionForumCompletionListener() {
                @Override
                public void onCompleteAction(ArrayList<DiscussionForumItem> result, int comingFrom, int comingFromVarient, boolean clearOldData) {
                    // Only the response for the text currently in the field is applied.
                    if (searchText.equals(searchEditText.getText().toString())) {
                        // For example, a request for "abc" answered after the field reads "abcd"
                        // is dropped, and only the "abcd" response reaches onCompleteAction.
                        DiscussionForumSearchActivity.this.onCompleteAction(result, comingFrom, comingFromVarient, clearOldData);
                    }
                }
            };
        }

        // Unlike the forum screen, the query text is sent; a null listener (callBack false) means
        // no result is applied.
        BroadcastManager.getInstance().loadDiscussionForum(this, moduleId, modeType, searchText, hasToFetchFromServer, maxFetchDate, minFetchDate, hasToShowProgress, hasToFetchFromServer ? "Refreshing..." : "Loading...",
                listener, isClear);
    }

    /**
     * Reloads from local data only for search mode; with isClearOldData false the current items
     * stay and al only sets the page count.
     */
    public void loadMoreDatabaseData(ArrayList<DiscussionForumItem> al, boolean isClearOldData, boolean isShowProgressDialog) {
        Logger.debug(TAG, " goForLoadMoreDatabaseData al:" + al.size() + " clearOldData:" + isClearOldData + " isShowProgressDialog:" + isShowProgressDialog);
        fetchItems(al, searchMode, isClearOldData, false, isShowProgressDialog, true);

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
                    adapter.setItems(items);
                }
            } else {
                adapter.setEndReached(true);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Closes this screen and plays the exit transition; there is no notification case here.
        finish();
        ActivityNavigator.applyExitTransition(DiscussionForumSearchActivity.this);
    }


    //Lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discussionforumsearch);
        items = new ArrayList<DiscussionForumItem>();

        readIntentExtras();
        initViews();
        initToolbar();
        initLayoutManager();
        initAdapter();
        // No fetch here; results appear only after the text watcher sends a query.
        setListeners();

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
