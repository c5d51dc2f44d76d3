/*
 * Shows one live-stream item: title, author, counts, description, an embedded YouTube player, an
 * optional action button and a reference link. onCreate attaches an AppCompatDelegate to the
 * YouTube base activity, finds the views, reads the Universal item from the launch intent, copies
 * its fields into this activity and renders them, and only then attaches click and refresh
 * listeners. The Universal object, the like flag and the count strings are shared by the like
 * handler, the options menu and the stats refresh, and each of these writes its changes to content
 * provider rows as well. The player arrives asynchronously through onInitializationSuccess, which
 * loads the video id parsed during rendering.
 */
package com.application.ui.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.application.R;
import com.application.beans.Actions;
import com.application.beans.FileInfo;
import com.application.beans.MixPanel;
import com.application.beans.Universal;
import com.application.utils.ApplicationLoader;
import com.google.android.youtube.player.YouTubePlayerView;

import java.util.ArrayList;

import androidx.appcompat.app.AppCompatDelegate;
import unnamed.ActivityNavigator;
import unnamed.ActionTracker;
import unnamed.AdsHelper;
import unnamed.AppUtils;
import unnamed.AttemptsContract;
import unnamed.BaseYouTubeActivity;
import unnamed.BroadcastStats;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.app.AppCompatCallback;
import unnamed.Logger;
import unnamed.MediaUniversalRepository;
import unnamed.MobcastContract;
import com.cocosw.bottomsheet.BottomSheet;
import unnamed.StatsFetchTask;
import unnamed.TrainingContract;
import com.google.android.youtube.player.YouTubePlayer;

/**
 * The activity also implements AppCompatCallback because it is passed as the callback when it
 * creates its own AppCompatDelegate in onCreate.
 */
public class YouTubeLiveStreamActivity extends BaseYouTubeActivity implements AppCompatCallback {

    public static final String TAG = YouTubeLiveStreamActivity.class.getSimpleName();
    public Toolbar toolbar;
    /**
     * Owns the toolbar, the content view and the support action bar; the YouTube base activity is
     * not an AppCompat activity, so these go through the delegate.
     */
    public AppCompatDelegate delegate;
    public AppCompatTextView titleView, authorView, viewCountView, likeCountView, descriptionView;
    public AppCompatButton actionButton;
    public AppCompatTextView infoView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public LinearLayout referenceLayout;
    public YouTubePlayerView playerView;
    /**
     * Null until onInitializationSuccess runs, so every use checks for null or sits inside a try
     * block.
     */
    public YouTubePlayer player;
    public ImageView fullscreenButton;
    /**
     * isFullscreen is set by the fullscreen button and cleared by onBackPressed; isSharingEnabled
     * drives the share menu item.
     */
    public boolean isFullscreen = false, isSharingEnabled = false;
    /**
     * Mirrors the item's like state and is flipped by the like handler; onPrepareOptionsMenu reads
     * it to choose the stats icon.
     */
    public boolean isLiked = false;
    public Intent launchIntent;
    public String broadcastId;
    public String moduleId;
    public String category;
    public String title;
    public String description;
    /**
     * Kept as a string and parsed with Integer.parseInt whenever it is incremented or decremented.
     */
    public String likeCount;
    public String viewCount;
    public String author;
    public String link;
    /**
     * Whether the item was already read when opened; when false, rendering records a read and
     * bumps the stored view count once.
     */
    public boolean isRead;
    public String videoUrl;
    public boolean isFromNotification = false;
    public String actionUrl;
    public String actionLink = "";
    /**
     * Starts as an empty Universal so that field reads before readIntent do not meet null;
     * readIntent replaces it with the parcelled item when one is sent.
     */
    public Universal universal = new Universal();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both the activity and the callback are this instance; installViewFactory has to come
        // before delegate.onCreate so that inflated widgets get AppCompat versions.
        delegate = AppCompatDelegate.create(this, this);
        delegate.installViewFactory();
        delegate.onCreate(savedInstanceState);

        delegate.setContentView(R.layout.activity_youtube_live);

        // The order matters: views must exist before setHeaderText and bindUniversal write to
        // them, and the intent must be read before bindUniversal copies the item's fields. Any
        // exception stops the remaining steps and is only logged.
        try {
            initToolbar();
            initViews();
            setHeaderText();
            readIntent();
            bindUniversal();

            // Listeners are attached after bindUniversal, so the first render in updateViews runs
            // with no click handlers yet.
            initComponents();

            setupColorScheme();

            //ADS
            initAds();

            // mixpanel -Push Notification Clicked;
            if (MixPanel.getInstance() != null && isFromNotification) {
                MixPanel.getInstance().actionPerformed("Push Notification Clicked",
                        null, null, null, "", null, null, null, null, null, null, null,
                        universal.getTitle(), AppUtils.getModuleName(universal.getModuleID()), null);
            }

        } catch (Exception e) {
            Logger.error(TAG, e);
        }

    }


    @Override
    public ActionMode onWindowStartingSupportActionMode(ActionMode.Callback request) {
        return null;
    }

    /**
     * Called from both onPause and onDestroy; holds no work at present.
     */
    public final void releaseResources() {

    }

    @Override
    public void onDestroy() {
        releaseResources();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // A failure in the base resume is logged rather than allowed to crash the screen.
        try {
            super.onResume();

        } catch (Exception e) {
            Logger.error(TAG, e);
        }

    }

    @Override
    public void onPause() {
        releaseResources();
        super.onPause();
    }

    @Override
    public void onBackPressed() {

        try {
            // While the player is fullscreen, Back leaves fullscreen and keeps the screen open; if
            // the player is still null, the press does nothing at all.
            if (isFullscreen) {
                if (player != null) {
                    player.setFullscreen(false);
                    isFullscreen = false;
                }
            } else {
                super.onBackPressed();
                // An item opened from a notification has no list behind it, so after closing this
                // screen the group list is started for the item's category, module and group.
                if (isFromNotification) {

                    startActivity(AppUtils.createGroupIntent(this, category, moduleId, universal.getGroupType(),
                            universal.getGroupID(), universal.getTagID()));
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Fills the identifiers from the launch intent. When the intent carries "universal_object",
     * its broadcast and module ids override the plain "id" and "moduleId" extras; without it, the
     * screen finishes at once.
     */
    public final void readIntent() {
        launchIntent = getIntent();
        try {
            if (launchIntent != null) {
                broadcastId = launchIntent.getStringExtra("id");
                moduleId = launchIntent.getStringExtra("moduleId");
                // category is read before the universal_object check, so an intent missing
                // "category" throws here, and the catch below skips the rest of the method.
                category = launchIntent.getStringExtra("category").toString();

                isFromNotification = launchIntent.getBooleanExtra("isFromNotification", false);

                if (launchIntent.hasExtra("universal_object")) {
                    universal = launchIntent.getParcelableExtra("universal_object");
                    broadcastId = universal.getBroadcastID();
                    moduleId = universal.getModuleID();

                    //MixPanel
                    if (launchIntent.hasExtra("comingfrom")) {
                        // The source code defaults to 0 and is passed as given to the analytics
                        // detail call.
                        int mixPanel = launchIntent.getIntExtra("comingfrom", 0);

                        if (MixPanel.getInstance() != null) {
                            MixPanel.getInstance().screenVisitedDetails(moduleId, universal, mixPanel);
                        }

                    }
                } else {
                    finish();
                    ActivityNavigator.finishTransition(this);

                }

            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    // Reduces the remote URL to the bare video id
    public final void parseVideoId() {
        try {
            if (videoUrl.contains("&amp;")) {
                videoUrl = videoUrl.split("&amp;")[0];
            }

            if (videoUrl.contains("=")) {
                videoUrl = videoUrl.substring(videoUrl.lastIndexOf("=") + 1, videoUrl.length());
            } else
                videoUrl = videoUrl.substring(videoUrl.lastIndexOf("/") + 1, videoUrl.length());

        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }


    @Override
    @Deprecated
    public Dialog onCreateDialog(int id, Bundle args) {
        return createShareDialog();
    }

    public BottomSheet createShareDialog() {
        // Builds a grid bottom sheet, lets appendShareMessage add the share entries with the given
        // greeting, and caps the visible rows with the limit value before building it.
        final BottomSheet.Builder builder = new BottomSheet.Builder(this);
        builder.grid();
        builder.title("Share To ");
        BottomSheet.Builder shareBuilder = appendShareMessage(builder, "Hello ");
        shareBuilder.limit(2131361798);
        return shareBuilder.build();
    }

    @Override
    public void onSupportActionModeStarted(final ActionMode action) {
    }

    @Override
    public void onSupportActionModeFinished(final ActionMode action) {
    }

    /**
     * Copies the item's fields into the activity and then renders them through updateViews. The
     * video source is the remote URL of the first attached file, if any; a null or empty file list
     * leaves videoUrl null, which makes parseVideoId fail and be logged.
     */
    public final void bindUniversal() {

        if (universal != null) {
            title = universal.getTitle();
            description = universal.getDescription();
            isLiked = universal.getIsLike();
            isSharingEnabled = universal.getIsSharingEnabled();
            likeCount = universal.getLikeCount();
            viewCount = universal.getViewCount();
            link = universal.getLink();
            author = universal.getBy();
            // The sent date and time are read into locals and not shown.
            String sentDate = universal.getSentDate();
            String sentTime = universal.getSentTime();

            isRead = universal.getIsRead();

            //webview link reading
            actionUrl = universal.getActionURL();


            ArrayList<FileInfo> arrayList = universal.getmArrayListFileInfo();
            if (arrayList != null && arrayList.size() > 0) {
                FileInfo fileinfo = arrayList.get(0);
                if (fileinfo != null) {
                    videoUrl = fileinfo.getRemoteURL();
                }
            }

            updateViews();
        }

    }

    /**
     * Sets the toolbar as the delegate's support action bar with its built-in title hidden, and
     * shows the header text in a separate view instead.
     */
    public final void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        delegate.setSupportActionBar(toolbar);
        delegate.getSupportActionBar().setDisplayShowTitleEnabled(false);

        ImageView backButton = (ImageView) findViewById(R.id.arrow_back);
        AppCompatTextView header = (AppCompatTextView) findViewById(R.id.header_text);
        header.setText(getResources().getString(R.string.title_livestream_detail));
        header.setTextColor(getResources().getColor(R.color.white));

        // The back arrow only closes the screen; unlike Back and Home, it never opens the group
        // list for notification launches.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                ActivityNavigator.finishTransition(YouTubeLiveStreamActivity.this);
            }
        });

    }

    /**
     * Besides finding the views, this starts player initialisation with this activity as the
     * listener, so onInitializationSuccess may arrive after the first render.
     */
    public final void initViews() {

        FrameLayout mContainer = (FrameLayout) findViewById(R.id.ads_container);

        titleView = (AppCompatTextView) findViewById(R.id.livestreamDetailTitle);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        authorView = (AppCompatTextView) findViewById(R.id.livestreamDetailAuthor);
        descriptionView = (AppCompatTextView) findViewById(R.id.livestreamDetailDescription); // desc
        viewCountView = (AppCompatTextView) findViewById(R.id.livestreamDetailRead);
        likeCountView = (AppCompatTextView) findViewById(R.id.livestreamDetailLikeCount);
        fullscreenButton = (ImageView) findViewById(R.id.livestreamPlayYouTube);
        infoView = (AppCompatTextView) findViewById(R.id.livestreamDetailInfo);
        referenceLayout = (LinearLayout) findViewById(R.id.livestreamReference);
        playerView = (YouTubePlayerView) findViewById(R.id.livestreamDetailImageSource);
        playerView.initialize("YOUR_YOUTUBE_API_KEY", this);
        NestedScrollView mNestedScrollView = (NestedScrollView) findViewById(R.id.nestedScrollView);
        actionButton = (AppCompatButton) findViewById(R.id.webview);
        FrameLayout youtube_player_container = (FrameLayout) findViewById(R.id.youtube_player_container);

        ApplicationLoader.getInstance().getComponent().initComponents();

    }


    public final void setHeaderText() {

        // The info string is a resource parsed as HTML, so markup in it shows as styled text.
        infoView.setText(Html.fromHtml(getResources().getString(R.string.livestream_detail_info)));

    }

    public final void initBindings() {

    }


    /**
     * Renders the copied fields and then makes the first-view side effects. Empty like count, view
     * count or author strings leave whatever the layout already shows. The reference row is hidden
     * only when there is no link, and the stats counts are hidden for targeted notifications or
     * items flagged to hide stats.
     */
    public final void updateViews() {
        try {
            titleView.setText(title);
            descriptionView.setText(description);
            if (!TextUtils.isEmpty(likeCount))
                likeCountView.setText(likeCount);
            if (!TextUtils.isEmpty(viewCount))
                viewCountView.setText(viewCount);
            if (!TextUtils.isEmpty(author))
                authorView.setText(author);

            if (TextUtils.isEmpty(link)) {
                referenceLayout.setVisibility(View.GONE);
            }

            if (isLiked) {
                likeCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like, 0, 0, 0);
                likeCountView.setTextColor(getResources().getColor(R.color.activity_red_accent));
                isLiked = true;
            }

            // targeted notifications hide the stats view.
            if (category.equalsIgnoreCase("TargetedNotification") || universal.getHideStatsView()) {
                likeCountView.setVisibility(View.GONE);
                viewCountView.setVisibility(View.GONE);
            }

            // ACTION CLICK LOADING URL FUNCTIONALITY
            if (!TextUtils.isEmpty(actionUrl)) {
                actionButton.setVisibility(View.VISIBLE);
                // For "page@@Open" the link becomes "page" and the button reads "Open". The -1
                // limit keeps an empty label, so "page@@" shows an empty button. A value without
                // "@@" keeps the whole string as the link and shows "Read More".
                if (actionUrl.contains("@@")) {
                    String item[] = actionUrl.split("@@", -1);

                    actionLink = item[0];
                    actionButton.setText("" + item[1]);
                } else {
                    actionLink = actionUrl;
                    actionButton.setText("Read More"); // default setText
                }


            } else {
                actionButton.setVisibility(View.GONE);
            }


            // recordView runs on every render; the read event and its tracking below are sent only
            // for items not yet read, and archived items skip the read report but are still
            // tracked.
            recordView();
            if (!isRead) {
                if (universal != null && !universal.getIsArchived()) {
                    BroadcastStats.markBroadcastRead(broadcastId, moduleId, category, Actions.getInstance().getRead(), "");
                }
                // action tracker
                ActionTracker
                        .track(ActionTracker.buildEvent(moduleId, category, Actions.getInstance().getRead(), broadcastId, title));
            }

            // Re-runs onPrepareOptionsMenu so that the share item and the stats icon reflect the
            // fields just copied.
            invalidateOptionsMenu();

            // The URL is reduced to an id before loading. If the player is not ready yet, the
            // inner catch logs the failure and onInitializationSuccess loads the same parsed id
            // later.
            parseVideoId();
            try {

                Logger.log(TAG, videoUrl);
                player.loadVideo(videoUrl);

            } catch (Exception e) {
                Logger.error(TAG, e);

            }


        } catch (Exception e) {
            Logger.error(TAG, e);
        }

    }

    /**
     * A pull to refresh and the refresh menu item both end in fetchStats.
     */
    public final void setupRefreshListener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshStats();
            }
        });

    }

    public final void initComponents() {
        initBindings();
        setupClickListeners();
        setupRefreshListener();

    }


    /**
     * Upserts a row marking this broadcast read. For an unread item with view count "9" the row
     * also gets 10 if AppUtils accepts it as a count. A non-numeric count makes parseInt throw,
     * the inner catch logs it, and the row is written without a view count.
     */
    public final void recordView() {
        try {

            ContentValues contentValues = new ContentValues();

            String readFlag = String.valueOf(true);
            contentValues.put("_isread", readFlag);
            contentValues.put("_broadcastid", broadcastId);
            contentValues.put("_moduleid", moduleId);
            try {
                if (!isRead) {
                    int newViewCount = Integer.parseInt(viewCount) + 1;
                    if (!AppUtils.isInvalidCount(String.valueOf(newViewCount))) {
                        contentValues.put("_viewcount",
                                Integer.parseInt(viewCount) + 1);
                    }

                }
            } catch (Exception e) {
                Logger.error(TAG, e);

            }

            MediaUniversalRepository.getInstance().upsertUniversal(this, this.getContentResolver(),
                    AttemptsContract.CONTENT_URI, contentValues, false, "", null);

        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }


    /**
     * Wires the reference row, the like count, the fullscreen button and the action button. The
     * action button listener is attached outside the try block, so it is still set if an earlier
     * listener setup throws.
     */
    public final void setupClickListeners() {

        try {
            referenceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //link reading
                    Intent mIntent = new Intent(YouTubeLiveStreamActivity.this, WebViewActivity.class);
                    mIntent.putExtra("category", category);
                    // The broadcast id is passed under the "moduleId" key, the same way
                    // launchWebView does it.
                    mIntent.putExtra("moduleId", broadcastId);
                    mIntent.putExtra("activityTitle", "open");
                    mIntent.putExtra("link", link);
                    startActivity(mIntent);

                    BroadcastStats.markBroadcastRead(broadcastId, moduleId, category, Actions.getInstance().getLink(),
                            "");
                }

            });

            // Tapping the like count toggles the like; archived items are ignored. Each branch
            // updates likeCount, writes the like flag and count to the content provider, refreshes
            // the drawable, text and colour, and reports the change.
            likeCountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        if (universal != null) {
                            if (universal.getIsArchived()) {
                                return;
                            }
                        }

                        if (!isLiked) {

                            // "5" becomes "6"; a non-numeric count throws and the catch leaves the
                            // like state unchanged.
                            likeCount = String.valueOf(Integer.parseInt(likeCount) + 1); // increment like count

                            ContentValues values = new ContentValues();
                            values.put("_moduleid", universal.getModuleID());
                            values.put("_broadcastid", universal.getBroadcastID());
                            values.put("_islike", String.valueOf(true));
                            values.put("_likecount", likeCount);

                            MediaUniversalRepository.getInstance().upsertUniversal(YouTubeLiveStreamActivity.this, YouTubeLiveStreamActivity.this.getContentResolver(),
                                    AttemptsContract.CONTENT_URI, values, false, "", null);


                            isLiked = true;
                            // Makes the delegate rebuild the menu so that the stats icon follows
                            // the new like state.
                            delegate.invalidateOptionsMenu();
                            //Update UI Views
                            likeCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like, 0, 0, 0);
                            likeCountView.setText(likeCount);
                            likeCountView.setTextColor(getResources().getColor(R.color.activity_red_accent));

                            BroadcastStats.markBroadcastRead(broadcastId, moduleId, category, Actions.getInstance().getLike(),
                                    "");
                            // action tracker
                            ActionTracker.track(ActionTracker.buildEvent(moduleId, category, Actions.getInstance().getLike(),
                                    broadcastId, title));


                        } else if (isLiked) {

                            // Clamps at zero, so unliking with a count of "0" stores "0" rather
                            // than "-1".
                            if ((Integer.parseInt(likeCount) - 1) < 0) {
                                likeCount = String.valueOf(0);
                            } else {
                                likeCount = String.valueOf((Integer.parseInt(likeCount) - 1));
                            }

                            ContentValues values = new ContentValues();
                            values.put("_moduleid", universal.getModuleID());
                            values.put("_broadcastid", universal.getBroadcastID());
                            values.put("_islike", String.valueOf(false));
                            values.put("_likecount", likeCount);

                            MediaUniversalRepository.getInstance().upsertUniversal(YouTubeLiveStreamActivity.this, YouTubeLiveStreamActivity.this.getContentResolver(),
                                    AttemptsContract.CONTENT_URI, values, false, "", null);


                            isLiked = false;
                            delegate.invalidateOptionsMenu();
                            //Update UI Views
                            likeCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_unlike, 0, 0, 0);
                            likeCountView.setText(likeCount);
                            likeCountView.setTextColor(getResources().getColor(R.color.h1));

                            // Unliking goes through updateUniversalReport, not markBroadcastRead
                            // as the like branch does.
                            BroadcastStats.updateUniversalReport(broadcastId, moduleId, category, Actions.getInstance().getLike(),
                                    "");
                        }

                    } catch (Exception e) {
                        Logger.error(TAG, e);

                    }

                }
            });

            fullscreenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // Before the player is ready a tap does nothing and isFullscreen stays false,
                    // so Back behaves normally.
                    if (player != null) {
                        player.setFullscreen(true);
                        isFullscreen = true;

                    }

                }
            });

        } catch (Exception e) {
            Logger.error(TAG, e);

        }

        actionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    //call webactivity
                    boolean hasNetwork = AppUtils.isOnline();

                    // Offline taps show a message instead of opening the page, but the
                    // action-button click is reported in both cases.
                    if (!hasNetwork) {
                        ActivityNavigator.showMessage(YouTubeLiveStreamActivity.this, getString(R.string.yet_to_arrive_check_internet));
                    } else {
                        launchWebView();
                    }

                    BroadcastStats.markBroadcastRead(broadcastId, moduleId, category, Actions.getInstance().getActionButtonClicked(),
                            "");

                } catch (Exception e) {
                    Logger.error(TAG, e);

                }

            }
        });

    }

    /**
     * Opens the web view on actionLink, the part of the action value before "@@", with a start
     * transition.
     */
    public final void launchWebView() {

        try {
            Intent webIntent = new Intent(YouTubeLiveStreamActivity.this, WebViewActivity.class);
            webIntent.putExtra("category", category);
            webIntent.putExtra("moduleId", broadcastId);
            webIntent.putExtra("activityTitle", "open");
            webIntent.putExtra("link", actionLink);
            startActivity(webIntent);

            ActivityNavigator.startTransition(YouTubeLiveStreamActivity.this);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    public final void initAds() {
        try {

            // Ad loading gets the toolbar and the author view as arguments; a failure only logs
            // and leaves the screen without ads.
            AdsHelper.get(this).load(this, this, toolbar, this.authorView);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    public final void setupColorScheme() {
        // Five colours that the refresh spinner cycles through.
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#FD3F1F"), Color.parseColor("#FFCD00"),
                Color.parseColor("#8F46AD"), Color.parseColor("#02B86B"), Color.parseColor("#008CED"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflates the menu once; visibility that depends on state is applied again in
        // onPrepareOptionsMenu each time the menu is invalidated.
        getMenuInflater().inflate(R.menu.media_base_activity_menu_creator, menu);

        // Items flagged to hide their stats also hide the stats menu item
        try {
            MenuItem statsMenuItem = menu.findItem(R.id.action_stats);
            if (statsMenuItem != null) {
                // Hiding here is permanent for this menu, because onPrepareOptionsMenu changes
                // only the stats icon, not its visibility.
                if (universal.getHideStatsView()) {
                    statsMenuItem.setVisible(false);
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }

        return true;
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        try {

            // Share visibility follows the item's sharing flag copied in bindUniversal; a missing
            // menu item throws and the catch keeps the menu as it is.
            if (isSharingEnabled) {
                menu.findItem(R.id.action_share).setVisible(true);
            } else {

                menu.findItem(R.id.action_share).setVisible(false);
            }
            // The stats item doubles as the like toggle, so its icon shows the current like state.
            if (isLiked) {
                menu.findItem(R.id.action_stats).setIcon(R.drawable.ic_like_action);
            } else {
                menu.findItem(R.id.action_stats).setIcon(R.drawable.ic_unlike_action);
            }

        } catch (Exception e) {
            Logger.error(TAG, e);

        }

        return super.onPrepareOptionsMenu(menu);

    }

    /**
     * Saves the player for the fullscreen button, Back and later loads. A restored player keeps
     * its state; a new one loads the parsed id if there is one and uses the minimal control style
     * unless sharing is enabled.
     */
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider playerProvider,
                                    YouTubePlayer player, boolean wasRestored) {
        // A restored player is stored but not reloaded.
        this.player = player;
        if (!wasRestored) {
            if (videoUrl != null) {
                player.loadVideo(videoUrl);
            }
            player.setPlayerStyle(universal.getIsSharingEnabled() ? YouTubePlayer.PlayerStyle.DEFAULT : YouTubePlayer.PlayerStyle.MINIMAL);
        }

    }


    @Override
    public YouTubePlayer.Provider getPlayerProvider() {
        // Looks up the same player view that initViews initialised, so the base activity and this
        // activity refer to one player.
        return (YouTubePlayerView) findViewById(R.id.livestreamDetailImageSource);
    }


    /**
     * Shared entry point for the pull gesture and the refresh menu item.
     */
    public final void refreshStats() {
        fetchStats();
    }

    /**
     * Online, it shows the spinner if not already shown and runs a stats fetch for this broadcast
     * and category; the listener updates the counts and stops the spinner. Offline, it only stops
     * the spinner.
     */
    public final void fetchStats() {
        boolean hasNetwork = AppUtils.isOnline();

        if (hasNetwork) {

            if (!(swipeRefreshLayout.isRefreshing())) {
                swipeRefreshLayout.setRefreshing(true);
            }
            // The task gets the activity tag along with the broadcast id and category.
            StatsFetchTask statsFetchTask = new StatsFetchTask(this, broadcastId, category, TAG);
            statsFetchTask.execute();
            statsFetchTask.setListener(new StatsFetchTask.Listener() {

                @Override
                public void onStatsLoaded(String viewCount, String seenCount) {

                    updateCountViews(viewCount, seenCount);
                    swipeRefreshLayout.setRefreshing(false);
                }
            });

        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    // Stores the fetched counts for mobcast and training items and shows them
    public final void updateCountViews(String viewCount, String seenCount) {

        if (viewCount != null) {
            ContentValues values = new ContentValues();
            if (category.equalsIgnoreCase("mobcast")) {

                values.put("_mobcast_view_count", viewCount);
                getContentResolver().update(MobcastContract.CONTENT_URI, values,
                        "_mobcast_id=?", new String[]{broadcastId});
            } else if (category.equalsIgnoreCase("training")) {
                values.put("_training_view_count", viewCount);

                getContentResolver().update(TrainingContract.CONTENT_URI, values,
                        "_training_id=?", new String[]{broadcastId});
            }
            viewCountView.setText(viewCount);

        }
        if (seenCount != null) {
            ContentValues values = new ContentValues();
            if (category.equalsIgnoreCase("mobcast")) {

                values.put("_mobcast_seen_no", seenCount);
                getContentResolver().update(MobcastContract.CONTENT_URI, values,
                        "_mobcast_id=?", new String[]{broadcastId});
            } else if (category.equalsIgnoreCase("training")) {
                values.put("_training_seen_no", seenCount);

                getContentResolver().update(TrainingContract.CONTENT_URI, values,
                        "_training_id=?", new String[]{broadcastId});
            }
            // The seen count takes the place of likeCount, so a later like toggle counts from the
            // fetched value.
            likeCount = seenCount;
            likeCountView.setText(seenCount);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // The stats item performs a click on the like count view, so it shares the like handler's
        // toggle and its persistence.
        final int itemId = item.getItemId();
        if (itemId == R.id.action_refresh) {
            refreshStats();
            return true;
        } else if (itemId == R.id.action_stats) {

            // The handler ignores archived items as well; this check also avoids the click when
            // universal is null.
            if (universal != null && !universal.getIsArchived()) {
                likeCountView.performClick();
            }

            return true;
        } else if (itemId == android.R.id.home) {
            // Home finishes like Back, then opens the group list for notification launches; a
            // failure building that intent is logged after the screen has already finished.
            finish();
            ActivityNavigator.finishTransition(YouTubeLiveStreamActivity.this);
            try {
                if (isFromNotification) {
                    startActivity(AppUtils.createGroupIntent(YouTubeLiveStreamActivity.this, category,
                            moduleId, universal.getGroupType(), universal.getGroupID(), universal.getTagID()));
                }
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
            return true;

        }
        return super.onOptionsItemSelected(item);
    }


}
