/*
 * Shows and drives the chat thread of one grievance ticket. The ticket id and optional status come
 * in as intent extras, and the history is fetched from the server, stored in the chat content
 * provider and shown through a cursor loader bound to a RecyclerView. Typed messages are posted as
 * JSON, and after a successful post the history is fetched and stored again. Pictures from the
 * camera or gallery are collected in selectedImages. Each one is then sent as a multipart upload
 * by an UploadTask, or queued as an offline request row when there is no network. Each finished
 * upload task ends in fetchChats, so the list is rebuilt from the stored rows rather than patched
 * in place.
 */
package com.application.ui.activity;

import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.beans.FileInfo;
import com.application.beans.GrievanceChat;
import com.application.utils.ApplicationLoader;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityNavigator;
import unnamed.ApiRequestTask;
import unnamed.AttachmentDialog;
import unnamed.BaseActivity2;
import unnamed.ChatAdapter;
import unnamed.ChatContract;
import unnamed.GrievanceContract;
import unnamed.ImageCompressor;
import android.app.ProgressDialog;
import unnamed.Logger;
import unnamed.OfflineRequestContract;
import unnamed.StoragePaths;
import unnamed.AppUtils;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.loader.app.LoaderManager;

public class GrievanceChatActivity extends BaseActivity2 implements SharedPreferences.OnSharedPreferenceChangeListener, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Log tag for this screen, also passed to each ApiRequestTask this class creates.
     */
    public static final String TAG = GrievanceChatActivity.class.getSimpleName();

    public Toolbar toolbar;
    public AppCompatTextView ticketLabel;
    public ImageView backButton;
    public RecyclerView chatList;
    public AppCompatImageButton attachButton;
    public AppCompatImageButton sendButton;
    public AppCompatEditText messageInput;
    /**
     * Ticket id read from the "id" extra; it filters the chat rows, the ticket row and the fetch
     * URL, so it must be set before initToolbar and fetchChats run.
     */
    public String grievanceId;
    public ChatAdapter chatAdapter;
    public LinearLayout statusLayout;
    public AppCompatTextView statusText;
    public AppCompatTextView lastReplyText;
    /**
     * Optional status text and last-reply time from the intent; the status block is shown only
     * when both are non-empty, and displayChats later overwrites statusTime with the newest stored
     * row's timestamp.
     */
    public String chatStatus;
    public String statusTime;
    public String moduleId;
    /**
     * Paths of pictures waiting to be sent, newest first because onImageSelected inserts at index
     * 0; uploadPendingImages empties the list after each round.
     */
    public List<String> selectedImages;
    public ProgressDialog progressDialog;
    /**
     * Absolute path of the file the camera was asked to write; kept in the saved instance state so
     * it is still known if the activity is recreated while the camera app is open.
     */
    public String imagePath;
    public Uri imageUri;
    /**
     * Loader cached on first creation, so onCreateLoader hands back the same instance if it is
     * asked again.
     */
    public CursorLoader chatCursorLoader;
    public AttachmentDialog attachDialog;

    /**
     * To create new image file.
     *
     * @return <code>File</code> just created
     */
    public static File createImageFile() {

        // Pictures go into a chat subfolder of the shared Pictures directory, and the folder is
        // created on first use.
        File storageDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment
                .DIRECTORY_PICTURES), StoragePaths.CHAT_DIRECTORY);
        if (!storageDirectory.exists()) {
            if (!storageDirectory.mkdirs()) {
                Log.d(TAG, "Oops! Failed create " + StoragePaths.CHAT_DIRECTORY_NAME + " directory");
                // Returning null tells openCamera to show an error instead of launching the
                // camera.
                return null;
            }
        }

        // The name has one-second resolution, so two captures within the same second get the same
        // file name.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(
                new Date());

        String imageFileName = "IMG_" + time + ".jpg";

        return new File(storageDirectory.getPath() + File.separator + imageFileName);
    }

    /**
     * Reads the extras passed to intent from previous activity.
     */
    public final void readIntentExtras() {

        try {

            Intent intent = getIntent();

            // Read separately from the bundle checks below; it stays null when the extra is
            // missing.
            grievanceId = intent.getStringExtra("id");

            Bundle bundle = intent.getExtras();
            // Each optional extra is copied only when present, so a missing key leaves the field
            // null and updateStatusView hides the status block.
            if (bundle != null) {

                if (bundle.containsKey("statusChat")) {
                    chatStatus = bundle.getString("statusChat");
                }

                if (bundle.containsKey("statusTime")) {
                    statusTime = bundle.getString("statusTime");
                }

                if (bundle.containsKey("moduleId")) {
                    moduleId = bundle.getString("moduleId");
                }

            }

        } catch (Exception exception) {
            Logger.e(TAG, exception);
        }
    }

    /**
     * Method to open camera.
     */
    public final void openCamera() {

        try {

            // create Intent to take a picture and return control to the calling application
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // createImageFile returns null when the directory cannot be made. The user is then
            // told, and the camera is not opened.
            File file = createImageFile();
            if (file == null) {
                ActivityNavigator.showMessage(this, getString(R.string.something_went_wrong_text));
                return;
            }
            imagePath = file.getAbsolutePath();
            imageUri = ActivityNavigator.isNougatOrLater() ? FileProvider
                    .getUriForFile(this, "com.application.fileprovider", file) : Uri.fromFile(file);

            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

            // start the image capture Intent
            startActivityForResult(intent, 1);

        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    /**
     * Method to open gallery
     */
    public final void openGallery() {

        try {

            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            // Multiple selection exists only from API 18; with it, the picks come back as
            // ClipData, otherwise as a single data URI, and onActivityResult handles both shapes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            // Request code 2 is matched by the gallery branch of onActivityResult.
            startActivityForResult(Intent.createChooser(intent, "Select Picture"),
                    2);
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    /**
     * Checks storage and camera permissions, requesting the first one missing
     */
    public final boolean hasStoragePermissions() {

        try {

            // Read permission only exists from API 16, so on older versions this check is skipped.
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // At most one permission is requested per call and false is returned;
                // onRequestPermissionsResult clicks attach again on a grant, which re-enters this
                // method and asks for the next missing one.
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest
                        .permission.READ_EXTERNAL_STORAGE}, 1);

                return false;
            }

            // Write and camera permissions are checked only when runtime permissions apply to the
            // running version.
            if (ActivityNavigator.needsRuntimePermissions()) {

                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission
                        .WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest
                            .permission.WRITE_EXTERNAL_STORAGE}, 2);

                    return false;
                }

                if (ContextCompat.checkSelfPermission(this, android.Manifest
                        .permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest
                            .permission.CAMERA}, 3);

                    return false;
                }

            }

        } catch (Exception e) {
            Logger.e(TAG, e);
        }

        // Also reached when a check throws, so an exception lets the attach dialog open.
        return true;
    }

    /**
     * Sets up the toolbar and shows the ticket number
     */
    public final void initToolbar() {

        try {

            toolbar = findViewById(R.id.toolbars);
            ticketLabel = findViewById(R.id.ticket_label);
            backButton = findViewById(R.id.back_button);
            // grievanceId must already be read by readIntentExtras, or the label reads "Ticket:
            // null".
            ticketLabel.setText("Ticket: " + grievanceId);
            setSupportActionBar(toolbar);

        } catch (Exception exception) {
            Logger.e(TAG, exception);
        }
    }

    /**
     * Initialize views
     */
    public final void initViews() {

        try {

            chatList = findViewById(R.id.chat_recycler_view);
            attachButton = findViewById(R.id.attach_image);
            sendButton = findViewById(R.id.send);
            messageInput = findViewById(R.id.message);
            statusLayout = findViewById(R.id.status_layout);
            statusText = findViewById(R.id.ticket_status);
            lastReplyText = findViewById(R.id.last_reply);
            // Depends on readIntentExtras having filled chatStatus and statusTime, which onCreate
            // guarantees by calling it first.
            updateStatusView();
            // Created here, so onImageSelected and uploadPendingImages need initViews to have run
            // before any picture result arrives.
            selectedImages = new ArrayList<>();
            messageInput.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    // Send is enabled only for non-blank text; whitespace alone keeps it disabled,
                    // and this is the only gate in front of sendChatMessage.
                    setSendEnabled(!TextUtils.isEmpty(s.toString().trim()));
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }
            });
            // Starts disabled because the box is empty and the watcher fires only on edits.
            setSendEnabled(false);

        } catch (Exception exception) {
            Logger.e(TAG, exception);
        }
    }

    /**
     * Set listeners on views
     */
    public final void setClickListeners() {

        try {

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    ActivityNavigator.closeActivity(GrievanceChatActivity.this);
                }
            });

            attachButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When a permission is missing the dialog is not shown; the request result
                    // re-triggers this click.
                    if (hasStoragePermissions()) {
                        showAttachDialog();
                    }
                }
            });

            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendChatMessage();
                }
            });

        } catch (Exception exception) {
            Logger.e(TAG, exception);
        }
    }

    /**
     * Update and manage status views
     */
    public final void updateStatusView() {

        try {

            // Both values are needed: the status line and the last-reply line are shown together
            // or hidden together.
            if (TextUtils.isEmpty(chatStatus) || TextUtils.isEmpty(statusTime)) {
                statusLayout.setVisibility(View.GONE);
            } else {

                statusText.setText(getString(R.string.chat_status) + " " + chatStatus
                        .toUpperCase());

                // statusTime must be a number in the form AppUtils.formatDate takes; a non-numeric
                // value throws here, the catch swallows it, and the block keeps its previous
                // visibility.
                lastReplyText.setText("Last Reply : " + AppUtils.formatDate(Long.parseLong(statusTime)));

                statusLayout.setVisibility(View.VISIBLE);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the ticket list entry with the latest chat content and timestamp
     */
    public final void updateTicketTitle() {

        try {

            String chatQuery = "grievance_id = ?";
            // Ordered newest first, so the first row holds the latest message; projection indexes
            // 0 and 2 are chat_content and chat_timestamp.
            Cursor cursor = getContentResolver().query(ChatContract.CONTENT_URI,
                    new String[]{"chat_content", "chat_content_type", "chat_timestamp"}, chatQuery,
                    new String[]{grievanceId}, "chat_timestamp DESC");

            if (cursor != null) {

                String chatContent;
                String chatTimeStamp;
                try {
                    // With no stored rows the cursor is empty and getString throws; the outer
                    // catch logs it and the ticket row is left unchanged.
                    cursor.moveToFirst();

                    chatContent = cursor.getString(0);
                    chatTimeStamp = cursor.getString(2);
                } finally {
                    cursor.close();
                }

                // The newest message text and time become the ticket row's preview and timestamp
                // in the grievance provider.
                ContentValues values = new ContentValues();
                values.put("chat_response", chatContent);
                values.put("chat_timestamp", chatTimeStamp);

                String iQuery = "greivance_id = ?";
                getContentResolver().update(GrievanceContract.CONTENT_URI, values, iQuery,
                        new String[]{grievanceId});

            }

        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    /**
     * Fetches the chat history of the ticket from the server
     */
    public final void fetchChats() {

        try {

            String baseUrl = "https://portal.example/api/grievance/chats/" + grievanceId;
            // The fetch shows a progress dialog with the loading text while the request runs.
            final ApiRequestTask apiRequestTask = new ApiRequestTask(this, true,
                    getString(R.string.loading_message), null,
                    baseUrl, 0, TAG);
            apiRequestTask.setResponseCallback(new ApiRequestTask.ResponseCallback() {
                @Override
                public void onResponse(final String response) {

                    // On success the reply replaces the stored history, the loader shows it, and
                    // the ticket preview is refreshed from the newest row.
                    if (AppUtils.isValidResponse(response)) {
                        saveChatHistory(response);
                        loadChatCursor();
                        updateTicketTitle();
                    } else {
                        try {
                            // On failure the stored rows are still shown, then the server's
                            // "Message" field is shown when the reply parses as JSON; a non-JSON
                            // reply is only logged.
                            loadChatCursor();
                            JSONObject jsonObject = new JSONObject(response);
                            ActivityNavigator.showMessage(GrievanceChatActivity.this, jsonObject.optString
                                    ("Message"));
                        } catch (JSONException e1) {
                            Logger.e(TAG, e1.getMessage());
                        }
                    }
                }
            });
            apiRequestTask.execute();

        } catch (Exception exception) {
            Logger.e(TAG, exception);
        }
    }

    /**
     * Method to post chat request
     */
    public final void sendChatMessage() {

        try {

            // Without network nothing is queued: the user sees the internet error and the typed
            // text stays in the box.
            if (AppUtils.isNetworkAvailable()) {

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("GrievanceID", grievanceId);
                jsonObject.put("EmployeeID", ApplicationLoader.getInstance().getSession().getEmployeeId());
                // The text is trimmed, matching the blank check that enabled the send button.
                jsonObject.put("Message", messageInput.getText().toString().trim());

                ApiRequestTask apiRequestTask = new ApiRequestTask(this, true,
                        getString(R.string.chat_message), jsonObject,
                        "https://portal.example/api/grievance/chat/create", 1, TAG);
                apiRequestTask.setResponseCallback(new ApiRequestTask.ResponseCallback() {
                    @Override
                    public void onResponse(final String response) {

                        try {

                            if (AppUtils.isValidResponse(response)) {
                                // Clearing the box fires the text watcher, which disables send
                                // again before the history is refetched.
                                messageInput.setText("");
                                fetchChats();
                            } else {
                                JSONObject jsonObject1 = new JSONObject(response);
                                // The error text is read from the lowercase "message" key.
                                String message = jsonObject1.optString("message");
                                ActivityNavigator.showMessage(GrievanceChatActivity.this, message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                apiRequestTask.execute();

            } else {
                ActivityNavigator.showMessage(this, getString(R.string.internet_error));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {

        // 1: read storage, 2: write storage, 3: camera
        if (requestCode == 1 || requestCode == 2 || requestCode == 3) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Clicking attach again repeats the permission check, so the next missing
                // permission is requested or the attach dialog finally opens.
                attachButton.performClick();
            }
        }
    }

    /**
     * Initialize and read data from db
     */
    public final void loadChatCursor() {
        // initLoader reuses a running loader with id 1 instead of making a new one and calls
        // onCreateLoader only when none exists, so the repeated calls from fetchChats and
        // saveChatHistory do not stack loaders.
        getSupportLoaderManager().initLoader(1, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Only id 1 is served; any other id, or an exception while building, returns null.
        switch (id) {

            case 1: {

                try {

                    if (chatCursorLoader == null) {
                        // Rows for this ticket in ascending time, so the newest message is the
                        // last row, which displayChats scrolls to and reads.
                        chatCursorLoader = new CursorLoader(this, ChatContract.CONTENT_URI,
                                null, "grievance_id = ?", new
                                String[]{grievanceId}, "chat_timestamp ASC");
                    }
                    return chatCursorLoader;

                } catch (Exception exception) {
                    Logger.e(TAG, exception);
                }

                break;
            }
        }

        return null;
    }

    /** One picture's upload request, in the "key,value;" form that postMultipart parses. */
    private String uploadRequest(String filePath) {
        // With ticket "G1", employee "E7" and path "/p/a.jpg" this yields
        // "GrievanceID,G1;EmployeeID,E7;FileType,image;File,/p/a.jpg", which postMultipart turns
        // into three string parts and one file part.
        return "GrievanceID," + grievanceId + ";"
                + "EmployeeID," + ApplicationLoader.getInstance().getSession().getEmployeeId() + ";"
                + "FileType,image;"
                + "File," + filePath;
    }

    /**
     * Method to upload the pending file
     */
    public final void uploadPendingImages() {

        try {

            // An empty list skips both branches and just reaches the clear below, as after a
            // cancelled camera capture.
            if (!selectedImages.isEmpty()) {

                if (AppUtils.isNetworkAvailable()) {

                    // The dialog is made once and reused; onImageSelected, onUploadFinished and
                    // the sync listener all dismiss the same instance.
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(this);
                        progressDialog.setMessage(this.getString(R.string.uploading_image));
                    }
                    progressDialog.show();

                    for (String filePath : selectedImages) {
                        // Each selected path goes into its own request. The request strings are
                        // complete before the list is cleared below, so clearing does not change
                        // what the tasks send.
                        String request = uploadRequest(filePath);

                        // From Honeycomb on, plain execute runs AsyncTasks one at a time, so the
                        // thread pool executor is used to let several uploads run together.
                        if (ActivityNavigator.isHoneycombOrLater()) {
                            new UploadTask(request,
                                    "https://portal.example/api/grievance/upload-file")
                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
                        } else {
                            new UploadTask(request,
                                    "https://portal.example/api/grievance/upload-file").execute();
                        }
                    }

                } else {

                    // Offline, each picture becomes one row in the offline request provider
                    // holding the same request string and upload URL, for a later sync to send.
                    for (String filePath : selectedImages) {

                        ContentValues saveHomeworkQueue = new ContentValues();
                        // The row starts with sync flag 0 and request type 4.
                        saveHomeworkQueue.put("_offline_sync_flag", 0);
                        saveHomeworkQueue.put("_offline_sync_request_type", 4);
                        saveHomeworkQueue.put("_offline_sync_url",
                                "https://portal.example/api/grievance/upload-file");

                        saveHomeworkQueue.put("_offline_sync_json", uploadRequest(filePath));
                        getContentResolver().insert(OfflineRequestContract.CONTENT_URI,
                                saveHomeworkQueue);

                    }

                    AppUtils.showPendingSyncNotice(this, 107);
                    // Marks that offline work is pending and that grievance images are not yet
                    // synced.
                    ApplicationLoader.getInstance().getSession().setOfflineSyncPending(true);
                    ApplicationLoader.getInstance().getSession().setGrievanceImagesSynced(false);
                }
            }

            // Runs in both branches, so each picture is either handed to a task or queued exactly
            // once and not sent again on the next round.
            selectedImages.clear();

        } catch (Exception exception) {
            Logger.e(TAG, exception);
        }
    }

    /**
     * Method to post file to server
     *
     * @param parameters         request parameters
     * @param serverResourceLink upload api url
     * @return server response
     */
    public final String postMultipart(String parameters, String serverResourceLink) {

        HttpClient httpClient = null;
        HttpPost httpPost = null;
        HttpResponse serverResponse;
        HttpEntity entity;
        String responseString = "";
        try {

            // Setting timeout for the request
            BasicHttpParams basicHttpParams = new BasicHttpParams();
            // Connection timeout in milliseconds, 700000 being about 11.7 minutes.
            HttpConnectionParams.setConnectionTimeout(basicHttpParams, 700000);

            httpClient = new DefaultHttpClient(basicHttpParams);
            // The path is passed through ApiClient.resolveUrl before the request is built.
            httpPost = new HttpPost(unnamed.ApiClient.resolveUrl(serverResourceLink));

            final String accessToken = ApplicationLoader.getInstance().getSession()
                    .getAuthToken();

            // Setting authorization token for the request
            httpPost.addHeader("Authorization", "Bearer " + accessToken);
            httpPost.addHeader("ApplicationID", "com.example.portal");
            httpPost.addHeader("ApplicationVersion", "1.3.2");
            httpPost.addHeader("Platform", "Android");

            MultipartEntity multipartEntity = new MultipartEntity();

            try {

                // Access token, email address and employee id are sent as string parts
                StringBody accessTokenBody = new StringBody(ApplicationLoader.getInstance().getSession
                        ().getAccessToken());
                multipartEntity.addPart("accessToken", accessTokenBody);
                StringBody emailBody = new StringBody(ApplicationLoader.getInstance().getSession()
                        .getEmployeeEmail());
                multipartEntity.addPart("EmployeeEmailAddress", emailBody);
                StringBody employeeId = new StringBody(ApplicationLoader.getInstance().getSession().getEmployeeId());
                multipartEntity.addPart("EmployeeID", employeeId);

                // Stays true until a "File" entry names a file that exists, so it is true when
                // nothing would be attached.
                boolean hasAttachment = true;
                // Pairs are split on ";" and each pair on ",", so a value holding either character
                // is cut; a pair with no comma throws on data[1], the inner catch logs it, and ""
                // is returned without sending.
                String[] splitRequestData = parameters.split(";");
                for (int index = 0; index < splitRequestData.length; index++) {

                    String[] data = splitRequestData[index].split(",");
                    if (data[0].equalsIgnoreCase("File")) {
                        String filePath = data[1];
                        if (!TextUtils.isEmpty(filePath) && (new File(filePath)).exists()) {
                            hasAttachment = false;
                            FileBody fileBody = new FileBody(new File(filePath));
                            // The part name is the key as written in the request, "File" for
                            // strings built by uploadRequest.
                            multipartEntity.addPart(data[0], fileBody);
                        }
                    } else {
                        // Every other pair becomes a string part; EmployeeID is therefore sent
                        // twice, once from the session above and once from the request string.
                        StringBody requestValue = new StringBody(data[1]);
                        multipartEntity.addPart(data[0], requestValue);
                    }
                }

                if (hasAttachment) {
                    // With no existing file nothing is posted and an empty string comes back,
                    // which onUploadFinished treats as no message to show.
                    return "";
                }

                // Setting entity to the request
                httpPost.setEntity(multipartEntity);
                serverResponse = httpClient.execute(httpPost);
                entity = serverResponse.getEntity();
                final int statusCode = serverResponse.getStatusLine().getStatusCode();

                // Only a 200 reply is read; any other status leaves the result empty, so server
                // errors are not surfaced as messages.
                if (statusCode == 200) {
                    responseString = EntityUtils.toString(entity);
                }

            } catch (ClientProtocolException e) {
                Logger.e(TAG, e);
            } catch (IOException e) {
                Logger.e(TAG, e);
            } catch (Exception exception) {
                Logger.e(TAG, exception);
            }

            // Request and response are logged together on every path that does not return early.
            Logger.e(TAG, "Request:: " + parameters + " Response:: " + responseString);

        } catch (Exception exception) {
            Logger.e(TAG, exception);
        } finally {
            if (httpClient != null) {
                // The client is shut down in finally, so its connections are released even when a
                // step throws.
                httpClient.getConnectionManager().shutdown();
            }
        }

        return responseString;
    }

    /**
     * Binds the chat cursor to the list
     */
    public final void displayChats(Cursor cursor) {

        try {

            // A new adapter is built for each delivered cursor rather than swapping the cursor
            // into the old one.
            chatAdapter = new ChatAdapter(this, cursor);

            chatList.setLayoutManager(new LinearLayoutManager(this, RecyclerView
                    .VERTICAL, false));
            chatList.setAdapter(chatAdapter);

            if (cursor != null && cursor.getCount() > 0) {
                // Rows are oldest first, so the last position is the newest message.
                chatList.scrollToPosition(cursor.getCount() - 1);
            }

            try {
                if (cursor != null && cursor.getCount() > 0) {

                    // The newest row's timestamp becomes statusTime and the status block is
                    // redrawn, so the "Last Reply" line follows the stored history instead of the
                    // intent extra.
                    cursor.moveToLast();

                    // Read the timestamp
                    long unixTimestamp = cursor.getLong(cursor.getColumnIndex("chat_timestamp"));
                    statusTime = String.valueOf(unixTimestamp);
                    updateStatusView();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            chatAdapter.setListener(new ChatAdapter.ChatActionListener() {
                @Override
                public void onChatAction(GrievanceChat grievanceChat, int position) {

                    Intent intent = new Intent(GrievanceChatActivity.this, ImageFullScreenActivity
                            .class);

                    String filePath = grievanceChat.getFilePath();

                    // The tapped message is wrapped as a single FileInfo whose remote path is the
                    // stored local file path, and the full-screen viewer opens at position 0 of
                    // that one-item list.
                    FileInfo fileInfo = new FileInfo();
                    fileInfo.setFileID("0");
                    fileInfo.setRemoteURLPath(filePath);
                    fileInfo.setRemoteURL("");
                    fileInfo.setIsRead("true");

                    ArrayList<FileInfo> objects = new ArrayList<>();
                    objects.add(fileInfo);

                    intent.putExtra("object", objects);
                    intent.putExtra("position", 0);
                    intent.putExtra("moduleId", moduleId);
                    startActivity(intent);
                }
            });

        } catch (Exception exception) {
            Logger.e(TAG, exception);
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Rebinds the list with a null cursor; the count checks in displayChats skip scrolling and
        // the status update.
        displayChats(null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        try {
            // Only the chat loader's id is handled; other loader ids are ignored.
            if (loader.getId() == 1) {
                displayChats(cursor);
            }
        } catch (Exception exception) {
            Logger.e(TAG, exception);
        }
    }

    /**
     * Enable or disable send button
     *
     * @param enabled true to enable or false to disable
     */
    public final void setSendEnabled(boolean enabled) {

        try {

            sendButton.setEnabled(enabled);
            // Teal marks sendable text and gray marks an empty box.
            sendButton.setColorFilter(enabled ? ContextCompat.getColor(this, R.color
                    .text_color_teal) : ContextCompat.getColor(this, R.color
                    .text_color_gray));

        } catch (Exception exception) {
            Logger.e(TAG, exception);
        }
    }

    /**
     * Parse and save the chat history
     */
    public final void saveChatHistory(String response) {

        try {

            // An invalid reply stores nothing and only reloads the existing rows.
            if (AppUtils.isValidResponse(response)) {

                JSONObject object = new JSONObject(response);
                JSONArray jsonArray = object.optJSONArray("data");

                // An empty or missing "data" array keeps the stored rows and only shows a notice.
                if (jsonArray != null && jsonArray.length() > 0) {

                    // The reply is the ticket's whole history: it replaces the stored rows.
                    getContentResolver().delete(ChatContract.CONTENT_URI, "grievance_id = ?", new String[]{grievanceId});
                    for (int index = 0; index < jsonArray.length(); index++) {

                        JSONObject jsonObject = jsonArray.getJSONObject(index);
                        String chatEntryId = jsonObject.optString("EntryID");
                        // The grievance_id stored for each row comes from the entry's nested
                        // BroadcastID object, not from the field; optJSONObject returns null for a
                        // missing object, and the resulting exception is not caught by the
                        // JSONException handler.
                        String grievanceId = jsonObject.optJSONObject("BroadcastID").optString
                                ("BroadcastID");
                        String employeeId = jsonObject.optString("EmployeeID");
                        String adminId = jsonObject.optJSONObject("BroadcastID").optString
                                ("AdminID");
                        String chatContentType = jsonObject.optJSONObject("TypeID").optString
                                ("TypeID");
                        String chatContent = jsonObject.optString("Response");
                        String isDelivered = jsonObject.optString("IsDelivered");
                        String isRead = jsonObject.optString("IsRead");
                        String unixTimeStamp = jsonObject.optString("UnixTimestamp");
                        String customTimeStamp = jsonObject.optString("CustomTimezoneTimestamp");

                        ContentValues values = new ContentValues();
                        values.put("chat_entry_id", chatEntryId);
                        values.put("grievance_id", grievanceId);
                        values.put("employee_id", employeeId);
                        values.put("admin_id", adminId);
                        values.put("chat_content_type", chatContentType);
                        values.put("chat_content", chatContent);
                        values.put("is_delivered", isDelivered);
                        values.put("is_read", isRead);
                        values.put("chat_timestamp", unixTimeStamp);
                        values.put("chat_customtimezonetimestamp", customTimeStamp);

                        // Entries of type "1" also get a local file_path in the "image" storage
                        // directory, named after the file name taken from chat_content.
                        if (chatContentType.equals("1")) {
                            String directory = AppUtils.getStorageDirectory("image");
                            String filePath = AppUtils.buildFilePath(directory, false,
                                    AppUtils.getFileName(chatContent));
                            values.put("file_path", filePath);
                        }

                        getContentResolver().insert(ChatContract.CONTENT_URI, values);
                    }

                    // Makes sure the loader exists so the new rows are shown.
                    loadChatCursor();
                } else {
                    ActivityNavigator.showMessage(this, "No chat history to show");
                }
            } else {
                loadChatCursor();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request codes 1 and 2 are this class's camera and gallery launches; any other code falls
        // through the switch.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            // Camera capture
            case 1: {

                try {

                    if (resultCode == RESULT_OK) {

                        // Before Nougat the real path is resolved from the file URI; from Nougat
                        // on imageUri is a FileProvider URI, so the stored imagePath is used
                        // instead.
                        String filePath = AppUtils.getRealPath(imageUri);
                        if (ActivityNavigator.isNougatOrLater()) {
                            filePath = imagePath;
                        }

                        onImageSelected(filePath);
                    }

                    // Called even when the capture was cancelled; with nothing selected it only
                    // clears the list.
                    uploadPendingImages();

                } catch (Exception e) {
                    Logger.e(TAG, e);
                }
                break;
            }

            // Gallery pick
            case 2: {

                try {

                    if (resultCode == RESULT_OK) {
                        if (null != data) {

                            // MediaStore's DATA column is queried to turn each picked content URI
                            // into a file path for upload.
                            String[] filePaths = {MediaStore.Images.Media.DATA};

                            // A single pick arrives as the data URI; several picks arrive as
                            // ClipData with no data URI.
                            if (null != data.getData()) {

                                Uri selectedImageUri = data.getData();

                                Cursor cursor = this.getContentResolver().query(selectedImageUri,
                                        filePaths, null, null, null);

                                if (cursor != null) {

                                    String path;
                                    try {
                                        // An empty cursor makes getString throw; the outer catch
                                        // logs it and skips the upload call for this result.
                                        cursor.moveToFirst();

                                        int columnIndex = cursor.getColumnIndex(filePaths[0]);
                                        path = cursor.getString(columnIndex);
                                    } finally {
                                        cursor.close();
                                    }

                                    onImageSelected(path);

                                }

                            } else {

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                                        && data.getClipData() != null) {

                                    ClipData clipData = data.getClipData();
                                    List<Uri> urisList = new ArrayList<>();

                                    // Each picked item is resolved and added in turn; because
                                    // onImageSelected inserts at the front, the list ends up in
                                    // reverse pick order.
                                    for (int index = 0; index < clipData.getItemCount(); index++) {

                                        ClipData.Item item = clipData.getItemAt(index);
                                        Uri imageUri = item.getUri();
                                        urisList.add(imageUri);

                                        Cursor cursor = this.getContentResolver().query
                                                (imageUri, filePaths, null, null, null);

                                        if (cursor != null) {

                                            String path;
                                            try {
                                                cursor.moveToFirst();

                                                int columnIndex = cursor.getColumnIndex(filePaths[0]);
                                                path = cursor.getString(columnIndex);
                                            } finally {
                                                cursor.close();
                                            }

                                            onImageSelected(path);
                                        }
                                    }

                                    Log.v("LOG_TAG", "Selected Images" + urisList.size());

                                }

                            }

                            // All picks from this result are sent in one round, after each has
                            // been added.
                            uploadPendingImages();
                        }
                    }

                } catch (Exception exception) {
                    Logger.e(TAG, exception);
                }

                break;
            }
        }
    }

    public final void onImageSelected(final String filePath) {

        try {
            // Closes any open progress and attach dialogs once a picture has come back.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (attachDialog != null && attachDialog.isShowing()) {
                attachDialog.dismiss();
            }

            // Compression runs before the path is queued; a failure is only logged.
            ImageCompressor.compress(filePath);
        } catch (Exception exception) {
            Logger.e(TAG, exception);
            Logger.e(TAG, "Failed to compress");
        }

        // Outside the try, so the path is queued even when compression fails.
        selectedImages.add(0, filePath);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The preference listener is active only while the activity is in the foreground,
            // between onResume and onPause.
            ApplicationLoader.getInstance().getSession().getPreferences()
                    .registerOnSharedPreferenceChangeListener(this);
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            ApplicationLoader.getInstance().getSession().getPreferences()
                    .unregisterOnSharedPreferenceChangeListener(this);
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreate so the camera result can still find the file after the activity is
        // recreated.
        outState.putString("image_path", imagePath);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        try {
            // Only "grievance_images_synced" turning true is acted on. It closes the progress
            // dialog, when one was made, and fetches the chats again.
            if (key.equals("grievance_images_synced")) {
                boolean fileSyncComplete = sharedPreferences.getBoolean(key, false);
                if (fileSyncComplete) {
                    // The progress dialog may never have been made, hence the null check.
                    if (progressDialog != null) progressDialog.dismiss();
                    fetchChats();
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // A saved camera path is restored before anything else runs.
        setContentView(R.layout.activity_grievance_chat);
        if (savedInstanceState != null) {
            imagePath = savedInstanceState.getString("image_path");
        }

        try {

            // Extras must be read first: the toolbar label, the status block and the fetch URL all
            // use them.
            readIntentExtras();

            initToolbar();
            initViews();
            // Listeners are attached after the toolbar and views are found, since they use
            // backButton, attachButton and sendButton.
            setClickListeners();
            initBaseViews();

            // The first fetch replaces the stored history and starts the loader that fills the
            // list.
            fetchChats();

        } catch (Exception exception) {
            Logger.e(TAG, exception);
        }
    }

    /**
     * Method to display attach dialog on click of attach button
     */
    public void showAttachDialog() {
        try {

            // The dialog is built once and reused; its button listeners are set again on every
            // show.
            if (attachDialog == null) {
                attachDialog = new AttachmentDialog(this);
                attachDialog.setContentView(R.layout.student_attachment_layout);
            }

            attachDialog.show();
            // The buttons are looked up after show, once the dialog's content view is in place.
            final Button btnCamera = (AppCompatButton) attachDialog.findViewById(R.id.id_camera);
            final Button btnPhoto = (AppCompatButton) attachDialog.findViewById(R.id.id_photo);

            btnCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GrievanceChatActivity.this.openCamera();
                }
            });

            btnPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GrievanceChatActivity.this.openGallery();
                }
            });

        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    /**
     * Inner class, so it can call the activity's postMultipart and onUploadFinished; one task is
     * made per picture.
     */
    public class UploadTask extends AsyncTask<String, Void, Void> {

        public String requestData;
        public String url;
        public String response;

        public UploadTask(String parameters, String url) {
            requestData = parameters;
            this.url = url;
        }

        @Override
        public Void doInBackground(String... params) {
            // postMultipart runs on a worker thread and its reply is kept in the field for
            // onPostExecute.
            response = postMultipart(requestData, url);
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread, where dialogs and the loader may be touched.
            onUploadFinished(response);
        }
    }

    /**
     * Notify file upload response
     *
     * @param response upload response
     */
    public final void onUploadFinished(final String response) {

        try {

            // An empty response (no file, a non-200 reply or an exception) shows nothing; only a
            // non-empty invalid reply shows the parsed error.
            if (!TextUtils.isEmpty(response) && !AppUtils.isValidResponse(response)) {
                ActivityNavigator.showMessage(this, AppUtils.getErrorMessage(response));
            }

            // With several tasks running, the first one to finish closes the shared dialog.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Each finished task refetches, so N pictures lead to N history fetches.
            fetchChats();

        } catch (Exception exception) {
            Logger.e(TAG, exception);
        }
    }
}
