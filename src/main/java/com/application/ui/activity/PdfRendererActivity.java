/*
 * Shows a locally stored PDF one page at a time, with previous and next buttons, a page counter,
 * an orientation toggle and a tap-to-download fallback. onCreate reads the file path and course
 * context from the intent, binds views and listeners, then validateAndOpen opens a PdfRenderer on
 * the file and renders page 0. Every page change goes through renderPage, which draws the page
 * into a bitmap and calls updateNavigation to enable and restyle the buttons, update the counter
 * and, on the last page of a training file, record the file as read. The file descriptor, renderer
 * and open page are shared fields that closeRenderer releases together.
 */
package com.application.ui.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.application.R;
import com.application.beans.Actions;
import com.application.beans.Course;
import com.application.beans.MixPanel;
import com.application.beans.Universal;
import com.application.ui.view.TouchImageView;
import com.application.utils.ApplicationLoader;

import java.io.File;
import java.util.ArrayList;

import unnamed.AdsHelper;
import unnamed.AppUtils;
import unnamed.BaseActivity2;
import unnamed.BroadcastStats;
import unnamed.DialogStyles;
import unnamed.FileDownloadTask;
import unnamed.FileUris;
import unnamed.Logger;
import unnamed.MediaUniversalRepository;
import unnamed.NextCourseLauncher;
import unnamed.AnalyticsTracker;
import unnamed.ActivityNavigator;

/**
 * Single-page PDF viewer whose course list and position are read only when the category is
 * training.
 */
public class PdfRendererActivity extends BaseActivity2 {

    public static final String TAG = PdfRendererActivity.class.getSimpleName();
    public Toolbar toolbar;
    public AppCompatTextView pageCounter;
    public FrameLayout pageContainer;
    public TouchImageView pageView;
    public AppCompatTextView downloadText;
    public AppCompatButton prevButton, nextButton;
    /**
     * The descriptor, renderer and page are opened together in openRenderer and renderPage and
     * released in that reverse order by closeRenderer; currentPage is the one page the renderer
     * holds open.
     */
    public ParcelFileDescriptor fileDescriptor;
    public PdfRenderer pdfRenderer;
    public PdfRenderer.Page currentPage;
    public ImageView rotateButton, closeButton;
    /**
     * path is the local file that is rendered; fileLink and fileSize feed the download task when
     * no course list was passed.
     */
    public String path, fileId, category, fileSize, fileLink, moduleId;
    public Universal universalObject = new Universal();
    public Intent intent;
    /**
     * Filled only for the training category; position indexes the file being shown in it, and is
     * -1 when the intent carries no position.
     */
    public ArrayList<Course> courses;
    public AppCompatTextView nextFileText;
    public int position;

    /**
     * Releases the page, then the renderer, then the descriptor, setting each to null so a second
     * call does nothing; openRenderer calls it before reopening, so a file that was downloaded
     * again replaces the earlier handles.
     */
    public final void closeRenderer() {
        try {
            if (null != currentPage) {
                currentPage.close();
                currentPage = null;
            }
            if (null != pdfRenderer) {
                pdfRenderer.close();
                pdfRenderer = null;
            }
            if (null != fileDescriptor) {
                fileDescriptor.close();
                fileDescriptor = null;
            }
        } catch (Exception ex) {
            Logger.logException(TAG, ex);
        }
    }

    public final void readIntentExtras() {
        intent = getIntent();
        try {
            if (intent != null) {
                fileId = intent.getStringExtra("id");
                // Prefixing an empty string turns a missing extra into the text "null", so
                // category is never null and the later equalsIgnoreCase calls cannot throw on it.
                category = "" + intent.getStringExtra("category");
                path = intent.getStringExtra("path");
                fileSize = intent.getStringExtra("filesize");
                fileLink = intent.getStringExtra("filelink");
                // When these extras are absent, moduleId stays null and universalObject keeps the
                // instance created with the field.
                if (intent.hasExtra("moduleId")) {
                    moduleId = intent.getStringExtra("moduleId");
                }
                if (intent.hasExtra("universal_object")) {
                    universalObject = intent.getParcelableExtra("universal_object");
                }
                // For other categories courses stays null, which sends the download handler down
                // the branch that uses path, fileLink and fileSize.
                if (category.equalsIgnoreCase("training")) {
                    courses = intent.getParcelableArrayListExtra("course");
                    position = intent.getIntExtra("position", -1);
                }
            }
        } catch (Exception ex) {
            Logger.logException(TAG, ex);
            finish();
            ActivityNavigator.applyExitTransition(this);
        }
    }

    public final void setupToolbar() {
        try {
            toolbar = findViewById(R.id.toolbar);
            pageCounter = findViewById(R.id.page_counter);
            // The app name fills the counter only until the first page renders, when
            // updateNavigation replaces it with text such as "1/5".
            pageCounter.setText(getResources().getString(R.string.app_name));
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            closeButton = findViewById(R.id.closeButton);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    ActivityNavigator.applyExitTransition(PdfRendererActivity.this);
                }
            });
            setSupportActionBar(toolbar);
        } catch (Exception ex) {
            Logger.logException(TAG, ex);
        }
    }

    public final void bindViews() {
        try {
            pageContainer = findViewById(R.id.pagecontainer);
            pageView = findViewById(R.id.pdf_pageimage);
            downloadText = findViewById(R.id.downloadtext);
            prevButton = findViewById(R.id.prev_page_button);
            nextButton = findViewById(R.id.next_page_button);
            nextFileText = findViewById(R.id.nextmodule);
            rotateButton = findViewById(R.id.rotateView);
        } catch (Exception ex) {
            Logger.logException(TAG, ex);
        }
    }

    public final void openRenderer() {
        try {
            // The download prompt is hidden first and shown again when the file is missing or
            // opening throws, so it appears only when there is nothing to display.
            downloadText.setVisibility(View.GONE);
            if (fileExists(path)) {
                Logger.log(TAG, ">>>>>>>>>>>> openRenderer >>>>>>>>>>");
                Logger.log(TAG, path);
                closeRenderer();
                fileDescriptor = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
                pdfRenderer = new PdfRenderer(fileDescriptor);
                // Renders the first page, which also sets the button states and the counter.
                renderPage(0);
                // The analytics event is sent only with a course list larger than position, and it
                // names the course at that position.
                if (null != courses && courses.size() > position && MixPanel.getInstance() != null) {
                    MixPanel.getInstance().actionPerformed("File Opened", null, null, null, courses.get(position).getmName(), courses.get(position).getmFileID(),
                            "pdf", null, null, null, null,
                            null, universalObject.getTitle(), AppUtils.getModuleName(moduleId), null);
                }
            } else {
                downloadText.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            downloadText.setVisibility(View.VISIBLE);
            Logger.logException(TAG, ex);
        }
    }

    /**
     * Closes the screen when id, category or path is empty; otherwise it opens the file only when
     * canAccessStorage returns true and leaves the screen unchanged when it returns false. The
     * download listeners call it again after a successful download.
     */
    public final void validateAndOpen() {
        try {
            if (TextUtils.isEmpty(fileId) || TextUtils.isEmpty(category) || TextUtils.isEmpty(path)) {
                finish();
                ActivityNavigator.applyExitTransition(this);
            } else if (ActivityNavigator.canAccessStorage()) {
                openRenderer();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Turns on accelerometer rotation and sets the user rotation to 180 degrees in the system
     * settings before landscape is requested; if a write is refused, the exception is logged and
     * the caller still requests landscape.
     */
    public final void setRotationSettings() {
        try {
            Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
            Settings.System.putInt(getContentResolver(), Settings.System.USER_ROTATION, Surface.ROTATION_180);
        } catch (Exception ex) {
            Logger.logException(TAG, ex);
        }
    }

    public final void setupNavButtons() {
        try {
            applyButtonTheme(nextButton);
            applyButtonTheme(prevButton);
        } catch (Exception ex) {
            Logger.logException(TAG, ex);
        }
    }

    public final void setupListeners() {
        try {
            // Tapping the download prompt deletes the local copy and downloads it again when the
            // network is available, and otherwise shows a no-internet snackbar.
            downloadText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (AppUtils.isNetworkAvailable()) {
                            FileDownloadTask task;
                            // With a course list, the link, target path and size come from the
                            // course at position; a size that is not a number makes Long.parseLong
                            // throw, and the outer catch prints it, so no download starts.
                            if (null != courses) {
                                AppUtils.deleteFile(new File(courses.get(position).getmFilePath()));
                                task = new FileDownloadTask(PdfRendererActivity.this, false, false, courses.get(position).getmFileLink(), courses.get(position).getmFilePath(), 4, Long.parseLong(courses.get(position).getmFileSize()), TAG);
                                task.execute();
                                task.setDownloadListener(new FileDownloadTask.DownloadListener() {
                                    @Override
                                    public void onDownloadComplete(boolean success) {
                                        try {
                                            // After a download, the file is checked at path from
                                            // the intent and reopened through validateAndOpen;
                                            // both a missing file and a failed download show the
                                            // file_not_exist message.
                                            if (success) {
                                                if (fileExists(path)) {
                                                    ActivityNavigator.showToast(PdfRendererActivity.this, "Successfully downloaded");
                                                    validateAndOpen();
                                                } else {
                                                    ActivityNavigator.showToast(PdfRendererActivity.this, getResources().getString(R.string.file_not_exist));
                                                }
                                            } else {
                                                ActivityNavigator.showToast(PdfRendererActivity.this, getResources().getString(R.string.file_not_exist));
                                            }
                                        } catch (Resources.NotFoundException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else {
                                // Without a course list, the intent's path, fileLink and fileSize
                                // describe the download.
                                AppUtils.deleteFile(new File(path));
                                task = new FileDownloadTask(PdfRendererActivity.this, false, false, fileLink, path, 4, Long.parseLong(fileSize), TAG);
                                task.execute();
                                task.setDownloadListener(new FileDownloadTask.DownloadListener() {
                                    @Override
                                    public void onDownloadComplete(boolean success) {
                                        try {
                                            if (success) {
                                                if (fileExists(path)) {
                                                    ActivityNavigator.showToast(PdfRendererActivity.this, "Successfully downloaded");
                                                    validateAndOpen();
                                                } else {
                                                    ActivityNavigator.showToast(PdfRendererActivity.this, getResources().getString(R.string.file_not_exist));
                                                }
                                            } else {
                                                ActivityNavigator.showToast(PdfRendererActivity.this, getResources().getString(R.string.file_not_exist));
                                            }
                                        } catch (Resources.NotFoundException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        } else {
                            AppUtils.showSnackbar(PdfRendererActivity.this, pageContainer, getResources().getString(R.string.no_internet), DialogStyles.ALERT);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Next and previous step one page from the open page; renderPage ignores an index at
            // or past the page count, and updateNavigation disables previous on page 0.
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int index = currentPage.getIndex();
                        renderPage(index + 1);
                    } catch (Exception ex) {
                        Logger.logException(TAG, ex);
                    }
                }
            });
            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int index = currentPage.getIndex();
                        renderPage(index - 1);
                    } catch (Exception ex) {
                        Logger.logException(TAG, ex);
                    }
                }
            });
            // Acts only for a training file with a known position and a non-empty list. From
            // position 2 of 5 it launches the course at index 3, and from position 4 of 5 it
            // closes the screen; updateNavigation makes the link visible only when another course
            // follows.
            nextFileText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (category.equalsIgnoreCase("training")) {
                            if (position != -1 && null != courses && courses.size() > 0) {
                                if (courses.size() > (position + 1)) {
                                    NextCourseLauncher.create(PdfRendererActivity.this, universalObject, courses, position + 1, moduleId).launch();
                                } else {
                                    finish();
                                    ActivityNavigator.applyExitTransition(PdfRendererActivity.this);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger.logException(TAG, e);
                    }
                }
            });
            rotateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Toggles between portrait and landscape and remembers the choice
                        if (ApplicationLoader.getInstance().getPreferences().isLandscapeMode()) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
                        } else {
                            setRotationSettings();
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
                        }
                        // The stored flag is flipped after the request, so it names the
                        // orientation just asked for and the next tap reads it to choose the
                        // opposite one.
                        ApplicationLoader.getInstance().getPreferences().setLandscapeMode(!ApplicationLoader.getInstance().getPreferences().isLandscapeMode());
                    } catch (Exception ex) {
                        Logger.logException(TAG, ex);
                    }
                }
            });
        } catch (Exception ex) {
            Logger.logException(TAG, ex);
        }
    }

    /**
     * Both steps need bindViews to have run, since they style and attach listeners to the bound
     * buttons and texts.
     */
    public final void setupViews() {
        setupNavButtons();
        setupListeners();
    }

    /**
     * Stores the file as read by upserting _fileid and _isread "true" through
     * FileUris.CONTENT_URI. For a non-archived universal object, it also sends a view statistic
     * when shouldReportRead accepts the course's earlier read flag, and a completion analytics
     * event.
     */
    public final void markFileAsRead() {
        try {
            if (category.equalsIgnoreCase("training")) {
                ContentValues values = new ContentValues();
                values.put("_fileid", courses.get(position).getmFileID());
                values.put("_isread", String.valueOf(true));
                MediaUniversalRepository.getInstance().upsertUniversal(this, getContentResolver(), FileUris.CONTENT_URI, values, false, "", null);
                if (null != universalObject && !universalObject.getIsArchived()) {
                    if (shouldReportRead(courses.get(position).isRead())) {
                        BroadcastStats.updateFileStatistics(courses.get(position).getmFileID(), Actions.getInstance().getView(), "1");
                    }
                    if (null != MixPanel.getInstance()) {
                        MixPanel.getInstance().actionPerformed("File Viewed Completely", null, null, null,
                                courses.get(position).getmName(), courses.get(position).getmFileID(), "pdf", null, null,
                                null, null, null, universalObject.getTitle(),
                                AppUtils.getModuleName(moduleId), null);
                    }
                }
                // The flag is set only after the checks above, so shouldReportRead sees the value
                // from before this viewing.
                courses.get(position).setRead(true);
            }

        } catch (Exception ex) {
            Logger.logException(TAG, ex);
        }
    }

    /**
     * For a 5-page file at index 0, previous is disabled, next is enabled and the counter reads
     * "1/5". At index 4 next is disabled, which for a training file marks it read and shows the
     * next-file link if another course follows.
     */
    public final void updateNavigation() {
        try {
            int index = currentPage.getIndex();
            int pageCount = pdfRenderer.getPageCount();

            prevButton.setEnabled(0 != index);
            nextButton.setEnabled(index + 1 < pageCount);

            // Enabled buttons take the style from AdsHelper, and disabled ones fall back to the
            // rectangle_round_edges drawable.
            if (nextButton.isEnabled()) {
                AdsHelper.getInstance(this).applyButtonStyle(this, this, nextButton);
            } else {
                nextButton.setBackgroundDrawable(getResources()
                        .getDrawable(R.drawable.rectangle_round_edges));
            }

            if (!nextButton.isEnabled()) {
                if (category.equalsIgnoreCase("training")) {
                    if (null != courses && courses.size() > 0 && position != -1) {
                        markFileAsRead();
                        if (courses.size() > (position + 1)) {
                            nextFileText.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            // A one-page training file is marked read here; its only page also leaves next
            // disabled, so the block above calls markFileAsRead for it as well.
            if (category.equalsIgnoreCase("training")) {
                if (pageCount == 1) {
                    if (null != courses && courses.size() > 0 && position != -1) {
                        markFileAsRead();
                    }
                }
            }

            if (prevButton.isEnabled()) {
                AdsHelper.getInstance(this).applyButtonStyle(this, this, prevButton);
            } else {
                prevButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_round_edges));
            }
            // The counter is 1-based, so index 2 of 10 pages shows "3/10".
            pageCounter.setText((index + 1) + "/" + pageCount);
        } catch (Exception ex) {
            Logger.logException(TAG, ex);
        }
    }

    public final void applyToolbarTheme() {
        try {
            AdsHelper.getInstance(this).applyToolbarStyle(this, this, toolbar);
        } catch (Exception ex) {
            Logger.logException(TAG, ex);
        }
    }

    /**
     * An index at or beyond the page count returns with the current page unchanged, so next on the
     * last page does nothing.
     */
    public final void renderPage(int index) {
        try {
            if (pdfRenderer.getPageCount() <= index) {
                return;
            }

            // The previous page is closed first because PdfRenderer keeps only one page open at a
            // time and throws IllegalStateException when a second one is opened.
            if (currentPage != null) {
                currentPage.close();
            }

            currentPage = pdfRenderer.openPage(index);

            // The scale is densityDpi / 144 in integer division, with a minimum of 1. At 480 dpi
            // it is 3, so a 612x792 page becomes a 1836x2376 bitmap; 320 dpi gives 2, and anything
            // below 288 dpi gives 1.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getResources().getDisplayMetrics().densityDpi / 144) * currentPage.getWidth(),
                    Math.max(1, getResources().getDisplayMetrics().densityDpi / 144) * currentPage.getHeight(), Bitmap.Config.ARGB_8888);
            // With no clip and no transform, the whole page is scaled to fill the bitmap.
            currentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

            pageView.setImageBitmap(bitmap);
            // updateNavigation reads currentPage, so it must follow openPage.
            updateNavigation();
        } catch (Exception ex) {
            Logger.logException(TAG, ex);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            finish();
            ActivityNavigator.applyExitTransition(this);
        } catch (Exception ex) {
            Logger.logException(TAG, ex);
        }
    }

    /**
     * readIntentExtras runs before validateAndOpen, and bindViews runs before setupViews, which
     * attaches listeners to the bound views. validateAndOpen comes last because rendering writes
     * to pageView, the buttons and the counter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf_renderer);
        initBase();
        setupToolbar();
        readIntentExtras();
        bindViews();
        setupViews();
        applyToolbarTheme();
        validateAndOpen();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the page, renderer and descriptor once the activity is destroyed.
        closeRenderer();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            ActivityNavigator.applyExitTransition(this);
            return true;
        }

        // Same orientation toggle as the rotate button, including flipping the stored landscape
        // flag after the request.
        if (id == R.id.action_rotate) {
            if (ApplicationLoader.getInstance().getPreferences().isLandscapeMode()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
            } else {
                setRotationSettings();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
            }
            ApplicationLoader.getInstance().getPreferences().setLandscapeMode(!ApplicationLoader.getInstance().getPreferences().isLandscapeMode());
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Records the "PDF Viewer" screen on every resume.
            AnalyticsTracker.trackScreen("PDF Viewer", this);
        } catch (Exception ex) {
            Logger.logException(TAG, ex);
        }
    }
}
