/*
 * Drives the manager-facing screens through Robolectric against a local BackendServer. Each test
 * builds real activities from the intents that earlier screens started, waits for their network
 * work with AppTestSupport.await, and then checks both what is rendered and what the server
 * recorded in its State. setUp must log in and store the module list and dashboard meta before any
 * screen opens, because the activities read their configuration from AppPreferences. Dashboard
 * tests first seed read statistics into the server state, then filter with spinners and wait on
 * counted stats requests and a quiet period. The helpers at the end read only the RecyclerView
 * rows that are currently attached, so assertions see just what is laid out.
 */
package com.application.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.application.AppTestSupport;
import com.application.R;
import com.application.beans.ModuleConfig;
import com.application.beans.ReadUnread;
import com.application.beans.Universal;
import com.application.ui.charts.BarChartActivity;
import com.application.ui.charts.BarChartActivityMultiDataset;
import com.application.utils.AppPreferences;
import com.application.utils.ApplicationLoader;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stub.BackendServer;
import stub.State;
import unnamed.AppUtils;
import unnamed.AttemptsContract;
import unnamed.ChartView;
import unnamed.SalesAssistContract;
import unnamed.TagContract;

/**
 * Manager dashboard, charts, leaderboard, product library and sales assist against the stand-in,
 * logged in as asha (1001, Sales, Manager).
 */
@RunWith(RobolectricTestRunner.class)
public class ManagementTest {

    /**
     * Recreated for each test by setUp and stopped in tearDown, so one test's recorded requests,
     * reminders or unlock requests never carry into the next.
     */
    BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        // Login must come before storeModules, because the preferences it returns are where the
        // module data is written.
        AppPreferences preferences = AppTestSupport.logIn(server);
        // what the home screen keeps from its modules request: modules, action ids, the dashboard meta
        JSONObject meta = AppTestSupport.storeModules(preferences);
        // The dashboard screen reads its configuration from this preference, so it must be set
        // before openDashboard builds the activity.
        preferences.setManagerDashboard(meta.getJSONObject("ManagerDashboard").toString());
        // Granted up front so the download tests can write the fetched files to external storage
        // before a viewer opens them.
        shadowOf(ApplicationLoader.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.stop(server);
    }

    @Test
    public void theManagerDashboardShowsTheStandInsStatsAndAFilterChangesThem() throws Exception {
        ManagerDashboardActivity dashboard = openDashboard();
        // The tab titles come from the stored dashboard meta rather than from any request made
        // here.
        assertEquals(List.of("Announcements", "Courses"), List.of(dashboard.tabLayout.getTabAt(0).getText().toString(),
                dashboard.tabLayout.getTabAt(1).getText().toString()));
        // Index 0 is a "Select Team" placeholder, so the spinner positions used below are offset
        // by one: position 2 is Operations.
        assertEquals(List.of("Select Team", "Sales", "Operations"), dashboard.teams);

        // Executives: ravi (Sales) and meera (Operations), both have read the welcome post
        select(dashboard, dashboard.designationSpinner, 1, "Designation=Executive");
        // With the Executive filter, employees 1002 and 1003 both read broadcast 1001 (seeded in
        // openDashboard), so sent 2, read 2 and pending 0.
        assertEquals("2", rowText(dashboard, "Welcome to the new portal", R.id.mgr_dash_sent));
        assertEquals("2", rowText(dashboard, "Welcome to the new portal", R.id.mgr_dash_read));
        assertEquals("0", rowText(dashboard, "Welcome to the new portal", R.id.mgr_dash_pending));
        // Only 1002 has read broadcast 1003, so of the two executives 1 has read it and 1 is
        // pending.
        assertEquals("1", rowText(dashboard, "Leave policy 2024", R.id.mgr_dash_read));
        assertEquals("1", rowText(dashboard, "Leave policy 2024", R.id.mgr_dash_pending));

        // Operations executives: meera only, who has not read the leave policy
        select(dashboard, dashboard.teamSpinner, 2, "Team=Operations");
        // Adding Team=Operations leaves only employee 1003, who read 1001 but not 1003, hence sent
        // 1 and read 0 with 1 pending.
        assertEquals("1", rowText(dashboard, "Welcome to the new portal", R.id.mgr_dash_sent));
        assertEquals("0", rowText(dashboard, "Leave policy 2024", R.id.mgr_dash_read));
        assertEquals("1", rowText(dashboard, "Leave policy 2024", R.id.mgr_dash_pending));
        // The filter changes the counts but not the number of rows, which stays at the 8
        // broadcasts of the first load.
        assertEquals(8, dashboard.adapter.items.size());

        // the legend shows each signal in its own colour
        dashboard.recyclerView.scrollToPosition(0);
        // Scrolling only posts layout work, so the looper is idled before the first child is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Wrapping the text in a SpannableString allows the spans to be read even when the view
        // holds a plain CharSequence.
        Spanned legend = new SpannableString(((TextView) dashboard.recyclerView.getChildAt(0).findViewById(R.id.mgr_dash_legend)).getText());
        List<Integer> colours = new ArrayList<>();
        for (ForegroundColorSpan span : legend.getSpans(0, legend.length(), ForegroundColorSpan.class))
            colours.add(span.getForegroundColor());
        // getSpans returns the spans in text order, so this checks that the two legend entries are
        // coloured in that order.
        assertEquals(List.of(0xFF43A047, 0xFFE53935), colours);

        // "User activity": each dashboard module's items as the app holds them; asha has read the leave policy
        read("1001", "1", "1003");
        // Opening the Announcements list makes the app fetch and store that module's items and
        // attempts, which the extended screen reports from.
        BroadcastListTest.tapInList("1", "Announcements", "1003");
        // The read flag is stored either as "true" or "1", so the query accepts both; the wait
        // ends once all 8 attempts for module 1 are stored and broadcast 1003 is marked read.
        AppTestSupport.await(() -> ServicesTest.count(AttemptsContract.CONTENT_URI, "_moduleid=?", "1") == 8
                && ServicesTest.count(AttemptsContract.CONTENT_URI, "_moduleid=? AND _broadcastid=? AND _isread IN (?, ?)", "1", "1003", "true", "1") == 1);
        assertEquals(View.VISIBLE, dashboard.nextView.getVisibility());
        dashboard.nextView.performClick();
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        // The extended screen is built from the intent the dashboard started, so it receives
        // whatever extras the dashboard passed.
        ExtendedReadUnreadDashboardActivity activity = Robolectric.buildActivity(ExtendedReadUnreadDashboardActivity.class, next).setup().get();
        List<String> figures = new ArrayList<>();
        for (ReadUnread module : activity.items)
            figures.add(module.getmModuleClientName() + " " + module.getmTotalBroadcast() + " " + module.getmTotalRead() + " " + module.getmTotalUnread() + " " + module.getmCompletionPercent());
        // Each entry reads "name total read unread percent": 1 of 8 read gives 12.5%, shown as 12.
        // Courses has no items, so every figure is 0.
        assertEquals(List.of("Announcements 8 1 7 12", "Courses 0 0 0 0"), figures);
        // The first list row shows the same percentage as the Announcements entry.
        assertEquals("12% completed", ((TextView) activity.listLayout.getChildAt(0).findViewById(R.id.mgr_dash_by)).getText().toString());
    }

    @Test
    public void remindAllReachesTheStandIn() throws Exception {
        ManagerDashboardActivity dashboard = openDashboard();
        // The designation filter is applied first so that the user list opened from the row
        // inherits it as the Designation extra.
        select(dashboard, dashboard.designationSpinner, 1, "Designation=Executive");
        row(dashboard, "Leave policy 2024").performClick();
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(ManagerDashboardUserListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Executive", next.getStringExtra("Designation"));

        // The user list opens on its first tab; only employee 1002 has read broadcast 1003, so
        // that tab holds a single user.
        ManagerDashboardUserListActivity users = Robolectric.buildActivity(ManagerDashboardUserListActivity.class, next).setup().get();
        AppTestSupport.await(() -> users.users.size() == 1);
        assertEquals("Ravi Kumar", users.users.get(0).getEmployeeName());   // Completed

        users.tabLayout.getTabAt(1).select();   // Pending
        // The wait checks the ID as well as the size, because the list from the first tab also has
        // one entry until the Pending request replaces it.
        AppTestSupport.await(() -> users.users.size() == 1 && users.users.get(0).getEmployeeID().equals("1003"));
        assertEquals("Remind All", users.actionView.getText().toString());
        // Remind All posts one reminder for every user on the Pending tab.
        users.actionView.performClick();
        // The server appends reminders from its own thread, so the test waits for the entry
        // instead of reading it straight away.
        AppTestSupport.await(() -> server.state.array("reminders").size() == 1);

        JsonObject reminder = server.state.array("reminders").get(0).getAsJsonObject();
        // EmployeeID is the sender (the logged-in manager), while EmployeeIDs lists the
        // recipients.
        assertEquals("1001", State.str(reminder, "EmployeeID"));
        assertEquals(List.of("1", "1003"), List.of(State.str(reminder, "ModuleID"), State.str(reminder, "BroadcastID")));
        assertEquals("[\"1003\"]", reminder.getAsJsonArray("EmployeeIDs").toString());
        // Besides recording the reminder, the server also creates a notification addressed to each
        // reminded employee.
        JsonObject notification = server.state.find("notifications", "Title", "Reminder");
        assertEquals("1003", State.str(notification, "EmployeeID"));
        // The toast appears after the response arrives, so it is awaited too.
        AppTestSupport.await(() -> "Reminder sent to 1 employee".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aChartOpensAndDrawsTheStandInsValues() throws Exception {
        Intent intent = new Intent(ApplicationLoader.getAppContext(), ChartListActivity.class).putExtra("moduleId", "21");
        ChartListActivity list = Robolectric.buildActivity(ChartListActivity.class, intent).setup().get();
        // Both the adapter count and the laid-out children are awaited, since texts() reads only
        // attached views.
        AppTestSupport.await(() -> list.adapter.getItemCount() == 4 && list.recyclerView.getChildCount() == 4);
        assertEquals("Charts", list.titleView.getText().toString());
        assertEquals(List.of("Reads by team", "Targets and achieved", "Course progress", "Leads by source"), texts(list.recyclerView, R.id.titleView));
        // its search finds a chart and opens it as the list does
        assertEquals(BarChartActivityMultiDataset.class.getName(), searchAndOpen(list, R.id.menu_search, "targets").getComponent().getClassName());

        // Row index 1 is the second chart listed; the click target is its container view, not the
        // row itself.
        list.recyclerView.getChildAt(1).findViewById(R.id.container).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(BarChartActivityMultiDataset.class.getName(), next.getComponent().getClassName());
        assertEquals("21", next.getStringExtra("moduleId"));

        BarChartActivity chart = Robolectric.buildActivity(BarChartActivityMultiDataset.class, next).setup().get();
        assertEquals("Targets and achieved", chart.titleView.getText().toString());
        // One line per month in "Target / Achieved" order, built from the chart's two datasets.
        assertEquals("Target / Achieved\nJan: 10 / 8\nFeb: 12 / 13\nMar: 14 / 11", chart.valuesView.getText().toString());

        ChartView view = (ChartView) chart.presenter.getView();
        // The view is measured and laid out at a fixed 600×400 by hand, because it is not attached
        // to a window that would do this.
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 400);
        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        // Drawing fills view.bars and view.barColors, so both are only read after this call.
        view.draw(new Canvas(bitmap));

        // three months, a Target and an Achieved bar each, heights in proportion to the values
        float[] values = {10, 8, 12, 13, 14, 11};
        assertEquals(6, view.bars.size());
        // Index 4 is March's Target of 14, the largest value, so each ratio is value / 14; for
        // example index 1 (8) should be about 0.571 of its height.
        RectF tallest = view.bars.get(4);
        for (int i = 0; i < 6; i++) {
            assertEquals(values[i] / 14f, view.bars.get(i).height() / tallest.height(), 0.01f);
            // Bars alternate Target then Achieved for each month, so even indexes carry the first
            // colour and odd ones the second.
            int expected = i % 2 == 0 ? 0xFF8E24AA : 0xFF43A047;
            assertEquals(expected, (int) view.barColors.get(i));
            // The pixel at each bar's centre must match its colour, which checks that the bar was
            // actually painted where its rect says.
            assertEquals(expected, bitmap.getPixel((int) view.bars.get(i).centerX(), (int) view.bars.get(i).centerY()));
        }
    }

    @Test
    public void theLeaderboardRanksTheStandInsLeadersWithTheUsersOwnRow() throws Exception {
        // The filter and tag-list flags are passed as the strings "false", since the list reads
        // them as string extras.
        Intent intent = new Intent(ApplicationLoader.getAppContext(), BroadcastRecyclerActivity.class)
                .putExtra("moduleId", "23").putExtra("title", "Leaderboard")
                .putExtra("IsFilterEnabled", "false").putExtra("IsTagListEnabled", "false");
        BroadcastRecyclerActivity list = Robolectric.buildActivity(BroadcastRecyclerActivity.class, intent).setup().get();
        // Exactly one leaderboard item is expected, and at least one child must be attached before
        // the click.
        AppTestSupport.await(() -> list.mBroadcastAdapter.items.size() == 1 && list.mRecyclerView.getChildCount() > 0);
        list.mRecyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(CustomLeaderboardActivity.class.getName(), next.getComponent().getClassName());

        CustomLeaderboardActivity board = Robolectric.buildActivity(CustomLeaderboardActivity.class, next).setup().get();
        // Idling lets the leaderboard load its data and bind its rows before the fields are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sales champions - May", board.mTitleText.getText().toString());
        // The campaign image URL is the server's own base URL with the file path appended.
        assertEquals(server.url() + "/files/banner-offer.png", board.mLeaderboardData.getCampaignImage());
        assertEquals(View.VISIBLE, board.mCampaignImage.getVisibility());
        assertEquals(List.of("Name", "Team", "Points"), List.of(board.mHeaderTitle1.getText().toString(),
                board.mHeaderTitle2.getText().toString(), board.mHeaderTitle3.getText().toString()));
        // Rows are in rank order, from the highest points down.
        assertEquals(List.of("Ravi Kumar", "Asha Rao", "Meera Iyer"), texts(board.mRecyclerView, R.id.leader_title1));
        assertEquals(List.of("1", "2", "3"), texts(board.mRecyclerView, R.id.leader_rank));
        assertEquals(List.of("410", "320", "275"), texts(board.mRecyclerView, R.id.leader_points));
        // The logged-in user, 1001, holds the second row, so the self panel shows the same 320
        // points and rank 2.
        assertEquals(View.VISIBLE, board.mSelfContainer.getVisibility());
        assertEquals("SCORE 320", board.mSelfScoreText.getText().toString());
        assertEquals("2", board.mSelfRankText.getText().toString());
    }

    @Test
    public void aProductLibraryDocumentOpensAfterDownloadAndALockedOneAsksToUnlock() throws Exception {
        Intent intent = new Intent(ApplicationLoader.getAppContext(), ProductLibraryActivity.class)
                .putExtra("moduleId", "11").putExtra("title", "Product Library");
        ProductLibraryActivity root = Robolectric.buildActivity(ProductLibraryActivity.class, intent).setup().get();
        // The top level lists one entry, which opens the same activity one level deeper.
        AppTestSupport.await(() -> root.adapter.getItemCount() == 1 && root.recyclerView.getChildCount() == 1);
        assertEquals(List.of("Library"), texts(root.recyclerView, R.id.module_name));
        root.recyclerView.getChildAt(0).performClick();
        Intent level = shadowOf(root).getNextStartedActivity();
        assertEquals(ProductLibraryActivity.class.getName(), level.getComponent().getClassName());

        ProductLibraryActivity tags = Robolectric.buildActivity(ProductLibraryActivity.class, level).setup().get();
        AppTestSupport.await(() -> tags.recyclerView.getChildCount() == 2);
        assertEquals(List.of("Brochures", "Price lists"), texts(tags.recyclerView, R.id.module_name));

        // the brochure is restricted: a tap says so, and Unlock sends the request
        View brochures = tags.recyclerView.getChildAt(0);
        // Only the restricted tag shows the unlock button; the price-list row checks that it is
        // GONE otherwise.
        assertEquals(View.VISIBLE, brochures.findViewById(R.id.tag_unlock).getVisibility());
        brochures.performClick();
        Dialog denied = ShadowDialog.getLatestDialog();
        assertNotNull(denied);
        assertEquals("Click on unlock button to send access request to admin.",
                ((TextView) denied.findViewById(android.R.id.message)).getText().toString());
        // A restricted tag shows the dialog instead of starting any activity, so nothing is queued
        // here.
        assertEquals(null, shadowOf(tags).getNextStartedActivity());
        brochures.findViewById(R.id.tag_unlock).performClick();
        AppTestSupport.await(() -> server.state.array("unlockRequests").size() == 1);
        JsonObject request = server.state.array("unlockRequests").get(0).getAsJsonObject();
        // The request carries the logged-in employee and the restricted content's ID.
        assertEquals(List.of("1001", "11001"), List.of(State.str(request, "EmployeeID"), State.str(request, "ContentID")));

        // the price list opens its documents; its file downloads, then opens in a viewer
        View priceLists = tags.recyclerView.getChildAt(1);
        assertEquals(View.GONE, priceLists.findViewById(R.id.tag_unlock).getVisibility());
        priceLists.performClick();
        Intent documents = shadowOf(tags).getNextStartedActivity();
        assertEquals(ProductLibraryDocumentsActivity.class.getName(), documents.getComponent().getClassName());
        // The documents screen gets its content as a Parcelable "universal_object"; its first
        // file's path is where the download will be saved.
        Universal content = documents.getParcelableExtra("universal_object");
        String path = content.getmArrayListFileInfo().get(0).getRemoteURLPath();
        // Deleting any earlier copy forces the click below to download the file before the viewer
        // opens.
        new File(path).delete();

        ProductLibraryDocumentsActivity docs = Robolectric.buildActivity(ProductLibraryDocumentsActivity.class, documents).setup().get();
        AppTestSupport.await(() -> docs.recyclerView.getChildCount() == 1);
        docs.recyclerView.getChildAt(0).performClick();
        // peek is used so the wait does not consume the intent that is read on the next line.
        AppTestSupport.await(() -> shadowOf(docs).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(docs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/vnd.ms-excel", viewer.getType());
        assertTrue(new File(path).exists());
        // The saved file's length must equal the server's bytes for that file, which shows that
        // the whole file was written.
        assertEquals(server.state.files.get("price-list-q2.xls").bytes.length, new File(path).length());
        // Opening a document also reports a file statistic to the server.
        AppTestSupport.await(() -> !server.state.requestsTo("/api/file-statistics").isEmpty());

        // offline, after another module's list has stored its tags, the library shows its own
        BroadcastListTest.tapInList("1", "Announcements", "1001");
        // Waits until the Announcements list has written its tags under module 1, so the tag table
        // is not empty when the library reads it offline.
        AppTestSupport.await(() -> BroadcastListTest.count(TagContract.CONTENT_URI, "_mobcast_tag_module_id=?", "1") > 0);
        // Clearing the active network makes the new library screen take its offline path and read
        // stored data instead of requesting it.
        shadowOf((ConnectivityManager) ApplicationLoader.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ProductLibraryActivity offline = Robolectric.buildActivity(ProductLibraryActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Library"), texts(offline.recyclerView, R.id.module_name));
    }

    @Test
    public void aSalesAssistProductOpensItsDetail() throws Exception {
        Intent intent = new Intent(ApplicationLoader.getAppContext(), SalesAssistActivity.class)
                .putExtra("moduleId", "22").putExtra("title", "Sales Assist");
        SalesAssistActivity root = Robolectric.buildActivity(SalesAssistActivity.class, intent).setup().get();
        // The wait needs the 2 rows and also the 4 contents stored for module 22, because the
        // search below looks in that stored data.
        AppTestSupport.await(() -> root.recyclerView.getChildCount() == 2 && contents("22") == 4);
        assertEquals(List.of("Home loans", "Insurance"), texts(root.recyclerView, R.id.row_product_title));
        // its search finds a stored content and opens the content's detail
        Intent found = searchAndOpen(root, R.id.menu_item_search, "calculator");
        // The search result opens the detail screen directly, with the content's ID as the "id"
        // extra.
        assertEquals(List.of(SalesAssistFullDetailActivity.class.getName(), "22003"), List.of(found.getComponent().getClassName(), found.getStringExtra("id")));

        // Tapping the first category opens the same activity for the level below.
        root.recyclerView.getChildAt(0).findViewById(R.id.container).performClick();
        Intent level = shadowOf(root).getNextStartedActivity();
        assertEquals(SalesAssistActivity.class.getName(), level.getComponent().getClassName());
        SalesAssistActivity loans = Robolectric.buildActivity(SalesAssistActivity.class, level).setup().get();
        AppTestSupport.await(() -> loans.recyclerView.getChildCount() == 2);
        assertEquals(List.of("Fixed rate", "Floating rate"), texts(loans.recyclerView, R.id.row_product_title));

        // two contents under "Floating rate": the product list, then one product's detail
        loans.recyclerView.getChildAt(1).findViewById(R.id.container).performClick();
        Intent products = shadowOf(loans).getNextStartedActivity();
        assertEquals(SalesAssistProductActivity.class.getName(), products.getComponent().getClassName());
        SalesAssistProductActivity list = Robolectric.buildActivity(SalesAssistProductActivity.class, products).setup().get();
        // The product list's RecyclerView is looked up by id because the test reads it from
        // outside the activity.
        RecyclerView rows = list.findViewById(R.id.observableRecyclerView);
        AppTestSupport.await(() -> rows.getChildCount() == 2);
        assertEquals(List.of("Floating rate basics", "Floating rate calculator"), texts(rows, R.id.name));

        rows.getChildAt(0).findViewById(R.id.item_layout).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(SalesAssistFullDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The first product row passes its content ID as "id".
        assertEquals("22002", detail.getStringExtra("id"));
        SalesAssistFullDetailActivity full = Robolectric.buildActivity(SalesAssistFullDetailActivity.class, detail).setup().get();
        assertEquals("Floating rate basics", full.contentTitleView.getText().toString());
        assertEquals("How the rate follows the market.", full.contentTextView.getText().toString());
        // Each file of the content gets one row in filesLayout, showing its name and type.
        assertEquals("floating-basics.pdf (pdf)", ((TextView) full.filesLayout.getChildAt(0)).getText().toString());

        // its file downloads, then opens in a viewer
        File file = new File(AppUtils.getFilePath(4, false, "brochure-2024.pdf"));
        // The file is deleted first so the click has to download it; its path comes from
        // AppUtils.getFilePath with the same arguments the screen uses for this name.
        file.delete();
        full.filesLayout.getChildAt(0).performClick();
        AppTestSupport.await(() -> shadowOf(full).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(full).getNextStartedActivity();
        assertEquals(List.of(Intent.ACTION_VIEW, "application/pdf"), List.of(viewer.getAction(), viewer.getType()));
        // The length check confirms that the server's whole file was saved at that path.
        assertEquals(server.state.files.get("brochure-2024.pdf").bytes.length, file.length());
    }

    /** The screen a search (menu item menuId of from) for text opens from its one result. */
    static Intent searchAndOpen(Activity from, int menuId, String text) throws Exception {
        // The menu click starts SearchActivity, which is then built from the intent it queued.
        shadowOf(from).clickMenuItem(menuId);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        search.mSearchBox.getSearchEditText().setText(text);
        // The wait needs exactly one result row; more rows would never satisfy it.
        AppTestSupport.await(() -> search.mResultList.getChildCount() == 1);
        search.mResultList.getChildAt(0).performClick();
        return shadowOf(search).getNextStartedActivity();
    }

    /** The dashboard after its first load: ravi and meera have read the welcome post, ravi the leave policy. */
    ManagerDashboardActivity openDashboard() throws Exception {
        // Seeds the read statistics before the first load, so the dashboard's first stats request
        // already includes them.
        read("1002", "1", "1001");
        read("1003", "1", "1001");
        read("1002", "1", "1003");
        // the home tile opens it
        ModuleConfig tile = new ModuleConfig();
        tile.mModuleID = "24";
        tile.mName = "ManagerDashboard";
        tile.mClientName = "Manager Dashboard";
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // Opens the dashboard through the same module routing the home screen uses, so the intent
        // carries whatever extras that routing adds.
        AppUtils.openModule(home, tile);
        Intent intent = shadowOf(home).getNextStartedActivity();
        ManagerDashboardActivity dashboard = Robolectric.buildActivity(ManagerDashboardActivity.class, intent).setup().get();
        // Waits for all 8 rows and more than one attached child, then settle lets the remaining
        // parallel requests finish.
        AppTestSupport.await(() -> dashboard.adapter.items.size() == 8 && dashboard.recyclerView.getChildCount() > 1);
        settle();
        return dashboard;
    }

    /** Picks a spinner entry and waits for the stats request it makes and for its rows. */
    void select(ManagerDashboardActivity dashboard, android.widget.Spinner spinner, int position, String query) throws Exception {
        // The count taken before the change lets the wait tell a new request from ones that were
        // already made with the same query.
        int before = statsRequests(query);
        spinner.setSelection(position);
        // A spinner's selection callback runs on the looper; this wait holds until the request it
        // triggers has reached the server.
        AppTestSupport.await(() -> statsRequests(query) > before);
        settle();
        // Scrolling back to the top means row() and the legend read start from the first item.
        dashboard.recyclerView.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts stats requests for module 1 whose query string contains the given filter, such as
     * "Team=Operations".
     */
    int statsRequests(String query) {
        // The server adds requests from its own threads, so the list is read while holding the
        // same State monitor.
        synchronized (server.state) {
            int n = 0;
            for (State.LoggedRequest r : server.state.requests)
                if (r.path.startsWith("/api/managerdashboard/broadcast-stats/1/") && r.query.contains(query))
                    n++;
            return n;
        }
    }

    /** Idles until no request has come in for a while (the screen's requests run in parallel). */
    void settle() throws Exception {
        // last starts at -1 so the first pass can never count as unchanged.
        int last = -1;
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            int now;
            synchronized (server.state) {
                now = server.state.requests.size();
            }
            // The count must hold steady and at least five 50 ms passes must have run, so settling
            // takes between about 250 ms and 1 s; after 20 passes it returns even if requests are
            // still arriving.
            if (now == last && i > 3)
                break;
            last = now;
        }
        // A final idle runs any callbacks posted by the last response.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Looks first among the attached rows; if the title is not there, scrolls to the last item and
     * looks again, then fails with an AssertionError naming the title.
     */
    View row(ManagerDashboardActivity dashboard, String title) {
        for (int i = 0; i < dashboard.recyclerView.getChildCount(); i++) {
            View child = dashboard.recyclerView.getChildAt(i);
            TextView titleView = child.findViewById(R.id.mgr_dash_title);
            if (titleView != null && titleView.getText().toString().equals(title))
                return child;
        }
        // getCount here is the adapter's own count; the scroll brings the end of the list into
        // view for the second scan.
        dashboard.recyclerView.scrollToPosition(dashboard.adapter.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < dashboard.recyclerView.getChildCount(); i++) {
            View child = dashboard.recyclerView.getChildAt(i);
            TextView titleView = child.findViewById(R.id.mgr_dash_title);
            if (titleView != null && titleView.getText().toString().equals(title))
                return child;
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Finds the row with this title and returns the text of its child view with the given id.
     */
    String rowText(ManagerDashboardActivity dashboard, String title, int id) {
        return ((TextView) row(dashboard, title).findViewById(id)).getText().toString();
    }

    /**
     * Appends a statistics entry to the server state for the given employee, module and broadcast,
     * which the dashboard counts as a read as openDashboard's seeding shows.
     */
    void read(String employeeId, String moduleId, String broadcastId) {
        JsonObject s = new JsonObject();
        s.addProperty("EmployeeID", employeeId);
        s.addProperty("ModuleID", moduleId);
        s.addProperty("BroadcastID", broadcastId);
        // ActionID and ActionValue are fixed here, so every seeded entry is the same kind of
        // action.
        s.addProperty("ActionID", "1002");
        s.addProperty("ActionValue", "1");
        server.state.array("statistics").add(s);
    }

    /**
     * Counts the Sales Assist rows stored for the module through its content provider; a null
     * cursor counts as 0, and try-with-resources closes the cursor.
     */
    static int contents(String moduleId) {
        try (Cursor cursor = ApplicationLoader.getAppContext().getContentResolver().query(SalesAssistContract.CONTENT_URI, null,
                "_sales_assist_module_id=?", new String[]{moduleId}, null)) {
            return cursor == null ? 0 : cursor.getCount();
        }
    }

    /**
     * Collects the text of the given view id from each attached row in child order, skipping rows
     * that lack that view, so off-screen items are missing.
     */
    static List<String> texts(RecyclerView recyclerView, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            TextView view = recyclerView.getChildAt(i).findViewById(id);
            if (view != null)
                out.add(view.getText().toString());
        }
        return out;
    }
}
