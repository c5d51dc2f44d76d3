/*
 * Drives MotherActivity under Robolectric against a backend server that each test starts, logs in
 * to and stops. Tests wait on conditions while advancing the main looper clock, because the
 * fragments load from the server and post delayed work. They cover the home fragment's module
 * tiles and banners and the screens these open. They also cover the notification centre's list,
 * read marking and opened items, and that the centre still hides the toolbar after the activity is
 * recreated.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.application.AppTestSupport;
import com.application.R;
import com.application.ui.activity.MotherActivity;
import com.application.utils.ApplicationLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.BackendServer;
import stub.State;

/** The home screen against the stand-in: modules and banners, and the notification centre. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * Started and logged in to before each test, stopped after it.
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
    public void homeShowsTheServersModulesAndBanners() throws Exception {
        // After setup the active fragment is the home BannerModuleFragment, as the cast expects.
        MotherActivity activity = Robolectric.buildActivity(MotherActivity.class).setup().get();
        BannerModuleFragment home = (BannerModuleFragment) activity.activeFragment;
        // Modules and banners both arrive from the server after the fragment starts, so wait until
        // tiles are laid out and the pager holds all three banners.
        await(() -> home.moduleRecycler.getAdapter() != null && home.moduleRecycler.getChildCount() > 0
                && home.bannerPager.getAdapter() != null && home.bannerPager.getAdapter().getCount() == 3);

        // The home fragment is also registered as the activity's fragment callback.
        assertSame(home, activity.fragmentCallback);
        List<String> names = texts(home.moduleRecycler, R.id.module_name);
        assertTrue(names.toString(), names.contains("Announcements") && names.contains("Events") && names.contains("Capture"));
        assertTrue(names.toString(), names.contains("Learning"));    // the group tile of Courses and Assessments
        assertFalse(names.toString(), names.contains("Courses"));
        assertEquals(View.VISIBLE, home.bannerContainer.getVisibility());
        // The first banner in the list carries entry 3001.
        assertEquals("3001", home.banners.get(0).mEntryID);
        // The three banner entries and exactly 19 + 1 = 20 module rows must end up in the
        // providers.
        assertEquals(3, count(EntryIdUris.CONTENT_URI.toString()));
        assertEquals(19 + 1, count(ModuleUris.CONTENT_URI.toString()));

        // a tap on a module tile opens that module's list
        View tile = home.moduleRecycler.getChildAt(names.indexOf("Announcements"));
        tile.findViewById(R.id.module_item_layout).performClick();
        // Running posted main-looper work lets the started activity be recorded.
        idle();
        android.content.Intent opened = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(com.application.ui.activity.BroadcastRecyclerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1", opened.getStringExtra("moduleId"));

        // a tap on the first banner ("Broadcast") fetches its item and opens it
        home.bannerPager.getChildAt(0).findViewById(R.id.banner_image).performClick();
        android.content.Intent[] item = new android.content.Intent[1];
        // The assignment inside the lambda keeps the first intent seen, so later polls return
        // early instead of taking another started activity.
        await(() -> item[0] != null || (item[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(com.application.ui.activity.ImageDetailActivity.class.getName(), item[0].getComponent().getClassName());
        assertEquals("3101", item[0].getStringExtra("id"));

        // the share-it post and the to-do form open from their modules' tiles
        opened = openTile(activity, home, "Share it");
        assertEquals(com.application.ui.activity.CaptureActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("15", opened.getStringExtra("moduleId"));
        opened = openTile(activity, home, "To-dos");
        assertEquals(com.application.ui.activity.CustomTodoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("13", opened.getStringExtra("moduleId"));
        // The to-do form gets its tag list as a string extra, which must include "Store visit".
        assertTrue(opened.getStringExtra("TagList").contains("Store visit"));
        opened = openTile(activity, home, "To-do approvals");
        assertEquals(com.application.ui.activity.BroadcastRecyclerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("14", opened.getStringExtra("moduleId"));
    }

    /** What a tap on the home tile with this name opens. */
    static android.content.Intent openTile(MotherActivity activity, BannerModuleFragment home, String name) {
        // Walks home.modules, the data list, not the laid-out children, so a tile need not be on
        // screen to be opened.
        for (int i = 0; i < home.modules.size(); i++) {
            if (home.modules.get(i).getmClientName().equals(name)) home.openModule(i);
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void notificationsListAshasNotificationsAndATapMarksOneRead() throws Exception {
        MotherActivity activity = Robolectric.buildActivity(MotherActivity.class).setup().get();
        // Selecting the bottom-nav item switches the active fragment to NotificationFragment once
        // the looper has run.
        activity.bottomNavigation.setSelectedItemId(R.id.nav_notifications);
        idle();
        NotificationFragment centre = (NotificationFragment) activity.activeFragment;

        // what a pull on the list does
        centre.swipeRefreshLayout.setRefreshing(true);
        centre.requestRefresh();
        // Five notifications must arrive and at least one row must be laid out before the list is
        // read.
        await(() -> centre.notifications != null && centre.notifications.size() == 5 && centre.recyclerView.getChildCount() > 0);

        List<String> ids = new ArrayList<>();
        for (int i = 0; i < centre.notifications.size(); i++) ids.add(centre.notifications.get(i).getmId());
        // The list keeps the order it is given, not id order: 5001 comes last.
        assertEquals(List.of("5003", "5004", "5005", "5006", "5001"), ids);
        // The third item, 5005, is already read when it arrives.
        assertTrue(centre.notifications.get(2).isRead());
        assertTrue(texts(centre.recyclerView, R.id.notification_title).contains("Office closed on Monday"));

        // Position 1 is notification 5004 in the order checked above.
        RecyclerView.ViewHolder row = centre.recyclerView.findViewHolderForAdapterPosition(1);
        row.itemView.findViewById(R.id.rl_notification_item).performClick();
        // The server flag is awaited first; the local flag is checked only after it.
        await(() -> "true".equals(State.str(server.state.find("notifications", "EntryID", "5004"), "IsRead")));
        assertTrue(centre.notifications.get(1).isRead());
        // its item is fetched and opened
        android.content.Intent[] item = new android.content.Intent[1];
        await(() -> item[0] != null || (item[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(com.application.ui.activity.TextDetailActivity.class.getName(), item[0].getComponent().getClassName());
        assertEquals("1006", item[0].getStringExtra("id"));

        // ravi's award and meera's survey open from their notifications
        AppTestSupport.logIn(server, "ravi.kumar", "Ravi@1234", "1002", "Ravi Kumar");
        assertEquals("6001", com.application.ui.activity.FormsTest.openNotification("6001",
                com.application.ui.activity.AwardDetailActivity.class).getStringExtra("id"));
        AppTestSupport.logIn(server, "meera.iyer", "Meera@1234", "1003", "Meera Iyer");
        assertEquals("4003", com.application.ui.activity.FormsTest.openNotification("4003",
                com.application.ui.activity.FeedbackActivity.class).getStringExtra("id"));
    }

    @Test
    public void theNotificationCentreKeepsItsOwnToolbarAfterARotation() {
        ActivityController<MotherActivity> controller = Robolectric.buildActivity(MotherActivity.class).setup();
        controller.get().bottomNavigation.setSelectedItemId(R.id.nav_notifications);
        idle();
        assertEquals(View.GONE, controller.get().toolbar.getVisibility());

        // The recreated activity must restore NotificationFragment as active, not the home
        // fragment.
        MotherActivity rotated = controller.recreate().get();
        idle();
        assertEquals(View.GONE, rotated.toolbar.getVisibility());
        assertTrue(rotated.activeFragment instanceof NotificationFragment);
    }

    /**
     * Advances the main looper clock by 100 ms and runs whatever falls due, so delayed posts get
     * to run.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Like AppTestSupport.await, but lets the main looper's clock run (the fragments post with delays). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds, each a 10 ms real sleep for background threads plus 100 ms of looper
        // time for main-thread callbacks: about 3 s real and 30 s of looper time in all.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // Checks once more after the loop, so a timeout fails with "timed out" instead of passing
        // quietly.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Reads the TextView with the given id from each laid-out child, so only rows currently laid
     * out are listed.
     */
    static List<String> texts(ViewGroup list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            texts.add(view.getText().toString());
        }
        return texts;
    }

    /**
     * Counts every row behind the URI; try-with-resources closes the cursor.
     */
    static int count(String uri) {
        try (Cursor cursor = ApplicationLoader.getAppContext().getContentResolver().query(android.net.Uri.parse(uri), null, null, null, null)) {
            return cursor.getCount();
        }
    }
}
