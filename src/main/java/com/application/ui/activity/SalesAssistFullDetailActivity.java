/*
 * Shows one Sales Assist content from the local content provider and lets the user open its
 * attached files. onCreate reads the extras, binds the views and calls loadContent. loadContent
 * fills the title and text from the content row with that id and adds one tappable text row per
 * file row tagged with it. A tap goes to openFile, which opens the local copy when it exists and
 * otherwise runs a FileDownloadTask and opens the file from its completion callback.
 */
package com.application.ui.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.application.R;

import unnamed.ActivityNavigator;
import unnamed.AppUtils;
import unnamed.BaseActivity2;
import unnamed.FileDownloadTask;
import unnamed.Logger;
import unnamed.SalesAssistContract;
import unnamed.SalesAssistFileContract;

/**
 * One sales-assist content (extras id = content id, title, category, moduleId) from the cached
 * tables: its title and text, and its files, each opened on a tap (downloaded first if need be).
 */
public class SalesAssistFullDetailActivity extends BaseActivity2 {
    public static final String TAG = SalesAssistFullDetailActivity.class.getSimpleName();

    /**
     * Start empty but each is overwritten by its extra, which sets null when that extra is absent.
     */
    public String contentId = "", title = "", category = "", moduleId = "";
    public AppCompatTextView categoryText, titleText, contentTitleView, contentTextView;
    public LinearLayout filesLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_assist_full_detail);
        // A failure here is logged and leaves the screen partly filled; the views bound after the
        // failing line stay unset.
        try {
            contentId = getIntent().getStringExtra("id");
            title = getIntent().getStringExtra("title");
            category = getIntent().getStringExtra("category");
            moduleId = getIntent().getStringExtra("moduleId");

            categoryText = findViewById(R.id.sa_detail_category);
            titleText = findViewById(R.id.sa_detail_toolbar_title);
            contentTitleView = findViewById(R.id.sa_detail_title);
            contentTextView = findViewById(R.id.sa_detail_text);
            filesLayout = findViewById(R.id.sa_detail_files);
            // Without a category extra the header falls back to the "ProductPortfolio" module
            // title for this moduleId.
            categoryText.setText(TextUtils.isEmpty(category) ? AppUtils.getModuleTitle("ProductPortfolio", moduleId) : category);
            titleText.setText(title);
            ImageView back = findViewById(R.id.sa_detail_back);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            loadContent();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /** The content row by _sales_assist_id, then its file rows (_sales_assist_file_tag_id). */
    public final void loadContent() {
        try {
            // Only the first matching row is read; with no match the title and text keep their
            // layout values.
            Cursor cursor = getContentResolver().query(SalesAssistContract.CONTENT_URI, null, "_sales_assist_id=?", new String[]{contentId}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    contentTitleView.setText(cursor.getString(cursor.getColumnIndex("_sales_assist_title")));
                    contentTextView.setText(cursor.getString(cursor.getColumnIndex("_sales_assist_desc")));
                }
                cursor.close();
            }
            // Cleared first so a second loadContent call does not add every file row twice.
            filesLayout.removeAllViews();
            Cursor files = getContentResolver().query(SalesAssistFileContract.CONTENT_URI, null, "_sales_assist_file_tag_id=?", new String[]{contentId}, null);
            if (files != null) {
                while (files.moveToNext()) {
                    AppCompatTextView fileView = new AppCompatTextView(this);
                    // setPadding takes raw pixels, so this spacing does not scale with screen
                    // density.
                    fileView.setPadding(0, 12, 0, 12);
                    fileView.setText(files.getString(files.getColumnIndex("_sales_assist_file_name")) + " ("
                            + files.getString(files.getColumnIndex("_sales_assist_file_type")) + ")");
                    // Copied into finals so each row's listener opens its own file rather than the
                    // last row's.
                    final String link = files.getString(files.getColumnIndex("_sales_assist_file_link"));
                    final String path = files.getString(files.getColumnIndex("_sales_assist_file_path"));
                    final String size = files.getString(files.getColumnIndex("_sales_assist_file_size"));
                    // The type string is turned into the file-type code that openFile and
                    // FileDownloadTask take.
                    final int fileType = AppUtils.getFileType(files.getString(files.getColumnIndex("_sales_assist_file_type")));
                    fileView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openFile(link, path, size, fileType);
                        }
                    });
                    filesLayout.addView(fileView);
                }
                files.close();
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /** Opens the local copy in a viewer app, downloading it first when it is not there yet. */
    public final void openFile(String link, final String path, String size, final int fileType) {
        try {
            // An existing local copy opens straight away with no network use.
            if (AppUtils.fileExists(path)) {
                AppUtils.openFile(this, path, fileType);
                return;
            }
            // size must parse as a long; a null or non-numeric size throws here, is logged below,
            // and no download starts.
            FileDownloadTask task = new FileDownloadTask(this, false, false, link, path, fileType, Long.parseLong(size), TAG);
            task.execute();
            task.setDownloadListener(new FileDownloadTask.DownloadListener() {
                @Override
                public void onDownloadComplete(boolean success) {
                    // Opens only if the task reports success and the file is now at path;
                    // otherwise a download-failed message is shown.
                    if (success && AppUtils.fileExists(path))
                        AppUtils.openFile(SalesAssistFullDetailActivity.this, path, fileType);
                    else
                        ActivityNavigator.showMessage(SalesAssistFullDetailActivity.this, getResources().getString(R.string.detail_download_failed));
                }
            });
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityNavigator.animateBack(this);
    }
}
