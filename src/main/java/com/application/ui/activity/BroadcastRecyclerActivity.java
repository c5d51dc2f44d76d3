/*
 * Lists one module's broadcasts, filters them by tag and by an on/off tab, and shows a comment
 * sheet for a single broadcast. onCreate reads the intent extras, binds views, creates the adapter
 * and then queries MediaUniversalRepository. Results come back through onCompleteAction, which
 * merges them into mBroadcasts; when an action-3000 result is empty or clearFilters is set, it
 * also asks BroadcastManager for a page, which reports to the same callback. Filter state is kept
 * in view tags: the filter container's tag holds the on/off tab and the tag-filter button's tag
 * holds the comma-joined tag IDs, and applyFilters reads both. Congratulations, messages and
 * comments write flags back to AttemptsContract rows and report the action to BroadcastStats.
 */
package com.application.ui.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.application.R;
import com.application.beans.Actions;
import com.application.beans.CompletionListener;
import com.application.beans.DependentBroadcastID;
import com.application.beans.MixPanel;
import com.application.beans.MobcastComment;
import com.application.beans.MobcastTag;
import com.application.beans.SimpleItem;
import com.application.beans.Universal;
import com.application.ui.view.ObservableRecyclerView;
import com.application.utils.ApplicationLoader;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

import androidx.appcompat.app.AlertDialog;
import unnamed.ApiClient;
import unnamed.AppUtils;
import unnamed.ActivityNavigator;
import unnamed.AttemptsContract;
import unnamed.BaseActivity2;
import unnamed.BroadcastAdapter;
import unnamed.BroadcastDataParser;
import unnamed.BroadcastManager;
import unnamed.BroadcastStats;
import unnamed.CommentAdapter;
import unnamed.ContentDialog;
import unnamed.DividerDecoration;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import unnamed.Logger;
import unnamed.MediaUniversalRepository;
import unnamed.SimpleItemAdapter;
import unnamed.TagContract;

/**
 * Implements CompletionListener because the activity passes itself as the listener to both the
 * repository query and BroadcastManager, so every result, cached or fetched, lands in
 * onCompleteAction.
 */
public class BroadcastRecyclerActivity extends BaseActivity2 implements CompletionListener {
    public static final String TAG = BroadcastRecyclerActivity.class.getSimpleName();

    public RecyclerView mRecyclerView;
    public AppCompatTextView mTitleView;
    public AppCompatTextView mEmptyTitle;
    public AppCompatImageView mBackButton;
    public AppCompatImageView mSearchButton;
    public AppCompatButton mRetryButton;
    public AppCompatImageView mTagFilterButton;

    public SwipeRefreshLayout mSwipeRefresh;

    public FrameLayout mEmptyContainer;
    public AppCompatTextView mEmptySubtitle;
    public AppCompatTextView mFilterOffButton;
    public AppCompatTextView mFilterOnButton;

    /**
     * Filled from intent extras. mFromNotification changes what back does, mOnline allows cached
     * rows to be deleted in onCreate, and mArchived keeps only broadcasts whose archived flag
     * equals it.
     */
    public boolean mFromNotification = false;
    public boolean mOnline = false;
    public boolean mArchived = false;

    public String mTitle = "";
    public String mModuleId = "";
    public String mGroupType = "";
    public String mGroupId = "";
    public String mTagId = "";
    /**
     * Kept as a string because it arrives as a string extra. reloadSelectedItem decrements it, and
     * onBackPressed parses it into an int extra on the result intent.
     */
    public String mUnreadCount = "0";
    /**
     * mCurrentCount is the adapter's item count after the last reload of the selected item. The
     * unread count drops only when mPreviousCount is above zero and differs from it.
     */
    public int mPreviousCount = 0;
    public int mCurrentCount = 0;

    /**
     * Working list that is handed to the adapter. Merge and fetch steps skip items it already
     * contains, and its first and last entries supply the timestamps used for the next network
     * page.
     */
    public ArrayList<Universal> mBroadcasts = new ArrayList<Universal>();
    /**
     * Both lists are passed to TagFilterActivity and replaced by whatever it returns, so the
     * filter screen reopens with the previous selection.
     */
    public ArrayList<MobcastTag> mChildTags = new ArrayList<>();
    public ArrayList<MobcastTag> mParentTags = new ArrayList<>();
    public LinearLayout mFilterContainer;
    /**
     * String flags taken from extras. Filter visibility accepts "true" or "1", ignoring case,
     * while the tag restriction in mergeBroadcasts accepts only "true".
     */
    public String mFilterEnabled = "false";
    public String mTagListEnabled = "false";
    /**
     * Position of the broadcast a dependent-broadcast dialog refers to. It stays -1 until a match
     * is found and keeps its old value when nothing matches.
     */
    public int mSelectedIndex = -1;

    public BroadcastAdapter mBroadcastAdapter;

    //Comments
    public AppCompatEditText mCommentInput;
    public ImageView mSendButton;
    public AppCompatTextView mCommentCountView;
    public RecyclerView mCommentList;
    public CommentAdapter mCommentAdapter;
    public View mBottomSheetOverlay;
    public LinearLayout mBottomSheet;
    public LinearLayout mCommentInputContainer;
    public BottomSheetBehavior mBottomSheetBehavior;

    /**
     * Number of comments in the sheet. It is set from the loaded list and incremented on the UI
     * thread after each posted comment; its value before the increment is the scroll target for
     * the new row.
     */
    public int mCommentCount = 0;

    public static String getTag() {
        return TAG;
    }

    /**
     * These static accessors let the anonymous listeners and helper classes reach fields through
     * an explicit activity reference. loadBroadcasts and reloadBroadcasts only forward to
     * fetchModuleBroadcasts and applyFilters.
     */
    public static View getBottomSheetOverlay(BroadcastRecyclerActivity activity) {
        return activity.mBottomSheetOverlay;
    }

    public static void loadBroadcasts(BroadcastRecyclerActivity activity, boolean reloadFromScratch, String referenceTimestamp) {
        activity.fetchModuleBroadcasts(reloadFromScratch, referenceTimestamp);
    }

    public static void reloadBroadcasts(BroadcastRecyclerActivity activity, boolean showToast, boolean pullToRefresh) {
        activity.applyFilters(showToast, pullToRefresh);
    }

    public static String getModuleId(BroadcastRecyclerActivity activity) {
        return activity.mModuleId;
    }

    public static LinearLayout getFilterContainer(BroadcastRecyclerActivity activity) {
        return activity.mFilterContainer;
    }

    public static BroadcastAdapter getBroadcastAdapter(BroadcastRecyclerActivity activity) {
        return activity.mBroadcastAdapter;
    }

    public static AppCompatEditText getCommentInput(BroadcastRecyclerActivity activity) {
        return activity.mCommentInput;
    }

    public static CommentAdapter getCommentAdapter(BroadcastRecyclerActivity activity) {
        return activity.mCommentAdapter;
    }

    public static RecyclerView getCommentList(BroadcastRecyclerActivity activity) {
        return activity.mCommentList;
    }

    public static AppCompatTextView getCommentCountView(BroadcastRecyclerActivity activity) {
        return activity.mCommentCountView;
    }

    public static String getGroupId(BroadcastRecyclerActivity activity) {
        return activity.mGroupId;
    }

    public static String getTagId(BroadcastRecyclerActivity activity) {
        return activity.mTagId;
    }

    public static String getModuleTitle(BroadcastRecyclerActivity activity) {
        return activity.mTitle;
    }

    public static SwipeRefreshLayout getSwipeRefresh(BroadcastRecyclerActivity activity) {
        return activity.mSwipeRefresh;
    }

    public static ArrayList getParentTags(BroadcastRecyclerActivity activity) {
        return activity.mParentTags;
    }

    public static ArrayList getChildTags(BroadcastRecyclerActivity activity) {
        return activity.mChildTags;
    }

    /**
     * Must run before checkTagFilterVisibility, updateTitle and the first fetch, because they read
     * these fields. A missing key keeps the field's default, and keys are case-sensitive
     * ("IsArchived" here, "isOnline" there). An exception skips the remaining extras, and onCreate
     * carries on.
     */
    public final void loadIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            try {
                mFromNotification = intent.getBooleanExtra("isFromNotification", false);
                Logger.logInfo(TAG, "isFromNotification : " + mFromNotification);

                mOnline = intent.getBooleanExtra("isOnline", false);
                Logger.logInfo(TAG, "isOnlineModule : " + mOnline);

                mArchived = intent.getBooleanExtra("IsArchived", false);
                Logger.logInfo(TAG, "isArchived : " + mArchived);

                if (intent.hasExtra("UnreadCount")) {
                    mUnreadCount = intent.getStringExtra("UnreadCount");
                    Logger.logInfo(TAG, "mUnreadCount : " + mUnreadCount);
                }

                if (intent.hasExtra("title")) {
                    mTitle = intent.getStringExtra("title");
                    Logger.logInfo(TAG, "mTitle : " + mTitle);
                }

                if (intent.hasExtra("moduleId")) {
                    mModuleId = intent.getStringExtra("moduleId");
                    Logger.logInfo(TAG, "mModuleId : " + mModuleId);
                }

                if (intent.hasExtra("groupType")) {
                    mGroupType = intent.getStringExtra("groupType");
                    Logger.logInfo(TAG, "mGroupType : " + mGroupType);
                }

                if (intent.hasExtra("groupId")) {
                    mGroupId = intent.getStringExtra("groupId");
                    Logger.logInfo(TAG, "mGroupId : " + mGroupId);
                }

                if (intent.hasExtra("TagID")) {
                    mTagId = intent.getStringExtra("TagID");
                    Logger.logInfo(TAG, "mTagId : " + mTagId);
                }

                if (intent.hasExtra("IsFilterEnabled")) {
                    mFilterEnabled = intent.getStringExtra("IsFilterEnabled");
                }

                if (intent.hasExtra("IsTagListEnabled")) {
                    mTagListEnabled = intent.getStringExtra("IsTagListEnabled");
                }

            } catch (Exception e) {
                Logger.logError(TAG, e);
            }
        }
    }

    /**
     * Needs mRecyclerView, so bindViews must run first. The list scrolls vertically through a
     * LinearLayoutManager.
     */
    public final void setupLayoutManager() {
        try {
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
            mRecyclerView.setLayoutManager(mLayoutManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the one BroadcastAdapter that the merge, filter and comment code all reuse. Until
     * this runs mBroadcastAdapter is null and mergeBroadcasts adds nothing. The divider decoration
     * is handed the same adapter.
     */
    public final void setupRecyclerView() {
        mRecyclerView.setNestedScrollingEnabled(false);

        mBroadcastAdapter = new BroadcastAdapter(this);
        mRecyclerView.setAdapter(mBroadcastAdapter);

        mRecyclerView.addItemDecoration(new DividerDecoration.Builder(this)
                .setDrawable(AppUtils.getDivider())
                .setSize(R.dimen.one)
                .setAdapter(mBroadcastAdapter)
                .build());
    }

    /**
     * Looks up the views and wires the comment list. The comment adapter is attached and
     * initialised here so loadComments can fill it later. BottomSheetBehavior.from needs
     * mBottomSheet to carry a bottom sheet behavior in the layout, otherwise it throws and the
     * rest of onCreate's try block is skipped.
     */
    public final void bindViews() {
        mBackButton = findViewById(R.id.image_view_module_back);
        mSearchButton = findViewById(R.id.button_show_search);
        mTitleView = findViewById(R.id.text_view_title);
        RelativeLayout mHeadingContainer = findViewById(R.id.ll_broadcast_hor_column_title_module);
        Toolbar mToolbar = findViewById(R.id.toolbar);
        AppBarLayout appBarLayout = findViewById(R.id.appbar);

        mEmptyTitle = findViewById(R.id.text_view_empty_title);
        mEmptySubtitle = findViewById(R.id.text_view_empty_subtitle);
        mRetryButton = findViewById(R.id.button_retry_empty);
        LinearLayout mEmptyRoot = findViewById(R.id.rl_no_internet_incl_readlater);
        mEmptyContainer = findViewById(R.id.ll_place_holder);
        mFilterOffButton = findViewById(R.id.btn_filter_off);
        mFilterOnButton = findViewById(R.id.btn_filter_on);
        mTagFilterButton = findViewById(R.id.btn_filter_tag);
        mFilterContainer = findViewById(R.id.ll_tag_filter_container);

        mRecyclerView = findViewById(R.id.recycler_view);
        mSwipeRefresh = findViewById(R.id.swipe_refresh);
        //Comments
        mBottomSheetOverlay = findViewById(R.id.v_bottom_sheet_overlay);
        mBottomSheet = findViewById(R.id.ll_toolbar_bottomSheet);
        mCommentInputContainer = findViewById(R.id.ll_module_bottom);
        mCommentInput = findViewById(R.id.comment_input);
        mSendButton = findViewById(R.id.button_post_comment);
        mCommentCountView = findViewById(R.id.text_view_comment_count);
        mCommentList = findViewById(R.id.comment_list);

        LinearLayoutManager commentLayout = new LinearLayoutManager(this);
        mCommentList.setLayoutManager(commentLayout);
        mCommentAdapter = new CommentAdapter(this);
        mCommentList.setAdapter(mCommentAdapter);
        mCommentAdapter.initialize();

        mBottomSheetBehavior = BottomSheetBehavior.from(mBottomSheet);
        // The overlay follows the sheet: it is shown once the sheet is fully expanded and hidden
        // once it collapses, while dragging and settling leave it as it is. Each expansion records
        // a "Comments View" screen visit when the MixPanel instance exists.
        mBottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    mBottomSheetOverlay.setVisibility(View.VISIBLE);
                    if (MixPanel.getInstance() != null) {
                        MixPanel.getInstance().screenVisited("Comments View", null, null, null);
                    }
                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    mBottomSheetOverlay.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });
    }

    /**
     * Wires the header, refresh, retry and filter controls. Every view used here comes from
     * bindViews, so this must run after it.
     */
    public final void setListeners() {
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens search scoped to this list by passing the module, group and tag IDs and
                // the resolved title, with the category fixed to "mobcast" and moduleFilter set to
                // true.
                try {
                    Intent intent = new Intent(BroadcastRecyclerActivity.this, SearchActivity.class);
                    intent.putExtra("category", "mobcast");
                    intent.putExtra("moduleFilter", true);
                    intent.putExtra("moduleId", mModuleId);
                    intent.putExtra("groupId", mGroupId);
                    intent.putExtra("TagID", mTagId);
                    intent.putExtra("title", mTitle);
                    BroadcastRecyclerActivity.this.startActivity(intent);
                    ActivityNavigator.enterAnimation(BroadcastRecyclerActivity.this);
                } catch (Exception e) {
                    Logger.logError(getTag(), e);
                }
            }
        });

        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadBroadcasts(BroadcastRecyclerActivity.this, true, "");
                mSwipeRefresh.setRefreshing(false);
            }
        });

        mRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadBroadcasts(BroadcastRecyclerActivity.this, true, "");
            }
        });

        // Request code 1018 is the one onActivityResult checks. Both tag lists are sent along so
        // the filter screen can restore its earlier selection.
        mTagFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BroadcastRecyclerActivity.this, TagFilterActivity.class);
                intent.putExtra("moduleId", mModuleId);
                intent.putExtra("tag_parent_list", mParentTags);
                intent.putExtra("tag_child_list", mChildTags);
                startActivityForResult(intent, 1018);
                ActivityNavigator.enterAnimation(BroadcastRecyclerActivity.this);
            }
        });

        // Stores the tab state as the container's tag ("false" here, "true" for the other tab).
        // applyFilters reads it back; the reload passes no toast and no reset.
        mFilterOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFilterContainer(BroadcastRecyclerActivity.this).setTag(String.valueOf(false));
                reloadBroadcasts(BroadcastRecyclerActivity.this, false, false);
            }
        });

        mFilterOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFilterContainer(BroadcastRecyclerActivity.this).setTag(String.valueOf(true));
                reloadBroadcasts(BroadcastRecyclerActivity.this, false, false);
            }
        });
    }

    /**
     * An explicit title extra wins; otherwise the module name for mModuleId is used. Group types
     * "1" and "2" replace either with AppUtils.resolveGroupTitle. The result is written back to
     * mTitle so the search intent and the notification event use the same text, and the screen
     * visit is recorded as the title plus " List".
     */
    public final void updateTitle() {
        try {
            String title = TextUtils.isEmpty(mTitle) ? AppUtils.getModuleName(mModuleId) : mTitle;
            if (!TextUtils.isEmpty(mGroupType)) {
                if (mGroupType.equalsIgnoreCase("1") || mGroupType.equalsIgnoreCase("2"))
                    title = AppUtils.resolveGroupTitle(this, mGroupId, mTagId);
            }
            mTitle = title;
            mTitleView.setText(title);
            if (MixPanel.getInstance() != null) {
                MixPanel.getInstance().screenVisited(title + " List", null, null, null);
            }

        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }

    /**
     * Shows the filter container when the extra is "true" or "1"; otherwise its visibility is left
     * as the layout sets it. The tag-filter button appears only when the tag table holds at least
     * one row for this module. The cursor is closed after the check in either branch.
     */
    public final void checkTagFilterVisibility() {
        try {
            if (mFilterEnabled.equalsIgnoreCase("true") || mFilterEnabled.equalsIgnoreCase("1")) {
                mFilterContainer.setVisibility(View.VISIBLE);
            }

            Cursor cursor = getContentResolver().query(TagContract.CONTENT_URI, null,
                    "_mobcast_tag_module_id=?", new String[]{mModuleId}, null);
            if (cursor != null && cursor.getCount() > 0) {
                mTagFilterButton.setVisibility(View.VISIBLE);

            } else {
                mTagFilterButton.setVisibility(View.GONE);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }

    /**
     * Called from onResume to pick up changes to the broadcast opened last. The index saved in
     * preferences (-1 means none) selects the list entry, its row is re-read from AttemptsContract
     * by module and broadcast ID, and the fresh copy takes the old one's place. If no row is
     * found, the old object is put back at the same index.
     */
    public final void reloadSelectedItem() {
        try {
            int index = ApplicationLoader.getInstance().getPreferences().getSelectedIndex();
            if (index > -1) {
                Universal mUniversal = mBroadcasts.get(index);
                Cursor cursor = getContentResolver().query(AttemptsContract.CONTENT_URI, null,
                        "_moduleid=? AND _broadcastid=?", new String[]{mUniversal.getModuleID(), mUniversal.getBroadcastID()}, null);
                if (cursor != null && cursor.getCount() > 0) {
                    mUniversal = Universal.retrieveFromDatabase(cursor).get(0);
                }
                if (cursor != null) {
                    cursor.close();
                }
                // Removing and then adding at the same index keeps the list's order and size
                // unchanged.
                mBroadcasts.remove(index);
                mBroadcasts.add(index, mUniversal);

                if (mBroadcastAdapter != null) {
                    mBroadcastAdapter.setBroadcasts(mBroadcasts, true);
                    mCurrentCount = mBroadcastAdapter.getItemCount();
                    // The unread count goes down by one only while it is above zero, so it never
                    // goes negative. For example, "3" becomes "2" and "0" stays "0".
                    if (mPreviousCount > 0 && mCurrentCount != mPreviousCount) {
                        int unread = Integer.parseInt(mUnreadCount);
                        if (unread > 0) {
                            mUnreadCount = String.valueOf(unread - 1);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }

    /**
     * Writes the congratulated flag to the broadcast's row, matched by broadcast and module IDs,
     * through the repository upsert. It then reports the congratulate action under the "award"
     * type to BroadcastStats with empty extra text.
     */
    public void markCongratulated(Universal universal) {
        ContentValues values = new ContentValues();
        values.put("_broadcastid", universal.getBroadcastID());
        values.put("_moduleid", universal.getModuleID());
        values.put("_iscongratulated", Boolean.valueOf(universal.getIsCongratulated()));

        MediaUniversalRepository.getInstance().upsertUniversal(this, getContentResolver(), AttemptsContract.CONTENT_URI, values, false, "", null);
        BroadcastStats.markBroadcastRead(universal.getBroadcastID(), universal.getModuleID(), "award", Actions.getInstance().getCongratulate(), "");
    }

    /**
     * First records in mSelectedIndex the position of the broadcast matching moduleId and
     * broadcastId; if several match, the last one wins. It then shows a congratulation dialog that
     * cannot be cancelled, so one of the two buttons must close it. On OK with a non-empty
     * message, the linked dependent broadcast is parsed. If it has been read, its link opens the
     * stored row at mSelectedIndex. If not, the method calls itself with the dependent's fields,
     * so dialogs chain until a read dependent or an empty title is reached.
     */
    public void showDependentBroadcastDialog(final String moduleId, final String broadcastId, final String message, final String link, final String isApproved, final String linkedBroadcastId, final String category) {
        if (mBroadcasts != null && mBroadcasts.size() > 0) {
            for (int i = 0; i < mBroadcasts.size(); i++) {
                if (mBroadcasts.get(i).getModuleID().equalsIgnoreCase(moduleId)
                        && mBroadcasts.get(i).getBroadcastID().equalsIgnoreCase(broadcastId)) {
                    mSelectedIndex = i;
                }
            }
        }
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.TransparentDialog);
            dialogBuilder.setTitle(getString(R.string.text_congratulation));
            // With an empty message the plain completion text is shown; otherwise the
            // dependent-completed text, a blank line, and then the message.
            dialogBuilder.setMessage(TextUtils.isEmpty(message) ? getString(R.string.text_completed) :
                    getString(R.string.text_dependent_completed) + "\n\n" + message);
            dialogBuilder.setCancelable(false);

            dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    try {
                        if (!TextUtils.isEmpty(message)) {
                            DependentBroadcastID dependentBroadcast = BroadcastDataParser.parseDependent(BroadcastRecyclerActivity.this, linkedBroadcastId);
                            if (dependentBroadcast.getRead()) {
                                Intent intent = AppUtils.buildTargetIntent(BroadcastRecyclerActivity.this, link);
                                if (intent != null) {
                                    Logger.logInfo(getTag(), "Opening Content : " + moduleId + "::" + broadcastId);
                                    // The row is re-queried so openItem receives the stored
                                    // Universal rather than the copy in mBroadcasts. Nothing opens
                                    // when the row is missing or the adapter is null.
                                    String[] mSelectionArguments = new String[]{"" + moduleId, "" + broadcastId};
                                    Cursor mCursor = getContentResolver().query(AttemptsContract.CONTENT_URI, null,
                                            "_moduleid=? AND _broadcastid=?", mSelectionArguments, null);
                                    if (mCursor != null && mCursor.getCount() > 0) {
                                        ArrayList<Universal> mUniversals = Universal.retrieveFromDatabase(mCursor);
                                        if (mUniversals.size() > 0) {
                                            if (getBroadcastAdapter(BroadcastRecyclerActivity.this) != null) {
                                                getBroadcastAdapter(BroadcastRecyclerActivity.this).openItem(mSelectedIndex, intent, mUniversals.get(0));
                                            }
                                        }
                                    }
                                    if (mCursor != null) {
                                        mCursor.close();
                                    }
                                }
                            } else {
                                // The dependent's title is passed as the next message and its type
                                // as the next link, so the recursive dialog opens that type once
                                // its own dependent has been read.
                                showDependentBroadcastDialog(dependentBroadcast.getModuleID(),
                                        dependentBroadcast.getBroadcastID(),
                                        dependentBroadcast.getTitle(),
                                        dependentBroadcast.getType(),
                                        dependentBroadcast.getIsApproved(),
                                        dependentBroadcast.getLinkedBroadcastID(),
                                        dependentBroadcast.getCategory());
                            }
                        }
                    } catch (Exception e) {
                        Logger.logError(getTag(), e);
                    }
                }
            });
            dialogBuilder
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
            dialogBuilder.show();
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }

    /**
     * Swaps the list for the placeholder when itemCount is 0. The empty title is the
     * empty-broadcast text, a space and then the module name for mModuleId; any other count shows
     * the list again.
     */
    public void updateEmptyView(int itemCount) {
        try {
            if (itemCount == 0) {
                mRecyclerView.setVisibility(View.GONE);
                mEmptyContainer.setVisibility(View.VISIBLE);
                String mEmptyTitle = getResources().getString(R.string.text_empty_broadcast) + " " + AppUtils.getModuleName(mModuleId);
                this.mEmptyTitle.setText(mEmptyTitle);
                this.mEmptySubtitle.setText(getResources().getString(R.string.text_empty_check_back));
            } else {
                mRecyclerView.setVisibility(View.VISIBLE);
                mEmptyContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }

    /**
     * Builds one JSON entry for each comment-enabled broadcast, holding its module and broadcast
     * IDs and the timestamp of the last comment in its loaded list.
     * BroadcastManager.fetchBulkComments is called only when at least one entry was built.
     */
    public final void syncCommentTimestamps(ArrayList<Universal> universals, int mAction, int mStatus) {
        try {
            JsonArray mModuleBroadcastIds = new JsonArray();
            for (int i = 0; i < universals.size(); i++) {
                Universal mUniversal = universals.get(i);
                if (mUniversal.getIsCommentEnabled()) {
                    JsonObject mBroadcastId = new JsonObject();
                    mBroadcastId.addProperty("ModuleID", mUniversal.getModuleID());
                    mBroadcastId.addProperty("BroadcastID", mUniversal.getBroadcastID());
                    mBroadcastId.addProperty("Timestamp", "");

                    ArrayList<MobcastComment> mComments = mUniversal.getBroadcastComments();
                    if (mComments.size() > 0) {
                        // The timestamp stays "" when there are no comments, or when concatenation
                        // gives an empty string or the text "null", which is what "" + null
                        // produces.
                        String mTimestamp = "" + mComments.get(mComments.size() - 1).getCustomTimezoneTimestamp();
                        if (!TextUtils.isEmpty(mTimestamp) && !mTimestamp.equalsIgnoreCase("null")) {
                            mBroadcastId.addProperty("Timestamp", mTimestamp);
                        }
                    }
                    mModuleBroadcastIds.add(mBroadcastId);
                }
            }
            if (mModuleBroadcastIds.size() > 0) {
                BroadcastManager.fetchBulkComments(mModuleBroadcastIds);
            }
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }

    /**
     * Hides the loader and, when reloadFromScratch, empties mBroadcasts first. New items are
     * appended only while the adapter exists, so if it is null a from-scratch call leaves the list
     * empty. The adapter then receives the whole list.
     */
    public final void mergeBroadcasts(ArrayList<Universal> universals, boolean reloadFromScratch, int mAction, int mStatus) {
        AppUtils.hideLoader();
        if (reloadFromScratch) {
            mBroadcasts.clear();
        }
        if (mBroadcastAdapter != null) {
            if (universals.size() > 0) {
                for (int i = 0; i < universals.size(); i++) {
                    // An item is added only if the list does not already contain it (by
                    // Universal.equals) and its archived flag equals mArchived. When the tag list
                    // is enabled, its tag ID must also equal mTagId, ignoring case. For example,
                    // with mTagId "12" an item tagged "12" is added and one tagged "13" is
                    // skipped.
                    if (!(mBroadcasts.contains(universals.get(i))) && mArchived == universals.get(i).getIsArchived()) {
                        if (mTagListEnabled.equalsIgnoreCase("true")) {
                            if (mTagId.equalsIgnoreCase(universals.get(i).getTagID())) {
                                mBroadcasts.add(universals.get(i));
                            }
                        } else {
                            mBroadcasts.add(universals.get(i));
                        }

                    }
                }
            } else {
                // An empty batch only toggles the adapter's loading row, and only for action 1000:
                // status 1002 shows it, 1003 hides it, and any other status leaves it alone.
                if (mAction == 1000) {
                    if (mStatus == 1002)
                        mBroadcastAdapter.setLoadingVisible(true);
                    else if (mStatus == 1003)
                        mBroadcastAdapter.setLoadingVisible(false);
                }
            }

            // Called even when nothing was added, so a from-scratch clear still reaches the
            // adapter.
            mBroadcastAdapter.setBroadcasts(mBroadcasts, true);
        }
    }

    /**
     * Requests the next network page with pull-to-refresh off and forward on, so this activity
     * receives the result.
     */
    public void requestBroadcasts(ArrayList<Universal> universals, boolean reloadFromScratch, boolean hasTokenExpired) {
        fetchBroadcasts(universals, reloadFromScratch, false, hasTokenExpired, true);
    }

    /**
     * When reloadFromScratch is set, mBroadcasts is replaced by the given universals with
     * duplicates dropped. The cursors come from the current list: the endpoint is the first item's
     * timestamp, next is the endpoint plus one, and the refresh start is the last item's
     * timestamp. With an empty list all of them are "".
     */
    public final void fetchBroadcasts(ArrayList<Universal> universals, boolean reloadFromScratch, boolean pullToRefresh, boolean hasTokenExpired, boolean forward) {
        if (reloadFromScratch) {
            mBroadcasts.clear();
            for (int i = 0; i < universals.size(); i++) {
                if (!(mBroadcasts.contains(universals.get(i)))) {
                    mBroadcasts.add(universals.get(i));
                }
            }
        }
        String mUtcTimestampNext = "";
        String mUtcTimestampEndpoint;
        String mUTCTimestampRefreshStart;

        if (mBroadcasts.size() > 0) {
            mUtcTimestampEndpoint = mBroadcasts.get(0).getUnixTimestamp();
            // Long.parseLong needs a numeric timestamp. A non-numeric value throws out of this
            // method to the caller, where onCompleteAction's catch logs it.
            mUtcTimestampNext = String.valueOf(Long.parseLong(mUtcTimestampEndpoint) + 1);
            mUTCTimestampRefreshStart = mBroadcasts.get(this.mBroadcasts.size() - 1).getUnixTimestamp();
        } else {
            mUTCTimestampRefreshStart = "";
            mUtcTimestampEndpoint = "";
        }

        // forward picks the refresh start as the cursor and this activity as listener; otherwise
        // it picks next and passes no listener. For example, with a first item at "500" and a last
        // at "300", the cursor is "300" when forward and "501" when not. pullToRefresh also
        // chooses the loader text.
        BroadcastManager.getInstance().loadBroadcasts(this, mModuleId, "", mGroupType, mGroupId, mTagId, pullToRefresh, mUtcTimestampEndpoint, forward ? mUTCTimestampRefreshStart : mUtcTimestampNext, hasTokenExpired, pullToRefresh ? "Refreshing..." : "Loading...", forward ? this : null, reloadFromScratch);
    }

    /**
     * Repository query scoped to the archived flag, module, group and the single current tag,
     * starting at the given reference timestamp ("" starts from the top). This activity is the
     * listener, so results arrive in onCompleteAction.
     */
    public final void fetchModuleBroadcasts(boolean reloadFromScratch, String mUTCTimestampRefreshStart) {
        MediaUniversalRepository.getInstance().queryUniversals(this,
                mArchived, mModuleId, "", mGroupId, new String[]{mTagId},
                "", mUTCTimestampRefreshStart, reloadFromScratch, "Loading broadcasts...", this);
    }

    /**
     * The tag-filter icon shows "on" when any tag IDs are set. Without pullToRefresh, the selected
     * tab is highlighted in white on the selected background and the other is drawn in the primary
     * color. With pullToRefresh, the off tab is forced to selected, which resets the tabs, and
     * showToast adds a "No Filters Applied" message.
     */
    public final void updateFilterButtons(boolean selectedTabOn, String mIds, boolean pullToRefresh, boolean showToast) {
        try {
            if (!TextUtils.isEmpty(mIds)) {
                mTagFilterButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_filter_on));
            } else {
                mTagFilterButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_filter_off));
            }

            if (!pullToRefresh) {
                if (selectedTabOn) {
                    mFilterOnButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_background_grey_selected));
                    mFilterOnButton.setTextColor(getResources().getColor(R.color.white));
                    mFilterOffButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_background_grey));
                    mFilterOffButton.setTextColor(getResources().getColor(R.color.primary));
                } else {
                    mFilterOffButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_background_grey_selected));
                    mFilterOffButton.setTextColor(getResources().getColor(R.color.white));
                    mFilterOnButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_background_grey));
                    mFilterOnButton.setTextColor(getResources().getColor(R.color.primary));
                }
            } else {
                mFilterOffButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_background_grey_selected));
                mFilterOffButton.setTextColor(getResources().getColor(R.color.white));
                mFilterOnButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_background_grey));
                mFilterOnButton.setTextColor(getResources().getColor(R.color.primary));
                if (showToast) {
                    Toast.makeText(this, "No Filters Applied", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }

    /**
     * Reads the filter state from the two view tags, passes it to the adapter's setFilter and
     * restyles the buttons. refreshState runs whether or not the adapter exists.
     */
    public final void applyFilters(boolean showToast, boolean pullToRefresh) {
        String mIds = "";
        try {
            if (mBroadcastAdapter != null) {
                // getTag() + "" turns an unset tag into "null", so "null" is treated as having no
                // IDs, as is "0", which onActivityResult stores when nothing was chosen. For
                // example, the tag "4,9" filters by those two IDs, and the tag "0" gives an empty
                // ID string.
                String value = mFilterContainer.getTag() + "";
                String mObjectIds = mTagFilterButton.getTag() + "";
                // The "on" tab counts as selected when the container tag reads "true" or "1",
                // ignoring case; any other value, including an unset tag, means the "off" tab.
                boolean selectedTabOn = (value.equalsIgnoreCase(true + "") || value.equalsIgnoreCase("1"));
                mIds = (mObjectIds.equalsIgnoreCase("null") || mObjectIds.equalsIgnoreCase("0")) ?
                        "" : mObjectIds;
                mBroadcastAdapter.setFilter(selectedTabOn, mIds);
                updateFilterButtons(selectedTabOn, mIds, pullToRefresh, showToast);
            }
            refreshState();

        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }

    /**
     * Lets the user pick one preset message for a broadcast in a 320 by 450 dp dialog. If the
     * dialog setup fails, the method returns without showing anything.
     */
    public void showMessageDialog(final Universal universal) {
        ContentDialog dialog;
        ObservableRecyclerView listView;
        TextView send;
        TextView cancel;
        ArrayList<SimpleItem> items;
        try {
            dialog = new ContentDialog(this);
            dialog.setContentView(R.layout.dialog_brochure_container);
            dialog.getWindow().setLayout(AppUtils.dpToPx(320.0F, getResources()), AppUtils.dpToPx(450.0F, getResources()));

            listView = (ObservableRecyclerView) dialog.findViewById(R.id.social_option_list);
            send = (TextView) dialog.findViewById(R.id.text_send);
            cancel = (TextView) dialog.findViewById(R.id.text_cancel);
            TextView title = (TextView) dialog.findViewById(R.id.title);
            GridLayoutManager mSocialMenuLayoutManager = new GridLayoutManager(this, 1);

            title.setText("Please select message");
            listView.setLayoutManager(mSocialMenuLayoutManager);

            items = new ArrayList<>();
        } catch (Exception e) {
            return;
        }
        try {
            try {

                // Options come from the selected-tags preference. A value containing a comma is
                // split on ",," into one option per piece; any other non-empty value becomes a
                // single option.
                if (!TextUtils.isEmpty(ApplicationLoader.getInstance().getPreferences().getSelectedTags())) {
                    if (ApplicationLoader.getInstance().getPreferences().getSelectedTags().contains(",")) {
                        String[] mTags = ApplicationLoader.getInstance().getPreferences().getSelectedTags().split(",,");
                        if (mTags != null && mTags.length > 0) {
                            for (int i = 0; i < mTags.length; i++) {
                                items.add(new SimpleItem(mTags[i], false));
                            }
                        }
                    } else {
                        items.add(new SimpleItem(ApplicationLoader.getInstance().getPreferences().getSelectedTags(), false));
                    }
                }
            } catch (Exception e) {
                Logger.logError(TAG, e);
            }
            // The dialog is shown only when there is at least one option; with none the method
            // ends without any message to the user.
            if (items.size() > 0) {
                SimpleItemAdapter mSocialActionAdapter = new SimpleItemAdapter(this, items);
                listView.setAdapter(mSocialActionAdapter);
                mSocialActionAdapter.setOnItemSelectListener(new ItemSelectListener(this, items, listView, mSocialActionAdapter));

                send.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before the choice is checked, so an empty choice
                        // only shows a toast afterwards. The last selected option wins, and
                        // ItemSelectListener keeps at most one option selected.
                        dialog.dismiss();
                        String selectedItem = "";
                        for (int i = 0; i < items.size(); i++) {
                            if (items.get(i).isSelected()) {
                                selectedItem = items.get(i).getmString();
                            }
                        }
                        if (!TextUtils.isEmpty(selectedItem)) {
                            ActivityNavigator.showMessage(BroadcastRecyclerActivity.this, "Your message has been sent!");
                            // Stores the messaged flag on the broadcast's row, then reports the
                            // message action under the "award" type with the chosen text attached.
                            ContentValues mContentValues = new ContentValues();
                            mContentValues.put("_moduleid", universal.getModuleID());
                            mContentValues.put("_broadcastid", universal.getBroadcastID());
                            mContentValues.put("_ismessaged", Boolean.valueOf(universal.getIsMessaged()));

                            MediaUniversalRepository.getInstance().upsertUniversal(BroadcastRecyclerActivity.this,
                                    getContentResolver(),
                                    AttemptsContract.CONTENT_URI, mContentValues, false, "", null);
                            BroadcastStats.markBroadcastRead(universal.getBroadcastID(), mModuleId, "award", Actions.getInstance().getMessage(), selectedItem);
                        } else {
                            Toast.makeText(BroadcastRecyclerActivity.this, "Please select message", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                applyButtonStyle(send);
            }
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }

    /**
     * Requests statistics at most as often as the preferences allow for this scope. The key joins
     * "statistics_bulk_fetch" with the module, group and tag IDs, and the request goes out only
     * when isDueFor reports that key due for 15; the key is removed afterwards. For example,
     * module "7" with no group or tag gives the key "statistics_bulk_fetch7".
     */
    public final void fetchBulkStatistics(ArrayList<Universal> universals, int mAction, int mStatus) {
        if (!ApplicationLoader.getInstance().getPreferences().isDueFor("statistics_bulk_fetch" + mModuleId + mGroupId + mTagId, 15)) {
            return;
        }

        BroadcastManager.getInstance().updateStatistics(this, universals);
        ApplicationLoader.getInstance().getPreferences().removeKey("statistics_bulk_fetch" + mModuleId + mGroupId + mTagId);
    }

    /**
     * With results, the repository query continues from the last item's timestamp. With none, it
     * falls back to a network request through requestBroadcasts.
     */
    public void handleBroadcastPage(ArrayList<Universal> universals, boolean reloadFromScratch, boolean hasTokenExpired) {
        if (universals.size() > 0) {
            String referenceId = universals.get(universals.size() - 1).getUnixTimestamp();
            fetchModuleBroadcasts(reloadFromScratch, referenceId);
        } else {
            requestBroadcasts(universals, reloadFromScratch, hasTokenExpired);
        }
    }

    /**
     * Shows the current comment count and, for broadcasts that are not archived, shows the input
     * and replaces the send listener so it posts to this broadcast's IDs. Archived broadcasts hide
     * the input.
     */
    public final void bindCommentInput(Universal universal) {
        try {
            final String moduleId = universal.getModuleID();
            final String broadcastId = universal.getBroadcastID();
            final boolean isArchived = universal.getIsArchived();
            mCommentCountView.setText(String.valueOf(mCommentCount));

            if (!isArchived) {
                mCommentInputContainer.setVisibility(View.VISIBLE);
                mSendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (!AppUtils.isNetworkAvailable()) {
                                ActivityNavigator.showMessage(BroadcastRecyclerActivity.this,
                                        getString(R.string.text_no_internet));
                                return;
                            }
                            // The text is read on the UI thread before the worker starts, so
                            // clearing the field afterwards does not change what is posted. An
                            // empty string shows a toast and focuses the input.
                            final String msg = getCommentInput(BroadcastRecyclerActivity.this).getText().toString();
                            if (msg.equals("")) {
                                Toast.makeText(BroadcastRecyclerActivity.this, "Type something first.", Toast.LENGTH_SHORT).show();
                                getCommentInput(BroadcastRecyclerActivity.this).requestFocus();
                            } else {
                                // The network post runs on a new thread. The request body and the
                                // local comment are built from the same JSON, whose CreatedAt is
                                // fixed to "a moment ago".
                                new Thread() {
                                    public void run() {
                                        super.run();
                                        try {
                                            final JsonObject jsonObject = new JsonObject();
                                            jsonObject.addProperty("ModuleID", moduleId);
                                            jsonObject.addProperty("BroadcastID", broadcastId);
                                            jsonObject.addProperty("EmployeeID", ApplicationLoader.getInstance().getPreferences().getEmployeeId());
                                            jsonObject.addProperty("EmployeeName", ApplicationLoader.getInstance().getPreferences().getEmployeeName());
                                            jsonObject.addProperty("EmployeeProfilePictureURL", ApplicationLoader.getInstance().getPreferences().getEmployeeProfileUrl());
                                            jsonObject.addProperty("Comment", msg);
                                            jsonObject.addProperty("CreatedAt", "a moment ago");

                                            // Only a non-empty response counts as success. It
                                            // triggers a comment sync for the broadcast and a
                                            // local insert; an empty response leaves the sheet
                                            // unchanged and shows nothing.
                                            if (!TextUtils.isEmpty(ApiClient.requestWithObject(1, "https://portal.example/api/broadcast/post-comment",
                                                    new JSONObject(jsonObject.toString()), getTag(), null, null))) {
                                                BroadcastManager.syncBroadcastComments(moduleId, broadcastId);
                                                final MobcastComment mComment = new MobcastComment();
                                                mComment.dataSetter(jsonObject);

                                                //Add Comment in List
                                                try {
                                                    BroadcastRecyclerActivity.this.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {

                                                            try {
                                                                getCommentAdapter(BroadcastRecyclerActivity.this).addComment(mComment);
                                                                // The count before incrementing is the index of the
                                                                // comment just added, so the scroll targets it. For
                                                                // example, with 4 comments the new one sits at
                                                                // position 4 and the count becomes 5.
                                                                getCommentList(BroadcastRecyclerActivity.this).smoothScrollToPosition(mCommentCount);
                                                                mCommentCount++;
                                                                getCommentCountView(BroadcastRecyclerActivity.this).setText(String.valueOf(mCommentCount));
                                                                if (getBroadcastAdapter(BroadcastRecyclerActivity.this) != null) {
                                                                    // The broadcast row receives the comment JSON and
                                                                    // the new count; only a result other than -1 posts
                                                                    // another UI-thread refresh of the broadcast list.
                                                                    int index = getBroadcastAdapter(BroadcastRecyclerActivity.this).insertComment(moduleId, broadcastId, jsonObject, mCommentCount);
                                                                    if (index != -1) {
                                                                        BroadcastRecyclerActivity.this.runOnUiThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                try {
                                                                                    getBroadcastAdapter(BroadcastRecyclerActivity.this).refresh();
                                                                                } catch (Exception e) {
                                                                                    e.printStackTrace();
                                                                                }
                                                                            }
                                                                        });
                                                                    }
                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }.start();

                                // Cleared right after the thread starts, on the UI thread, without
                                // waiting for the post to finish.
                                getCommentInput(BroadcastRecyclerActivity.this).setText("");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            } else {
                mCommentInputContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the broadcast's comments from the database into the sheet, sets mCommentCount from
     * them and binds the input before toggling the sheet. Because it toggles, calling it while the
     * sheet is expanded collapses it instead.
     */
    public void loadComments(Universal universal) {
        try {
            universal.setBroadcastCommentsFromDatabase(getContentResolver());
            final ArrayList<MobcastComment> mComments = universal.getBroadcastComments();
            mCommentAdapter.setComments(mComments, true);
            try {
                // Scrolls to the last comment. Any failure here is caught locally, so the count,
                // the input and the sheet still update.
                mCommentList.scrollToPosition(mComments.size() - 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mCommentCount = mComments.size();
            bindCommentInput(universal);

            // The overlay is set here as well as in the sheet callback, so it changes together
            // with the state request.
            if (mBottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                mBottomSheetOverlay.setVisibility(View.VISIBLE);
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            } else {
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                mBottomSheetOverlay.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles only request code 1018 with RESULT_OK. The returned tag lists replace the stored
     * ones so the next launch restores them. Chosen IDs are joined with commas into the button's
     * tag and applied without resetting. No IDs store "0" and apply with the reset flag, which
     * turns the tabs off and shows the "No Filters Applied" toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1018) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    Bundle mBundle = data.getExtras();
                    if (mBundle != null) {
                        if (mBundle.containsKey("tag_parent_list")) {
                            mParentTags = mBundle.getParcelableArrayList("tag_parent_list");
                        }
                        if (mBundle.containsKey("tag_child_list")) {
                            mChildTags = mBundle.getParcelableArrayList("tag_child_list");
                        }
                    }
                    ArrayList<String> ids = data.getStringArrayListExtra("tagFilter");
                    if (ids != null && ids.size() > 0) {
                        String mIds = StringUtils.join(ids, ",");
                        Logger.logInfo("mIds", mIds);
                        mTagFilterButton.setTag(mIds);
                        applyFilters(true, false);
                    } else {
                        Logger.logInfo("mIds", "0");
                        mTagFilterButton.setTag("0");
                        applyFilters(true, true);
                    }
                } catch (Exception e) {
                    try {
                        Logger.logError(TAG, e);
                    } catch (Exception ex) {
                        Logger.logError(TAG, ex);
                    }
                }
            }
        }
    }

    /**
     * Back first collapses an expanded comment sheet. After a notification it finishes and starts
     * MotherActivity; otherwise it returns the current unread count as an int extra on the
     * original intent with RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBottomSheetOverlay.setVisibility(View.GONE);
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            if (mFromNotification) {
                super.onBackPressed();
                startActivity(new Intent(this, MotherActivity.class));
            } else {
                Intent intent = getIntent();
                intent.putExtra("UnreadCount", Integer.parseInt(mUnreadCount));
                setResult(RESULT_OK, intent);
                finish();
                ActivityNavigator.exitAnimation(this);
            }
        }
    }

    /**
     * Action 3000 with no results requests a network page, flagging hasTokenExpired only when
     * nothing is loaded yet. With results it merges them, clearing first when clearFilters is set,
     * and in that case also requests a pull-to-refresh page, then runs the throttled statistics
     * fetch and the comment sync. Action 1000 only merges, and any other action is ignored.
     */
    @Override
    public void onCompleteAction(ArrayList<Universal> universals, int mAction, int mStatus, boolean clearFilters) {
        try {
            AppUtils.hideLoader();
            if (mAction == 3000) {
                if (universals.size() == 0) {
                    fetchBroadcasts(universals, false, false, mBroadcasts.size() == 0, true);
                } else {
                    mergeBroadcasts(universals, clearFilters, mAction, mStatus);
                    if (clearFilters) {
                        fetchBroadcasts(new ArrayList<Universal>(), false, true, mBroadcasts.size() == 0, true);
                    }
                    fetchBulkStatistics(universals, mAction, mStatus);
                    syncCommentTimestamps(universals, mAction, mStatus);
                }
            } else if (mAction == 1000) {
                mergeBroadcasts(universals, clearFilters, mAction, mStatus);
            }
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }

    /**
     * The call order matters: extras before the views that read them, bindViews before anything
     * that touches a view, setupRecyclerView before the first fetch so results have an adapter,
     * and setListeners last. Any exception logs and skips the remaining steps.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broadcast_recycler);
        setupBase();
        try {
            loadIntentExtras();
            bindViews();
            setupLayoutManager();
            setupRecyclerView();
            checkTagFilterVisibility();
            updateTitle();
            setListeners();

            setupSwipeRefresh(mSwipeRefresh, false);
            // For an online module with network available, the cached rows for the group, or for
            // the module when there is no group, are deleted before the first query.
            if (mOnline && AppUtils.isNetworkAvailable()) {
                if (!TextUtils.isEmpty(mGroupId)) {
                    getContentResolver().delete(AttemptsContract.CONTENT_URI,
                            "_groupid=?",
                            new String[]{mGroupId});
                } else if (!TextUtils.isEmpty(mModuleId)) {
                    getContentResolver().delete(AttemptsContract.CONTENT_URI,
                            "_moduleid=?",
                            new String[]{mModuleId});
                }
            }
            fetchModuleBroadcasts(true, "");

            // Records the push-notification click with the resolved title and the module name, but
            // only when the screen was opened from a notification and the MixPanel instance
            // exists.
            if (MixPanel.getInstance() != null && mFromNotification) {
                MixPanel.getInstance().actionPerformed("Push Notification Clicked", null, null,
                        null, "", null, null, null,
                        null, null, null, null, mTitle, AppUtils.getModuleName(mModuleId),
                        null);
            }
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }

    /**
     * Hides any loader left by a pending fetch before the activity is torn down.
     */
    @Override
    public void onDestroy() {
        AppUtils.hideLoader();
        super.onDestroy();
    }

    /**
     * Refreshes the last opened broadcast on every return to the screen, so flags changed
     * elsewhere show in the list.
     */
    @Override
    public void onResume() {
        super.onResume();
        reloadSelectedItem();
    }

}
