/*
 * Shows one image broadcast in detail and records the reader's actions on it. The item comes from
 * the launching intent, or from a local content-provider query by ids, and fills the title,
 * author, counts and an image pager. onCreate runs a fixed chain: bind views, read the intent,
 * load the item's fields, request storage permission, then wire listeners. Later steps read fields
 * that earlier ones set, such as universal, category and the bound views. Images appear only once
 * every file is on disk; missing files go to downloadFile, whose completions count
 * pendingDownloads down until the last one shows the pager. Likes, read marking and refreshed
 * stats are written back through the content resolver.
 */
package com.application.ui.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.application.R;
import com.application.beans.Actions;
import com.application.beans.FileInfo;
import com.application.beans.MixPanel;
import com.application.beans.Universal;
import com.application.ui.view.CirclePageIndicator;
import com.application.ui.view.FlowLayout;
import com.application.utils.ApplicationLoader;

import java.util.ArrayList;

import unnamed.ActivityNavigator;
import unnamed.AdsHelper;
import androidx.appcompat.app.AlertDialog;
import unnamed.AnalyticsTracker;
import unnamed.AppUtils;
import unnamed.AttemptsContract;
import unnamed.BroadcastStats;
import unnamed.CommentsActivity;
import unnamed.DialogStyles;
import unnamed.EventTracker;
import unnamed.StatsFetchTask;
import unnamed.FileDownloadTask;
import unnamed.ImagePagerAdapter;
import unnamed.Logger;
import unnamed.MediaUniversalRepository;
import unnamed.MobcastContract;
import unnamed.PermissionHelper;
import unnamed.SessionTracker;
import com.cocosw.bottomsheet.BottomSheet;
import unnamed.TargetedContract;
import unnamed.TrainingContract;

public class ImageDetailActivity
        extends CommentsActivity {
    /**
     * Log tag; it is also passed to the stats and download tasks created here.
     */
    public static final String TAG = ImageDetailActivity.class.getSimpleName();
    public AppCompatTextView titleView;

    public AppCompatTextView byView;

    public AppCompatTextView viewCountView;

    public AppCompatTextView likeView;

    public AppCompatTextView descriptionView;

    public AppCompatButton readMoreButton;

    public AppCompatButton retryButton;

    public ViewPager viewPager;

    public CirclePageIndicator pageIndicator;

    public AppCompatTextView footerText;

    public LinearLayout shareLayout;

    public FrameLayout errorContainer;

    public SwipeRefreshLayout swipeRefresh;

    public LinearLayout attachmentsLayout;

    public LinearLayout loadingLayout;
    /** Downloads started by downloadFile whose completion has not arrived yet. */
    public int pendingDownloads;

    public FrameLayout imageContainer;

    /**
     * Set by readIntent from getIntent(); null leaves every id field unset.
     */
    public Intent intent;

    public String broadcastId;

    public String moduleId;

    public String category;

    /**
     * URL of the first file's thumbnail, set by loadUniversal and downloaded by
     * startBackgroundFetch.
     */
    public String thumbnailUrl;

    /**
     * Local path of the first file's thumbnail, taken in loadUniversal and checked with fileExists
     * in updateViews.
     */
    public String thumbnailPath;

    /**
     * Raw action URL of the item; updateViews turns it into readMoreUrl and the button label.
     */
    public String actionUrl;

    public String title;

    public String description;

    /**
     * Like count kept as text; the like handler parses it as an int, and updateCounts overwrites
     * it with the fetched seen count.
     */
    public String likeCount;

    /**
     * View count kept as text; markAsRead stores it plus one when the item was unread.
     */
    public String viewCount;

    public String link;

    public String author;

    /**
     * Current like state; updateViews sets it from the item and the like handler flips it and
     * persists it as _islike.
     */
    public boolean isLiked = false;

    /**
     * Read flag as loaded, before this visit; markAsRead and the read/view reporting in
     * updateViews branch on it.
     */
    public boolean isRead;

    public ImagePagerAdapter pagerAdapter;

    /**
     * Stays -1 unless loadUniversal finds a non-null file at index 0, which raises it to 0.
     */
    public int currentIndex = -1;

    /**
     * Replaced in loadUniversal by the item's own file list; index positions here are the ones
     * downloadFile and its callback use.
     */
    public ArrayList<FileInfo> fileInfos = new ArrayList<>();

    /**
     * Language of each non-null file, in list order, appended by loadUniversal.
     */
    public ArrayList<String> languages = new ArrayList<>();

    /**
     * Assigned only in requestStoragePermission, and only when a runtime permission check is
     * required.
     */
    public PermissionHelper permissionHelper;

    /**
     * When true, leaving through back or the header icon also opens the module's list screen.
     */
    public boolean fromNotification = false;

    /**
     * Target of the read-more button; stays empty until updateViews finds a non-empty action URL.
     */
    public String readMoreUrl = "";

    /**
     * Starts as an empty object so code that reads it before readIntent has something to call;
     * readIntent replaces it.
     */
    public Universal universal = new Universal();
    /**
     * Passes the toolbar and the author view to AdsHelper setup; any failure is only logged so the
     * screen still opens.
     */
    public final void initTracking()
    {
        try
        {
            AdsHelper.getInstance(this).setup(this, this, toolbar, byView);
        }
        catch (Exception e)
        {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Requests write-storage permission without forcing; the outcome arrives later through the
     * onPermission callbacks further down.
     */
    public final void requestStoragePermission()
    {
        try
        {
            if (ActivityNavigator.isPermissionCheckRequired())
            {
                permissionHelper = PermissionHelper.getInstance(this);
                permissionHelper.setForceRequest(false);
                permissionHelper.request("android.permission.WRITE_EXTERNAL_STORAGE");
            }
        }
        catch (Exception e)
        {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Runs on the shared background executor, so the thumbnail download does not block the UI
     * thread; it saves to the path AppUtils.getFilePath derives from the same URL.
     */
    public final void startBackgroundFetch()
    {
        AppUtils.backgroundExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                AppUtils.downloadFile(0, true, false, thumbnailUrl, AppUtils.getFilePath
                        (thumbnailUrl));
            }
        });
    }

    /**
     * Resolves which item to show and fills broadcastId, moduleId, category, fromNotification and
     * universal. Any exception from here on closes the screen with the exit animation.
     */
    public final void readIntent()
    {
        intent = getIntent();
        try
        {
            if (intent != null)
            {
                broadcastId = intent.getStringExtra("id");
                // Concatenation turns a missing extra into the text "null", so category is never
                // null and the later equalsIgnoreCase calls cannot throw on it.
                category = "" + intent.getStringExtra("category");
                fromNotification = intent.getBooleanExtra("isFromNotification", false);
                try
                {
                    moduleId = intent.getStringExtra("moduleId");
                }
                catch (Exception e)
                {
                    Logger.logException(TAG, e);
                }


                // A parcelled item wins: its ids replace the ones read from the separate extras
                // above.
                if (intent.hasExtra("universal_object"))
                {
                    universal = intent.getParcelableExtra("universal_object");
                    broadcastId = universal.getBroadcastID();
                    moduleId = universal.getModuleID();
                }
                else
                {
                    // Opened by ids only (SplashActivity): the stored item; none throws and the catch
                    // below closes the screen.
                    universal = Universal.retrieveFromDatabase(getContentResolver().query(AttemptsContract.CONTENT_URI, null, "_moduleid=? AND _broadcastid=?", new String[]{moduleId, broadcastId}, null)).get(0);
                }

                // Runs after the branch so the toolbar gets the final moduleId, including one
                // taken from the parcelled item.
                setupToolbar(moduleId);
                if (intent.hasExtra("comingfrom"))
                {
                    // The default 0 applies only if the extra holds no int, since hasExtra was
                    // already checked.
                    int previous = intent.getIntExtra("comingfrom", 0);
                    if (MixPanel.getInstance() != null)
                    {
                        MixPanel.getInstance().screenVisitedDetails(moduleId, universal, previous);
                    }
                }
            }
        }
        catch (Exception e)
        {
            Logger.logException(TAG, e);
            finish();
            ActivityNavigator.animateExit(this);
        }
    }

    /**
     * Builds a grid share sheet whose text is the title, a blank line, the description, two blank
     * lines, then the created_by string; for title "A" and description "B" it starts
     * "A\n\nB\n\n\n".
     */
    public BottomSheet createShareDialog()
    {
        BottomSheet.Builder builder;
        String mesg = title + "\n\n" + description + "\n\n\n" + getResources().getString(R.string
                .created_by);
        builder = new BottomSheet.Builder(this);
        builder.grid();
        builder.title("Share To ");

        BottomSheet.Builder shareBuilder = addShareText(builder, mesg);
        shareBuilder.limit(2131361798);
        return shareBuilder.build();
    }

    /**
     * Copies the item's fields into this activity's fields, collects file languages and the first
     * file's thumbnail, then renders everything through updateViews. A null universal skips all of
     * it.
     */
    public final void loadUniversal()
    {
        if (universal != null)
        {

            title = universal.getTitle();
            description = universal.getDescription();
            isLiked = universal.getIsLike();
            universal.getIsSharingEnabled();
            // hasAttachments is taken from the item's comment-enabled flag.
            hasAttachments = universal.getIsCommentEnabled();
            likeCount = universal.getLikeCount();
            viewCount = universal.getViewCount();
            link = universal.getLink();
            author = universal.getBy();


            universal.getSentDate();
            universal.getSentTime();

            isRead = universal.getIsRead();
            actionUrl = universal.getActionURL();
            fileInfos = universal.getmArrayListFileInfo();

            // A null file list leaves languages and the thumbnail fields as they were.
            if (fileInfos != null)
            {
                for (int i = 0; i < fileInfos.size(); i++)
                {
                    FileInfo file = fileInfos.get(i);
                    if (file != null)
                    {
                        languages.add(file.getLanguage());
                        // Only the file at index 0 provides the thumbnail; if that entry is null,
                        // no thumbnail is set and currentIndex stays -1.
                        if (i == 0)
                        {
                            file.getLanguage();
                            file.getSize();
                            thumbnailUrl = file.getThumbnailURL();
                            thumbnailPath = file.getThumbnailURLPath();
                            currentIndex++;
                        }
                    }
                }
            }

            updateViews();
        }
    }

    /**
     * Permission results go to the helper, which then calls back one of the onPermission methods
     * below.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults)
    {
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Explains why a permission is needed; its Request button hands the same permission back to
     * the helper for requestAfterExplanation.
     */
    public AlertDialog createPermissionDialog(final String permission)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.appname) + " requires " + permission + " " +
                "permission");

        AlertDialog dialog = builder.create();
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Request", new DialogInterface
                .OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                permissionHelper.requestAfterExplanation(permission);
            }
        });
        dialog.setMessage(getResources().getString(R.string.alert_cancel_text));
        return dialog;
    }

    /**
     * The user refused permanently; only a toast is shown and the screen keeps working without the
     * permission.
     */
    @Override
    public void onPermissionReallyDeclined(final String permissionName)
    {
        ActivityNavigator.showToast(this, getString(R.string.permission_denied));
    }

    @Override
    public void onNoPermissionNeeded()
    {
    }

    /**
     * The helper is told about every activity result after the parent class has handled it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        permissionHelper.onActivityResult(requestCode);
    }

    /**
     * The parent's back handling runs first; when the screen was opened from a notification, the
     * module's list screen is then started with the item's group type, group id and tag id.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        try
        {
            if (fromNotification)
                startActivity(AppUtils.getModuleIntent(this, category, moduleId, universal.getGroupType(), universal.getGroupID(), universal.getTagID()));
        }
        catch (Exception e)
        {
            Logger.logException(TAG, e);
        }
    }

    /**
     * initLayout runs outside the try, while the chain inside it stops at the first uncaught
     * exception, which is logged.
     */
    @Override
    public void onCreate(Bundle cicle)
    {
        super.onCreate(cicle);
        setContentView(R.layout.activity_image_details);

        initLayout();
        try
        {
            bindViews();
            findViews();
            readIntent();
            loadUniversal();
            requestStoragePermission();
            bindFooter();
            initComponents();
            setRefreshColors();
            initTracking();
            // The first comment load passes false; the attachment layout click passes true.
            loadComments(universal, false);
            if (MixPanel.getInstance() != null)
            {
                // A push-notification click is recorded only for notification launches, and only
                // when the analytics instance exists.
                if (fromNotification)
                    MixPanel.getInstance().actionPerformed("Push Notification Clicked", null, null, null, "", null, null, null, null, null, null, null, universal.getTitle(), AppUtils.getModuleName(universal.getModuleID()), null);
            }


        }
        catch (Exception e)
        {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Sets the footer from an HTML string resource and sets the attachment/status icon from
     * category, like state and the hide-stats flag.
     */
    public final void bindFooter()
    {
        footerText.setText(Html.fromHtml(getResources().getString(R.string.powered_by)));
        updateAttachmentIcon(category, isLiked, universal.getHideStatsView());

    }

    /**
     * Binds the views used by later steps. adjustImageHeight is called last because it needs
     * imageContainer and the loaded theme preferences.
     */
    public final void bindViews()
    {
        try
        {
            errorContainer = findViewById(R.id.error_container);
            swipeRefresh = findViewById(R.id.swipeRefresh);
            attachmentsLayout = findViewById(R.id.attachmentsLayout);
            FlowLayout attachmentLayout = findViewById(R.id.flowLayout);
            AppCompatTextView attachmentsTitle = (AppCompatTextView)
                    findViewById(R.id.attachmentsTitle);
            retryButton = findViewById(R.id.retryButton);
            loadingLayout = findViewById(R.id.loadingLayout);
            titleView = findViewById(R.id.title);
            byView = findViewById(R.id.author);
            descriptionView = findViewById(R.id.description);
            viewCountView = findViewById(R.id.views);
            likeView = findViewById(R.id.likes);
            ImageView statusIcon = findViewById(R.id.attachmentIcon);
            ImageView noAttachmentIcon = findViewById(R.id.noAttachmentIcon);
            viewPager = findViewById(R.id.viewPager);
            pageIndicator = findViewById(R.id.indicator);
            footerText = findViewById(R.id.footerText);
            shareLayout = findViewById(R.id.shareViewLayout);
            NestedScrollView scrollView = findViewById(R.id.scrollView);
            readMoreButton = findViewById(R.id.readMoreButton);
            imageContainer = findViewById(R.id.imageContainer);
            FrameLayout page = findViewById(R.id.ima);

            ApplicationLoader.getInstance().getPreferences().loadTheme();
            adjustImageHeight();

        }
        catch (Exception e)
        {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Opens the read-more target that updateViews extracted.
     */
    public final void openWebView()
    {
        openWebView(readMoreUrl);
    }

    /**
     * Starts the in-app web view with the given URL; note that the moduleId extra is filled with
     * broadcastId.
     */
    private void openWebView(String target)
    {
        try
        {
            Intent viewIntent = new Intent(ImageDetailActivity.this, WebViewActivity.class);
            viewIntent.putExtra("category", category);
            viewIntent.putExtra("moduleId", broadcastId);
            viewIntent.putExtra("activityTitle", "open");
            viewIntent.putExtra("link", target);
            startActivity(viewIntent);
            ActivityNavigator.animateEnter(this);
        }
        catch (Exception e)
        {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Offline, nothing is fetched and the refresh indicator is turned off.
     */
    public final void fetchData()
    {
        // Online, it shows the spinner if it is not already running and starts a stats fetch for
        // this broadcast.
        if (AppUtils.isNetworkAvailable())
        {
            if (!swipeRefresh.isRefreshing())
            {
                swipeRefresh.setRefreshing(true);
            }
            StatsFetchTask fetchDataTask = new StatsFetchTask(ImageDetailActivity.this,
                    broadcastId,
                    category, TAG);
            fetchDataTask.execute();
            // The listener writes both counts through updateCounts, then stops the spinner.
            fetchDataTask.setListener(new StatsFetchTask.Listener()
            {
                @Override
                public void onStatsLoaded(String viewCounts, String seenCounts)
                {
                    updateCounts(viewCounts, seenCounts);
                    swipeRefresh.setRefreshing(false);
                }
            });
        }
        else
        {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Renders the item and starts side effects: missing images are downloaded, the read flag is
     * persisted, and read/view actions are reported. Any exception stops the remaining steps and
     * is logged.
     */
    public final void updateViews()
    {
        try
        {
            updateAttachmentIcon(category, isLiked, universal.getHideStatsView());
            titleView.setText(title);
            descriptionView.setText(description);

            // Empty counts or author leave whatever text the layout already shows.
            if (!TextUtils.isEmpty(likeCount))
            {
                likeView.setText(AppUtils.formatCount(likeCount));
            }
            if (!TextUtils.isEmpty(viewCount))
            {
                viewCountView.setText(AppUtils.formatCount(viewCount));
            }

            if (!TextUtils.isEmpty(author))
            {
                byView.setText(author);
            }
            // With no link there is nothing to share, so the share row is hidden.
            if (TextUtils.isEmpty(link)) shareLayout.setVisibility(View.GONE);

            // Only the liked look is applied here; the unliked look comes from the layout.
            if (isLiked)
            {
                likeView.setCompoundDrawablesWithIntrinsicBounds(AdsHelper.getDrawable(this, R
                        .drawable.ic_liked), null, null, null);
                likeView.setTextColor(getResources().getColor(R.color.blue));

                isLiked = true;
            }

            // Targeted notifications, and items flagged to hide stats, show neither likes nor
            // views.
            if (category.equalsIgnoreCase("TargetedNotification") || universal
                    .getHideStatsView())
            {
                likeView.setVisibility(View.GONE);
                viewCountView.setVisibility(View.GONE);
            }

            if (languages != null && languages.size() > 1)
            {
                attachmentsLayout.setVisibility(View.GONE);
            }
            else
            {
                attachmentsLayout.setVisibility(View.GONE);
            }

            // images are shown only once every file is on disk; missing ones are downloaded
            boolean all = true;
            for (int i = 0; i < fileInfos.size(); i++)
            {
                // A file counts as ready only when it exists on disk and its path is non-empty; a
                // ready file hides the loading view only while all earlier files were ready too.
                if (fileExists(fileInfos.get(i).getRemoteURLPath()))
                {
                    if (!TextUtils.isEmpty(fileInfos.get(i).getRemoteURLPath()))
                    {
                        all = all & true;
                        if (all)
                            loadingLayout.setVisibility(View.GONE);
                    }
                    else
                    {
                        all = all & false;
                    }
                }
                else
                {
                    // The download runs asynchronously; its callback, not this loop, shows the
                    // pager once every file is on disk.
                    all = false;
                    downloadFile(i);
                }
            }
            // When every file was already on disk the pager is filled at once, so the download
            // callback never runs for this pass.
            if (all)
                showImages(fileInfos);
            fileExists(thumbnailPath);
            if (!TextUtils.isEmpty(actionUrl))
            {
                readMoreButton.setVisibility(View.VISIBLE);
                // the action URL may carry the button label after "@@"
                if (actionUrl.contains("@@"))
                {
                    String[] strings = actionUrl.split("@@", -1);
                    readMoreUrl = strings[0];
                    readMoreButton.setText("" + strings[1]);
                }
                else
                {
                    readMoreUrl = actionUrl;
                    readMoreButton.setText("Read More");
                }
            }
            else
            {
                readMoreButton.setVisibility(View.GONE);
            }
            // Persists the read flag, and a view count bump for unread items, before the action
            // counts are refreshed.
            markAsRead();
            updateActionCounts();
            if (universal != null)
            {
                // Archived items are shown without reporting read or view actions.
                if (!universal.getIsArchived())
                {
                    if (shouldMarkRead(isRead))
                    {
                        BroadcastStats.markBroadcastRead(broadcastId, moduleId, category,
                                Actions.getInstance().getRead(), "");
                    }
                    // The view action is reported with the value "1", whereas the read action
                    // above is reported with an empty string.
                    if (shouldMarkViewed(isRead))
                    {
                        BroadcastStats.markBroadcastRead(broadcastId, moduleId, category,
                                Actions.getInstance().getView(), "1");
                    }
                }
            }
            // Tracked on every call, so each retry tap, which reruns this method, records another
            // read event.
            EventTracker.track(EventTracker.buildEvent(moduleId, category, Actions.getInstance().getRead(), broadcastId, title));
            subtitleView.setText(AppUtils.getModuleName(moduleId));

        }
        catch (Exception e)
        {
            Logger.logException(TAG, e);
        }
    }


    /**
     * Styles the retry button; failures are only logged at info level.
     */
    public final void initRetryButton()
    {
        try
        {
            styleButton(retryButton);
        }
        catch (Exception e)
        {
            Log.i(TAG, e.toString());
        }
    }

    /**
     * Wires every tap on the screen. It must run after bindViews, because each listener is
     * attached to a view field filled there.
     */
    public final void setupClickListeners()
    {
        try
        {
            // The status icon does the same as tapping the like count, unless the item is
            // archived.
            statusIcon.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        if (universal != null)
                            if (universal.getIsArchived()) return;
                        likeView.performClick();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });

            // On items that are not archived, this opens the share sheet through the activity's
            // managed dialog with id 0.
            archiveIcon.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        if (universal != null)
                            if (universal.getIsArchived()) return;
                        showDialog(0);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }


                }
            });

            // Loads the comments again, passing true.
            attachmentLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        loadComments(universal, true);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }


                }
            });


            // Opens the item's link in the web view and reports a link action; the row is hidden
            // when the link is empty.
            shareLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    openWebView(link);
                    BroadcastStats.markBroadcastRead(broadcastId, moduleId, category, Actions.getInstance().getLink(), "");
                }
            });

            // Toggles the like state, saves it with the new count to the content provider, updates
            // the look and reports the action. Archived items ignore taps.
            likeView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        if (universal != null)
                            if (universal.getIsArchived()) return;
                        // Liking adds one, for example "12" becomes "13". A count that is not a
                        // number throws here, so the outer catch logs it and nothing is saved or
                        // changed.
                        if (!isLiked)
                        {
                            if (!AppUtils.isNullOrEmpty(String.valueOf(Integer.parseInt(likeCount) + 1)))
                            {
                                likeCount = String.valueOf(Integer.parseInt(likeCount) + 1);
                            }
                            ContentValues values = new ContentValues();
                            values.put("_moduleid", universal.getModuleID());
                            values.put("_broadcastid", universal.getBroadcastID());
                            values.put("_islike", String.valueOf(true));
                            values.put("_likecount", likeCount);
                            // Upserts by module and broadcast id with the new like flag and count.
                            MediaUniversalRepository.getInstance().upsertUniversal(ImageDetailActivity.this,
                                    getContentResolver(),
                                    AttemptsContract.CONTENT_URI, values, false, "", null);

                            isLiked = true;

                            likeView.setCompoundDrawablesWithIntrinsicBounds(AdsHelper.getDrawable
                                    (ImageDetailActivity.this, R.drawable.ic_liked), null,
                                    null, null);
                            likeView.setText(likeCount);
                            likeView.setTextColor(getResources().getColor(R.color.blue));
                            // A like is reported through markBroadcastRead and also tracked as an
                            // event with an animation.
                            BroadcastStats.markBroadcastRead(broadcastId, moduleId, category,
                                    Actions.getInstance().getLike(), "");
                            EventTracker.track(EventTracker.buildEvent(moduleId, category, Actions.getInstance().getLike(), broadcastId, title));
                            showLikeAnimation(ImageDetailActivity.this, R.drawable.ic_liked);
                        }
                        else
                        {
                            if (isLiked)
                            {
                                // Unliking subtracts one but never goes below zero: "5" becomes
                                // "4", and "0" stays "0".
                                if (!AppUtils.isNullOrEmpty(String.valueOf(Integer.parseInt(likeCount) - 1)))
                                    likeCount = String.valueOf(Integer.parseInt(likeCount) - 1 < 0 ? 0 : Integer.parseInt(likeCount) - 1);
                                ContentValues values = new ContentValues();
                                values.put("_moduleid", universal.getModuleID());
                                values.put("_broadcastid", universal.getBroadcastID());
                                values.put("_islike", String.valueOf(false));
                                values.put("_likecount", likeCount);
                                MediaUniversalRepository.getInstance().upsertUniversal(ImageDetailActivity.this,
                                        getContentResolver(),
                                        AttemptsContract.CONTENT_URI, values, false, "", null);
                                isLiked = false;
                                likeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable
                                        .ic_like, 0, 0, 0);
                                likeView.setText(likeCount);
                                likeView.setTextColor(getResources().getColor(R.color.textcolor_main));
                                // An unlike is reported through updateUniversalReport rather than
                                // markBroadcastRead, and no event or animation follows.
                                BroadcastStats.updateUniversalReport(broadcastId, moduleId, category, Actions.getInstance().getLike(), "");

                            }
                        }
                        // The status icon follows the like state just set: a check when liked, the
                        // received icon otherwise.
                        if (isLiked)
                        {
                            statusIcon.setImageDrawable(AdsHelper.getDrawable(ImageDetailActivity
                                    .this, R.drawable.ic_check));
                        }
                        else statusIcon.setImageDrawable(AdsHelper.getDrawable(ImageDetailActivity.this, R
                                .drawable.ic_notification_received));

                        updateActionCounts();
                    }
                    catch (Exception e)
                    {
                        Logger.logException(TAG, e);
                    }
                }
            });

            // Reruns the whole render, which retries missing downloads and repeats read marking
            // and tracking.
            retryButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    updateViews();
                }
            });

            // Closes the screen; a notification launch then also opens the module list, as
            // onBackPressed does.
            headerIcon.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    finish();
                    ActivityNavigator.animateExit(ImageDetailActivity.this);
                    try
                    {
                        if (fromNotification)
                            startActivity(AppUtils.getModuleIntent(ImageDetailActivity.this, category, moduleId, universal.getGroupType(), universal.getGroupID(), universal.getTagID()));
                    }
                    catch (Exception e)
                    {
                        Logger.logException(TAG, e);
                    }
                }
            });

            // Offline, a connectivity toast replaces the web view.
            readMoreButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        if (!AppUtils.isNetworkAvailable())
                        {
                            ActivityNavigator.showToast(ImageDetailActivity
                                    .this, getString(R.string.connectivity_error));
                        }
                        else
                            openWebView();
                        // The action-button click is reported even when the web view did not open
                        // because the device was offline.
                        BroadcastStats.markBroadcastRead(broadcastId, moduleId, category, Actions
                                .getInstance().getActionButtonClicked(), "");
                    }
                    catch (Exception e)
                    {
                        Logger.logException(TAG, e);
                    }
                }
            });
        }
        catch (Exception e)
        {
            Logger.logException(TAG, e);
        }
    }

    /**
     * The Activity's managed-dialog mechanism calls this only when dialog id 0 is first created
     * and then reuses that dialog, so the share report and event here happen at most once per
     * activity instance.
     */
    @Override
    @Deprecated
    public Dialog onCreateDialog(int id, Bundle args)
    {
        BroadcastStats.markBroadcastRead(broadcastId, moduleId, category, Actions.getInstance().getShare(), "");
        EventTracker.track(EventTracker.buildEvent(moduleId, category, Actions.getInstance().getShare(), broadcastId, title));
        return createShareDialog();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    /**
     * Records the screen view each time the screen comes to the foreground.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        try
        {
            AnalyticsTracker.trackScreen("Image Detail", this);
        }
        catch (Exception e)
        {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Session tracking is started here and stopped in onStop, so the two calls stay paired with
     * visibility.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        SessionTracker.start(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        SessionTracker.stop(this);
    }

    /**
     * Gives the refresh spinner five colors to cycle through.
     */
    public final void setRefreshColors()
    {
        swipeRefresh.setColorSchemeColors(Color.parseColor("#FD3F1F"), Color.parseColor
                        ("#FFCD00"),
                Color.parseColor("#8F46AD"), Color.parseColor("#02B86B"),
                Color.parseColor("#008CED"));
    }

    /**
     * A pull-to-refresh gesture goes through refreshData to fetchData.
     */
    public final void setupRefreshListener()
    {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                refreshData();
            }
        });
    }

    /**
     * Unless the image layout preference is "existing", sets the image area's height from the
     * screen width. Errors are logged at both levels of the nested try.
     */
    public final void adjustImageHeight()
    {
        try
        {
            if (ApplicationLoader.getInstance().getPreferences().getImageLayout().equalsIgnoreCase("existing")) return;
            LinearLayout.LayoutParams params;
            try
            {
                // the image area takes 80% of the screen size
                params = (LinearLayout.LayoutParams) imageContainer.getLayoutParams();
                // For a width of 1080 px this gives 864.0, and the cast stores a height of 864.
                double d = Double.valueOf(AppUtils.getScreenWidth()) * 0.8;
                params.height = (int) d;
                imageContainer.setLayoutParams(params);
            }
            catch (Exception e)
            {
                Logger.logException(TAG, e);
            }
        }
        catch (Exception e)
        {
            Logger.logException(TAG, e);
        }
    }

    /**
     * The order matters: the retry button is styled and every listener is attached before comment
     * views and pull-to-refresh are set up.
     */
    public final void initComponents()
    {
        initRetryButton();
        setupClickListeners();
        initCommentViews();
        setupRefreshListener();
    }

    /**
     * Pull-to-refresh currently does only the stats fetch.
     */
    public final void refreshData()
    {
        fetchData();
    }

    /**
     * Marks the item as read in the content provider and, only for an item not read before, stores
     * the view count plus one: "41" is stored as 42.
     */
    public final void markAsRead()
    {
        try
        {
            ContentValues values = new ContentValues();
            values.put("_isread", String.valueOf(true));
            values.put("_broadcastid", broadcastId);
            values.put("_moduleid", moduleId);
            try
            {
                // A non-numeric view count throws here; the inner catch logs it and the read flag
                // is still saved, without a view count.
                if (!isRead)
                    if (!AppUtils.isNullOrEmpty("" + (Integer.parseInt(viewCount) + 1)))
                        values.put("_viewcount", (Integer.parseInt
                                (viewCount) + 1));
            }
            catch (Exception e)
            {
                Logger.logException(TAG, e);
            }
            // Upserts keyed by broadcast and module id, whether or not the view count was added.
            MediaUniversalRepository.getInstance().upsertUniversal(this, getContentResolver(), AttemptsContract.CONTENT_URI, values,
                    false, "", null);
        }
        catch (Exception e)
        {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Stores fetched counts in the table that matches the category and shows them. Any other
     * category only updates the views on screen, and each count is skipped when it is null.
     */
    public final void updateCounts(String viewCount, String seenCount)
    {
        if (viewCount != null)
        {
            ContentValues values = new ContentValues();
            // Each branch updates only the row whose category-specific id equals broadcastId.
            if (category.equalsIgnoreCase("mobcast"))
            {
                values.put("_mobcast_view_count", viewCount);
                getContentResolver().update(MobcastContract.CONTENT_URI, values, "_mobcast_id=?", new String[]{broadcastId});
            }
            else if (category.equalsIgnoreCase("training"))
            {
                values.put("_training_view_count", viewCount);
                getContentResolver().update(TrainingContract.CONTENT_URI, values, "_training_id=?", new String[]{broadcastId});
            }

            else if (category.equalsIgnoreCase("TargetedNotification"))
            {
                values.put("_target_view_count", viewCount);
                getContentResolver().update(TargetedContract.CONTENT_URI, values, "_target_id=?", new String[]{broadcastId});
            }

            viewCountView.setText(viewCount);
        }
        if (seenCount != null)
        {
            ContentValues values = new ContentValues();
            if (category.equalsIgnoreCase("mobcast"))
            {
                values.put("_mobcast_seen_no", seenCount);
                getContentResolver().update(MobcastContract.CONTENT_URI, values, "_mobcast_id=?", new String[]{broadcastId});
            }
            else if (category.equalsIgnoreCase("training"))
            {
                values.put("_training_seen_no", seenCount);
                getContentResolver().update(TrainingContract.CONTENT_URI, values, "_training_id=?", new String[]{broadcastId});
            }

            else if (category.equalsIgnoreCase("TargetedNotification"))
            {
                values.put("_target_seen_no", seenCount);
                getContentResolver().update(TargetedContract.CONTENT_URI, values, "_target_id=?", new String[]{broadcastId});
            }

            // The seen count also replaces likeCount, so a later like tap counts up from the
            // fetched value.
            likeCount = seenCount;
            likeView.setText(seenCount);
        }
    }

    /**
     * Builds a new pager adapter for the given files and binds the page indicator to it, replacing
     * any earlier adapter.
     */
    public final void showImages(ArrayList<FileInfo> fileInfos)
    {
        try
        {
            pagerAdapter = new ImagePagerAdapter(getPagerFragmentManager(), moduleId,
                    fileInfos, false);
            viewPager.setAdapter(pagerAdapter);
            pageIndicator.setViewPager(viewPager);
        }
        catch (Exception e)
        {
            Logger.logException(TAG, e);
        }

    }

    @Override
    public void onPermissionPreGranted(String permissionName)
    {
    }

    /**
     * After a grant, readIntent runs again, which reloads the item and resets the toolbar but does
     * not re-render the views.
     */
    @Override
    public void onPermissionGranted(String[] permissionName)
    {
        try
        {
            readIntent();
        }
        catch (Exception e)
        {
            Logger.logException(TAG, e);
        }
    }

    /**
     * True when every file's local path exists, and also true for an empty list. downloadFile's
     * callback uses it after the last pending download.
     */
    private boolean allFilesExist()
    {
        for (int i = 0; i < fileInfos.size(); i++)
        {
            if (!fileExists(fileInfos.get(i).getRemoteURLPath()))
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onPermissionDeclined(String[] permissionName)
    {
        ActivityNavigator.showToast(this, getString(R.string.permission_denied));
    }

    @Override
    public void onPermissionNeedExplanation(String permissionName)
    {
        createPermissionDialog(permissionName).show();
    }

    /**
     * Downloads one file into its local path and counts it in pendingDownloads. The loading view
     * stays up until the last completion finds every file present.
     */
    public final void downloadFile(final int index)
    {
        try
        {
            if (AppUtils.isNetworkAvailable())
            {
                // The size text is parsed as a long before the task starts; a non-numeric size
                // throws, and the catch logs it without starting a download.
                FileDownloadTask downloadTask = new FileDownloadTask(this, false, false,
                        fileInfos.get(index).getRemoteURL(),
                        fileInfos.get(index).getRemoteURLPath(), 0,
                        Long.parseLong(fileInfos.get(index).getSize()), TAG);
                downloadTask.execute();
                pendingDownloads++;
                loadingLayout.setVisibility(View.VISIBLE);
                downloadTask.setListener(new FileDownloadTask.DownloadListener()
                {
                    @Override
                    public void onDownloadComplete(boolean op)
                    {
                        pendingDownloads--;
                        // A failed or pathless download still counts down pendingDownloads, keeps
                        // the loading view visible and shows a failure toast.
                        if (!op || TextUtils.isEmpty(fileInfos.get(index)
                                .getRemoteURLPath()))
                        {
                            loadingLayout.setVisibility(View.VISIBLE);
                            ActivityNavigator.showToast(ImageDetailActivity.this, getResources().getString(R.string.file_download_failed));
                            return;
                        }
                        // Only the last pending completion, when it finds every file on disk,
                        // shows the pager, hides the loading view and starts the thumbnail fetch;
                        // other completions do nothing further.
                        if (pendingDownloads == 0 && allFilesExist())
                        {
                            showImages(fileInfos);
                            loadingLayout.setVisibility(View.GONE);
                            startBackgroundFetch();
                        }
                    }

                });
            }
            else
            {
                // Offline, no task starts and pendingDownloads is unchanged; a snackbar in the
                // error container asks the user to try again.
                AppUtils.showSnackbar(this, errorContainer,
                        getResources().getString(R.string.no_result_try_again),
                        DialogStyles.ERROR);
            }
        }
        catch (Exception e)
        {
            Logger.logException(TAG, e);
        }
    }

}
