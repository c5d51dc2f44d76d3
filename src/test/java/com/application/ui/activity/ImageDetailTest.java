/*
 * Robolectric tests of the image detail, full-screen and GIF screens against a BackendServer
 * started per test. Screens are reached as a user would: BroadcastListTest.tapInList opens a list
 * and taps an item, and started pulls the matching intent from the recorded starts to build the
 * next activity. Images are checked by taking the bitmap in the pager's first child and comparing
 * its size and pixel colors, and by the downloaded file existing at the AppUtils.getFilePath
 * location. setUp deletes those files first, and likes are read from server.state under its lock.
 */
package com.application.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;


import com.application.AppTestSupport;
import com.application.beans.Universal;
import com.application.utils.AppPreferences;
import com.application.utils.ApplicationLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stub.BackendServer;
import stub.State;
import unnamed.AppUtils;

/** The image screens against the stand-in: an image item opened from its list, full screen, likes, a failed download; a GIF item. */
@RunWith(RobolectricTestRunner.class)
public class ImageDetailTest {

    /**
     * Served file names, used both to locate the downloaded copies and to remove or restore a file
     * on the server.
     */
    static final String PHOTO = "sports-day.png", GIF = "birthday-wishes.gif";

    BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        AppPreferences preferences = AppTestSupport.logIn(server);
        AppTestSupport.storeModules(preferences);
        // the storage folder lives as long as the test JVM: no file from an earlier test
        new File(AppUtils.getFilePath(0, false, PHOTO)).delete();
        // Each file is deleted under the same getFilePath arguments that the assertions later use
        // to check it was downloaded.
        new File(AppUtils.getFilePath(0, false, "team-photo.png")).delete();
        new File(AppUtils.getFilePath(31, false, GIF)).delete();
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.stop(server);
    }

    /** The Events list (module 3) with the stand-in's image item, tapped: the detail screen it starts. */
    ImageDetailActivity openFromList() throws Exception {
        // Module "3", list "Events" and item "3101" are tapped; the parcelled Universal extra
        // confirms the detail screen got that item.
        Intent detail = started(BroadcastListTest.tapInList("3", "Events", "3101"), ImageDetailActivity.class);
        Universal item = detail.getParcelableExtra("universal_object");
        assertEquals("3101", item.getBroadcastID());
        return Robolectric.buildActivity(ImageDetailActivity.class, detail).setup().get();
    }

    /** The next activity the screen started for this class (skipping e.g. the permission request). */
    static Intent started(android.app.Activity activity, Class<?> screen) {
        Intent intent;
        // Recorded starts are drained in order and any for other classes are dropped; intents
        // without a component are skipped, and running out raises an AssertionError naming the
        // screen.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) return intent;
        }
        throw new AssertionError("nothing started " + screen.getSimpleName());
    }

    /** The bitmap the pager's current page shows, or null while none. */
    static Bitmap shownImage(androidx.viewpager.widget.ViewPager pager) {
        // Without an adapter or a child, or with a drawable that is not a BitmapDrawable, the
        // result is null, so await conditions keep polling until a decoded bitmap is shown.
        if (pager.getAdapter() == null || pager.getChildCount() == 0) return null;
        Drawable drawable = ((ImageView) pager.getChildAt(0)).getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    int likes() {
        synchronized (server.state) {
            // Counted under the server lock for the same module and item ids that openFromList
            // opens.
            return server.state.actionCount("3", "3101", "1004");
        }
    }

    @Test
    public void theImageItemOpensFromItsListAndShowsTheDownloadedImage() throws Exception {
        ImageDetailActivity activity = openFromList();

        assertEquals("Sports day photos", activity.titleView.getText().toString());
        assertTrue(activity.byView.getText().toString().startsWith("Events Team"));
        // The image arrives after a download, so the test waits for a bitmap before reading its
        // size and pixels.
        AppTestSupport.await(() -> shownImage(activity.viewPager) != null);
        Bitmap image = shownImage(activity.viewPager);
        // the stand-in's 12x8 green PNG, decoded from the downloaded file
        assertEquals(12, image.getWidth());
        assertEquals(8, image.getHeight());
        assertEquals(Color.rgb(0x43, 0xA0, 0x47), image.getPixel(3, 3));
        // The loading layout hides once the image is shown.
        assertEquals(View.GONE, activity.loadingLayout.getVisibility());
        assertTrue(new File(AppUtils.getFilePath(0, false, PHOTO)).isFile());

        // the Announcements image 1002: its first picture is kept too (the file is the size the item says)
        Intent intent = started(BroadcastListTest.tapInList("1", "Announcements", "1002"), ImageDetailActivity.class);
        ImageDetailActivity other = Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get();
        AppTestSupport.await(() -> shownImage(other.viewPager) != null);
        // The Announcements item's picture decodes 2 pixels wide.
        assertEquals(2, shownImage(other.viewPager).getWidth());
    }

    @Test
    public void aTappedImageOpensFullScreen() throws Exception {
        ImageDetailActivity detail = openFromList();
        AppTestSupport.await(() -> shownImage(detail.viewPager) != null);

        // Tapping the shown page records a start of the full-screen screen, built here from that
        // intent.
        detail.viewPager.getChildAt(0).performClick();
        Intent intent = started(detail, ImageFullScreenActivity.class);
        ImageFullScreenActivity activity = Robolectric.buildActivity(ImageFullScreenActivity.class, intent).setup().get();

        assertEquals("Events", activity.titleView.getText().toString());
        AppTestSupport.await(() -> shownImage(activity.viewPager) != null);
        // The full-screen page is a TouchImageView yet still yields the same 12-pixel-wide green
        // bitmap.
        assertTrue(activity.viewPager.getChildAt(0) instanceof com.application.ui.view.TouchImageView);
        Bitmap image = shownImage(activity.viewPager);
        assertEquals(12, image.getWidth());
        assertEquals(Color.rgb(0x43, 0xA0, 0x47), image.getPixel(6, 4));
    }

    @Test
    public void theGifItemDownloadsAndShowsItsFirstFrame() throws Exception {
        // a GIF item as a list opens it (AppUtils.buildTargetIntent by Type, then launchContent's extra)
        Universal item = new Universal();
        // moduleID "8" and broadcastID "8001" also form the request path checked at the end of
        // this test.
        item.setModuleID("8");
        item.setBroadcastID("8001");
        Intent intent = AppUtils.buildTargetIntent(ApplicationLoader.getAppContext(), "gif").putExtra("universal_object", item);
        GifDetailActivity activity = Robolectric.buildActivity(GifDetailActivity.class, intent).setup().get();

        // gifLoaded is the screen's own flag, set once the GIF has been downloaded and shown.
        AppTestSupport.await(() -> activity.gifLoaded);
        assertEquals("Happy birthday, Ravi!", activity.titleView.getText().toString());
        assertEquals("Wishes from the whole team.", activity.descriptionView.getText().toString());
        assertEquals(View.VISIBLE, activity.scrollView.getVisibility());
        assertTrue(activity.gifImageView.animating);
        Bitmap frame = ((BitmapDrawable) activity.gifImageView.getDrawable()).getBitmap();
        // the first of the stand-in's two 8x8 frames is red (the second is blue)
        assertEquals(8, frame.getWidth());
        assertEquals(Color.rgb(0xE5, 0x39, 0x35), frame.getPixel(4, 4));
        assertTrue(new File(AppUtils.getFilePath(31, false, GIF)).isFile());
        // At least one request went to the item's detail path, so the title and description came
        // from the server.
        assertTrue(server.state.requestsTo("/api/broadcast/8/8001/1001").size() > 0);
    }

    @Test
    public void aLikeRaisesTheCountOnTheServerAndAnUnlikeLowersIt() throws Exception {
        ImageDetailActivity activity = openFromList();
        // The starting count is read from the server, and the like view must show the same number.
        int before = likes();
        assertEquals(String.valueOf(before), activity.likeView.getText().toString());

        activity.likeView.performClick();
        // Each tap is checked first on the server and then in the view text and isLiked, so the
        // count moves by exactly one each way.
        AppTestSupport.await(() -> likes() == before + 1);
        assertEquals(String.valueOf(before + 1), activity.likeView.getText().toString());
        assertTrue(activity.isLiked);

        activity.likeView.performClick();
        AppTestSupport.await(() -> likes() == before);
        assertEquals(String.valueOf(before), activity.likeView.getText().toString());
        assertTrue(!activity.isLiked);
    }

    @Test
    public void aFailedDownloadShowsTheRetryAndRetryShowsTheImage() throws Exception {
        State.StoredFile photo;
        synchronized (server.state) {
            // Removing the file makes the download fail; remove returns the stored file, so
            // assertNotNull proves it existed and it can be put back.
            photo = server.state.files.remove(PHOTO);
        }
        assertNotNull(photo);
        ImageDetailActivity activity = openFromList();

        // The toast text marks the failure; loading and retry stay visible, no image shows and no
        // partial file is left.
        AppTestSupport.await(() -> "The image could not be downloaded.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, activity.loadingLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.retryButton.getVisibility());
        assertEquals(null, shownImage(activity.viewPager));
        assertTrue(!new File(AppUtils.getFilePath(0, false, PHOTO)).exists());

        // the file is back on the server: retry downloads and shows it
        synchronized (server.state) {
            // The same stored file object goes back before retry, so the second download yields
            // the 12-pixel-wide image.
            server.state.files.put(PHOTO, photo);
        }
        activity.retryButton.performClick();
        AppTestSupport.await(() -> shownImage(activity.viewPager) != null);
        assertEquals(View.GONE, activity.loadingLayout.getVisibility());
        assertEquals(12, shownImage(activity.viewPager).getWidth());
    }
}
