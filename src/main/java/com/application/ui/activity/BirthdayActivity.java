/*
 * Shows a list of birthdays that is downloaded from a server, stored through a content provider
 * and read back with a cursor loader. onCreate clears the celebrations table and calls
 * fetchBirthdays; a valid response goes to parseBirthdayJson, which writes the rows and the
 * configuration flags and then calls initLoader, while a failed request or a missing network calls
 * initLoader directly. onLoadFinished builds the BirthdayAdapter from the loaded cursor, and the
 * wish and message taps update the stored row and remember the tapped position. When the first row
 * belongs to the signed-in employee, a confetti dialog is shown at most once per calendar year,
 * tracked through stored preferences.
 */
package com.application.ui.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.beans.Actions;
import com.application.beans.MixPanel;
import com.application.ui.view.ObservableRecyclerView;
import com.application.utils.ApplicationLoader;

import java.util.Date;

import nl.dionsegijn.konfetti.KonfettiView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityNavigator;
import unnamed.AlertDialog2;
import androidx.appcompat.app.AlertDialog;
import unnamed.ApiRequestTask;
import unnamed.Logger;
import unnamed.AppUtils;
import unnamed.BaseActivity2;
import unnamed.BirthdayAdapter;
import unnamed.BroadcastStats;
import unnamed.CelebrationsContract;
import androidx.loader.content.CursorLoader;
import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import nl.dionsegijn.konfetti.ParticleSystem;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

/**
 * Acts as the loader callbacks for the birthday cursor and as the adapter's item click listener,
 * so taps on the wish and message controls come back here through onItemClick.
 */
public class BirthdayActivity extends BaseActivity2 implements LoaderManager.LoaderCallbacks<Cursor>, BirthdayAdapter.OnItemClickListener {
    public static final String TAG = BirthdayActivity.class.getSimpleName();
    public ObservableRecyclerView recyclerView;
    public ContentResolver contentResolver;
    public CursorLoader cursorLoader;
    public BirthdayAdapter adapter;
    public LoaderManager loaderManager;
    public AppCompatTextView titleView;
    public ImageView closeButton;
    /**
     * Stays "0" unless the launching intent carries a moduleId extra, and is used only to look up
     * the module name for the screen visit report.
     */
    public String moduleId = "0";
    public AppCompatTextView messageTextView;
    public AppCompatTextView subtitleTextView;
    public AppCompatButton sendButton;
    public FrameLayout emptyView;
    /**
     * These four flags and messageTemplates are only set by parseBirthdayJson from the response's
     * meta configuration, so they stay false and null until a valid response has been parsed.
     */
    public boolean wishEnabled;
    public boolean messageEnabled;
    public boolean callEnabled;
    public boolean smsEnabled;
    /**
     * Stays null until a response carries a Templates array, and a later response without that
     * array leaves the previous templates in place.
     */
    public String[] messageTemplates;
    /**
     * Holds the adapter position of the last tapped item, where -1 means none; onLoadFinished
     * scrolls there once and then resets it to -1, so the position is restored only on the next
     * load.
     */
    public int scrollPosition = -1;


    /**
     * Finishes the activity and then applies the shared close transition, so leaving through this
     * button animates differently from the system back action.
     */
    public final void bindCloseButton() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                ActivityNavigator.applyCloseTransition(BirthdayActivity.this);
            }
        });
    }

    /**
     * Fills the two text views from string resources and makes the send button fetch the list
     * again, this time with isMenuRefresh set so that an error response is shown to the user.
     */
    public final void bindActionButtons() {
        messageTextView.setText(2131755402);
        subtitleTextView.setText(2131755401);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchBirthdays(true);
            }
        });
    }

    /**
     * Sets up the views, clears any stored celebrations and starts the download; every failure in
     * this setup is caught and logged, so a missing view leaves the screen partly bound instead of
     * closing it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(2131493048);

        try {
            Intent intent = getIntent();
            // The screen visit is reported only when a moduleId extra is present and the reporting
            // singleton exists.
            if (intent != null && intent.hasExtra("moduleId")) {
                moduleId = intent.getStringExtra("moduleId");
                if (MixPanel.getInstance() != null)
                    MixPanel.getInstance().screenVisited(AppUtils.getModuleName(moduleId), null, null, null);
            }
            recyclerView = findViewById(R.id.recyclerView);
            messageTextView = findViewById(R.id.message_text_view);
            subtitleTextView = findViewById(R.id.subtitle_text_view);
            sendButton = findViewById(R.id.send_button);
            emptyView = findViewById(R.id.empty_view);

            Toolbar toolbar = findViewById(R.id.toolbar);
            titleView = findViewById(R.id.title_view);
            titleView.setText("Birthdays");
            closeButton = findViewById(R.id.close_button);

            contentResolver = getContentResolver();
            loaderManager = getSupportLoaderManager();
            // Deletes every stored celebration row before the download, so the list can never show
            // rows left from an earlier visit, even when the request later fails and the loader
            // reads an empty table.
            contentResolver.delete(CelebrationsContract.CONTENT_URI, null, null);
            bindActionButtons();
            bindCloseButton();

            // Runs with isMenuRefresh false, so a failed first load shows no error message and
            // only falls back to loading the now empty table.
            fetchBirthdays(false);
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }

    }

    /**
     * Uses loader id 100; when a loader with this id already exists, LoaderManager reuses it
     * instead of calling onCreateLoader again.
     */
    public final void initLoader() {
        loaderManager.initLoader(100, null, this);
    }

    /**
     * Builds the loader once and caches it in cursorLoader, selecting only rows whose
     * celebration_type is 1, which is the value parseBirthdayJson writes for every row it inserts.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
        if (null == cursorLoader) {
            cursorLoader = new CursorLoader(this,
                    CelebrationsContract.CONTENT_URI,
                    null,
                    "celebration_type=?",
                    new String[]{String.valueOf(1)},
                    null);
        }
        return cursorLoader;
    }

    /**
     * Switches between the list and the empty view by row count, checks whether the first row is
     * the signed-in employee's own birthday, and then replaces the adapter with a new one over the
     * delivered cursor.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        try {
            if (recyclerView != null) {

                // With zero rows the empty view is shown and the method returns before any adapter
                // is built, so an earlier adapter remains set but hidden.
                recyclerView.setVisibility(cursor.getCount() > 0 ? View.VISIBLE : View.GONE);
                emptyView.setVisibility(cursor.getCount() == 0 ? View.VISIBLE : View.GONE);

                if (cursor.getCount() == 0) {
                    return;
                }

                // Only the first row is compared with the employee id, so the celebration dialog
                // appears only when the employee's own entry is at the top of the result.
                cursor.moveToFirst();
                boolean isCurrentUser = cursor.getString(cursor.getColumnIndex("broadcast_id"))
                        .equals(ApplicationLoader.getInstance().getPreferences().getEmployeeId());

                // Date.getYear returns the year minus 1900, so adding 1900 gives the full calendar
                // year, which is compared as a string with the year stored when the dialog last
                // closed; a matching year skips the dialog for the rest of that year.
                if (isCurrentUser && !ApplicationLoader.getInstance().getPreferences().getBirthdayYear().equalsIgnoreCase("" + (new Date().getYear() + 1900))) {
                    // A stored year lower than the current one clears the shown flag, so the
                    // dialog can appear again; an empty stored year skips this reset and leaves
                    // the decision to the shown flag alone.
                    if (!TextUtils.isEmpty(ApplicationLoader.getInstance().getPreferences().getBirthdayYear()))
                        if (Integer.parseInt(ApplicationLoader.getInstance().getPreferences().getBirthdayYear()) < (new Date().getYear() + 1900))
                            ApplicationLoader.getInstance().getPreferences().setBirthdayShown(false);

                    // The year and the shown flag are only written by the delayed runnable in
                    // showCelebrationDialog, so until it runs each new load can open the dialog
                    // again.
                    if (!ApplicationLoader.getInstance().getPreferences().isBirthdayMessageShown())
                        showCelebrationDialog("Happy Birthday \n" + ApplicationLoader.getInstance().getPreferences()
                                .getEmployeeName(), "God bless you", 2131231222);
                }

                recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
                // The adapter receives wishEnabled and messageEnabled as they are at this moment,
                // which is why parseBirthdayJson sets them before it calls initLoader.
                adapter = new BirthdayAdapter(BirthdayActivity.this, cursor, wishEnabled, messageEnabled);
                recyclerView.setAdapter(adapter);
                adapter.setOnItemClickListener(BirthdayActivity.this);
                try {
                    // Restores the position saved by onItemClick after the list has been rebuilt;
                    // any failure of the scroll is printed and does not stop the rest of the
                    // setup.
                    if (scrollPosition > -1) {
                        recyclerView.scrollToPosition(scrollPosition);
                        scrollPosition = -1;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // A row click opens the details screen only for the row whose broadcast_id equals
                // the signed-in employee's id; clicks on other rows do nothing.
                adapter.setOnRowClickListener(new BirthdayAdapter.OnRowClickListener() {
                    @Override
                    public void onRowClick(Cursor cursor, int view) {
                        try {
                            cursor.moveToPosition(view);
                            // The row's broadcast_id column holds the EmployeeID value written by
                            // parseBirthdayJson, so this compares employee ids.
                            if (cursor.getString(cursor.getColumnIndex("broadcast_id"))
                                    .equals(ApplicationLoader.getInstance().getPreferences().getEmployeeId())) {
                                Intent intent = new Intent(BirthdayActivity.this, BirthdayDetailsActivity.class);
                                intent.putExtra("broadcast_id", cursor.getString(cursor.getColumnIndex("broadcast_id")));
                                // The four flags and the templates come from the last parsed
                                // configuration, so before any successful response the details
                                // screen receives false values and a null template array.
                                intent.putExtra("is_wish_enabled", isWishEnabled(BirthdayActivity.this));
                                intent.putExtra("is_message_enabled", isMessageEnabled(BirthdayActivity.this));
                                intent.putExtra("is_call_enabled", isCallEnabled(BirthdayActivity.this));
                                intent.putExtra("is_sms_enabled", isSmsEnabled(BirthdayActivity.this));
                                intent.putExtra("message_templates", getMessageTemplates(BirthdayActivity.this));
                                intent.putExtra("category", "BirthdayNotification");
                                intent.putExtra("id", cursor.getString(cursor.getColumnIndex("broadcast_id")));
                                intent.putExtra("title", cursor.getString(cursor.getColumnIndex("employee_name")));
                                intent.putExtra("channel", cursor.getString(cursor.getColumnIndex("employee_channel")));
                                intent.putExtra("location", cursor.getString(cursor.getColumnIndex("employee_location")));
                                intent.putExtra("type", 19);
                                startActivity(intent);
                                ActivityNavigator.applyOpenTransition(BirthdayActivity.this);
                            }
                        } catch (Exception e) {
                            Logger.logError(TAG, e);
                        }
                    }
                });
            } else {
                if (cursor.getCount() > 0)
                    setEmptyState(true);
                else
                    setEmptyState(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing is released here, so the adapter keeps its cursor until the next onLoadFinished
     * replaces it.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Handles the wish and message controls of a row by view id; other ids fall through the switch
     * with only the scroll position and cursor position changed.
     */
    @Override
    public void onItemClick(View v, Cursor cursor, int position) {
        // Saved before the action so that, if the stored row change leads to a new load,
        // onLoadFinished scrolls back to this row.
        scrollPosition = position;
        cursor.moveToPosition(position);
        String employeeId = cursor.getString(cursor.getColumnIndex("broadcast_id"));
        switch (v.getId()) {
            // A wish reports the action with the value "true", marks the stored row as wished and
            // confirms with a message, all before the optional action report.
            case R.id.txt_wish:
                BroadcastStats.updateUserReport(employeeId, "BirthdayNotification", Actions.getInstance().getWish(), "true");
                ContentValues values = new ContentValues();
                values.put("is_wished", "1");
                // Updates only rows whose broadcast_id matches, so one wish marks every stored row
                // for that employee.
                contentResolver.update(CelebrationsContract.CONTENT_URI, values, "broadcast_id = ?",
                        new String[]{employeeId});
                ActivityNavigator.showMessage(BirthdayActivity.this, "Your wishes have been sent");
                // When the reporting singleton is missing the method returns here, which skips
                // only the report because the row update and the message have already happened.
                if (MixPanel.getInstance() == null) return;
                MixPanel.getInstance().actionPerformed("Wished On Birthday", null, null, null, "", null, null, null, null, null, null, null, null, null, null);
                break;
            // A message tap only opens the template dialog; the row is marked as messaged later,
            // when the user confirms a template there.
            case R.id.txt_message:
                showMessageDialog(employeeId);
                if (MixPanel.getInstance() == null) return;
                MixPanel.getInstance().actionPerformed("Messaged On Birthday", null, null, null, "", null, null, null, null, null, null, null, null, null, null);
                break;
        }
    }

    /**
     * Tries the locally stored copy of the profile picture; when the stored path is empty or the
     * local file is missing, nothing is loaded and the image view keeps what it shows.
     */
    public final void loadProfilePicture(final ImageView imageView) {
        try {
            // The path is derived from the stored profile picture path. The preference is then
            // overwritten with this local path only when that file exists.
            String filePath = AppUtils.buildFileName(12, false, AppUtils.sanitize(ApplicationLoader.getInstance().getPreferences().getProfilePicturePath()));
            if (!TextUtils.isEmpty(ApplicationLoader.getInstance().getPreferences().getProfilePicturePath())) {
                if (AppUtils.fileExists(filePath)) {
                    ApplicationLoader.getInstance().getPreferences().setProfilePicturePath(filePath);
                    loadImage(filePath, imageView);
                }
            }
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }

    /**
     * Loads a local file into the view through Picasso, resized to 140 dp on each side after
     * conversion to pixels for this screen's density.
     */
    public final void loadImage(String filePath, final ImageView profileIcon) {
        try {
            RequestCreator request = Picasso.get().load("file://" + filePath);
            request.resize(AppUtils.dpToPx(this, 140.0F),
                    AppUtils.dpToPx(this, 140.0F));
            request.into(profileIcon);
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }

    /**
     * Builds and shows a non-cancelable dialog with the given text and image, replaces the image
     * with the employee's profile picture when one is available, runs two confetti emitters, and
     * closes it after three seconds or on Ok.
     */
    public final void showCelebrationDialog(String celebrationMessage, String celebrationText,
                                       int celebrationImage) {
        // The screen width sets the horizontal range from which the confetti is emitted.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        AlertDialog2.AlertBuilder builder = new AlertDialog2.AlertBuilder(BirthdayActivity.this);
        LayoutInflater inflater = getLayoutInflater();
        View alertLayout = inflater.inflate(2131493238, null);
        builder.setView(alertLayout);
        // With cancel disabled, the dialog can only be closed by the Ok button or by the delayed
        // runnable.
        builder.setCancelable(false);
        Button btnOk = (alertLayout.findViewById(R.id.btn_ok));
        final ImageView imgCelebration = alertLayout.findViewById(R.id.img_celebration);
        ImageView imgAppIcon = alertLayout.findViewById(2131298124);
        TextView celebratedPersonTextView = alertLayout.findViewById(R.id.txt_celebrated_person);
        TextView textViewCelebration = alertLayout.findViewById(R.id.txt_celebration);
        Drawable imageDrawable = getResources().getDrawable(celebrationImage);

        imgCelebration.setImageDrawable(imageDrawable);
        Drawable iconDrawable = getResources().getDrawable(2131230844);
        imgAppIcon.setImageDrawable(iconDrawable);
        celebratedPersonTextView.setText(celebrationMessage);
        textViewCelebration.setText(celebrationText);

        // The same local path as in loadProfilePicture; a downloaded picture is saved here so that
        // later calls can load it from disk.
        final String filePath = AppUtils.buildFileName(12, false, AppUtils.sanitize(ApplicationLoader.getInstance().getPreferences().getProfilePicturePath()));

        if (!TextUtils.isEmpty(ApplicationLoader.getInstance().getPreferences().getProfilePicturePath())) {
            if (AppUtils.fileExists(filePath)) {
                ApplicationLoader.getInstance().getPreferences().setProfilePicturePath(filePath);
                loadImage(filePath, imgCelebration);
            } else {
                // Receives the downloaded bitmap, saves it to filePath so the next dialog can use
                // the local file, and shows it; a failed download shows a fallback drawable
                // instead.
                Target imageLoaderCallback = new Target() {
                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }

                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        try {
                            AppUtils.saveBitmap(bitmap, filePath);
                            imgCelebration.setImageBitmap(bitmap);
                            imgCelebration.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            Logger.logError(TAG, e);
                        }
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        imgCelebration.setVisibility(View.VISIBLE);
                        imgCelebration.setImageResource(2131231394);
                    }

                };
                // The preference is overwritten with filePath only once that file exists, so
                // this call loads the stored remote address.
                Picasso.get().load(ApplicationLoader.getInstance().getPreferences().getProfilePicturePath()).into(imageLoaderCallback);
                // Picasso keeps only a weak reference to a Target, so storing it as the view's tag
                // keeps the callback reachable until the download finishes.
                imgCelebration.setTag(imageLoaderCallback);
                // Checks for the local file once more; this loads something only if the file
                // exists by now, otherwise it does nothing and the pending download fills the
                // view.
                loadProfilePicture(imgCelebration);
            }
        }

        // Both emitters start 50 pixels above the top edge and span from 50 pixels left of the
        // screen to 50 pixels past its width, sending particles in every direction from 0 to 359
        // degrees at speeds between 5 and 10.
        final KonfettiView konfettiTopLeft = alertLayout.findViewById(R.id.konfetti_top_left);
        ParticleSystem now2 = konfettiTopLeft.build();
        now2.addColors(new int[]{Color.RED, Color.BLUE});
        now2.setDirection(0d, 359d);
        now2.setSpeed(5f, 10f);
        now2.setFadeOutEnabled(true);
        now2.setTimeToLive(3000L);
        now2.addShapes(new Shape[]{Shape.RECT, Shape.CIRCLE});
        now2.addSizes(new Size[]{new Size(12, 5f)});
        // The emitter spans x from -50 to width plus 50 at a fixed y of -50, so confetti enters
        // from just above the whole width of the screen.
        now2.setPosition(-50f, width + 50f, -50f, -50f);
        // Emits 100 particles per second for 1000 ms, so about 100 particles, each living 3000 ms
        // and fading out at the end.
        now2.streamFor(100, 1000L);
        final KonfettiView konfettiTopRight = alertLayout.findViewById(R.id.konfetti_top_right);
        ParticleSystem party =
                konfettiTopRight.build();
        party.addColors(new int[]{Color.RED, Color.BLUE});
        party.setDirection(0d, 359d);
        party.setSpeed(5f, 10f);
        party.setFadeOutEnabled(true);
        party.setTimeToLive(3000L);
        party.addShapes(new Shape[]{Shape.RECT, Shape.CIRCLE});
        // Matches the first emitter except that its particles are size 10 instead of 12.
        party.addSizes(new Size[]{new Size(10, 5f)});
        party.setPosition(-50f, width + 50f, -50f, -50f);
        party.streamFor(100, 1000L);
        konfettiTopLeft.setVisibility(View.VISIBLE);
        konfettiTopRight.setVisibility(View.VISIBLE);
        // Ok stops both confetti streams and dismisses the dialog, but it does not cancel the
        // delayed runnable, which still runs afterwards.
        final AlertDialog2 dialog = builder.create();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                konfettiTopLeft.reset();
                konfettiTopRight.reset();
                dialog.dismiss();
            }
        });
        dialog.getWindow().getAttributes().windowAnimations = 2131820781;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        // Posted on the main thread's handler; after 3000 ms it stores the current calendar year
        // and sets the shown flag, which stops onLoadFinished from opening the dialog again this
        // year, then clears the confetti and dismisses the dialog.
        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ApplicationLoader.getInstance().getPreferences().setBirthdayYear("" + (new Date().getYear() + 1900));
                ApplicationLoader.getInstance().getPreferences().setBirthdayShown(true);
                konfettiTopLeft.reset();
                konfettiTopRight.reset();
                dialog.dismiss();
            }
        };
        handler.postDelayed(runnable, 3000);
    }

    /**
     * Requests the birthday list for the signed-in employee when a network is available; in every
     * outcome initLoader ends up being called, either after parsing or directly, so the list view
     * is always filled from the stored table.
     */
    public final void fetchBirthdays(final boolean isMenuRefresh) {

        if (AppUtils.isNetworkAvailable()) {

            String url = "https://app.example/api/celebrations/birthdays/" + ApplicationLoader.getInstance().getPreferences()
                    .getEmployeeId();
            // The task receives this activity, the refresh flag, a string resource, the request
            // URL and the tag; with isMenuRefresh true, error responses are also shown to the user
            // by the callback below.
            ApiRequestTask apiRequestTask = new ApiRequestTask(this, isMenuRefresh, getResources().getString(2131755692), null,
                    url, 0, TAG);
            // On newer platforms the task runs on the shared thread pool executor, so it does not
            // wait behind other tasks queued on the default serial executor.
            if (ActivityNavigator.isHoneycombOrLater())
                apiRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{null, null, null});
            else
                apiRequestTask.execute();

            // Valid JSON goes to parseBirthdayJson, which starts the loader itself; any other
            // response starts the loader on whatever the table holds, which is empty after
            // onCreate.
            apiRequestTask.setResponseCallback(new ApiRequestTask.ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    if (AppUtils.isJsonValid(response)) {
                        parseBirthdayJson(response);
                    } else {
                        initLoader();
                        // The error text from AppUtils.getErrorMessage is only shown for a refresh
                        // started from the send button, so the first load fails without a message.
                        if (isMenuRefresh) ActivityNavigator.showMessage(BirthdayActivity.this, AppUtils.getErrorMessage(response));
                    }
                }
            });
        } else {
            // Without a network the user always sees the offline message and the loader reads the
            // table as it stands.
            ActivityNavigator.showMessage(this, getString(2131755238));
            initLoader();
        }
    }

    /**
     * Passing true shows the empty view and hides the list; false does the reverse.
     */
    public final void setEmptyState(boolean show) {
        if (show) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * These static accessors return the configuration fields read from the last parsed response;
     * the row click listener uses them to fill the details intent.
     */
    public static boolean isWishEnabled(BirthdayActivity activity) {
        return activity.wishEnabled;
    }

    public static boolean isMessageEnabled(BirthdayActivity activity) {
        return activity.messageEnabled;
    }

    public static boolean isCallEnabled(BirthdayActivity activity) {
        return activity.callEnabled;
    }

    public static boolean isSmsEnabled(BirthdayActivity activity) {
        return activity.smsEnabled;
    }

    public static String[] getMessageTemplates(BirthdayActivity activity) {
        return activity.messageTemplates;
    }

    /**
     * Opens a dialog with a spinner of the configured templates; Add reports the chosen template,
     * marks the employee's row as messaged and confirms, while Cancel only dismisses.
     */
    public final void showMessageDialog(final String employeeId) {
        AlertDialog2.Builder alertDialog = new AlertDialog2.Builder(this);
        alertDialog.setTitle("Send your message");
        alertDialog.setMessage(AppUtils.getSendMessageTitle());
        alertDialog.setLayout(2131493026, true);
        alertDialog.setCancelable(true);

        final AlertDialog2 dialog = alertDialog.show();

        View dialogView = dialog.getView();
        final Spinner spinnerWishTypes = dialogView.findViewById(R.id.spinner_wish_types);
        AppCompatButton btnAdd = dialogView.findViewById(R.id.btn_add);
        AppCompatButton btnCancel = dialogView.findViewById(R.id.btn_cancel);
        // Falls back to an empty array when no templates were received, so the spinner shows no
        // choices.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
                messageTemplates != null ? messageTemplates : new String[0]);
        spinnerWishTypes.setAdapter(adapter);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selected spinner item is the template text, and it is sent as the value of
                // the message report.
                String message = (String) spinnerWishTypes.getSelectedItem();
                BroadcastStats.updateUserReport(employeeId, "BirthdayNotification",
                        Actions.getInstance().getMessage(),
                        message);
                ContentValues values = new ContentValues();
                values.put("is_messaged", "1");
                // Uses the static accessor for the activity's content resolver; as with a wish,
                // every row with this broadcast_id is marked.
                getBirthdayResolver(BirthdayActivity.this).update(CelebrationsContract.CONTENT_URI, values, "broadcast_id = ?",
                        new String[]{employeeId});
                ActivityNavigator.showMessage(BirthdayActivity.this, "Your message has been sent");
                dialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Returns the resolver stored in onCreate; it is null if called before onCreate has reached
     * that assignment.
     */
    public static ContentResolver getBirthdayResolver(BirthdayActivity activity) {
        return activity.contentResolver;
    }

    /**
     * Turns the response into celebration rows and configuration flags, then starts the loader;
     * any JSONException is only logged and ends the method before initLoader, so in that case the
     * list is not loaded.
     */
    public final void parseBirthdayJson(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // The data array is required: without it getJSONArray throws, nothing is deleted or
            // inserted, and the loader is not started.
            JSONArray dataArray = jsonObject.getJSONArray("data");
            // A refresh replaces the stored rows instead of adding them a second time.
            contentResolver.delete(CelebrationsContract.CONTENT_URI, null, null);

            // An empty array shows the empty view and the response's Message text; Message is read
            // with getString, so a missing one throws and skips the configuration and initLoader.
            if (dataArray.length() > 0) {
                setEmptyState(false);
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject jsonNews = dataArray.getJSONObject(i);
                    ContentValues values = new ContentValues();
                    values.put("profile_picture_url", jsonNews.optString("EmployeeProfilePictureURL", ""));
                    values.put("broadcast_id", jsonNews.optString("EmployeeID", ""));
                    values.put("employee_name", jsonNews.optString("EmployeeName", ""));
                    values.put("employee_channel", jsonNews.optString("EmployeeChanel", ""));
                    values.put("employee_location", jsonNews.optString("EmployeeLocation", ""));
                    values.put("employee_celebration_date", jsonNews.optString("Date", ""));
                    values.put("celebration_subtitle", jsonNews.optString("Subtitle", ""));
                    // Every row gets celebration_type 1, matching the selection used by
                    // onCreateLoader, so all inserted rows appear in the list.
                    values.put("celebration_type", 1);
                    // IsWished and IsMessaged are read with getBoolean, so an item missing either
                    // field throws and stops the loop, leaving only the earlier items stored; the
                    // booleans are stored as 1 or 0.
                    values.put("is_wished", jsonNews.getBoolean("IsWished") ? 1 : 0);
                    values.put("is_messaged", jsonNews.getBoolean("IsMessaged") ? 1 : 0);
                    contentResolver.insert(CelebrationsContract.CONTENT_URI, values);
                }
            } else {
                setEmptyState(true);
                ActivityNavigator.showMessage(this, jsonObject.getString("Message"));
            }
            // The meta object is optional, but once present its Configuration object is required;
            // getJSONObject throws when it is absent, which skips initLoader.
            JSONObject jsonObjectMeta = jsonObject.optJSONObject("meta");
            if (jsonObjectMeta != null) {
                JSONObject jsonConfiguration = jsonObjectMeta.getJSONObject("Configuration");
                if (jsonConfiguration != null) {
                    wishEnabled = jsonConfiguration.optBoolean("IsWishEnabled", false);
                    messageEnabled = jsonConfiguration.optBoolean("IsMessageEnabled", false);
                    callEnabled = jsonConfiguration.optBoolean("IsCallEnabled", false);
                    smsEnabled = jsonConfiguration.optBoolean("IsSMSEnabled", false);
                    // Each missing flag defaults to false; templates are copied in order into a
                    // new array of the same length only when the Templates array is present.
                    JSONArray templatesArray = jsonConfiguration.optJSONArray("Templates");
                    if (templatesArray != null) {
                        messageTemplates = new String[templatesArray.length()];
                        for (int i = 0; i < templatesArray.length(); i++) {
                            messageTemplates[i] = templatesArray.getString(i);
                        }
                    }
                }
            }
            // Runs last so that the rows and the configuration flags are in place before
            // onLoadFinished builds the adapter from them.
            initLoader();
        } catch (JSONException e) {
            Logger.logError(TAG, e.getMessage());
        }
    }
}
