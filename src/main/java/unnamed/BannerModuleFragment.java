/*
 * Shows a grid of app modules and a paging banner carousel, caching server replies in content
 * providers and preferences so stored data appears before the network answers. onCreateView binds
 * the views, fills the grid from the database through loadCachedModules and the pager through
 * loadBannersFromDatabase, then refreshContent asks the server for both lists. Each reply is
 * parsed in handleModulesResponse or handleBannerResponse, written back to the providers and read
 * again into the modules or banners list that the adapters draw. The modules list is shared by the
 * response handler, loadModulesFromDatabase, removeEmptyGroups and the grid adapter, and
 * reloadModules chooses between refreshing the existing adapter and building a new one. A Handler
 * runs AutoScrollTask every autoScrollDelay milliseconds to turn the banner page, and
 * onDestroyView cancels it.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import com.application.R;
import com.application.beans.Banner;
import com.application.beans.CompletionListener;
import com.application.beans.ModuleConfig;
import com.application.beans.Universal;
import com.application.ui.activity.MotherActivity;
import com.application.ui.pagerui.MobcastViewPager;
import com.application.ui.view.CirclePageIndicator;
import com.application.ui.view.ObservableRecyclerView;
import com.application.ui.view.ProgressWheel;
import com.application.utils.ApplicationLoader;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the grid of modules and the auto-scrolling banner pager,
 * keeping both in sync with the server and the local database.
 */

public class BannerModuleFragment extends BaseFragment implements FragmentCallback {
    /**
     * Used as the log tag and also passed as the tag argument of each ApiRequestTask this class
     * starts.
     */
    public static final String TAG = BannerModuleFragment.class.getSimpleName();


    /**
     * Set in onAttach to the hosting activity; the same object is cast to MotherActivity there to
     * register this fragment as its callback.
     */
    public Context               appContext;
    public ObservableRecyclerView moduleRecycler;
    public FrameLayout           emptyView;
    public ModuleAdapter         moduleAdapter;
    public ProgressWheel         progressWheel;
    /**
     * Stays null until the first load. Null and empty are treated differently: loadModules shows
     * the empty state on a failed reply only while this is null, and a cache-flagged reply keeps
     * the current list instead of creating a new one.
     */
    public ArrayList<ModuleConfig> modules;
    /**
     * Holds the last banners read from the database; loadBannersFromDatabase replaces it only when
     * the table has rows, so an empty table leaves the old items in place.
     */
    public ArrayList<Banner> banners = new ArrayList<>();
    public BannerAdapter bannerAdapter;
    public Activity              activity;
    public AppCompatTextView titleText, subtitleText, messageText;
    public AppCompatButton   actionButton;
    public MobcastViewPager  bannerPager;
    public CirclePageIndicator pageIndicator;
    public FrameLayout bannerContainer;
    public FrameLayout loadingContainer;
    public GridLayoutManager gridLayoutManager;
    public NestedScrollView nestedScrollView;
    /**
     * Number of grid columns, handed to the GridLayoutManager in onCreateView.
     */
    public int spanCount = 3;
    /**
     * -1 means no page has been chosen yet. showNextBanner stores the page it moves to, and
     * loadBannersFromDatabase restores it after rebuilding the adapter if it is still a valid
     * index.
     */
    public int currentBannerPage = -1;
    /**
     * Tap debounce: a module tap less than 600 ms after the last accepted tap is dropped, and only
     * accepted taps move previousTapTime.
     */
    public long lastTapTime, previousTapTime;
    /**
     * Set to true by updateScrollArrow once the content is taller than the scroll view; the arrow
     * click does nothing before that, and nothing in this class sets it back to false.
     */
    public boolean scrolledToEnd = false;
    public ImageView scrollArrow;
    /**
     * 0 means the scroll view was last seen at the top, 1 at the bottom. The arrow click reads it
     * to decide which end to jump to, and the scroll listener swaps the arrow icon to match.
     */
    public int scrollState = 0;
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that constructs
     * the fragment; the auto-scroll task runs there.
     */
    public Handler handler = new Handler();
    /**
     * A single instance is posted and removed, so removeCallbacks(autoScrollTask) cancels every
     * pending post of it.
     */
    public AutoScrollTask autoScrollTask = new AutoScrollTask();
    /**
     * Milliseconds between automatic page turns; 5000 gives one turn every 5 seconds.
     */
    public int autoScrollDelay = 5000;


    /**
     * Reads the stored banners ordered by priority and then entry id, rebuilds the pager adapter
     * and indicator from them, and swaps the loading placeholder for the banner container. It is
     * called from onCreateView, onResume and, after a server reply, from handleBannerResponse. A
     * missing activity or any provider failure is caught and logged.
     */
    public final void loadBannersFromDatabase() {
        try {
            Cursor cursor = getActivity().getContentResolver().query(EntryIdUris.CONTENT_URI,null,null,null,"_priority ASC, _entryid ASC");

            // With no rows the list is left as it was, so the pager is rebuilt from the previous
            // banners rather than cleared.
            if (cursor != null && cursor.getCount() > 0) {
                Logger.debug(TAG, "Banner Count In Database "+cursor.getCount());
                banners = new Banner().retrieveFromDatabase(cursor);
            }

            if (banners != null && banners.size() > 0) {
                Logger.debug(TAG, "Banner Count In ArrayList "+banners.size());
                // The adapter is always rebuilt, so the refresh branch below is never taken
                bannerAdapter = null;
                if (bannerAdapter == null) {
                    bannerAdapter = new BannerAdapter(getContext(),banners,true);
                    bannerPager.setAdapter(bannerAdapter);
                    pageIndicator.setViewPager(bannerPager);

                    try {
                        // Keeps the user on the same page across rebuilds. Example: with
                        // currentBannerPage 2 and five banners the pager returns to page 2; if the
                        // list has shrunk to two items the call is skipped.
                        if (currentBannerPage != -1 && currentBannerPage < banners.size()) {
                            bannerPager.setCurrentItem(currentBannerPage);
                        }
                    }
                    catch(Exception e) {
                        Logger.error(TAG,e);
                    }

                    // Only reached when at least one banner exists, so the placeholder stays
                    // visible while the table is empty.
                    loadingContainer.setVisibility(View.GONE);
                    bannerContainer.setVisibility(View.VISIBLE);
                }
                else {
                    bannerAdapter.notifyDataSetChanged();
                }
            }

            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        catch(Exception e) {
            Logger.error(TAG,e);
        }
    }

    /**
     * Attaches the click listeners of the retry button and the scroll arrow.
     */

    public final void attachClickListeners() {
        try {
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With false, loadModules shows the progress wheel and hides the grid while
                    // the request runs; if the device is offline, loadModules does nothing and
                    // only the empty view is hidden.
                    loadModules(false);
                    emptyView.setVisibility(View.GONE);
                }
            });

            scrollArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Ignored until updateScrollArrow has found the content taller than the
                        // view.
                        if(scrolledToEnd) {
                            if(scrollState == 1) {
                                nestedScrollView.scrollTo(0, 0);
                            }
                            else {
                                // Asks for a scroll equal to the child's full height, which is
                                // past the maximum; NestedScrollView clamps the value, so this
                                // lands at the bottom edge.
                                nestedScrollView.scrollTo(0, nestedScrollView.getChildAt(0).getHeight());
                            }
                        }
                    }
                    catch(Exception e) {
                        Logger.error(TAG,e);
                    }
                }
            });
        }
        catch(Exception e) {
            Logger.error(TAG,e);
        }
    }
    /**
     * Replaces the grid with the error view, sets its message and retry hint and stretches it to
     * fill its parent. Called when no modules are available or a first load fails.
     */
    public final void showEmptyState() {
        try {
            moduleRecycler.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            messageText.setText(activity.getResources().getString(R.string.unexpected));
            subtitleText.setText(activity.getResources().getString(R.string.tap_to_retry));

            // The cast requires the empty view's parent to be a FrameLayout; any other parent
            // throws here, and the catch below logs it with the texts already set.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)emptyView.getLayoutParams();
            params.height = FrameLayout.LayoutParams.MATCH_PARENT;
            emptyView.setLayoutParams(params);
        }catch(Exception e){
            Logger.error(TAG,e);
        }
    }

    /**
     * Applies the shared button style to the retry button, logging any failure instead of stopping
     * view setup.
     */
    public final void setupButton() {
        try {
            applyButtonStyle(actionButton);
        }
        catch(Exception e) {
            Logger.error(TAG,e);
        }
    }

    /**
     * Builds a new adapter from the current modules list on every call, so any item click listener
     * on the previous adapter is lost; reloadModules therefore calls setupListeners right after
     * this. With a null or empty list it does nothing.
     */
    public final void showModules() {
        try {
            if (modules != null && modules.size() > 0) {
                moduleAdapter = new ModuleAdapter(getActivity(), modules);
                moduleRecycler.setVisibility(View.VISIBLE);
                moduleRecycler.setItemAnimator(new ListItemAnimator());
                moduleRecycler.setHasFixedSize(false);
                // Nested scrolling is off so the grid moves with the outer NestedScrollView
                // instead of scrolling on its own.
                moduleRecycler.setNestedScrollingEnabled(false);
                moduleRecycler.setAdapter(moduleAdapter);

                // canScroll compares the current view heights, so the arrow check runs one second
                // later instead of before the new items are laid out.
                ActivityNavigator.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    updateScrollArrow();
                    }
                },1000);

                moduleRecycler.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);

            }
        }
        catch(Exception e) {
            Logger.error(TAG,e);
        }
    }
    /**
     * Attaches the tap handler to the current module adapter; when no adapter exists yet, nothing
     * is attached and a later call through setupListeners must do it.
     */
    public final void setupItemClicks() {
        try {
            if(moduleAdapter != null) {
                moduleAdapter.setOnItemClickListener(new ModuleAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        try {
                            lastTapTime = System.currentTimeMillis();
                            // Example: taps at 1000 ms and 1400 ms, with 1000 accepted: the second
                            // is dropped because 400 < 600, while a tap at 1700 ms passes because
                            // 700 >= 600.
                            if (lastTapTime - previousTapTime < 600) return;
                            previousTapTime = lastTapTime;
                        } catch (Exception e) {
                            Logger.error(TAG, e);
                        }

                        // Only taps on the module item layout open a module; the adapter position
                        // indexes straight into modules inside openModule.
                        switch (view.getId()) {
                            case R.id.module_item_layout:
                                openModule(position);
                                break;
                            default:
                                break;
                        }
                    }
                });
            }

        }
        catch(Exception e) {
            Logger.error(TAG,e);
        }
    }
    /**
     * Tracks whether the outer scroll view sits at its top or bottom edge and swaps the arrow icon
     * to match. It is only installed when a module adapter exists.
     */
    public final void setupScrollListener() {
        try {
            if(moduleAdapter != null) {
                nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        try {
                            // Positions between the two edges leave scrollState and the icon
                            // unchanged, so they keep showing the last edge reached.
                            if(scrollY == 0)
                            {
                                scrollState = 0;
                                scrollArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_expand_more));
                            }

                            // The bottom edge is the child's measured height minus the view's own.
                            // Example: a 2400 px child in a 1600 px view is at the bottom when
                            // scrollY is 800.
                            if(scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()))
                            {
                                scrollState = 1;
                                scrollArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_expand_less));
                            }
                        }

                        catch(Exception e) {
                            Logger.error(TAG,e);
                        }
                    }
                });
            }
        }
        catch(Exception e) {
            Logger.error(TAG,e);
        }
    }

    /**
     * Called from onResume and after the grid is first built. The View and NestedScrollView
     * setters replace any earlier listener, so repeated calls do not stack handlers there.
     */
    public final void setupListeners(){
        try {
            setupItemClicks();
            attachClickListeners();
            setupScrollListener();
        }catch(Exception e){
            Logger.error(TAG,e);
        }
    }

    /**
     * Requests both lists from the server. When a list already has items it passes true, so the
     * loaders leave the current content visible instead of hiding it behind a spinner; when a list
     * is empty or null it passes false. Example: on a first start with nothing cached, modules is
     * null, so loadModules(false) shows the progress wheel.
     */
    public final void refreshContent() {
        try {
            if(modules != null && modules.size() > 0) {
                loadModules(true);
            }
            else {
                loadModules(false);
            }

            if(banners != null && banners.size() > 0) {
                loadBanners(true);
            }
            else {
                loadBanners(false);
            }

        }catch(Exception e) {
            Logger.error(TAG,e);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here: views are bound and the layout manager set, stored modules and
        // banners are shown, and only then are the server requests started and the auto-scroll
        // timer armed.
        View view = inflater.inflate(R.layout.fragment_layout, container, false);
        try {

            activity = getActivity();
            moduleRecycler = (ObservableRecyclerView) view.findViewById(R.id.module_recycler);
            LayoutInflater.from(activity).inflate(R.layout.fragment_header,null);

            emptyView = (FrameLayout) view.findViewById(R.id.empty_view);
            progressWheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);


            //header content
            titleText = (AppCompatTextView) view.findViewById(R.id.title_text);
            messageText = (AppCompatTextView) view.findViewById(R.id.message_text);
            subtitleText = (AppCompatTextView) view.findViewById(R.id.subtitle_text);
            actionButton = (AppCompatButton) view.findViewById(R.id.action_button);

            bannerPager = (MobcastViewPager) view.findViewById(R.id.banner_pager);
            pageIndicator = (CirclePageIndicator) view.findViewById(R.id.page_indicator);
            bannerContainer = (FrameLayout) view.findViewById(R.id.banner_container);
            loadingContainer = (FrameLayout) view.findViewById(R.id.loading_container);
            nestedScrollView = (NestedScrollView) view.findViewById(R.id.nested_scroll_view);


            // The grid gets spanCount columns, three with the default value.
            gridLayoutManager = new GridLayoutManager(activity,spanCount);
            moduleRecycler.setLayoutManager(gridLayoutManager);

            scrollArrow = (ImageView) view.findViewById(R.id.arrow_image);

            // Runs before loadCachedModules, which reads the stored modules JSON from these
            // preferences.
            ApplicationLoader.getInstance().getPreferences().loadSettings();


            // Draws whatever the database already holds so the screen has content before
            // refreshContent's network replies arrive.
            loadCachedModules();
            loadBannersFromDatabase();


            setupButton();
            refreshContent();
            // The first automatic page turn happens autoScrollDelay milliseconds after the view is
            // created.
            startAutoScroll();


            // Keeps the title's current font family and only switches it to bold.
            Typeface font = titleText.getTypeface();
            titleText.setTypeface(font, Typeface.BOLD);

        }
        catch(Exception e) {
            Logger.error(TAG,e);
        }
        // The view is returned even when setup threw, so a failure leaves some fields unbound
        // rather than producing no view.
        return  view;
    }

    /**
     * Shows the empty state when there are no modules,
     * otherwise refreshes the module grid on the UI thread.
     * The parameters are not used.
     */
    public void reloadModules(int flag, String sourceID, String eventId, boolean classProcess) {
        try {
            if (modules != null && modules.size() > 0) {
                // Posted with a 1 ms delay, so the grid work runs after the current call returns
                // rather than inside it.
                ActivityNavigator.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // An existing adapter gets the new list and a full-range change notice
                        // through updateModuleItems(-1, true); otherwise the grid is built from
                        // scratch and its listeners attached.
                        if(moduleAdapter != null) {
                            progressWheel.setVisibility(View.GONE);
                            moduleAdapter.setModules(modules);
                            updateModuleItems(-1,true);
                            updateScrollArrow();
                        }
                        else {
                            // The list is checked again inside the posted task, since modules can
                            // change between posting and running.
                            if (modules != null && modules.size() > 0) {
                                progressWheel.setVisibility(View.GONE);
                                showModules();
                                setupListeners();

                                if (moduleRecycler.getVisibility() == View.GONE) {
                                    emptyView.setVisibility(View.GONE);
                                    moduleRecycler.setVisibility(View.VISIBLE);
                                }
                            } else {
                                showEmptyState();
                            }
                        }
                    }
                }, 1);
            }
            else {
                showEmptyState();
            }
        }
        catch(Exception e) {
            Logger.error(TAG,e);
        }
    }

    /**
     * With position -1 the whole range from 0 to the item count is passed on; when removeFlag is
     * false this happens only if the count is above 0. With removeFlag false, position 0 does
     * nothing and a larger position goes to notifyItemRemoved. With removeFlag true, any position
     * from 0 up to the count goes to notifyItemChanged.
     */
    public final void updateModuleItems(int position,boolean removeFlag) {

        try {
            // A new Handler without a Looper argument posts to the calling thread's looper, so the
            // adapter notifications run after the caller's current work finishes.
            Handler mHandler = new Handler();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Example with 12 items: (-1, true) or (-1, false) marks items 0 to 12
                        // changed; (5, false) removes item 5; (5, true) marks item 5 changed; (0,
                        // false) does nothing.
                        if (position == -1 || !removeFlag) {
                            if (position == -1 && removeFlag) {
                                moduleRecycler.getAdapter().notifyItemRangeChanged(0, moduleAdapter.getItemCount());
                            } else {
                                if (position == -1 && !removeFlag) {
                                    if (moduleAdapter.getItemCount() > 0) {
                                        moduleRecycler.getAdapter().notifyItemRangeChanged(0, moduleAdapter.getItemCount());
                                    }
                                } else if (moduleRecycler.getAdapter().getItemCount() >= position) {
                                    if (position > 0)
                                        moduleRecycler.getAdapter().notifyItemRemoved(position);
                                }
                            }
                        } else if (moduleRecycler.getAdapter().getItemCount() >= position) {
                            moduleRecycler.getAdapter().notifyItemChanged(position);
                        }
                    } catch (Exception e) {
                        Logger.error(TAG, e);
                    }
                }
            });
        }
        catch(Exception e) {
            Logger.error(TAG,e);
        }
    }


    /**
     * To check whether permission granted or denied by user.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        int result;
        // Request codes 12 to 15 share one branch that reads only the first grant result; any
        // other code, or an empty result array, takes no action.
        switch (requestCode) {
            case 12:
            case 13:
            case 14:
            case 15:
                if (grantResults.length > 0) {
                    result = grantResults[0];
                }
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MotherActivity; any other activity makes the cast on the next line
        // throw, and nothing here catches it.
        appContext = getActivity();
        ((MotherActivity) appContext).fragmentCallback = this;
    }

    /**
     * Compares the new module-to-group map with the one saved in preferences and, for each module
     * already in the saved map whose "groupId##groupType" value has changed, writes the new group
     * to the AttemptsContract provider. Modules missing from the saved map are not written, and on
     * the first run, with nothing saved, nothing is written at all. The new map is saved in every
     * case, so the next call compares against this one.
     */
    public final void saveModuleMapping(Context context, JsonObject input) {
        String moduleMapping = PrefsHelper.getString(context,"ModuleMapping");

        // The comparison ignores case, so a map that differs only in letter case counts as
        // unchanged and is skipped.
        if(TextUtils.isEmpty(moduleMapping) == false && !input.toString().equalsIgnoreCase(moduleMapping)) {

            //Create Object From Shared Pref Saved String
            JsonParser parser = new JsonParser();
            JsonObject mapObject = parser.parse(moduleMapping).getAsJsonObject();

            //Compare Each JSON
            for(Object key : input.keySet()) {

                String modID = "" + key;

                String newValue = input.get("" + key).getAsString();

                if(mapObject.has(modID)) {
                    String currentValue = mapObject.get(modID).getAsString();

                    // Unchanged values are skipped, so only modules whose group or group type
                    // moved produce a row.
                    if(currentValue.equalsIgnoreCase(newValue)) {
                        continue;
                    }

                    // Values are built in handleModulesResponse as groupId##groupType, so both
                    // parts exist. Example: "7" going from "0##0" to "3##1" writes module 7 with
                    // group 3 and group type 1.
                    String[] foundValues = newValue.split("##");

                    ContentValues contentValues = new ContentValues();
                    contentValues.put("_moduleid","" + key);
                    contentValues.put("_groupid", foundValues[0]);
                    contentValues.put("_grouptype",foundValues[1]);

                    if (!newValue.equalsIgnoreCase(currentValue)) {
                        MediaUniversalRepository.getInstance().upsertUniversal(context,context.getContentResolver(),AttemptsContract.CONTENT_URI,contentValues,false, "",null);
                    }
                }
            }
        }

        //Save current mapping in shared preferences
        PrefsHelper.putString(context,"ModuleMapping", input.toString());
    }

    /**
     * Stores one module as a row keyed by _module_id: it queries for that id, updates the row when
     * found and inserts otherwise. Because handleModulesResponse empties the table first, the
     * update branch only runs when the same id appears twice in one reply.
     */
    public final void saveModule(ModuleConfig moduleConfig) {
        try {
            ContentValues values = new ContentValues();
            values.put("_module_id",moduleConfig.getmModuleID());
            values.put("_module_name",moduleConfig.getmName());
            values.put("_module_client_name",moduleConfig.getmClientName());
            values.put("_module_icon_color",moduleConfig.getmIconURL());
            values.put("_module_icon_path",moduleConfig.getmIconPath());
            values.put("_module_icon_url",moduleConfig.getmIconURL());
            values.put("_module_priority",moduleConfig.getmPriority());
            values.put("_module_group_id",moduleConfig.getmGroupId());
            values.put("_module_group_type",moduleConfig.getmGroupType());
            values.put("_module_color",moduleConfig.getmColor());
            values.put("_module_icon_name",moduleConfig.getmIconName());
            // The group flag is stored as "1" or "0"; loadModulesFromDatabase accepts "1" or
            // "true" as a group.
            values.put("_module_is_group",moduleConfig.isGroup() == true ? "1" : "0");
            values.put("_module_unread",moduleConfig.getmUnread());
            values.put("_module_tag_template_type",moduleConfig.getTagTemplateType());
            values.put("_module_is_tag_list_enabled",moduleConfig.getIsTagListEnabled());
            values.put("_module_is_filter_enabled",moduleConfig.getIsFilterEnabled());
            values.put("_module_broadcast_tags",moduleConfig.getBroadcastTags());

            boolean exists = false;
            // Only the id column is requested, since the row count alone decides between update
            // and insert.
            Cursor cursor = getActivity().getContentResolver().query(ModuleUris.CONTENT_URI,new String[]{"_module_id"},"_module_id=?",new String[]{moduleConfig.getmModuleID()},null);
            if(cursor != null && cursor.getCount() > 0) {
                exists = true;
            }

            if(exists) {
                getActivity().getContentResolver().update(ModuleUris.CONTENT_URI,values,"_module_id=?", new String[]{moduleConfig.getmModuleID()});
            }
            else {
                getActivity().getContentResolver().insert(ModuleUris.CONTENT_URI,values);
            }

            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        catch(Exception e) {
            Logger.error(TAG,e);
        }
    }


    /**
     * Shows the scroll arrow and marks the view as at its top when the content is taller than the
     * scroll view, and hides it otherwise. The arrow click handler depends on the flags set here.
     */
    public final void updateScrollArrow(){
        try {
            if(canScroll(nestedScrollView))
            {
                scrolledToEnd = true;
                scrollArrow.setVisibility(View.VISIBLE);
                scrollState = 0;
            }
            else {
                scrollArrow.setVisibility(View.GONE);
            }
        }
        catch(Exception e) {
            Logger.error(TAG,e);
        }
    }

    /**
     * Group tiles carry ids of the form "G-<groupId>", while their members are stored with that
     * group id. Each group is kept only if the module table holds at least one member row;
     * otherwise it is removed from the in-memory list, and the database is left unchanged.
     */
    public final void removeEmptyGroups() {
        try {
            if (modules != null && modules.size() > 0) {
                for (int i = 0; i < modules.size(); i++) {
                    try {
                        if (modules.get(i).isGroup() == true) {
                            // Example: "G-4" becomes "4", and the query looks for modules whose
                            // _module_group_id is "4"; with no such rows the tile is dropped.
                            String moduleId = modules.get(i).getmModuleID().replace("G-", "");
                            Cursor cursor = getActivity().getContentResolver().query(ModuleUris.CONTENT_URI, null, "_module_group_id=?", new String[]{moduleId}, null);

                            if (cursor == null || cursor.getCount() <= 0) {
                                modules.remove(i);
                                // Stay on this index, the next module has moved into it
                                i--;
                            }

                            if (cursor != null && !cursor.isClosed()) {
                                cursor.close();
                            }
                        }
                    }
                    catch (Exception e) {
                        Logger.error(TAG, e);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Parses the banner reply, makes sure a cache row tagged "banner" exists, replaces every
     * stored banner with the ones in the reply and rebuilds the pager once the last upsert reports
     * back. The doRefresh flag is accepted but not read.
     */
    public void handleBannerResponse(final String result,final boolean doRefresh) {
        try {
            if(AppUtils.isValidResponse(result)) {
                JSONObject mainObject = new JSONObject(result);
                final JSONArray mainArray = mainObject.getJSONArray("data");
                String existingResult = null;

                // The application context is used here so the cache lookup does not depend on the
                // fragment's activity.
                Cursor cursor = ApplicationLoader.getAppContext().getContentResolver().query(CacheUris.CONTENT_URI,null,"_tag=?",new String[]{"banner"},null);

                if(cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    existingResult = cursor.getString(cursor.getColumnIndex("_json"));
                }
                else {
                    // On the first reply no cache row exists yet, so one is inserted; the update
                    // at the end of this method then rewrites the same row.
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("_json", result);
                    contentValues.put("_tag","banner");
                    contentValues.put("_timeStamp",System.currentTimeMillis());
                    ApplicationLoader.getAppContext().getContentResolver().insert(CacheUris.CONTENT_URI,contentValues);
                }

                if(cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }

                if((TextUtils.isEmpty(existingResult) || !result.equalsIgnoreCase(existingResult)) && !TextUtils.isEmpty(existingResult)) {
                    result.equalsIgnoreCase(existingResult);
                }

                ContentResolver contentResolver = getActivity().getContentResolver();

                // All banner rows are removed before inserting, so the table holds only the
                // banners of this reply.
                contentResolver.delete(EntryIdUris.CONTENT_URI, null, null);

                for(int i = 0;i < mainArray.length();i++) {

                    final JSONObject childObject = mainArray.getJSONObject(i);

                    Banner contact = new Banner();
                    contact.dataSetter(childObject);

                    final ContentValues tempValue = contact.insertIntoDatabase();

                    final int position = i;

                    MediaUniversalRepository.getInstance().upsertUniversal(getActivity(), contentResolver,EntryIdUris.CONTENT_URI, tempValue, false, "", new CompletionListener() {
                        @Override
                        public void onCompleteAction(ArrayList<Universal> universal, int bulkInsertCount, int indexOfDocument, boolean success) {
                            // The pager is reloaded only from the callback of the last array
                            // index. With an empty data array no callback runs, so the table ends
                            // up empty while the pager keeps the banners it already had.
                            if(position + 1 == mainArray.length()) {
                                loadBannersFromDatabase();
                            }

                        }
                    });


                   }

                //Upsert into Cache
                ContentValues newCacheValue = new ContentValues();
                newCacheValue.put("_json", result);
                newCacheValue.put("_tag", "banner");
                newCacheValue.put("_timeStamp", System.currentTimeMillis());
                getActivity().getContentResolver().update(CacheUris.CONTENT_URI,newCacheValue,"_tag=?",new String[]{"banner"});

            }
        }
        catch(Exception e) {
            Logger.error(TAG,e);
        }
    }

    /**
     * Reports whether the scroll view's first child, plus the view's top and bottom padding, is
     * taller than the view. Example: a 1600 px view with a 1500 px child and 60 px padding on each
     * side gives 1620 > 1600, so it can scroll. With no child or on any error it returns false.
     */
    public final boolean canScroll(NestedScrollView scrollView) {
        try {
            View child = scrollView.getChildAt(0);
            if (child != null) {
                int childHeight = (child).getHeight();
                return scrollView.getHeight() < childHeight + scrollView.getPaddingTop() + scrollView.getPaddingBottom();
            }
        }
        catch(Exception e) {
            Logger.error(TAG,e);
        }
        return false;
    }


    /**
     * Applies a module reply in four stages: settings under "meta" go to preferences and
     * providers; the module table is emptied and refilled from "data" and from the "Groupings"
     * groups; the group mapping is compared and saved; and, when needed, the in-memory list is
     * rebuilt and the grid refreshed. The raw reply is stored last, so the next call compares
     * against it. loadedFromCache is true for refreshes started while modules were already shown.
     */
    public void handleModulesResponse(final String result,boolean loadedFromCache) {
        try {

            try {
                if(AppUtils.isValidResponse(result)) {


                    boolean reloadModules = true;
                    JSONObject mainObject = new JSONObject(result);
                    JSONArray mainArray = mainObject.getJSONArray("data");

                    try {
                    // Each "meta" entry is handled in its own try block, so a missing "meta" or a
                    // malformed entry is logged and the other entries still run. A JSON null turns
                    // into the string "null" when concatenated, which is why that text is checked.
                    if (mainObject.getJSONObject("meta").has("StatisticsActions") && !("" + mainObject.getJSONObject("meta").get("StatisticsActions")).equals("null")) {
                        JSONObject ackObject = mainObject.getJSONObject("meta").getJSONObject("StatisticsActions");
                        ApplicationLoader.getInstance().getPreferences().setStatisticsActions(ackObject.toString());
                    }
                    }
                    catch(Exception e) {
                        Logger.error(TAG,e);
                    }

                    try {
                        if (mainObject.getJSONObject("meta").has("IsMultipleReadAllowed")) {
                            String multipleReadAllowed = "" + mainObject.getJSONObject("meta").get("IsMultipleReadAllowed");

                            if (!multipleReadAllowed.equals("null")) {
                                ApplicationLoader.getInstance().getPreferences().setMultipleReadAllowed(multipleReadAllowed);
                            }
                        }
                    }
                    catch(Exception e) {
                        Logger.error(TAG,e);
                    }

                    try{
                        if (mainObject.getJSONObject("meta").has("ManagerDashboard") && !("" + mainObject.getJSONObject("meta").get("ManagerDashboard")).equals("null")) {
                            JSONObject ackObject = mainObject.getJSONObject("meta").getJSONObject("ManagerDashboard");
                            ApplicationLoader.getInstance().getPreferences().setManagerDashboard(ackObject.toString());
                        }
                    }
                    catch (Exception e){
                        Logger.error(TAG,e);
                    }

                    try {
                        if (mainObject.getJSONObject("meta").has("DeletedBroadcasts") && !("" + mainObject.getJSONObject("meta").get("DeletedBroadcasts")).equals("null")) {

                            JSONArray mainDeletedBroadcastsArray = mainObject.getJSONObject("meta").getJSONArray("DeletedBroadcasts");
                            JsonParser jsonParser = new JsonParser();
                            // The org.json array is parsed again into a Gson JsonArray because
                            // SyncScheduler takes the Gson type.
                            JsonArray jsonDeletedBroadcastsArray = jsonParser.parse(mainDeletedBroadcastsArray.toString()).getAsJsonArray();

                            SyncScheduler.deleteBroadcasts(getActivity(),jsonDeletedBroadcastsArray);
                        }
                    }
                    catch(Exception e) {
                        Logger.error(TAG,e);
                    }

                    try {
                        if (mainObject.getJSONObject("meta").has("CancelledEvents") && !("" + mainObject.getJSONObject("meta").get("CancelledEvents")).equals("null") ) {

                            JSONArray mainDeletedEventsArray = mainObject.getJSONObject("meta").getJSONArray("CancelledEvents");
                            JsonParser jsonParser = new JsonParser();
                            JsonArray jsonDeletedEventsArray = jsonParser.parse(mainDeletedEventsArray.toString()).getAsJsonArray();

                            SyncScheduler.cancelEvents(getActivity(),jsonDeletedEventsArray);
                        }
                    }
                    catch(Exception e) {
                        Logger.error(TAG,e);
                    }


                    try {
                        if (mainObject.getJSONObject("meta").has("DeletedCommentEntryIDs")) {
                            String deletedComments = "" + mainObject.getJSONObject("meta").get("DeletedCommentEntryIDs");
                            if(!deletedComments.equals("null")) {
                                // Example: ["11","12"] gives the clause "entryid IN (?,?)" with 11
                                // and 12 as its arguments.
                                ArrayList<String> deletedCommentIDs = new Gson().fromJson(deletedComments, new TypeToken<ArrayList<String>>() {
                                }.getType());
                                // Bind the IDs as arguments instead of writing them into the SQL
                                String[] selectionArgs = deletedCommentIDs.toArray(new String[0]);
                                getActivity().getContentResolver().delete(EntryUris.CONTENT_URI, "entryid IN (" + StringUtils.repeat("?", ",", selectionArgs.length) + ")", selectionArgs);
                            }
                        }
                    }
                    catch (Exception e) {
                        Logger.error(TAG,e);
                    }

                    try {
                        if (mainObject.getJSONObject("meta").has("Post")) {
                            // The post settings fall back to "{}" when the key is missing or null,
                            // so a later reader always finds a JSON object string.
                            String postJson = "" + mainObject.getJSONObject("meta").get("Post");
                            if(!postJson.equals("null")) {
                                ApplicationLoader.getInstance().getPreferences().setPostSettings(postJson);
                            }
                            else {
                                ApplicationLoader.getInstance().getPreferences().setPostSettings("{}");
                            }
                        }
                        else {
                            ApplicationLoader.getInstance().getPreferences().setPostSettings("{}");
                        }
                    }
                    catch(Exception e) {
                        Logger.error(TAG,e);
                    }


                    try {
                        if (mainObject.getJSONObject("meta").has("SelectedTags")) {
                            String tagContainer = "" + mainObject.getJSONObject("meta").get("SelectedTags");

                            if(!tagContainer.equals("null")) {

                                JsonParser parser = new JsonParser();
                                JsonObject tagObject = parser.parse(tagContainer).getAsJsonObject();

                                // Each module's selected tags are joined with ",," and stored
                                // under that module's id. Example: "5": ["a","b"] stores "a,,b"
                                // for module 5. A malformed entry is logged and the loop moves on
                                // to the next.
                                for(Map.Entry<String, JsonElement> entry : tagObject.entrySet()) {

                                    try {
                                        String moduleId = entry.getKey();
                                        String itemsString = "" + entry.getValue();
                                        ArrayList<String> items = new Gson().fromJson(itemsString, new TypeToken<ArrayList<String>>() {
                                        }.getType());
                                        String finalString = StringUtils.join(items, ",,");
                                        ApplicationLoader.getInstance().getPreferences().setSelectedTags(moduleId,finalString);
                                    }
                                    catch(Exception e) {
                                        Logger.error(TAG,e);
                                    }
                                }



                            }
                        }
                    }
                    catch(Exception e) {
                        Logger.error(TAG,e);
                    }

                    // Decides whether the in-memory list is rebuilt. With loadedFromCache false
                    // the result is always true. With it true, a non-empty stored JSON decides: a
                    // reply equal to it, ignoring case, gives false, and a different one clears
                    // modules and gives true; with nothing stored the result is true only if
                    // modules was null.
                    if(!loadedFromCache) {
                        modules = new ArrayList<>();
                        reloadModules = true;
                    }
                    else {
                        if(modules == null) {
                            modules = new ArrayList<>();
                            reloadModules = true;
                        }
                        else {
                            reloadModules = false;
                        }
                    }


                    if (!TextUtils.isEmpty(ApplicationLoader.getInstance().getPreferences().getModulesJson()) && result.equalsIgnoreCase(ApplicationLoader.getInstance().getPreferences().getModulesJson())) {
                        reloadModules = false;
                    }
                    else if(!TextUtils.isEmpty(ApplicationLoader.getInstance().getPreferences().getModulesJson()) && !result.equalsIgnoreCase(ApplicationLoader.getInstance().getPreferences().getModulesJson())) {
                        if(modules != null && modules.size() > 0) {
                            modules.clear();
                        }
                        reloadModules = true;
                    }

                    if(!loadedFromCache) {
                        reloadModules = true;
                    }


                    // The module table is emptied before the inserts, so any module the server no
                    // longer sends disappears from the database even when the on-screen list is
                    // not rebuilt.
                    getActivity().getContentResolver().delete(ModuleUris.CONTENT_URI,null,null);
                    ModuleConfig moduleConfig;

                    // The unread counts are reset on the background queue, so this call returns
                    // before those preference writes finish.
                    resetUnreadCounts();

                    JsonObject mappingJsonObject = new JsonObject();

                    for (int i = 0; i < mainArray.length(); i++) {
                        JSONObject module = mainArray.getJSONObject(i);
                        moduleConfig = new ModuleConfig();

                        // These fields are read with no local try block, so a missing one throws
                        // to the outer catch and ends the method: later modules, the groups, the
                        // mapping, the reload and the stored JSON are all skipped.
                        moduleConfig.setmModuleID(module.getString("ModuleID"));
                        moduleConfig.setmName(module.getString("ModuleName"));
                        moduleConfig.setmClientName(module.getString("ModuleClientName"));
                        moduleConfig.setmColor(module.getString("ModuleColor"));
                        moduleConfig.setmPriority(module.getString("ModulePriority"));

                        try {
                            // A missing or malformed IconID only leaves the icon fields unset; the
                            // module is still saved.
                            moduleConfig.setmIconURL(module.getJSONObject("IconID").getString("IconRemoteURL"));
                            moduleConfig.setmIconPath(AppUtils.getFilePath(0, true, AppUtils.getFileName(moduleConfig.getmIconURL())));
                            moduleConfig.setmIconName(module.getJSONObject("IconID").getString("IconName"));
                        }
                        catch(Exception e){
                            Logger.error(TAG,e);
                        }

                        //If Response Has TotalUnread
                        try{
                            if(module.has("TotalUnread")) {
                                // A TotalUnread value that is not a number is logged and the
                                // unread count is left as it was.
                                moduleConfig.setmUnread(Integer.parseInt(module.getString("TotalUnread")));
                            }
                        }
                        catch(Exception e) {
                            Logger.error(TAG,e);
                        }


                        try {
                            if(module.has("ImageUploadLimit")) {
                                // The upload limits are stored per module id in preferences; each
                                // one is optional and parsed as an int.
                                ApplicationLoader.getInstance().getPreferences().setImageUploadLimit(moduleConfig.getmModuleID(),Integer.parseInt(module.getString("ImageUploadLimit")));
                            }
                        }
                        catch(Exception e) {
                            Logger.error(TAG,e);
                        }

                        try {
                            if(module.has("VideoUploadLimit")) {
                                ApplicationLoader.getInstance().getPreferences().setVideoUploadLimit(moduleConfig.getmModuleID(),Integer.parseInt(module.getString("VideoUploadLimit")));
                            }
                        }
                        catch(Exception e) {
                            Logger.error(TAG,e);
                        }

                        try {
                            if(module.has("DocumentUploadLimit")) {
                                ApplicationLoader.getInstance().getPreferences().setDocumentUploadLimit(moduleConfig.getmModuleID(),Integer.parseInt(module.getString("DocumentUploadLimit")));
                            }
                        }
                        catch(Exception e) {
                            Logger.error(TAG,e);
                        }

                        try {
                            if(module.has("AudioUploadLimit")) {
                                ApplicationLoader.getInstance().getPreferences().setAudioUploadLimit(moduleConfig.getmModuleID(),Integer.parseInt(module.getString("AudioUploadLimit")));
                            }
                        }
                        catch(Exception e) {
                            Logger.error(TAG,e);
                        }


                        try {

                            // Missing keys get the defaults "", "false", "false" and "[]", and
                            // BroadcastTags that is null or empty also becomes "[]", so every
                            // stored row has a value in each of these columns.
                            if(module.has("TagTemplateType")) {
                                moduleConfig.setTagTemplateType(module.get("TagTemplateType") + "");
                            }
                            else {
                                moduleConfig.setTagTemplateType("");
                            }

                            if(module.has("IsTagListEnabled")) {
                                moduleConfig.setIsTagListEnabled(module.get("IsTagListEnabled") + "");
                            }
                            else {
                                moduleConfig.setIsTagListEnabled("false");
                            }

                            if(module.has("IsFilterEnabled")) {
                                moduleConfig.setIsFilterEnabled(module.get("IsFilterEnabled") + "");
                            }
                            else {
                                moduleConfig.setIsFilterEnabled("false");
                            }

                            if (module.has("BroadcastTags")) {
                                String tagString = module.get("BroadcastTags") + "";

                                if(tagString.equalsIgnoreCase("null") || tagString.equalsIgnoreCase("")) {
                                    tagString = "[]";
                                }

                                moduleConfig.setBroadcastTags(tagString);
                            } else {
                                moduleConfig.setBroadcastTags("[]");
                            }
                        }
                        catch(Exception e) {
                            Logger.error(TAG,e);
                        }

                        // Every module starts as a top-level entry with group id and group type
                        // "0"; only a GroupID or GroupType that is neither empty nor "null"
                        // replaces them. loadModulesFromDatabase lists only group "0" rows, so a
                        // grouped module shows up only inside its group.
                        moduleConfig.setGroup(false);
                        moduleConfig.setmGroupId("0");
                        try {
                            if (module.has("GroupID")) {
                                if (!TextUtils.isEmpty(module.getString("GroupID")) && !("" + module.get("GroupID")).equalsIgnoreCase("null")) {
                                    moduleConfig.setmGroupId(module.getString("GroupID"));
                                }
                            }
                        }
                        catch(Exception e) {
                            Logger.error(TAG,e);
                        }

                        try {
                            moduleConfig.setmGroupType("0");
                            if (module.has("GroupType")) {
                                if (!TextUtils.isEmpty(module.getString("GroupType")) && !("" + module.get("GroupType")).equalsIgnoreCase("null")) {
                                    moduleConfig.setmGroupType(module.getString("GroupType"));
                                }
                            }
                        }
                        catch(Exception e) {
                            Logger.error(TAG,e);
                        }

                        // Example: module "7" with group "3" and type "1" adds "7": "3##1" to the
                        // mapping that saveModuleMapping compares.
                        mappingJsonObject.addProperty(moduleConfig.getmModuleID(),moduleConfig.getmGroupId() + "##" + moduleConfig.getmGroupType());
                        saveModule(moduleConfig);
                    }

                    AppState.setModulesUpdated(true);

                    try {
                        if(mainObject.getJSONObject("meta").has("Groupings")) {
                            String hasGroupings = "" + mainObject.getJSONObject("meta").get("Groupings");

                            if(!hasGroupings.equalsIgnoreCase("") && !hasGroupings.equalsIgnoreCase("null")) {
                                JSONArray groupArray = mainObject.getJSONObject("meta").getJSONArray("Groupings");

                                for (int i = 0; i < groupArray.length(); i++) {
                                    JSONObject group = groupArray.getJSONObject(i);
                                    moduleConfig = new ModuleConfig();

                                    // Groups are saved as modules with a "G-" prefixed id, group
                                    // id "0" and the group flag set, so they load as top-level
                                    // tiles; removeEmptyGroups later drops any group with no
                                    // member rows.
                                    moduleConfig.setmModuleID("G-" + group.getString("GroupID"));
                                    moduleConfig.setmName(group.getString("GroupName"));
                                    moduleConfig.setmGroupType(group.getString("GroupType"));
                                    moduleConfig.setmClientName(group.getString("GroupName"));
                                    moduleConfig.setmPriority(group.getString("Priority"));
                                    // Unlike the module loop, a group without an IconID throws to
                                    // the catch below and ends the loop, so the remaining groups
                                    // are not saved.
                                    moduleConfig.setmIconURL(group.getJSONObject("IconID").getString("IconRemoteURL"));
                                    moduleConfig.setmIconPath(AppUtils.getFilePath(0, true, AppUtils.getFileName(moduleConfig.getmIconURL())));
                                    moduleConfig.setmIconName(group.getJSONObject("IconID").getString("IconName"));
                                    moduleConfig.setmGroupId("0");

                                    moduleConfig.setGroup(true);

                                    try {

                                        if(group.has("TagTemplateType")) {
                                            moduleConfig.setTagTemplateType(group.get("TagTemplateType") + "");
                                        }
                                        else {
                                            moduleConfig.setTagTemplateType("");
                                        }

                                        if(group.has("IsTagListEnabled")) {
                                            moduleConfig.setIsTagListEnabled(group.get("IsTagListEnabled") + "");
                                        }
                                        else {
                                            moduleConfig.setIsTagListEnabled("false");
                                        }

                                        if(group.has("IsFilterEnabled")) {
                                            moduleConfig.setIsFilterEnabled(group.get("IsFilterEnabled") + "");
                                        }
                                        else {
                                            moduleConfig.setIsFilterEnabled("false");
                                        }

                                        if (group.has("BroadcastTags")) {
                                            String tagString = group.get("BroadcastTags") + "";

                                            if(tagString.equalsIgnoreCase("null") || tagString.equalsIgnoreCase("")) {
                                                tagString = "[]";
                                            }

                                            moduleConfig.setBroadcastTags(tagString);
                                        } else {
                                            moduleConfig.setBroadcastTags("[]");
                                        }
                                    }
                                    catch(Exception e) {
                                        Logger.error(TAG,e);
                                    }

                                    saveModule(moduleConfig);
                                }
                            }
                        }

                    }
                    catch(Exception e) {
                        Logger.error(TAG,e);
                    }


                    try {
                        // The mapping comparison runs before the stored reply is replaced, and the
                        // reply is saved after the reload, so the next call's equality check at
                        // the top of this stage uses this reply.
                        saveModuleMapping(getActivity(),mappingJsonObject);

                        if(reloadModules) {
                            // Same three steps as loadCachedModules: read top-level rows, drop
                            // empty groups, then refresh or build the grid.
                            loadModulesFromDatabase();
                            removeEmptyGroups();
                            reloadModules(-786,null,null,false);
                        }

                        ApplicationLoader.getInstance().getPreferences().setModulesJson(result);
                    }
                    catch(Exception e) {
                        Logger.error(TAG,e);
                    }

                }
            }
            catch(Exception e) {
                Logger.error(TAG,e);
            }
        }
        catch(Exception e) {
            Logger.error(TAG,e);
        }
    }

    @Override
    public void onResume() {
        // Listeners are attached again and the banners reread every time the fragment resumes; the
        // item and scroll listeners are only attached once a module adapter exists.
        super.onResume();

        try {
            setupListeners();
            loadBannersFromDatabase();
        }
        catch(Exception e) {
            Logger.error(TAG,e);
        }
    }

    @Override
    public void onDestroyView() {
        // Removes the pending page turn so the task does not fire against the pager of a destroyed
        // view.
        handler.removeCallbacks(autoScrollTask);
        super.onDestroyView();
    }

    /**
     * Clears the stored selected-module position to -1 and opens the module at the tapped
     * position. A position outside the list throws, and the exception is logged.
     */
    public final void openModule(int position) {
        try {
            if (modules != null && modules.size() > 0) {
                ApplicationLoader.getInstance().getPreferences().setSelectedModulePosition(-1);
                ModuleConfig moduleConfig = modules.get(position);

                AppUtils.openModule(getActivity(),moduleConfig);
            }
        }
        catch(Exception e) {
            Logger.error(TAG,e);
        }
    }


    /**
     * Requests banners only when the network is available; offline, the pager keeps what the
     * database gave it. With loadedFromCache false, that is with no banners shown, both the banner
     * and loading containers are hidden until a reply is applied.
     */
    public final void loadBanners(final boolean loadedFromCache) {
        if (AppUtils.isNetworkAvailable()) {

            if (!loadedFromCache) {

                bannerContainer.setVisibility(View.GONE);
                loadingContainer.setVisibility(View.GONE);

            }

            JSONObject paramsObject = new JSONObject();

            ApiRequestTask api = new ApiRequestTask(getActivity(), false, getResources().getString(R.string.network_wait), paramsObject, "https://app.example/api/banners", 0, TAG);

            // Runs on the thread-pool executor where supported, so the banner and module requests
            // can proceed at the same time.
            if (ActivityNavigator.supportsParallelExecution()) {
                api.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
            } else {
                api.execute();
            }

            api.setResponseCallback(new ApiRequestTask.ResponseCallback() {
                @Override
                public void onResponse(String result) {
                    try {
                        // An invalid reply is dropped without a message, and the stored banners
                        // stay on screen.
                        if (AppUtils.isValidResponse(result)) {
                            handleBannerResponse(result, loadedFromCache);
                        }

                        if(progressWheel != null) {
                            progressWheel.setVisibility(View.GONE);
                        }

                    }
                    catch (Exception e) {
                        Logger.error(TAG, e);
                    }

                }
            });
        }
    }

    /**
     * Requests the module list for the current user only when the network is available. A fresh
     * load, flag false, hides the grid and empty view behind the progress wheel; a refresh leaves
     * the grid visible.
     */
    public final void loadModules(final boolean loadedFromCache) {
        if (AppUtils.isNetworkAvailable()) {
            JSONObject paramsObject = new JSONObject();

            if(!loadedFromCache) {
                progressWheel.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                moduleRecycler.setVisibility(View.GONE);
            }

            String API_URL = "https://app.example/api/modules/" + ApplicationLoader.getInstance().getPreferences().getUserId();

            ApiRequestTask api = new ApiRequestTask(getActivity(), false, getResources().getString(R.string.network_wait), paramsObject, API_URL, 0, TAG);

            if (ActivityNavigator.supportsParallelExecution()) {
                api.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
            } else {
                api.execute();
            }
            api.setResponseCallback(new ApiRequestTask.ResponseCallback() {
                @Override
                public void onResponse(String result) {
                    try {

                        if (AppUtils.isValidResponse(result)) {
                            handleModulesResponse(result, loadedFromCache);
                        } else {
                            // Errors are reported only for fresh loads, and the empty state
                            // appears only when no module list has ever been loaded; a failed
                            // refresh keeps the current grid without a message.
                            if (!loadedFromCache) {

                                if(modules == null) {
                                    showEmptyState();
                                }

                                ActivityNavigator.showMessage(getActivity(), AppUtils.getErrorMessage(result));
                            }
                        }

                        // The progress wheel is hidden after every reply, valid or not.
                        if(progressWheel != null) {
                            progressWheel.setVisibility(View.GONE);
                        }

                    } catch (Exception e) {
                        Logger.error(TAG, e);
                    }

                }
            });
        }
    }

    /**
     * Refills modules in place with the top-level rows, group id "0", ordered by priority and then
     * id. The existing list object is cleared and reused rather than replaced, and every entry is
     * set to the grid UI type.
     */
    public final void loadModulesFromDatabase() {
        try {

            ModuleConfig moduleConfig;
            Cursor cursor = getActivity().getContentResolver().query(ModuleUris.CONTENT_URI,null,"_module_group_id=?",new String[]{"0"},"_module_priority ASC, _module_id ASC");

            if(modules == null)
                modules = new ArrayList<>();

            if(modules != null && modules.size() > 0) {
                modules.clear();
            }

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                do {

                    moduleConfig = new ModuleConfig();

                    moduleConfig.setmModuleID(cursor.getString(cursor.getColumnIndex("_module_id")));
                    moduleConfig.setmIconURL(cursor.getString(cursor.getColumnIndex("_module_icon_url")));
                    moduleConfig.setmIconPath(cursor.getString(cursor.getColumnIndex("_module_icon_path")));
                    moduleConfig.setmColor(cursor.getString(cursor.getColumnIndex("_module_color")));
                    moduleConfig.setmClientName(cursor.getString(cursor.getColumnIndex("_module_client_name")));
                    moduleConfig.setmName(cursor.getString(cursor.getColumnIndex("_module_name")));
                    moduleConfig.setIsTagListEnabled(cursor.getString(cursor.getColumnIndex("_module_is_tag_list_enabled")));
                    moduleConfig.setIsFilterEnabled(cursor.getString(cursor.getColumnIndex("_module_is_filter_enabled")));
                    moduleConfig.setTagTemplateType(cursor.getString(cursor.getColumnIndex("_module_tag_template_type")));
                    moduleConfig.setBroadcastTags(cursor.getString(cursor.getColumnIndex("_module_broadcast_tags")));
                    moduleConfig.setmPriority(cursor.getString(cursor.getColumnIndex("_module_priority")));
                    moduleConfig.setmGroupId(cursor.getString(cursor.getColumnIndex("_module_group_id")));
                    moduleConfig.setmGroupType(cursor.getString(cursor.getColumnIndex("_module_group_type")));
                    // Rows written by saveModule hold "1" or "0"; "true" is also accepted as a
                    // group.
                    moduleConfig.setGroup(cursor.getString(cursor.getColumnIndex("_module_is_group")).equalsIgnoreCase("true") || cursor.getString(cursor.getColumnIndex("_module_is_group")).equalsIgnoreCase("1"));
                    // An unread value that is missing or not a number is logged and left unset,
                    // and reading goes on with the later rows.
                    try {
                        moduleConfig.setmUnread(Integer.parseInt(cursor.getString(cursor.getColumnIndex("_module_unread"))));
                    } catch (NumberFormatException e) {
                        Logger.error(TAG, e);
                    }
                    moduleConfig.setmUiType("GRID");

                    modules.add(moduleConfig);

                } while (cursor.moveToNext());
            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        catch(Exception e) {
            Logger.error(TAG,e);
        }
    }

    /**
     * Moves the pager one page forward with animation, or back to the first page after the last
     * one. Example: with four banners and current page 3, the next index 4 is not below 4, so page
     * 0 is shown. When called from AutoScrollTask, the removal below happens while the task is
     * running, before run decides whether to post again.
     */
    public final void showNextBanner() {
        try {
            currentBannerPage = bannerPager.getCurrentItem() + 1;

            if (currentBannerPage < banners.size()) {
                bannerPager.setCurrentItem(currentBannerPage,true);
            } else {
                bannerPager.setCurrentItem(0,true);
                handler.removeCallbacks(autoScrollTask);
            }
        }
        catch(Exception e) {
            Logger.error(TAG,e);
        }
    }

    /**
     * Sets every unread counter listed below to -1 in preferences. The writes run on the
     * background queue, so they can finish after the caller has moved on.
     */
    public final void resetUnreadCounts() {
        try {
            AppUtils.backgroundQueue.postRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        ApplicationLoader.getInstance().getPreferences().setBroadcastUnreadCount(-1);
                        ApplicationLoader.getInstance().getPreferences().setEventUnreadCount(-1);
                        ApplicationLoader.getInstance().getPreferences().setCommentUnreadCount(-1);
                        ApplicationLoader.getInstance().getPreferences().setPostUnreadCount(-1);
                        ApplicationLoader.getInstance().getPreferences().setImageUnreadCount(-1);
                        ApplicationLoader.getInstance().getPreferences().setVideoUnreadCount(-1);
                        ApplicationLoader.getInstance().getPreferences().setDocumentUnreadCount(-1);
                        ApplicationLoader.getInstance().getPreferences().setAudioUnreadCount(-1);
                        ApplicationLoader.getInstance().getPreferences().setBannerUnreadCount(-1);
                        ApplicationLoader.getInstance().getPreferences().setGroupUnreadCount(-1);
                        ApplicationLoader.getInstance().getPreferences().setModuleUnreadCount(-1);
                        ApplicationLoader.getInstance().getPreferences().setDashboardUnreadCount(-1);
                        ApplicationLoader.getInstance().getPreferences().setStatisticsUnreadCount(-1);
                        ApplicationLoader.getInstance().getPreferences().setTagUnreadCount(-1);
                        ApplicationLoader.getInstance().getPreferences().setFeedUnreadCount(-1);
                        ApplicationLoader.getInstance().getPreferences().setChatUnreadCount(-1);
                        ApplicationLoader.getInstance().getPreferences().setSurveyUnreadCount(-1);
                    }
                    catch(Exception e) {
                        Logger.error(TAG,e);
                    }
                }
            });
        }
        catch(Exception e) {
            Logger.error(TAG,e);
        }
    }


    /**
     * Rebuilds the grid from the database without the network, but only when a module reply has
     * been stored, meaning a previous handleModulesResponse completed its last stage.
     */
    public final void loadCachedModules() {
        try {
            if (!TextUtils.isEmpty(ApplicationLoader.getInstance().getPreferences().getModulesJson())) {
                loadModulesFromDatabase();
                removeEmptyGroups();
                reloadModules(-786,null,null,false);
            }
        }
        catch(Exception e) {
            Logger.error(TAG,e);
        }
    }

    public final void startAutoScroll() {
        // Posts the task once; each run posts the next one, so a single call starts the whole
        // chain.
        handler.postDelayed(autoScrollTask,autoScrollDelay);
    }

    /**
     * Advances the banner pager and reschedules itself, sharing the fragment's handler and delay.
     */
    public class AutoScrollTask implements Runnable {

        @Override
        public void run()
        {
            try {
                showNextBanner();
                // The chain stops only when the pager is at item 7 after the advance; any other
                // position schedules the next turn autoScrollDelay milliseconds later.
                if(bannerPager.getCurrentItem() != 7) {
                    handler.postDelayed(autoScrollTask, autoScrollDelay);
                }
                else {
                    handler.removeCallbacks(autoScrollTask);

                }
            }
            catch (Exception e) {
                Logger.error(TAG, e);
            }
        }
    }

}
