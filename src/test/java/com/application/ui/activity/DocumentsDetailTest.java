/*
 * Runs the document screens in Robolectric, with shadows replacing PdfRenderer and its Page so
 * PDFs open on the JVM. Most tests build a screen from the intent its list starts. They first
 * delete the item's file so the screen must download it from the BackendServer. They then wait on
 * that file, on the statistics the server records and on flags in local content providers. Small
 * helpers read one column from a provider, count statistics in server state under its lock and
 * check text contrast. The three viewer-app tests share one routine that reads each screen's views
 * by field name through reflection. The file picker test drives FileManagerActivity through its
 * adapter rows and hands its result back to a plain caller activity.
 */
package com.application.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.core.graphics.ColorUtils;

import com.application.AppTestSupport;
import com.application.beans.Course;
import com.application.beans.Universal;
import com.application.utils.AppPreferences;
import com.application.utils.ApplicationLoader;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.BackendServer;
import stub.State;
import unnamed.AttemptsContract;
import unnamed.FileUris;

/**
 * The document screens against the stand-in: a PDF item opened from a list downloads and its pages
 * are shown; PowerPoint, Word and Excel items download and go to a viewer app; the file picker returns
 * the chosen file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DocumentsDetailTest.ShadowPdfRenderer.class, DocumentsDetailTest.ShadowPdfPage.class})
public class DocumentsDetailTest {

    /**
     * PdfRenderer's pdfium has no JVM build: the stand-in reads the page count and page sizes
     * (MediaBox, in points) of the file and renders a white page with its number.
     */
    @Implements(PdfRenderer.class)
    public static class ShadowPdfRenderer {
        /**
         * One {width, height} entry per matched page, in file order; the constructor fills it,
         * getPageCount returns its size and openPage indexes into it.
         */
        public List<int[]> pageSizes = new ArrayList<>();

        @Implementation
        protected void __constructor__(ParcelFileDescriptor input) throws IOException {
            String pdf;
            try (FileInputStream in = new FileInputStream(input.getFileDescriptor())) {
                // ISO-8859-1 maps every byte to one char, so binary PDF bytes decode without loss
                // or errors.
                pdf = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
            }
            // The word boundary keeps "/Pages" nodes out, and the lazy match takes the nearest
            // MediaBox after each "/Type /Page". Only boxes starting at "0 0" with whole numbers
            // count, and since "." stops at line ends both must sit on one line. The two-page test
            // file yields {200, 250} and {300, 400}.
            Matcher page = Pattern.compile("/Type\\s*/Page\\b[^s].*?/MediaBox\\s*\\[\\s*0\\s+0\\s+(\\d+)\\s+(\\d+)\\s*]").matcher(pdf);
            while (page.find()) {
                pageSizes.add(new int[]{Integer.parseInt(page.group(1)), Integer.parseInt(page.group(2))});
            }
            // Checked after scanning, so a file that starts with "%PDF" but has no matching page
            // is still rejected, as a non-PDF is.
            if (!pdf.startsWith("%PDF") || pageSizes.isEmpty()) {
                throw new IOException("not a PDF document");
            }
        }

        @Implementation
        protected int getPageCount() {
            return pageSizes.size();
        }

        @Implementation
        protected PdfRenderer.Page openPage(int index) {
            // newInstanceOf makes a Page without running its constructor, and the page's shadow is
            // then given its index and size; an index outside pageSizes throws
            // IndexOutOfBoundsException.
            PdfRenderer.Page page = Shadow.newInstanceOf(PdfRenderer.Page.class);
            ShadowPdfPage shadow = Shadow.extract(page);
            shadow.index = index;
            shadow.size = pageSizes.get(index);
            return page;
        }

        /**
         * Empty, so no native cleanup runs for a renderer that was never opened natively.
         */
        @Implementation
        protected void close() {
        }

        @Implementation
        protected void finalize() {
        }
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPdfPage {
        public int index;
        public int[] size;

        @Implementation
        protected int getIndex() {
            return index;
        }

        @Implementation
        protected int getWidth() {
            return size[0];
        }

        @Implementation
        protected int getHeight() {
            return size[1];
        }

        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
            Canvas canvas = new Canvas(destination);
            canvas.drawColor(Color.WHITE);
            Paint paint = new Paint();
            paint.setTextSize(24);
            canvas.drawText("Page " + (index + 1), 50, destination.getHeight() - 120, paint);
        }

        @Implementation
        protected void close() {
        }

        @Implementation
        protected void finalize() {
        }
    }

    BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Same order as the forum tests: the server first, then the login, then the stored
        // modules.
        server = AppTestSupport.startServer();
        AppPreferences preferences = AppTestSupport.logIn(server);
        AppTestSupport.storeModules(preferences);
        // storage access granted earlier, so the screens ask for nothing
        shadowOf(ApplicationLoader.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.stop(server);
    }

    /** Opens module moduleId's list, taps the row of broadcastId and returns the intent the list starts. */
    Intent openFromList(String moduleId, String broadcastId) throws Exception {
        // tapInList returns the list screen after the tap, and the screen the tap started is the
        // detail screen under test.
        Intent started = shadowOf(BroadcastListTest.tapInList(moduleId, "List", broadcastId)).getNextStartedActivity();
        assertNotNull(started.getParcelableExtra("universal_object"));
        return started;
    }

    /** Local path of the item's first file, removed so that the screen downloads it. */
    static String freshPath(Intent intent) {
        Universal universal = intent.getParcelableExtra("universal_object");
        // This path is used as the local file's path: deleting it forces the screen to download
        // again, and delete simply returns false when no file exists.
        String path = universal.getmArrayListFileInfo().get(0).getRemoteURLPath();
        new File(path).delete();
        return path;
    }

    static String column(Uri uri, String column, String selection, String... args) {
        // Queries without a projection and reads the column from the first row only; it returns
        // null when there is no cursor or no row, and the cursor is always closed.
        try (Cursor cursor = ApplicationLoader.getAppContext().getContentResolver().query(uri, null, selection, args, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(column)) : null;
        }
    }

    boolean hasStatistic(String broadcastId, String actionId) {
        synchronized (server.state) {
            // Module "1" is fixed here; one recorded action or more counts as present.
            return server.state.actionCount("1", broadcastId, actionId) > 0;
        }
    }

    int fileStatistics(String fileId, String actionId) {
        int n = 0;
        synchronized (server.state) {
            // Every matching entry is counted, so a duplicate statistic shows up as a count above
            // one.
            for (JsonElement e : server.state.array("fileStatistics")) {
                JsonObject s = e.getAsJsonObject();
                if (State.str(s, "FileID").equals(fileId) && State.str(s, "ActionID").equals(actionId)) n++;
            }
        }
        return n;
    }

    static int[] pageSize(PdfRendererActivity renderer) {
        // The cast assumes the page view holds a BitmapDrawable; the size is that of the bitmap
        // actually shown.
        Bitmap page = ((BitmapDrawable) renderer.pageView.getDrawable()).getBitmap();
        return new int[]{page.getWidth(), page.getHeight()};
    }

    /** The author line reads: its text against its fill (or the white page) has a contrast of at least 4.5. */
    static void assertReadable(TextView view) {
        // Anything other than a plain colour background, including none, is checked against white;
        // 4.5 is the WCAG contrast minimum for normal text.
        int fill = view.getBackground() instanceof ColorDrawable ? ((ColorDrawable) view.getBackground()).getColor() : Color.WHITE;
        assertTrue(ColorUtils.calculateContrast(view.getCurrentTextColor(), fill) >= 4.5);
    }

    @Test
    public void aPdfFromTheListDownloadsAndItsPagesAreReadToTheLast() throws Exception {
        Intent detailIntent = openFromList("1", "1003");
        assertEquals(PdfDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        String path = freshPath(detailIntent);

        PdfDetailActivity detail = Robolectric.buildActivity(PdfDetailActivity.class, detailIntent).setup().get();
        assertEquals("Leave policy 2024", detail.titleView.getText().toString());
        assertEquals("leave-policy.pdf", detail.fileNameView.getText().toString());
        assertReadable(detail.byView);
        // A hidden download button, together with the file on disk, marks the download as
        // finished.
        AppTestSupport.await(() -> new File(path).exists() && detail.downloadButton.getVisibility() == View.GONE);
        // the list kept the item's file as its English, default file, where the screen marks the chosen language
        assertEquals(path, column(unnamed.MobcastFileContract.CONTENT_URI, "_mobcast_file_path",
                "_mobcast_id=? AND _mobcast_file_lang=? AND _mobcast_file_is_default=?", "1003", "English", "true"));
        // opening the item marks it read: the Read statistic on the stand-in and the local read flag
        AppTestSupport.await(() -> hasStatistic("1003", "1002")
                && "true".equals(column(AttemptsContract.CONTENT_URI, "_isread", "_moduleid=? AND _broadcastid=?", "1", "1003")));

        // The tap opens the renderer with the downloaded path and records action 1006 once for the
        // item and once for its file 50031.
        detail.likeLayout.performClick();
        Intent rendererIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(PdfRendererActivity.class.getName(), rendererIntent.getComponent().getClassName());
        assertEquals(path, rendererIntent.getStringExtra("path"));
        AppTestSupport.await(() -> hasStatistic("1003", "1006") && fileStatistics("50031", "1006") == 1);

        PdfRendererActivity renderer = Robolectric.buildActivity(PdfRendererActivity.class, rendererIntent).setup().get();
        assertEquals("1/3", renderer.pageCounter.getText().toString());
        // The bitmap matches the first page's MediaBox of 200 by 250 points.
        assertEquals(200, pageSize(renderer)[0]);
        assertEquals(250, pageSize(renderer)[1]);
        // Buttons are disabled at the ends: previous on page 1 and next on page 3.
        assertFalse(renderer.prevButton.isEnabled());
        assertEquals(View.GONE, renderer.downloadText.getVisibility());
        renderer.nextButton.performClick();
        assertEquals("2/3", renderer.pageCounter.getText().toString());
        assertTrue(renderer.prevButton.isEnabled());
        renderer.prevButton.performClick();
        assertEquals("1/3", renderer.pageCounter.getText().toString());
        renderer.nextButton.performClick();
        renderer.nextButton.performClick();
        assertEquals("3/3", renderer.pageCounter.getText().toString());
        assertFalse(renderer.nextButton.isEnabled());

        // a course file opened the way CourseActivity opens it: its last page marks the file read
        Course course = new Course();
        course.setmFileID("50031");
        course.setmName("leave-policy.pdf");
        course.setmFilePath(path);
        ArrayList<Course> courses = new ArrayList<>();
        courses.add(course);
        Intent courseIntent = new Intent(ApplicationLoader.getAppContext(), PdfRendererActivity.class)
                .putExtra("id", "2001").putExtra("category", "training").putExtra("moduleId", "2")
                .putExtra("path", path).putParcelableArrayListExtra("course", courses).putExtra("position", 0);
        PdfRendererActivity courseRenderer = Robolectric.buildActivity(PdfRendererActivity.class, courseIntent).setup().get();
        courseRenderer.nextButton.performClick();
        // Page 2 adds no statistic; only reaching the last page does.
        assertEquals(1, fileStatistics("50031", "1006"));
        courseRenderer.nextButton.performClick();
        assertEquals("3/3", courseRenderer.pageCounter.getText().toString());
        // At page 3 a second file statistic is recorded and the local file row is flagged read.
        AppTestSupport.await(() -> fileStatistics("50031", "1006") == 2
                && "true".equals(column(FileUris.CONTENT_URI, "_isread", "_fileid=?", "50031")));
        // The renderer also marks its own copy of the course entry as read.
        assertTrue(courseRenderer.courses.get(0).isRead());
    }

    @Test
    public void thePdfPagerShowsEachPageAgainWhenTheScreenIsRecreated() throws Exception {
        File pdf = new File(ApplicationLoader.getAppContext().getFilesDir(), "two-pages.pdf");
        // The smallest input the shadow renderer accepts: the PDF header and two pages, 200 and
        // 300 wide.
        Files.write(pdf.toPath(), "%PDF-1.4 /Type /Page /MediaBox [0 0 200 250] /Type /Page /MediaBox [0 0 300 400]".getBytes(StandardCharsets.ISO_8859_1));
        Intent intent = new Intent(ApplicationLoader.getAppContext(), PdfViewerActivity.class)
                .putExtra("id", "1003").putExtra("category", "mobcast").putExtra("path", pdf.getPath());
        org.robolectric.android.controller.ActivityController<PdfViewerActivity> controller = Robolectric.buildActivity(PdfViewerActivity.class, intent).setup();
        // Page 2 is current when the screen is recreated.
        controller.get().viewPager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // rotation: the system brings back the pages that were shown, each with its own page
        controller.recreate();
        // Lets the restored page fragments create their views and render before they are
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        List<Integer> widths = new ArrayList<>();
        for (androidx.fragment.app.Fragment page : controller.get().getSupportFragmentManager().getFragments()) {
            android.graphics.drawable.Drawable shown = ((android.widget.ImageView) page.getView()).getDrawable();
            // A page without a drawable counts as width 0, which fails the comparison below.
            widths.add(shown == null ? 0 : shown.getIntrinsicWidth());
        }
        // Fragment order after recreation is not fixed, so widths are compared sorted; one 200 and
        // one 300 shows each fragment rendered its own page.
        widths.sort(null);
        assertEquals(List.of(200, 300), widths);
    }

    /** Opens broadcastId of module moduleId from its list (its hint is the file card's), waits for the download and taps the card. */
    void assertOpensInViewer(String moduleId, String broadcastId, Class<? extends Activity> screen, String cardField, String infoField, String mime) throws Exception {
        // Every caller passes a screen with public fields of the given names, because getField
        // sees only public fields.
        Intent intent = openFromList(moduleId, broadcastId);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        String path = freshPath(intent);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        assertReadable((TextView) screen.getField("authorView").get(activity));
        assertTrue(((TextView) screen.getField(infoField).get(activity)).getText().toString().startsWith("Tap the file"));
        // The card is tapped only after the download finishes, so the viewer gets a file that
        // exists.
        AppTestSupport.await(() -> new File(path).exists());
        View card = (View) screen.getField(cardField).get(activity);
        card.performClick();

        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(mime, viewer.getType());
        // The file must be shared as a content Uri from the app's FileProvider authority, with
        // read permission granted to the viewer, rather than as a file path.
        Uri expected = FileProvider.getUriForFile(activity, "com.application.fileprovider", new File(path));
        assertEquals(expected, viewer.getData());
        assertEquals("content", viewer.getData().getScheme());
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // the viewer reads the downloaded bytes through the provider
        byte[] served;
        // Reading through the resolver checks that the provider really serves the downloaded
        // bytes.
        try (java.io.InputStream in = activity.getContentResolver().openInputStream(viewer.getData())) {
            served = in.readAllBytes();
        }
        assertEquals(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8), new String(served, StandardCharsets.UTF_8));
    }

    @Test
    public void aPowerPointItemDownloadsAndOpensInAViewer() throws Exception {
        // The three viewer tests differ only in module, item, screen, the names of the card and
        // hint fields, and the MIME type.
        assertOpensInViewer("4", "4001", PptDetailActivity.class, "cardLayout", "infoTextView", "application/vnd.ms-powerpoint");
    }

    @Test
    public void aWordItemDownloadsAndOpensInAViewer() throws Exception {
        assertOpensInViewer("1", "1005", DocDetailActivity.class, "openDocLayout", "infoTextView", "application/msword");
    }

    @Test
    public void anExcelItemDownloadsAndOpensInAViewer() throws Exception {
        assertOpensInViewer("4", "4002", XlsDetailActivity.class, "zoomLayout", "htmlTextView", "application/vnd.ms-excel");
    }

    /** A screen that asks for a file (request 1004) and keeps what comes back. */
    public static class CallerActivity extends Activity {
        /**
         * Set only by onActivityResult, so they stay zero and null until a result arrives.
         */
        public int requestCode, resultCode;
        public Intent result;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.result = data;
        }
    }

    /** Taps the picker's row whose title is title. */
    static void tap(FileManagerActivity picker, String title) {
        for (int i = 0; i < picker.items.size(); i++) {
            if (picker.items.get(i).title.equals(title)) {
                // A fresh row view from the adapter, with no recycled view, is enough for
                // performItemClick to call the list's listener with position and id i.
                View row = picker.adapter.getView(i, null, picker.listView);
                picker.listView.performItemClick(row, i, i);
                // Idling applies the navigation the click posts before the caller inspects the
                // picker.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Names the rows present, so a failing tap shows where the picker actually is.
        throw new AssertionError("no row " + title + " in " + titles(picker));
    }

    static List<String> titles(FileManagerActivity picker) {
        List<String> titles = new ArrayList<>();
        for (FileManagerActivity.FileItem item : picker.items) titles.add(item.title);
        return titles;
    }

    @Test
    public void theFilePickerBrowsesGoesUpAndReturnsThePickedFile() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        File folder = new File(storage, "Reports");
        folder.mkdirs();
        File plan = new File(folder, "plan.pdf");
        Files.write(plan.toPath(), "%PDF-1.4 plan".getBytes(StandardCharsets.UTF_8));
        // notes.txt is written so the picker's filtering shows: the folder later lists only ".."
        // and plan.pdf.
        Files.write(new File(folder, "notes.txt").toPath(), "not a document".getBytes(StandardCharsets.UTF_8));

        // the caller asks for a file under request 1004, as CaptureActivity and CustomTodoDetailActivity do
        CallerActivity caller = Robolectric.buildActivity(CallerActivity.class).setup().get();
        caller.startActivityForResult(new Intent(caller, FileManagerActivity.class), 1004);
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        // Gives the storage root 1000 blocks with 500 free, registered before the picker is built,
        // so its first listing can format the free and total sizes.
        org.robolectric.shadows.ShadowStatFs.registerStats(storage, 1000, 500, 500);
        FileManagerActivity picker = Robolectric.buildActivity(FileManagerActivity.class, request).setup().get();
        assertEquals(storage, picker.items.get(0).file);
        assertEquals("/", picker.items.get(picker.items.size() - 1).title);
        // the picker's own words, not its keys: the title, the storage rows, a folder, the empty text
        assertEquals("Select a file", String.valueOf(picker.mToolbar.getTitle()));
        assertEquals("Internal storage", picker.items.get(0).title);
        assertTrue(picker.items.get(0).sizeText, picker.items.get(0).sizeText.matches("Free: .+ / .+"));
        assertEquals("System root", picker.items.get(picker.items.size() - 1).sizeText);

        // The storage row is tapped by its own title, the first entry of the root listing.
        tap(picker, picker.items.get(0).title);
        assertEquals(storage, picker.currentDir);
        assertEquals("Folder", picker.items.get(titles(picker).indexOf("Reports")).sizeText);
        tap(picker, "Reports");
        assertEquals(folder, picker.currentDir);
        assertEquals(List.of("..", "plan.pdf"), titles(picker));
        assertEquals("No files", picker.emptyView.getText().toString());

        // up with the ".." row, down again, and up with back: back leaves the picker open
        tap(picker, "..");
        assertEquals(storage, picker.currentDir);
        tap(picker, "Reports");
        // Back moves up one folder instead of finishing the picker.
        picker.onBackPressed();
        assertEquals(storage, picker.currentDir);
        assertFalse(picker.isFinishing());
        tap(picker, "Reports");

        // a file over the size limit is refused with the app's name and the limit's text
        picker.maxFileSize = 5;
        // With a limit of 5 bytes, the 13-byte plan.pdf is refused and the picker stays open.
        tap(picker, "plan.pdf");
        // The refusal is the latest dialog shown, read from Robolectric's dialog shadow.
        unnamed.AlertDialog2 refusal = (unnamed.AlertDialog2) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("Application", refusal.builder.title.toString());
        assertEquals("The file is larger than the upload limit of 1.5 GB.", refusal.builder.content.toString());
        // 1 << 20 is 1,048,576 bytes, well above the file's size, so the next tap is accepted.
        picker.maxFileSize = 1 << 20;
        tap(picker, "plan.pdf");
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // The result lists the chosen file's absolute path under "SelectedFiles".
        assertEquals(List.of(plan.getAbsolutePath()), result.getStringArrayListExtra("SelectedFiles"));
        // Hands the picker's result to the caller as the system would, under the caller's original
        // request.
        shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), result);
        assertEquals(1004, caller.requestCode);
        assertEquals(Activity.RESULT_OK, caller.resultCode);
        assertEquals(List.of(plan.getAbsolutePath()), caller.result.getStringArrayListExtra("SelectedFiles"));
    }
}
