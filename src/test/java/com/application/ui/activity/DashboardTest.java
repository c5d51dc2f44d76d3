/*
 * Exercises the group screens, the content dashboard and the two user-list screens in Robolectric
 * against a BackendServer that is started and logged in for each test. Tests seed data either in
 * the server state or directly in the module content provider, open a screen from a built intent,
 * then poll with await until views are laid out. await retries a condition up to 300 times,
 * sleeping 10 ms and advancing the main looper 100 ms each time, and texts reads one TextView from
 * each laid-out child of a list. openDashboard seeds five items and their read rows before opening
 * the dashboard, so every count its callers assert follows from that seed.
 */
package com.application.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.application.AppTestSupport;
import com.application.R;
import com.application.beans.SelectedUserList;
import com.application.utils.ApplicationLoader;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.BackendServer;
import unnamed.ModuleProvider;
import unnamed.OverviewFragment;
import unnamed.SummaryFragment;

/** Group screen, content dashboard and the user lists against the stand-in, logged in as asha (1001). */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * setUp replaces it for each test, and tearDown stops it.
     */
    BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        AppTestSupport.logIn(server);
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.stop(server);
    }

    @Test
    public void aGroupOpensWithItsModules() throws Exception {
        // the home screen stores the stand-in's modules, group "1" (Learning) as "G-1"
        Robolectric.buildActivity(MotherActivity.class).setup();
        // Group 1 must be stored once as module G-1, with two member rows whose _module_group_id
        // is 1.
        await(() -> count("_module_id=?", "G-1") == 1 && count("_module_group_id=?", "1") == 2);

        Intent intent = new Intent(ApplicationLoader.getAppContext(), ModuleRecyclerActivity.class)
                .putExtra("groupId", "1").putExtra("title", "Learning");
        // The group screen is given the bare id "1", not "G-1".
        ModuleRecyclerActivity group = Robolectric.buildActivity(ModuleRecyclerActivity.class, intent).setup().get();
        await(() -> group.recyclerView.getChildCount() == 2);

        assertEquals("Learning", group.titleView.getText().toString());
        assertEquals("Learning", group.nameView.getText().toString());
        assertEquals(List.of("Courses", "Assessments"), texts(group.recyclerView, R.id.module_name));
        // The first listed module has module id 2.
        assertEquals("2", group.modules.get(0).getmModuleID());
    }

    @Test
    public void aTagGroupListsItsTagsAndATapOpensTheBroadcastListOfTheTag() throws Exception {
        // a group row as BannerModuleFragment.saveModule stores it, with two broadcast tags
        ContentValues values = new ContentValues();
        // The row uses the G- prefix with id 7 and keeps its tags as a JSON string in
        // _module_broadcast_tags.
        values.put("_module_id", "G-7");
        values.put("_module_name", "Library");
        values.put("_module_client_name", "Library");
        values.put("_module_group_id", "0");
        values.put("_module_group_type", "2");
        values.put("_module_is_group", "1");
        values.put("_module_unread", 0);
        values.put("_module_broadcast_tags", "[{\"TagID\":\"51\",\"TagName\":\"Brochures\"},{\"TagID\":\"52\",\"TagName\":\"Price lists\"}]");
        ApplicationLoader.getAppContext().getContentResolver().insert(ModuleProvider.CONTENT_URI, values);

        Intent intent = new Intent(ApplicationLoader.getAppContext(), ModuleRecyclerTagsActivity.class)
                .putExtra("groupId", "7").putExtra("title", "Library");
        ModuleRecyclerTagsActivity group = Robolectric.buildActivity(ModuleRecyclerTagsActivity.class, intent).setup().get();
        // Each of the two stored tags becomes one row.
        await(() -> group.recyclerView.getChildCount() == 2);
        assertEquals(List.of("Brochures", "Price lists"), texts(group.recyclerView, R.id.module_name));

        // Tapping the second tag starts the broadcast list with that tag's id and name, and the
        // group id as moduleId.
        group.recyclerView.getChildAt(1).findViewById(R.id.module_item_layout).performClick();
        Intent next = shadowOf(group).getNextStartedActivity();
        assertEquals(BroadcastRecyclerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("52", next.getStringExtra("TagID"));
        assertEquals("Price lists", next.getStringExtra("title"));
        assertEquals("7", next.getStringExtra("moduleId"));

        // the tag's list is titled with the tag's name from the group's BroadcastTags in the modules meta
        ApplicationLoader.getInstance().getPreferences().setModulesJson("{\"meta\":{\"Groupings\":[{\"GroupID\":\"7\",\"GroupName\":\"Library\","
                + "\"GroupType\":\"2\",\"BroadcastTags\":" + values.getAsString("_module_broadcast_tags") + "}]}}");
        // The list is built from the very intent the group screen started.
        BroadcastRecyclerActivity list = Robolectric.buildActivity(BroadcastRecyclerActivity.class, next).setup().get();
        assertEquals("Price lists", list.mTitleView.getText().toString());
    }

    @Test
    public void theContentDashboardShowsTheStandInsCounts() throws Exception {
        SummaryFragment summary = openDashboard();

        // 3 employees x 5 items; reads: ravi 5, asha 2, meera 0
        assertEquals("15", summary.assignedCountView.getText().toString());
        assertEquals("7", summary.completedCountView.getText().toString());
        // Two sections are expected: the progress rings and the team rings.
        assertEquals(2, summary.sectionsLayout.getChildCount());
        RecyclerView progress = summary.sectionsLayout.getChildAt(0).findViewById(R.id.dash_section_rings);
        assertEquals(List.of("Completed", "In progress", "Not started"), texts(progress, R.id.id_txt_title));
        // Only one of the three employees read all five items, hence "1 of 3" under Completed.
        assertEquals("1 of 3 employees", ((TextView) progress.getChildAt(0).findViewById(R.id.id_txt_subtitle)).getText().toString());

        // The overview is the adapter's second page and loads its own summary, so the test waits
        // for it.
        OverviewFragment overview = (OverviewFragment) ((ContentDashboardActivity) summary.getActivity()).mAdapter.getItem(1);
        await(() -> overview.summary != null);
        // 7 reads of 15 assigned is 46.7%, shown as 47%; pending is 15 - 7 = 8. Module 1 has 3
        // items x 3 employees = 9 with 4 reads (3 + 1), and module 2 has 6 with 3 reads (2 + 1).
        assertEquals("47%", overview.centerTitleView.getText().toString());
        assertEquals("8", overview.sectionValueViews[2].getText().toString());    // pending
        assertEquals(List.of("Announcements (4 of 9)", "Courses (3 of 6)"), texts(overview.chartLayout, R.id.dash_bar_label));
    }

    @Test
    public void aTapOnARingOpensTheUserListWithItsUsers() throws Exception {
        SummaryFragment summary = openDashboard();
        RecyclerView teams = summary.sectionsLayout.getChildAt(1).findViewById(R.id.dash_section_rings);
        // The second section holds one ring per team.
        assertEquals(List.of("Sales", "Operations"), texts(teams, R.id.id_txt_title));

        // Tapping the first team ring starts the user list.
        teams.getChildAt(0).findViewById(R.id.id_pgc_ring).performClick();
        Intent next = shadowOf(summary.getActivity()).getNextStartedActivity();
        assertEquals(UserListActivity.class.getName(), next.getComponent().getClassName());

        UserListActivity list = Robolectric.buildActivity(UserListActivity.class, next).setup().get();
        // Advancing the looper lets the list load before its size is checked.
        idle();
        assertEquals(2, list.users.size());
        assertEquals(List.of("Asha Rao", "Ravi Kumar"), texts(list.recyclerView, R.id.dash_user_name));
        // Employee 1001 read 2 of 5 items, which shows as 40%, and employee 1002 read 5 of 5,
        // which shows as 100%.
        assertEquals(List.of("40%", "100%"), texts(list.recyclerView, R.id.dash_user_percent));
    }

    @Test
    public void selectUserListFiltersBySearchTextAndConfirmsTheSelection() throws Exception {
        // Every user on the server becomes a selectable entry, passed under the extra key TagID.
        ArrayList<SelectedUserList> users = new ArrayList<>();
        for (JsonElement e : server.state.array("users")) {
            SelectedUserList user = new SelectedUserList();
            user.dataSetter(e.getAsJsonObject());
            users.add(user);
        }
        Intent intent = new Intent(ApplicationLoader.getAppContext(), SelectUserListActivity.class).putParcelableArrayListExtra("TagID", users);
        SelectUserListActivity activity = Robolectric.buildActivity(SelectUserListActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        idle();
        // All three users are laid out before any filtering.
        assertEquals(3, list.getChildCount());

        // A lower-case query matches a capitalised name, so the filter ignores case.
        activity.<com.application.ui.view.SearchBox>findViewById(R.id.search_box).getSearchEditText().setText("meera");
        idle();
        assertEquals(List.of("Meera Iyer"), texts(list, R.id.select_user_name));

        // The result is read only after both the confirm click and the back press.
        activity.findViewById(R.id.confirmButton).performClick();
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<SelectedUserList> result = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("TagList");
        // The result holds all three users, each selected, even though the filter left only one
        // row showing.
        assertEquals(3, result.size());
        for (SelectedUserList user : result) assertTrue(user.getmEmployeeName(), user.getmIsSelected());
    }

    /** Stores five items (module 1: 3, module 2: 2) and the reads, opens the dashboard and waits for its summary. */
    SummaryFragment openDashboard() throws Exception {
        // Ids 101 to 103 belong to module 1 and 201 to 202 to module 2; employee 1002 reads all
        // five, and employee 1001 reads 101 and 201.
        JsonArray broadcasts = new JsonArray();
        String[][] items = {{"1", "101"}, {"1", "102"}, {"1", "103"}, {"2", "201"}, {"2", "202"}};
        for (String[] item : items) {
            broadcasts.add(JsonParser.parseString("{\"ModuleID\":\"" + item[0] + "\",\"BroadcastID\":\"" + item[1] + "\",\"SentDate\":\"2024-05-10\"}"));
            read("1002", item);
        }
        read("1001", items[0]);
        read("1001", items[3]);
        // add replaces any existing broadcasts member, so the server holds only these five items.
        server.state.data.add("broadcasts", broadcasts);

        Intent intent = new Intent(ApplicationLoader.getAppContext(), ContentDashboardActivity.class)
                .putExtra("moduleId", "13").putExtra("title", "Dashboard");
        ContentDashboardActivity dashboard = Robolectric.buildActivity(ContentDashboardActivity.class, intent).setup().get();
        // The adapter exists only after loading, so the wait checks it for null first.
        await(() -> dashboard.mAdapter != null && dashboard.mAdapter.getCount() == 2);
        SummaryFragment summary = (SummaryFragment) dashboard.mAdapter.getItem(0);
        await(() -> summary.data != null && summary.sectionsLayout.getChildCount() == 2
                && ((RecyclerView) summary.sectionsLayout.getChildAt(1).findViewById(R.id.dash_section_rings)).getChildCount() == 2);
        assertEquals("My Summary", dashboard.mAdapter.getPageTitle(0));
        // Exactly one summary request for employee 1001 is expected, so a repeated fetch would
        // fail here.
        assertEquals(1, server.state.requestsTo("/api/content-dashboard/summary/1001").size());
        return summary;
    }

    void read(String employeeId, String[] item) {
        JsonObject row = new JsonObject();
        row.addProperty("EmployeeID", employeeId);
        row.addProperty("ModuleID", item[0]);
        row.addProperty("BroadcastID", item[1]);
        // Every seeded read uses action id 1002.
        row.addProperty("ActionID", "1002");
        server.state.array("statistics").add(row);
    }

    static void idle() {
        // Advances the main looper's clock by 100 ms, running the tasks and delayed tasks due in
        // that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 300 tries, each a 10 ms sleep plus a 100 ms looper step: about 3 s of real time
        // and 30 s of looper time before the final assert fails with "timed out".
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Reads only laid-out children, so rows scrolled off screen are left out, and a child without
     * that id throws.
     */
    static List<String> texts(ViewGroup list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * Unlike BroadcastListTest.count, a null cursor here throws instead of counting as 0.
     */
    static int count(String selection, String value) {
        try (Cursor cursor = ApplicationLoader.getAppContext().getContentResolver().query(ModuleProvider.CONTENT_URI, null, selection, new String[]{value}, null)) {
            return cursor.getCount();
        }
    }
}
