/*
 * Checks that Announcement.dataSetter reads a server broadcast object whose values arrive as
 * strings or numbers. LikeCount 12 comes back as the string "12", and "true" and "false" come back
 * as booleans. Each FileInfo takes the item's BroadcastID (41) even though the file object itself
 * has none, and gets a local path.
 */
package com.application.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppUtils;

/** A broadcast item from the server read into the values the detail screens show. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementTest {

    @Test
    public void readsTheServerItemWithItsFilesAndComments() {
        Announcement announcement = new Announcement();
        announcement.dataSetter(JsonParser.parseString("{\"ModuleID\":\"3\",\"BroadcastID\":\"41\","
                + "\"Title\":\"Quarterly results\",\"IsLike\":\"true\",\"IsArchived\":\"false\",\"LikeCount\":12,"
                + "\"FileInfo\":[{\"FileID\":\"7\",\"Type\":\"pdf\",\"RemoteURL\":\"https://portal.example/files/report.pdf\",\"Size\":\"2048\"}],"
                + "\"BroadcastComments\":[{\"EntryID\":\"1\",\"Comment\":\"Great\"}],\"TotalBroadcastComments\":\"1\"}").getAsJsonObject());

        assertEquals("Quarterly results", announcement.getTitle());
        assertEquals("12", announcement.getLikeCount());
        assertTrue(announcement.getIsLike());
        assertFalse(announcement.getIsArchived());
        FileInfo file = announcement.getmArrayListFileInfo().get(0);
        assertEquals("7", file.getFileID());
        assertEquals("41", file.getBroadcastID());
        // The expected path comes from the same AppUtils.getFilePath call with type 4, false and
        // "report.pdf", the last segment of RemoteURL, so the check holds wherever the storage
        // root lies.
        assertEquals(AppUtils.getFilePath(4, false, "report.pdf"), file.getRemoteURLPath());
        assertEquals("Great", announcement.getBroadcastComments().get(0).getAsJsonObject().get("Comment").getAsString());
    }
}
