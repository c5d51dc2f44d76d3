/*
 * Shows one event-type item. From onCreate, readIntent finds the item, showItem fills the views
 * and markAsRead stores and reports the read state, in that order. A missing item closes the
 * screen before any view is filled. The item either comes whole in the intent or is looked up by
 * module and broadcast id, and from then on broadcastId and moduleId are taken from the item
 * itself. Back navigation also opens the parent list when the screen came from a notification.
 */
package com.application.ui.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.application.R;
import com.application.beans.Actions;
import com.application.beans.Universal;

import unnamed.ActivityNavigator;
import unnamed.AnalyticsTracker;
import unnamed.AppUtils;
import unnamed.AttemptsContract;
import unnamed.BaseActivity2;
import unnamed.BroadcastStats;
import unnamed.Logger;
import unnamed.NotificationFragment;

/**
 * Detail of an event item (type 13; conferences and interactive items use the same screen): title,
 * organiser and date, schedule, venue and description. Opened from a list with
 * {@code universal_object}, or with {@code id} and {@code moduleId} (notification, splash), when
 * the stored item is read. Opening it marks the item read.
 */
public class EventDetailActivity extends BaseActivity2 {

    public static final String TAG = EventDetailActivity.class.getSimpleName();

    public Toolbar toolbar;
    public ImageView backButton;
    public AppCompatTextView toolbarTitle, titleView, byView, scheduleView, venueView, descriptionView;
    public Universal universal;
    /**
     * These are first taken from the extras, then replaced by the item's own ids in readIntent;
     * category falls back to the module's category.
     */
    public String broadcastId, moduleId, category;
    public boolean isFromNotification;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);
        onContentViewSet();
        try {
            toolbar = findViewById(R.id.event_toolbar);
            setToolbar(toolbar);
            backButton = findViewById(R.id.event_back);
            toolbarTitle = findViewById(R.id.event_toolbar_title);
            titleView = findViewById(R.id.event_title);
            byView = findViewById(R.id.event_by);
            scheduleView = findViewById(R.id.event_schedule);
            venueView = findViewById(R.id.event_venue);
            descriptionView = findViewById(R.id.event_description);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            // Without an item nothing can be shown, so the screen finishes at once and showItem
            // and markAsRead are skipped.
            if (!readIntent()) {
                finish();
                ActivityNavigator.afterFinish(this);
                return;
            }
            showItem();
            markAsRead();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /** The item from the extras; false when there is none. */
    public final boolean readIntent() {
        Intent intent = getIntent();
        broadcastId = intent.getStringExtra("id");
        moduleId = intent.getStringExtra("moduleId");
        category = intent.getStringExtra("category");
        isFromNotification = intent.getBooleanExtra("isFromNotification", false);
        // A passed item wins over the ids; the stored copy is looked up only when both moduleId
        // and id are non-empty.
        if (intent.hasExtra("universal_object")) {
            universal = intent.getParcelableExtra("universal_object");
        } else if (!TextUtils.isEmpty(moduleId) && !TextUtils.isEmpty(broadcastId)) {
            universal = NotificationFragment.findContent(moduleId, broadcastId);
        }
        if (universal == null) {
            return false;
        }
        // The ids are overwritten from the item, so markAsRead and back navigation use the item's
        // ids even when the extras held others.
        broadcastId = universal.getBroadcastID();
        moduleId = universal.getModuleID();
        // An explicit category extra is kept; otherwise it is derived from the module id.
        if (TextUtils.isEmpty(category)) {
            category = AppUtils.getCategory(moduleId);
        }
        return true;
    }

    public final void showItem() {
        toolbarTitle.setText(AppUtils.getModuleName(moduleId));
        titleView.setText(universal.getTitle());
        String by = universal.getBy();
        // With an empty time, join gives only the formatted sent date, which shows in place of the
        // author when the item has none.
        String date = join(universal.getSentDate(), "");
        byView.setText(TextUtils.isEmpty(by) ? date : by);
        String start = join(universal.getStartDate(), universal.getStartTime());
        String end = join(universal.getEndDate(), universal.getEndTime());
        // Example: a start of "d1, 10:00" and an end of "d2" give "d1, 10:00 - d2"; without an end
        // only the start shows, and without a start the line is hidden even when an end exists.
        scheduleView.setText(TextUtils.isEmpty(end) ? start : start + " - " + end);
        scheduleView.setVisibility(TextUtils.isEmpty(start) ? View.GONE : View.VISIBLE);
        venueView.setText(universal.getVenue());
        venueView.setVisibility(TextUtils.isEmpty(universal.getVenue()) ? View.GONE : View.VISIBLE);
        descriptionView.setText(universal.getDescription());
    }

    /** "dd MMM yyyy" of a "yyyy-MM-dd" date, with the time after a comma; "" without a date. */
    public static String join(String date, String time) {
        // A null or empty date returns "", so callers can test the result with TextUtils.isEmpty.
        if (TextUtils.isEmpty(date)) return "";
        String day = AppUtils.formatDate(date);
        return TextUtils.isEmpty(time) ? day : day + ", " + time;
    }

    /** Stores the read flag and sends the read statistic (not for archived items). */
    public final void markAsRead() {
        try {
            // Archived items, and items whose current read value shouldReportRead rejects, are
            // left as they are: no update and no statistic.
            if (universal.getIsArchived() || !shouldReportRead(universal.getIsRead())) {
                return;
            }
            ContentValues values = new ContentValues();
            values.put("_isread", "true");
            // The read flag is stored on the matching module and broadcast row before the
            // statistic is sent; an exception in either step is logged.
            getContentResolver().update(AttemptsContract.CONTENT_URI, values, "_moduleid=? AND _broadcastid=?",
                    new String[]{moduleId, broadcastId});
            BroadcastStats.markBroadcastRead(broadcastId, moduleId, category, Actions.getInstance().getRead(), "");
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            AnalyticsTracker.trackScreen("Event Detail", this);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen first; the parent intent is started only when
        // the screen came from a notification.
        super.onBackPressed();
        try {
            if (isFromNotification) {
                startActivity(AppUtils.getParentIntent(this, category, moduleId, universal.getGroupType(),
                        universal.getGroupID(), universal.getTagID()));
            }
            ActivityNavigator.afterFinish(this);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }
}
