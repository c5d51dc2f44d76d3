/*
 * Lets a user file a grievance: choose a category in a spinner filled from the tags content
 * provider, write a description, attach images from the gallery, camera or a file chooser, and
 * send it all as one multipart POST. onCreate binds the views, loads the categories and then wires
 * the listeners. onActivityResult appends Capture entries to the shared captures list, which the
 * attachment RecyclerView shows and the upload loop reads. The spinner sets title and tagId, which
 * submitGrievance checks before starting SubmitTask; on success openFile clears the form and
 * closes the screen. imagePath and imageUri hold the pending camera target through the camera
 * round trip and survive recreation via instance state.
 */
package com.application.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.beans.Capture;
import com.application.beans.GrievanceCategory;
import com.application.ui.view.ObservableRecyclerView;
import com.application.utils.ApplicationLoader;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import unnamed.ActivityNavigator;
import unnamed.AdsHelper;
import unnamed.AlertDialog2;
import unnamed.AnimationAdapterWrapper;
import unnamed.AppUtils;
import unnamed.BaseActivity2;
import unnamed.CaptureAdapter;
import unnamed.DecorationBuilder;
import unnamed.DialogStyles;
import androidx.core.content.FileProvider;
import unnamed.HeaderAdapterWrapper;
import unnamed.JsonBuilder;
import unnamed.ListItemAnimator;
import android.app.ProgressDialog;
import unnamed.LocaleWrapper;
import unnamed.Logger;
import androidx.core.content.ContextCompat;
import unnamed.SpacingDecoration;
import unnamed.StoragePaths;
import unnamed.TagsContract;
import unnamed.TransitionHelper;

public class GrievanceCreateActivity_ extends BaseActivity2 {

    private static final String TAG = GrievanceCreateActivity_.class.getSimpleName();

    private FrameLayout rootLayout, emptyLayout;
    private ObservableRecyclerView recyclerView;
    private AppCompatTextView headerText, messageText, counterText, titleView;
    private AppCompatButton addButton, galleryButton, attachButton, cameraButton, submitButton;
    private AppCompatEditText descriptionEdit;
    private AppCompatSpinner categorySpinner;
    /**
     * Single list of attachments: onActivityResult appends to it, the remove listener deletes by
     * position, openFile clears it, the adapter displays it and postGrievance uploads each entry
     * as File[i].
     */
    private ArrayList<Capture> captures = new ArrayList<Capture>();
    private CaptureAdapter adapter;

    private Context context;
    private Toolbar toolbar;
    private ImageView backButton;
    private Intent intent;
    /**
     * Output URI handed to the camera app; before Nougat the file path is recovered from it in
     * onActivityResult.
     */
    private Uri imageUri;
    private LinearLayoutManager layoutManager;

    /**
     * title and tagId come from the spinner and are reset to "" when the placeholder at position 0
     * is picked; imagePath is the absolute path of the pending camera file, used directly on
     * Nougat and later.
     */
    private String moduleId, title, imagePath, tagId;

    /**
     * Index 0 is always the "Select title" placeholder, so spinner position i maps straight to
     * categories.get(i).
     */
    private List<GrievanceCategory> categories;

    /**
     * Create a File for saving an image
     */
    private static File createImageFile() {
        // Only names the file and does not create it; the directory under the public Pictures
        // folder is created on demand, and null is returned when that fails, so callers must
        // check. The name is "IMG_" plus the yyyyMMdd_HHmmss timestamp plus ".jpg", so two calls
        // within the same second yield the same path.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), StoragePaths.FOLDER_NAME);

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d(TAG, "Oops! Failed create "
                        + StoragePaths.FOLDER_NAME + " directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new java.util.Date());

        return new File(mediaStorageDir.getPath() + File.separator
                + "IMG_" + timeStamp + ".jpg");

    }

    /**
     * Validates before any network work: connectivity first, then title, then the trimmed
     * description. SubmitTask starts only when all three pass.
     */
    private void submitGrievance() {
        try {
            if (!AppUtils.isNetworkAvailable()) {
                AppUtils.showSnackbar(this, rootLayout, getResources().getString(R.string.no_network),
                        DialogStyles.DEFAULT);
                return;
            }

            // title is empty both before any choice and after the placeholder is reselected.
            // Because the description is trimmed here, text made only of spaces is rejected, while
            // postGrievance sends the untrimmed text.
            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(descriptionEdit.getText().toString().trim())) {
                String message = "";
                if (TextUtils.isEmpty(title)) {
                    message = "Please select title!";
                } else if (TextUtils.isEmpty(descriptionEdit.getText().toString().trim())) {
                    message = "Enter details of grievance!";
                }
                AppUtils.showSnackbar(this, rootLayout,
                        message, DialogStyles.DEFAULT);
                return;
            }

            // On Honeycomb and later the task goes to the thread pool, so it does not wait behind
            // other AsyncTasks in the default serial queue; the three nulls fill the varargs
            // parameter.
            if (ActivityNavigator.isHoneycombOrLater()) {
                new SubmitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
            } else {
                new SubmitTask().execute();
            }

        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    private void styleButtons() {
        try {
            AdsHelper.from(this).apply(this, this, toolbar, galleryButton);
            AdsHelper.from(this).apply(this, this, toolbar, attachButton);
            AdsHelper.from(this).apply(this, this, toolbar, cameraButton);
            AdsHelper.from(this).apply(this, this, toolbar, submitButton);
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    /**
     * Chooses between the attachment list and the empty-state panel by list size; at creation
     * captures is empty, so the empty state shows first.
     */
    private void refreshView() {
        if (captures != null && captures.size() > 0) {
            showRecyclerView();
        } else {
            showEmptyState();
        }
    }

    private void requestStoragePermission() {
        try {

            // On platforms without runtime permissions the manifest grant is enough, so nothing is
            // asked.
            if (!ActivityNavigator.isPermissionRequired()) {
                return;
            }

            if (!(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED)) {
                // Asked with request code 1234; onRequestPermissionsResult does not distinguish
                // request codes.
                TransitionHelper.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1234);
            }

        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    /**
     * moduleId stays null when the extra is absent; it feeds the empty-state header and the
     * ModuleID form part.
     */
    private void readIntent() {
        intent = this.getIntent();

        try {
            if (intent != null) {
                moduleId = intent.getStringExtra("moduleId");
            }

        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    /**
     * Creates the target file name first and remembers its path in imagePath, because the camera
     * writes to EXTRA_OUTPUT and its result Intent is not read for this request code (1002).
     */
    private void captureImage() {
        try {

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File photoFile = createImageFile();
            if (photoFile == null) {
                AppUtils.showSnackbar(this, rootLayout,
                        getResources().getString(R.string.something_went_wrong_text), DialogStyles.DEFAULT);
                return;
            }
            imagePath = photoFile.getAbsolutePath();

            if (ActivityNavigator.isNougatOrLater())
                imageUri = FileProvider.getUriForFile(this,
                        "com.application.fileprovider", photoFile);
            else
                imageUri = Uri.fromFile(photoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, 1002);
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    /**
     * Result comes back in onActivityResult under request code 1001.
     */
    private void pickImage() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, 1001);
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    /**
     * Rebuilds categories in place, so repeated calls do not duplicate entries. The selection
     * argument "null" is bound as text, so only rows whose parent_tag_id holds that string match,
     * sorted by tag_name.
     */
    private void loadCategories() {
        try {
            Cursor cursor = getContentResolver().query(TagsContract.CONTENT_URI, null,
                    "parent_tag_id = ?", new String[]{"null"}, "tag_name" + " ASC");
            if (cursor != null) {

                if (categories == null) {
                    categories = new ArrayList<>();
                } else {
                    categories.clear();
                }

                // The placeholder is added before the cursor rows so it always sits at position 0,
                // which the spinner listener treats as no choice.
                categories.add(new GrievanceCategory("0", "Select title"));

                while (cursor.moveToNext()) {
                    GrievanceCategory category = new GrievanceCategory();
                    category.setTagId(cursor.getString(cursor.getColumnIndex("tag_id")));
                    category.setTagName(cursor.getString(cursor.getColumnIndex("tag_name")));
                    categories.add(category);
                }
                cursor.close();
            }

            // ArrayAdapter renders each GrievanceCategory through its toString.
            ArrayAdapter<GrievanceCategory> adapter = new ArrayAdapter<GrievanceCategory>(this, android.
                    R.layout.simple_spinner_dropdown_item, categories);

            categorySpinner.setAdapter(adapter);

        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    private void initToolbar() {
        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            titleView = (AppCompatTextView) findViewById(R.id.toolbar_title);
            titleView.setText(getString(R.string.create_grievance));
            backButton = (ImageView) findViewById(R.id.back);
            setupToolbar(toolbar);

        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    /**
     * context is kept for SubmitTask, whose ProgressDialog needs an Activity context.
     * categorySpinner must be bound before loadCategories, and all views before refreshView.
     */
    private void initViews() {
        try {

            context = this;

            rootLayout = (FrameLayout) findViewById(R.id.root_layout);
            recyclerView = (ObservableRecyclerView) findViewById(R.id.recycler_view);
            emptyLayout = (FrameLayout) findViewById(R.id.empty_layout);
            headerText = (AppCompatTextView) findViewById(R.id.header_text);
            messageText = (AppCompatTextView) findViewById(R.id.message_text);
            counterText = (AppCompatTextView) findViewById(R.id.counter);
            addButton = (AppCompatButton) findViewById(R.id.add_button);
            galleryButton = (AppCompatButton) findViewById(R.id.button_gallery);
            attachButton = (AppCompatButton) findViewById(R.id.button_attach);
            cameraButton = (AppCompatButton) findViewById(R.id.button_camera);
            submitButton = (AppCompatButton) findViewById(R.id.button_submit);
            descriptionEdit = (AppCompatEditText) findViewById(R.id.description);
            categorySpinner = (AppCompatSpinner) findViewById(R.id.category_spinner);

            layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);

            loadCategories();

            refreshView();

        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    private void setClickListeners() {
        try {
            galleryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pickImage();
                }
            });

            attachButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPhotoDialog();
                }
            });

            cameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Permission is checked on every tap. When it is missing, only the request
                    // (code 15) is made and no capture starts; a later tap captures once the
                    // permission is held.
                    if (!(ContextCompat.checkSelfPermission(GrievanceCreateActivity_.this, Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED)) {
                        TransitionHelper.requestPermissions(GrievanceCreateActivity_.this, new String[]{Manifest.permission.CAMERA},
                                15);
                    } else {
                        captureImage();
                    }
                }
            });

            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submitGrievance();
                }
            });

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // finish comes first, and the back transition is applied to the finishing
                    // activity.
                    finish();
                    ActivityNavigator.applyBackTransition(GrievanceCreateActivity_.this);
                }
            });

        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    private void showEmptyState() {
        try {

            // Header reads the need_help string followed by the module name formatted from
            // moduleId.
            headerText.setText(getResources().getString(R.string.need_help) + " " + AppUtils.formatModuleName("Grievance", moduleId));
            messageText.setText(getResources().getString(R.string.grievance_text));

            // Hides the list and the add button and shows only the empty panel;
            // updateAttachmentsVisibility reverses this when attachments appear.
            addButton.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    private void setDescriptionFocusListener() {
        try {

            descriptionEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    // Swaps between the rounded selector drawable while focused and the plain
                    // cornered drawable otherwise.
                    descriptionEdit.setBackgroundDrawable(hasFocus ? getResources().getDrawable(R.drawable.its_edittext_selector_round_corneres) :
                            getResources().getDrawable(R.drawable.its_edittext_corneres));
                }
            });

        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    private void applyButtonDrawables() {
        try {
            applyDrawable(galleryButton);
            applyDrawable(attachButton);
            applyDrawable(cameraButton);

        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    /**
     * Builds a fresh CaptureAdapter over captures on each call, so the remove listener must be
     * reattached to it right away. On Honeycomb and later the adapter is wrapped twice, so
     * recyclerView.getAdapter() later returns the outer AnimationAdapterWrapper, not the
     * CaptureAdapter.
     */
    private void showRecyclerView() {
        try {
            RecyclerView.Adapter adapterToSet;

            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

            adapter = new CaptureAdapter(this, 1, captures);
            setCaptureRemoveListener();
            recyclerView.setItemAnimator(new ListItemAnimator());
            recyclerView.setHasFixedSize(false);

            if (ActivityNavigator.isHoneycombOrLater()) {
                HeaderAdapterWrapper headerAdapterWrapper = new HeaderAdapterWrapper(adapter);
                adapterToSet = new AnimationAdapterWrapper(headerAdapterWrapper);
            } else {
                adapterToSet = adapter;
            }

            recyclerView.setAdapter(adapterToSet);

            DecorationBuilder.Base<SpacingDecoration.Builder> decoBuilder = new SpacingDecoration.Builder(this);
            decoBuilder.setColor(AppUtils.getDividerColor());
            SpacingDecoration.Builder spacingBuilder = (SpacingDecoration.Builder) decoBuilder;
            spacingBuilder.setSize(2131165578, R.dimen.divider_thickness);

            recyclerView.addItemDecoration(spacingBuilder.build());

        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    private void setCaptureRemoveListener() {
        try {
            // The adapter exists only after showRecyclerView has run, which attaches this listener
            // to each adapter it builds.
            if (adapter != null) {
                adapter.setOnRemoveListener(new CaptureAdapter.OnRemoveListener() {
                    @Override
                    public void onRemoveClick(View v, int position) {
                        switch (v.getId()) {
                            case R.id.action_remove:
                                try {
                                    if (captures.size() != position) {
                                        captures.remove(position);
                                        // Passes the removed index; when the list becomes empty,
                                        // the empty state takes over.
                                        updateAttachmentsVisibility(position);
                                    }
                                } catch (Exception e) {
                                    Logger.log(TAG, e);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    /**
     * Runs once from onCreate, after the views are bound and the categories loaded.
     */
    private void setupListeners() {

        // assign listeners
        setupDescriptionWatcher();
        setDescriptionFocusListener();
        setClickListeners();
        setCaptureRemoveListener();
        applyButtonDrawables();

        // Example: picking position 2 takes categories.get(2), the second tag from the cursor,
        // because the placeholder fills index 0; position 0 clears both fields so submitGrievance
        // rejects the form.
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                try {
                    if (i != 0) {
                        GrievanceCategory category = categories.get(i);
                        title = category.getTagName();
                        tagId = category.getTagId();
                    } else {
                        tagId = "";
                        title = "";
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * Both dialog buttons report their choice through onDialogDismissed (false for no, true for
     * yes) and then close the dialog; the dialog can also be cancelled by the back key or an
     * outside touch.
     */
    private void showPhotoDialog() {
        AlertDialog2.Builder alertDialogBuilder = null;

        alertDialogBuilder = new AlertDialog2.Builder(GrievanceCreateActivity_.this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.take_pic_message));
        alertDialogBuilder.setTitleColor(AppUtils.getAccentColor());
        alertDialogBuilder.setLayout(R.layout.layout_confirmation, true);
        alertDialogBuilder.setCancelable(true);

        final AlertDialog2 dialog = alertDialogBuilder.build();

        View dialogView = dialog.getView();
        AppCompatTextView dialogCancel = (AppCompatTextView) dialogView.findViewById(R.id.button_no);
        AppCompatTextView dialogOk = (AppCompatTextView) dialogView.findViewById(R.id.button_yes);

        try {
            applyFont(dialogCancel);
            applyFont(dialogOk);

            dialogCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDialogDismissed(false);
                    dialog.dismiss();
                }
            });

            dialogOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDialogDismissed(true);
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    private void refreshAdapterDelayed(int position, boolean isDelete) {

        try {
            // A Handler made here uses the calling thread's looper, the main thread in every call
            // from this class, so the refresh runs after the current UI callback finishes.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Notifies whatever adapter is set, which may be the wrapper chain built
                        // in showRecyclerView.
                        recyclerView.getAdapter().notifyDataSetChanged();
                    } catch (Exception e) {
                        Logger.log(TAG, e);
                    }
                }
            });
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        try {
            // When required, the base context is wrapped by LocaleWrapper so resources resolve in
            // the app's chosen locale.
            if (ActivityNavigator.isLocaleWrapRequired()) {
                super.attachBaseContext(LocaleWrapper.wrap(newBase));
            } else {
                super.attachBaseContext(newBase);
            }
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    private void onDialogDismissed(boolean b) {

    }

    /**
     * Three cases. With no attachments the empty state shows. If an adapter already exists, the
     * list is only refreshed, and at size 1 its visibility is restored, since that size follows an
     * add onto an empty list. With no adapter yet, showRecyclerView builds one. Example: the first
     * picked image gives size 1 with adapter null, so the list is built; removing the last one
     * gives size 0, so the empty state returns.
     */
    private void updateAttachmentsVisibility(int position) {
        if (!(captures != null && captures.size() > 0)) {
            showEmptyState();

        } else {
            if (adapter != null) {
                if (captures.size() == 1) {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                }
                refreshAdapterDelayed(position, true);
            } else {
                showRecyclerView();
            }
        }
    }

    private void openFile(String response) {

        try {

            // An empty response does nothing. Otherwise the form is reset, the server's message
            // shown and the screen closed, back to the list.
            if (!TextUtils.isEmpty(response)) {
                captures.clear();
                descriptionEdit.setText("");
                updateAttachmentsVisibility(-1);
                // The success text is pulled out of the server response before the screen closes.
                ActivityNavigator.showMessage(this, AppUtils.getSuccessMessage(response));
                finish();
            }
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, so a cancelled camera shot adds nothing even
        // though imagePath was set.
        if (resultCode == RESULT_OK) {

            try {

                if (requestCode == 1001) {

                    // Gallery pick (1001): the content URI is resolved to a file path. The size is
                    // formatted from the file length, and the extension is stored in the
                    // thumbnail-path field.
                    String imagePath = AppUtils.getRealPathFromURI(data.getData());

                    // Extension is the text after the last dot, e.g. "/pics/a.b.png" gives "png";
                    // with no dot, lastIndexOf returns -1 and the whole path is taken.
                    String extension = imagePath.substring(imagePath.lastIndexOf(".") + 1, imagePath.length());

                    if (!TextUtils.isEmpty(imagePath)) {
                        Capture capture = new Capture();
                        capture.setmFilePath(imagePath);
                        capture.setmFileSize(AppUtils.formatFileSize(new File(imagePath).length()));
                        capture.setmFileThumbnailPath(extension);
                        captures.add(capture);
                    }

                } else if (requestCode == 1002) {

                    String imagePath = null;
                    // Camera result (1002): on Nougat and later the URI is a FileProvider content
                    // URI, so the path saved in captureImage is used instead of resolving it.
                    if (ActivityNavigator.isNougatOrLater()) {
                        imagePath = this.imagePath;
                    } else {
                        imagePath = AppUtils.getRealPathFromURI(imageUri);
                    }

                    String extension = imagePath.substring(imagePath.lastIndexOf(".") + 1, imagePath.length());

                    if (!TextUtils.isEmpty(imagePath)) {
                        Capture capture = new Capture();
                        capture.setmFilePath(imagePath);
                        capture.setmFileSize(AppUtils.formatFileSize(new File(imagePath).length()));
                        capture.setmFileThumbnailPath(extension);
                        captures.add(capture);
                    }

                } else if (requestCode == 1003 || requestCode == 1004) {
                    if (resultCode == RESULT_OK) {

                        String filePath = AppUtils.getRealPathFromURI(data.getData());

                        // When the chooser's URI cannot be resolved to a path, the path list under
                        // "SelectedFiles" in the extras is used, and only its first entry becomes
                        // an attachment.
                        if (TextUtils.isEmpty(filePath)) {

                            ArrayList<String> files = data.getExtras()
                                    .getStringArrayList("SelectedFiles");

                            filePath = files.get(0);
                            String extension = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length());

                            Capture capture = new Capture();
                            capture.setmFilePath(filePath);
                            capture.setmFileSize(AppUtils.formatFileSize(new File(filePath).length()));
                            capture.setmFileThumbnailPath(extension);
                            captures.add(capture);
                        }
                    }
                }

                // Runs after each accepted result, so the list or empty state matches captures.
                updateAttachmentsVisibility(-1);

            } catch (Exception e) {
                Logger.log(TAG, e);
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById in the init methods.
        setContentView(R.layout.activity_grievance_create);

        try {

            initBase();
            // Order matters: moduleId must be read before initViews, whose empty state uses it.
            // Views and categories must exist before setupListeners attaches to them and the
            // spinner listener indexes categories.
            readIntent();
            initToolbar();
            initViews();
            requestStoragePermission();
            styleButtons();
            setupListeners();

        } catch (Exception e) {
            Logger.log(TAG, e);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up/Home item closes the screen with the same back transition as the toolbar back
        // button.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                ActivityNavigator.applyBackTransition(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // If request is cancelled, the result arrays are empty; granted results are not acted on here.
        if (grantResults.length > 0) {
            int result = grantResults[0];
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

        // Restores the pending camera target so a result that arrives after the activity was
        // recreated still resolves to the right file.
        super.onRestoreInstanceState(savedInstanceState);

        imageUri = savedInstanceState.getParcelable("file_uri");
        imagePath = savedInstanceState.getString("image_path");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved because the camera app may run long enough for this activity to be destroyed;
        // without these, onActivityResult for 1002 would lose the path.
        outState.putParcelable("file_uri", imageUri);
        outState.putString("image_path", imagePath);
    }

    private void setupDescriptionWatcher(){
        try{
            descriptionEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Counter only warns and blocks neither typing nor submit: 501 characters show
                    // "501/500" in red, while 500 shows "500/500" in the accent colour.
                    counterText.setTextColor(s.length() > 500 ? Color.RED : AppUtils.getAccentColor());
                    counterText.setText(s.length() + "/500");
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        } catch (Exception e){
            Logger.log(TAG, e);
        }
    }

    /**
     * onPreExecute shows the progress dialog on the UI thread, doInBackground posts off it, and
     * onPostExecute, back on the UI thread, dismisses it and branches on success, which starts
     * true and is set from the response.
     */
    private class SubmitTask extends AsyncTask<Void, Integer, String> {

        private boolean success = true;
        private ProgressDialog progressDialog;
        private String message = "";
        private String response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Requesting...");
            progressDialog.show();

        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // postGrievance turns its failures into an error JSON string rather than null, so
                // isSuccessResponse decides the outcome for both server and local failures.
                response = postGrievance();

                success = AppUtils.isSuccessResponse(response);

                return response;
            } catch (Exception e) {
                Logger.log(TAG, e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {

                if (progressDialog != null)
                    progressDialog.dismiss();

                // On success openFile resets and closes the screen; otherwise the error text
                // parsed from the same response is shown in a snackbar and the form stays filled
                // for retry.
                if (success) {
                    openFile(response);
                } else {
                    message = AppUtils.getErrorMessage(response);
                    AppUtils.showSnackbar(GrievanceCreateActivity_.this, rootLayout,
                            message, DialogStyles.DEFAULT);
                }

            } catch (Exception e) {
                Logger.log(TAG, e);
            }
        }

        /**
         * Builds a client with a connection timeout and sends a POST with bearer auth and app
         * headers. The multipart body holds stored credentials, module, description, title, tag id
         * and every capture. Only an HTTP 200 body is returned; anything else, including an empty
         * body, becomes a JSON error built from something_went_wrong_text, so the caller always
         * gets a string.
         */
        private String postGrievance() {
            int successCode = 200;

            try {
                BasicHttpParams httpParameters = new BasicHttpParams();
                // 150 * 6000 = 900000 ms, i.e. 15 minutes; only the connection timeout is set
                // here, not a read timeout.
                int connectionTimeout = 150 * 6000; // Set the timeout in milliseconds until a connection is established.
                HttpConnectionParams.setConnectionTimeout(httpParameters, connectionTimeout);
                HttpClient httpClient = new DefaultHttpClient(httpParameters);
                HttpPost httpPost = new HttpPost(unnamed.ApiClient.resolveUrl("https://portal.example/api/grievance/create"));

                // The bearer header uses the auth token, while the accessToken form part below
                // carries a separate stored value.
                httpPost.addHeader("Authorization", "Bearer " + ApplicationLoader.getInstance().getPreferences().getAuthToken());

                httpPost.addHeader("ApplicationID", "com.example.grievance");
                httpPost.addHeader("ApplicationVersion", "1.3.2");
                httpPost.addHeader("Platform", "Android");

                String responseStr = null;

                MultipartEntity entity = new MultipartEntity(
                        HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));
                try {

                    entity.addPart("accessToken",
                            new StringBody(ApplicationLoader.getInstance().getPreferences().getAccessToken()));
                    entity.addPart("EmployeeEmailAddress",
                            new StringBody(ApplicationLoader.getInstance().getPreferences().getEmailAddress()));
                    entity.addPart("EmployeeID",
                            new StringBody(ApplicationLoader.getInstance().getPreferences().getEmployeeId()));
                    entity.addPart("ModuleID",
                            new StringBody(moduleId));
                    // The description is the one text part given an explicit UTF-8 charset, so
                    // non-ASCII text is encoded that way.
                    entity.addPart("Description",
                            new StringBody(descriptionEdit.getText().toString() + "", Charset.forName("UTF-8")));

                    entity.addPart("FileType",
                            new StringBody("image"));

                    entity.addPart("Title",
                            new StringBody(title));
                    entity.addPart("TagID",
                            new StringBody(tagId));

                    // Parts are named by index, e.g. two captures give File[0] and File[1], and
                    // FileNumber is "2"; with no captures only FileNumber "0" is sent.
                    for (int i = 0; i < captures.size(); i++) {
                        File file = new File(captures.get(i).getmFilePath());
                        entity.addPart("File[" + i + "]", new FileBody(file));
                    }
                    entity.addPart("FileNumber",
                            new StringBody(String.valueOf(captures.size())));

                    Logger.log(TAG, " entity url -" + "https://portal.example/api/grievance/create");

                    httpPost.setEntity(entity);

                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity r_entity = response.getEntity();
                    int statusCode = response.getStatusLine().getStatusCode();

                    // Only status 200 reads the body; other responses have their content consumed
                    // so the connection can be released, and responseStr stays null.
                    if (statusCode == successCode) {
                        // Server response
                        responseStr = EntityUtils.toString(r_entity);
                    } else if (r_entity != null) {
                        r_entity.consumeContent();
                    }
                } catch (ClientProtocolException e) {
                    Logger.log(TAG, e);
                } catch (IOException e) {
                    Logger.log(TAG, e);
                } catch (Exception e){
                    Logger.log(TAG, e);
                }
                // Runs after the inner catches, so connections are shut down whether or not the
                // request threw.
                httpClient.getConnectionManager().shutdown();

                Logger.log(TAG, "Response:: " + responseStr);

                if (!TextUtils.isEmpty(responseStr)) {
                    return responseStr;
                } else {
                    return JsonBuilder
                            .create(ApplicationLoader.getContext().getResources().getString(R.string.something_went_wrong_text))
                            .toString();
                }

            } catch (Exception e) {
                return JsonBuilder
                        .create(ApplicationLoader.getContext().getResources().getString(R.string.something_went_wrong_text))
                        .toString();
            }
        }
    }

}
