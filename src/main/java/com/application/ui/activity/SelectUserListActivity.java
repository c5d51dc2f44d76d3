/*
 * Lets the user view and search a list of users handed in by the caller, and returns the adapter's
 * user list when the screen is left. onCreate reads the incoming list first, then binds the views,
 * sets the layout manager, and creates an adapter seeded with that list. Typing in the search box
 * filters the adapter. The confirm button marks every handed-in user as selected and pushes the
 * list back into the adapter. onBackPressed returns the adapter's list under TagList with
 * RESULT_OK.
 */
package com.application.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.beans.SelectedUserList;
import com.application.ui.view.SearchBox;

import java.util.ArrayList;

import unnamed.ActivityNavigator;
import unnamed.BaseActivity;
import unnamed.UserSelectionAdapter;

public class SelectUserListActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private AppCompatTextView confirmButton;
    private UserSelectionAdapter userAdapter;
    private ImageView backButton;
    private SearchBox searchBox;
    /**
     * Starts empty and is replaced by the TagID extra when one is present. Both the adapter and
     * the confirm button work on this list.
     */
    private ArrayList<SelectedUserList> selectedUsers = new ArrayList<>();

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        searchBox = (SearchBox) findViewById(R.id.search_box);

        backButton = (ImageView) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routing through onBackPressed means the back button also sets the result before
                // closing.
                onBackPressed();
            }
        });
        confirmButton = (AppCompatTextView) findViewById(R.id.confirmButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (int i = 0; i < selectedUsers.size(); i++) {
                    // Each user in the handed-in list gets the string "1" as its selected flag.
                    // The adapter is then rebound to that list, and every row is redrawn.
                    selectedUsers.get(i).setmIsSelected("1");
                }
                if (userAdapter != null) {
                    userAdapter.setUsers(selectedUsers);
                    userAdapter.notifyDataSetChanged();
                }

            }
        });

        // Setup SearchBox
        searchBox.bindMenuItem(R.id.search_menu, this);
        // The search box is bound to its menu item id first and then attached to this activity.
        searchBox.attachTo(this);
        searchBox.getSearchEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty or null text sends an empty query, which the adapter receives when the box
                // is cleared.
                if (!TextUtils.isEmpty(s)) {
                    filter(s.toString());
                } else {
                    filter("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    private void initLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_select_user_room);
        readSelectedUsers();
        initViews();
        initLayoutManager();
        setupAdapter();
    }

    /**
     * Check if the Intent has a key for the TAG of already selected Users
     */
    private void readSelectedUsers() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("TagID")) {
                // The caller's list replaces the empty default, and setupAdapter later hands it to
                // the adapter.
                selectedUsers = intent.getParcelableArrayListExtra("TagID");
            }
        }
    }

    private void setupAdapter() {
        createAdapter();
    }

    void createAdapter() {
        userAdapter = new UserSelectionAdapter(this);
        recyclerView.setAdapter(userAdapter);
        // The adapter is attached to the view before it receives the users.
        userAdapter.setUsers(selectedUsers);
    }

    void filter(String query) {
        // The text watcher is attached in initViews, before setupAdapter runs, so this guard
        // covers text events that arrive while no adapter exists.
        if (userAdapter != null) {
            userAdapter.filter(query);
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The result is the adapter's current list, stored under TagList rather than the TagID key
        // the input came from. userAdapter must already exist here.
        intent.putParcelableArrayListExtra("TagList", userAdapter.getUsers());
        setResult(RESULT_OK, intent);
        finish();
        ActivityNavigator.animateClose(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }
}
