/*
 * Shows a list of category strings handed in by the caller and returns the tapped one as the
 * result. onCreate binds the toolbar and list and sets up the toolbar ad helper. onResume builds
 * the list from the categoryArray extra and then attaches the back and item listeners, so both
 * steps run again on every resume. A tap reported with the layout_item id sends the chosen
 * category back with RESULT_OK and closes the screen.
 */
package com.application.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.application.R;
import com.application.ui.view.ObservableRecyclerView;

import java.util.ArrayList;

import unnamed.ActivityNavigator;
import unnamed.AdsHelper;
import unnamed.AppUtils;
import unnamed.BaseActivity2;
import unnamed.CategoryAdapter;
import unnamed.LineDividerDecoration;
import unnamed.Logger;

/**
 * Class to show category list 
 */

public class SimpleRecyclerItemActivity extends BaseActivity2 {

    private static final String TAG = SimpleRecyclerItemActivity.class.getSimpleName();
    /**
     * Stored by readIntentData in onCreate and read later by loadCategories on each resume.
     */
    private Intent intent;


    /**
     * Rebuilt on every load; the item listener indexes into this same list.
     */
    private ArrayList<String> categories;
    private Toolbar toolbar;
    private ImageView backButton;
    private AppCompatTextView titleText;
    private CategoryAdapter adapter;
    private ObservableRecyclerView recyclerView;

    private void readIntentData() {
        intent = getIntent();
    }

    private ArrayList<String> loadCategories() {
        try {
            categories = new ArrayList<>();
            // A missing extra gives a null array, so the loop throws. The method then logs and
            // returns null, which setupList treats as having no list.
            String[] stringArray = intent.getStringArrayExtra("categoryArray");
            for (String s : stringArray) {
                categories.add(s);
            }
            return categories;
        } catch (Exception e) {
            Logger.log("tmessages", e.toString());
            return null;
        }
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleText = (AppCompatTextView) findViewById(R.id.category);
        // The header label starts blank and nothing here sets it later.
        titleText.setText("");
        backButton = (ImageView) findViewById(R.id.back_button);
        setSupportActionBar(toolbar);
    }

    private void initViews() {
        FrameLayout adsView = (FrameLayout) findViewById(R.id.adsView);
        recyclerView = (ObservableRecyclerView) findViewById(R.id.itemRecyclerView);
    }

    private void setBackListener() {
        try {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    ActivityNavigator.animateClose(SimpleRecyclerItemActivity.this);
                }
            });
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    private void setupList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Each resume attaches a new layout manager and, when categories load, a fresh adapter
        // over a new list.
        recyclerView.setLayoutManager(layoutManager);
        categories = loadCategories();
        // With no categories, no adapter is created, and setItemListener then returns early.
        if(categories != null){
            adapter = new CategoryAdapter(this, categories);
            recyclerView.setAdapter(adapter);
            // The divider is added only if the view has no decoration yet, so repeated resumes
            // don't stack dividers.
            if (recyclerView.getItemDecorationCount() == 0) {
                recyclerView.addItemDecoration(new LineDividerDecoration.Builder(this).color(AppUtils.getThemeColor()).dividerDrawables(R.drawable.divider_accent, R.drawable.divider_accent).build());
            }
        }
    }

    private void setItemListener() {
        // Without an adapter from setupList, there is nothing to attach a listener to.
        if (adapter == null) {
            return;
        }
        adapter.setOnItemClickListener(new CategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only clicks reported with the layout_item id select a category. position indexes
                // the same list the adapter was built from.
                switch (view.getId()) {
                    case R.id.layout_item: {
                        Intent intent = new Intent();
                        intent.putExtra("category", categories.get(position));
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    }
                }

            }
        });
    }

    private void initListeners() {
        setBackListener();
        setItemListener();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_recycler_item_detail);
        initBaseActivity();
        readIntentData();
        initToolbar();
        initViews();
        initTracker();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setupList must run before initListeners because setItemListener needs the adapter that
        // setupList creates.
        setupList();
        initListeners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemClickedID = item.getItemId();

        switch (itemClickedID) {
            // Back Button Click
            case android.R.id.home:
                finish();
                ActivityNavigator.animateClose(this);
                // Returning true here keeps the superclass from also handling the home item.
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void initTracker() {
        try {
            // Needs the toolbar that initToolbar bound; onCreate calls initToolbar first.
            AdsHelper.getInstance(this).setUpToolbarAlternate(this, this, toolbar);
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }
}
