/*
 * Shows the user's notifications in a refreshable list backed by a local content provider table.
 * On view creation it wires the views and the swipe listener, then loadFromDatabase reads the rows
 * newest-first through populateNotifications into the shared notifications list, and either
 * showList or showEmptyView decides what is visible. A swipe runs fetchNotifications, and
 * saveNotifications stores the response by wiping the table and inserting each received entry,
 * after which the table is read back. Tapping an item marks it read in the list, the table and
 * BroadcastStats, then openContent picks a screen for the item's type and either opens stored
 * content or downloads it first and calls itself again.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.application.beans.CompletionListener;
import com.application.beans.MixPanel;
import com.application.beans.NotificationCenter;
import com.application.beans.Universal;
import com.application.R;
import com.application.ui.activity.MotherActivity;
import com.application.ui.view.ObservableRecyclerView;
import com.application.ui.view.ProgressWheel;
import com.application.ui.view.WrapLinearLayoutManager;
import com.application.utils.ApplicationLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the views and list state between lifecycle callbacks; notifications is the one list
 * indexed by adapter positions in click handling, markAsRead and openNotification, so positions
 * must stay in step with it.
 */
public class NotificationFragment extends BaseFragment implements FragmentCallback {

    /**
     * Used as the log tag and also handed to ApiRequestTask.
     */
    public static final String TAG = NotificationFragment.class.getSimpleName();
    public ObservableRecyclerView recyclerView;
    public NotificationAdapter adapter;
    public WrapLinearLayoutManager layoutManager;
    /**
     * Created on the first populateNotifications call and cleared rather than replaced on later
     * loads.
     */
    public ArrayList<NotificationCenter> notifications;
    public AppCompatTextView titleView;
    public LinearLayout emptyLayout;
    public SwipeRefreshLayout swipeRefreshLayout;
    public ProgressWheel progressWheel;
    /**
     * Set in initViews and again in onAttach, both times to the hosting activity.
     */
    public Context context;
    public ImageView headerImage;
    /**
     * Tap debounce state; previousClickTime starts at zero, so the first tap always passes because
     * the current time in milliseconds is far above 600.
     */
    public long lastClickTime, previousClickTime;

    /**
     * Steps run in order because setupListeners and loadFromDatabase use views found by initViews;
     * an exception in any step skips the rest but the inflated view is still returned.
     */
    @Override


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_mobcasts, container, false);
        try {
            initViews(rootView);
            bindToolbar(rootView);
            setupListeners();
            // Shows stored rows at once; no network request is made here, only a pull-to-refresh
            // starts one.
            loadFromDatabase();
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        return rootView;
    }

    /**
     * Sets a fixed toolbar title and hides the header image for this screen.
     */
    public final void bindToolbar(View rootView) {
        Toolbar toolbar;
        try {
            toolbar = rootView.findViewById(R.id.toolbar);
            titleView = rootView.findViewById(R.id.textView_toolbarText);
            titleView.setText("Notifications");
            headerImage = rootView.findViewById(R.id.headerImage);
            headerImage.setVisibility(View.GONE);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * context comes from getActivity, so this needs the fragment attached; the layout manager is
     * set here, before showList gives the list an adapter.
     */
    public final void initViews(View rootView) {
        try {
            FrameLayout frameLayout = rootView.findViewById(R.id.fl_mobcasts);
            swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout_mobcasts);
            recyclerView = rootView.findViewById(R.id.rv_mobcasts);
            emptyLayout = rootView.findViewById(R.id.ll_empty_view_mobcasts);
            progressWheel = rootView.findViewById(R.id.progress_wheel);
            context = getActivity();
            layoutManager = new WrapLinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
            // Must follow the swipeRefreshLayout lookup above, which it styles.
            setColorScheme();
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    public final void setupListeners() {
        try {
            setRefreshListener();
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * The refresh spinner cycles through these five colors in the given order.
     */
    public final void setColorScheme() {
        try {
            swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#FD3F1F"), Color.parseColor("#FFCD00"),
                    Color.parseColor("#8F46AD"), Color.parseColor("#02B86B"),
                    Color.parseColor("#008CED"));
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    public final void setRefreshListener() {
        try {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The spinner stays on until the response handler or the offline branch in
                    // fetchNotifications turns it off.
                    swipeRefreshLayout.setRefreshing(true);
                    requestRefresh();
                }
            });
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * A list that already has items is refreshed in place; with zero items, or before any load,
     * fetchNotifications(false) runs as a first load with the full-screen progress wheel.
     */
    public final void requestRefresh() {
        try {
            if (notifications != null && notifications.size() > 0) {
                fetchNotifications(true);
            } else {
                fetchNotifications(false);
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Offline, only the spinner is stopped and no message is shown; online, the request runs in
     * the background and onResponse restores the views.
     */
    public final void fetchNotifications(boolean isRefresh) {
        try {
            if (AppUtils.isConnected()) {
                if (!isRefresh) {
                    // Only a first load swaps the list for the progress wheel; a refresh keeps the
                    // current list visible under the spinner.
                    progressWheel.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
                // The request path ends with the user id kept in preferences, so the server
                // returns that user's entries.
                String url = "https://notifications.example/api/notifications/" + ApplicationLoader.getInstance().getPreferences().getUserId();
                ApiRequestTask task = new ApiRequestTask(getActivity(), false, getResources().getString(R.string.please_wait), null, url, 0, TAG);
                // On supported API levels the task runs on the shared thread pool, so it is not
                // queued behind other AsyncTasks on the serial default executor.
                if(ActivityNavigator.isApiSupported()){
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
                } else {
                    task.execute();
                }
                task.setResponseCallback(new ApiRequestTask.ResponseCallback() {
                    @Override
                    public void onResponse(String httpResponse) {
                        try {
                            // On success the table is replaced and then read back, so the list
                            // shows exactly what was stored, ordered by the parsed timestamp
                            // column.
                            if (AppUtils.isSuccessResponse(httpResponse)) {
                                saveNotifications(httpResponse);
                                if (!isRefresh) {
                                    loadFromDatabase();
                                    progressWheel.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                } else {
                                    if (isRefresh) {
                                        loadFromDatabase();
                                    }
                                }
                            }
                            // An error message is shown whenever the response carries one, whether
                            // or not the success check passed.
                            if (!TextUtils.isEmpty(AppUtils.getErrorMessage(httpResponse))) {
                                ActivityNavigator.showToast(getActivity(), AppUtils.getErrorMessage(httpResponse));
                            }
                            // Runs after both success and failure, so the loading state always
                            // ends once a response arrives.
                            progressWheel.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            swipeRefreshLayout.setRefreshing(false);
                        } catch (Exception e) {
                            Logger.error(TAG, e);
                        }
                    }
                });
            } else {
                swipeRefreshLayout.setRefreshing(false);
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Returns true only when at least one row was turned into an item; a missing activity, an
     * empty table or rows that all fail to parse give false. Sorting descending on the parsed
     * timestamp puts the newest first, which the date header logic in populateNotifications relies
     * on.
     */
    public final boolean loadFromDatabase() {
        try {
            if (getActivity() != null) {
                Cursor cursor = getActivity().getContentResolver().query(NotificationContract.CONTENT_URI, null, null, null, "_notification_timestamp_ DESC");
                // An empty table shows the empty layout; if rows exist but none parse, neither the
                // list nor the empty layout changes visibility.
                if (cursor != null && cursor.getCount() > 0) {
                    populateNotifications(cursor);
                    if (notifications.size() > 0) {
                        showList();
                        if (cursor != null) {
                            cursor.close();
                        }
                        return true;
                    } else {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } else {
                    if (cursor != null) {
                        cursor.close();
                    }
                    showEmptyView();
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        return false;
    }

    /**
     * Replaces the whole table with the response, so entries missing from it disappear locally and
     * each row's read flag becomes the server's IsRead value.
     */
    public void saveNotifications(String response) {
        try {
            if (AppUtils.isSuccessResponse(response)) {
                JSONObject jsonMain = new JSONObject(response);
                try {
                    // A missing data array is logged and leaves the table untouched, but the
                    // unread count below is still recomputed.
                    JSONArray jsonArray = jsonMain.getJSONArray("data");
                    try {
                        // The table is cleared before inserting; if any entry fails on a required
                        // field, the catch below ends the loop and the table keeps only the rows
                        // inserted up to that point.
                        getActivity().getContentResolver().delete(NotificationContract.CONTENT_URI, null, null);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            ContentValues contentValues = new ContentValues();
                            // getString throws when a key is missing, so each of these fields is
                            // required for the entry and for all entries after it.
                            contentValues.put("_notification_id", jsonObject.getString("EntryID"));
                            contentValues.put("_notification_employee_id", jsonObject.getString("EmployeeID"));
                            contentValues.put("_notification_title", jsonObject.getString("Title"));
                            contentValues.put("_notification_message", jsonObject.getString("Message"));
                            contentValues.put("_notification_broadcast_id", jsonObject.getString("BroadcastID"));
                            contentValues.put("_notification_is_read", jsonObject.getString("IsRead"));
                            contentValues.put("_notification_timestamp", jsonObject.getString("CustomTimezoneTimestamp"));
                            contentValues.put("_notification_type", jsonObject.getJSONObject("TypeID").getString("TypeName"));
                            // Holds the parsed value of the same text timestamp; it drives
                            // sorting, formatted times and date headers, while the text column
                            // feeds the split in populateNotifications.
                            contentValues.put("_notification_timestamp_", AppUtils.parseTimestamp(jsonObject.getString("CustomTimezoneTimestamp")));
                            // Module fields are optional: without a ModuleID object the row is
                            // still inserted, and fields put before a missing key stay in the row.
                            try {
                                contentValues.put("_notification_module_id", jsonObject.getJSONObject("ModuleID").getString("ModuleID"));
                                contentValues.put("_notification_module_name", jsonObject.getJSONObject("ModuleID").getString("ModuleName"));
                                contentValues.put("_notification_module_clientname", jsonObject.getJSONObject("ModuleID").getString("ModuleClientName"));
                            } catch (Exception e) {
                                Logger.error(TAG, e);
                            }
                            try {
                                // Checked with has(), so an absent key leaves the column unset
                                // instead of logging an error.
                                if (jsonObject.has("DisplayModuleName")) {
                                    contentValues.put("_notification_display_module_name", jsonObject.getString("DisplayModuleName"));
                                }
                            } catch (Exception e) {
                                Logger.error(TAG, e);
                            }
                            try {
                                if (jsonObject.has("TagHierarchy")) {
                                    // The column name must match the one looked up in
                                    // populateNotifications exactly as spelled.
                                    contentValues.put("_notification_display_tag_ierarchy", jsonObject.getString("TagHierarchy"));
                                }
                            } catch (Exception e) {
                                Logger.error(TAG, e);
                            }
                            getActivity().getContentResolver().insert(NotificationContract.CONTENT_URI, contentValues);
                        }
                    } catch (Exception e) {
                        Logger.error(TAG, e);
                    }
                } catch (Exception e) {
                    Logger.error(TAG, e);
                }
                // Counted from the stored table after any success response and saved to
                // preferences for use elsewhere.
                int count = AppUtils.getUnreadNotificationCount(ApplicationLoader.getInstance());
                ApplicationLoader.getInstance().getPreferences().setNotificationCount(count);
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Expects a cursor with at least one row, which loadFromDatabase checks, because the loop
     * reads the first row before testing moveToNext. getColumnIndex gives -1 for an absent column,
     * and each row builds one item; an exception in a row ends the loop, keeping the rows already
     * added.
     */
    public final void populateNotifications(Cursor cursor) {
        try {
            int KEY_NOTIFICATION_ID = cursor.getColumnIndex("_notification_id");
            int KEY_NOTIFICATION_MODULEID = cursor.getColumnIndex("_notification_module_id");
            int KEY_NOTIFICATION_BROADCASTID = cursor.getColumnIndex("_notification_broadcast_id");
            int KEY_NOTIFICATION_DISPLAYMODULE_NAME = cursor.getColumnIndex("_notification_display_module_name");
            int KEY_NOTIFICATION_DISPLAYTAG_HIERARCHY = cursor.getColumnIndex("_notification_display_tag_ierarchy");
            int KEY_NOTIFICATION_TYPE = cursor.getColumnIndex("_notification_type");
            int KEY_NOTIFICATION_TIME = cursor.getColumnIndex("_notification_timestamp");
            int KEY_NOTIFICATION_TIME_LONG = cursor.getColumnIndex("_notification_timestamp_");
            int KEY_NOTIFICATION_TITLE = cursor.getColumnIndex("_notification_title");
            int KEY_NOTIFICATION_MESSAGE = cursor.getColumnIndex("_notification_message");
            int KEY_NOTIFICATION_ISREAD = cursor.getColumnIndex("_notification_is_read");
            int KEY_NOTIFICATION_MODULE_NAME = cursor.getColumnIndex("_notification_module_name");
            int KEY_NOTIFICATION_MODULE_FILTER = cursor.getColumnIndex("_notification_module_clientname");
            // Reusing the list keeps the same object for the adapter, which also gets it again
            // through setNotifications in showList.
            if (notifications == null) {
                notifications = new ArrayList<>();
            } else {
                notifications.clear();
            }
            cursor.moveToFirst();
            int i = 0;
            // Behaves as a do-while: the current row is read, then moveToNext decides whether to
            // go on.
            while (true) {
                try {
                    NotificationCenter notification = new NotificationCenter();
                    notification.setmId(cursor.getString(KEY_NOTIFICATION_ID));
                    notification.setmModuleId(cursor.getString(KEY_NOTIFICATION_MODULEID));
                    notification.setmBroadcastId(cursor.getString(KEY_NOTIFICATION_BROADCASTID));
                    notification.setmDisplayModuleName(cursor.getString(KEY_NOTIFICATION_DISPLAYMODULE_NAME));
                    notification.setmTagHierarchy(cursor.getString(KEY_NOTIFICATION_DISPLAYTAG_HIERARCHY));
                    notification.setmType(AppUtils.getTypeFromName(cursor.getString(KEY_NOTIFICATION_TYPE)));
                    // The parsed timestamp is stored as text and parsed back to a long; a
                    // non-numeric value throws and ends the loop.
                    notification.setmTimeStamp(cursor.getString(KEY_NOTIFICATION_TIME_LONG));
                    notification.setmTime(AppUtils.formatTime(Long.parseLong(cursor.getString(KEY_NOTIFICATION_TIME_LONG))));
                    String timezonetime = cursor.getString(KEY_NOTIFICATION_TIME);
                    // A null value becomes the text "null", which contains no space, so the
                    // new-style time stays unset for that item.
                    timezonetime = "" + timezonetime;
                    String[] datetime;
                    // Splits on spaces and uses the first two parts as date and time; a value "A B
                    // C" gives date "A" and time "B" and drops "C".
                    if (!TextUtils.isEmpty(timezonetime) && timezonetime.contains(" ")) {
                        datetime = timezonetime.split(" ");
                        notification.setmTimeNew(AppUtils.formatDateTime(datetime[0], datetime[1]));
                    }
                    notification.setmTitle(cursor.getString(KEY_NOTIFICATION_TITLE));
                    notification.setmMessage(cursor.getString(KEY_NOTIFICATION_MESSAGE));
                    notification.setmModuleName(cursor.getString(KEY_NOTIFICATION_MODULE_NAME));
                    notification.setmModuleClientName(cursor.getString(KEY_NOTIFICATION_MODULE_FILTER));
                    // Read state is stored as text and only a case-insensitive "true" counts as
                    // read; a null value throws and ends the loop.
                    notification.setRead(cursor.getString(KEY_NOTIFICATION_ISREAD).equalsIgnoreCase("true"));
                    // a date header is shown on the first item of each day
                    try {
                        // i counts the items already added, so notifications.get(i - 1) is the one
                        // just before; two items on one day followed by one from the previous day
                        // give headers on the first and third only.
                        if (i == 0) {
                            notification.setmHeader(AppUtils.getDateHeader(Long.parseLong(notification.getmTimeStamp())));
                        } else {
                            if (!AppUtils.getDateHeader(Long.parseLong(notifications.get(i - 1).getmTimeStamp())).equalsIgnoreCase(AppUtils.getDateHeader(Long.parseLong(notification.getmTimeStamp())))) {
                                notification.setmHeader(AppUtils.getDateHeader(Long.parseLong(notification.getmTimeStamp())));
                            }
                        }
                    } catch (Exception e) {
                        Logger.error(TAG, e);
                    }
                    notifications.add(notification);
                    i++;
                    // moveToNext returns false after the last row, ending the loop.
                    if (!cursor.moveToNext()) {
                        break;
                    }
                } catch (Exception e) {
                    // A row failure stops the loop; rows added before it stay in the list.
                    Logger.error(TAG, e);
                    break;
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * The adapter is built once; later calls push the list again and notify through
     * recyclerView.getAdapter() so the outer wrapper, when present, sees the change.
     */
    public final void showList() {
        try {
            if (adapter == null) {
                adapter = new NotificationAdapter(context, notifications);
                recyclerView.setItemAnimator(new ListItemAnimator());
                recyclerView.setHasFixedSize(false);
                // On supported API levels the adapter is wrapped for a header and then for item
                // animations; otherwise it is set directly.
                if(ActivityNavigator.isApiSupported()){
                    HeaderAdapterWrapper headerAdapterWrapper = new HeaderAdapterWrapper(adapter);
                    AnimationAdapterWrapper animationAdapterWrapper = new AnimationAdapterWrapper(headerAdapterWrapper);
                    recyclerView.setAdapter(animationAdapterWrapper);
                } else {
                    recyclerView.setAdapter(adapter);
                }
            } else {
                adapter.setNotifications(notifications);
                recyclerView.getAdapter().notifyDataSetChanged();
            }
            recyclerView.setVisibility(View.VISIBLE);
            progressWheel.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            // Set on every call; each call replaces the adapter's previous listener.
            setItemClickListener();
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Leaves the progress wheel as it was; the success path of fetchNotifications hides it
     * separately.
     */
    public final void showEmptyView() {
        try {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    public final void setItemClickListener() {
        try {
            if (adapter != null) {
                adapter.setOnItemClickListener(new NotificationAdapter.NotificationClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // ignore taps that follow the previous one within 600 ms
                        try {
                            // With taps at 1000 and 1400 ms the gap is 400, so the second returns
                            // early and previousClickTime stays 1000; a tap at 1700 gives 700 and
                            // passes.
                            lastClickTime = System.currentTimeMillis();
                            if (lastClickTime - previousClickTime < 600) {
                                return;
                            }
                            previousClickTime = lastClickTime;
                        } catch (Exception e) {
                            Logger.error(TAG, e);
                        }
                        try {
                            // Only taps on the item root are handled; other view ids do nothing.
                            switch (view.getId()) {
                                case R.id.rl_notification_item:
                                    BroadcastStats.busy = false;
                                    // A position of -1 opens nothing and redraws the whole list
                                    // instead.
                                    if (position != -1) {
                                        // Marking read first means openNotification passes a read
                                        // state of true to openContent.
                                        markAsRead(position, true);
                                        openNotification(position);
                                    } else {
                                        if (adapter != null) {
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                    break;
                            }
                        } catch (Exception e) {
                            Logger.error(TAG, e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = (Context) getActivity();
        FragmentHost host = (FragmentHost) context;
        ((MotherActivity) context).activeFragment = this;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the table each time the fragment returns to the foreground, so the list
        // matches the stored rows.
        loadFromDatabase();
    }

    /**
     * Only an unread item is updated, in memory, in the table row matching its id, in the adapter
     * and in BroadcastStats; the analytics event is sent on every call, read or not.
     */
    public final void markAsRead(int position, boolean shouldSave) {
        try {
            if (!notifications.get(position).isRead()) {
                notifications.get(position).setRead(true);
                ContentValues values = new ContentValues();
                values.put("_notification_is_read", "true");
                // The row is matched by notification id, so every stored row with that id is
                // marked read.
                getActivity().getContentResolver().update(NotificationContract.CONTENT_URI, values, "_notification_id=?", new String[]{notifications.get(position).getmId()});
                notifyAdapter(position, true);
                BroadcastStats.markNotificationRead(notifications.get(position).getmId());
            }
            if (MixPanel.getInstance() != null) {
                MixPanel.getInstance().actionPerformed("Notification Clicked", null, null, null, "",
                        null, null, null, null, null,
                        null, null, notifications.get(position).getmTitle(), AppUtils.getModuleName(notifications.get(position).getmModuleId()), null);
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Reads every field from the item at position, so position must be valid in notifications;
     * comingFrom is passed as 3.
     */
    public final void openNotification(int position) {
        openContent(getActivity(), notifications.get(position).getmModuleId(), notifications.get(position).getmBroadcastId(),
                notifications.get(position).getmType(),notifications.get(position).getmTitle(), notifications.get(position).getmModuleName(), notifications.get(position).isRead(), 3);
    }

    /**
     * Static so the download callback below can call it again with the received content. A null
     * intent for the type opens nothing; otherwise the attempts table decides the outcome: no
     * stored row means download first, an empty expiry means open, and a stored expiry opens only
     * when it is 0 or later than now.
     */
    public static void openContent(final Activity context, String stringMODULEID, String stringBROADCASTID,int type,String  title, String  mstringMODULENAME, boolean appOpenStatus, final int comingFrom) {
        Intent intent = null;
        try {
            boolean shouldOpenContent = true;
            intent = AppUtils.getIntentForType(context, type);
            if (intent != null) {
                // stringMODULEID must be numeric; otherwise parseInt throws, the outer catch logs
                // it and nothing opens.
                intent.putExtra("category", AppUtils.getCategory(AppUtils.getModuleType(Integer.parseInt(stringMODULEID))));
                intent.putExtra("moduleId", stringMODULEID);
                intent.putExtra("id", stringBROADCASTID);
                intent.putExtra("comingfrom", comingFrom);
                // 0: not stored locally yet, 1: open, 2: expired
                int mType;
                Universal universal = findContent(stringMODULEID, stringBROADCASTID);
                if (universal == null) {
                    mType = 0;
                } else if (!TextUtils.isEmpty(universal.getContentExpiry())) {
                    // An expiry of 0 or a time later than now opens the content; any earlier
                    // nonzero time marks it expired, shows a toast and opens nothing.
                    if (Long.parseLong(universal.getContentExpiry()) == 0 || Long.parseLong(universal.getContentExpiry()) > System.currentTimeMillis()) {
                        mType = 1;
                    } else {
                        mType = 2;
                        ActivityNavigator.showToast(context, title + " has content expired!");
                        AppUtils.dismissProgressDialog();
                    }
                    Logger.debug(TAG, " mType:" + mType + " " + type);
                    // For the module named Birthday the intent is rebuilt for type 19, with the
                    // extras of the first intent copied in, and it opens even when expired.
                    if (mstringMODULENAME.equalsIgnoreCase("Birthday")) {
                        intent = AppUtils.getIntentForType(context, 19).putExtras(intent);
                        mType = 1;
                    }
                    // Blocks only when some attempts exist, the limit is nonzero and the count has
                    // reached it; count 3 with limit 3 shows the toast, while limit 0 never
                    // blocks.
                    if (Integer.parseInt(universal.getAttemptCount()) > 0 && Integer.parseInt(universal.getAttemptLimit()) != 0 && Integer.parseInt(universal.getAttemptCount()) >= Integer.parseInt(universal.getAttemptLimit())) {
                        ActivityNavigator.showToast(context, "You already attempted " + universal.getAttemptCount() + " from Attempt Limit " + universal.getAttemptLimit());
                        shouldOpenContent = false;
                    }
                } else {
                    // A stored row with no expiry opens directly.
                    mType = 1;
                }
                // mType 1 is reached only when a stored universal was found, so universal is
                // non-null inside this branch; shouldOpenContent is consulted only for types 10
                // and 33.
                if (mType == 1) {
                    if (type == 10) {
                        if (shouldOpenContent) {
                            intent.putExtra("category", "feedback_module");
                        } else {
                            return;
                        }
                    }
                    if (type == 33) {
                        if (shouldOpenContent) {
                            // Passes the stored question list and starts at the first question,
                            // along with the parent broadcast and module ids.
                            intent.putParcelableArrayListExtra("course", universal.getmArrayListQuestions());
                            intent.putExtra("position", 0);
                            intent.putExtra("parentBroadcastId", universal.getBroadcastID());
                            intent.putExtra("ModuleID", universal.getModuleID());
                        } else {
                            return;
                        }
                    }
                    // Reads back the same ids that were put into the intent above.
                    String MODULEID = intent.getStringExtra("moduleId");
                    String BROADCASTID = intent.getStringExtra("id");
                    Logger.debug(TAG, " stringMODULEID: " + MODULEID + " stringBROADCASTID: " + BROADCASTID);
                    final Intent finalIntent = intent;
                    // Content launches only when exactly one stored item matches; none shows a
                    // toast, and more than one only dismisses the progress dialog.
                    MediaUniversalRepository.getInstance().queryUniversals(context, false, MODULEID, BROADCASTID, "", new String[]{""}, "", "", false, "Preparing content...", new CompletionListener() {
                        @Override
                        public void onCompleteAction(ArrayList<Universal> constructedUniversals, int RequestCode, int MODULE_TYPE, boolean isCategory) {
                            AppUtils.dismissProgressDialog();
                            if (constructedUniversals.size() == 0) {
                                Toast.makeText(context, "No content found", Toast.LENGTH_SHORT).show();
                            } else {
                                if (constructedUniversals.size() == 1) {
                                    AppUtils.launchContent(context, finalIntent, constructedUniversals.get(0), RequestCode);
                                }
                            }
                        }
                    });
                } else {
                    // Content not stored yet is requested from the server; an expired item (mType
                    // 2) reaches neither branch and nothing opens.
                    if (mType == 0) {
                        boolean download = true;
                        BroadcastManager.getInstance().loadBroadcasts(context, String.valueOf(stringMODULEID), stringBROADCASTID, "0", "", "", download, "", "", true, "Syncing requested content...", new CompletionListener() {
                            @Override
                            public void onCompleteAction(ArrayList<Universal> tempBroadcasts, int RequestCode, int MODULE_TYPE, boolean isCategory) {
                                AppUtils.dismissProgressDialog();
                                if (tempBroadcasts.size() == 0) {
                                    Toast.makeText(context, "No content received", Toast.LENGTH_SHORT).show();
                                } else {
                                    if (tempBroadcasts.size() == 1) {
                                        // Calls this method again with the received item's ids,
                                        // type and module name, so the checks above run for it;
                                        // comingFrom stays 3.
                                        NotificationFragment.openContent(context, tempBroadcasts.get(0).getModuleID(), tempBroadcasts.get(0).getBroadcastID(), AppUtils.getTypeFromName(tempBroadcasts.get(0).getType()),
                                                tempBroadcasts.get(0).getTitle(),
                                                AppUtils.getModuleName(tempBroadcasts.get(0).getModuleID()), false, 3);
                                    }

                                }
                            }
                        }, true, appOpenStatus);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception along the way, such as a failed number parse, is logged and nothing
            // opens.
            Logger.error(TAG, e);
        }
    }

    /**
     * Returns the first item built from attempts rows matching both ids, or null when there is no
     * row, nothing is built or an exception occurs.
     */
    public static Universal findContent(String moduleId, String broadcastId) {
        Universal universal = null;
        try {
            Cursor cursor = ApplicationLoader.getAppContext().getContentResolver().query(AttemptsContract.CONTENT_URI, null, "_moduleid=? AND _broadcastid=?", new String[]{moduleId, broadcastId}, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                ArrayList<Universal> universals;
                universals = Universal.retrieveFromDatabase(cursor);
                if (universals.size() > 0) {
                    universal = universals.get(0);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        return universal;
    }

    /**
     * Posts to a Handler on the calling thread's looper, so the adapter is notified after the
     * current click handling finishes. A valid position with read status redraws that item, -1
     * with read status redraws the whole range, a position above 0 without read status removes
     * that item, and -1 without read status redraws everything when the list is not empty.
     */
    public final void notifyAdapter(final int position, final boolean readStatus) {
        try {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (position != -1 && readStatus) {
                            // The count comes from the adapter set on the view, which may be a
                            // wrapper; markAsRead(2) lands here and redraws item 2.
                            if (recyclerView.getAdapter().getItemCount() >= position) {
                                recyclerView.getAdapter().notifyItemChanged(position);
                            }
                        } else if (position == -1 && readStatus) {
                            recyclerView.getAdapter().notifyItemRangeChanged(0, adapter.getItemCount());
                        } else if (position != -1 && !readStatus) {
                            // Position 0 is never removed by this branch.
                            if ((recyclerView.getAdapter().getItemCount() >= position) && (position > 0)) {
                                recyclerView.getAdapter().notifyItemRemoved(position);
                            }
                        } else if (adapter.getItemCount() <= 0) {
                        } else {
                            recyclerView.getAdapter().notifyItemRangeChanged(0, adapter.getItemCount());
                        }
                    } catch (Exception e) {
                        Logger.error(TAG, e);
                    }
                }
            });
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }
}
