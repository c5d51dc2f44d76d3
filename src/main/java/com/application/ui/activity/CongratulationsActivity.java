/*
 * Shows a typed-out title, a looping crown animation and a delayed description, and lets the user
 * open one PDF attachment. Intent extras fill the id, module, title, description and file fields,
 * and a parcelled Universal, when present, overrides the id, module and file fields from its first
 * FileInfo. When any extras arrive, a background download of the file starts. The open button
 * later either launches a PDF viewer or, when the file is not yet on disk, downloads it and opens
 * it once the download completes.
 */
package com.application.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.airbnb.lottie.LottieAnimationView;
import com.application.R;
import com.application.beans.FileInfo;
import com.application.beans.Universal;
import com.application.ui.view.TypewriterTextView;

import java.util.ArrayList;

import unnamed.ActivityNavigator;
import unnamed.AppUtils;
import unnamed.CommentsActivity;
import unnamed.DialogStyles;
import unnamed.FileDownloadTask;
import unnamed.Logger;

/*
 * Shows a congratulations message with an animation and opens the attached PDF content
 */
public class CongratulationsActivity extends CommentsActivity implements View.OnClickListener {

	public static final String TAG = CongratulationsActivity.class.getSimpleName();
	public Activity mActivity;

	public Context mContext;
	public ViewGroup mRootView;

	public TypewriterTextView mTitleText;
	public AppCompatTextView mDescriptionText;
	public AppCompatButton mOpenButton;
	public LottieAnimationView mCrownAnimation;
	public String mId, mModuleId, mCategory, mTitle, mDescription, mFileLink, mFilePath, mFileSize;

	public Universal mUniversal = new Universal();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_congratulations);
		mContext = this;
		mActivity = this;

		// bindViews must run before readIntentExtras, since readIntentExtras ends in setupTexts,
		// which animates the bound title and description views.
		initBase();
		bindViews();
		readIntentExtras();
		initViews();
	}


	/**
	 * Each extra is read only when its key is present, so an absent key leaves that field as it
	 * was, null by default.
	 */
	public final void readIntentExtras() {
		try {
			final Bundle extras = getIntent().getExtras();
			if (extras != null) {
				if (extras.containsKey("moduleId")) {
					mModuleId = extras.getString("moduleId");
					setupToolbar(mModuleId);
				}

				if (extras.containsKey("category")) {
					mCategory = extras.getString("category");
				}

				if (extras.containsKey("id")) {
					mId = extras.getString("id");
				}

				if (extras.containsKey("title")) {
					mTitle = extras.getString("title");
				}

				if (extras.containsKey("description")) {
					mDescription = extras.getString("description");
				}


				if (extras.containsKey("content_file_link")) {
					mFileLink = extras.getString("content_file_link");
				}

				if (extras.containsKey("content_file_path")) {
					mFilePath = extras.getString("content_file_path");
				}

				if (extras.containsKey("content_file_size")) {
					mFileSize = extras.getString("content_file_size");
				}

				// Values from the parcel overwrite the id, module id and file fields set by the
				// individual extras above; only the first FileInfo is used, and a null or empty
				// list leaves the file fields unchanged.
				if(extras.containsKey("universal_object")) {
					mUniversal = extras.getParcelable("universal_object");

					mId = mUniversal.getBroadcastID();
					mModuleId = mUniversal.getModuleID();
					ArrayList<FileInfo> mArrayListFileInfo = mUniversal.getmArrayListFileInfo();
					if (mArrayListFileInfo != null && mArrayListFileInfo.size() > 0) {
						FileInfo mFileInfo = mArrayListFileInfo.get(0);
						mFilePath = mFileInfo.getRemoteURLPath();
						mFileLink = mFileInfo.getRemoteURL();
						mFileSize = mFileInfo.getSize();
					}

				}

				// This download starts whenever any extras exist. When the network is missing, it
				// shows the no-network snackbar instead.
				downloadContent(false);
			}
			// Runs even when there are no extras, in which case the title falls back to the hint
			// string.
			setupTexts();
		} catch (Exception e) {
			Logger.logError(TAG, e);
		}
	}

	public final void bindViews() {
		mTitleText = findViewById(R.id.titleText);
		mDescriptionText = findViewById(R.id.descriptionText);
		mOpenButton = findViewById(R.id.viewRewardsButton);
		mCrownAnimation = findViewById(R.id.crownAnimImg);
		mRootView = findViewById(R.id.congratulations_root);

		mTitleText.setTypeface(AppUtils.getTypeface());
		mCrownAnimation.loop(true);

		// Sets a blank toolbar first; readIntentExtras replaces it with the module id when a
		// moduleId extra is present.
		setupToolbar("");
	}

	public final void launchPdfViewer() {
		try {
			// With renderer support the file must already exist at mFilePath; otherwise
			// downloadContent(true) fetches it and calls this method again once the file is
			// confirmed on disk.
			if (ActivityNavigator.hasPdfSupport()) {
				if (isFileAvailable(mFilePath)) {
					Intent openPdfIntent = new Intent(mActivity, PdfRendererActivity.class);
					openPdfIntent.putExtra("id", mId);
					openPdfIntent.putExtra("category", mCategory);
					openPdfIntent.putExtra("filelink", mFileLink);
					openPdfIntent.putExtra("filesize", mFileSize);
					openPdfIntent.putExtra("path", mFilePath);
					startActivity(openPdfIntent);
					ActivityNavigator.applyOpenTransition(mActivity);
				} else {
					downloadContent(true);
				}
			} else {
				// Without renderer support the viewer starts without checking that the file
				// exists, and the path is also passed under the viewer's own file-name key.
				Intent openPdfIntent = new Intent(this, PdfViewerActivity.class);
				openPdfIntent.putExtra("id", mId);
				openPdfIntent.putExtra("category", mCategory);
				openPdfIntent.putExtra("filelink", mFileLink);
				openPdfIntent.putExtra("filesize", mFileSize);
				openPdfIntent.putExtra("path", mFilePath);
				openPdfIntent.putExtra("net.sf.andpdf.extra.PDFFILENAME", mFilePath);
				startActivity(openPdfIntent);
			}
		} catch (Exception e) {
			Logger.logError(TAG, e);
		}
	}


	public final void setupTexts() {
		try {

			if (TextUtils.isEmpty(mTitle)) {
				mTitle = getString(R.string.content_title_hint);
			}
			if (!TextUtils.isEmpty(mTitle)) {
				int len = mTitle.length();

				mTitleText.setVisibility(View.VISIBLE);
				// The typing uses a 100 ms character delay, while the crown starts 300 ms after
				// this call whatever the title length.
				mTitleText.setCharacterDelay(100);

				mTitleText.animateText(mTitle);

				mTitleText.postDelayed(new Runnable() {
					@Override
					public void run() {
						mCrownAnimation.playAnimation();
					}
				}, 300);
			}

			if (!TextUtils.isEmpty(mDescription)) {
				mDescriptionText.setText(mDescription);
				// INVISIBLE rather than GONE keeps the description's space in the layout, so
				// revealing it later does not shift the other views.
				mDescriptionText.setVisibility(View.INVISIBLE);
			} else {
				mDescriptionText.setVisibility(View.GONE);
			}


			// The description appears 200 ms per title character after this call, so a
			// 12-character title gives 2400 ms; the emptiness check in the runnable keeps a GONE
			// description hidden.
			mDescriptionText.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!TextUtils.isEmpty(mDescription)) {
						mDescriptionText.setVisibility(View.VISIBLE);
					}
				}
			}, mTitle.length() * 200);

		} catch (Exception e) {
			Logger.logError(TAG, e);
		}
	}

	public final void setupListeners() {
		try {

			mOpenButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					launchPdfViewer();
				}
			});

			headerIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
					ActivityNavigator.applyCloseTransition(mActivity);
				}
			});
		} catch (Exception e) {
			Logger.logError(TAG, e);
		}
	}

	public final void initViews() {
		setupUi();
		setupListeners();
	}

	/**
	 * andOpen is true when the user pressed the open button; it decides whether a finished
	 * download launches the viewer and whether missing file fields produce a toast.
	 */
	public final void downloadContent(boolean andOpen) {
		try {
			// All three file fields must be non-empty, and mFileSize must parse as a long;
			// otherwise Long.parseLong throws and the exception is only logged.
			if (AppUtils.isNetworkAvailable()
					&& !TextUtils.isEmpty(mFileLink)
					&& !TextUtils.isEmpty(mFilePath)
					&& !TextUtils.isEmpty(mFileSize)) {
				FileDownloadTask fileDownloadAsyncTask = new FileDownloadTask(mContext, false, false, mFileLink, mFilePath, 4, Long.parseLong(mFileSize), TAG, andOpen);
				fileDownloadAsyncTask.execute();

				fileDownloadAsyncTask.setDownloadListener(new FileDownloadTask.DownloadListener() {
					@Override
					public void onDownloadComplete(boolean status) {
						// Download finished
						boolean fileAvailable = status;
						// A successful status is confirmed by checking the file on disk; a failure
						// shows the not-available toast whether or not andOpen is set.
						if (fileAvailable) {
							fileAvailable = isFileAvailable(mFilePath);
						}

						if (fileAvailable) {
							if (andOpen) launchPdfViewer();
						} else {
							ActivityNavigator.showToast(mActivity, getResources().getString(R.string.content_not_available));
						}
					}
				});
			} else if (!AppUtils.isNetworkAvailable()) {
				// Reached only when the network is missing; this snackbar appears for both the
				// automatic and the button-driven download.
				AppUtils.showSnackbar(CongratulationsActivity.this, mRootView, getResources().getString(R.string.no_network_found), DialogStyles.ALERT);
			} else if (andOpen) {
				// Reached with a network but an empty link, path or size; the automatic download
				// (andOpen false) stays silent in that case.
				ActivityNavigator.showToast(mActivity, getResources().getString(R.string.content_not_available));
			}
		} catch (Exception e) {
			Logger.logError(TAG, e);
		}
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		}
	}

}
