/*
 * Writes values through AppPreferences setters and runs ApplicationLoader.onCreate again. It then
 * reads the values back through differently named getters from getSessionManager, showing both
 * name sets share one store. It also checks the defaults for keys never written, that Actions is
 * rebuilt from the stored statistics JSON, and that clear() empties what getPreferences reads.
 */
package com.application.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.application.beans.Actions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Values the app writes under one name and reads under another survive a fresh ApplicationLoader. */
@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    @Test
    public void valuesWrittenAreReadBackUnderTheNamesTheAppReads() {
        AppPreferences written = ApplicationLoader.getInstance().getPreferences();
        written.setAuthToken("token-1");
        written.setMpin("4321");
        written.setManagerDashboard("{\"Modules\":[]}");
        written.setStatisticsActions("{\"Read\":\"2\",\"Like\":\"3\"}");
        written.setImageUploadLimit("12", 5);
        written.saveTimestamp("sync");

        // Rerunning onCreate makes the reads below go through the loader state it sets up again,
        // not through the instance that did the writing.
        ApplicationLoader.getInstance().onCreate();
        AppPreferences read = ApplicationLoader.getInstance().getSessionManager();
        assertEquals("token-1", read.getSessionToken());
        assertEquals("token-1", read.getAccessToken());
        assertEquals("4321", read.getMPin());
        assertEquals("{\"Modules\":[]}", read.getManagerDashboardJson());
        // The limit was stored under key "12", so reading the same key gives back 5.
        assertEquals(5, read.getImageMaxSize("12"));
        // No lock time was ever written, so -1 is what the getter returns for the unset value.
        assertEquals(Long.valueOf(-1L), read.getMpinLockTime());
        // "sync" was saved just now, so 5 has not yet elapsed; a key never saved counts as due at
        // once.
        assertFalse(read.isIntervalElapsed("sync", 5));
        assertTrue(read.isDueFor("never-saved", 5));

        // Dropping the cached singleton makes getInstance build a new Actions, which the asserts
        // show is filled from the statistics JSON written above.
        Actions.actionsInstance = null;
        assertEquals("2", Actions.getInstance().Read);
        assertEquals("3", Actions.getInstance().Like);

        // clear on the read instance must also empty what getPreferences returns, since both reach
        // the same store.
        read.clear();
        assertEquals(null, ApplicationLoader.getInstance().getPreferences().getAuthToken());
    }
}
