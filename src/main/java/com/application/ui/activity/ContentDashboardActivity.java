/*
 * Shows a module's content dashboard as swipeable tabs built from a server response. onCreate
 * reads the module id and title from the intent, sets the header, and posts an empty JSON body to
 * a per-user endpoint. On success the response's "data" object is read into an
 * MgtDashContentConfig, which decides whether a summary page, an overview page or both are added.
 * The tab strip is hidden unless at least two pages exist, and the banner ad and back button are
 * set only once a response arrives.
 */
package com.application.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.application.R;
import com.application.beans.MgtDashContentConfig;
import com.application.beans.ResponseListener;
import com.application.utils.ApplicationLoader;
import com.google.android.material.tabs.TabLayout;

import unnamed.AdsHelper;
import unnamed.AppUtils;
import unnamed.BaseActivity2;
import unnamed.BroadcastManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import unnamed.Logger;
import unnamed.ActivityNavigator;
import unnamed.OverviewFragment;
import unnamed.SummaryFragment;
import unnamed.ViewPagerAdapter;

public class ContentDashboardActivity extends BaseActivity2 {

	public static final String TAG = ContentDashboardActivity.class.getSimpleName();

	public Toolbar mToolbar;
	public ViewPager mViewPager;
	public ViewPagerAdapter mAdapter;
	public TabLayout mTabLayout;
	public ImageView mBackButton;
	public String mTitle = "";
	/**
	 * Default used when no moduleId extra arrives; bindViews looks up the module title from it
	 * when mTitle is empty.
	 */
	public String mModuleId = "0";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content_dashboard);

		// readIntentExtras must come before bindViews, which reads mTitle and mModuleId for the
		// header. Tabs and banner are built only after fetchDashboard succeeds.
		initBase();
		readIntentExtras();
		bindViews();
		fetchDashboard();
	}

	@Override
	public void onResume() {
		super.onResume();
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
	public void onBackPressed() {
		super.onBackPressed();
		// Closes the activity and applies the close transition after the default back handling.
		finish();
		ActivityNavigator.applyCloseTransition(this);
	}

	public final void fetchDashboard() {
		try {

			// The user id from preferences is appended to the path, so each user fetches their own
			// dashboard; the request body is an empty JSON object.
			String mURL = "https://dashboard.example/api/content-dashboard/" + ApplicationLoader.getInstance().getPreferences().getUserId();


			String mRequestJson = new JsonObject().toString();
			BroadcastManager.getInstance().sendRequest(ContentDashboardActivity.this, 0, mURL, mRequestJson, true, "", new ResponseListener() {
				// On failure no tabs or banner are built; the progress is hidden and the back button set.
				@Override
				public void onFailureResponse(String response) {
					// Hides the request's progress; the back button gets its listener here because
					// bindData will not run on failure.
					AppUtils.hideProgress();
					setupBackButton();
				}

				@Override
				public void onSuccessResponse(String response) {
					JsonObject asJsonObject = null, mDataObject = new JsonObject();

					AppUtils.hideProgress();

					asJsonObject = new JsonParser().parse(response).getAsJsonObject();

					// If "data" is missing, JSON null or not an object, mDataObject stays an empty
					// JsonObject and bindData still runs, building tabs from whatever the config
					// holds for an empty object.
					if (asJsonObject.has("data") && !asJsonObject.get("data").isJsonNull()) {
						if (asJsonObject.get("data").isJsonObject()) {
							mDataObject = asJsonObject.get("data").getAsJsonObject();
						}
					}

					ContentDashboardActivity.this.bindData(mDataObject);
				}
			});
		} catch (Exception e) {
			Logger.logError(TAG, e);
		}
	}

	//function to get all intent values from previous activity

	public final void readIntentExtras() {
		try {
			if (getIntent().hasExtra("moduleId")) {
				mModuleId = getIntent().getStringExtra("moduleId");
			}
			if (getIntent().hasExtra("title")) {
				mTitle = getIntent().getStringExtra("title");
			}
		} catch (Exception e) {
			Logger.logError(TAG, e);
		}
	}

	//function for UI binding

	public final void bindViews() {
		try {
			mToolbar = findViewById(R.id.toolbar);
			AppCompatTextView mTitleText = findViewById(R.id.title_text);
			mBackButton = findViewById(R.id.back_button);
			// For example, with no title extra and mModuleId "0", the header shows
			// AppUtils.getModuleTitle("0").
			mTitleText.setText(TextUtils.isEmpty(mTitle) ? AppUtils.getModuleTitle(mModuleId) : mTitle);
			mTitleText.setTextColor(getResources().getColor(R.color.white));
			setupActionBar(mToolbar);
		} catch (Exception e) {
			Logger.logError(TAG, e);
		}
	}

	public final void setupToolbar() {
		try {
			AdsHelper.getInstance(this).loadBanner(this, this, mToolbar);
		} catch (Exception e) {
			Logger.logError(TAG, e);
		}
	}

	public final void setupBackButton() {
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	public final void setupTabs(MgtDashContentConfig mDashContentConfig) {
		try {
			mViewPager = (ViewPager) findViewById(R.id.viewpager);
			mAdapter = new ViewPagerAdapter(getSupportFragmentManager());

			// One bundle is shared by both fragments, so each receives the same module id, title
			// and config.
			final Bundle bundle = new Bundle();
			bundle.putString("moduleId", mModuleId);
			bundle.putString("title", mTitle);
			bundle.putParcelable("DashContentConfig", mDashContentConfig);
			Fragment fragment = null;
			boolean isTabVisible;
			int visibleTabCount = 0;


			// Each enabled flag adds one page titled from the config, with the summary page added
			// before the overview page.
			if (mDashContentConfig.getShowSummaryScreen()) {
				fragment = new SummaryFragment();
				fragment.setArguments(bundle);
				mAdapter.addFragment(fragment, mDashContentConfig.getSummaryScreenTitle());
				isTabVisible = true;
				if (isTabVisible) {
					visibleTabCount++;
				}
			}
			if (mDashContentConfig.getShowOverviewScreen()) {
				fragment = new OverviewFragment();
				fragment.setArguments(bundle);
				mAdapter.addFragment(fragment, mDashContentConfig.getOverviewScreenTitle());
				isTabVisible = true;
				if (isTabVisible) {
					visibleTabCount++;
				}
			}


			mViewPager.setAdapter(mAdapter);

			mTabLayout = (TabLayout) findViewById(R.id.tabs);
			mTabLayout.setupWithViewPager(mViewPager);
			// Single tab only? hide tabs
			if (visibleTabCount < 2) {
				// For example, only the summary flag set gives visibleTabCount 1, so the strip is
				// hidden and the single page fills the pager; both flags give 2 and the strip
				// stays visible.
				mTabLayout.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			Logger.logError(TAG, e);
		}
	}


	public final void bindData(JsonObject mJsonObject) {
		MgtDashContentConfig mDashContentConfig = new MgtDashContentConfig();
		// dataSetter fills the config from the data object; the tabs, banner and back button set
		// below are all built after it.
		mDashContentConfig.dataSetter(mJsonObject);

		setupTabs(mDashContentConfig);
		setupToolbar();
		// The back button listener is set here or on failure, so tapping it before a response
		// does nothing.
		setupBackButton();
	}
}
