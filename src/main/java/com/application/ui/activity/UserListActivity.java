/*
 * Shows a vertical list of MgtDashUserList entries that the caller passed as a parcelable list
 * under the TagID extra. onCreate reads the list first, then finds the views, sets the layout
 * manager and attaches the adapter, so the adapter is built over the loaded list. Reaching the top
 * or the bottom of the list is only logged.
 */
package com.application.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.beans.MgtDashUserList;

import java.util.ArrayList;

import unnamed.Logger;
import unnamed.BaseActivity;
import unnamed.ScrollListener;
import unnamed.UserListAdapter;

/**
 * Displays the list of users passed in through the intent.
 */
public class UserListActivity extends BaseActivity implements View.OnClickListener {
    public RecyclerView recyclerView;
    /**
     * Static, so every instance shares it; onDestroy clears it only while it is still this
     * activity's adapter.
     */
    public static UserListAdapter adapter;
    /**
     * Stays empty unless the intent carries the TagID extra.
     */
    public ArrayList<MgtDashUserList> users = new ArrayList<>();

    public ImageView backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userattemptlist);
        loadUsers();
        findViews();
        setupLayoutManager();
        setupList();
    }

    public final void findViews() {
        backButton = findViewById(R.id.backbutton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        recyclerView = findViewById(R.id.rvUsers);
    }

    public final void setupList() {
        setupAdapter();
    }

    public final void setupLayoutManager() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    public void setupAdapter() {
        adapter = new UserListAdapter(this, users);
        recyclerView.setAdapter(adapter);
        // The scroll callback only logs top and bottom hits; the other two hooks do nothing.
        recyclerView.addOnScrollListener(new ScrollListener(new ScrollListener.Callback() {
            @Override
            public void onTopReached() {
                logScroll(true);
            }

            @Override
            public void onBottomReached() {
                logScroll(false);
            }

            @Override
            public void onScrollStateChanged(RecyclerView v,
                                             int state) {
            }

            @Override
            public void onScrolled(RecyclerView v,
                                   int dx,
                                   int dy) {
            }
        }));
    }

    @Override
    protected void onDestroy() {
        // The identity check keeps a newer instance's adapter in the static field when an older
        // instance is destroyed after it.
        if (recyclerView != null && recyclerView.getAdapter() == adapter) {
            adapter = null;
        }
        super.onDestroy();
    }

    public final void logScroll(boolean atTop) {
        Logger.log("Activity ", atTop ? " onTopReached called" : " onBottomReached called");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    public final void loadUsers() {
        Intent intent = getIntent();
        // Without the extra, the empty list from the field initializer is shown.
        if (intent != null && intent.hasExtra("TagID")) {
            users = intent.getParcelableArrayListExtra("TagID");
        }
    }
}
