/*
 * Shows an award's congratulations and messages in two tabs, fetching both lists from the server
 * and caching them in a content provider that cursor loaders then read. onCreate reads the award
 * and module ids from the intent, builds the toolbar and a two-page pager, then starts a
 * background task. That task looks up the two action ids, requests each list, and replaces that
 * action's cached rows; when it finishes it starts loader 1, and turning to a page starts that
 * page's loader. The action id fields are written by the task and read by the loader queries, and
 * loader results go to the fragment of the matching page.
 */
package com.application.ui.activity;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.application.R;
import com.application.beans.Actions;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityNavigator;
import unnamed.ApiClient;
import unnamed.Logger;
import unnamed.AppUtils;
import unnamed.AwardActionsContract;
import unnamed.AwardPagerAdapter;
import unnamed.BaseActivity2;
import unnamed.CongratulateFragment;
import unnamed.CursorFragment;
import android.app.ProgressDialog;
import unnamed.MessageFragment;

public class AwardWishesActivity extends BaseActivity2 implements ViewPager.OnPageChangeListener, LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = AwardWishesActivity.class.getSimpleName();
    private Toolbar toolbar;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ProgressDialog progressDialog;
    private AwardPagerAdapter adapter;
    /**
     * moduleId starts as "-1", but readIntentExtras overwrites it with the extra, which is null
     * when the intent has no "moduleId".
     */
    private String moduleId = "-1", awardId, congratulateActionId, messageActionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.award_wishes_activity);
        readIntentExtras();
        setupViews();
        // Views come first so the adapter exists before any loader result is handed to its
        // fragments.
        loadStatistics();
    }

    @Override
    protected void onDestroy() {
        // A load still running when the screen goes must not leave its dialog's window behind.
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The toolbar's up arrow behaves exactly like the back button.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void readIntentExtras() {
        awardId = getIntent().getStringExtra("id");
        try {
            moduleId = getIntent().getStringExtra("moduleId");
        } catch (Exception exception) {
            Logger.logException(TAG, exception);
        }
    }

    private void setupViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        toolbar.setTitle(R.string.title_activity_wishes);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewPager = findViewById(R.id.viewpager);
        // The adapter is set before setupWithViewPager so the tabs take their titles from it.
        setupViewPager();
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupViewPager() {
        try {
            adapter = new AwardPagerAdapter(getSupportFragmentManager());
            // Insertion order fixes the page indices, congratulate at 0 and message at 1, which
            // the loader ids and getItem(id - 1) depend on.
            adapter.addFragment(new CongratulateFragment(), getString(R.string.title_activity_congratulate));
            adapter.addFragment(new MessageFragment(), getString(R.string.title_activity_message));
            viewPager.setAdapter(adapter);
            viewPager.addOnPageChangeListener(this);
        } catch (Exception exception) {
            Logger.logException(TAG, exception);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Loader 1 backs the congratulations tab, loader 2 the messages tab
        getSupportLoaderManager().initLoader(position == 0 ? 1 : 2, null, this);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void loadStatistics() {
        try {
            // With no network the task is not run and no loader starts until the user changes
            // page, which then shows only rows cached earlier.
            if (AppUtils.isNetworkAvailable()) {
                if (ActivityNavigator.isConnected()) {
                    // Both branches run the same task; they differ only in whether it goes to the
                    // thread pool or the default executor.
                    new LoadStatisticsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
                } else {
                    new LoadStatisticsTask().execute();
                }
            }
        } catch (Exception exception) {
            Logger.logException(TAG, exception);
        }

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Loaders 1 and 2 differ only in the action id that filters the rows; any other id gets
        // null.
        switch (id) {
            case 1: {
                return new CursorLoader(this, AwardActionsContract.CONTENT_URI, null, "award_id = ? AND action_id = ?", new String[]{awardId, congratulateActionId}, "_id ASC");
            }
            case 2: {
                return new CursorLoader(this, AwardActionsContract.CONTENT_URI, null, "award_id = ? AND action_id = ?", new String[]{awardId, messageActionId}, "_id ASC");
            }
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int id = loader.getId();
        switch (id) {
            case 1:
            case 2: {
                // Loaders 1 and 2 share this branch: the cursor goes to the tab of the loader id
                // (index 0 for loader 1, index 1 for loader 2), whichever tab is on screen.
                if (adapter.getItem(id - 1) instanceof CursorFragment) {
                    CursorFragment fragment = (CursorFragment) adapter.getItem(id - 1);
                    fragment.onCursorLoaded(data);
                }
                break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Runs on the task's background thread, which is why the error message is posted with
     * runOnUiThread.
     */
    private void insertAwardActions(String _response, String actionId) {

        try {
            if (AppUtils.isValidJson(_response)) {
                // Old rows for this award and action are removed first so a refresh replaces the
                // cache instead of adding duplicates; if "data" is missing, getJSONArray then
                // throws and the action is left with no rows.
                getContentResolver().delete(AwardActionsContract.CONTENT_URI, "award_id=? AND action_id=?", new String[]{awardId, actionId});
                JSONObject jsonObject = new JSONObject(_response);
                JSONArray data = jsonObject.getJSONArray("data");
                if (data != null && data.length() > 0) {
                    // A JSONException on any row ends the loop; rows inserted before it stay, and
                    // the error is only logged.
                    for (int i = 0; i < data.length(); i++) {
                        jsonObject = data.getJSONObject(i);

                        ContentValues contentValues = new ContentValues();
                        contentValues.put("award_id", awardId);

                        JSONObject employee = jsonObject.getJSONObject("Employee");
                        contentValues.put("employee_id", employee.getString("EmployeeID"));
                        contentValues.put("employee_name", employee.getString("EmployeeName"));
                        String employeePictureUrl = employee.getString("EmployeeProfilePictureURL");
                        // Only the local path is derived here, from the URL's file name under the
                        // image storage folder; nothing is downloaded.
                        String employeePictureFilePath = AppUtils.buildFilePath(AppUtils.getStoragePath("image"), false, AppUtils.getFileNameFromUrl(employeePictureUrl));
                        contentValues.put("employee_picture_url", employeePictureUrl);
                        contentValues.put("employee_picture_file_path", employeePictureFilePath);

                        // The stored action id comes from each row's ActionID, not from the
                        // actionId argument used for the delete.
                        contentValues.put("action_id", jsonObject.getString("ActionID"));
                        contentValues.put("action_value", jsonObject.getString("ActionValue"));
                        getContentResolver().insert(AwardActionsContract.CONTENT_URI, contentValues);
                    }
                }
            } else {
                // A response that fails the validity check is still parsed as an object to read
                // its "Message"; if that fails too, the exception is logged below.
                JSONObject jsonObject = new JSONObject(_response);
                String message = jsonObject.getString("Message"); runOnUiThread(() -> ActivityNavigator.showMessage(AwardWishesActivity.this, message));
            }
        } catch (JSONException e) {
            Logger.logError(TAG, e.getMessage());
        }
    }

    /**
     * Used as the request tag passed to ApiClient.
     */
    public static String getTag() {
        return TAG;
    }

    /**
     * An inner class, so it reads and writes the activity's id fields and dialog directly.
     */
    public class LoadStatisticsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Kept in a field so onDestroy can dismiss it if the activity goes before the task
            // ends.
            progressDialog = new ProgressDialog(AwardWishesActivity.this);
            progressDialog.setMessage(getString(R.string.text_loading_dialog_message));
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Both URLs have the form .../statistics-detail/moduleId/awardId/actionId; with module
            // "3", award "7" and action "2" that is .../statistics-detail/3/7/2.
            congratulateActionId = Actions.getInstance().getCongratulate();
            messageActionId = Actions.getInstance().getMessage();
            String _response = ApiClient.requestWithObject(0, "https://api.example/api/statistics-detail/" + moduleId + "/" + awardId + "/" + congratulateActionId, new JSONObject(), getTag(), null, null);
            // The two requests run one after the other, each stored before the next starts.
            insertAwardActions(_response, congratulateActionId);

            _response = ApiClient.requestWithObject(0, "https://api.example/api/statistics-detail/" + moduleId + "/" + awardId + "/" + messageActionId, new JSONObject(), getTag(), null, null);
            insertAwardActions(_response, messageActionId);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            progressDialog.dismiss();
            // Only the first tab's loader is started here; loader 2 starts when the user turns to
            // the messages page.
            getSupportLoaderManager().initLoader(1, null, AwardWishesActivity.this);
        }
    }
}
