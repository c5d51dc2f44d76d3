/*
 * Builds a per-module read and unread summary for the manager dashboard. onCreate reads the module
 * id for the toolbar title, then calls loadReadUnread. That method parses the stored manager
 * dashboard JSON, counts each visible module's rows in the attempts content provider, and fills
 * the shared items list sorted by priority. bindRows then inflates one row per item. The two calls
 * must run in that order, and bindRows needs listLayout and emptyView to be found first.
 */
package com.application.ui.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.application.R;
import com.application.beans.ModuleTag;
import com.application.beans.ReadUnread;
import com.application.utils.ApplicationLoader;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.ActivityNavigator;
import unnamed.AppUtils;
import unnamed.AttemptsContract;
import unnamed.BaseActivity2;
import unnamed.Logger;

/**
 * The manager dashboard's "user activity" screen (extra moduleId, the dashboard's module, for the
 * title): for each module of the manager dashboard meta (Modules not hidden, by Priority) a
 * ReadUnread of the items the app holds: total, read, unread and completion percent.
 */
public class ExtendedReadUnreadDashboardActivity extends BaseActivity2 {
    public static final String TAG = ExtendedReadUnreadDashboardActivity.class.getSimpleName();
    /**
     * The default "0" stays when the starter passes no moduleId, and the id is used only for the
     * title.
     */
    public String moduleId = "0";
    /**
     * Shared between loadReadUnread, which fills it, and bindRows, which renders it.
     */
    public ArrayList<ReadUnread> items = new ArrayList<>();
    public LinearLayout listLayout;
    public AppCompatTextView emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extended_read_unread_dashboard);
        try {
            if (getIntent().hasExtra("moduleId"))
                moduleId = getIntent().getStringExtra("moduleId");
            AppCompatTextView title = findViewById(R.id.toolbar_title);
            title.setText(AppUtils.getModuleTitle(moduleId));
            ImageView back = findViewById(R.id.iv_toolbarNavigation);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            listLayout = findViewById(R.id.read_unread_list);
            emptyView = findViewById(R.id.read_unread_empty);
            // bindRows renders whatever loadReadUnread left in items, which is a partial list if
            // loading failed partway, because that failure is caught inside loadReadUnread.
            loadReadUnread();
            bindRows();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /** Counts the stored items of each module and how many of them are read ("true" or "1"). */
    public final void loadReadUnread() {
        try {
            // Clearing first means a second load replaces the list instead of appending
            // duplicates.
            items.clear();
            String json = ApplicationLoader.getInstance().getPreferences().getManagerDashboardJson();
            // An empty stored JSON becomes "{}", which has no Modules member, so modules is null,
            // the loop is skipped, and the empty view is shown.
            JsonArray modules = new JsonParser().parse(TextUtils.isEmpty(json) ? "{}" : json).getAsJsonObject().getAsJsonArray("Modules");
            for (int i = 0; modules != null && i < modules.size(); i++) {
                ModuleTag tag = new ModuleTag(modules.get(i).getAsJsonObject());
                // Only modules whose IsHidden equals "0" are counted; any other value, including
                // an empty one, skips the module.
                if (!tag.getIsHidden().equalsIgnoreCase("0"))
                    continue;
                int total = 0, read = 0;
                // Each returned row is one stored item of this module, and only the _isread column
                // is needed to count it.
                Cursor cursor = getContentResolver().query(AttemptsContract.CONTENT_URI, new String[]{"_isread"}, "_moduleid=?", new String[]{tag.getModuleID()}, null);
                while (cursor != null && cursor.moveToNext()) {
                    total++;
                    // Appending "" turns a null column into the text "null", which matches neither
                    // test and so counts as unread.
                    String isRead = cursor.getString(0) + "";
                    if (isRead.equalsIgnoreCase("true") || isRead.equals("1"))
                        read++;
                }
                if (cursor != null)
                    cursor.close();
                // Completion uses integer division, so 3 read out of 7 gives 300 / 7 = 42, and a
                // module with no items gets 0 instead of a division by zero.
                items.add(new ReadUnread(tag.getModuleID(), tag.getModuleID(), AppUtils.getModuleNameById(tag.getModuleID()), tag.getModuleClientName(),
                        String.valueOf(total), String.valueOf(read), String.valueOf(total - read),
                        String.valueOf(total == 0 ? 0 : read * 100 / total), AppUtils.toInt(tag.getPriority())));
            }
            // Ascending priority; the sort is stable, so modules with equal priority keep their
            // order from the meta.
            Collections.sort(items, (a, b) -> Integer.compare(a.getmPriority(), b.getmPriority()));
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /** One dashboard row per module: its name, completion, total, read and unread, and a read bar. */
    public final void bindRows() {
        // Clearing first lets bindRows be called again without doubling the rows.
        listLayout.removeAllViews();
        for (ReadUnread item : items) {
            View row = getLayoutInflater().inflate(R.layout.item_mgr_dashboard, listLayout, false);
            ((TextView) row.findViewById(R.id.mgr_dash_title)).setText(item.getmModuleClientName());
            ((TextView) row.findViewById(R.id.mgr_dash_by)).setText(getString(R.string.mgr_completion, item.getmCompletionPercent()));
            ((TextView) row.findViewById(R.id.mgr_dash_sent)).setText(item.getmTotalBroadcast());
            ((TextView) row.findViewById(R.id.mgr_dash_read)).setText(item.getmTotalRead());
            ((TextView) row.findViewById(R.id.mgr_dash_pending)).setText(item.getmTotalUnread());
            // These rows carry no in-progress count, so that part of the shared row layout is
            // hidden.
            row.findViewById(R.id.mgr_dash_in_progress_layout).setVisibility(View.GONE);
            ProgressBar bar = row.findViewById(R.id.mgr_dash_read_bar);
            // The bar's scale matches the completion percent, so a value of 42 fills 42 of 100.
            bar.setMax(100);
            bar.setProgress(AppUtils.toInt(item.getmCompletionPercent()));
            listLayout.addView(row);
        }
        // The empty view appears only when no visible module was found.
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The exit animation is applied after the activity has begun finishing.
        ActivityNavigator.applyExitTransition(this);
    }
}
