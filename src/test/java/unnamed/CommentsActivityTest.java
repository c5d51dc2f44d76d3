/*
 * Tests the comment, like-count and share features that detail screens inherit from
 * CommentsActivity, using a minimal subclass that inflates only the shared header and comment
 * sheet. Before each test a backend server is started and logged in to; afterwards it is stopped.
 * One test syncs comments into the content provider, loads them into the sheet, and follows a
 * posted comment through server state, adapter, labels and the stored total. The others read like
 * counts with StatsFetchTask before and after a like, and check the share sheet against one
 * registered resolver entry.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.application.AppTestSupport;
import com.application.R;
import com.application.beans.Universal;
import com.application.utils.ApplicationLoader;
import com.cocosw.bottomsheet.BottomSheet;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import stub.BackendServer;
import stub.State;

/** The detail screens' shared base: the comment sheet posts to the stand-in and shows the comment; counts follow likes. */
@RunWith(RobolectricTestRunner.class)
public class CommentsActivityTest {

    /** The smallest detail screen: the shared header and comment sheet in a CoordinatorLayout, as the detail layouts include them. */
    public static class SheetActivity extends CommentsActivity {
        /**
         * The layouts must be inflated and set as content before setupToolbar and findViews look
         * up their views; super.onCreate comes first, as Activity requires.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            CoordinatorLayout root = new CoordinatorLayout(this);
            getLayoutInflater().inflate(R.layout.layout_detail_header, root, true);
            getLayoutInflater().inflate(R.layout.layout_comment_sheet, root, true);
            setContentView(root);
            setupToolbar("1");
            findViews();
        }
    }

    /**
     * Started in setUp and stopped in tearDown, so each test gets its own server.
     */
    BackendServer server;
    /**
     * The item the sheet opens for: module 1, broadcast 1001, not archived. These are the same ids
     * that storedComments and storedTotal filter on.
     */
    Universal universal;

    @Before
    public void setUp() throws Exception {
        // The app must hold a session against this server before any screen or sync in the test
        // runs.
        server = AppTestSupport.startServer();
        AppTestSupport.logIn(server);
        universal = new Universal();
        universal.setModuleID("1");
        universal.setBroadcastID("1001");
        universal.setIsArchived("false");
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.stop(server);
    }

    /**
     * Builds and fully sets up SheetActivity with moduleId 1, the module the universal item
     * belongs to.
     */
    SheetActivity open() {
        Intent intent = new Intent(ApplicationLoader.getAppContext(), SheetActivity.class).putExtra("moduleId", "1");
        return Robolectric.buildActivity(SheetActivity.class, intent).setup().get();
    }

    /**
     * Counts the comment rows the provider holds for module 1, item 1001. A null cursor counts as
     * zero, and try-with-resources closes the cursor.
     */
    static int storedComments() {
        try (Cursor cursor = ApplicationLoader.getAppContext().getContentResolver().query(EntryUris.CONTENT_URI, null,
                "moduleid=? AND broadcastid=?", new String[]{"1", "1001"}, null)) {
            return cursor == null ? 0 : cursor.getCount();
        }
    }

    /** The comment total stored in item 1001's list row. */
    static String storedTotal() {
        // Returns null both for a null cursor and for no matching row, so a missing row makes the
        // assert on "3" fail instead of throwing.
        try (Cursor cursor = ApplicationLoader.getAppContext().getContentResolver().query(AttemptsContract.CONTENT_URI, null,
                "_moduleid=? AND _broadcastid=?", new String[]{"1", "1001"}, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("_totalbroadcastcomments")) : null;
        }
    }

    @Test
    public void aCommentSentFromTheSheetIsStoredAndShown() throws Exception {
        // the item's two comments, stored as the app syncs them
        BroadcastManager.syncBroadcastComments("1", "1001");
        // The sync runs off the test thread, so wait until both comments are stored before the
        // sheet reads them.
        AppTestSupport.await(() -> storedComments() == 2);
        SheetActivity activity = open();

        // The asserts below show this call makes the overlay visible and loads both stored
        // comments, with the count label at 2.
        activity.loadComments(universal, true);
        assertEquals(View.VISIBLE, activity.id_vw_sheet_overlay.getVisibility());
        assertEquals(2, activity.commentAdapter.getItemCount());
        assertEquals("2", activity.id_txt_comment_count_label.getText().toString());

        activity.id_ed_user_comment.setText("Count me in");
        // The click posts the typed text; the adapter reaching 3 (2 + 1) marks the post as
        // answered.
        activity.id_img_send_comment.performClick();

        AppTestSupport.await(() -> activity.commentAdapter.getItemCount() == 3);
        JsonObject stored;
        // Server state is read under its own lock because the server thread may be writing to it.
        synchronized (server.state) {
            stored = server.state.find("comments", "Comment", "Count me in");
        }
        assertNotNull(stored);
        assertEquals("1001", State.str(stored, "EmployeeID"));
        assertEquals("1001", State.str(stored, "BroadcastID"));
        // After a successful send the input is emptied and both count labels show 3.
        assertEquals("", activity.id_ed_user_comment.getText().toString());
        assertEquals("3", activity.id_txt_comment_count_label.getText().toString());
        assertEquals("3", activity.id_txt_comment_count.getText().toString());
        // Wait for the RecyclerView to lay out the third row before reading it; child 2 is the new
        // comment.
        AppTestSupport.await(() -> activity.id_rcv_comments.getChildCount() == 3);
        TextView last = activity.id_rcv_comments.getChildAt(2).findViewById(R.id.comment_text);
        assertEquals("Count me in", last.getText().toString());
        // the sync after the post stores the new comment and the item's whole comment total
        AppTestSupport.await(() -> storedComments() == 3);
        AppTestSupport.settle(server);
        assertEquals("3", storedTotal());
    }

    @Test
    public void theCountRefreshFollowsALike() throws Exception {
        SheetActivity activity = open();
        AtomicReference<String> likes = new AtomicReference<>();
        // The listener receives both view and like counts; only the like count is kept.
        StatsFetchTask before = new StatsFetchTask(activity, "1001", "mobcast", "test");
        before.setListener((viewCount, likeCount) -> likes.set(likeCount));
        before.execute();
        AppTestSupport.await(() -> likes.get() != null);
        // The baseline comes from the server, so the test holds for whatever likes the data starts
        // with.
        int count = Integer.parseInt(likes.get());

        // a like as the detail screens send it (POST /api/statistics, action "Like" = 1004)
        BroadcastStats.markBroadcastRead("1001", "1", "mobcast", "1004", "");
        // Polling server state directly keeps the second fetch from running before the like is
        // recorded.
        AppTestSupport.await(() -> {
            synchronized (server.state) {
                return server.state.actionCount("1", "1001", "1004") == count + 1;
            }
        });

        // Cleared so the next await waits for the second fetch instead of seeing the first result.
        likes.set(null);
        StatsFetchTask after = new StatsFetchTask(activity, "1001", "mobcast", "test");
        after.setListener((viewCount, likeCount) -> likes.set(likeCount));
        after.execute();
        AppTestSupport.await(() -> likes.get() != null);
        assertEquals(String.valueOf(count + 1), likes.get());
    }

    @Test
    public void theShareSheetSendsTheTextToTheChosenApp() {
        SheetActivity activity = open();
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "com.chat";
        chat.activityInfo.name = "com.chat.ShareActivity";
        chat.nonLocalizedLabel = "Chat";
        // Registering exactly one handler for ACTION_SEND text/plain makes the sheet's menu hold
        // one entry.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), chat);

        // as the detail screens build it in onCreateDialog
        BottomSheet.Builder builder = new BottomSheet.Builder(activity).grid().title("Share To ");
        // addShareOptions adds the resolved apps together with the text to send; limit caps the
        // grid by the share_sheet_limit resource.
        BottomSheet sheet = activity.addShareOptions(builder, "Town hall at 5").limit(R.integer.share_sheet_limit).build();
        sheet.show();
        assertEquals(1, sheet.getMenu().size());
        assertEquals("Chat", sheet.getMenu().getItem(0).getTitle().toString());

        GridView grid = sheet.findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview);
        // Clicking grid cell 0 starts ACTION_SEND aimed at that app's activity, carrying the text
        // as EXTRA_TEXT.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.chat.ShareActivity", sent.getComponent().getClassName());
        assertEquals("Town hall at 5", sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
