/*
 * Shows one award, mobcast or training item read from the AttemptsContract provider row that
 * matches a module id and broadcast id, and records that the item was viewed. onCreate builds the
 * toolbar, views and permission helper, then loadFromIntent resolves the ids and hands the cursor
 * to loadFromCursor, which copies the first row into the activity's fields and calls
 * populateViews. populateViews fills the text, downloads any attached file not yet on disk, shows
 * the first file's image, writes the read flag and view count back to the provider, and reports
 * read and view stats. The click listeners handle back navigation, opening wishes, a one-way
 * congratulate action that is saved to the row, and a full-screen image view. The ids, category,
 * fileInfos, isRead and viewCount fields are set during loading and read by every later step, so
 * views must exist before loading starts.
 */
package com.application.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.application.R;
import com.application.beans.Actions;
import com.application.beans.FileInfo;
import com.application.beans.MixPanel;
import com.application.beans.Universal;
import com.application.utils.ApplicationLoader;

import java.io.File;
import java.util.ArrayList;

import unnamed.ActionLog;
import unnamed.ActivityNavigator;
import unnamed.AnalyticsTracker;
import unnamed.AppUtils;
import unnamed.AttemptsContract;
import unnamed.BaseActivity2;
import unnamed.BroadcastStats;
import unnamed.FileDownloadTask;
import unnamed.Logger;
import unnamed.MobcastContract;
import unnamed.TrainingContract;
import unnamed.PermissionHelper;
import com.cocosw.bottomsheet.BottomSheet;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

public class AwardDetailActivity extends BaseActivity2 {

    /**
     * Used as the log tag throughout and passed to FileDownloadTask as its caller tag.
     */
    public static final String TAG = AwardDetailActivity.class.getSimpleName();

    public Toolbar toolbar;
    public AppCompatTextView toolbarTitle;
    public ImageView backButton;
    public AppCompatTextView titleView;
    public AppCompatTextView nameView;
    public AppCompatTextView dateView;
    public AppCompatTextView wishesButton;
    public AppCompatTextView descriptionView;
    public ImageView congratulateButton;
    public ImageView imageView;
    public Intent intent;
    /**
     * Replaced by the first matching row in loadFromCursor; it starts as an empty instance so the
     * analytics call in onCreate and the back handlers still have an object when no row matched.
     */
    public Universal award = new Universal();
    public String receiverName = "";
    public String awardId;
    public String moduleId;
    public String awardDate;
    /**
     * Loaded from the row and afterwards only ever set to true, by the congratulate button.
     */
    public boolean isCongratulated;
    public Context context;
    /**
     * Replaced by the row's file list; only the entry at index 0 is ever displayed, but every
     * entry is checked and downloaded.
     */
    public ArrayList<FileInfo> fileInfos = new ArrayList<FileInfo>();
    public String category;
    public String title;
    public String description;
    /**
     * Read state as stored before this visit; markAsRead writes true to the provider but leaves
     * this field alone, so the view count and stat checks still see the original value.
     */
    public boolean isRead;
    /**
     * Kept as text and parsed as an int in incrementViewCount.
     */
    public String viewCount;
    /**
     * When true, leaving the screen starts the parent list screen, because a notification launch
     * has no screen behind it.
     */
    public boolean isFromNotification = false;


    /**
     * Stays null unless shouldRequestPermissions returns true, which is why every delegation to it
     * is null-checked.
     */
    public PermissionHelper permissionHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_award_detail);
        onContentViewSet();

        // Views are looked up before loadFromIntent because loading ends in populateViews, which
        // writes to them; listeners are attached only afterwards.
        try {
            initToolbar();
            initViews();
            initPermissionHelper();
            loadFromIntent();
            setupUi();
            // The notification-click event is sent only for notification launches and uses the
            // title of the row that was just loaded.
            if(MixPanel.getInstance() != null){
                if(isFromNotification) {
                    MixPanel.getInstance().actionPerformed("Push Notification Clicked", null, null, null,
                            "", null, null, null, null, null, null, null, award.getTitle(),
                            AppUtils.getModuleName(award.getModuleID()), null);
                }
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }

    }

    /**
     * Reads the ids, category and notification flag from the launching intent, queries the
     * matching row, and closes the screen when either id is missing or loading throws. It also
     * runs again after a storage permission grant, which repeats the query and populateViews.
     */
    public final void loadFromIntent() {
        intent = getIntent();
        try {
            if (intent != null) {
                // Opened from a list (the item only): its ids.
                if (intent.hasExtra("universal_object") && !intent.hasExtra("id")) { Universal item = intent.getParcelableExtra("universal_object"); intent.putExtra("id", item.getBroadcastID()).putExtra("moduleId", item.getModuleID()); if (!intent.hasExtra("category")) { intent.putExtra("category", "award"); } }
                if (intent.hasExtra("id")) {
                    awardId = intent.getStringExtra("id");
                }
                if (intent.hasExtra("moduleId")) {
                    moduleId = intent.getStringExtra("moduleId");
                }
                if (intent.hasExtra("category")) {
                    category = intent.getStringExtra("category");
                }
                // Defaults to false when the extra is absent.
                isFromNotification = intent.getBooleanExtra("isFromNotification", false);
                // Both ids are needed because the row is selected by module id and broadcast id
                // together.
                if(!TextUtils.isEmpty(awardId) && !TextUtils.isEmpty(moduleId)) {
                    Cursor cursor = getContentResolver().query(
                            AttemptsContract.CONTENT_URI, null, "_moduleid=? AND _broadcastid=?",
                            new String[]{moduleId, awardId}, null);
                    // loadFromCursor tolerates a null or empty cursor, so the screen simply stays
                    // blank in that case; the cursor is closed here once loading is done.
                    loadFromCursor(cursor);
                    if (cursor != null) {
                        cursor.close();
                    }
                } else {
                    finish();
                    ActivityNavigator.afterFinish(this);
                }
            }
        } catch (Exception e) {
            // Any failure while loading closes the screen instead of leaving it half filled.
            Logger.logException(TAG, e);
            finish();
            ActivityNavigator.afterFinish(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Tracked on each resume, so returning from the wishes or full-screen image screens
            // counts as another visit.
            AnalyticsTracker.trackScreen("Award Detail", this);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }

    }

    /**
     * Every time the framework builds this dialog, a share action is recorded both as a broadcast
     * stat and in the action log before the share sheet is returned.
     */
    @Deprecated
    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        BroadcastStats.markBroadcastRead(awardId, moduleId, category, Actions.getInstance().getShare(), "");
        ActionLog.save(ActionLog.create(moduleId, Actions.getInstance().getShare(), awardId, title));
        return buildShareDialog();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onBackPressed() {
        // The superclass call finishes this screen first; the parent list is then started only for
        // notification launches.
        super.onBackPressed();
        try {
            if (isFromNotification) {
                startActivity(AppUtils.getParentIntent(this, category, moduleId, award.getGroupType(),
                        award.getGroupID(), award.getTagID()));
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * The toolbar title starts empty and is set to the module name at the end of populateViews.
     */
    public final void initToolbar() {
        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbarTitle = (AppCompatTextView) findViewById(R.id.title);
            toolbarTitle.setText("");
            backButton = (ImageView) findViewById(R.id.back_button);
            a(toolbar);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }

    }

    /**
     * Builds the share sheet whose text is the title, a blank line, the description, two blank
     * lines and the share_text string; for example title "Best Team" and description "Q3" give
     * "Best Team\n\nQ3\n\n\n" followed by that string.
     */
    public BottomSheet buildShareDialog() {
        final String textToShare = title + "\n\n" + description + "\n\n\n" +
                getResources().getString(R.string.share_text);


        final BottomSheet.Builder builder = new BottomSheet.Builder(this);
        builder.grid();
        builder.title("Share To ");
        final BottomSheet.Builder shareBuilder = addShareOptions(builder, textToShare);
        // The number of grid entries is capped by the share_sheet_limit integer resource.
        shareBuilder.limit(R.integer.share_sheet_limit);
        return shareBuilder.build();

    }

    /**
     * Also stores this activity as context, which populateViews and the congratulate listener use
     * to load drawables.
     */
    public final void initViews() {
        try {
            titleView = findViewById(R.id.awardName);
            nameView = findViewById(R.id.awardReceiverName);
            dateView = findViewById(R.id.awardDate);
            wishesButton = findViewById(R.id.wishesBtn);
            descriptionView = findViewById(R.id.descriptionText);
            imageView = findViewById(R.id.awardImage);
            context = this;
            ApplicationLoader.getInstance().getPreferences().load();
            congratulateButton = findViewById(R.id.img_view_button);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }

    }

    /**
     * Called from loadFromCursor once the fields hold the row's values; any exception is logged
     * and the rest of the steps are skipped.
     */
    public final void populateViews() {
        try {
            nameView.setText(receiverName);
            titleView.setText(title);
            dateView.setText(AppUtils.formatDate(awardDate));
            descriptionView.setText(description);
            // Missing files are downloaded; the image is shown directly only when all are present
            boolean isAllFileDownloaded = true;
            // Example with two files where file 0 is on disk with a URL and file 1 is missing: the
            // flag becomes false and downloadFile(1) starts, and because index 1 is the last entry
            // its completion shows file 0.
            for (int i = 0; i < fileInfos.size(); i++) {
                if (isFileDownloaded(fileInfos.get(i).getRemoteURLPath())) {
                    if (!TextUtils.isEmpty(fileInfos.get(i).getRemoteURL())) {
                        // ANDing with true leaves the flag as it was, so an entry checked earlier
                        // that cleared it keeps it false.
                        isAllFileDownloaded &= true;
                        // For mobcast and training items, a file already on disk may prompt the
                        // user to delete it when shouldConfirmDelete says so.
                        if (!category.equalsIgnoreCase("award")) {
                            if (shouldConfirmDelete(fileInfos.get(i))) {
                                confirmDelete(fileInfos.get(i).getRemoteURLPath());
                            }
                        }
                    } else {
                        isAllFileDownloaded = false;
                    }

                } else {
                    isAllFileDownloaded = false;
                    downloadFile(i);
                }

            }
            // Only the first file is shown. When some files were missing, the download callback
            // for the first or last entry shows it instead.
            if (isAllFileDownloaded) {
                setImageViewPager(fileInfos);
            }
            // The filled icon marks an award this user already congratulated.
            if (isCongratulated) {
                congratulateButton.setImageDrawable(context.getResources().getDrawable(R.drawable.congratulate_filled));
            } else {
                congratulateButton.setImageDrawable(context.getResources().getDrawable(R.drawable.congratulate));
            }

            // category must be non-null here, since markAsRead and incrementViewCount call
            // equalsIgnoreCase on it.
            markAsRead();
            refreshStatus();
            // Archived items send no read or view stats, but the read action is still saved to the
            // action log below.
            if(award != null) {
                if (!award.getIsArchived()) {
                    if (shouldReportRead(isRead)) {
                        BroadcastStats.markBroadcastRead(awardId, moduleId, category,
                                Actions.getInstance().getRead(), "");
                    }
                    if (shouldReportView(isRead)) {
                        BroadcastStats.markBroadcastRead(awardId, moduleId, category,
                                Actions.getInstance().getView(), "");
                    }
                }
            }
            ActionLog.save(ActionLog.create(moduleId, Actions.getInstance().getRead(),
                    awardId, title));
            // The module id is turned into text before the name lookup.
            toolbarTitle.setText(AppUtils.getModuleName("" + moduleId));

        } catch (Exception e) {
            Logger.logException(TAG, e);
        }

    }

    public final void setListeners() {
        try {
            // Mirrors onBackPressed: close first, then start the parent list only for notification
            // launches.
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    ActivityNavigator.afterFinish(AwardDetailActivity.this);
                    try {
                        if(isFromNotification) {
                            Intent intent = AppUtils.getParentIntent(AwardDetailActivity.this, category, moduleId,
                                    award.getGroupType(), award.getGroupID(), award.getTagID());
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        Logger.logException(TAG, e);
                    }
                }
            });
            wishesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Wishes are only opened when online; otherwise a no-connection message is
                    // shown and nothing starts.
                    if(AppUtils.isConnected()) {
                        Intent intent = new Intent(AwardDetailActivity.this,
                        AwardWishesActivity.class);
                        intent.putExtra("id", awardId);
                        intent.putExtra("moduleId", moduleId);
                        startActivity(intent);
                        ActivityNavigator.afterStart(AwardDetailActivity.this);
                    } else {
                        ActivityNavigator.showMessage(AwardDetailActivity.this,
                                getString(R.string.msg_internet_connection));
                    }
                }
            });
            congratulateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Congratulating is one-way: archived items and already congratulated awards
                    // return at once, so a click only ever reports the action, sets the flag,
                    // saves "true" to the row selected by module id and broadcast id, and fills
                    // the icon.
                    try {
                        if(award != null) {
                            if(award.getIsArchived()){
                                return;
                            }
                        }
                        ContentValues values = new ContentValues();
                        if (isCongratulated) {
                            return;
                        }
                        if(!isCongratulated) {
                            BroadcastStats.markBroadcastRead(awardId, moduleId, "award",
                                    Actions.getInstance().getCongratulate(), "");

                            isCongratulated = true;
                            values.put("_iscongratulated", "true");
                            ActivityNavigator.showMessage(AwardDetailActivity.this, "You just congratulated!");
                        } else {
                            BroadcastStats.updateUniversalReport(awardId, moduleId, "award",
                                    Actions.getInstance().getCongratulate(), "");
                            isCongratulated = false;
                            values.put("_iscongratulated", "false");
                        }
                        getContentResolver().update(
                                AttemptsContract.CONTENT_URI, values,
                                "_moduleid=? AND _broadcastid=?",
                                new String[]{moduleId, awardId});
                        if (isCongratulated) {
                            congratulateButton.setImageDrawable(context.getResources().
                                    getDrawable(R.drawable.congratulate_filled));
                        } else {
                            congratulateButton.setImageDrawable(context.getResources().
                                    getDrawable(R.drawable.congratulate));
                        }
                    } catch (Exception e) {
                        Logger.logException(TAG, e);
                    }
                }
            });
            // Opens the full-screen viewer on the whole file list starting at position 0, then
            // marks every file as read in memory only.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(AwardDetailActivity.this, ImageFullScreenActivity.class);
                        intent.putExtra("object", fileInfos);
                        intent.putExtra("position", 0);
                        intent.putExtra("moduleId", moduleId);
                        intent.putExtra("category", category);
                        startActivity(intent);
                        ActivityNavigator.afterStart(AwardDetailActivity.this);
                        for (int j = 0; j < fileInfos.size(); j++) {
                            fileInfos.get(j).setIsRead("true");
                        }
                    } catch (Exception e) {
                        Logger.logException(TAG, e);
                    }
                }
            });
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }

    }


    /**
     * Listeners are attached before the base class hook runs.
     */
    public final void setupUi() {
        setListeners();
        afterListenersSet();
    }

    /**
     * Chooses the table from the category, compared ignoring case: mobcast and training rows are
     * matched by id alone, award rows by module id and broadcast id. Any other category writes
     * nothing.
     */
    public final void markAsRead() {
        ContentValues values = new ContentValues();
        if (category.equalsIgnoreCase("mobcast")) {
            values.put("_mobcast_is_read", "true");
            incrementViewCount(values);
            getContentResolver().update(MobcastContract.CONTENT_URI,
                    values, "_mobcast_id=?", new String[]{awardId});

        } else if (category.equalsIgnoreCase("training")) {
            values.put("_training_is_read", "true");
            incrementViewCount(values);
            getContentResolver().update(TrainingContract.CONTENT_URI,
                    values, "_training_id=?", new String[]{awardId});

        } else if (category.equalsIgnoreCase("award")) {
            values.put("_isread", "true");
            incrementViewCount(values);
            getContentResolver().update(AttemptsContract.CONTENT_URI,
                    values, "_moduleid=? AND _broadcastid=?",
                    new String[]{moduleId, awardId});
        }
    }

    // The stored view count is only raised when the item was still unread
    public final void incrementViewCount(ContentValues values) {
        try {
            if (category.equalsIgnoreCase("mobcast")) {
                if(!isRead) {
                    if (!AppUtils.isInvalid(String.valueOf(Integer.parseInt(viewCount) + 1))) {
                        values.put("_mobcast_view_count",
                                Integer.parseInt(viewCount) + 1);
                    }
                }
            } else if (category.equalsIgnoreCase("training")) {
                if(!isRead) {
                    if (!AppUtils.isInvalid(String.valueOf(Integer.parseInt(viewCount) + 1))) {
                        values.put("_training_view_count",
                                Integer.parseInt(viewCount) + 1);
                    }
                }
            } else if (category.equalsIgnoreCase("award")) {
                if(!isRead) {
                    if (!AppUtils.isInvalid(String.valueOf(Integer.parseInt(viewCount) + 1))) {
                        values.put("_viewcount",
                                Integer.parseInt(viewCount) + 1);
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }

    }

    /**
     * Uses only the first row of the cursor and returns without touching the screen when the
     * cursor is null or empty.
     */
    public final void loadFromCursor(Cursor cursor) {
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                ArrayList<Universal> list = Universal.retrieveFromDatabase(cursor);
                if (list.size() > 0) {
                    award = list.get(0);
                    title = award.getTitle();
                    description = award.getDescription();
                    award.getIsLike();
                    award.getIsSharingEnabled();
                    award.getLikeCount();
                    viewCount = award.getViewCount();
                    isRead = award.getIsRead();
                    award.getBy();
                    receiverName = award.getAwardReceiverName();
                    awardDate = award.getAwardDate();
                    isCongratulated = award.getIsCongratulated();
                    award.getIsMessaged();
                    fileInfos = award.getmArrayListFileInfo();
                    award.getThumbLink();
                    award.getThumbPath();
                    // The views are filled before the screen-visit analytics below, so a failed
                    // analytics call cannot leave the screen empty.
                    populateViews();

                    if(intent.hasExtra("comingfrom")) {
                        // The list position the item was opened from, defaulting to 0, is sent
                        // with the screen-visit event.
                        int position = intent.getIntExtra("comingfrom", 0);
                        if(MixPanel.getInstance() != null) {
                            MixPanel.getInstance().screenVisitedDetails(moduleId, award, position);
                        }
                    }
                }
            }
        }
    }


    /**
     * Shows only the first file, whatever the list holds. A content URI from the app's
     * FileProvider is used when ActivityNavigator says so, otherwise the stored path is parsed
     * directly. Any exception, such as an empty list, falls back to the splash logo.
     */
    public final void setImageViewPager(ArrayList<FileInfo> fileInfos) {
        try {
            Logger.log(TAG, "setImageViewPager");
            Uri uri;
            if(ActivityNavigator.shouldUseFileProvider()) {
                uri = FileProvider.getUriForFile
                        (AwardDetailActivity.this, "com.application.fileprovider", new File(fileInfos.get(0).getRemoteURLPath()));

            } else {
                uri = Uri.parse(fileInfos.get(0).getRemoteURLPath());
            }
            imageView.setImageURI(uri);
        } catch (Exception e) {
            imageView.setImageResource(R.drawable.splash_screen_logo);
            Logger.logException(TAG, e);
        }

    }

    @Override
    public void onNoPermissionNeeded() {

    }

    /**
     * Starts a background download of one file to its local path, only when a connection exists;
     * offline, nothing starts and no message is shown. A size that is not a number throws while
     * parsing and is only logged.
     */
    public final void downloadFile(final int index) {
        try {
            if(AppUtils.isConnected()) {
                FileDownloadTask task = new FileDownloadTask(this, false, false, fileInfos.get(index)
                        .getRemoteURL(), fileInfos.get(index).getRemoteURLPath(), 0,
                        Long.parseLong(fileInfos.get(index).getSize()), TAG);
                task.setListener(new FileDownloadTask.DownloadListener() {
                    @Override
                    public void onDownloadComplete(boolean isFileDownloaded) {
                        if (isFileDownloaded && !TextUtils.isEmpty(fileInfos.get(index).getRemoteURLPath())) {
                            // Only the download of the first or last list entry displays the
                            // image; any other entry finishing just returns. A failed download or
                            // an empty path shows a generic error.
                            if (index == 0 || (fileInfos.size() - 1) == (index)) {
                                setImageViewPager(fileInfos);
                            }
                        } else {
                            ActivityNavigator.showMessage(AwardDetailActivity.this, getResources().getString(R.string.something_went_wrong));
                        }

                    }
                });
                // The result comes back through the listener set above.
                task.execute();
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are passed on so the permission helper can finish its request flow.
        if (permissionHelper != null) permissionHelper.onActivityForResult(requestCode);
    }

    /**
     * Asks before deleting a downloaded file. On yes, unless the item is archived, it deletes the
     * file, relaunches this screen with its own intent and finishes the current one, so the new
     * screen finds the file missing and downloads it again.
     */
    public final void confirmDelete(final String path) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
            builder.setTitle(getResources().getString(R.string.delete));
            builder.setMessage(getResources().getString(R.string.confirm_delete));
            // Cancelable, so back or an outside tap closes the dialog without deleting anything.
            builder.setCancelable(true);
            builder.setPositiveButton(getResources().getString(R.string.yes),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(award != null) {
                                if(award.getIsArchived()) {
                                    return;
                                }
                            }
                            dialog.dismiss();
                            AppUtils.deleteFile(new File(path));
                            startActivity(intent);
                            ActivityNavigator.afterStart(AwardDetailActivity.this);
                            finish();
                        }

                    });

            builder.show();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }

    }

    /**
     * Asks for write access to external storage without forcing acceptance; the answer arrives
     * through the onPermission callbacks below.
     */
    public final void initPermissionHelper() {
        try {
            if (ActivityNavigator.shouldRequestPermissions()) {
                permissionHelper = PermissionHelper.getInstance(this);
                permissionHelper.setForceAccepting(false);
                permissionHelper.request(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }

    }

    @Override
    public void onPermissionGranted(final String[] permissions) {
        try {
            loadFromIntent();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    @Override
    public void onPermissionDeclined(final String[] permissions) {
        // A refusal only shows a message; the screen stays open with whatever was already loaded.
        ActivityNavigator.showMessage(this, getString(R.string.permission_denied));
    }

    @Override
    public void onPermissionPreGranted(final String permission) {

    }

    @Override
    public void onPermissionNeedExplanation(final String permission) {

        // Shown when the helper reports that the user needs an explanation before being asked
        // again.
        final AlertDialog alertDialog = createPermissionDialog(permission);
        alertDialog.show();
    }

    @Override
    public void onPermissionReallyDeclined(final String permission) {
        ActivityNavigator.showMessage(this, getString(R.string.permission_denied));
    }

    /**
     * Builds the explanation dialog; its Request button asks for the permission again through the
     * helper, which must be non-null by then because this path starts from the helper's own
     * callback.
     */
    public AlertDialog createPermissionDialog(final String permission) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.app_name) + " requires "
                + permission + " permission");

        final AlertDialog dialog = builder.create();
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Request", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {
                permissionHelper.requestAfterExplanation(permission);
            }
        });
        dialog.setMessage(getResources().getString(R.string.cancel));
        return dialog;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions, final int[] grantResults) {
        // Permission results are passed to the helper, which turns them into the granted, declined
        // and explanation callbacks above.
        if (permissionHelper != null) permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
