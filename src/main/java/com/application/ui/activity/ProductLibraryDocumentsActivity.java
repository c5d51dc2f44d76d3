/*
 * Shows the files attached to one content item chosen at a tag leaf and opens each file in a
 * viewer chosen by its type. onCreate reads the Universal from the universal_object extra, binds
 * the views and toolbar, then initContent fills DocumentAdapter with that item's FileInfo list and
 * toggles the empty panel. openFile sends file types 1, 2, 27 and 28, or any file already on disk,
 * straight to openFileByType, and downloads every other file first, opening it only if the
 * download succeeds and the file then exists. All methods share the content field. The toolbar's
 * clear action deletes the downloaded copies, and the action button reloads the list from content.
 */
package com.application.ui.activity;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.application.beans.Actions;
import com.application.beans.FileInfo;
import com.application.beans.Universal;

import java.io.File;
import java.util.ArrayList;

import unnamed.ActivityNavigator;
import unnamed.AdsHelper;
import unnamed.AppUtils;
import unnamed.BaseActivity2;
import unnamed.BroadcastStats;
import unnamed.DocumentAdapter;
import unnamed.FileDownloadTask;
import unnamed.FileUris;
import unnamed.Logger;
import unnamed.MediaUniversalRepository;
import unnamed.OfficeLauncher;
import androidx.appcompat.app.AlertDialog;

public class ProductLibraryDocumentsActivity extends BaseActivity2 {

    public static final String TAG = ProductLibraryDocumentsActivity.class.getSimpleName();
    public Toolbar toolbar;
    public ImageView backButton;
    public RecyclerView recyclerView;
    public DocumentAdapter adapter;
    public LinearLayout emptyLayout;
    public AppCompatTextView emptyTitleView;
    public AppCompatTextView emptyMessageView;
    public AppCompatButton actionButton;
    /**
     * Starts as an empty Universal, so reads of content still work when the universal_object extra
     * is absent; readIntent replaces it when the extra exists.
     */
    public Universal content = new Universal();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492959);
        setupActivity();
        // readIntent must run first, because setupToolbar and initContent read content; bindViews
        // and setupToolbar must run before setupListeners, which uses actionButton and backButton.
        readIntent();
        bindViews();
        setupToolbar();
        applyTheme();
        setupActionButton();
        setupListeners();
        setupLayoutManager();
        initContent();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Reads content from intent
     */
    public final void readIntent() {
        try {
            if (getIntent().hasExtra("universal_object")) {
                content = (Universal) getIntent().getParcelableExtra("universal_object");
            }
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    public final void setupToolbar() {
        try {
            toolbar = findViewById(2131298464);
            LinearLayout clearLayout = findViewById(2131298302);
            TextView titleTextView = findViewById(2131298477);
            backButton = findViewById(2131298459);
            // Uses the content's title, or the module name when that title is empty.
            titleTextView.setText(TextUtils.isEmpty(content.getTitle()) ? AppUtils.getModuleName(content.getModuleID()) : content.getTitle());
            titleTextView.setTextColor(getResources().getColor(2131100139));

            a(toolbar);

            // Tapping the clear area only opens a confirmation dialog. Only the positive button
            // deletes files; Cancel, back or an outside touch leave everything as it is.
            clearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ProductLibraryDocumentsActivity.this);
                    builder.setTitle("Are you sure?");
                    builder.setMessage("It will clear all downloaded data of following list.");
                    builder.setCancelable(true);
                    builder.setPositiveButton("OK, Delete All", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            clearDownloadsOf(ProductLibraryDocumentsActivity.this);
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            });
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    public final void bindViews() {
        try {
            recyclerView = findViewById(2131298272);
            emptyLayout = findViewById(2131297121);
            emptyTitleView = findViewById(2131298166);
            emptyMessageView = findViewById(2131298164);
            actionButton = findViewById(2131298165);
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    /**
     * Deletes all files of this content.
     */
    public final void deleteDownloadedFiles() {
        try {
            if (content != null) {
                // Each FileInfo's getRemoteURLPath is the local file path, the same path downloads
                // are written to and fileExists checks, so this removes only local copies.
                ArrayList<FileInfo> fileInfos = content.getmArrayListFileInfo();
                for (int i = 0; i < fileInfos.size(); i++)
                    AppUtils.deleteFile(new File(fileInfos.get(i).getRemoteURLPath()));

                // The success toast is shown even when the list is empty; the adapter is then
                // refreshed so its rows reflect the removed files.
                Toast.makeText(this, "Successfully cleared all data.", Toast.LENGTH_SHORT).show();
                if (adapter != null)
                    adapter.refresh();
            }
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    public final void applyTheme() {
        try {
            AdsHelper.getInstance(this).applyToolbar(this, this, toolbar);
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    public final void setupActionButton() {
        try {
            styleButton(actionButton);
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    public final void setupListeners() {
        // Reloads the list from the content field already held; the intent is not read again.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadFilesOf(ProductLibraryDocumentsActivity.this, getContentOf(ProductLibraryDocumentsActivity.this));
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    public final void setupLayoutManager() {
        try {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void initContent() {
        adapter = new DocumentAdapter(ProductLibraryDocumentsActivity.this);
        recyclerView.setAdapter(adapter);
        adapter.refresh();
        // Runs after setAdapter, because loadFiles writes into adapter.
        loadFiles(content);
    }

    /**
     * Open SCORM viewer with given link
     */
    public final void openScormViewer(String filePath) {
        try {
            // The link is the remote URL passed by openFileByType, not a local path; the category
            // is always the literal "ExtendedProductPortfolio".
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("activityTitle", "scorm");
            intent.putExtra("link", filePath);
            intent.putExtra("position", 0);
            intent.putExtra("category", "ExtendedProductPortfolio");
            intent.putExtra("id", content.getBroadcastID());
            intent.putExtra("moduleId", content.getModuleID());
            intent.putExtra("universal_object", content);
            startActivity(intent);
            ActivityNavigator.animateForward(this);
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    /**
     * View file after checking it's type
     */
    public void openFile(FileInfo fileInfo) {
        // Types 1, 2, 27 and 28 open without a local copy. Any other type opens only if it is
        // already on disk and is downloaded otherwise. Example: a type 4 file not on disk goes to
        // downloadFile and opens in a PDF viewer once the download succeeds.
        int fileType = AppUtils.getFileType(fileInfo.getType());
        if (fileType == 28 || fileType == 27 || fileType == 2 || fileType == 1 || fileExists(fileInfo.getRemoteURLPath()))
            openFileByType(fileType, fileInfo);
        else
            downloadFile(fileInfo, fileType);
    }

    /**
     * View file using related type app
     */
    public final void openFileByType(int fileType, FileInfo fileInfo) {
        // intent stays null for the office types, SCORM and unknown types; those either launch
        // directly or do nothing, so the shared extras below are skipped.
        Intent intent = null;
        try {
            switch (fileType) {
                case 0:
                    // The image viewer receives a one-item list with position 0.
                    intent = new Intent(this, ImageFullScreenActivity.class);
                    ArrayList<FileInfo> list = new ArrayList<>();
                    list.add(fileInfo);
                    intent.putExtra("object", list);
                    intent.putExtra("position", 0);
                    break;
                case 1:
                    // The video and audio viewers get the local path, the remote link and the
                    // size, so each can use whichever source is available.
                    intent = new Intent(this, VideoFullScreenActivity.class);
                    intent.putExtra("path", fileInfo.getRemoteURLPath());
                    intent.putExtra("filelink", fileInfo.getRemoteURL());
                    intent.putExtra("filesize", fileInfo.getSize());
                    intent.putExtra("time", 0);
                    intent.putExtra("id", content.getBroadcastID());
                    intent.putExtra("category", AppUtils.getCategory(content.getModuleID()));
                    break;
                case 2:
                    intent = new Intent(this, AudioFullScreenActivity.class);
                    intent.putExtra("path", fileInfo.getRemoteURLPath());
                    intent.putExtra("filelink", fileInfo.getRemoteURL());
                    intent.putExtra("filesize", fileInfo.getSize());
                    intent.putExtra("id", content.getBroadcastID());
                    intent.putExtra("category", AppUtils.getCategory(content.getModuleID()));
                    intent.putExtra("time", 0);
                    break;
                case 4:
                    // PdfRendererActivity is used when ActivityNavigator reports support;
                    // otherwise PdfViewerActivity is used, with the path also set under its own
                    // filename extra key.
                    if (ActivityNavigator.supportsPdfRenderer()) {
                        intent = new Intent(this, PdfRendererActivity.class);
                        intent.putExtra("path", fileInfo.getRemoteURLPath());
                        intent.putExtra("filelink", fileInfo.getRemoteURL());
                        intent.putExtra("filesize", fileInfo.getSize());
                    } else {
                        intent = new Intent(this, PdfViewerActivity.class);
                        intent.putExtra("path", fileInfo.getRemoteURLPath());
                        intent.putExtra("net.sf.andpdf.extra.PDFFILENAME", fileInfo.getRemoteURLPath());
                    }
                    break;
                case 6:
                    // The office cases open a file only if it exists, passing a MIME type and a
                    // preferred package; markFileRead runs even when the file is missing.
                    if (fileExists(fileInfo.getRemoteURLPath()))
                        OfficeLauncher.openDocument(this, fileInfo.getRemoteURLPath(), "application/vnd.ms-excel", "com.infraware.office.link");
                    markFileRead(fileInfo.getFileID());
                    break;
                case 3:
                    if (fileExists(fileInfo.getRemoteURLPath()))
                        OfficeLauncher.openDocument(this, fileInfo.getRemoteURLPath(), "application/msword", "com.infraware.office.link");
                    markFileRead(fileInfo.getFileID());
                    break;
                case 5:
                    if (fileExists(fileInfo.getRemoteURLPath()))
                        OfficeLauncher.openDocument(this, fileInfo.getRemoteURLPath(), "application/vnd.ms-powerpoint", "com.infraware.office.link");
                    markFileRead(fileInfo.getFileID());
                    break;
                case 27:
                case 28:
                    openScormViewer(fileInfo.getRemoteURL());
                    break;
                default:
                    break;
            }

            // These puts replace the earlier values under the same keys. Example: the video
            // category from getCategory becomes "ExtendedProductPortfolio", and the id and
            // position are set again.
            if (intent != null) {
                intent.putExtra("position", 0);
                intent.putExtra("universal_object", content);
                intent.putExtra("category", "ExtendedProductPortfolio");
                intent.putExtra("fileid", fileInfo.getFileID());
                intent.putExtra("id", content.getBroadcastID());
                intent.putExtra("moduleId", content.getModuleID());
                // Appending "" turns the module id into a string for getModuleName.
                intent.putExtra("title", AppUtils.getModuleName(content.getModuleID() + ""));
                startActivity(intent);
                ActivityNavigator.animateForward(this);
            }
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    /**
     * Marks file as read locally and records a view statistic
     */
    public final void markFileRead(String fileId) {
        try {
            ContentValues values = new ContentValues();
            // Writes the read flag as the string "true" into the file row keyed by this file id.
            values.put("_fileid", fileId);
            values.put("_isread", String.valueOf(true));
            MediaUniversalRepository.getInstance().upsertUniversal(ProductLibraryDocumentsActivity.this, getContentResolver(), FileUris.CONTENT_URI, values, false, "", null);
            // The view statistic, with count "1", is recorded only when content is non-null and
            // not archived.
            if (content != null && !content.getIsArchived())
                BroadcastStats.updateFileStatistics(fileId, Actions.getInstance().getView(), "1");
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    /**
     * Downloads file in background with callback to handle what to do next
     */
    public void downloadFileWithCallback(FileInfo fileInfo, FileDownloadTask.DownloadListener listener) {
        try {
            int fileType = AppUtils.getFileType(fileInfo.getType());
            if (AppUtils.isNetworkAvailable()) {
                // The size string is parsed with Long.parseLong, so a non-numeric size throws
                // NumberFormatException; it is logged and no download starts.
                FileDownloadTask DownloadTask = new FileDownloadTask(this, false, false, fileInfo.getRemoteURL(), fileInfo.getRemoteURLPath(), fileType, Long.parseLong(fileInfo.getSize()), TAG);
                DownloadTask.execute();
                DownloadTask.setDownloadListener(listener);
            } else
                ActivityNavigator.showMessage(this, getResources().getString(2131755468));
        } catch (Exception ex) {
            Logger.log(TAG, ex);
        }
    }

    /**
     * Downloads file & open it if success.
     */
    public final void downloadFile(final FileInfo fileInfo, final int fileType) {
        try {
            if (AppUtils.isNetworkAvailable()) {
                FileDownloadTask DownloadTask = new FileDownloadTask(this, false, false, fileInfo.getRemoteURL(), fileInfo.getRemoteURLPath(), fileType, Long.parseLong(fileInfo.getSize()), TAG);
                DownloadTask.execute();
                DownloadTask.setDownloadListener(new FileDownloadTask.DownloadListener() {
                    @Override
                    public void onDownloadComplete(boolean success) {
                        // Opens the file only when the task reports success and the file is on
                        // disk at its local path; every other outcome shows the failure message
                        // resource.
                        if (success && fileExists(fileInfo.getRemoteURLPath()))
                            openFileByType(fileType, fileInfo);
                        else
                            ActivityNavigator.showMessage(ProductLibraryDocumentsActivity.this, getResources().getString(2131755467));
                    }
                });
            } else
                ActivityNavigator.showMessage(ProductLibraryDocumentsActivity.this, getResources().getString(2131755468));
        } catch (Exception ex) {
            Logger.log(TAG, ex);
        }
    }

    /**
     * Loads & updates all files in view if file list greater than 0.
     */
    public final void loadFiles(Universal content) {
        try {
            // An empty file list shows the empty panel. A null content or a null list throws, and
            // the exception is only logged.
            adapter.setFiles(content.getmArrayListFileInfo());
            updateEmptyState(content.getmArrayListFileInfo().size());
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    public final void updateEmptyState(int size) {
        // Any size of zero or below shows the empty panel; a positive size hides it.
        if (size <= 0) {
            emptyTitleView.setText("It looks empty here!");
            emptyMessageView.setText("Please try again after sometime.");
            emptyLayout.setVisibility(View.VISIBLE);
        } else
            emptyLayout.setVisibility(View.GONE);
    }

    /**
     * Static accessor used by the action button listener to reach the shared content.
     */
    public static Universal getContentOf(ProductLibraryDocumentsActivity activity) {
        return activity.content;
    }

    public static void openFileByTypeOf(ProductLibraryDocumentsActivity activity, int fileType, FileInfo fileInfo) {
        activity.openFileByType(fileType, fileInfo);
    }

    public static void loadFilesOf(ProductLibraryDocumentsActivity activity, Universal content) {
        activity.loadFiles(content);
    }

    /**
     * Static forwarder used by the positive button of the clear dialog.
     */
    public static void clearDownloadsOf(ProductLibraryDocumentsActivity activity) {
        activity.deleteDownloadedFiles();
    }


    @Override
    public void onBackPressed() {
        // After the default back handling, the screen finishes and plays the reverse transition.
        super.onBackPressed();
        finish();
        ActivityNavigator.animateBack(this);
    }

}
