/*
 * Shows a form for a new forum post and sends it to the server. onCreate runs a fixed sequence:
 * base setup, reading the extras, finding the views, filling the tag spinner and wiring the
 * buttons. That order matters because loadTags needs tagSpinner from initViews and the tag extras
 * from readIntentExtras. submitPost checks the inputs and the connection, builds a JSON body and
 * runs an ApiRequestTask. On success it sets RESULT_OK and finishes; on failure it shows the
 * server's error message and stays open.
 */
package com.application.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.application.R;
import com.application.utils.ApplicationLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import unnamed.ActivityNavigator;
import unnamed.ApiRequestTask;
import unnamed.AppUtils;
import unnamed.BaseActivity2;
import unnamed.Logger;

/**
 * New forum post: tag (from the module's TagList), title and text, posted to
 * /api/discussion-forum/create; on success the screen returns RESULT_OK so the forum reloads.
 * Extras: moduleId, title, TagList (JSON [{TagID, TagName}]), optional TagID to preselect.
 */
public class AskInForumActivity extends BaseActivity2 {
    public static final String TAG = AskInForumActivity.class.getSimpleName();

    public Toolbar toolbar;
    public AppCompatTextView titleView;
    public ImageView backButton;
    public AppCompatSpinner tagSpinner;
    public AppCompatEditText postTitleInput;
    public AppCompatEditText postTextInput;
    public AppCompatButton postButton;

    public String moduleId;
    public String title;
    public String tagList;
    public String tagId;
    /** The tags' ids and, at the same index, their names. */
    public ArrayList<String> tagIds = new ArrayList<>();
    public ArrayList<String> tagNames = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_in_forum);
        try {
            initBase();
            readIntentExtras();
            initViews();
            loadTags();
            setListeners();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public void readIntentExtras() {
        Intent intent = getIntent();
        // Any extra that is missing comes back as null. A null title falls back to "Create Post",
        // and a null or empty TagList leaves the spinner empty.
        moduleId = intent.getStringExtra("moduleId");
        title = intent.getStringExtra("title");
        tagList = intent.getStringExtra("TagList");
        tagId = intent.getStringExtra("TagID");
    }

    public void initViews() {
        toolbar = findViewById(R.id.ask_toolbar);
        titleView = findViewById(R.id.ask_toolbar_title);
        backButton = findViewById(R.id.ask_back_button);
        tagSpinner = findViewById(R.id.ask_tag_spinner);
        postTitleInput = findViewById(R.id.ask_post_title);
        postTextInput = findViewById(R.id.ask_post_text);
        postButton = findViewById(R.id.ask_post_button);
        // An empty or missing title extra gives the default heading.
        titleView.setText(TextUtils.isEmpty(title) ? "Create Post" : title);
        setToolbar(toolbar);
        applyButtonStyle(postButton);
    }

    /** The module's tags as the spinner's choices; the one named by TagID is selected. */
    public void loadTags() {
        try {
            if (!TextUtils.isEmpty(tagList)) {
                JSONArray array = new JSONArray(tagList);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject tag = array.getJSONObject(i);
                    // optString returns an empty string for a missing key, so a tag without TagID
                    // still adds one entry to each list and keeps the two lists aligned.
                    tagIds.add(tag.optString("TagID"));
                    tagNames.add(tag.optString("TagName"));
                }
            }
            // The adapter is set even when there are no tags, which leaves the spinner with
            // nothing to choose.
            tagSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, tagNames));
            for (int i = 0; i < tagIds.size(); i++) {
                // A null tagId never equals a stored id, so no selection is made and the spinner
                // stays on its first item. If an id appears twice, the later index is the one left
                // selected.
                if (tagIds.get(i).equals(tagId)) {
                    tagSpinner.setSelection(i);
                }
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                ActivityNavigator.applyExitTransition(AskInForumActivity.this);
            }
        });
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPost();
            }
        });
    }

    public void submitPost() {
        try {
            String postTitle = postTitleInput.getText().toString().trim();
            String postText = postTextInput.getText().toString().trim();
            // Both fields are trimmed before the check, so input made only of spaces counts as
            // empty. The title is reported first when both are missing.
            if (TextUtils.isEmpty(postTitle) || TextUtils.isEmpty(postText)) {
                ActivityNavigator.showMessage(this, TextUtils.isEmpty(postTitle) ? "Please enter a title!" : "Please write your post!");
                return;
            }
            if (!AppUtils.isConnected()) {
                ActivityNavigator.showMessage(this, getString(R.string.no_internet_connection));
                return;
            }
            JSONObject body = new JSONObject();
            body.put("ModuleID", moduleId);
            body.put("EmployeeID", ApplicationLoader.getInstance().getPreferences().getEmployeeId());
            // Sends an empty TagID when there are no tags, rather than reading the spinner
            // position against an empty list.
            body.put("TagID", tagIds.isEmpty() ? "" : tagIds.get(tagSpinner.getSelectedItemPosition()));
            body.put("Title", postTitle);
            body.put("Description", postText);
            // The true flag and the "Posting..." text go to ApiRequestTask along with the body,
            // and the reply arrives through the callback set below.
            ApiRequestTask task = new ApiRequestTask(this, true, "Posting...", body,
                    "https://portal.example/api/discussion-forum/create", 1, TAG);
            task.setResponseCallback(new ApiRequestTask.ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    if (AppUtils.isSuccess(response)) {
                        ActivityNavigator.showMessage(AskInForumActivity.this, AppUtils.getSuccessMessage(response));
                        // Setting RESULT_OK before finish lets the screen that started this one
                        // know that a post was created.
                        setResult(RESULT_OK);
                        finish();
                        ActivityNavigator.applyExitTransition(AskInForumActivity.this);
                    } else {
                        ActivityNavigator.showMessage(AskInForumActivity.this, AppUtils.getErrorMessage(response));
                    }
                }
            });
            task.execute();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }
}
