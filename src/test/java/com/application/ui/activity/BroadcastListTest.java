/*
 * Drives the content list screen of module 1 in Robolectric against a local BackendServer that is
 * started and logged in before each test and stopped after it. Most tests go through
 * openAnnouncements, which builds the activity and polls until the adapter, the laid-out rows and
 * three content-provider tables all hold their expected counts, so later assertions see a settled
 * screen. The tests then act on real views (clicks, text entry, the refresh listener) and check
 * the adapter, the intents started and the server's state and recorded requests. The static
 * helpers below are shared, and tapInList is also used by other test classes.
 */
package com.application.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.application.AppTestSupport;
import com.application.R;
import com.application.beans.Universal;
import com.application.utils.ApplicationLoader;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stub.BackendServer;
import stub.State;
import unnamed.AttemptsContract;
import unnamed.EntryUris;
import unnamed.TagContract;

/** A module's content list against the stand-in: load, pull to refresh, tag filter, search, comments. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastListTest {

    /**
     * A new server is started for each test in setUp and stopped in tearDown, so no test sees
     * another's server changes.
     */
    BackendServer server;

    @Before
    public void setUp() throws Exception {
        // The server must be running before logIn, which is handed that started server.
        server = AppTestSupport.startServer();
        AppTestSupport.logIn(server);
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.stop(server);
    }

    /** The list of module 1 as a module tile opens it, once its items are shown and stored. */
    BroadcastRecyclerActivity openAnnouncements() throws Exception {
        // All extras are strings; moduleId "1" is also the value the content-provider counts below
        // select on.
        Intent intent = new Intent(ApplicationLoader.getAppContext(), BroadcastRecyclerActivity.class)
                .putExtra("moduleId", "1").putExtra("title", "Announcements")
                .putExtra("IsFilterEnabled", "false").putExtra("IsTagListEnabled", "false");
        BroadcastRecyclerActivity activity = Robolectric.buildActivity(BroadcastRecyclerActivity.class, intent).setup().get();
        // Polls until the adapter holds 8 items, at least one row is laid out, and the three
        // tables hold 8, 3 and 8 rows for module 1. Waiting only for the adapter could return
        // before the stored rows exist, and later tests read those tables.
        AppTestSupport.await(() -> activity.mBroadcastAdapter.items.size() == 8 && activity.mRecyclerView.getChildCount() > 0
                && count(AttemptsContract.CONTENT_URI, "_moduleid=?", "1") == 8
                && count(EntryUris.CONTENT_URI, "moduleid=?", "1") == 3
                && count(TagContract.CONTENT_URI, "_mobcast_tag_module_id=?", "1") == 8);
        return activity;
    }

    @Test
    public void theListShowsTheModulesItemsNewestFirst() throws Exception {
        BroadcastRecyclerActivity activity = openAnnouncements();

        // The expected order runs 1008 down to 1001, so child 0 of the list is item 1008.
        assertEquals(List.of("1008", "1007", "1006", "1005", "1004", "1003", "1002", "1001"), ids(activity));
        assertEquals("Announcements", activity.mTitleView.getText().toString());
        TextView firstTitle = activity.mRecyclerView.getChildAt(0).findViewById(R.id.broadcast_title);
        assertEquals("Canteen menu update", firstTitle.getText().toString());
        // With items present the empty-state container must be GONE, not just invisible.
        assertEquals(View.GONE, activity.mEmptyContainer.getVisibility());
    }

    @Test
    public void anItemWithoutATimestampSortsAfterTheDatedOnes() {
        // A pure sort check with no activity or server involved.
        List<Universal> items = new ArrayList<>();
        for (String timestamp : new String[]{"100", "", "300", "200"}) {
            Universal item = new Universal();
            item.setUnixTimestamp(timestamp);
            items.add(item);
        }
        // Inputs 100, "", 300, 200 must come out 300, 200, 100, "": descending by timestamp, with
        // the blank one after every dated item.
        items.sort(new Universal.UniversalSort());
        List<String> order = new ArrayList<>();
        for (Universal item : items) order.add(item.getUnixTimestamp());
        assertEquals(List.of("300", "200", "100", ""), order);
    }

    @Test
    public void pullToRefreshShowsAnItemAddedOnTheServer() throws Exception {
        BroadcastRecyclerActivity activity = openAnnouncements();
        // A new module 1 item, id 1009, that is not in the list yet, so only the refresh can bring
        // it in.
        JsonObject added = JsonParser.parseString("{\"ModuleID\":\"1\",\"BroadcastID\":\"1009\",\"Type\":\"text\","
                + "\"Title\":\"Office closed on Friday\",\"Description\":\"Maintenance work.\",\"By\":\"Admin\","
                + "\"UnixTimestamp\":\"1715250000\",\"Priority\":\"1\",\"TagID\":\"103\",\"IsArchived\":\"0\",\"FileInfo\":[]}").getAsJsonObject();
        // The same lock guards server.state everywhere these tests change or read it while the
        // server runs.
        synchronized (server.state) {
            server.state.array("broadcasts").add(added);
        }

        // SwipeRefreshLayout keeps its listener in a private field, so reflection fetches it and
        // onRefresh is called directly, as a pull gesture would. If the library renames that
        // field, this lookup throws.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.mSwipeRefresh)).onRefresh();

        // The list must grow from 8 to 9 items, with 1009 first.
        AppTestSupport.await(() -> ids(activity).size() == 9);
        assertEquals("1009", ids(activity).get(0));
        // The refresh must have requested this exact path, so any change in how the newer-items
        // request is built breaks the match.
        assertTrue(server.state.requestsTo("/api/broadcast/posts/1/1001/1715157000/newer").size() > 0);
    }

    @Test
    public void aTagPickedInTheFilterNarrowsTheList() throws Exception {
        // This first open's result is discarded; it only fills the tag table before the second
        // open.
        openAnnouncements();
        BroadcastRecyclerActivity activity = openAnnouncements();

        // the tags the first visit stored show the filter button on the next; it starts the filter for result 1018
        assertEquals(View.VISIBLE, activity.mTagFilterButton.getVisibility());
        activity.mTagFilterButton.performClick();
        // The filter was started for a result, so the test rebuilds TagFilterActivity from the
        // recorded intent and later replays its result by hand.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1018, request.requestCode);
        TagFilterActivity filter = Robolectric.buildActivity(TagFilterActivity.class, request.intent).setup().get();
        // Three tag rows must be laid out before clickTag can find one by name.
        AppTestSupport.await(() -> filter.childRecyclerView.getChildCount() == 3);
        // "Clear all" is not drawn in the colour of its own (theme-coloured) background
        assertTrue(((ColorDrawable) filter.clearAllView.getBackground()).getColor() != filter.clearAllView.getCurrentTextColor());

        // Picking "Offers" and applying returns RESULT_OK with its tag id 103 in the tagFilter
        // list.
        clickTag(filter.childRecyclerView, "Offers");
        filter.applyView.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        Intent result = shadowOf(filter).getResultIntent();
        assertEquals(List.of("103"), result.getStringArrayListExtra("tagFilter"));

        // The result is delivered by hand and the main looper idled so the list update runs before
        // the asserts.
        shadowOf(activity).receiveResult(request.intent, shadowOf(filter).getResultCode(), result);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Only items 1008 and 1006 carry tag 103, and the button's view tag records the applied
        // filter id.
        assertEquals(List.of("1008", "1006"), ids(activity));
        assertEquals("103", activity.mTagFilterButton.getTag());
    }

    @Test
    public void searchFindsAnItemByTitleAndReportsNothingFound() throws Exception {
        BroadcastRecyclerActivity activity = openAnnouncements();

        // Search runs in its own activity, started without a request for a result.
        activity.mSearchButton.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();

        // Results are read right after setText with no wait, so this relies on the search running
        // synchronously on the text change.
        search.mSearchBox.getSearchEditText().setText("town hall");
        assertEquals(1, search.mResults.size());
        assertEquals("Quarterly town hall photos", search.mResults.get(0).getTitle());
        assertEquals(View.GONE, search.mEmptyView.getVisibility());

        // an announcement found opens its text detail screen
        search.mSearchBox.getSearchEditText().setText("welcome");
        // Here the test does wait, because clicking needs the result row to be laid out.
        AppTestSupport.await(() -> search.mResultList.getChildCount() == 1);
        search.mResultList.getChildAt(0).performClick();
        assertEquals(TextDetailActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());

        // A term with no match empties the results, shows the empty view and echoes the term in
        // its text.
        search.mSearchBox.getSearchEditText().setText("zebra");
        assertTrue(search.mResults.isEmpty());
        assertEquals(View.VISIBLE, search.mEmptyView.getVisibility());
        assertTrue(search.mEmptyView.getText().toString().contains("zebra"));
    }

    @Test
    public void aPostedCommentReachesTheServerAndTheListsCount() throws Exception {
        BroadcastRecyclerActivity activity = openAnnouncements();
        // Item 1001 is last in the list and may be off screen; scrolling and idling lay it out so
        // findViewHolderForAdapterPosition does not return null.
        int position = ids(activity).indexOf("1001");
        activity.mRecyclerView.scrollToPosition(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder row = activity.mRecyclerView.findViewHolderForAdapterPosition(position);
        TextView commentCount = row.itemView.findViewById(R.id.broadcast_comment_count);
        // The server data gives item 1001 two comments to start with.
        assertEquals("2 comments", commentCount.getText().toString());

        // Tapping the count loads those two comments into the activity's comment adapter.
        commentCount.performClick();
        assertEquals(2, activity.mCommentAdapter.getItemCount());
        activity.mCommentInput.setText("Great news");
        activity.mSendButton.performClick();

        // the comment is shown and the comment sync that follows the post has stored it
        AppTestSupport.await(() -> activity.mCommentAdapter.getItemCount() == 3 && count(EntryUris.CONTENT_URI, "broadcastid=?", "1001") == 3);
        // The server must store the posted comment under employee 1001 and item 1001.
        JsonObject stored;
        synchronized (server.state) {
            stored = server.state.find("comments", "Comment", "Great news");
        }
        assertEquals("1001", State.str(stored, "EmployeeID"));
        assertEquals("1001", State.str(stored, "BroadcastID"));
        // Both the adapter's item and the row as redrawn must show the new total of 3.
        assertEquals("3", activity.mBroadcastAdapter.items.get(position).getTotalBroadcastComments());
        RecyclerView.ViewHolder updated = activity.mRecyclerView.findViewHolderForAdapterPosition(position);
        assertEquals("3 comments", ((TextView) updated.itemView.findViewById(R.id.broadcast_comment_count)).getText().toString());
    }

    @Test
    public void theCategoryPickerReturnsTheTappedCategory() throws Exception {
        // The picker gets its choices as a String array extra, and tapping a row returns that
        // row's text.
        Intent intent = new Intent(ApplicationLoader.getAppContext(), SimpleRecyclerItemActivity.class)
                .putExtra("categoryArray", new String[]{"Brochures", "Price lists"});
        SimpleRecyclerItemActivity picker = Robolectric.buildActivity(SimpleRecyclerItemActivity.class, intent).setup().get();
        RecyclerView list = picker.findViewById(R.id.itemRecyclerView);
        AppTestSupport.await(() -> list.getChildCount() == 2);

        // The click goes to layout_item inside the second row, not to the row view itself.
        list.getChildAt(1).findViewById(R.id.layout_item).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("Price lists", shadowOf(picker).getResultIntent().getStringExtra("category"));
        // Picking a category also finishes the picker.
        assertTrue(picker.isFinishing());
    }

    @Test
    public void theSampleListShowsItsTwelveRows() throws Exception {
        // Built with no extras; the adapter reports 12 items even before layout, so only the text
        // check waits for a drawn child.
        SampleRecyclerActivity sample = Robolectric.buildActivity(SampleRecyclerActivity.class).setup().get();
        RecyclerView list = sample.findViewById(R.id.recyclerView);
        assertEquals(12, list.getAdapter().getItemCount());
        AppTestSupport.await(() -> list.getChildCount() > 0);
        assertEquals("Hello", ((TextView) list.getChildAt(0).findViewById(R.id.sample_item_one)).getText().toString());
    }

    /** Opens module moduleId's list under title, taps the row of broadcastId once it is shown and returns the list. */
    static BroadcastRecyclerActivity tapInList(String moduleId, String title, String broadcastId) throws Exception {
        // The same extras as openAnnouncements, for any module.
        Intent intent = new Intent(ApplicationLoader.getAppContext(), BroadcastRecyclerActivity.class)
                .putExtra("moduleId", moduleId).putExtra("title", title)
                .putExtra("IsFilterEnabled", "false").putExtra("IsTagListEnabled", "false");
        BroadcastRecyclerActivity list = Robolectric.buildActivity(BroadcastRecyclerActivity.class, intent).setup().get();
        // Waits for the id to appear rather than for a fixed count, so it works for a module of
        // any size.
        AppTestSupport.await(() -> ids(list).contains(broadcastId) && list.mRecyclerView.getChildCount() > 0);
        int position = ids(list).indexOf(broadcastId);
        list.mRecyclerView.scrollToPosition(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Clicks the whole row; callers read the detail intent it started from the returned
        // activity.
        list.mRecyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
        return list;
    }

    /**
     * Broadcast ids in adapter order, which may include items not on screen.
     */
    static List<String> ids(BroadcastRecyclerActivity activity) {
        List<String> ids = new ArrayList<>();
        for (Universal universal : activity.mBroadcastAdapter.items) ids.add(universal.getBroadcastID());
        return ids;
    }

    /**
     * Only laid-out children are searched, so a tag scrolled off screen counts as missing.
     */
    static void clickTag(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tagName = list.getChildAt(i).findViewById(R.id.tagName);
            if (tagName.getText().toString().equals(name)) {
                list.getChildAt(i).findViewById(R.id.tagcontainer).performClick();
                return;
            }
        }
        // Reached only when no laid-out row has the name, and fails with that name in the message.
        assertFalse("no tag " + name, true);
    }

    /**
     * Row count of a provider query with one selection argument; a null cursor counts as 0 instead
     * of throwing.
     */
    static int count(Uri uri, String selection, String arg) {
        try (Cursor cursor = ApplicationLoader.getAppContext().getContentResolver().query(uri, null, selection, new String[]{arg}, null)) {
            return cursor == null ? 0 : cursor.getCount();
        }
    }
}
