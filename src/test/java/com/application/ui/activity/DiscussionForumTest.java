/*
 * Drives the discussion forum screens in Robolectric against a BackendServer started fresh for
 * each test. Each test builds the forum list from an intent, waits until its topics are loaded and
 * laid out, then taps through to the create, details or search screen. It does this by taking the
 * intent the tapped screen started from its shadow and building that activity from it. Screen
 * results go back to the forum with receiveResult. The server's State is read inside a block
 * synchronized on it, to check what the app sent.
 */
package com.application.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.application.AppTestSupport;
import com.application.R;
import com.application.beans.DiscussionForumItem;
import com.application.utils.AppPreferences;
import com.application.utils.ApplicationLoader;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stub.BackendServer;
import stub.State;

/** The discussion forum against the stand-in: a new post, a reply with a picture, a like, search. */
@RunWith(RobolectricTestRunner.class)
public class DiscussionForumTest {

    /**
     * Passed as the "TagList" extra, so the create screen's spinner holds exactly these two tags;
     * selecting position 1 must send TagID 42.
     */
    static final String TAGS = "[{\"TagID\":\"41\",\"TagName\":\"General\"},{\"TagID\":\"42\",\"TagName\":\"Ideas\"}]";

    /**
     * Created in setUp and stopped in tearDown, so every test starts from the server's initial
     * data.
     */
    BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Order matters: logIn needs the running server, and storeModules needs the preferences
        // that logIn returns.
        server = AppTestSupport.startServer();
        AppPreferences preferences = AppTestSupport.logIn(server);
        AppTestSupport.storeModules(preferences);
        // Storage and camera are granted up front, so the attach flow goes straight to its chooser
        // instead of a permission prompt.
        shadowOf(ApplicationLoader.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.stop(server);
    }

    /** The forum tile's screen (module 10) once its topics are shown. */
    DiscussionForumActivity openForum(int topics) throws Exception {
        // Module "10" here is the ModuleID the server later stores with a new topic.
        Intent intent = new Intent(ApplicationLoader.getAppContext(), DiscussionForumActivity.class)
                .putExtra("moduleId", "10").putExtra("title", "Forum").putExtra("TagList", TAGS);
        DiscussionForumActivity forum = Robolectric.buildActivity(DiscussionForumActivity.class, intent).setup().get();
        // Waits for the data list, the laid-out rows and the adapter's end flag together, so later
        // getChildAt calls and count checks don't race the load.
        AppTestSupport.await(() -> forum.items.size() == topics && forum.recyclerView.getChildCount() == topics
                && forum.adapter.endReached);
        return forum;
    }

    /** The topic of the forum's first row, opened by tapping it. */
    DiscussionForumDetailsActivity openFirstTopic(DiscussionForumActivity forum) throws Exception {
        // A row tap must start the details screen for a result under request code 14856.
        forum.recyclerView.getChildAt(0).performClick();
        ShadowActivity.IntentForResult started = shadowOf(forum).getNextStartedActivityForResult();
        assertEquals(14856, started.requestCode);
        DiscussionForumDetailsActivity details = Robolectric.buildActivity(DiscussionForumDetailsActivity.class, started.intent).setup().get();
        // At least one laid-out row means callers can read or tap rows without null children.
        AppTestSupport.await(() -> details.commentList2.getChildCount() > 0);
        return details;
    }

    @Test
    public void aNewPostIsCreatedOnTheServerAndListedFirst() throws Exception {
        DiscussionForumActivity forum = openForum(2);
        assertEquals("Idea: a quiet room on every floor", forum.items.get(0).getTitle());

        forum.createPostButton.performClick();
        ShadowActivity.IntentForResult started = shadowOf(forum).getNextStartedActivityForResult();
        // The create button starts AskInForumActivity for a result under 14651; this intent is
        // reused below to hand the result back.
        assertEquals(14651, started.requestCode);
        AskInForumActivity ask = Robolectric.buildActivity(AskInForumActivity.class, started.intent).setup().get();
        assertEquals(2, ask.tagSpinner.getCount());
        // Position 1 is the second entry of TAGS, which is why TagID "42" is expected on the
        // server.
        ask.tagSpinner.setSelection(1);
        ask.postTitleInput.setText("Carpooling from the east side");
        ask.postTextInput.setText("Who drives in from Powai every day?");
        ask.postButton.performClick();
        // Posting is asynchronous: the screen finishes only after the request completes, so the
        // result code is read after that.
        AppTestSupport.await(ask::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(ask).getResultCode());

        JsonObject stored;
        // The server thread writes this state, so reads hold its lock.
        synchronized (server.state) {
            stored = server.state.find("forumTopics", "Title", "Carpooling from the east side");
        }
        assertEquals("1001", State.str(stored, "EmployeeID"));
        assertEquals("42", State.str(stored, "TagID"));
        assertEquals("10", State.str(stored, "ModuleID"));

        // Hands RESULT_OK back as the system would; the forum reloads and the new topic becomes
        // row 0 of three.
        shadowOf(forum).receiveResult(started.intent, Activity.RESULT_OK, null);
        AppTestSupport.await(() -> forum.items.size() == 3 && forum.recyclerView.getChildCount() == 3);
        assertEquals("Carpooling from the east side", forum.items.get(0).getTitle());
        // Checks the bound row view as well as the data list, so a missed adapter refresh fails
        // here.
        TextView title = forum.recyclerView.getChildAt(0).findViewById(R.id.forum_topic_title);
        assertEquals("Carpooling from the east side", title.getText().toString());
    }

    @Test
    public void aReplyWithAPictureReachesTheServerAndTheTopic() throws Exception {
        DiscussionForumDetailsActivity details = openFirstTopic(openForum(2));
        assertEquals("10002", details.discussionForumItem.getBroadcastID());
        // The adapter holds one row more than the topic's reply count: after the send it has 3
        // rows and a reply count of "2".
        assertEquals(2, details.commentAdapter2.getItemCount());

        // attach: the chooser's "Choose Photo", then the gallery's pick
        details.attachButton.performClick();
        // Runs pending main-thread work so the attachment dialog is showing before its views are
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        ListView choices = find(details.attachmentDialog.getDialog().getWindow().getDecorView(), ListView.class);
        assertNotNull(choices);
        // Passing the child, position and id calls the dialog's item listener as a real tap would.
        choices.performItemClick(choices.getChildAt(1), 1, choices.getAdapter().getItemId(1));
        ShadowActivity.IntentForResult pick = shadowOf(details).getNextStartedActivityForResult();
        // Request code 1001 is the gallery pick the chooser starts.
        assertEquals(1001, pick.requestCode);
        File photo = GrievancesTest.photo("room.jpg", 0xFF2E7D32);
        // Returns the photo file's Uri as the gallery's pick; the screen then shows the preview.
        shadowOf(details).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(View.VISIBLE, details.attachmentPreview.getVisibility());

        details.commentInput2.setText("A phone booth would do too.");
        details.sendButton2.performClick();
        // The reply appears as a third row only after the server answers.
        AppTestSupport.await(() -> details.commentAdapter2.getItemCount() == 3);

        JsonObject stored;
        State.Upload upload;
        synchronized (server.state) {
            stored = server.state.find("forumReplies", "Comment", "A phone booth would do too.");
            // The newest upload is the reply's multipart request, since it was the last one sent.
            upload = server.state.uploads.get(server.state.uploads.size() - 1);
        }
        assertEquals("10002", State.str(stored, "BroadcastID"));
        assertEquals("1001", State.str(stored, "EmployeeID"));
        assertEquals(1, stored.getAsJsonArray("FileInfo").size());
        assertEquals("/api/discussion-forum/reply/create", upload.path);
        assertTrue(upload.files.get(0).bytes.length > 0);
        // Newest replies come first in getComments, at index 0.
        assertEquals("A phone booth would do too.", details.commentAdapter2.getComments().get(0).Comment);
        assertEquals("2", details.discussionForumItem.getReplyCount());
        // A hidden preview after sending shows the attachment was cleared.
        assertEquals(View.GONE, details.attachmentPreview.getVisibility());

        // the earlier reply liked; opened again, the topic shows the new reply's picture and the like
        row(details, 2).findViewById(R.id.forum_reply_like).performClick();
        // The like is sent in the background, so the test polls the server's like list under its
        // lock.
        AppTestSupport.await(() -> {
            synchronized (server.state) {
                return server.state.array("forumReplyLikes").size() == 1;
            }
        });
        // Fresh screens show what comes back from the server, not state left in the first screens.
        DiscussionForumDetailsActivity again = openFirstTopic(openForum(2));
        AppTestSupport.await(() -> again.commentAdapter2.getItemCount() == 3);
        assertEquals(View.VISIBLE, row(again, 1).findViewById(R.id.forum_reply_picture).getVisibility());
        assertEquals("Liked", ((TextView) row(again, 2).findViewById(R.id.forum_reply_like)).getText().toString());
    }

    /** The row of the topic screen at this position, scrolled into view. */
    static View row(DiscussionForumDetailsActivity details, int position) {
        // RecyclerView only creates holders for laid-out positions, so scrolling and then idling
        // the looper makes findViewHolderForAdapterPosition return a holder instead of null.
        details.commentList2.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return details.commentList2.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void aLikedPostCountsOnTheServerAndLeadsTrending() throws Exception {
        DiscussionForumActivity forum = openForum(2);
        // The second row is topic 10001, the one with no likes yet.
        forum.recyclerView.getChildAt(1).performClick();
        ShadowActivity.IntentForResult started = shadowOf(forum).getNextStartedActivityForResult();
        DiscussionForumDetailsActivity details = Robolectric.buildActivity(DiscussionForumDetailsActivity.class, started.intent).setup().get();
        AppTestSupport.await(() -> details.commentList2.getChildCount() > 0);
        assertEquals("10001", details.discussionForumItem.getBroadcastID());

        TextView like = details.commentList2.getChildAt(0).findViewById(R.id.forum_detail_like);
        assertEquals("Like (0)", like.getText().toString());
        like.performClick();
        // The holder is looked up again on each poll, because the row may be rebound after the
        // like and the TextView read earlier would then be stale.
        AppTestSupport.await(() -> "Liked (1)".equals(((TextView) details.commentList2.findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.forum_detail_like)).getText().toString()));
        // The action id is read from the server's own module metadata, so the count check follows
        // whatever id the server defines.
        String likeAction = server.state.data.getAsJsonObject("modulesMeta").getAsJsonObject("StatisticsActions").get("Like").getAsString();
        AppTestSupport.await(() -> {
            synchronized (server.state) {
                return server.state.actionCount("10", "10001", likeAction) == 1;
            }
        });

        // back on the forum, the row carries the like, and Trending puts the liked post first
        details.onBackPressed();
        // Passes the details screen's own result to the forum; the row's like count is asserted
        // right away, with no wait.
        shadowOf(forum).receiveResult(started.intent, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        assertEquals("1", forum.items.get(1).getLikeCount());
        // Tab 1 reloads the list in Trending order; the wait needs the adapter out of latest mode
        // and at its end before order is checked.
        forum.tabLayout.getTabAt(1).select();
        AppTestSupport.await(() -> forum.items.size() == 2 && forum.adapter.endReached && !forum.adapter.latestMode);
        assertEquals("10001", forum.items.get(0).getBroadcastID());
        assertEquals("1", forum.items.get(0).getLikeCount());
        assertTrue(forum.items.get(0).getIsLiked());
    }

    @Test
    public void searchFindsAPostFromThreeLettersAndTwoDoNotSearch() throws Exception {
        DiscussionForumActivity forum = openForum(2);
        forum.searchButton.performClick();
        Intent intent = shadowOf(forum).getNextStartedActivity();
        assertEquals(DiscussionForumSearchActivity.class.getName(), intent.getComponent().getClassName());
        DiscussionForumSearchActivity search = Robolectric.buildActivity(DiscussionForumSearchActivity.class, intent).setup().get();
        // Only requests made after this count belong to the search below.
        int listRequests = server.state.requestsTo("/api/discussion-forum/list").size();

        // With two letters the search must not run: after idling, waiting 200 ms for any delayed
        // search and idling again, the request count is unchanged and the list is empty.
        search.searchEditText.setText("qu");
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(listRequests, server.state.requestsTo("/api/discussion-forum/list").size());
        assertEquals(0, search.adapter.getItemCount());

        search.searchEditText.setText("quiet");
        AppTestSupport.await(() -> search.adapter.getItemCount() == 1 && search.recyclerView.getChildCount() == 1);
        List<String> titles = new ArrayList<>();
        for (DiscussionForumItem item : search.items) titles.add(item.getTitle());
        assertEquals(List.of("Idea: a quiet room on every floor"), titles);
        // The first list request after the recorded count is the search, and its body carries the
        // keyword and the search list type.
        String body = server.state.requestsTo("/api/discussion-forum/list").get(listRequests).bodyText();
        assertTrue(body, body.contains("\"SearchKeyword\":\"quiet\"") && body.contains("\"ListType\":\"search\""));

        // a tap opens the topic
        search.recyclerView.getChildAt(0).performClick();
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(DiscussionForumDetailsActivity.class.getName(), opened.getComponent().getClassName());
        // The tapped result opens the details screen with topic 10002 as its "id" extra.
        assertEquals("10002", opened.getStringExtra("id"));
    }

    /** The first view of this class in the tree, or null. */
    static <T extends View> T find(View view, Class<T> type) {
        // Depth-first and pre-order: the view itself is checked before its children, and the first
        // match found is returned.
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        }
        // Reached when neither the view nor any of its descendants is of the wanted class.
        return null;
    }
}
