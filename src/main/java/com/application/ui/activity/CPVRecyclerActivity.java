/*
 * Runs a data-capture form screen. Field definitions are fetched from a server, cached both as raw
 * JSON and as one content-provider row per field, then read back into a flat list of RCU rows (tag
 * headers, fields and a trailing submit row) that RCUFormAdapter displays. The user fills fields,
 * attaches images from the camera or gallery into per-field slot lists, and then either submits
 * the list through FormSubmitTask or stores it as draft rows, which can later be reopened and
 * overlaid on a fresh form. Geo fields take coordinates from a Play Services location client, and
 * a GPS check gates attachment, submit and draft actions. The fields list, the pending slot
 * indexes and the coordinates are activity state shared by the broadcast receiver, the dialogs,
 * onActivityResult and the asynchronous server callbacks, and onCreate must read the intent extras
 * before binding views because form loading depends on the module id and the draft flag.
 */
package com.application.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.application.beans.Capture;
import com.application.beans.MixPanel;
import com.application.beans.RCU;
import com.application.beans.ResponseListener;
import com.application.ui.view.ProgressWheel;
import com.application.utils.ApplicationLoader;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ActivityNavigator;
import unnamed.AdsHelper;
import unnamed.AlertDialog2;
import unnamed.AnalyticsTracker;
import unnamed.ApiRequestTask;
import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.BroadcastManager;
import unnamed.FormSubmitTask;
import unnamed.GpsTracker;
import unnamed.ImageCompressor;
import unnamed.JsonCacheColumns;
import android.app.ProgressDialog;
import unnamed.Logger;
import unnamed.RCUColumns;
import unnamed.RCUFormAdapter;
import unnamed.RCUSaveColumns;
import unnamed.SearchResultAdapter;
import unnamed.StoragePaths;
import com.google.gson.Gson;
import androidx.core.app.ActivityCompat;
import com.google.gson.reflect.TypeToken;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.JsonObject;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.gson.JsonParser;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import unnamed.ListItemAnimator;
import unnamed.HeaderAdapterWrapper;
import androidx.core.content.ContextCompat;
import unnamed.AnimationAdapterWrapper;
import com.google.android.gms.common.api.ResultCallback;
import unnamed.DividerDecoration;
import androidx.core.content.FileProvider;
import com.google.android.gms.common.ConnectionResult;

/**
 * Registers itself as the GoogleApiClient connection callback, the failure listener and the fused
 * location listener, so connection, failure and position events all come back to methods of this
 * activity.
 */
public class CPVRecyclerActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Used as the log tag for every Logger call here and also passed as the request tag to
     * ApiRequestTask and FormSubmitTask.
     */
    public static final String TAG = CPVRecyclerActivity.class.getSimpleName();
    public Toolbar toolbar;
    public AppCompatTextView titleText;
    public ImageView backButton;
    public FrameLayout emptyContainer;
    public AppCompatTextView emptyTitle;
    public AppCompatTextView emptyMessage;
    public AppCompatButton actionButton;
    /**
     * Read from the launch intent. When it is true and draftId is not "-1", the saved draft rows
     * are overlaid on the freshly loaded form, a later save replaces that draft, and a successful
     * submit deletes it.
     */
    public boolean isOpenFromDraft = false;
    /**
     * "-1" is the sentinel for "no draft". Every draft branch compares against it, so it must stay
     * in step with the value readIntentExtras may overwrite.
     */
    public String draftId = "-1";
    public ProgressWheel progressWheel;
    public RecyclerView recyclerView;
    public RecyclerView.ItemDecoration itemDecoration;
    public RCUFormAdapter adapter;
    /**
     * A flat row list: for each named tag, a header row followed by that tag's fields, then one
     * submit row at the end. RCUFormAdapter is given this same instance, and loadFormFields clears
     * and refills it in place, so adapter positions equal indexes into this list.
     */
    public ArrayList<RCU> fields = new ArrayList<>();
    public Context context;
    public LinearLayoutManager layoutManager;
    /**
     * lastClickTime and previousClickTime implement the 600 ms tap debounce in
     * setItemClickListener. previousClickTime moves forward only when a tap is accepted.
     */
    public long lastClickTime;
    public long previousClickTime;
    public int currentIndex;
    /**
     * Index of the field that receives the date chosen in the picker. It is set when a date row is
     * tapped, before showDialog(0) is called.
     */
    public int datePosition = -1;
    /**
     * position is the field index and itemPosition the slot index of the attachment being added or
     * removed. Both are set by formReceiver, read by onActivityResult, and saved across recreation
     * so a camera result lands in the right slot.
     */
    public int position = -1;
    public int itemPosition = -1;
    /**
     * Running count of attached files. It goes up when an image is appended to a slot list or a
     * draft path is restored, down when an attachment is removed, and is sent to FormSubmitTask as
     * a string.
     */
    public int fileCount = 0;
    /**
     * photoUri and imagePath describe the image being captured or picked. On Nougat and above
     * onActivityResult reads imagePath; below that it derives the path from photoUri.
     */
    public Uri photoUri;
    public String imagePath;
    public GpsTracker gpsTracker;
    public GoogleApiClient googleApiClient;
    public LocationSettingsRequest locationSettingsRequest;
    public LocationRequest locationRequest;
    /**
     * A value of 0.0 in latitude or longitude means no fix yet. applyCurrentLocation writes
     * coordinates into geo fields only when both are non-zero.
     */
    public Double latitude = 0.0;
    public Double longitude = 0.0;
    public Location location;
    public Intent launchIntent;
    public String moduleId;
    /**
     * Guards saveDraft against re-entry while rows are being written. It is reset on success, on
     * validation failure and in the catch block.
     */
    public boolean isSaving = false;
    /**
     * Collects one message per failing field during validation. The submit click empties it before
     * each run, and the validators append label lines separated by blank lines.
     */
    public StringBuilder errorMessage = new StringBuilder();
    /**
     * When true, the validators skip smoothScrollToPosition. The submit click sets it to false
     * before validating.
     */
    public boolean skipScroll;
    public ProgressDialog progressDialog;

    /**
     * Registered in onResume and unregistered in onPause, so attachment taps and removals are
     * handled only while the screen is in the foreground. It reads the extras position,
     * itemPosition and category.
     */
    public BroadcastReceiver formReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // When the GPS provider is off, the tap is dropped and the location-settings flow
                // starts instead, so no attachment can be added or removed without location.
                if (!isLocationEnabled()) {
                    fetchLocationAsync(true);
                    return;
                }
                // An attachment slot was tapped (category) or an attachment was removed
                position = intent.getIntExtra("position", -1);
                itemPosition = intent.getIntExtra("itemPosition", -1);
                boolean category = intent.getBooleanExtra("category", true);

                // Both indexes are present and category is true: this is a slot tap. The indexes
                // stay in the fields position and itemPosition so onActivityResult can place the
                // chosen image.
                if (itemPosition != -1 && position != -1 && category) {
                    showImageSourceDialog();
                } else if (itemPosition != -1 && position != -1 && !category) {
                    // Removes the slot at itemPosition. Example with max "3": [A, B, C] with index
                    // 1 removed becomes [A, C]; no blank slot is left, index 1 < 2, so a blank is
                    // appended, giving [A, C, blank].
                    fields.get(position).getmListFile().remove(itemPosition);
                    if (fields.get(position).getmListFile() != null &&
                            fields.get(position).getmListFile().size() == 0) {
                        ArrayList<Capture> captures = new ArrayList<>();
                        captures.add(new Capture());
                        fields.get(position).setmListFile(captures);
                    } else if (!hasBlankSlot(fields.get(position).getmListFile())) {
                        // When no blank slot remains, both branches re-append one after a removal,
                        // whether the removed index is the last allowed one (max - 1) or below it. A
                        // non-numeric max throws here, skipping the refresh and the fileCount
                        // decrement.
                        if (fields.get(position).getmListFile() != null && itemPosition == Integer.parseInt(fields.get(position).getmMax()) - 1) {
                            ArrayList<Capture> captures = fields.get(position).getmListFile();
                            captures.add(new Capture());
                            fields.get(position).setmListFile(captures);
                        } else if (fields.get(position).getmListFile() != null && itemPosition < Integer.parseInt(fields.get(position).getmMax()) - 1) {
                            ArrayList<Capture> captures = fields.get(position).getmListFile();
                            captures.add(new Capture());
                            fields.get(position).setmListFile(captures);
                        }
                    }
                    // The row is redrawn and the file count reduced only after the slot list has
                    // been rebuilt, so the adapter never draws a list with a missing add slot.
                    refreshItem(position, true);
                    fileCount--;
                    // Geo values are cleared when the count reaches zero, when every slot of every
                    // file field holds a path, or when every slot is blank. The next attachment
                    // refills them through checkGeoFieldsRequired.
                    if (fileCount == 0 || allFilesAttached() || allFilesEmpty()) {
                        clearGeoValues();
                    }
                }
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
        }
    };
    /**
     * Receives the date from the picker built in onCreateDialog and writes it into the field at
     * datePosition.
     */
    public DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            try {
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, monthOfYear);
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // The picked date is formatted with a day offset of 0, so the value is exactly the
                // chosen day in AppUtils.getFormattedDate's format.
                fields.get(datePosition).setmValue(AppUtils.getFormattedDate(0, cal));
                refreshItem(datePosition, true);
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
        }
    };

    /**
     * Builds the target file for a camera capture inside a subfolder of the shared Pictures
     * directory. The file itself is not created here; the camera app writes it.
     */
    public static File createImageFile() {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), StoragePaths.IMAGE_DIRECTORY);

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d(TAG, "Oops! Failed create " + StoragePaths.IMAGE_DIRECTORY_NAME + " directory");
                // Returns null when the folder cannot be made. dispatchTakePicture then throws on
                // getAbsolutePath, logs the error and does not launch the camera.
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        // The name has one-second resolution (yyyyMMdd_HHmmss), so two captures within the same
        // second map to the same file name.
        return new File(mediaStorageDir.getPath() + File.separator
                + "IMG_" + timeStamp + ".jpg");
    }

    /**
     * Rebuilds the fields list from the cached field rows of the current module in two passes. The
     * first pass fixes the order of tags; the second emits a header row plus the field rows for
     * each tag, and a submit row is appended at the end.
     */
    public final void loadFormFields() {
        try {
            // The list is cleared in place rather than replaced, because the adapter and divider
            // decoration hold this same instance.
            if (fields != null) {
                fields.clear();
            }

            ArrayList<String> tagIds = new ArrayList<>();
            // The first query only establishes tag order: rows sorted by tag priority and then tag
            // id.
            Cursor cursor = getContentResolver().query(RCUColumns.CONTENT_URI, new String[]{
                    "_id",
                    "_rcu_tag_id",
                    "_rcu_tag_name",
                    "_rcu_field_id"
            }, "_rcu_module_id=?", new String[]{
                    moduleId
            }, "_rcu_tag_priority ASC, _rcu_tag_id ASC");

            if (cursor != null && cursor.getCount() > 0) {
                int tagIdIndex = cursor.getColumnIndex("_rcu_tag_id");
                int tagNameIndex = cursor.getColumnIndex("_rcu_tag_name");
                cursor.moveToFirst();
                do {
                    // Rows whose tag name is empty are skipped. Tag names are filled in by the
                    // Tags step of saveFormJson, so fields of a tag the server did not name never
                    // appear in the form.
                    if (!TextUtils.isEmpty(cursor.getString(tagNameIndex))) {
                        tagIds.add(cursor.getString(tagIdIndex));
                    }
                } while (cursor.moveToNext());

                // Many rows share a tag id, so duplicates are removed. LinkedHashSet keeps the
                // first-seen order; for example, ids [3, 3, 5, 3, 7] become [3, 5, 7].
                Set<String> hSet = new LinkedHashSet<>();
                hSet.addAll(tagIds);
                tagIds.clear();
                tagIds.addAll(hSet);
            }

            if (cursor != null) {
                cursor.close();
            }
            for (int start = 0; start < tagIds.size(); start++) {
                // The second query fetches one tag's fields ordered by field priority and then
                // field id. Each tag produces its own cursor, which is closed before the next
                // iteration.
                cursor = getContentResolver().query(RCUColumns.CONTENT_URI, null, "_rcu_tag_id=? AND _rcu_module_id=?", new String[]{
                        tagIds.get(start), moduleId}, "_rcu_priority ASC, _rcu_field_id ASC");
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    int tagIdCol = cursor.getColumnIndex("_rcu_tag_id");
                    int tagNameCol = cursor.getColumnIndex("_rcu_tag_name");
                    int fieldIdCol = cursor.getColumnIndex("_rcu_field_id");
                    int typeIdCol = cursor.getColumnIndex("_rcu_type_id");
                    int elementTypeCol = cursor.getColumnIndex("_rcu_type_element");
                    int typeNameCol = cursor.getColumnIndex("_rcu_type_name");
                    int priorityCol = cursor.getColumnIndex("_rcu_priority");
                    int labelCol = cursor.getColumnIndex("_rcu_label");
                    int hintCol = cursor.getColumnIndex("_rcu_hint");
                    int defaultCol = cursor.getColumnIndex("_rcu_default");
                    int filterTypeCol = cursor.getColumnIndex("_rcu_filter_type");
                    int hiddenCol = cursor.getColumnIndex("_rcu_hidden");
                    int minCol = cursor.getColumnIndex("_rcu_min");
                    int maxCol = cursor.getColumnIndex("_rcu_max");
                    int requiredCol = cursor.getColumnIndex("_rcu_required");
                    int optionsCol = cursor.getColumnIndex("_rcu_options");
                    int valuesOthersCol = cursor.getColumnIndex("_rcu_value_others");
                    // The header row carries only the tag name as its label and the element type
                    // "header". It has no field id, which later makes draft matching skip it.
                    RCU rcu = new RCU();
                    rcu.setmLabel(cursor.getString(tagNameCol));
                    rcu.setmElementType("header");
                    fields.add(rcu);
                    do {
                        rcu = new RCU();
                        rcu.setmId(cursor.getString(fieldIdCol));
                        rcu.setmFieldId(cursor.getString(fieldIdCol));
                        rcu.setmTagId(cursor.getString(tagIdCol));
                        rcu.setmPriority(cursor.getString(priorityCol));
                        rcu.setmLabel(cursor.getString(labelCol));
                        // The stored flag "1" (any case) becomes true; every other value becomes
                        // false.
                        rcu.setmHidden(Boolean.parseBoolean(cursor.getString(hiddenCol).equalsIgnoreCase("1") ? "true" : "false"));
                        rcu.setmRequired(Boolean.parseBoolean(cursor.getString(requiredCol).equalsIgnoreCase("1") ? "true" : "false"));
                        rcu.setmOptions(cursor.getString(optionsCol));
                        rcu.setmDefault(cursor.getString(defaultCol));
                        rcu.setmFilterType(cursor.getString(filterTypeCol));
                        rcu.setmMax(cursor.getString(maxCol));
                        rcu.setmMin(cursor.getString(minCol));
                        rcu.setmHint(cursor.getString(hintCol));
                        // Value position starts at "0" for every field. loadDraftValues may
                        // overwrite it with a saved position.
                        rcu.setmValuePosition("0");
                        rcu.setmDefaultOthers(cursor.getString(valuesOthersCol));
                        // The numeric type id is mapped to an element type string. saveFormJson
                        // may already have rewritten that id to 11, 12 or 13 for multi-select and
                        // "others" variants.
                        rcu.setmElementType(AppUtils.getElementType(Integer.parseInt(cursor.getString(typeIdCol))));
                        // A default value is copied into the value unless it is empty or the
                        // literal text "null", which saveFormJson stores for missing defaults.
                        if (!TextUtils.isEmpty(rcu.getmDefault()) && !rcu.getmDefault().equalsIgnoreCase("null")) {
                            rcu.setmValue(rcu.getmDefault());
                        }
                        try {
                            if (rcu.getmElementType().equalsIgnoreCase("file")) {
                                String min = rcu.getmMin();
                                if (!TextUtils.isEmpty(min) && !min.equalsIgnoreCase("null")) {
                                    // Slot setup for file fields: min "0" gives one blank slot
                                    // (the loop adds none), while min "2" gives two blank slots.
                                    // An empty or "null" min leaves the slot list unset, and
                                    // isFieldValid then fails a required field.
                                    ArrayList<Capture> captures = new ArrayList<>();
                                    if (min.equalsIgnoreCase("0")) {
                                        captures.add(new Capture());
                                    }
                                    int count = Integer.parseInt(min);
                                    for (int innerFor = 0; innerFor < count; innerFor++) {
                                        captures.add(new Capture());
                                    }
                                    rcu.setmListFile(captures);
                                }
                            } else if (rcu.getmElementType().equalsIgnoreCase("datetimepicker")) {
                                String offset = "+0";
                                try {
                                    // The offset is the text before the first "D" in the default,
                                    // so "+3D" gives "+3", which parseInt reads as 3. A default
                                    // without "D", or a null default, throws here and the offset
                                    // stays "+0".
                                    offset = rcu.getmDefault().substring(0, rcu.getmDefault().indexOf("D"));
                                } catch (Exception e) {
                                    Logger.error(TAG, e);
                                }
                                // Every datetimepicker field leaves loading with a date value,
                                // replacing whatever default was copied above.
                                rcu.setmValue(AppUtils.getFormattedDate(Integer.parseInt(offset), Calendar.getInstance()));
                            }
                        } catch (Exception e) {
                            // A non-numeric min or offset only skips the slot or date setup; the
                            // row is still added below.
                            Logger.error(TAG, e);
                        }
                        fields.add(rcu);
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
            // The submit row is appended only when at least one row was built, so an empty cache
            // yields an empty list and initFormData falls back to the server.
            if (fields != null && fields.size() > 0) {
                RCU rcu = new RCU();
                rcu.setmElementType("submit");
                fields.add(rcu);
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Hands the activity and toolbar to AdsHelper. Any exception is logged so screen setup
     * continues.
     */
    public final void initApiClient() {
        try {
            AdsHelper.getInstance(this).init(this, this, toolbar);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Asks for the image source for the slot chosen through formReceiver. Camera starts
     * dispatchTakePicture and gallery starts openGallery; both return through onActivityResult
     * with position and itemPosition still set.
     */
    public final void showImageSourceDialog() {
        AlertDialog2.Builder builder = new AlertDialog2.Builder(this);
        builder.setTitle("Select Source");
        builder.setContent("Select attachment source to proceed");
        builder.setTitleTypeface(AppUtils.getTypeface());
        builder.setPositiveText("CAMERA");
        builder.setPositiveTypeface(AppUtils.getTypeface());
        builder.setNegativeText("GALLERY");
        builder.setNegativeTypeface(AppUtils.getTypeface());
        builder.setNeutralText("CANCEL");
        builder.setNeutralTypeface(AppUtils.getTypeface());
        builder.setCallback(new AlertDialog2.DialogListener() {
            @Override
            public void onNegative(AlertDialog2 dialog) {
                dialog.dismiss();
                openGallery();
            }

            @Override
            public void onNeutral(AlertDialog2 dialog) {
                dialog.dismiss();
            }

            @Override
            public void onPositive(AlertDialog2 dialog) {
                dialog.dismiss();
                dispatchTakePicture();
            }
        });
        builder.show();
    }

    /**
     * Synchronized because it is reached both from the background queue (fetchLocationAsync to
     * connectGoogleClient) and from the UI thread (requestLocationUpdates). The null check keeps a
     * single client instance.
     */
    public final synchronized void buildGoogleApiClient() {
        try {
            if (googleApiClient == null) {
                GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
                builder.addConnectionCallbacks(this);
                builder.addOnConnectionFailedListener(this);
                builder.addApi(LocationServices.API);
                googleApiClient = builder.build();
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
            // If building the client throws, coordinates are taken once from GpsTracker instead.
            loadGpsFallback();
        }
    }

    /**
     * Asks Play Services whether the device settings meet locationRequest. When they do not but
     * can be changed, it shows the system dialog whose answer returns to onActivityResult.
     */
    public void checkLocationSettings() {
        try {

            if (googleApiClient != null) {

                LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
                // The request is built lazily, and this call makes sure it is non-null before it
                // is added to the settings request.
                buildLocationRequest();
                builder.addLocationRequest(locationRequest);
                // setAlwaysShow makes the settings dialog appear without the extra "never" choice
                // of the default prompt.
                builder.setAlwaysShow(true);
                locationSettingsRequest = builder.build();

                LocationServices.SettingsApi
                        .checkLocationSettings(googleApiClient, locationSettingsRequest)
                        .setResultCallback(new ResultCallback<LocationSettingsResult>() {
                            @Override
                            public void onResult(LocationSettingsResult locationSettingsResult) {
                                Status status = locationSettingsResult.getStatus();
                                // Status codes are matched by their raw numbers; the log message
                                // in each branch states which outcome that number represents.
                                switch (status.getStatusCode()) {
                                    case 0:
                                        Logger.debug(TAG, "All location settings are satisfied.");
                                        break;
                                    case 6:
                                        Logger.debug(TAG, "Location settings are not satisfied. Show the user a dialog to" +
                                                "upgrade location settings ");

                                        // Request code 1 sends the user's answer to
                                        // onActivityResult case 1, which starts location updates
                                        // on OK and shows showLocationRequiredDialog on cancel.
                                        try {
                                            // Show the dialog by calling startResolutionForResult(), and check the result
                                            // in onActivityResult().
                                            status.startResolutionForResult(CPVRecyclerActivity.this, 1);
                                        } catch (IntentSender.SendIntentException e) {
                                            Logger.debug(TAG, "PendingIntent unable to execute request.");
                                        }
                                        break;
                                    case 8502:
                                        Logger.debug(TAG, "Location settings are inadequate, and cannot be fixed here." +
                                                " Dialog not created.");
                                        break;
                                }
                            }
                        });
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * When an attachment is added, required geo fields that are still empty are filled from the
     * last known coordinates.
     */
    public final void checkGeoFieldsRequired() {
        try {
            if (fields != null && fields.size() > 0) {
                for (int i = 0; i < fields.size(); i++) {
                    if (fields.get(i).getmElementType().equalsIgnoreCase("geo")) {
                        if (fields.get(i).ismRequired()) {
                            if (TextUtils.isEmpty(fields.get(i).getmValue())) {
                                applyCurrentLocation();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Checks the GPS provider's last known fix for mock locations on every resume. A mocked fix
     * opens a blocking dialog that finishes the activity.
     */
    public final void loadLastKnownLocation() {
        try {
            LocationManager locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            // Without either location permission the check is skipped, because
            // getLastKnownLocation would throw a SecurityException.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            Location locationGps = locationManager
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (locationGps != null) {
                // A null last fix is not checked, so the mock dialog appears only after the GPS
                // provider has produced a location.
                if (AppUtils.isMockLocation(this, locationGps)) {
                    showMockLocationDialog();
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Requests storage, fine location and camera on Marshmallow and above. Request codes 15, 12,
     * 13 and 14 are the ones onRequestPermissionsResult switches on.
     */
    public final void requestRuntimePermissions() {
        try {
            if (ActivityNavigator.isMarshmallowOrAbove()) {
                // The combined request under code 15 is made only when all three permissions are
                // missing. The single-permission requests below run regardless, each for whatever
                // is still missing.
                if (ContextCompat.checkSelfPermission(CPVRecyclerActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(CPVRecyclerActivity.this,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(CPVRecyclerActivity.this,
                                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(CPVRecyclerActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.CAMERA},
                            15);
                }

                if (ContextCompat.checkSelfPermission(CPVRecyclerActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(CPVRecyclerActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            12);
                }

                if (ContextCompat.checkSelfPermission(CPVRecyclerActivity.this,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(CPVRecyclerActivity.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 13);
                }

                if (ContextCompat.checkSelfPermission(CPVRecyclerActivity.this,
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(CPVRecyclerActivity.this,
                            new String[]{Manifest.permission.CAMERA}, 14);
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Binds the toolbar, sets its title from AppUtils.getModuleName("Capture") and installs it as
     * the action bar, so onOptionsItemSelected receives its home and menu clicks.
     */
    public final void bindToolbar() {
        toolbar = (Toolbar) findViewById(2131298464);
        titleText = (AppCompatTextView) findViewById(2131298477);
        titleText.setText(AppUtils.getModuleName("Capture"));
        backButton = (ImageView) findViewById(2131298459);
        setSupportActionBar(toolbar);
    }

    /**
     * Finds the list and empty-state views, loads the form, starts location lookup and, for
     * drafts, overlays saved values. Every later method that touches these views depends on this
     * having run first.
     */
    public final void bindViews() {
        try {
            // context must be set before the layout manager and adapter are created, because both
            // are built from it.
            context = this;
            recyclerView = (RecyclerView) findViewById(2131298346);
            emptyContainer = (FrameLayout) findViewById(2131296921);
            emptyTitle = (AppCompatTextView) findViewById(2131298166);
            emptyMessage = (AppCompatTextView) findViewById(2131298164);
            actionButton = (AppCompatButton) findViewById(2131298165);
            progressWheel = (ProgressWheel) findViewById(2131296426);
            layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
            // Builds the form from cached rows when they exist; otherwise it fetches in the
            // foreground with the spinner shown.
            initFormData(false);
            // Connects the location client in the background and then runs the settings check on
            // the UI thread.
            fetchLocationAsync(true);
            if (!isOpenFromDraft) {
                // For a new form, the cache is also refreshed in the background: with shouldShow
                // true, saveFormJson runs in update mode and rewrites rows only when the server
                // JSON has changed.
                fetchFormFromServer(true);
            }
            if (isOpenFromDraft && !draftId.equalsIgnoreCase("-1")) {
                // Draft values are applied after the fields have been loaded, because they are
                // matched to rows by field id.
                loadDraftValues();
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Returns true only when at least one file slot exists and every file slot is blank. For
     * example, slots [blank, blank] give true, [A, blank] give false, and a form with no file
     * slots gives false.
     */
    public final boolean allFilesEmpty() {
        try {
            boolean isSame = true;
            boolean isHaveFile = false;
            for (int i = 0; i < fields.size(); i++) {
                if (fields.get(i).getmElementType().equalsIgnoreCase("file")) {
                    for (int j = 0; j < fields.get(i).getmListFile().size(); j++) {
                        if (TextUtils.isEmpty(fields.get(i).getmListFile().get(j).getmFilePath())) {
                            isHaveFile = true;
                        } else {
                            isSame = false;
                        }
                    }
                }
            }
            // isHaveFile records that a blank slot was seen, so a form whose slots are all filled
            // also reaches the final false.
            if (isHaveFile) {
                return isSame;
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        return false;
    }

    /**
     * Reports whether any slot in the list still lacks a path; a null list counts as having none.
     */
    private boolean hasBlankSlot(ArrayList<Capture> captures) {
        if (captures == null) {
            return false;
        }
        for (Capture capture : captures) {
            if (TextUtils.isEmpty(capture.getmFilePath())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets every geo field's value to null and redraws it. formReceiver calls this after removals,
     * so coordinates are dropped when attachments are gone.
     */
    public final void clearGeoValues() {
        try {
            if (fields != null && fields.size() > 0) {
                for (int i = 0; i < fields.size(); i++) {
                    if (fields.get(i).getmElementType().equalsIgnoreCase("geo")) {
                        fields.get(i).setmValue(null);
                        Logger.debug(TAG, "Location Removed ::" + fields.get(i).getmValue());
                        refreshItem(i, true);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Posts the adapter notification to a Handler on the calling thread's looper, so the notify
     * runs after the current call finishes rather than during a layout pass.
     */
    public final void refreshItem(final int index, final boolean notify) {
        try {

            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The branch is chosen by index and notify: with index and notify, one row
                        // changes; with -1 and notify, every row changes; with an index and no
                        // notify, a row is removed (only when index > 0); with -1 and no notify,
                        // every row changes if any exist.
                        if (index != -1 && notify) {
                            if (recyclerView.getAdapter().getItemCount() >= index) {
                                recyclerView.getAdapter().notifyItemChanged(index);
                            }
                        } else if (index == -1 && notify) {
                            recyclerView.getAdapter().notifyItemRangeChanged(0, adapter.getItemCount());
                        } else if (index != -1 && !notify) {
                            if (recyclerView.getAdapter().getItemCount() >= index &&
                                    index > 0) {
                                recyclerView.getAdapter().notifyItemRemoved(index);
                            }
                        } else {
                            if (adapter.getItemCount() <= 0) {
                                return;
                            }
                            recyclerView.getAdapter().notifyItemRangeChanged(0, adapter.getItemCount());
                        }
                    } catch (Exception e) {
                        Logger.error(TAG, e);
                    }
                }
            });
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Opens a search dialog for the field at index. Typing three or more characters queries the
     * server, and picking a result writes the result's text into the field's value.
     */
    public final void showSearchDialog(final AppCompatTextView textView, final int index) {
        try {
            final Dialog dialog = new Dialog(CPVRecyclerActivity.this);
            dialog.setContentView(2131493333);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            // field is null when index is outside the list. The dialog then shows a toast and the
            // empty view instead of attaching the text watcher.
            final RCU field = fields != null && fields.size() > index ? fields.get(index) : null;
            final AppCompatEditText inputText = (AppCompatEditText) dialog.findViewById(2131298545);
            final AppCompatTextView emptyView = (AppCompatTextView) dialog.findViewById(2131298508);
            RecyclerView recyclerView = (RecyclerView) dialog.findViewById(2131298336);
            recyclerView.setLayoutManager(new LinearLayoutManager(CPVRecyclerActivity.this));
            final SearchResultAdapter adapter = new SearchResultAdapter(CPVRecyclerActivity.this, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Each result view carries its display text as its tag, so the tapped text
                        // becomes the field's value.
                        String tag = "" + view.getTag();
                        if (fields != null && fields.size() > index) {
                            fields.get(index).setmValue(tag);
                            refreshItem(index, true);
                            ActivityNavigator.hideKeyboard(view);
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        Logger.error(TAG, e);
                    }
                }
            });
            recyclerView.setAdapter(adapter);
            if (field != null) {
                dialog.setTitle(field.getmLabel());
                inputText.setHint(field.getmLabel());
                inputText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Results are cleared on every edit, so a list for an older query never
                        // stays visible while a new request is pending.
                        ArrayList<String> empList = new ArrayList<>();
                        adapter.setData(empList);
                        String query = "" + inputText.getText();
                        // Only queries of at least three characters are sent; shorter text shows
                        // the empty view.
                        if (!TextUtils.isEmpty(query) && query.length() > 2) {
                            JsonObject jsonObject = new JsonObject();
                            // The request body pairs the field's filter type, as "Column", with
                            // the typed text, as "Value".
                            jsonObject.addProperty("Column", field.getmFilterType());
                            jsonObject.addProperty("Value", query);
                            BroadcastManager.getInstance().sendRequest(CPVRecyclerActivity.this, 1, "https://api.example/api/employee/search", jsonObject.toString(), false, "Loading...", new ResponseListener() {
                                @Override
                                public void onFailureResponse(String response) {
                                    try {
                                        Logger.debug("FAILURE", response);
                                        ArrayList<String> empList = new ArrayList<>();
                                        JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
                                        if (jsonObject.has("message")) {
                                            String message = "" + jsonObject.get("message");
                                            if (!message.equals("null")) {
                                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                        adapter.setData(empList);
                                        emptyView.setVisibility(View.VISIBLE);

                                    } catch (Exception e) {
                                        Logger.error(TAG, e);
                                    }
                                }

                                @Override
                                public void onSuccessResponse(String response) {
                                    try {
                                        Logger.debug("SUCCESS", response);
                                        // Only the response for the text currently in the field is applied.
                                        if (!query.equals("" + inputText.getText())) {
                                            return;
                                        }

                                        ArrayList<String> empList = new ArrayList<>();
                                        JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
                                        if (jsonObject.has("data")) {
                                            // The "data" element is turned back into JSON text and
                                            // parsed by Gson as a list of strings; a JSON null
                                            // leaves the list empty.
                                            String data = "" + jsonObject.get("data");
                                            if (!data.equals("null")) {
                                                empList = (ArrayList<String>) new Gson().fromJson(data, new TypeToken<ArrayList<String>>() {
                                                }.getType());
                                            }
                                        }
                                        adapter.setData(empList);
                                        if (empList.size() > 0) {
                                            emptyView.setVisibility(View.GONE);
                                        }
                                    } catch (Exception e) {
                                        Logger.error(TAG, e);
                                    }
                                }
                            });
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            } else {
                Toast.makeText(context, "Something went wrong!!!", Toast.LENGTH_SHORT).show();
                emptyView.setVisibility(View.VISIBLE);
            }
            dialog.show();

            ActivityNavigator.showKeyboard(inputText);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Stores a successful form-definition response and rebuilds the per-field rows from it. In
     * update mode it writes only when the cached JSON exists and differs; otherwise it inserts a
     * new cache row. In both cases it ends by scheduling showListDelayed.
     */
    public void saveFormJson(String response, boolean isUpdate) {
        try {
            if (AppUtils.isSuccess(response)) {
                if (isUpdate) {
                    // The cache row is keyed by "Capture_" plus the module id.
                    Cursor cursor = getContentResolver().query(JsonCacheColumns.CONTENT_URI, null, "_tag=?",
                            new String[]{"Capture_" + moduleId}, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        String cachedJson = cursor.getString(cursor.getColumnIndex("_json"));
                        // An empty cached JSON, or one identical to the response, ends the update
                        // before parsing, so an unchanged definition neither rewrites rows nor
                        // reloads the list.
                        if (TextUtils.isEmpty(cachedJson) || response.equalsIgnoreCase(cachedJson)) {
                            cursor.close();
                            return;
                        }
                        ContentValues values = new ContentValues();
                        values.put("_json", response);
                        values.put("_tag", "Capture_" + moduleId);
                        values.put("_timeStamp", System.currentTimeMillis());
                        getContentResolver().update(JsonCacheColumns.CONTENT_URI, values, "_tag=?",
                                new String[]{"Capture_" + moduleId});
                        // The module's old field rows are deleted before the loop below inserts
                        // the new ones, so no field appears twice.
                        getContentResolver().delete(RCUColumns.CONTENT_URI, "_rcu_module_id=?", new String[]{moduleId});
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } else {
                    // First fetch: a cache row is inserted and any existing field rows for the
                    // module are removed.
                    ContentValues values = new ContentValues();
                    values.put("_json", response);
                    values.put("_tag", "Capture_" + moduleId);
                    values.put("_timeStamp", System.currentTimeMillis());
                    getContentResolver().insert(JsonCacheColumns.CONTENT_URI, values);
                    getContentResolver().delete(RCUColumns.CONTENT_URI, "_rcu_module_id=?", new String[]{moduleId});
                }
                // Each element of "data" becomes one field row. Its settings come from the
                // FieldConfigurations array, and each configuration id writes one column.
                JSONObject jsonObject = new JSONObject(response);
                JSONArray dataArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject fieldObject = dataArray.getJSONObject(i);
                    ContentValues values = new ContentValues();
                    values.put("_rcu_field_id", fieldObject.getString("FieldID"));
                    values.put("_rcu_priority", fieldObject.getString("Priority"));
                    values.put("_rcu_tag_id", fieldObject.getString("TagID"));
                    values.put("_rcu_module_id", moduleId);
                    JSONObject typeObject = fieldObject.getJSONObject("TypeID");
                    values.put("_rcu_type_id", typeObject.getString("TypeID"));
                    values.put("_rcu_type_name", typeObject.getString("TypeName"));
                    values.put("_rcu_type_element", typeObject.getString("Element"));
                    JSONArray configurations = fieldObject.getJSONArray("FieldConfigurations");
                    // The flag is set by configuration 8 and read by configuration 15, so the
                    // result depends on 8 appearing earlier in the array than 15.
                    boolean isMultiSelect = false;
                    for (int j = 0; j < configurations.length(); j++) {
                        JSONObject configuration = configurations.getJSONObject(j);
                        // The configuration id is nested as ConfigurationID.ConfigurationID and
                        // parsed as an int; a non-numeric id throws and abandons the rest of the
                        // response.
                        int configurationId = Integer.parseInt(configuration.getJSONObject("ConfigurationID")
                                .getString("ConfigurationID"));
                        String value = configuration.getString("ConfigurationValue");
                        String column;
                        switch (configurationId) {
                            case 1:
                                column = "_rcu_label";
                                // The literal text "null" is stored as an empty label so it never
                                // shows on screen.
                                if (!TextUtils.isEmpty(value) && value.equalsIgnoreCase("null")) {
                                    value = "";
                                }
                                break;
                            case 2:
                                column = "_rcu_hint";
                                if (!TextUtils.isEmpty(value) && value.equalsIgnoreCase("null")) {
                                    value = "";
                                }
                                break;
                            case 3:
                                if (!TextUtils.isEmpty(value) && value.equalsIgnoreCase("null")) {
                                    value = "";
                                }
                                // continue skips the shared put after the switch, since this case
                                // has already written its column.
                                values.put("_rcu_default", value);
                                continue;
                            case 4:
                                column = "_rcu_hidden";
                                if (!TextUtils.isEmpty(value) && value.equalsIgnoreCase("null")) {
                                    // Missing numeric settings get defaults: hidden "0", min "0",
                                    // max "1000", required "0".
                                    value = "0";
                                }
                                break;
                            case 5:
                                column = "_rcu_min";
                                if (!TextUtils.isEmpty(value) && value.equalsIgnoreCase("null")) {
                                    value = "0";
                                }
                                break;
                            case 6:
                                column = "_rcu_max";
                                if (!TextUtils.isEmpty(value) && value.equalsIgnoreCase("null")) {
                                    value = "1000";
                                }
                                break;
                            case 7:
                                column = "_rcu_required";
                                if (!TextUtils.isEmpty(value) && value.equalsIgnoreCase("null")) {
                                    value = "0";
                                }
                                break;
                            case 8:
                                // A "multi-select" select type rewrites the type id to 11, which
                                // changes the element type loadFormFields maps it to.
                                values.put("_rcu_select_type", value);
                                if (!TextUtils.isEmpty(value) && !value.equalsIgnoreCase("null")
                                        && value.equalsIgnoreCase("multi-select")) {
                                    values.put("_rcu_type_id", "11");
                                    isMultiSelect = true;
                                }
                                continue;
                            case 9:
                                column = "_rcu_options";
                                break;
                            case 10:
                                if (!TextUtils.isEmpty(value) && !value.equalsIgnoreCase("null")) {
                                    // Configuration 10 also writes the default column; whichever
                                    // of 3 or 10 comes later in the array wins.
                                    values.put("_rcu_default", value);
                                } else {
                                    values.put("_rcu_default", "");
                                }
                                continue;
                            // Example: select type "multi-select" followed by configuration 15
                            // with a value gives type id 13; configuration 15 without an earlier
                            // multi-select gives 12. An empty or "null" value keeps the type id
                            // unchanged.
                            case 15:
                                values.put("_rcu_select_type", value);
                                if (TextUtils.isEmpty(value) || value.equalsIgnoreCase("null")) {
                                    continue;
                                }
                                // Single or multiple select with an "others" option
                                values.put("_rcu_type_id", isMultiSelect ? "13" : "12");
                                column = "_rcu_value_others";
                                break;
                            case 16:
                                column = "_rcu_filter_type";
                                if (TextUtils.isEmpty(value) || value.equalsIgnoreCase("null")) {
                                    value = "";
                                }
                                break;
                            // Unknown configuration ids are ignored and add nothing to the row.
                            default:
                                continue;
                        }
                        values.put(column, value);
                    }
                    // One row is inserted per field, with only the columns its configurations
                    // supplied.
                    getContentResolver().insert(RCUColumns.CONTENT_URI, values);
                }
                // Tag names and priorities come from meta.Tags. They are written onto every row
                // with that tag id, which is what loadFormFields sorts and filters by.
                JSONArray tagsArray = jsonObject.getJSONObject("meta").getJSONArray("Tags");
                for (int i = 0; i < tagsArray.length(); i++) {
                    JSONObject tagObject = tagsArray.getJSONObject(i);
                    ContentValues values = new ContentValues();
                    values.put("_rcu_tag_name", tagObject.getString("TagName"));
                    values.put("_rcu_tag_priority", tagObject.getString("Priority"));
                    getContentResolver().update(RCUColumns.CONTENT_URI, values, "_rcu_tag_id=?",
                            new String[]{tagObject.getString("TagID")});
                }
                // Scheduling the list rebuild here means a response that fails to parse above
                // never reloads the list.
                showListDelayed();
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Connects without a settings dialog and asks for fresh updates. It is used after the user
     * accepts the location-settings dialog.
     */
    public final void refreshLocation() {
        try {
            fetchLocationAsync(false);
            requestLocationUpdates();
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Reports whether the GPS provider is enabled. It also triggers requestRuntimePermissions on
     * each call, so each gated click can prompt for missing permissions.
     */
    public final boolean isLocationEnabled() {
        try {
            requestRuntimePermissions();
            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            Logger.error(TAG, e);
            // A failure to read the provider returns true, so gated actions are not blocked by an
            // exception.
            return true;
        }
    }

    /**
     * Validates a file field against its minimum number of attachments. A non-required field
     * always passes; shouldShow controls whether a message is appended and the list scrolled.
     */
    public final boolean isFieldValid(int i, boolean shouldShow) {
        try {
            if (fields.get(i).ismRequired()) {
                // A required field whose slot list was never created (empty or "null" min) fails
                // with just its label.
                if (fields.get(i).getmListFile() == null) {
                    if (shouldShow) {
                        errorMessage.append(fields.get(i).getmLabel() + "\n\n");
                        if (!skipScroll) {
                            recyclerView.smoothScrollToPosition(i);
                        }
                    }
                    return false;
                }
                // The minimum count is read from the field's min setting; a non-numeric value
                // throws and the field fails through the catch.
                int max = Integer.parseInt(fields.get(i).getmMin());
                if (max > 0) {
                    int filesAttached = 0;
                    for (int j = 0; j < fields.get(i).getmListFile().size(); j++) {
                        if (!TextUtils.isEmpty(fields.get(i).getmListFile().get(j).getmFilePath())) {
                            filesAttached++;
                        }
                    }
                    // Example: min 2 with slots [A, blank] counts 1 attached and appends "Please
                    // add 1 more files to" plus the label.
                    if (filesAttached < max) {
                        if (shouldShow) {
                            int diff = max - filesAttached;
                            errorMessage.append("Please add " + diff + " more files to " +
                                    fields.get(i).getmLabel() + "\n\n");
                            if (!skipScroll) {
                                recyclerView.smoothScrollToPosition(i);
                            }
                        }
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
            return false;
        }
        return true;
    }

    /**
     * Mirror of allFilesEmpty: returns true only when at least one slot holds a path and no file
     * slot is blank. For example, [A, B] gives true and [A, blank] gives false; with no filled
     * slot the result is false.
     */
    public final boolean allFilesAttached() {
        try {
            boolean isSame = true;
            boolean isHaveFile = false;
            for (int i = 0; i < fields.size(); i++) {
                if (fields.get(i).getmElementType().equalsIgnoreCase("file")) {
                    for (int j = 0; j < fields.get(i).getmListFile().size(); j++) {
                        if (!TextUtils.isEmpty(fields.get(i).getmListFile().get(j).getmFilePath())) {
                            isHaveFile = true;
                        } else {
                            isSame = false;
                        }
                    }
                }
            }
            if (isHaveFile) {
                return isSame;
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        return false;
    }

    /**
     * Chooses the form source: cached rows for the module when present, otherwise the server.
     * shouldShow is passed through to fetchFormFromServer and decides between foreground and
     * background fetching.
     */
    public final void initFormData(boolean shouldShow) {
        try {
            Cursor cursor = getContentResolver().query(RCUColumns.CONTENT_URI, null, "_rcu_module_id=?", new String[]{
                    moduleId
            }, null);
            // Rows exist, so the list is rebuilt and a new adapter is created over it.
            if (cursor != null && cursor.getCount() > 0) {
                loadFormFields();
                if (fields != null && fields.size() > 0) {
                    setupAdapter();
                } else {
                    // Rows can exist yet yield no fields, for example when no tag name has been
                    // filled in; the server is asked again in that case.
                    fetchFormFromServer(shouldShow);
                }
            } else {
                fetchFormFromServer(shouldShow);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Rebuilds the list one second after a definition has been stored, then makes sure the list is
     * visible and the spinner hidden.
     */
    public void showListDelayed() {
        try {
            ActivityNavigator.runOnUiDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // initFormData itself calls setupAdapter when rows exist, so the adapter
                        // check below normally finds a fresh adapter and only notifies.
                        initFormData(true);
                        if (adapter != null) {
                            refreshItem(-1, true);
                        } else {
                            setupAdapter();
                            setupListeners();
                        }
                        // The list may still be hidden from a foreground fetch, so it is revealed
                        // along with hiding the empty state and spinner.
                        if (recyclerView.getVisibility() == View.GONE) {
                            emptyContainer.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            progressWheel.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        Logger.error(TAG, e);
                    }
                }
            }, 1000L);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Fetches the module's form definition for the current user. shouldShow false is a foreground
     * load with the spinner and error handling; true is a silent background refresh that stores
     * the response in update mode.
     */
    public final void fetchFormFromServer(final boolean shouldShow) {
        try {
            // When offline nothing happens: no spinner, no empty state and no message.
            if (AppUtils.isConnected()) {
                if (!shouldShow) {
                    progressWheel.setVisibility(View.VISIBLE);
                    emptyContainer.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                }
                ApiRequestTask apiRequestTask = new ApiRequestTask(this, false, "", null,
                        "https://api.example/api/broadcast/posts/" + moduleId + "/"
                                + ApplicationLoader.getInstance().getPreferences().getUserPreferences().getUserId(), 0, TAG);
                // On Honeycomb and above the task runs on the thread-pool executor so it is not
                // queued behind other AsyncTasks.
                if (ActivityNavigator.isHoneycombOrAbove()) {
                    apiRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{null, null, null});
                } else {
                    apiRequestTask.execute(new String[0]);
                }

                apiRequestTask.setResponseCallback(new ApiRequestTask.ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            if (AppUtils.isSuccess(response)) {
                                // shouldShow is passed as isUpdate, so a background refresh
                                // compares against the cached JSON while a foreground fetch
                                // inserts a new cache row.
                                saveFormJson(response, shouldShow);
                            } else if (!shouldShow) {
                                showEmptyState();
                                ActivityNavigator.showToast(CPVRecyclerActivity.this, AppUtils.getErrorMessage(response));
                            }
                            progressWheel.setVisibility(View.GONE);
                        } catch (Exception e) {
                            Logger.error(TAG, e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Shows the empty container with texts built from two string resources and the module name;
     * its action button retries the fetch through setClickListeners.
     */
    public final void showEmptyState() {
        try {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            progressWheel.setVisibility(View.GONE);
            emptyTitle.setText(getResources().getString(2131755427) + " " +
                    AppUtils.getModuleName("Capture"));
            emptyMessage.setText(getResources().getString(2131755426) + " " +
                    AppUtils.getModuleName("Capture") + ", it will show up here.");
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Returns the value of the field labelled "Name of Entity" (any case), which may be empty.
     */
    public final String getNameOfEntityValue() {
        try {
            for (int i = 0; i < fields.size(); i++) {
                if (!TextUtils.isEmpty(fields.get(i).getmLabel())) {
                    if (fields.get(i).getmLabel().equalsIgnoreCase("Name of Entity")) {
                        return fields.get(i).getmValue();
                    }
                }
            }
            // When no such field exists, a timestamp string is returned instead, so forms without
            // that field pass the name check in validateForm.
            return String.valueOf(System.currentTimeMillis());
        } catch (Exception e) {
            Logger.error(TAG, e);
            // Returns null on an exception, which validateForm treats the same as an empty name.
            return null;
        }
    }

    /**
     * Runs the validator that matches each field's element type across the whole list without
     * stopping at the first failure, so errorMessage ends up listing every failing field.
     */
    public final boolean validateAllFields() {
        try {
            if (fields != null && fields.size() > 0) {
                boolean isSuccess = true;
                for (int i = 0; i < fields.size(); i++) {
                    boolean local = true;
                    // Header rows, the submit row and any unlisted element types keep local true
                    // and never fail.
                    if (fields.get(i).getmElementType().equalsIgnoreCase("shorttext") || fields.get(i).getmElementType().equalsIgnoreCase("numeric") || fields.get(i).getmElementType().equalsIgnoreCase("longtext")) {
                        local = isTextFieldValid(i);
                    } else if (fields.get(i).getmElementType().equalsIgnoreCase("ddsingle") || fields.get(i).getmElementType().equalsIgnoreCase("ddmultiple")) {
                        local = isRequiredFieldNotEmpty(i);
                    } else if (fields.get(i).getmElementType().equalsIgnoreCase("ddsingleopen")) {
                        local = isDropdownFieldValid(i);
                    } else if (fields.get(i).getmElementType().equalsIgnoreCase("ddmultipleopen")) {
                        local = isDropdownFieldValid(i);
                    } else if (fields.get(i).getmElementType().equalsIgnoreCase("datetimepicker")) {
                        local = isRequiredFieldFilled(i);
                    } else if (fields.get(i).getmElementType().equalsIgnoreCase("geo")) {
                        local = isGeoFieldValid(i);
                    } else if (fields.get(i).getmElementType().equalsIgnoreCase("file")) {
                        local = isFieldValid(i, true);
                    }
                    if (!local) {
                        isSuccess = false;
                    }
                }

                return isSuccess;
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        // An empty or null fields list counts as invalid.
        return false;
    }

    /**
     * Used for single and multiple dropdowns: a required field fails when its value is empty.
     */
    public final boolean isRequiredFieldNotEmpty(int i) {
        try {
            if (fields.get(i).ismRequired()) {
                if (TextUtils.isEmpty(fields.get(i).getmValue())) {
                    errorMessage.append(fields.get(i).getmLabel() + "\n\n");
                    if (!skipScroll) {
                        recyclerView.smoothScrollToPosition(i);
                    }
                    return false;
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
            return false;
        }
        return true;
    }

    /**
     * Same rule as isRequiredFieldNotEmpty, applied to datetimepicker fields.
     */
    public final boolean isRequiredFieldFilled(int i) {
        try {
            if (fields.get(i).ismRequired()) {
                if (TextUtils.isEmpty(fields.get(i).getmValue())) {
                    errorMessage.append(fields.get(i).getmLabel() + "\n\n");
                    if (!skipScroll) {
                        recyclerView.smoothScrollToPosition(i);
                    }
                    return false;
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
            return false;
        }
        return true;
    }

    /**
     * Validates text and numeric fields: required fields must be non-blank, and any field that has
     * a value must fit the min and max length settings.
     */
    public final boolean isTextFieldValid(int i) {
        try {
            // Optional fields are checked only when they have a value, so an empty optional field
            // passes without a length check.
            if (fields.get(i).ismRequired() || !TextUtils.isEmpty(fields.get(i).getmValue())) {
                if (TextUtils.isEmpty(fields.get(i).getmValue())) {
                    errorMessage.append(fields.get(i).getmLabel() + "\n\n");
                    if (!skipScroll) {
                        recyclerView.smoothScrollToPosition(i);
                    }
                    return false;
                }
                // Whitespace-only input fails, but the length checks below measure the untrimmed
                // value.
                String value = fields.get(i).getmValue().trim();
                if (TextUtils.isEmpty(value)) {
                    errorMessage.append(fields.get(i).getmLabel() + "\n\n");
                    if (!skipScroll) {
                        recyclerView.smoothScrollToPosition(i);
                    }
                    return false;
                }
                if (!TextUtils.isEmpty(fields.get(i).getmValue())) {
                    // Example: min "3" with value "ab" appends the label plus " of atleast 3
                    // characters"; max "5" with "abcdef" appends the maximum-length message. A
                    // non-numeric min or max throws and fails the field.
                    if (!TextUtils.isEmpty(fields.get(i).getmMin()) && fields.get(i).getmValue().length() < Integer.parseInt(fields.get(i).getmMin())) {
                        errorMessage.append(fields.get(i).getmLabel() + " of atleast " + fields.get(i).getmMin() + " characters\n\n");
                        if (!skipScroll) {
                            recyclerView.smoothScrollToPosition(i);
                        }
                        return false;
                    } else if (!TextUtils.isEmpty(fields.get(i).getmMax()) && fields.get(i).getmValue().length() > Integer.parseInt(fields.get(i).getmMax())) {
                        errorMessage.append("Maximum  " + fields.get(i).getmMax() + " characters are valid for " + fields.get(i).getmLabel() + "\n\n");
                        if (!skipScroll) {
                            recyclerView.smoothScrollToPosition(i);
                        }
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
            return false;
        }
        return true;
    }

    /**
     * Used for open dropdowns: a required field needs a value, and when "others" is selected it
     * also needs the "others" text.
     */
    public final boolean isDropdownFieldValid(int i) {
        try {
            if (fields.get(i).ismRequired()) {
                if (TextUtils.isEmpty(fields.get(i).getmValue())) {
                    errorMessage.append(fields.get(i).getmLabel() + "\n\n");
                    if (!skipScroll) {
                        recyclerView.smoothScrollToPosition(i);
                    }
                    return false;
                }
                // The "others" check runs only for required fields, so an optional field with an
                // empty "others" text passes.
                if (fields.get(i).isOthersSelected()) {
                    if (TextUtils.isEmpty(fields.get(i).getmValueOthers())) {
                        errorMessage.append(fields.get(i).getmLabel() + "\n\n");
                        if (!skipScroll) {
                            recyclerView.smoothScrollToPosition(i);
                        }
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
            return false;
        }
        return true;
    }

    /**
     * Wires the empty-state action button and the toolbar back button.
     */
    public final void setClickListeners() {
        try {
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retrying from the empty state is a foreground fetch, so the spinner shows
                    // and failures are reported.
                    fetchFormFromServer(false);
                }
            });

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Styles actionButton through applyButtonTheme; errors are logged.
     */
    public final void setupSubmitButton() {
        try {
            applyButtonTheme(actionButton);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Creates a new RCUFormAdapter over the shared fields list and installs it, wrapped for
     * animation and headers on Honeycomb and above, then reinstalls the item click listener that
     * the new adapter needs.
     */
    public final void setupAdapter() {
        try {
            if (adapter != null) {
                adapter = null;
            }
            adapter = new RCUFormAdapter(context, fields);
            recyclerView.setItemAnimator(new ListItemAnimator());
            recyclerView.setHasFixedSize(false);
            RecyclerView.Adapter rvAdapter;
            if (ActivityNavigator.isHoneycombOrAbove()) {
                // The RecyclerView receives the wrapper, but the notify calls in refreshItem go
                // through recyclerView.getAdapter(), so they reach the wrapper rather than the
                // inner adapter.
                rvAdapter = new AnimationAdapterWrapper(new HeaderAdapterWrapper(adapter));
            } else {
                rvAdapter = adapter;
            }
            recyclerView.setAdapter(rvAdapter);
            // The divider is added only once, so repeated setupAdapter calls do not stack
            // decorations; it stays built against the first adapter.
            if (itemDecoration == null) {
                DividerDecoration.Builder dividerBuilder = new DividerDecoration.Builder(context);
                dividerBuilder.setDrawable(new ColorDrawable(-1));
                dividerBuilder.setSize(2131165581);
                dividerBuilder.setAdapter(adapter);
                itemDecoration = dividerBuilder.build();
                recyclerView.addItemDecoration(itemDecoration);
            }
            if (recyclerView.getVisibility() == View.GONE) {
                emptyContainer.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                progressWheel.setVisibility(View.GONE);
            }
            // Each new adapter starts without a listener, so the click listener must be set again
            // here.
            setItemClickListener();
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Routes taps inside form rows to the search dialog, the date picker, submit or save-as-draft,
     * depending on the clicked view's id.
     */
    public final void setItemClickListener() {
        try {
            if (adapter != null) {
                adapter.setOnItemClickListener(new RCUFormAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        try {
                            lastClickTime = System.currentTimeMillis();
                            // Ignore repeated taps within 600 ms
                            if (lastClickTime - previousClickTime < 600L) {
                                return;
                            }
                            // previousClickTime moves only on accepted taps. Example: taps at
                            // 1000, 1400 and 1700 ms are accepted, ignored (400 < 600) and
                            // accepted (700 ≥ 600).
                            previousClickTime = lastClickTime;
                        } catch (Exception e) {
                            Logger.error(TAG, e);
                        }
                        try {
                            // The branch is chosen by the id of the clicked child view, not by the
                            // row type.
                            switch (view.getId()) {
                                case 2131297905: {
                                    // Records the row index and opens the search dialog bound to
                                    // that row.
                                    currentIndex = position;
                                    showSearchDialog((AppCompatTextView) view, position);
                                    break;
                                }
                                case 2131297869: {
                                    // datePosition must be set before showDialog(0), because
                                    // dateSetListener writes into that index.
                                    datePosition = position;
                                    showDialog(0);
                                    break;
                                }
                                case 2131297912: {
                                    // Submit is gated on GPS: with the provider off, the settings
                                    // flow runs instead.
                                    if (!isLocationEnabled()) {
                                        fetchLocationAsync(true);
                                        return;
                                    }

                                    // Messages are cleared and scrolling re-enabled, so the alert
                                    // lists only this attempt's failures.
                                    skipScroll = false;
                                    errorMessage.setLength(0);
                                    // Only a fully valid form is sent; otherwise the collected
                                    // messages are shown in one alert.
                                    if (validateAllFields()) {
                                        submitToServer();
                                    } else {
                                        ActivityNavigator.showAlert(CPVRecyclerActivity.this, "Please fill the following fields to \u201cSubmit\u201d", errorMessage.toString());
                                    }
                                    break;
                                }
                                case 2131297904: {
                                    if (!isLocationEnabled()) {
                                        fetchLocationAsync(true);
                                        return;
                                    }
                                    // Saving a draft is also gated on GPS, because saveDraft
                                    // validates geo fields.
                                    saveDraft();
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            Logger.error(TAG, e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Installs the row click listener, styles the action button and wires the toolbar buttons. It
     * is called after each adapter is created in onCreate and showListDelayed.
     */
    public final void setupListeners() {
        setItemClickListener();
        setupSubmitButton();
        setClickListeners();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            switch (requestCode) {
                // Code 1 comes from startResolutionForResult in checkLocationSettings.
                case 1:
                    switch (resultCode) {
                        case Activity.RESULT_OK:
                            refreshLocation();

                            Toast.makeText(this, "Please wait while we fetch your location!",
                                    Toast.LENGTH_SHORT).show();
                            break;
                        case Activity.RESULT_CANCELED:
                            Toast.makeText(this, "Please enable your location services!",
                                    Toast.LENGTH_SHORT).show();
                            // Declining location shows a non-cancelable dialog whose button
                            // restarts the settings check.
                            showLocationRequiredDialog();
                            break;
                        default:
                            break;
                    }
                    break;
                // The gallery case has no break: it records the picked Uri and its path, then
                // falls through into the camera case's handling.
                case 1001:
                    photoUri = data.getData();
                    imagePath = AppUtils.getPathFromUri(photoUri);
                case 1002:
                    if (resultCode == Activity.RESULT_OK) {
                        try {
                            // Adding an attachment also fills empty required geo fields from the
                            // current coordinates.
                            checkGeoFieldsRequired();
                            String filePath;
                            // On Nougat and above the path comes from imagePath, set either by
                            // dispatchTakePicture or by the gallery branch above; older versions
                            // resolve photoUri.
                            if (ActivityNavigator.isNougatOrAbove()) {
                                filePath = imagePath;
                            } else {
                                filePath = AppUtils.getPathFromUri(photoUri);
                            }
                            try {
                                // The image is compressed in place before it is attached; a
                                // failure is logged and the file is attached as it is.
                                ImageCompressor.compress(filePath);
                            } catch (Exception e) {
                                Logger.error(TAG, e);
                                Logger.debug(TAG, "Failed to compress");
                            }
                            String fileType = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length());
                            if (!TextUtils.isEmpty(filePath)) {
                                Capture capture = new Capture();
                                capture.setmFilePath(filePath);
                                capture.setmFileSize(AppUtils.formatFileSize(
                                        new File(filePath).length()));
                                // The thumbnail path slot holds the file extension, for example
                                // "jpg".
                                capture.setmFileThumbnailPath(fileType);
                                // Without a pending field index the image is not stored, and only
                                // the refresh runs.
                                if (position != -1) {
                                    ArrayList<Capture> localCaptures = fields.get(position).getmListFile();
                                    if (localCaptures == null) {
                                        localCaptures = new ArrayList<>();
                                    }
                                    boolean isAdded = false;
                                    for (int i = 0; i < localCaptures.size(); i++) {
                                        // The slot at itemPosition takes the new image whether it
                                        // was blank or already filled, so tapping a filled slot
                                        // replaces its image without changing fileCount.
                                        if (TextUtils.isEmpty(localCaptures.get(i).getmFilePath()) && i == itemPosition) {
                                            localCaptures.get(i).setmFilePath(capture.getmFilePath());
                                            localCaptures.get(i).setmFileSize(capture.getmFileSize());
                                            localCaptures.get(i).setmFileThumbnailPath(capture.getmFileThumbnailPath());
                                            isAdded = true;
                                            break;
                                        } else if (!TextUtils.isEmpty(localCaptures.get(i).getmFilePath()) && i == itemPosition) {
                                            localCaptures.get(i).setmFilePath(capture.getmFilePath());
                                            localCaptures.get(i).setmFileSize(capture.getmFileSize());
                                            localCaptures.get(i).setmFileThumbnailPath(capture.getmFileThumbnailPath());
                                            isAdded = true;
                                            break;
                                        }
                                    }
                                    // Only when itemPosition matches no slot is the image appended
                                    // and counted.
                                    if (!isAdded) {
                                        localCaptures.add(capture);
                                        fileCount++;
                                    }
                                    try {
                                        // A new blank slot is added while the list is below max.
                                        // Example: max 3 with [A, blank] at slot 1 becomes [A, B],
                                        // then size 2 < 3 adds a blank, giving [A, B, blank].
                                        int max = Integer.parseInt(fields.get(position).getmMax());
                                        if (max > localCaptures.size()) {
                                            localCaptures.add(new Capture());
                                        }
                                    } catch (Exception e) {
                                        Logger.error(TAG, e);
                                    }
                                    fields.get(position).setmListFile(localCaptures);
                                }
                                refreshItem(position, true);
                            }
                        } catch (Exception e) {
                            Logger.error(TAG, e);
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Checks every file field with isFieldValid without messages or scrolling. It returns true
     * when an exception interrupts the loop.
     */
    public final boolean allFileFieldsValid() {
        boolean isAllValid = true;
        try {
            for (int i = 0; i < fields.size(); i++) {
                if (fields.get(i).getmElementType().equalsIgnoreCase("file")) {
                    if (!isFieldValid(i, false)) {
                        isAllValid = false;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
            return true;
        }
        return isAllValid;
    }

    /**
     * Scrolls to the first file field that fails isFieldValid; used when validateForm rejects a
     * draft.
     */
    public final void scrollToFirstFileError() {
        try {
            for (int i = 0; i < fields.size(); i++) {
                if (fields.get(i).getmElementType().equalsIgnoreCase("file")) {
                    if (!isFieldValid(i, false)) {
                        recyclerView.smoothScrollToPosition(i);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Scrolls to the row labelled "Name of Entity"; every matching row gets a scroll call.
     */
    public final void scrollToEntityError() {
        try {
            for (int i = 0; i < fields.size(); i++) {
                if (!TextUtils.isEmpty(fields.get(i).getmLabel())) {
                    if (fields.get(i).getmLabel().equalsIgnoreCase("Name of Entity")) {
                        recyclerView.smoothScrollToPosition(i);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // A datetimepicker field holds a value from loading, so any form with one reaches the
            // confirmation.
            if (hasAnyValue()) {
                showExitConfirmation();
            } else {
                super.onBackPressed();
                finish();
                ActivityNavigator.exitTransition(CPVRecyclerActivity.this);
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492973);
        try {
            setupWindow();
            bindToolbar();
            readIntentExtras();
            bindViews();
            initApiClient();
            requestRuntimePermissions();
            // bindViews may already have created an adapter; this call creates another over the
            // same list and reattaches the listener.
            setupAdapter();
            setupListeners();
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    @Override
    public Dialog onCreateDialog(int id) {
        try {
            Calendar cal = Calendar.getInstance();
            switch (id) {
                case 0: // date picker
                    return new DatePickerDialog(this, 2131820552, dateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(2131558424, menu);
        // Returning true shows the inflated menu; its item other than home opens
        // CPVSaveRecyclerActivity.
        return true;
    }

    /**
     * Writes "latitude,longitude" into every geo field once both coordinates are non-zero.
     */
    public final void applyCurrentLocation() {
        try {
            if (fields != null && fields.size() > 0) {
                for (int i = 0; i < fields.size(); i++) {
                    if (fields.get(i).getmElementType().equalsIgnoreCase("geo")) {
                        // No fix yet (either coordinate 0.0) means nothing is written or
                        // refreshed.
                        if (latitude != 0 && longitude != 0) {
                            // In a draft the saved coordinates are kept, but the row is still
                            // refreshed.
                            if (!isOpenFromDraft) {
                                fields.get(i).setmValue(latitude + "," + longitude);
                            }
                            Logger.debug(TAG, "Location Added ::" + fields.get(i).getmValue());
                            refreshItem(i, true);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }

    }

    /**
     * Calls applyCurrentLocation for each geo field found; it is run on each location update.
     */
    public final void updateGeoFields() {
        try {
            if (fields != null && fields.size() > 0) {
                for (int i = 0; i < fields.size(); i++) {
                    if (fields.get(i).getmElementType().equalsIgnoreCase("geo")) {
                        applyCurrentLocation();
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            Logger.debug(TAG, "onLocationChanged ::" + latitude + "," + longitude);
            updateGeoFields();
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case 2131296339:
                Intent intent = new Intent(this, CPVSaveRecyclerActivity.class);
                intent.putExtra("moduleId", moduleId);
                startActivity(intent);
                ActivityNavigator.enterTransition(this);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            unregisterReceiver(formReceiver);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 15: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    int storagePermission = grantResults[0];
                }
                break;
            }
            case 14: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    int cameraPermission = grantResults[0];
                }
                break;
            }
            case 13: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    int locationPermission = grantResults[0];
                }
                break;
            }
            case 12: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    int storagePermission = grantResults[0];
                }
                break;
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // photoUri, imagePath and the slot positions are kept when the activity is recreated.
        photoUri = (Uri) savedInstanceState.getParcelable("file_uri");
        imagePath = savedInstanceState.getString("image_path");
        position = savedInstanceState.getInt("position", -1);
        itemPosition = savedInstanceState.getInt("item_position", -1);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The filter action is the fully qualified class name. On Android 13 and above the
            // receiver is registered as not exported, so broadcasts from other apps are not
            // delivered to it.
            IntentFilter formFilter = new IntentFilter("com.application.ui.activity.CPVRecyclerActivity");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(formReceiver, formFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(formReceiver, formFilter);
            }
            loadLastKnownLocation();
            if (!isLocationEnabled()) {
                fetchLocationAsync(true);
            }
            AnalyticsTracker.trackScreen("CPV", this);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("file_uri", photoUri);
        outState.putString("image_path", imagePath);
        outState.putInt("position", position);
        outState.putInt("item_position", itemPosition);
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            if (googleApiClient != null) {
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
                googleApiClient.disconnect();
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Warns that unsaved data will be lost. Okay finishes the activity without saving, and Cancel
     * only dismisses the dialog.
     */
    public final void showExitConfirmation() {
        try {
            AlertDialog2.Builder builder = new AlertDialog2.Builder(this);
            builder.setTitle(getResources().getString(2131755244));
            builder.setTitleTypeface(AppUtils.getTypeface());
            builder.setContent("Please make sure you have saved or submitted the report before exiting " +
                    "or the data will be lost.");
            builder.setContentTypeface(AppUtils.getTypeface());
            builder.setPositiveText("Okay");
            builder.setPositiveTypeface(AppUtils.getTypeface());
            builder.setNegativeText("Cancel");
            builder.setNegativeTypeface(AppUtils.getTypeface());
            builder.setCancelable(true);
            builder.setCallback(new AlertDialog2.DialogListener() {
                @Override
                public void onNegative(AlertDialog2 dialog) {
                    super.onNegative(dialog);
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        Logger.error(TAG, e);
                    }
                }

                @Override
                public void onPositive(AlertDialog2 dialog) {
                    try {
                        dialog.dismiss();
                        finish();
                        ActivityNavigator.exitTransition(CPVRecyclerActivity.this);
                    } catch (Exception e) {
                        Logger.error(TAG, e);
                    }
                }
            });
            builder.show();
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * A non-cancelable prompt shown when the user declines the location-settings dialog.
     */
    public final void showLocationRequiredDialog() {
        try {
            AlertDialog2.Builder builder = new AlertDialog2.Builder(this);
            builder.setTitle(getResources().getString(2131755244));
            builder.setTitleTypeface(AppUtils.getTypeface());
            builder.setContent("Please enable location to proceed on " + AppUtils.getModuleName("Capture"));
            builder.setContentTypeface(AppUtils.getTypeface());
            builder.setPositiveText("Enable location");
            builder.setPositiveTypeface(AppUtils.getTypeface());
            builder.setCancelable(false);
            builder.setCallback(new AlertDialog2.DialogListener() {
                @Override
                public void onNegative(AlertDialog2 dialog) {
                    super.onNegative(dialog);
                    try {
                        dialog.dismiss();
                        finish();
                        ActivityNavigator.exitTransition(CPVRecyclerActivity.this);
                    } catch (Exception e) {
                        Logger.error(TAG, e);
                    }
                }

                @Override
                public void onPositive(AlertDialog2 dialog) {
                    try {
                        dialog.dismiss();
                        // Enable location restarts the connect-and-settings-check flow, which can
                        // show the system dialog again.
                        fetchLocationAsync(true);
                    } catch (Exception e) {
                        Logger.error(TAG, e);
                    }
                }
            });
            builder.show();
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * A non-cancelable warning about mock locations whose only button finishes the activity.
     */
    public final void showMockLocationDialog() {
        try {
            AlertDialog2.Builder builder = new AlertDialog2.Builder(this);
            builder.setTitle(getResources().getString(2131755244));
            builder.setTitleTypeface(AppUtils.getTypeface());
            builder.setContent("Please turn off your mock location enable from settings and the application which are using it for  " + AppUtils.getModuleName("Capture"));
            builder.setContentTypeface(AppUtils.getTypeface());
            builder.setPositiveText("Okay");
            builder.setPositiveTypeface(AppUtils.getTypeface());
            builder.setCancelable(false);
            builder.setCallback(new AlertDialog2.DialogListener() {
                @Override
                public void onPositive(AlertDialog2 dialog) {
                    try {
                        finish();
                    } catch (Exception e) {
                        Logger.error(TAG, e);
                    }
                }
            });
            builder.show();
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * True when any row has a non-empty value; it decides whether back asks for confirmation.
     */
    public final boolean hasAnyValue() {
        try {
            if (fields != null && fields.size() > 0) {
                for (int i = 0; i < fields.size(); i++) {
                    if (!TextUtils.isEmpty(fields.get(i).getmValue())) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }

        return false;
    }

    /**
     * Resets the form after a submit or draft save: the rows and fileCount are cleared, then the
     * form is rebuilt from the cached definition with a new adapter.
     */
    public final void clearFormFields() {
        try {
            if (fields != null && fields.size() > 0) {
                fields.clear();
                fileCount = 0;
                // The list must be non-empty for the reset to run at all.
                initFormData(true);
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Created once and reused: high accuracy, updates every 5 s but no faster than every 2.5 s,
     * and stopping after 5 updates, so one request yields at most five fixes.
     */
    public final void buildLocationRequest() {
        try {
            if (locationRequest == null) {
                locationRequest = new LocationRequest();
                locationRequest.setInterval(5000L);
                locationRequest.setNumUpdates(5);
                locationRequest.setFastestInterval(2500L);
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Removes the opened draft's rows after a successful submit. It does nothing for a new form.
     */
    public final void deleteDraftRecord() {
        try {
            if (isOpenFromDraft && !draftId.equalsIgnoreCase("-1")) {
                getContentResolver().delete(RCUSaveColumns.CONTENT_URI, "_rcusave_unq_id=? AND _rcusave_module_id=?", new String[]{draftId, moduleId});
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Sends the whole fields list together with the file count. On success the form is cleared and
     * any opened draft is deleted; the server's message is shown either way.
     */
    public final void submitToServer() {
        try {
            if (AppUtils.isConnected()) {
                // fileCount is passed as a string, so it must match the attachments actually in
                // the slot lists.
                FormSubmitTask submitTask = new FormSubmitTask(this,
                        true, getResources().getString(2131755694),
                        fields, String.valueOf(fileCount), moduleId,
                        "https://api.example/api/capture/form/record", TAG);

                if (ActivityNavigator.isHoneycombOrAbove()) {
                    submitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{null, null, null});
                } else {
                    submitTask.execute(new String[0]);
                }
                submitTask.setResponseCallback(new FormSubmitTask.ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            if (AppUtils.isSuccess(response)) {
                                JSONObject jsonObject = new JSONObject(response);
                                // The form is cleared before the draft is deleted, and both run
                                // before the alert with the server's "message".
                                clearFormFields();
                                deleteDraftRecord();
                                ActivityNavigator.showAlert(CPVRecyclerActivity.this, AppUtils.getModuleName("Capture"), jsonObject.getString("message"));
                            } else {
                                ActivityNavigator.showAlert(CPVRecyclerActivity.this, AppUtils.getModuleName("Capture"), AppUtils.getErrorMessage(response));
                            }
                        } catch (Exception e) {
                            Logger.error(TAG, e);
                        }
                    }
                });
            } else {
                // When offline nothing is sent, and a toast from a string resource is shown.
                ActivityNavigator.showToast(this, getResources().getString(2131755627));
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Overlays a saved draft on the freshly loaded form: each saved row is matched to a field by
     * field id and restores its value, selection position, "others" text or attachment list.
     */
    public final void loadDraftValues() {
        try {

            if (isOpenFromDraft && !draftId.equalsIgnoreCase("-1")) {

                Cursor cursor = getContentResolver().query(RCUSaveColumns.CONTENT_URI, null,
                        "_rcusave_unq_id=? AND _rcusave_module_id=?", new String[]{
                                draftId,
                                moduleId
                        }, null);

                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        String sFieldId = cursor.getString(cursor.getColumnIndex("_rcusave_field_id"));
                        String sValue = cursor.getString(cursor.getColumnIndex("_rcusave_value"));
                        String sPosition = cursor.getString(cursor.getColumnIndex("_rcusave_value_position"));
                        String sOthersValue = cursor.getString(cursor.getColumnIndex("_rcusave_value_others"));
                        // Each saved row scans the whole fields list; header and submit rows have
                        // no field id and are skipped.
                        for (int i = 0; i < fields.size(); i++) {
                            try {
                                if (!TextUtils.isEmpty(fields.get(i).getmFieldId())) {
                                    if (fields.get(i).getmFieldId().equalsIgnoreCase(sFieldId)) {
                                        if (fields.get(i).getmElementType().equalsIgnoreCase("file")) {
                                            // Paths were joined with commas on save. Java's split
                                            // drops trailing empty parts, so "a.jpg,b.jpg," gives
                                            // two paths, while "" gives one empty part and is
                                            // skipped.
                                            String[] splitValues = sValue.split(",");
                                            if (!(splitValues.length == 1 && TextUtils.isEmpty(splitValues[0]))) {
                                                ArrayList<Capture> captures = new ArrayList<>();
                                                for (int j = 0; j < splitValues.length; j++) {
                                                    Capture capture = new Capture();
                                                    capture.setmFilePath(splitValues[j]);
                                                    captures.add(capture);
                                                    // Each restored path also counts toward fileCount,
                                                    // which submit sends.
                                                    fileCount++;
                                                }
                                                if (captures.size() > 0) {
                                                    fields.get(i).setmListFile(captures);
                                                }
                                                try {
                                                    int min = Integer.parseInt(fields.get(i).getmMin());
                                                    int max = -1;
                                                    try {
                                                        max = Integer.parseInt(fields.get(i).getmMax());
                                                    } catch (Exception e) {
                                                        Logger.error(TAG, e);
                                                    }

                                                    // One blank slot is added when the list is below min
                                                    // or below max. Example: min 1, max 3 and paths
                                                    // "a,b" give [a, b, blank]; with max 2 no blank is
                                                    // added.
                                                    if (min > fields.get(i).getmListFile().size()) {
                                                        ArrayList<Capture> newList = fields.get(i).getmListFile();
                                                        newList.add(new Capture());
                                                    } else if (max != -1 && max > fields.get(i).getmListFile().size()) {
                                                        ArrayList<Capture> newList = fields.get(i).getmListFile();
                                                        newList.add(new Capture());
                                                    }
                                                } catch (Exception e) {
                                                    Logger.error(TAG, e);
                                                }
                                            }
                                        } else {
                                            // For open dropdowns a saved "others" text also marks
                                            // "others" as selected, so isDropdownFieldValid checks
                                            // that text again.
                                            if (fields.get(i).getmElementType().equalsIgnoreCase("ddsingleopen")) {
                                                if (!TextUtils.isEmpty(sValue)) {
                                                    fields.get(i).setmValue(sValue);
                                                }
                                                if (!TextUtils.isEmpty(sPosition)) {
                                                    fields.get(i).setmValuePosition(sPosition);
                                                }
                                                if (!TextUtils.isEmpty(sOthersValue)) {
                                                    fields.get(i).setmValueOthers(sOthersValue);
                                                    fields.get(i).setOthersSelected(true);
                                                }
                                            } else if (fields.get(i).getmElementType().equalsIgnoreCase("ddmultipleopen")) {
                                                if (!TextUtils.isEmpty(sValue)) {
                                                    fields.get(i).setmValue(sValue);
                                                }
                                                if (!TextUtils.isEmpty(sPosition)) {
                                                    fields.get(i).setmValuePosition(sPosition);
                                                }
                                                if (!TextUtils.isEmpty(sOthersValue)) {
                                                    fields.get(i).setmValueOthers(sOthersValue);
                                                    fields.get(i).setOthersSelected(true);
                                                }
                                            } else if (fields.get(i).getmElementType().equalsIgnoreCase("datetimepicker")) {
                                                // Date fields take the saved value even when it is
                                                // empty, replacing the date set during loading.
                                                fields.get(i).setmValue(sValue);
                                            } else {
                                                if (!TextUtils.isEmpty(sValue)) {
                                                    fields.get(i).setmValue(sValue);
                                                }
                                                if (!TextUtils.isEmpty(sPosition)) {
                                                    fields.get(i).setmValuePosition(sPosition);
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Logger.error(TAG, e);
                            }
                        }
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }
                refreshItem(-1, true);
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Reads the draft flag and module id from the launch intent, and the draft id only when the
     * flag is set.
     */
    public final void readIntentExtras() {
        try {
            launchIntent = getIntent();
            if (launchIntent != null) {
                isOpenFromDraft = launchIntent.getBooleanExtra("isOpenFromDraft", false);
                moduleId = launchIntent.getStringExtra("moduleId");
            }
            if (isOpenFromDraft) {
                draftId = launchIntent.getStringExtra("mDraftId");
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * The camera writes into the file made by createImageFile. On N and above, a content Uri from
     * FileProvider.a is passed instead of a file Uri.
     */
    public final void dispatchTakePicture() {
        // Launches the camera to write a full-size image into a new file; the result returns with
        // request code 1002.
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File file = createImageFile();
            // The path is stored before launch because the camera result may return no data;
            // onActivityResult reads this path on Nougat and above.
            imagePath = file.getAbsolutePath();
            if (ActivityNavigator.isNougatOrAbove()) {
                photoUri = FileProvider.getUriForFile(CPVRecyclerActivity.this, "com.application.fileprovider",
                        file);
            } else {
                photoUri = Uri.fromFile(file);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, 1002);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Opens an image picker; the result returns with request code 1001 and its Uri in the result
     * data.
     */
    public final void openGallery() {
        try {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
            photoPickerIntent.setType("image/*");
            startActivityForResult(photoPickerIntent, 1001);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Picks the draft title: the non-empty "Name of Entity" value if present, otherwise the first
     * non-empty value in list order, otherwise the current time in milliseconds.
     */
    public final String getEntityName() {
        try {
            for (int i = 0; i < fields.size(); i++) {
                if (!TextUtils.isEmpty(fields.get(i).getmLabel())) {
                    if (fields.get(i).getmLabel().equalsIgnoreCase("Name of Entity")) {
                        if (!TextUtils.isEmpty(fields.get(i).getmValue())) {
                            return fields.get(i).getmValue();
                        }
                    }
                }
            }
            for (int i = 0; i < fields.size(); i++) {
                if (!TextUtils.isEmpty(fields.get(i).getmValue())) {
                    return fields.get(i).getmValue();
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Builds the client on first use. Does nothing when googleApiClient.isConnected() is true.
     */
    public final void connectGoogleClient() {
        // Builds the client when needed and connects it; it is called from the background queue
        // through fetchLocationAsync and from isGeoFieldValid.
        try {
            if (googleApiClient == null) {
                buildGoogleApiClient();
                // buildGoogleApiClient swallows its own errors, so the client may still be null
                // here.
                if (googleApiClient == null) {
                    return;
                }
                googleApiClient.connect();
            } else if (googleApiClient.isConnected()) {
                return;
            } else {
                googleApiClient.connect();
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Lists the label of every file field that fails isFieldValid, one per paragraph, for the
     * draft validation alert.
     */
    public final String buildFileErrorMessage() {
        try {
            StringBuilder errorMessage = new StringBuilder();
            for (int i = 0; i < fields.size(); i++) {
                if (fields.get(i).getmElementType().equalsIgnoreCase("file")) {
                    if (!isFieldValid(i, false)) {
                        errorMessage.append(fields.get(i).getmLabel() + "\n\n");
                    }
                }
            }
            return errorMessage.toString();
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        return null;
    }

    /**
     * Builds the text for the save-as-draft alert from the entity-name check and the file checks.
     * The local builder here is separate from the errorMessage field.
     */
    public final String buildValidationMessage() {
        try {
            StringBuilder errorMessage = new StringBuilder();
            String nameEntity = getNameOfEntityValue();
            if (TextUtils.isEmpty(nameEntity)) {
                errorMessage.append("Name of Entity" + "\n\n");
            }
            if (!allFileFieldsValid()) {
                errorMessage.append(buildFileErrorMessage());
            }
            // The geo result is not added to the returned text; the call is made for its side
            // effects of scrolling and connecting the client.
            checkGeoFieldsValid();
            return errorMessage.toString();
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        return null;
    }

    /**
     * A required geo field fails while empty; on failure the list scrolls to it and the location
     * client is connected so a value can arrive.
     */
    public final boolean isGeoFieldValid(int index) {
        try {
            if (fields.get(index).ismRequired()) {
                if (TextUtils.isEmpty(fields.get(index).getmValue())) {
                    // Text is appended only when GPS is off, so a required empty geo field with
                    // GPS on fails without a message of its own.
                    if (!isLocationEnabled()) {
                        errorMessage.append("Please enable your location for "
                                + fields.get(index).getmLabel() + "\n\n");
                    }
                    if (!skipScroll) {
                        recyclerView.smoothScrollToPosition(index);
                    }
                    connectGoogleClient();
                    return false;
                } else {
                    // A required field that already has coordinates passes; checkGeoFieldsRequired
                    // only fills geo fields that are still empty.
                    checkGeoFieldsRequired();
                }
            }
            return true;
        } catch (Exception e) {
            Logger.error(TAG, e);
            return false;
        }
    }

    // Only the first geo field decides the result
    public final boolean checkGeoFieldsValid() {
        try {
            for (int i = 0; i < fields.size(); i++) {
                if (fields.get(i).getmElementType().equalsIgnoreCase("geo")) {
                    return isGeoFieldValid(i);
                }
            }
            // With no geo field the check passes; it also passes when an exception is thrown.
            return true;
        } catch (Exception e) {
            Logger.error(TAG, e);
            return true;
        }
    }

    /**
     * Reads coordinates once from GpsTracker when the Play Services client cannot be built.
     */
    public final void loadGpsFallback() {
        try {

            if (gpsTracker == null) {
                gpsTracker = new GpsTracker(ApplicationLoader.getInstance().getApplicationContext());
            }
            if (gpsTracker != null && gpsTracker.canGetLocation()) {

                // Coordinates are replaced only when the tracker reports both as non-zero, so an
                // earlier fix survives a zero reading.
                if (gpsTracker.getLatitude() != 0.0 && gpsTracker.getLongitude() != 0.0) {
                    latitude = gpsTracker.getLatitude();
                    longitude = gpsTracker.getLongitude();
                }

                String result = latitude + "," + longitude;
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Creates one non-cancelable progress dialog on first use and reuses it for every save.
     */
    public final void showProgressDialog(boolean isShow) {
        try {
            if (isShow) {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setMessage("Saving...");
                    progressDialog.setCancelable(false);
                }
                progressDialog.show();
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Stores the current form as draft rows, one per field, under one unique id, then clears the
     * form for a new entry. A reopened draft keeps its id, and its old rows are deleted first.
     */
    public final void saveDraft() {
        try {

            // While a save is running, further taps are ignored.
            if (!isSaving) {
                if (MixPanel.getInstance() != null) {
                    MixPanel.getInstance().actionPerformed("CPV Saved", null, null, null, "", null, null, null, null, null, null, null, AppUtils.getModuleName(moduleId), null, null);
                }
                isSaving = true;
                showProgressDialog(true);
                if (isOpenFromDraft || draftId.equalsIgnoreCase("-1")) {

                }
                // Draft validation is lighter than submit: only the entity name, the file
                // attachment minimums and the first geo field are checked.
                if (!validateForm()) {
                    ActivityNavigator.showAlert(this,
                            "Please fill the following fields to \u201cSave As Draft\u201d",
                            buildValidationMessage());
                    isSaving = false;
                    showProgressDialog(false);
                    return;
                }
                String uniqueId;
                // A reopened draft keeps its id and its old rows are deleted, so the insert below
                // replaces them instead of adding to them.
                if (isOpenFromDraft && !draftId.equalsIgnoreCase("-1")) {
                    uniqueId = draftId;
                    getContentResolver().delete(RCUSaveColumns.CONTENT_URI, "_rcusave_unq_id=? AND _rcusave_module_id=?", new String[]{draftId, moduleId});

                } else {
                    uniqueId = String.valueOf(System.currentTimeMillis());
                }
                // The title is computed once and written into every row of this draft.
                String entityName = getEntityName();
                if (fields != null && fields.size() > 0) {
                    ContentValues cv = null;
                    String timeStamp = null;
                    // One row is written for every entry in the list, including header and submit
                    // rows, which carry no field id and no value.
                    for (int i = 0; i < fields.size(); i++) {
                        cv = new ContentValues();
                        cv.put("_rcusave_field_id", fields.get(i).getmFieldId());
                        cv.put("_rcusave_type_element", fields.get(i).getmElementType());
                        cv.put("_rcusave_unq_id", uniqueId);
                        // Each element type saves its own columns; dropdowns also save the
                        // selection position, and open dropdowns save the "others" text only when
                        // "others" is selected.
                        if (fields.get(i).getmElementType().equalsIgnoreCase("shorttext") || fields.get(i).getmElementType().equalsIgnoreCase("numeric") || fields.get(i).getmElementType().equalsIgnoreCase("longtext")) {
                            if (!TextUtils.isEmpty(fields.get(i).getmValue())) {
                                cv.put("_rcusave_value", fields.get(i).getmValue());
                            }
                        } else if (fields.get(i).getmElementType().equalsIgnoreCase("ddsingle") || fields.get(i).getmElementType().equalsIgnoreCase("ddmultiple")) {
                            if (!TextUtils.isEmpty(fields.get(i).getmValue())) {
                                cv.put("_rcusave_value", fields.get(i).getmValue());
                                cv.put("_rcusave_value_position", fields.get(i).getmValuePosition());
                            }
                        } else if (fields.get(i).getmElementType().equalsIgnoreCase("ddsingleopen")) {
                            if (!TextUtils.isEmpty(fields.get(i).getmValue())) {
                                cv.put("_rcusave_value", fields.get(i).getmValue());
                                cv.put("_rcusave_value_position", fields.get(i).getmValuePosition());
                            }
                            if (!TextUtils.isEmpty(fields.get(i).getmValueOthers()) && fields.get(i).isOthersSelected()) {
                                cv.put("_rcusave_value_others", fields.get(i).getmValueOthers());
                            }
                        } else if (fields.get(i).getmElementType().equalsIgnoreCase("ddmultipleopen")) {
                            if (!TextUtils.isEmpty(fields.get(i).getmValue())) {
                                cv.put("_rcusave_value", fields.get(i).getmValue());
                                cv.put("_rcusave_value_position", fields.get(i).getmValuePosition());
                            }
                            if (!TextUtils.isEmpty(fields.get(i).getmValueOthers()) && fields.get(i).isOthersSelected()) {
                                cv.put("_rcusave_value_others", fields.get(i).getmValueOthers());
                            }
                        } else if (fields.get(i).getmElementType().equalsIgnoreCase("datetimepicker")) {
                            // A date is saved only when it contains "/". Otherwise the default
                            // date is applied to the field in memory, and this row gets no value.
                            if (!TextUtils.isEmpty(fields.get(i).getmValue()) && fields.get(i).getmValue().contains("/")) {
                                cv.put("_rcusave_value", fields.get(i).getmValue());
                            } else {
                                if (!TextUtils.isEmpty(fields.get(i).getmDefault()) && !fields.get(i).getmDefault().equalsIgnoreCase("null")) {
                                    applyDefaultDate(i);
                                }
                            }
                        } else if (fields.get(i).getmElementType().equalsIgnoreCase("geo")) {
                            if (!TextUtils.isEmpty(fields.get(i).getmValue())) {
                                cv.put("_rcusave_value", fields.get(i).getmValue());
                            }
                        } else if (fields.get(i).getmElementType().equalsIgnoreCase("file")) {
                            if (fields.get(i).getmListFile() != null && fields.get(i).getmListFile().size() > 0) {
                                ArrayList<String> values = new ArrayList<>();
                                for (int j = 0; j < fields.get(i).getmListFile().size(); j++) {
                                    values.add(fields.get(i).getmListFile().get(j).getmFilePath());
                                }
                                // Slot paths are joined with commas, and blank slots become empty
                                // parts. Example: [a.jpg, b.jpg, blank] becomes "a.jpg,b.jpg,",
                                // which loadDraftValues splits back into two paths.
                                String finalString = StringUtils.join(values, ",");
                                cv.put("_rcusave_value", finalString);
                            }
                        }
                        // A single timestamp is taken for the first row and reused, so every row
                        // of one save shares the same created and updated time.
                        if (TextUtils.isEmpty(timeStamp)) {
                            timeStamp = String.valueOf(System.currentTimeMillis());
                        }
                        if (!isOpenFromDraft) {
                            cv.put("_rcusave_created", timeStamp);
                            cv.put("_rcusave_updated", timeStamp);
                        } else {
                            cv.put("_rcusave_updated", timeStamp);
                            cv.put("_rcusave_created", timeStamp);
                        }

                        cv.put("_rcusave_title_", entityName);
                        cv.put("_rcusave_module_id", moduleId);
                        getContentResolver().insert(RCUSaveColumns.CONTENT_URI, cv);
                    }
                }
                // The toast wording depends on whether this was a new draft or an update of a
                // reopened one.
                ActivityNavigator.showToast(CPVRecyclerActivity.this,
                        !isOpenFromDraft ? "Form is saved as draft on " + AppUtils.getCurrentDateTime()
                                : "Form is updated as draft on " + AppUtils.getCurrentDateTime());
                isOpenFromDraft = true;
                draftId = uniqueId;
                isSaving = false;
                showProgressDialog(false);
                // The draft state is reset before clearFormFields, so the cleared form starts as a
                // new entry and its next save gets a new id.
                isOpenFromDraft = false;
                draftId = "-1";
                clearFormFields();
            }
        } catch (Exception e) {
            // On any failure the guard and progress dialog are reset, so the user can try again.
            isSaving = false;
            showProgressDialog(false);
            Logger.error(TAG, e);
            ActivityNavigator.showToast(this,
                    "Failed to save the details");
        }
    }

    /**
     * Validation for save-as-draft: an entity name (or no such field), the file minimums and the
     * first geo field. Each failure scrolls to the offending row, and the method stops at the
     * first failure.
     */
    public final boolean validateForm() {
        try {
            String nameOfEntity = getNameOfEntityValue();
            if (TextUtils.isEmpty(nameOfEntity)) {
                scrollToEntityError();
                return false;
            }
            if (!allFileFieldsValid()) {
                scrollToFirstFileError();
                return false;
            }
            if (!checkGeoFieldsValid()) {
                return false;
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
            return false;
        }
        return true;
    }

    /**
     * Sets a date field to today shifted by the day offset before "D" in its default; for example,
     * "-2D" gives two days back, and a default without "D" gives today.
     */
    public final void applyDefaultDate(int i) {
        try {

            if (!TextUtils.isEmpty(fields.get(i).getmDefault()) && !fields.get(i).getmDefault().equalsIgnoreCase("null")) {
                String time = "+0";
                try {
                    time = fields.get(i).getmDefault().substring(0, fields.get(i).getmDefault().indexOf("D"));
                } catch (Exception e) {
                    Logger.error(TAG, e);
                }
                fields.get(i).setmValue(AppUtils.getFormattedDate(Integer.parseInt(time), Calendar.getInstance()));
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Connects the location client on AppUtils.backgroundQueue, then posts to the UI thread and,
     * when isShowDialog is true, runs the settings check that may show the system dialog.
     */
    public final void fetchLocationAsync(final boolean isShowDialog) {
        try {
            AppUtils.backgroundQueue.post(new Runnable() {
                @Override
                public void run() {
                    connectGoogleClient();
                    ActivityNavigator.runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (isShowDialog) {
                                    checkLocationSettings();
                                }
                            } catch (Exception e) {
                                Logger.error(TAG, e);
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Without either location permission, this does nothing. If getLastLocation returns no location, a
     * reconnect is tried. Coordinates are set only from a non-null location.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        try {

            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // Updates are requested before reading the last location, so onLocationChanged keeps
            // the coordinates current even when no last fix exists.
            requestLocationUpdates();

            location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if (location == null && googleApiClient != null && (!googleApiClient.isConnected())) {
                googleApiClient.connect();
            }

            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Starts fused updates with locationRequest, building the request and client first if needed;
     * it does nothing without a location permission.
     */
    public final void requestLocationUpdates() {
        try {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            if (locationRequest == null) {
                buildLocationRequest();
            }
            if (googleApiClient == null) {
                buildGoogleApiClient();
            }
            // Both objects can still be null after their builders swallow an error, so updates are
            // requested only when both exist.
            if (locationRequest != null && googleApiClient != null) {
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest,
                        this);
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    /**
     * Shows the connection result's error message as a toast; no retry or fallback is started
     * here.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        try {
            Toast.makeText(this, connectionResult.getErrorMessage(),
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }
}
