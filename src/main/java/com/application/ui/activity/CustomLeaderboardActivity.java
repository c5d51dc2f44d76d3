/*
 * Shows a leaderboard taken from a parcelled Universal in the intent. Its title names the screen,
 * its header titles label the score columns, its data list is a JSON array of leader rows, and its
 * self data is a JSON array whose first row describes the current user. The campaign image is
 * copied into a CustomLeaderboardData by way of a one-property JsonObject. onCreate binds the
 * views and creates the adapter before loading, then parses the leader rows into CustomLeaders for
 * a LeaderboardAdapter and fills a separate self panel that stays hidden unless a self row exists.
 */
package com.application.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.beans.CustomLeaderboardData;
import com.application.beans.CustomLeaders;
import com.application.beans.Universal;

import java.util.ArrayList;

import unnamed.ActivityNavigator;
import unnamed.AppUtils;
import unnamed.BaseActivity2;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import unnamed.LeaderboardAdapter;
import unnamed.Logger;

/**
 * Custom leaderboard activity
 */
public class CustomLeaderboardActivity extends BaseActivity2 {

	public static final String TAG = CustomLeaderboardActivity.class.getSimpleName();
	public Intent mIntent;
	public Toolbar mToolbar;
	public AppCompatTextView mTitleText;
	public ImageView mBackButton;
	/**
	 * Replaced by the parcel when the universal_object extra exists; otherwise this fresh instance
	 * feeds the title, header titles and both load calls.
	 */
	public Universal mUniversal = new Universal(); // Module data holder
	public RecyclerView mRecyclerView;

	public LinearLayout mSelfContainer;
	public AppCompatTextView mSelfScoreText, mSelfRankText, mHeaderTitle1, mHeaderTitle2, mHeaderTitle3;
	public AppCompatImageView mCampaignImage, mSelfImage;
	public LeaderboardAdapter mAdapter;
	public ArrayList<CustomLeaders> mLeadersList = new ArrayList<>();
	public CustomLeaderboardData mLeaderboardData = new CustomLeaderboardData();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_leaderboard);

		initBase();
		// readIntent must come before bindHeader, which reads the title from mUniversal; the views
		// and adapter must exist before the two load calls, which write into them.
		readIntent();
		bindHeader();
		bindViews();
		setupRecyclerView();
		// setupListeners attaches a listener to mAdapter, so it must follow setupRecyclerView.
		setupListeners();
		loadLeaders(mUniversal.getDataList());
		loadSelfData(mUniversal.getSelfData());
		initPlaceholder();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public final void readIntent() {
		mIntent = getIntent();
		if (mIntent != null) {
			if (mIntent.hasExtra("category")) {
				String category = mIntent.getStringExtra("category");
			}

			if (mIntent.hasExtra("moduleId")) {
				String moduleID = mIntent.getStringExtra("moduleId");
			}

			if (mIntent.hasExtra("universal_object")) {
				mUniversal = mIntent.getParcelableExtra("universal_object");
				// The image URL is passed under the "CampaignImage" key for dataSetter to store;
				// loadLeaders later reads it back through getCampaignImage.
				JsonObject campaign = new JsonObject();
				campaign.addProperty("CampaignImage", mUniversal.getCampaignImage());
				mLeaderboardData.dataSetter(campaign);
			}
		}
	}

	public final void bindHeader() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mTitleText = (AppCompatTextView) findViewById(R.id.title_text);
		mTitleText.setText(mUniversal.getTitle());
		mBackButton = (ImageView) findViewById(R.id.back_button);
		setupActionBar(mToolbar);
	}

	public final void bindViews() {
		FrameLayout rel = (FrameLayout) findViewById(R.id.fl_placeholder_parent);
		mRecyclerView = (RecyclerView) findViewById(R.id.rv_leaders);
		AppCompatTextView self_title_tv = (AppCompatTextView) findViewById(R.id.tv_custom_leaderboard_layout_self_title);
		mSelfContainer = (LinearLayout) findViewById(R.id.ll_self_container);

		mSelfScoreText = (AppCompatTextView) findViewById(R.id.item_more_tv);
		mSelfRankText = (AppCompatTextView) findViewById(R.id.item_more_tv1);

		mHeaderTitle1 = (AppCompatTextView) findViewById(R.id.score_type_title1);
		mHeaderTitle2 = (AppCompatTextView) findViewById(R.id.score_type_title2);
		mHeaderTitle3 = (AppCompatTextView) findViewById(R.id.score_type_title3);

		mCampaignImage = (AppCompatImageView) findViewById(R.id.iv_leaderboard_details_image);
		mSelfImage = (AppCompatImageView) findViewById(R.id.iv_self_image);

		AppUtils.applyTypeface(mSelfScoreText);
		AppUtils.applyTypeface(mSelfRankText);
	}


	public final void setupBackButton() {
		try {
			mBackButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
					ActivityNavigator.applyCloseTransition(CustomLeaderboardActivity.this);
				}
			});
		} catch (Exception e) {
			Logger.logError(TAG, e.toString());
		}
	}


	public final void setupRecyclerView() {
		// Set layout to recyclerview
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(layoutManager);

		mAdapter = new LeaderboardAdapter(this);
		mRecyclerView.setAdapter(mAdapter);
	}


	public final void setupAdapterListener() {
		mAdapter.setOnItemClickListener(new LeaderboardAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {

			}
		});
	}

	public final void setupListeners() {
		setupBackButton();
		setupAdapterListener();
	}

	public void loadLeaders(String dataList) {
		try {
			// Cleared first so that a repeat call replaces the rows instead of appending to them.
			mLeadersList.clear();

			// Fill in header


			String headerTitle2 = mUniversal.getHeaderTitle2();
			// The second score column is hidden when its title is empty; the first and third are
			// always shown with whatever text they get.
			if (TextUtils.isEmpty(headerTitle2)) {
				mHeaderTitle2.setVisibility(View.GONE);
			} else {
				mHeaderTitle2.setVisibility(View.VISIBLE);
			}

			mHeaderTitle1.setText(mUniversal.getHeaderTitle1());
			mHeaderTitle2.setText(headerTitle2);
			mHeaderTitle3.setText(mUniversal.getHeaderTitle3());

			// dataList must be a JSON array of objects; a parse failure or a non-object element is
			// logged, and rows added before it stay in the list.
			JsonArray dataArr = new JsonParser().parse(dataList).getAsJsonArray();
			CustomLeaders mLeaders;
			for (int i = 0; i < dataArr.size(); i++) {
				JsonObject mLeaderJson = dataArr.get(i).getAsJsonObject();

				mLeaders = new CustomLeaders();
				mLeaders.dataSetter(mLeaderJson);

				mLeadersList.add(mLeaders);
			}


		} catch (Exception e) {
			Logger.logError(TAG, e);
		}

		// Runs outside the try, so the adapter always receives the list, which is empty when
		// parsing failed at the start.
		mAdapter.setData(mLeadersList, "");


		// The image is shown only when a non-empty campaign URL was stored; otherwise the image
		// view is removed from the layout.
		if (!TextUtils.isEmpty(mLeaderboardData.getCampaignImage())) {
			Picasso.get().load(mLeaderboardData.getCampaignImage()).into(mCampaignImage);
			mCampaignImage.setVisibility(View.VISIBLE);
		} else {
			mCampaignImage.setVisibility(View.GONE);
		}
	}

	public final void loadSelfData(String selfData) {
		try {
			// Hidden first, so an empty array or a parse failure leaves the self panel off screen.
			mSelfContainer.setVisibility(View.GONE);

			CustomLeaders mSelfLeaders = new CustomLeaders();

			JsonArray mSelfJsonArray = new JsonParser().parse(selfData).getAsJsonArray();

			if (mSelfJsonArray.size() > 0) {
				// Only the first element is used; any further elements are ignored.
				mSelfLeaders.dataSetter(mSelfJsonArray.get(0).getAsJsonObject());
				// Show self data

				mSelfScoreText.setText("SCORE " + mSelfLeaders.getPoints());
				// The score line puts the points after "SCORE ", so 120 points gives "SCORE 120";
				// the rank text is shown as given.
				mSelfRankText.setText(mSelfLeaders.getRank());

				if (!TextUtils.isEmpty(mSelfLeaders.getImageUrl())) {
					// The blank user drawable covers loading and failed loads, and is set directly
					// when the row has no image URL.
					RequestCreator request = Picasso.get().load(mSelfLeaders.getImageUrl());
					request.placeholder(R.drawable.blank_user_img);
					request.error(R.drawable.blank_user_img);
					request.into(mSelfImage);
				} else {
					mSelfImage.setImageResource(R.drawable.blank_user_img);
				}

				mSelfContainer.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			Logger.logError(TAG, e);
		}
	}

	public final void initPlaceholder() {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The toolbar's home button closes the screen like the back button, with the same
			// close transition.
			case android.R.id.home:
				finish();
				ActivityNavigator.applyCloseTransition(this);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
