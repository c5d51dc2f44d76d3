/*
 * Broadcast items are parsed from JSON into Announcement objects and saved through the content
 * resolver, then read back through MediaUniversalRepository.queryUniversals and straight from the
 * content provider. Saves complete asynchronously, so each test calls awaitUpserts before reading.
 * query then pumps the main looper until the repository's callback hands over a page. A last test
 * checks that an offline request is stored as an unsynced row.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;

import com.application.beans.Announcement;
import com.application.beans.Universal;
import com.application.utils.ApplicationLoader;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Broadcast items, their files and comments stored through the repository and read back as the screens read them. */
@RunWith(RobolectricTestRunner.class)
public class MediaUniversalRepositoryTest {

    /**
     * Used by the tests that query the providers directly instead of going through the repository.
     */
    final ContentResolver resolver = ApplicationLoader.getAppContext().getContentResolver();

    /**
     * dataSetter fills the bean from the parsed object, and saveValuesIntoDatabase hands it to the
     * database.
     */
    static void save(String json) {
        Announcement item = new Announcement();
        item.dataSetter(JsonParser.parseString(json).getAsJsonObject());
        item.saveValuesIntoDatabase(ApplicationLoader.getAppContext().getContentResolver());
    }

    /** Waits for the upserts queued on AsyncTask's serial executor. */
    static void awaitUpserts() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks one at a time in submission order, so this countDown can
        // only run after every task queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Idling the main looper runs whatever those tasks posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Module "3" is fixed, and the other filters are passed as null, false or "". beforeTS is the
     * paging cursor. The lambda keeps every list the callback delivers, and only the first one is
     * returned.
     */
    static ArrayList<Universal> query(Activity activity, boolean archived, String groupID, String[] tagIDs, String beforeTS) throws InterruptedException {
        ArrayList<ArrayList<Universal>> result = new ArrayList<>();
        MediaUniversalRepository.getInstance().queryUniversals(activity, archived, "3", null, groupID, tagIDs, null, beforeTS,
                false, "", (items, requestCode, page, firstPage) -> result.add(items));
        // Polls at most 200 times at 20 ms, about 4 s. If no page arrives in that time,
        // result.get(0) throws IndexOutOfBoundsException.
        for (int i = 0; i < 200 && result.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get(0);
    }

    @Test
    public void listScreensPageFilterAndSortStoredItems() throws Exception {
        // Timestamps run from 1001 to 1016. Even IDs get tag 8 and odd IDs tag 7, so each tag has
        // eight items, all in group g1.
        for (int i = 1; i <= 16; i++) {
            save("{\"ModuleID\":\"3\",\"BroadcastID\":\"" + i + "\",\"Title\":\"Item " + i + "\",\"Priority\":\"1\","
                    + "\"UnixTimestamp\":\"" + (1000 + i) + "\",\"TagID\":\"" + (i % 2 == 0 ? "8" : "7") + "\",\"GroupID\":\"g1\"}");
        }
        // Item 40 is archived, carries its tag only as ArchiveTagID and has no group.
        save("{\"ModuleID\":\"3\",\"BroadcastID\":\"40\",\"Title\":\"Old news\",\"Priority\":\"1\",\"UnixTimestamp\":\"999\","
                + "\"IsArchived\":\"true\",\"ArchiveTagID\":\"7\"}");
        // the same item again only updates its row
        save("{\"ModuleID\":\"3\",\"BroadcastID\":\"16\",\"Title\":\"Item 16 edited\",\"Priority\":\"1\",\"UnixTimestamp\":\"1016\",\"TagID\":\"8\",\"GroupID\":\"g1\"}");
        awaitUpserts();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // There are 16 live items and the page is capped at 15, newest first: timestamps 1016 down
        // to 1002. The top entry carries the edited title.
        ArrayList<Universal> first = query(activity, false, null, new String[0], null);
        assertEquals(15, first.size());
        assertEquals("Item 16 edited", first.get(0).getTitle());
        assertEquals("1002", first.get(14).getUnixTimestamp());

        // With 1002 as the cursor, only the strictly older item 1001 is left.
        ArrayList<Universal> next = query(activity, false, null, new String[0], first.get(14).getUnixTimestamp());
        assertEquals(1, next.size());
        assertEquals("Item 1", next.get(0).getTitle());

        // The padded tag " 8 " still matches the eight even-numbered items.
        assertEquals(8, query(activity, false, null, new String[]{" 8 "}, null).size());
        // Group g1 fills the 15-item cap again, and the archived item, having no group, is not
        // among them.
        assertEquals(15, query(activity, false, "g1", new String[0], null).size());
        // The archived list with tag 7 finds item 40 through its ArchiveTagID.
        ArrayList<Universal> archived = query(activity, true, null, new String[]{"7"}, null);
        assertEquals(1, archived.size());
        assertEquals("Old news", archived.get(0).getTitle());
    }

    @Test
    public void filesAndCommentsAreFoundByTheKeysTheScreensUse() throws Exception {
        String item = "{\"ModuleID\":\"5\",\"BroadcastID\":\"9\",\"Title\":\"Town hall\",\"IsCommentEnabled\":\"true\","
                + "\"FileInfo\":[{\"FileID\":\"71\",\"Type\":\"video\",\"RemoteURL\":\"https://portal.example/files/hall.mp4\"}],"
                + "\"BroadcastComments\":[{\"EntryID\":\"301\",\"ModuleID\":\"5\",\"BroadcastID\":\"9\",\"Comment\":\"See you there\"}]}";
        save(item);
        // Saving the same payload twice must still leave one row, one file and one comment.
        save(item);
        awaitUpserts();

        Cursor cursor = resolver.query(AttemptsContract.CONTENT_URI, null, "_moduleid=? AND _broadcastid=?", new String[]{"5", "9"}, null);
        ArrayList<Universal> items = Universal.retrieveFromDatabase(cursor);
        assertEquals(1, items.size());
        assertEquals("71", items.get(0).getmArrayListFileInfo().get(0).getFileID());
        // A size of 1 shows the second save did not append a duplicate file.
        assertEquals(1, items.get(0).getmArrayListFileInfo().size());
        assertEquals("See you there", items.get(0).getBroadcastComments().get(0).Comment);
        // The total comment count comes back as the string "1".
        assertEquals("1", items.get(0).getTotalBroadcastComments());
    }

    @Test
    public void offlineRequestsAreQueuedForTheSync() {
        AppUtils.saveOfflineRequest("https://app.example/api/feedback/record", "{\"Answer\":\"4\"}", 1);
        // Selects unsynced rows (flag 0), at most 20 in _id order, because the LIMIT rides on the
        // sort argument.
        Cursor cursor = resolver.query(OfflineRequestContract.CONTENT_URI, null, "_offline_sync_flag=?", new String[]{"0"}, "_id LIMIT 20");
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("https://app.example/api/feedback/record", cursor.getString(cursor.getColumnIndexOrThrow("_offline_sync_url")));
        assertEquals(1, cursor.getInt(cursor.getColumnIndexOrThrow("_offline_sync_request_type")));
        // No send attempts have been made yet, so the count is 0.
        assertEquals(0, cursor.getInt(cursor.getColumnIndexOrThrow("_offline_sync_count")));
        cursor.close();
    }
}
