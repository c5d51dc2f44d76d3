/*
 * Shows one text broadcast and lets the user like it, share it, open its link or action button in
 * a web view, read comments and pull to refresh its counts. The item comes from the launching
 * intent's parcel or from stored content looked up by module and item id. onCreate runs a fixed
 * chain: readIntent fills universal, findViews2 and the inherited findViews look up views,
 * bindUniversal copies the item into fields and bindData paints them, then setupUi wires the
 * listeners. Each like toggle writes isLike and likeCount to the content provider through
 * MediaUniversalRepository. Counts refreshed by StatsFetchTask are written per category by
 * saveCounts.
 */
package com.application.ui.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.application.R;
import com.application.beans.Actions;
import com.application.beans.MixPanel;
import com.application.beans.Universal;
import com.application.utils.ApplicationLoader;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import unnamed.AdsHelper;
import unnamed.Logger;
import unnamed.AppUtils;
import unnamed.ActivityNavigator;
import unnamed.AnalyticsTracker;
import unnamed.AttemptsContract;
import unnamed.BroadcastStats;
import unnamed.CommentsActivity;
import unnamed.StatsFetchTask;
import unnamed.EventLogger;
import unnamed.MediaUniversalRepository;
import unnamed.MobcastContract;
import unnamed.NotificationFragment;
import unnamed.ScreenTracker;
import com.cocosw.bottomsheet.BottomSheet;
import unnamed.TargetedContract;
import unnamed.TrainingContract;

/**
 * Displays the detail screen of a text broadcast.
 *
 * • Title, description, author and an optional link or action button
 * • Likes, views, sharing and comments
 */

public class TextDetailActivity extends CommentsActivity {

    public static final String TAG = TextDetailActivity.class.getSimpleName();

    /**
     * Pull-to-refresh container; fetchDetails turns its spinner on, and the stats callback turns
     * it off, or fetchDetails does so at once when offline.
     */
    public SwipeRefreshLayout refreshLayout;

    public AppCompatTextView titleView;
    public AppCompatTextView descriptionView;
    public AppCompatTextView likeCountView;
    public AppCompatTextView viewCountView;
    public AppCompatTextView authorView;

    /**
     * Holds the read_here string rendered from HTML by bindHeader.
     */
    public AppCompatTextView htmlTextView;
    /**
     * Hidden by bindData when the item has no link, so a tap on it only happens for items with a
     * link.
     */
    public LinearLayout linkLayout;
    /**
     * Visible only when the item has an action URL; its label comes from the part after @@ when
     * present.
     */
    public AppCompatButton readMoreButton;

    // State
    public String broadcastId;
    public String moduleId;
    /**
     * Starts empty so the equalsIgnoreCase checks in bindData and saveCounts have a value when the
     * intent has no category extra.
     */
    public String category = "";

    /**
     * Current like state; the like tap toggles it, and it picks the heart icon, text color and
     * status icon.
     */
    public boolean isLike = false;
    /**
     * Read flag as loaded; when it is false, recordRead bumps the stored view count.
     */
    public boolean isRead;

    public String title;
    public String description;
    /**
     * Like count as a decimal string; the like tap parses it, so a non-numeric value makes the tap
     * log an exception and change nothing.
     */
    public String likeCount;
    public String viewCount;
    public String link;
    public String by;
    public String actionUrl;
    /**
     * Target of the action button, split out of actionUrl by bindData; it stays empty when there
     * is no action URL.
     */
    public String url = "";
    /**
     * Set from the intent; when true, leaving through back or the header icon also opens the
     * item's module screen, and onCreate reports a notification click.
     */
    public boolean isFromNotification = false;

    /**
     * Replaced by the intent's item in readIntent; the default instance remains only when no item
     * was found.
     */
    public Universal universal = new Universal();
    public Intent intent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_text);

        initSheet();

        // All steps share one try, so an exception in any step is logged and skips the steps after
        // it; the order matters because bindUniversal paints views that findViews2 must already
        // have found.
        try {
            readIntent();
            findViews2();
            findViews();
            bindUniversal();
            bindHeader();
            setupUi();
            animateLikeIcon();
            setupColors();
            // initAds catches its own errors, so an ad failure does not stop the comments from
            // loading.
            initAds();

            // Loads comments with the flag false, while the comments tap passes true.
            loadComments(universal, false);

            // Sent only for launches from a push notification, carrying the item's title and
            // module name.
            if (MixPanel.getInstance() != null && isFromNotification) {
                MixPanel.getInstance().actionPerformed(
                        "Push Notification Clicked",
                        null, null, null, "", null,
                        null, null, null, null,
                        null, null, universal.getTitle(),
                        AppUtils.getModuleName(universal.getModuleID()),
                        null
                );
            }

        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    // ---------------- Ads ----------------

    public final void initAds() {
        // Errors from the preferences read or ad loading are logged here rather than reaching
        // onCreate's catch.
        try {
            ApplicationLoader.getInstance().getPreferences().isAdsEnabled();
            AdsHelper.getInstance(this)
                    .loadAds(this, this, toolbar, authorView);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    // ---------------- Intent ----------------

    public final void readIntent() {
        // When there is no intent, every extra is skipped and the fields keep their defaults.
        intent = getIntent();
        if (intent != null) {
            isFromNotification = intent.getBooleanExtra("isFromNotification", false);

            if (intent.hasExtra("category")) {
                category = intent.getStringExtra("category");
            }

            // Opened from Splash with ids only: the stored item stands in for the parcel.
            Universal stored = intent.hasExtra("universal_object") ? null : NotificationFragment.findContent(intent.getStringExtra("moduleId"), intent.getStringExtra("id"));
            // Putting the looked-up item into the intent lets the single parcel branch below
            // handle both launch paths.
            if (stored != null) intent.putExtra("universal_object", stored);
            if (intent.hasExtra("universal_object")) {
                // broadcastId and moduleId are filled here because setupToolbar and the
                // screen-visit report below need moduleId before bindUniversal runs.
                universal = intent.getParcelableExtra("universal_object");
                broadcastId = universal.getBroadcastID();
                moduleId = universal.getModuleID();
            } else {
                // With the item in neither form the activity finishes with the exit animation;
                // finish only schedules the close, so the lines below still run.
                finish();
                ActivityNavigator.animateExit(this);
            }

            setupToolbar(moduleId);

            if (intent.hasExtra("comingfrom")) {
                // The screen code defaults to 0 and is passed on to the screen-visit report.
                int screen = intent.getIntExtra("comingfrom", 0);
                if (MixPanel.getInstance() != null) {
                    MixPanel.getInstance().screenVisitedDetails(moduleId, universal, screen);
                }
            }
        }

        // Asks for the options menu to be rebuilt once the toolbar for this module is set.
        invalidateOptionsMenu();
    }

    // ---------------- Data ----------------

    public final void bindUniversal() {
        // Copies the item into the fields that bindData reads and then calls it, so findViews2
        // must already have run or bindData's catch logs the null views.
        if (universal != null) {
            moduleId = universal.getModuleID();
            broadcastId = universal.getBroadcastID();
            title = universal.getTitle();
            description = universal.getDescription();
            isLike = universal.getIsLike();

            universal.getIsSharingEnabled();
            // The inherited hasAttachments flag takes the item's comment-enabled value.
            hasAttachments = universal.getIsCommentEnabled();

            likeCount = universal.getLikeCount();
            viewCount = universal.getViewCount();
            link = universal.getLink();
            by = universal.getBy();

            universal.getSentDate();
            universal.getSentTime();
            isRead = universal.getIsRead();
            actionUrl = universal.getActionURL();

            bindData();
        }
    }

    public final void findViews2() {
        // Only looks up views; nothing is shown or wired until bindData and setupUi run.
        refreshLayout = findViewById(R.id.swipe_refresh_layout);

        titleView = findViewById(R.id.title);
        authorView = findViewById(R.id.by);
        descriptionView = findViewById(R.id.description);
        viewCountView = findViewById(R.id.view_text_view);
        likeCountView = findViewById(R.id.likes_text_view);

        htmlTextView = findViewById(R.id.htmlText);
        linkLayout = findViewById(R.id.linkLayout);

        NestedScrollView webScroll =
                findViewById(R.id.webScroll);

        readMoreButton = findViewById(R.id.read_more_button);

        FrameLayout adView =
                findViewById(R.id.ad_view_broadcast_detail);

        ApplicationLoader.getInstance().getPreferences().isAdsEnabled();
    }

    public final void bindHeader() {
        // Renders the read_here string as HTML for the link row.
        htmlTextView.setText(
                Html.fromHtml(getResources().getString(R.string.read_here))
        );

        // The status icons depend on the category, the like state and the hide-stats flag, so
        // isLike must already be set by bindUniversal.
        setupStatusIcons(
                category,
                isLike,
                universal.getHideStatsView()
        );
    }

    public final void openWebView() {
        // Uses the action-button target that bindData split out of actionUrl.
        openWebView(url);
    }

    private void openWebView(String target) {
        try {
            // The web screen receives the broadcast id under the moduleId key, the fixed title
            // open, and the target under link.
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("category", category);
            intent.putExtra("moduleId", broadcastId);
            intent.putExtra("activityTitle", "open");
            intent.putExtra("link", target);
            startActivity(intent);
            ActivityNavigator.animateEnter(this);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public final void fetchDetails() {
        // Offline, no request is made and any running spinner is stopped at once.
        if (AppUtils.isNetworkAvailable()) {
            if (!refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(true);
            }

            // Fetches the view and like counts for this broadcast and category; the listener hands
            // the results to saveCounts.
            StatsFetchTask loader = new StatsFetchTask(this, broadcastId, category, TAG);
            loader.execute(new String[0]);
            loader.setListener(new StatsFetchTask.Listener() {
                @Override
                public void onStatsLoaded(String viewCount, String likeCount) {
                    TextDetailActivity.this.saveCounts(viewCount, likeCount);
                    // Online, the spinner is turned off only from this callback.
                    refreshLayout.setRefreshing(false);
                }
            });
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    public final void animateLikeIcon() {
        try {
            // Plays a 500 ms zoom-in on the title; animation errors are only logged at info level.
            YoYo.with(Techniques.ZoomIn).duration(500).playOn(titleView);
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        }
    }

    // ---------------- UI Binding ----------------

    public final void bindData() {
        try {
            // Title and description are set even when null; counts and author are set only when
            // non-empty, so otherwise the views keep their layout text.
            titleView.setText(title);
            descriptionView.setText(description);

            if (!TextUtils.isEmpty(likeCount))
                likeCountView.setText(AppUtils.formatCount(likeCount));

            if (!TextUtils.isEmpty(viewCount))
                viewCountView.setText(AppUtils.formatCount(viewCount));

            if (!TextUtils.isEmpty(by))
                authorView.setText(by);

            if (TextUtils.isEmpty(link)) {
                linkLayout.setVisibility(View.GONE);
            }

            if (isLike) {
                // A liked item starts with the filled heart and highlight color, matching what the
                // like tap sets.
                likeCountView.setCompoundDrawablesWithIntrinsicBounds(
                        AdsHelper.getDrawable(this, R.drawable.ic_heart_ads),
                        null, null, null);
                likeCountView.setTextColor(getResources().getColor(R.color.otpstrokecolor));
                this.isLike = true;
            }

            // Hide stats for targeted notifications or when the item asks for it
            if (category.equalsIgnoreCase("TargetedNotification") || universal.getHideStatsView()) {
                likeCountView.setVisibility(View.GONE);
                viewCountView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(actionUrl)) {
                readMoreButton.setVisibility(View.VISIBLE);

                // "url@@label" carries a custom button label
                if (actionUrl.contains("@@")) {
                    // The limit of -1 keeps a trailing empty piece, so "page@@" gives url "page"
                    // and an empty label, and "page@@Open@@x" gives the label "Open" with the rest
                    // dropped.
                    String[] split = actionUrl.split("@@", -1);
                    url = split[0];
                    readMoreButton.setText("" + split[1]);
                } else {
                    // Without @@ the whole action URL is the target and the label is Read More.
                    url = actionUrl;
                    readMoreButton.setText("Read More");
                }
            } else {
                readMoreButton.setVisibility(View.GONE);
            }

            // recordRead runs on every bind to store the read flag, before refreshCounts is
            // called.
            recordRead();
            refreshCounts();

            if (universal != null && !universal.getIsArchived()) {
                // Archived items never report a read; other items report one only when
                // shouldReportRead accepts the loaded read flag.
                if (shouldReportRead(isRead)) {
                    BroadcastStats.markBroadcastRead(
                            broadcastId,
                            moduleId,
                            category,
                            Actions.getInstance().getRead(),
                            "");
                }
            }
            // The read event is logged on every bind, whatever the read or archive state.
            EventLogger.logEvent(EventLogger.buildEvent(
                            moduleId,
                            category,
                            Actions.getInstance().getRead(),
                            broadcastId,
                            title)

            );
            // The toolbar subtitle shows the module's name.
            subtitleView.setText(AppUtils.getModuleName(moduleId));

        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    // ---------------- Listeners ----------------

    public final void setupPlaceholder() {

    }

    public final void setupClickListeners() {
        try {
            // The status icon forwards to the like count's click, so both toggle the like the same
            // way.
            statusIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Archived items ignore this tap, as the share and read-more taps do; the
                        // link row and the comments tap have no such check.
                        if (universal != null && universal.getIsArchived()) {
                            return;
                        }
                        likeCountView.performClick();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Opens the share sheet through the managed dialog with id 0.
            archiveIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (universal != null && universal.getIsArchived()) {
                            return;
                        }
                        showDialog(0); // triggers onCreateDialog(int, Bundle)
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            attachmentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Reloads comments with the flag set, unlike the load in onCreate.
                        loadComments(universal, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            linkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap is counted as a link action after the web view is started with the link.
                    openWebView(link);
                    BroadcastStats.markBroadcastRead(
                            broadcastId,
                            moduleId,
                            category,
                            Actions.getInstance().getLink(), "");
                }
            });

            likeCountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (universal != null && universal.getIsArchived()) {
                            return;
                        }
                        // Like path: for example likeCount "4" becomes "5", the row is upserted
                        // with _islike true, the filled heart and highlight color are shown, and a
                        // like action and event are recorded.
                        if (!isLike) {
                            // parseInt throws on a null or non-numeric count, and the catch below
                            // logs it before any state changes.
                            if (!AppUtils.isNullOrEmpty(String.valueOf(Integer.parseInt(likeCount) + 1))) {
                                likeCount = String.valueOf(Integer.parseInt(likeCount) + 1);
                            }

                            ContentValues cv = new ContentValues();
                            cv.put("_moduleid", universal.getModuleID());
                            cv.put("_broadcastid", universal.getBroadcastID());
                            cv.put("_islike", String.valueOf(true));
                            cv.put("_likecount", likeCount);
                            // Persists the like state and the new count, keyed by module and
                            // broadcast id.
                            MediaUniversalRepository.getInstance().upsertUniversal(
                                    TextDetailActivity.this,
                                    getContentResolver(),
                                    AttemptsContract.CONTENT_URI, cv, false, "", null);

                            isLike = true;
                            likeCountView.setCompoundDrawablesWithIntrinsicBounds(
                                    AdsHelper.getDrawable(TextDetailActivity.this, R.drawable.ic_heart_ads),
                                    null, null, null);
                            likeCountView.setText(likeCount);
                            likeCountView.setTextColor(getResources().getColor(R.color.otpstrokecolor));

                            BroadcastStats.markBroadcastRead(
                                    broadcastId,
                                    moduleId,
                                    category,
                                    Actions.getInstance().getLike(), "");

                            EventLogger.logEvent(
                                    EventLogger.buildEvent(
                                            moduleId,
                                            category,
                                            Actions.getInstance().getLike(),
                                            broadcastId,
                                            title));
                            showLikeAnimation(TextDetailActivity.this, R.drawable.ic_heart_ads);
                        } else if (isLike) {
                            // Unlike path: the count drops by one but is clamped at zero, so "0"
                            // stays "0" and "5" becomes "4"; the unlike goes through
                            // updateUniversalReport instead of markBroadcastRead, and no event is
                            // logged.
                            if (!AppUtils.isNullOrEmpty(String.valueOf(Integer.parseInt(likeCount) - 1))) {
                                likeCount = String.valueOf(Integer.parseInt(likeCount) - 1 < 0 ?
                                        0 : Integer.parseInt(likeCount) - 1);
                            }

                            ContentValues cv = new ContentValues();
                            cv.put("_moduleid", universal.getModuleID());
                            cv.put("_broadcastid", universal.getBroadcastID());
                            cv.put("_islike", String.valueOf(false));
                            cv.put("_likecount", likeCount);
                            MediaUniversalRepository.getInstance().upsertUniversal(
                                    TextDetailActivity.this,
                                    getContentResolver(),
                                    AttemptsContract.CONTENT_URI, cv, false, "", null);

                            isLike = false;
                            // Resets to the outline heart by resource id and to black text.
                            likeCountView.setCompoundDrawablesWithIntrinsicBounds(
                                    R.drawable.ic_heart, 0, 0, 0);
                            likeCountView.setText(likeCount);
                            likeCountView.setTextColor(getResources().getColor(R.color.black));

                            BroadcastStats.updateUniversalReport(
                                    broadcastId,
                                    moduleId,
                                    category,
                                    Actions.getInstance().getLike(), "");
                        }
                        // After either path the status icon mirrors the final like state.
                        if (isLike) {
                            statusIcon.setImageDrawable(AdsHelper.getDrawable(TextDetailActivity.this, R.drawable.ic_thumbs_up_on));
                        } else {
                            statusIcon.setImageDrawable(AdsHelper.getDrawable(TextDetailActivity.this, R.drawable.ic_thumbs_up));
                        }
                        refreshCounts();
                    } catch (Exception e) {
                        Logger.logException(TAG, e);
                    }
                }
            });

            headerIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes this screen first; when it was opened from a notification, the
                    // module's screen is started in its place, built from the item's group type,
                    // group id and tag id.
                    finish();
                    ActivityNavigator.animateExit(TextDetailActivity.this);
                    try {
                        if (isFromNotification) {
                            Intent intent = AppUtils.getModuleIntent(TextDetailActivity.this,
                                    category, moduleId, universal.getGroupType(),
                                    universal.getGroupID(), universal.getTagID());

                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        Logger.logException(TAG, e);
                    }
                }
            });
            readMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (universal != null && universal.getIsArchived()) {
                            return;
                        }
                        // Offline, a toast appears instead of the web view, but the action-button
                        // click is still recorded below.
                        if (!AppUtils.isNetworkAvailable()) {
                            ActivityNavigator.showToast(TextDetailActivity.this, getString(R.string.no_network_message));
                        } else {
                            openWebView();
                        }
                        BroadcastStats.markBroadcastRead(broadcastId,
                                moduleId,
                                category,
                                Actions.getInstance().getActionButtonClicked(), "");
                    } catch (Exception e) {
                        Logger.logException(TAG, e);
                    }
                }
            });
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public final void setupColors() {
        // Sets the five colors that the refresh spinner cycles through.
        refreshLayout.setColorSchemeColors(Color.parseColor("#FD3F1F"), Color.parseColor("#FFCD00"), Color.parseColor("#8F46AD"), Color.parseColor("#02B86B"), Color.parseColor("#008CED"));
    }

    public final void setupRefresh() {
        // A pull gesture reloads the counts through fetchDetails.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });
    }

    public final void setupUi() {
        // Runs after binding, so each view that the listeners attach to has already been looked
        // up.
        setupPlaceholder();
        setupClickListeners();
        setupExtras();
        setupRefresh();
    }

    public final void reload() {
        fetchDetails();
    }

    // ---------------- Status / Counters ----------------

    public final void recordRead() {
        try {
            ContentValues cv = new ContentValues();
            // The read flag is stored on every call for this module and broadcast, even when the
            // item was already read.
            cv.put("_isread", String.valueOf(true));
            cv.put("_broadcastid", broadcastId);
            cv.put("_moduleid", moduleId);
            try {
                // Only the first read bumps the view count, for example "12" is stored as 13; a
                // non-numeric count is logged here and the row is still written without a view
                // count.
                if (!isRead) {
                    if (!AppUtils.isNullOrEmpty(String.valueOf(Integer.parseInt(viewCount) + 1))) {
                        cv.put("_viewcount", Integer.parseInt(viewCount) + 1);
                    }
                }
            } catch (Exception e) {
                Logger.logException(TAG, e);
            }
            MediaUniversalRepository.getInstance().upsertUniversal(TextDetailActivity.this, getContentResolver(), AttemptsContract.CONTENT_URI, cv, false, "", null);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public final void saveCounts(String countView, String countSeen) {
        // A non-null view count is written to the table of the matching category (mobcast,
        // training or TargetedNotification, case-insensitive), keyed by broadcast id, and then
        // shown; any other category only updates the screen.
        if (countView != null) {
            ContentValues cv = new ContentValues();
            if (category.equalsIgnoreCase("mobcast")) {
                cv.put("_mobcast_view_count", countView);
                getContentResolver().update(MobcastContract.CONTENT_URI, cv,
                        "_mobcast_id=?", new String[]{broadcastId});
            } else if (category.equalsIgnoreCase("training")) {
                cv.put("_training_view_count", countView);
                getContentResolver().update(TrainingContract.CONTENT_URI, cv,
                        "_training_id=?", new String[]{broadcastId});
            } else if (category.equalsIgnoreCase("TargetedNotification")) {
                cv.put("_target_view_count", countView);
                getContentResolver().update(TargetedContract.CONTENT_URI, cv,
                        "_target_id=?", new String[]{broadcastId});
            }
            viewCountView.setText(countView);
        }
        // The second value goes to the category's seen column, fills the like count view and
        // replaces likeCount, so the next like tap counts from it.
        if (countSeen != null) {
            ContentValues cv = new ContentValues();
            if (category.equalsIgnoreCase("mobcast")) {
                cv.put("_mobcast_seen_no", countSeen);
                getContentResolver().update(MobcastContract.CONTENT_URI, cv,
                        "_mobcast_id=?", new String[]{broadcastId});
            } else if (category.equalsIgnoreCase("training")) {
                cv.put("_training_seen_no", countSeen);
                getContentResolver().update(TrainingContract.CONTENT_URI, cv,
                        "_training_id=?", new String[]{broadcastId});
            } else if (category.equalsIgnoreCase("TargetedNotification")) {
                cv.put("_target_seen_no", countSeen);
                getContentResolver().update(TargetedContract.CONTENT_URI, cv,
                        "_target_id=?", new String[]{broadcastId});
            }
            likeCountView.setText(countSeen);
            likeCount = countSeen;
        }
    }


    @Override
    public void onBackPressed() {
        // 3: sheet expanded, 4: sheet collapsed
        if (sheetBehavior.getState() == 3) {
            id_vw_sheet_overlay.setVisibility(View.GONE);
            sheetBehavior.setState(4);
        } else {
            super.onBackPressed();
            try {
                // As with the header icon, a notification launch reopens the module screen after
                // leaving.
                if (isFromNotification) {
                    startActivity(AppUtils.getModuleIntent(
                            TextDetailActivity.this,
                            category, moduleId, universal.getGroupType(),
                            universal.getGroupID(), universal.getTagID()));
                }
            } catch (Exception e) {
                Logger.logException(TAG, e);
            }
        }
    }

    // ---------------- Others ----------------

    @Override
    @Deprecated
    public Dialog onCreateDialog(int id,
                                 Bundle args) {

        // Activity.showDialog calls this only the first time id 0 is shown in this activity's life
        // and reuses the dialog after that, so the share action and event are recorded once rather
        // than on every tap.
        BroadcastStats.markBroadcastRead(broadcastId, moduleId, category, Actions.getInstance().getShare(), "");
        EventLogger.logEvent(EventLogger.buildEvent(
                moduleId,
                category,
                Actions.getInstance().getShare(),
                broadcastId,
                title)
        );
        return createShareDialog();
    }

    public BottomSheet createShareDialog() {
        // The share text is the title, a blank line, the description, two blank lines and the
        // app's share message.
        String shareText = title + "\n\n" + description + "\n\n\n" + getResources().getString(R.string.share_all_message);
        BottomSheet.Builder builder = new BottomSheet.Builder(this);
        builder.grid();
        builder.title("Share To ");
        // The builder returned by withShareText is the one that is limited and built below.
        builder = withShareText(builder, shareText);
        builder.limit(2131361798);
        return builder.build();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.log(TAG, "onNewIntent");
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Reports the screen view on every resume, including returns from the web view.
            AnalyticsTracker.trackScreen("Text Detail", this);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop, so ScreenTracker sees each start and stop of this screen.
        ScreenTracker.onActivityStarted(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ScreenTracker.onActivityStopped(this);
    }


}
