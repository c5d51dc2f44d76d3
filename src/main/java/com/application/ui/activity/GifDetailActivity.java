/*
 * Shows one GIF broadcast. It takes a broadcast id and module id from the launching intent,
 * requests that broadcast from the API, and parses its title, description and file info into
 * shared fields. It then shows the text and plays the GIF, reading it from local storage when a
 * copy is there and downloading it first otherwise. parseBroadcast fills remoteUrl, fileSize and
 * localFilePath, which downloadGif and loadGifFromFile read later. onCreate must bind the views
 * before reading the extras, because the fetch that starts there needs progressWheel and
 * scrollView. gifLoaded tells onPause and onResume whether there is an animation to stop or
 * restart.
 */
package com.application.ui.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.application.R;
import com.application.beans.Actions;
import com.application.beans.MixPanel;
import com.application.beans.Universal;
import com.application.ui.view.ProgressWheel;
import com.application.utils.ApplicationLoader;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.felipecsl.gifimageview.library.GifImageView;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ActivityNavigator;
import unnamed.AdsHelper;
import unnamed.ApiRequestTask;
import unnamed.AnalyticsTracker;
import unnamed.AppUtils;
import unnamed.BaseActivity2;
import unnamed.BroadcastStats;
import unnamed.DialogStyles;
import unnamed.EventTracker;
import unnamed.FileDownloadTask;
import unnamed.Logger;

public class GifDetailActivity extends BaseActivity2 {
    public static final String TAG = GifDetailActivity.class.getSimpleName();

    // Views
    public FrameLayout rootLayout;
    public Toolbar toolbar;
    public AppCompatTextView toolbarTitle;
    public ImageView backButton;
    public NestedScrollView scrollView;
    public AppCompatTextView titleView;
    public AppCompatTextView descriptionView;
    public GifImageView gifImageView;
    public ProgressWheel progressWheel;

    // Ads
    public AppCompatTextView footerView;

    // Broadcast details
    public String broadcastId, moduleId, category, title, description;
    /**
     * Set by parseBroadcast from the response's file info. They stay null until a response has
     * been parsed.
     */
    public String remoteUrl, localFilePath, fileSize;
    /**
     * Becomes true only after loadGifFromFile has set the bytes and started the animation. The
     * lifecycle methods check it before touching the animation.
     */
    public boolean gifLoaded = false;
    /**
     * When true, every exit path (back button, toolbar home, hardware back) also opens the
     * module's screen.
     */
    public boolean isFromNotification = false;
    public Intent intent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_detail);

        try {
            // The order of the calls below matters. setupToolbar and findViews bind the views that
            // readIntentExtras needs when it starts fetchBroadcast, and setupAds needs toolbar and
            // footerView already bound.
            initActivity();

            setupToolbar();
            findViews();
            readIntentExtras();
            setupListeners();
            animateTitle();
            setupAds();

            // The analytics event is sent only when the screen was opened from a push
            // notification.
            if (MixPanel.getInstance() != null && isFromNotification) {
                MixPanel.getInstance().actionPerformed("Push Notification Clicked", null, null, null, "", null, null, null, null, null, null, null, "Birthday Wished", AppUtils.getModuleName(moduleId), null);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public final void setupToolbar() {
        // Binding
        toolbar = (Toolbar) findViewById(R.id.gifDetailToolbar);
        toolbarTitle = (AppCompatTextView) findViewById(R.id.toolbarTitle);
        // Left blank here; showBroadcastDetails later sets it to the module name.
        toolbarTitle.setText("");
        backButton = (ImageView) findViewById(R.id.backButton);

        // Setup Action Bar
        setSupportActionBar(toolbar);
    }

    public final void findViews() {
        try {
            rootLayout = (FrameLayout) findViewById(R.id.root_layout);
            SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
            titleView = (AppCompatTextView) findViewById(R.id.title_textview);
            scrollView = (NestedScrollView) findViewById(R.id.nested_scrollview);
            footerView = (AppCompatTextView) findViewById(R.id.ad_banner);
            descriptionView = (AppCompatTextView) findViewById(R.id.description_textview);
            AppCompatTextView authorView = (AppCompatTextView) findViewById(R.id.author_textview);
            AppCompatTextView dateView = (AppCompatTextView) findViewById(R.id.date_textview);
            gifImageView = (GifImageView) findViewById(R.id.articleImage);
            ProgressWheel loadingWheel = (ProgressWheel) findViewById(R.id.imageProgressWheel);
            progressWheel = (ProgressWheel) findViewById(R.id.common_progress);

            ApplicationLoader.getInstance().getPreferences().getConfig();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public final void readIntentExtras() {
        intent = this.getIntent();

        try {
            if (intent != null) {
                // A list item (AppUtils.launchContent) carries only the parcelled item: read its ids.
                Universal universal = intent.getParcelableExtra("universal_object");
                // An intent carrying only the parcelled Universal gets id, moduleId and category
                // copied into it. Because of the hasExtra check, an intent that already has an
                // explicit "id" keeps its own values.
                if (universal != null && !intent.hasExtra("id"))
                    intent.putExtra("id", universal.getBroadcastID()).putExtra("moduleId", universal.getModuleID()).putExtra("category", AppUtils.getCategory(universal.getModuleID()));
                broadcastId = intent.getStringExtra("id");
                category = intent.getStringExtra("category").toString();
                isFromNotification = intent.getBooleanExtra("isFromNotification", false);
                try {
                    moduleId = intent.getStringExtra("moduleId");
                } catch (Exception e) {
                    Logger.logException(TAG, e);
                }

                // Both ids are needed to build the request. If either is empty the activity closes
                // with the exit transition and nothing is fetched.
                if (!TextUtils.isEmpty(broadcastId) && !TextUtils.isEmpty(moduleId)) {
                    // Request gif from API
                    fetchBroadcast();
                } else {
                    this.finish();
                    ActivityNavigator.applyExitTransition(this);
                }
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
            this.finish();
            ActivityNavigator.applyExitTransition(this);
        }
    }

    public final void fetchBroadcast() {
        try {
            // When offline nothing happens here: the wheel is not shown and the views keep their
            // layout state.
            if (AppUtils.isNetworkAvailable()) {
                // The progress wheel replaces the content while the request runs.
                // showBroadcastDetails swaps them back.
                progressWheel.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);

                // The path segments go in the order moduleId, broadcastId, user id. For example,
                // module 7, broadcast 42 and user u1 end in /7/42/u1.
                String url = "https://broadcast.example/api/broadcast/" + moduleId + "/" + broadcastId + "/" + ApplicationLoader.getInstance().getPreferences().getUserId();
                ApiRequestTask sendGetDetailBroadcastRequest = new ApiRequestTask(this, false, null, null, url, 0, TAG);
                // Runs on AsyncTask's thread pool when ActivityNavigator.useThreadPoolExecutor()
                // returns true, otherwise on the default executor.
                if (ActivityNavigator.useThreadPoolExecutor())
                    sendGetDetailBroadcastRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{null, null, null});
                else
                    sendGetDetailBroadcastRequest.execute(new String[0]);
                // The listener is attached after the task has been started.
                sendGetDetailBroadcastRequest.setResponseCallback(new ApiRequestTask.ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            if (AppUtils.isSuccessResponse(response)) {
                                // Only the first object of the response's "data" array is used.
                                parseBroadcast(new JSONObject(response).getJSONArray("data").getJSONObject(0));
                                showBroadcastDetails();

                                // Uses the copy at localFilePath when fileExists reports it, and
                                // downloads it otherwise.
                                if (fileExists(localFilePath)) {
                                    loadGifFromFile();
                                } else {
                                    downloadGif();
                                }
                            }
                            // Checked separately from the success branch. Any non-empty error
                            // message is shown as a toast and closes the screen, even after the
                            // details were shown.
                            if (!TextUtils.isEmpty(AppUtils.getErrorMessage(response))) {
                                ActivityNavigator.showToast(GifDetailActivity.this, AppUtils.getErrorMessage(response));
                                GifDetailActivity.this.finish();
                                ActivityNavigator.applyExitTransition(GifDetailActivity.this);
                            }
                        } catch (Exception e) {
                            Logger.logException(TAG, e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public final void loadGifFromFile() {
        try {
            // Reads the whole file into memory before handing it to the view. A missing or
            // unreadable file is only logged, and gifLoaded stays false.
            byte[] data = FileUtils.readFileToByteArray(new File(localFilePath));
            gifImageView.setBytes(data);
            gifImageView.startAnimation();
            gifLoaded = true;
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public final void animateTitle() {
        try {
            // Plays a 500 ms zoom-in on the title view. It runs in onCreate, before the title text
            // arrives.
            YoYo.with(Techniques.ZoomIn).duration(500).playOn(titleView);
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        }
    }

    public final void showBroadcastDetails() {
        try {
            progressWheel.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            titleView.setText(title);
            descriptionView.setText(description);
            // Marks the broadcast as read using the read action, then records the same read as a
            // tracking event.
            BroadcastStats.markBroadcastRead(broadcastId, moduleId, category, Actions.getInstance().getRead(), "");

            EventTracker.track(EventTracker.buildEvent(moduleId, category, Actions.getInstance().getRead(), broadcastId, title));

            // Set Title
            toolbarTitle.setText(AppUtils.getModuleName(moduleId));
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public final void downloadGif() {
        try {
            if (AppUtils.isNetworkAvailable()) {
                // Downloads remoteUrl to localFilePath with the expected byte count from fileSize.
                // If fileSize is null or not numeric, Long.parseLong throws, the outer catch logs
                // it, and no download starts.
                FileDownloadTask downloadFile = new FileDownloadTask(this,
                        false, false,
                        remoteUrl,
                        localFilePath,
                        31,
                        Long.parseLong(fileSize), TAG
                );
                downloadFile.execute(new String[0]);
                downloadFile.setDownloadListener(new FileDownloadTask.DownloadListener() {
                    @Override
                    public void onDownloadComplete(boolean isFileCopied) {
                        // A failed copy does nothing visible. A successful copy with an empty path
                        // shows the try-again toast instead of loading.
                        if (isFileCopied) {
                            if (!TextUtils.isEmpty(localFilePath)) {
                                loadGifFromFile();
                            } else {
                                ActivityNavigator.showToast(GifDetailActivity.this, getResources().getString(R.string.common_try_again));
                            }
                        }
                    }
                });
            } else {
                // When offline, the details stay shown and a snackbar on rootLayout asks the user
                // to check the connection.
                AppUtils.showSnackbar(this, rootLayout, getResources().getString(R.string.common_check_connection), DialogStyles.ALERT);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public final void setupListeners() {
        setupBackButton();
        setupBaseListeners();
    }

    public final void setupBackButton() {
        try {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The activity finishes before the module intent is started. When opened from
                    // a notification, closing the detail therefore leads to the module screen.
                    GifDetailActivity.this.finish();
                    ActivityNavigator.applyExitTransition(GifDetailActivity.this);

                    try {
                        if (isFromNotification) {
                            Intent intent = AppUtils.getModuleIntent(GifDetailActivity.this, category, moduleId, "", "", "");
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        Logger.logException(TAG, e);
                    }
                }
            });
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public final void setupAds() {
        try {
            ApplicationLoader.getInstance().getPreferences().getConfig();
            // Attaches ads around the toolbar and footerView, so both must already be bound.
            AdsHelper.getInstance(this).attach(this, this, toolbar, footerView);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Fills the broadcast fields from one API object. A missing key in the first block stops
     * parsing and leaves the file fields unchanged.
     */
    public final void parseBroadcast(JSONObject jsonObject) {
        int type;

        try {
            String broadcastId = jsonObject.getString("BroadcastID");
            String type2 = jsonObject.getString("Type");
            String sentDate = jsonObject.getString("SentDate");
            String sentTime = jsonObject.getString("SentTime");

            ContentValues values = new ContentValues();

            // The id from the response replaces the one from the intent.
            this.broadcastId = broadcastId;
            title = jsonObject.getString("Title");
            String author = jsonObject.getString("By");
            description = jsonObject.getString("Description");

            // The file type from "Type" decides the folder that getFilePath uses below.
            type = AppUtils.getFileType(type2);
        } catch (Exception e) {
            Logger.logException(TAG, e);
            return;
        }

        try {
            // Get file info
            JSONArray fileInfo = jsonObject.getJSONArray("FileInfo");

            // Each entry overwrites remoteUrl, fileSize and localFilePath, so with two entries the
            // second one wins. With none, the fields keep their earlier values.
            for (int i = 0; i < fileInfo.length(); i++) {
                JSONObject jo = fileInfo.getJSONObject(i);
                String rUrl = jo.getString("RemoteURL");
                String name = AppUtils.getFileNameFromUrl(rUrl);

                remoteUrl = rUrl;
                fileSize = jo.getString("Size");
                String remoteName = jo.getString("Name");

                // Get a local filePath
                localFilePath = AppUtils.getFilePath(type, false, name);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first, then the module screen is opened for notification
        // launches, as the back button does.
        super.onBackPressed();
        try {
            if (isFromNotification) {
                Intent intent = AppUtils.getModuleIntent(GifDetailActivity.this, category, moduleId, "", "", "");
                startActivity(intent);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only delegates, so key handling is unchanged.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home item repeats the back-button behaviour and consumes the event.
            case android.R.id.home:
                this.finish();
                ActivityNavigator.applyExitTransition(this);
                try {
                    if (isFromNotification) {
                        Intent intent = AppUtils.getModuleIntent(GifDetailActivity.this, category, moduleId, "", "", "");
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    Logger.logException(TAG, e);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Checking gifLoaded keeps stopAnimation from being called before any bytes were
            // loaded.
            if (gifLoaded)
                gifImageView.stopAnimation();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Set Analytics
            AnalyticsTracker.trackScreen("Gif Detail", this);
            // Restarts playback stopped in onPause. Before the first load, the flag keeps this
            // from starting an empty view.
            if (gifLoaded)
                gifImageView.startAnimation();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

}
