/*
 * Shows a RecyclerView filled with twelve rows built from one fixed JSON object, plus a scroll
 * listener that logs when the list reaches its top or bottom edge. onCreate binds the views first,
 * then attaches a LinearLayoutManager, then builds the data and adapter. The back button closes
 * the screen through onClick.
 */
package com.application.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.beans.SampleBean;

import java.util.ArrayList;

import unnamed.BaseActivity;
import unnamed.EdgeScrollListener;
import unnamed.Logger;
import unnamed.SampleAdapter;
import com.google.gson.JsonParser;

public class SampleRecyclerActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = SampleRecyclerActivity.class.getSimpleName();
    private ImageView backButton;
    private RecyclerView recyclerView;

    private SampleAdapter sampleAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sample_recycler);
        initViews();
        initLayoutManager();
        initData();
    }

    private void initViews() {

        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    }

    private void initLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
    }
    private void initData() {
        updateSearchAdapter2();
    }


    public void updateSearchAdapter2() {
        Logger.log(TAG, "updateSearchAdapter() called. ");
        ArrayList<SampleBean> al_Sample = new ArrayList<>();
        SampleBean sampleBean = new SampleBean();
        JsonParser jsonParser = new JsonParser();

        // The fixed JSON text is parsed with Gson into a JsonObject, and the bean fills itself
        // from it through dataSetter.
        String jsonObject2 = "{\"ItemOne\":\"Hello\",\"ItemTwo\":\"Hiiii\"}";
        sampleBean.dataSetter(jsonParser.parse(jsonObject2).getAsJsonObject());

        // The same bean instance is added twelve times, so every row shares one object, and a
        // change to it shows on all rows.
        al_Sample.add(sampleBean);
        al_Sample.add(sampleBean);
        al_Sample.add(sampleBean);
        al_Sample.add(sampleBean);
        al_Sample.add(sampleBean);
        al_Sample.add(sampleBean);
        al_Sample.add(sampleBean);
        al_Sample.add(sampleBean);
        al_Sample.add(sampleBean);
        al_Sample.add(sampleBean);
        al_Sample.add(sampleBean);
        al_Sample.add(sampleBean);
        Logger.log(TAG, " al_Sample: " + al_Sample.size());
        sampleAdapter = new SampleAdapter(this, al_Sample);

        recyclerView.setAdapter(sampleAdapter);

        // Only the edge callbacks act: onBottomReached passes false and onTopReached passes true
        // to showScrollState, which only logs.
        recyclerView.addOnScrollListener(new EdgeScrollListener(new EdgeScrollListener.Callback() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int position) {

            }

            @Override
            public void onBottomReached() {
                showScrollState(false);
            }


            @Override
            public void onTopReached() {
                showScrollState(true);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int position, int overallYScroll) {

            }
        }));
    }

    private void showScrollState(boolean isEnd) {
        // true logs the top-reached message and false logs the bottom-reached message.
        Logger.log("Activity ", isEnd ? " onTopReached called" : " onBottomReached called");
    }

    @Override
    public void onClick(View v) {
        // Only the back view's id is handled; clicks from any other view are ignored.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }
}
