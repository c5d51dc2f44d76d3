/*
 * Opens a locally stored PDF and shows its pages in a swipeable ViewPager. onCreate sets up the
 * status bar, toolbar and views, then readIntent checks the id, category and path extras and calls
 * openRenderer. openRenderer opens a read-only descriptor and a PdfRenderer, and setupPager hands
 * the renderer and its page count to PdfViewerPagerAdapter. A missing or empty extra, refused
 * storage access, a missing file, an empty document or a failure while opening closes the screen
 * with the exit transition; the renderer stays open while the pager shows pages and is released in
 * onDestroy.
 */
package com.application.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.application.R;

import java.io.File;

import unnamed.SystemBarTint;
import unnamed.PdfViewerPagerAdapter;
import unnamed.Logger;
import unnamed.BaseActivity2;
import unnamed.AnalyticsTracker;
import unnamed.ActivityNavigator;

public class PdfRendererPagerActivity extends BaseActivity2 {

    public static final String TAG = PdfRendererPagerActivity.class.getSimpleName();
    public Intent intent;
    public Toolbar toolbar;
    public String path, fileId, category;
    public ParcelFileDescriptor fileDescriptor;
    public PdfRenderer pdfRenderer;
    public PdfRenderer.Page currentPage;
    public SystemBarTint statusBarHelper;
    public ViewPager viewPager;
    /**
     * Cached from the renderer in setupPager and used for the page indicator text.
     */
    public int pageCount;
    public PdfViewerPagerAdapter pagerAdapter;
    public AppCompatTextView pageIndicator;

    public final void readIntent() {
        intent = getIntent();
        try {
            if (intent != null) {
                fileId = intent.getStringExtra("id");
                // Calling toString on a missing category throws NullPointerException, which the
                // catch below turns into closing the screen.
                category = intent.getStringExtra("category").toString();
                path = intent.getStringExtra("path");
                if (TextUtils.isEmpty(fileId) || TextUtils.isEmpty(category) || TextUtils.isEmpty(path)) {
                    finish();
                    ActivityNavigator.applyExitTransition(this);
                } else {
                    if (ActivityNavigator.canAccessStorage()) {
                        openRenderer();
                    } else {
                        finish();
                        ActivityNavigator.applyExitTransition(this);
                    }
                }
            }
        } catch (Exception ex) {
            Logger.logException(TAG, ex);
            finish();
            ActivityNavigator.applyExitTransition(this);
        }
    }

    /**
     * Returns 0 before a renderer is opened, which setupPager treats as an empty document.
     */
    public int countPages() {
        if (null != pdfRenderer) {
            return pdfRenderer.getPageCount();
        } else {
            return 0;
        }
    }

    public final void setupToolbar() {
        try {
            toolbar = findViewById(R.id.toolbar);
            toolbar.setTitle(getResources().getString(R.string.app_name));
            toolbar.setTitleTextColor(getResources().getColor(R.color.white));
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            // The navigation icon acts as home, and onOptionsItemSelected finishes the screen on
            // it.
            toolbar.setNavigationIcon(R.drawable.ic_close_link);
            setSupportActionBar(toolbar);
        } catch (Exception ex) {
            Logger.logException(TAG, ex);
        }
    }

    /**
     * Must run before readIntent, since setupPager writes to viewPager and pageIndicator.
     */
    public final void bindViews() {
        viewPager = findViewById(R.id.viewPager);
        pageIndicator = findViewById(R.id.page_info);
    }

    public final void openRenderer() {
        try {
            if (fileExists(path)) {
                fileDescriptor = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
                pdfRenderer = new PdfRenderer(fileDescriptor);
                setupPager();
            } else {
                finish();
                ActivityNavigator.applyExitTransition(this);
            }
        } catch (Exception ex) {
            Logger.logException(TAG, ex);
            finish();
            ActivityNavigator.applyExitTransition(this);
        }
    }

    public final void setupPager() {
        try {
            pageCount = countPages();
            // A document with no pages closes the screen instead of showing an empty pager.
            if (pageCount > 0) {
                pagerAdapter = new PdfViewerPagerAdapter(getSupportFragmentManager(), pdfRenderer, pageCount);
                // The listener is attached before the adapter, and the indicator starts at "1/N"
                // because a new pager's current item is 0.
                setupPageListener();
                viewPager.setAdapter(pagerAdapter);
                pageIndicator.setText((viewPager.getCurrentItem() + 1) + "/" + pageCount);
            } else {
                finish();
                ActivityNavigator.applyExitTransition(this);
            }
        } catch (Exception ex) {
            Logger.logException(TAG, ex);
        }
    }

    public final void setupStatusBar() {
        try {
            // Lollipop and newer colour the status bar through window flags; older versions use
            // the SystemBarTint helper.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.BLACK);
            } else {
                statusBarHelper = new SystemBarTint(this);
                statusBarHelper.setStatusBarTintEnabled(true);
                statusBarHelper.setStatusBarTintColor(getResources().getColor(android.R.color.black));
            }
        } catch (Exception ex) {
            Log.i(TAG, ex.toString());
        }
    }

    public final void setupPageListener() {
        try {
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float offset, int pixels) {
                    // The indicator is refreshed on every scroll callback from the pager's current
                    // item, so moving to the third of 10 pages shows "3/10" once the current item
                    // becomes 2.
                    pageIndicator.setText((viewPager.getCurrentItem() + 1) + "/" + pageCount);
                }

                @Override
                public void onPageSelected(int position) {
                }
            });
        } catch (Exception ex) {
            Logger.logException(TAG, ex);
        }
    }

    public final void setupNoOp() {
        // NO-OP
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfrenderer_pager);
        initBase();
        setupStatusBar();
        setupToolbar();
        bindViews();
        setupNoOp();
        readIntent();
    }

    /**
     * Closes the page, renderer and descriptor in that order; the fields keep their references
     * afterwards.
     */
    public final void closeRenderer() {
        try {
            if (currentPage != null) {
                currentPage.close();
            }
            if (pdfRenderer != null) {
                pdfRenderer.close();
            }
            if (fileDescriptor != null) {
                fileDescriptor.close();
            }
        } catch (Exception ex) {
            Logger.logException(TAG, ex);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The renderer stays open until the activity is destroyed because the adapter renders
        // pages from it while the pager is shown.
        closeRenderer();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            ActivityNavigator.applyExitTransition(this);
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
            AnalyticsTracker.trackScreen("PDF Viewer", this);
        } catch (Exception ex) {
            Logger.logException(TAG, ex);
        }
    }
}
