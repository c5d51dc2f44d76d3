/*
 * Shows a list of FileInfo images full screen in a paged viewer with a page indicator, opening at
 * the page given by the position extra. onCreate finds the views and sets listeners before
 * readIntentExtras fills fileInfos, the title and the training course data. setupPager builds the
 * pager from those fields in onResume. In the training category, opening marks the current course
 * as read and records a view. The next button then launches the following course, or closes the
 * screen at the last one.
 */
package com.application.ui.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.application.R;
import com.application.beans.Actions;
import com.application.beans.Course;
import com.application.beans.FileInfo;
import com.application.beans.MixPanel;
import com.application.beans.Universal;
import com.application.ui.view.CirclePageIndicator;

import java.util.ArrayList;

import unnamed.ActivityNavigator;
import unnamed.AnalyticsTracker;
import unnamed.AppUtils;
import unnamed.BaseActivity2;
import unnamed.BroadcastStats;
import unnamed.FileUris;
import unnamed.ImagePagerAdapter;
import unnamed.Logger;
import unnamed.MediaUniversalRepository;
import unnamed.NextCourseLauncher;
import unnamed.SystemBarTint;

public class ImageFullScreenActivity extends BaseActivity2 {
	public static final String TAG = ImageFullScreenActivity.class.getSimpleName();
	public Intent intent;
	public ArrayList<FileInfo> fileInfos;
	public int position;
	public String moduleId;
	public ViewPager viewPager;
	public ImagePagerAdapter pagerAdapter;
	public String title = "";
	public AppCompatTextView titleView;
	public ImageView backButton;
	public CirclePageIndicator pageIndicator;
	public AppCompatTextView nextButton;
	public String category;
	public ArrayList<Course> courses;
	/**
	 * -1 means there is no training context; otherwise it is the index in courses of the course
	 * being shown.
	 */
	public int courseIndexValue = -1;
	public SystemBarTint statusBarTint;
	public Universal universal = new Universal();
	public Toolbar toolbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// readIntentExtras runs last because it sets titleView text and nextButton visibility,
		// which initToolbar and bindViews must have found first.
		setContentView(2131492936);
		prepareActivity();
		setupStatusBar();
		initToolbar();
		bindViews();
		setupViews();
		readIntentExtras();
	}

	public final void initToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		titleView = (AppCompatTextView) findViewById(R.id.txt_title);
		titleView.setText("");
		toolbar.setTitle("");
		titleView.setTextColor(getResources().getColor(2131100139));
		backButton = (ImageView) findViewById(R.id.back_imageView);
		setToolbar(toolbar);
	}

	public final void bindViews() {
		try {
			viewPager = (ViewPager) findViewById(R.id.pager);
			pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
			nextButton = (AppCompatTextView) findViewById(R.id.btn_plus);
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
	}

	public final void readIntentExtras() {
		try {
			intent = getIntent();
			// Defaults to 0, the first page, when the extra is missing.
			position = intent.getIntExtra("position", 0);
			fileInfos = intent.getParcelableArrayListExtra("object");

			if (intent.hasExtra("universal_object")) {
				// Without this extra universal keeps its empty default; its file list is used only
				// when the object extra gave none.
				universal = intent.getParcelableExtra("universal_object");
				if (fileInfos == null)
					fileInfos = universal.getmArrayListFileInfo();
			}

			try {
				moduleId = intent.getStringExtra("moduleId");
			} catch (Exception e) {
				Logger.logException(TAG, e);
			}

			try {
				if (intent.hasExtra("title"))
					title = intent.getStringExtra("title");
			} catch (Exception e) {
				Logger.logException(TAG, e);
			}

			category = intent.getStringExtra("category");
			if (!TextUtils.isEmpty(category) && category.equalsIgnoreCase("training")) {
				courses = intent.getParcelableArrayListExtra("course");
				// The same position extra doubles as the course index here, with -1 when it is
				// missing.
				courseIndexValue = intent.getIntExtra("position", -1);

				if (courses != null && courses.size() > 0 && courseIndexValue != -1) {
					markCourseRead();
					// The next button is made visible only when a course follows: with 3 courses
					// it shows at index 1 and not at index 2.
					if (courses.size() > courseIndexValue + 1) {
						nextButton.setVisibility(View.VISIBLE);
					}

				}
			}

			// A non-empty title extra wins; otherwise the module name is used, and joining with ""
			// passes a null moduleId as the text "null".
			titleView.setText(TextUtils.isEmpty(title) ? AppUtils.getModuleName("" + moduleId) : title);
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
	}

	/**
	 * Called from onResume, so each return to the screen builds a new adapter and jumps back to
	 * position; nothing is set up when fileInfos is null.
	 */
	public final void setupPager() {
		try {
			if (fileInfos != null) {
				pagerAdapter = new ImagePagerAdapter(getPageFragmentManager(), fileInfos, position);
				viewPager.setAdapter(pagerAdapter);
				pageIndicator.setViewPager(viewPager);
				viewPager.setCurrentItem(position);
			}
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
	}

	public final void setupViews() {
		placeholder();
		setClickListeners();
		completeSetup();
	}

	public final void setClickListeners() {
		try {
			nextButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (category.equalsIgnoreCase("training")) {
							if (courseIndexValue != -1) {
								if (courses != null && courses.size() > 0) {
									// With 4 courses, at index 2 this launches course 3; at index
									// 3 the screen closes instead.
									if (courses.size() > (courseIndexValue + 1)) {
										NextCourseLauncher.create(ImageFullScreenActivity.this,
												universal,
												courses,
												courseIndexValue + 1,
												moduleId).launch();
									} else {
										finish();
										ActivityNavigator.closeTransition(ImageFullScreenActivity.this);
									}
								}
							}
						}
					} catch (Exception e) {
						Logger.logException(TAG, e);
					}
				}
			});

			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
					ActivityNavigator.closeTransition(ImageFullScreenActivity.this);
				}
			});
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
	}

	public final void placeholder() {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.share:
				return true;
			case android.R.id.home:
				finish();
				ActivityNavigator.closeTransition(this);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			setupPager();
			AnalyticsTracker.trackScreen("Image FullScreen", this);
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * From Lollipop the window draws its own status bar background and colors it black; older
	 * versions get a black tint through SystemBarTint.
	 */
	public final void setupStatusBar() {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Window window = getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(Color.BLACK);
			} else {
				statusBarTint = new SystemBarTint(this);
				statusBarTint.setStatusBarTintEnabled(true);
				statusBarTint.setStatusBarTintColor(getResources().getColor(android.R.color.black));
			}
		} catch (Exception ignored) {
			Log.i(TAG, ignored.toString());
		}
	}

	/**
	 * Upserts _isread true for the current course's file, then, unless universal is archived, may
	 * record a view statistic and sends a File Opened event. Here position and courseIndexValue
	 * come from the same extra, so both index the same course.
	 */
	public final void markCourseRead() {
		try {
			if (category.equalsIgnoreCase("training")) {
				ContentValues values = new ContentValues();
				values.put("_fileid", courses.get(courseIndexValue).getmFileID());
				values.put("_isread", String.valueOf(true));
				MediaUniversalRepository.getInstance().upsertUniversal(this, getContentResolver(), FileUris.CONTENT_URI, values, false, "", null);

				if (universal != null && !universal.getIsArchived()) {
					// This reads the course's read flag before setRead(true) below changes it, so
					// the check sees the state the course had before opening.
					if (shouldMarkAsViewed(courses.get(position).isRead())) {
						BroadcastStats.updateFileStatistics(courses.get(position).getmFileID(),
								Actions.getInstance().getView(), "1");
					}

					if (MixPanel.getInstance() != null) {
						MixPanel.getInstance().actionPerformed("File Opened", null
								, null, null, courses.get(position).getmName(), courses.get(position).getmFileID()
								, courses.get(position).getmFileType(), null, null, null, null, null
								, universal.getTitle(), AppUtils.getModuleName(moduleId), null);

					}
				}

				courses.get(courseIndexValue).setRead(true);
				fileInfos.get(courseIndexValue).setIsRead("true");
			}
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
	}
}
