/*
 * Shows the forum's tags, parsed from the TagList extra, as a plain list. Tapping a tag opens
 * AskInForumActivity for that tag with request code 14651. When that screen returns RESULT_OK,
 * this one passes RESULT_OK to its own caller and closes, so the caller learns a post was made.
 * The back button only finishes with the exit transition.
 */
package com.application.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.application.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import unnamed.ActivityNavigator;
import unnamed.BaseActivity2;
import unnamed.Logger;

/**
 * The forum's tags (TagList, JSON [{TagID, TagName}]); a tag opens a new post in it
 * (AskInForumActivity), and a post made there returns RESULT_OK to the forum.
 */
public class DiscussionForumTagActivity extends BaseActivity2 {
    public static final String TAG = DiscussionForumTagActivity.class.getSimpleName();

    public Toolbar toolbar;
    public AppCompatTextView titleView;
    public ImageView backButton;
    public ListView tagListView;

    public String moduleId;
    public String title;
    public String tagList;
    /** The tags' ids and, at the same index, their names. */
    public ArrayList<String> tagIds = new ArrayList<>();
    public ArrayList<String> tagNames = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discussion_forum_tags);
        try {
            initBase();
            Intent intent = getIntent();
            moduleId = intent.getStringExtra("moduleId");
            title = intent.getStringExtra("title");
            tagList = intent.getStringExtra("TagList");

            toolbar = findViewById(R.id.forum_tags_toolbar);
            titleView = findViewById(R.id.forum_tags_toolbar_title);
            backButton = findViewById(R.id.forum_tags_back_button);
            tagListView = findViewById(R.id.forum_tags_list);
            titleView.setText(title);
            setToolbar(toolbar);

            // An absent or empty TagList leaves both lists empty, so the list shows nothing. A
            // malformed string throws and is logged, and the adapter and listeners below are then
            // never set.
            if (!TextUtils.isEmpty(tagList)) {
                JSONArray array = new JSONArray(tagList);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject tag = array.getJSONObject(i);
                    // optString gives "" for a missing key, so a tag without an id or name still
                    // takes its slot and the two lists stay index-aligned.
                    tagIds.add(tag.optString("TagID"));
                    tagNames.add(tag.optString("TagName"));
                }
            }
            // The adapter shows tagNames directly; each row's text is the string at that position.
            tagListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, tagNames));
            tagListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent ask = new Intent(DiscussionForumTagActivity.this, AskInForumActivity.class);
                    // The full TagList goes along with the chosen TagID, so the post screen gets
                    // every tag plus the selected one.
                    ask.putExtra("TagList", tagList);
                    ask.putExtra("TagID", tagIds.get(position));
                    ask.putExtra("moduleId", moduleId);
                    ask.putExtra("title", "Create Post");
                    // 14651 is matched in onActivityResult, and changing it here needs the same
                    // change there.
                    startActivityForResult(ask, 14651);
                    ActivityNavigator.applyEnterTransition(DiscussionForumTagActivity.this);
                }
            });
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    ActivityNavigator.applyExitTransition(DiscussionForumTagActivity.this);
                }
            });
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a cancelled post, keeps this screen open for another choice.
        if (requestCode == 14651 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
