/*
 * Shows the entries that belong to one group as a one-column grid, reading them from
 * ModuleProvider's content provider, and opens an entry when it is tapped. onCreate runs the setup
 * in a fixed order. Intent extras come first, so groupId and title are set before the toolbar
 * title and the queries use them. initViews then builds the grid and calls loadGroupInfo, which
 * fills the header name, the icon and broadcastTags, before loadModules fills the shared modules
 * list and shows either the adapter or the empty layout. Leaving through the back button, the Up
 * item or the system back key reopens MotherActivity when the screen came from a notification.
 */
package com.application.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.application.R;
import com.application.beans.ModuleConfig;
import com.application.ui.view.ObservableRecyclerView;
import com.application.ui.view.ProgressWheel;
import com.application.utils.ApplicationLoader;

import java.util.ArrayList;

import unnamed.AdsHelper;
import unnamed.ActivityNavigator;
import unnamed.AnalyticsTracker;
import unnamed.AppUtils;
import unnamed.BaseActivity2;
import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;
import unnamed.ListItemAnimator;
import unnamed.Logger;
import unnamed.ModuleAdapter;
import unnamed.ModuleProvider;

/**
 * Subclasses replace loadModules, showModules and onModuleClick to list other data in the same
 * screen, while the final setup and query methods stay shared.
 */
public class ModuleRecyclerActivity extends BaseActivity2 {

    public static final String TAG = ModuleRecyclerActivity.class.getSimpleName();

    public ObservableRecyclerView recyclerView;
    public Toolbar toolbar;
    public SwipeRefreshLayout swipeRefresh;
    public ModuleAdapter adapter;
    public ArrayList<ModuleConfig> modules = new ArrayList<>();
    public GridLayoutManager layoutManager;
    /**
     * A GridLayoutManager with one span lays items out as a single column; the value is read only
     * once, in initViews, so changing it later has no effect on the existing layout manager.
     */
    public int spanCount = 1;
    public FrameLayout emptyLayout;
    public AppCompatTextView emptyTitleView, emptySubtitleView;
    public AppCompatButton retryButton;

    public ImageView iconView, backButton;
    public ProgressWheel progressWheel;
    public AppCompatTextView nameView, titleView;
    public Activity activity;

    /**
     * groupId and title come from the intent; the other fields are read from the group's own row
     * in loadGroupInfo and stay null when that row is missing.
     */
    public String groupId, title, clientName, groupType, iconUrl, iconPath, broadcastTags;
    public Intent intent;
    /**
     * Used by the item click debounce; previousClickTime starts at 0, so the first click is always
     * accepted.
     */
    public long lastClickTime, previousClickTime;
    public boolean fromNotification = false;
    public boolean online = false;


    /**
     * Each init step catches and logs its own exceptions, so a failure in one step does not stop
     * the steps after it. The order still matters: initToolbar finds backButton and toolbar, which
     * initAnalytics and setupBackButton use.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Every view looked up later must exist in this layout; a missing id gives null, and the
        // exception that follows is logged by the step that hit it.
        setContentView(R.layout.activity_slidding_window);

        try {
            initBaseActivity();
            readIntentExtras();
            initToolbar();
            initViews();
            initAnalytics();
            setupBackButton();

        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Hands this activity and the toolbar to the AdsHelper singleton, so it must run after
     * initToolbar has assigned toolbar.
     */
    public final void initAnalytics() {
        
        try{

            AdsHelper adMgr = AdsHelper.getInstance(this);
            adMgr.setup(this, this, toolbar);
        }catch (Exception e){
            Logger.logException(TAG, e);
        }
    }

    /**
     * Missing extras leave groupId and title null and both flags false; a null intent leaves every
     * field at its default.
     */
    public final void readIntentExtras() {
        intent = getIntent();
        try {
            if (intent != null) {
                groupId = intent.getStringExtra("groupId");
                title = intent.getStringExtra("title");
                fromNotification = intent.getBooleanExtra("isFromNotification", false);
                online = intent.getBooleanExtra("isOnline", false);
                if(intent.hasExtra("IsFilterEnabled")){
                    String isFilterEnabled = intent.getStringExtra("IsFilterEnabled");
                }
                if(intent.hasExtra("IsTagListEnabled")){
                    String isTagListEnabled = intent.getStringExtra("IsTagListEnabled");
                }
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Passes the toolbar to the base class and shows the title read from the intent; a null title
     * leaves the title view empty.
     */
    public final void initToolbar() {

        try {

            backButton = findViewById(R.id.toolbar_back);
            toolbar = findViewById(R.id.toolbar);
            setToolbar(toolbar);
            titleView = findViewById(R.id.toolbar_title);
            titleView.setText(title);

        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Builds the list container, then loads data. loadGroupInfo must run before loadModules,
     * because the tags subclass reads broadcastTags, which loadGroupInfo sets.
     */
    public final void initViews() {
        
        try {

            activity = this;

            recyclerView = findViewById(R.id.module_recycler_view);
            swipeRefresh = findViewById(R.id.module_container);
            emptyLayout = findViewById(R.id.main_empty_layout);
            emptyTitleView = findViewById(R.id.empty_text);
            emptySubtitleView = findViewById(R.id.empty_subtext);
            retryButton = findViewById(R.id.retry_button);
            iconView = findViewById(R.id.module_icon);
            progressWheel = findViewById(R.id.module_icon_progress);
            nameView = findViewById(R.id.module_name);

            layoutManager = new GridLayoutManager(activity, spanCount);
            recyclerView.setLayoutManager(layoutManager);
            // Pull to refresh is turned off, so the list changes only when loadModules runs.
            swipeRefresh.setEnabled(false);

            loadGroupInfo();
            loadModules();

        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Matches the Up item in onOptionsItemSelected: finish, play the close transition, then open
     * MotherActivity with the notification flag when the screen came from a notification.
     */
    public final void setupBackButton() {

        try {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ModuleRecyclerActivity.this.finish();
                    ActivityNavigator.applyCloseTransition(ModuleRecyclerActivity.this);
                    // When the screen came from a notification, closing it opens the home screen.
                    if (fromNotification) {
                        Intent intent = new Intent(ModuleRecyclerActivity.this, MotherActivity.class);
                        intent.putExtra("isFromNotification", fromNotification);
                        ModuleRecyclerActivity.this.startActivity(intent);
                    }
                }
            });
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Hides the list and builds both texts from string resources followed by the display name
     * returned for "Announcement".
     */
    public void showEmptyState() {

        try {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyTitleView.setText(getResources().getString(R.string.empty_title) + " " + AppUtils.getDisplayName("Announcement"));
            emptySubtitleView.setText(getResources().getString(R.string.empty_subtitle) + " " + AppUtils.getDisplayName( "Announcement") + ", it will show up here.");
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Does nothing when modules is empty, so it leaves the current visibility unchanged. Each call
     * builds a new adapter, and the click listener is attached afterwards because
     * setItemClickListener works on the adapter field that this method has just replaced.
     */
    public void showModules() {

        try {

            if (modules != null && modules.size() > 0) {

                adapter = new ModuleAdapter(this, modules);
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.setItemAnimator(new ListItemAnimator());    //RecyclerView.ItemAnimator.class 	Used by the RecyclerView to detect when item view changes should trigger item animations.

                /*This Boolean parameter could be set if adapters' changes will never change the layout of RecyclerView, then RecyclerView can use this flag to optimize View measurement logic.*/
                recyclerView.setHasFixedSize(false);

                // Disable nested scrolling
                recyclerView.setNestedScrollingEnabled(false);

                recyclerView.setAdapter(adapter);
                setItemClickListener();

            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }


    /**
     * A tap is accepted only when at least 600 ms have passed since the last accepted tap. For
     * example, after an accepted tap at 10000 ms, a tap at 10400 (difference 400) is dropped
     * without moving previousClickTime, and a tap at 10700 (difference 700) is accepted. Only taps
     * on module_item_layout reach onModuleClick.
     */
    public void setItemClickListener() {

        if (adapter != null) {
            adapter.setOnItemClickListener(new ModuleAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {

                    // Ignore clicks arriving within 600 ms of the previous one
                    try {
                        lastClickTime = System.currentTimeMillis();
                        long diff = lastClickTime - previousClickTime;
                        if (diff < 600) {
                            return;
                        }
                        previousClickTime = lastClickTime;
                    } catch (Exception e) {
                        Logger.logException(TAG, e);
                    }

                    switch (view.getId()) {

                        case R.id.module_item_layout:
                            onModuleClick(position);
                            break;

                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * The group's own row is stored under the id "G-" plus groupId; for groupId "42" the query
     * matches _module_id "G-42", and only the first matching row is read.
     */
    public final void loadGroupInfo() {

        try {
            Cursor cursor = getContentResolver().query(ModuleProvider.CONTENT_URI, null, "_module_id=?", new String[]{"G-" + groupId}, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                clientName = cursor.getString(cursor.getColumnIndex("_module_client_name"));
                groupType = cursor.getString(cursor.getColumnIndex("_module_group_type"));
                iconUrl = cursor.getString(cursor.getColumnIndex("_module_icon_url"));
                iconPath = cursor.getString(cursor.getColumnIndex("_module_icon_path"));
                broadcastTags = cursor.getString(cursor.getColumnIndex("_module_broadcast_tags"));

            }

            if (cursor != null) {
                cursor.close();
            }

            if (!TextUtils.isEmpty(clientName)) {
                nameView.setText(clientName);
            }

            // A cached icon file is shown directly; otherwise the icon is downloaded from iconUrl,
            // saved to iconPath on success, and shown. This gives later visits the local copy.
            if (AppUtils.isFileExists(iconPath)) {
                iconView.setImageURI(Uri.parse(iconPath));
            }else {

                // The progress wheel is visible while the load runs and is hidden again on both
                // success and failure.
                Target imgCallback = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom source) {

                        try {
                            AppUtils.saveBitmap(bitmap, iconPath);
                            iconView.setImageBitmap(bitmap);
                            progressWheel.setVisibility(View.GONE);
                            iconView.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            Logger.logException(TAG, e);
                        }
                    }

                    @Override
                    public void onPrepareLoad(Drawable errorDrawable) {

                        progressWheel.setVisibility(View.VISIBLE);
                        iconView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onBitmapFailed(Exception errorException, Drawable errorDrawable) {

                        progressWheel.setVisibility(View.GONE);
                        iconView.setVisibility(View.VISIBLE);
                        iconView.setImageResource(R.drawable.space_logo_image);     //Default placeholder image
                    }
                };

                Picasso.get().load(iconUrl).into(imgCallback);
                // Picasso keeps only a weak reference to a Target, so storing the callback as the
                // view's tag keeps it reachable until the load finishes.
                iconView.setTag(imgCallback);
            }

        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Selects the rows whose _module_group_id equals groupId, ordered by priority and then by id.
     * That order becomes the list order and the position index used by onModuleClick.
     */
    public void loadModules() {

        try {

            Cursor cursor = getContentResolver().query(ModuleProvider.CONTENT_URI, null, "_module_group_id=?", new String[]{groupId}, "_module_priority ASC, _module_id ASC");
            if (cursor != null && cursor.getCount() > 0) {
                readModules(cursor);
                // Group entries with no children are removed after reading; when only empty groups
                // were found, the list ends up empty and the empty state is shown.
                removeEmptyGroups();
                if (modules.size() > 0) {
                    showModules();
                } else {
                    showEmptyState();
                }
            } else {
                showEmptyState();
                // With no rows at all, it also simulates a tap on the retry button after showing
                // the empty layout.
                retryButton.performClick();
            }

            if (cursor != null) {
                cursor.close();
            }

        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    //Removes groups without any modules from the list
    public final void removeEmptyGroups() {
        // An entry flagged as a group has an id "G-<n>", and its children are the rows whose group
        // id is n. When there are no children the entry is removed, and i is decremented so the
        // element that shifts into slot i is checked next. With [A, G-5 (empty), B], removing at
        // i=1 sets i to 0, and the loop's increment brings it back to 1, which is now B. The inner
        // try keeps one failed query from stopping the rest.
        try{
            if(modules != null && modules.size()>0){
                for(int i=0; i<modules.size(); i++){
                    try{
                        if(modules.get(i).isGroup()){
                            String groupId = modules.get(i).getmModuleID().replace("G-", "");
                            Cursor cursor = getContentResolver().query(ModuleProvider.CONTENT_URI, null, "_module_group_id=?", new String[]{groupId}, null);
                            if(cursor != null && cursor.getCount()>0){
                                cursor.close();
                            }else{
                                modules.remove(i);
                                i--;
                                if(cursor != null){
                                    cursor.close();
                                }
                            }
                        }
                    }catch (Exception e){
                        Logger.logException(TAG, e);
                    }
                }
            }
        }catch (Exception e){
            Logger.logException(TAG, e);
        }
    }


    /**
     * Clears the list first, so calling this again replaces the entries instead of appending
     * duplicates. Each row becomes one ModuleConfig, with its columns copied as strings and its UI
     * type set to "LIST". An exception other than the unread parse leaves the loop at the outer
     * catch, keeping the rows already added.
     */
    public final void readModules(Cursor cursor) {

        try {
            if (modules != null && modules.size() > 0) {
                modules.clear();
            }
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    ModuleConfig module = new ModuleConfig();
                    module.setmModuleID(cursor.getString(cursor.getColumnIndex("_module_id")));
                    module.setmIconURL(cursor.getString(cursor.getColumnIndex("_module_icon_url")));
                    module.setmIconPath(cursor.getString(cursor.getColumnIndex("_module_icon_path")));
                    module.setmColor(cursor.getString(cursor.getColumnIndex("_module_color")));
                    module.setmClientName(cursor.getString(cursor.getColumnIndex("_module_client_name")));
                    module.setIsTagListEnabled(cursor.getString(cursor.getColumnIndex("_module_is_tag_list_enabled")));
                    module.setmName(cursor.getString(cursor.getColumnIndex("_module_name")));
                    module.setmPriority(cursor.getString(cursor.getColumnIndex("_module_priority")));
                    module.setmGroupId(cursor.getString(cursor.getColumnIndex("_module_group_id")));
                    module.setmGroupType(cursor.getString(cursor.getColumnIndex("_module_group_type")));
                    module.setIsFilterEnabled(cursor.getString(cursor.getColumnIndex("_module_is_filter_enabled")));
                    module.setBroadcastTags(cursor.getString(cursor.getColumnIndex("_module_broadcast_tags")));
                    // A null or non-numeric unread value is logged and left unset, and reading
                    // goes on with the rest of the row and the later rows.
                    try {
                        module.setmUnread(Integer.parseInt(cursor.getString(cursor.getColumnIndex("_module_unread"))));
                    } catch (NumberFormatException e) {
                        Logger.logException(TAG, e);
                    }
                    module.setmUiType("LIST");
                    modules.add(module);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }




    //----------------------------------------------------------------------------------------------
    // MODULE CLICK
    //----------------------------------------------------------------------------------------------
    public void onModuleClick(int position) {

        try {

            if (modules != null && modules.size() > 0) {

                ApplicationLoader.getInstance().getPreferences().setCurrentModuleIndex(-1);
                AppUtils.openModule(this, modules.get(position));

            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * The base class handles the back key first, and then MotherActivity is opened when the screen
     * was reached from a notification.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();
        if (fromNotification) {
            Intent intent = new Intent(ModuleRecyclerActivity.this, MotherActivity.class);
            intent.putExtra("isFromNotification", fromNotification);
            ModuleRecyclerActivity.this.startActivity(intent);
        }
    }

    /**
     * Only the Up/Home item is handled here; every other item goes to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:

                ModuleRecyclerActivity.this.finish();
                ActivityNavigator.applyCloseTransition(ModuleRecyclerActivity.this);
                if (fromNotification) {
                    Intent intent = new Intent(ModuleRecyclerActivity.this, MotherActivity.class);
                    intent.putExtra("isFromNotification", fromNotification);
                    ModuleRecyclerActivity.this.startActivity(intent);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Request codes 12 to 15 share one branch, which reads only the first result. The length check
     * matters because grantResults can be empty when the request is interrupted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode) {
            case 12:
            case 13:
            case 14:
            case 15: {
                if (grantResults.length > 0) {
                    boolean permissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                }
            }
            break;

            default:
                break;
        }
    }

    //------------------------------------------------------------------------------------------
    // RESUME
    //------------------------------------------------------------------------------------------
    @Override
    public void onResume() {

        super.onResume();
        try {
            AnalyticsTracker.trackScreen("Module List", this);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

}
