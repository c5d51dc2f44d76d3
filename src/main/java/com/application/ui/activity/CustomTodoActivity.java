/*
 * Provides a form for creating a custom to-do: a category or free-text title, a description
 * limited to 500 characters, a deadline, and a set of assigned reportees. onCreate binds the
 * views, reads the module id and tag list from the intent, fetches the reportees into
 * selectedUsers, asks for media permissions and shows the help overlay; onResume then attaches the
 * listeners. The user list is shared state: fetchReportees fills it, the selection screen's result
 * replaces it, submitTodo reads the selected entries and resetForm clears their flags. submitTodo
 * builds a JSON body from the form fields and posts it, and a success response resets the form.
 */
package com.application.ui.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.application.R;
import com.application.beans.ResponseListener;
import com.application.beans.SelectedUserList;
import com.application.utils.ApplicationLoader;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

import unnamed.TransitionHelper;
import com.google.gson.JsonArray;
import unnamed.BroadcastManager;
import unnamed.DialogStyles;
import unnamed.AdsHelper;
import unnamed.LocaleWrapper;
import com.google.gson.JsonObject;
import unnamed.AppUtils;
import com.google.gson.JsonParser;
import unnamed.Logger;
import unnamed.PermissionHelper;
import unnamed.BaseActivity2;
import unnamed.ActivityNavigator;

public class CustomTodoActivity extends BaseActivity2 {
    public String moduleId;

    public AppCompatEditText titleInput;
    public AppCompatEditText descriptionInput;
    public AppCompatTextView postLabel;
    public AppCompatTextView selectedUsersText;
    public AppCompatTextView charCounterText;
    public AppCompatTextView deadlineText;
    public LinearLayout selectUsersLayout;
    public AppCompatSpinner categorySpinner;
    public AppCompatButton submitButton;
    public FrameLayout rootLayout;
    public Toolbar toolbar;
    public ImageView backButton;
    public LinearLayout deadlineLayout;
    /**
     * Shown when the user-picker row is tapped while no reportees are loaded; stays at this
     * default unless the reportee request fails, which replaces it with the parsed error text.
     */
    public String userMessage = "No user mapped";
    /**
     * Built by the date and time pickers as year-MM-dd HH:mm:ss, with month and day zero-padded;
     * it stays empty until a date is picked and is sent as-is in the Deadline field.
     */
    public String deadline = "";
    /**
     * Holds every reportee with its own selected flag; only the entries flagged as selected are
     * submitted or summarised.
     */
    public ArrayList<SelectedUserList> selectedUsers = new ArrayList<>();
    public ArrayList<String> tagNames = new ArrayList<String>();
    /**
     * Defaults to an empty JSON array so that, without a TagList extra, the parse yields no tags
     * and the category spinner is hidden.
     */
    public String tagListJson = "[]";
    public Intent intent;

    public static final String TAG;

    static {
        TAG = CustomTodoActivity.class.getSimpleName();
    }

    /**
     * Hands the toolbar and submit button to AdsHelper.showOverlay; any exception is only logged,
     * so a failing overlay never stops onCreate.
     */
    public final void showHelpOverlay() {
        try {
            AdsHelper.getInstance ( this ).showOverlay (this,CustomTodoActivity.this,  toolbar,  submitButton);

        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }
    /**
     * When more than one of the three permissions is missing, all of them are requested in one
     * call; otherwise the chain requests the single missing one, checking audio, then storage,
     * then camera. Every request uses code 1234. Nothing is requested when
     * ActivityNavigator.needsRuntimePermissions() reports false.
     */
    public final void requestMediaPermissions() {
        try {
            if (ActivityNavigator.needsRuntimePermissions()) {
                ArrayList<String> missing = PermissionHelper.missingPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
                if (missing.size() > 1) {

                    TransitionHelper.requestPermissions(this, missing.toArray(new String[0]), 1234);

                } else if ((PermissionHelper.checkPermission(this, Manifest.permission.RECORD_AUDIO)) != PackageManager.PERMISSION_GRANTED) {

                    TransitionHelper.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1234);

                } else if ((PermissionHelper.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) != PackageManager.PERMISSION_GRANTED) {

                    TransitionHelper.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1234);

                } else if ((PermissionHelper.checkPermission(this, Manifest.permission.CAMERA)) != PackageManager.PERMISSION_GRANTED) {

                    TransitionHelper.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1234);
                }
            }

        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }
    /**
     * Requests the current user's reportees, with the user id from the stored preferences appended
     * to the URL, and shows a "Please Wait..." progress dialog.
     */
    public final void fetchReportees() {
        String url = "https://portal.example/api/reportees/" +
                ApplicationLoader.getInstance().getPreferences().getUserId();

        BroadcastManager.getInstance().sendRequest(CustomTodoActivity.this, 0, url,
                (new JSONObject()).toString(), true, "Please Wait...", new ResponseListener() {
                    @Override
                    public void onFailureResponse(String mMessage) {
                        AppUtils.hideProgressDialog();
                        // Clearing on failure ensures the picker row falls back to the error
                        // message instead of offering stale users.
                        selectedUsers.clear();
                        userMessage = AppUtils.parseErrorMessage(mMessage);
                        ActivityNavigator.showToast(CustomTodoActivity.this, userMessage);
                    }

                    @Override
                    public void onSuccessResponse(String mMessage) {
                        AppUtils.hideProgressDialog();
                        // The list is rebuilt from scratch on every response; a missing or null
                        // "data" node leaves it empty, so the picker row then shows userMessage.
                        selectedUsers.clear();
                        JsonObject root = new JsonParser().parse(mMessage).getAsJsonObject();
                        if ( root.has ( "data" ) && ! root.get ( "data" ).isJsonNull() ) {
                            JsonArray dataList = root.get ( "data" ).getAsJsonArray();
                            for (int i = 0; i < dataList.size(); i++) {
                                JsonObject dataNode = dataList.get ( i ).getAsJsonObject();

                                SelectedUserList user = new SelectedUserList();
                                // Each element of "data" becomes one SelectedUserList, filled by
                                // its dataSetter from that JSON object.
                                user.dataSetter ( dataNode );

                                selectedUsers.add ( user );
                            }
                        }
                    }

                });
    }
    /**
     * Must run after bindViews because buildCategorySpinner uses the spinner and title views; the
     * spinner is only built when a non-empty moduleId extra is present.
     */
    public final void readIntentExtras() {
        intent = getIntent();
        try {
            if (intent != null) {
                if (intent.hasExtra("moduleId")) {
                    moduleId = intent.getStringExtra("moduleId");
                }

                if (intent.hasExtra("TagList")) {
                    tagListJson = intent.getStringExtra("TagList");
                }
            }
            if(!TextUtils.isEmpty(moduleId)){
                buildCategorySpinner(moduleId);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }
    /**
     * Depends on moduleId having been read already, since the post label text is derived from it;
     * backButton bound here is used later by setListeners.
     */
    public final void bindToolbar() {
        try {
            toolbar = findViewById ( R.id.toolbar_container );
            postLabel = findViewById ( R.id.tv_post );
            postLabel.setText(AppUtils.getModuleTitle("Post", moduleId));
            backButton = findViewById ( R.id.tool_bar_back_arrow_imv );
            a ( toolbar );
        } catch ( Exception ex ) {
            Logger.logException ( TAG , ex );
        }
    }
    /**
     * Looks up every form view; any failure is logged and leaves the remaining fields null.
     */
    public final void bindViews() {
        try {
            rootLayout = findViewById(R.id.main_root_view);

            selectUsersLayout = findViewById(R.id.selected_users_container);
            deadlineLayout = findViewById(R.id.deadline_container);
            LinearLayout layoutCategories = (LinearLayout) findViewById(R.id.layout_category);
            categorySpinner = findViewById(R.id.spn_tags);
            titleInput = findViewById(R.id.edt_title);

            selectedUsersText = findViewById(R.id.selected_users_text);
            deadlineText = findViewById(R.id.tvw_deadline);
            charCounterText = findViewById(R.id.todo_charcounter_text);
            descriptionInput = findViewById(R.id.edt_desc);
            AppCompatButton button = (AppCompatButton) findViewById(2131298165);
            submitButton = findViewById(R.id.submit_todo_button);

        }
        catch ( Exception ex ) {

            Logger.logException ( TAG , ex );
        }

    }
    /**
     * Called from onResume through setupScreen, so it needs bindViews and bindToolbar to have run
     * in onCreate first.
     */
    public final void setListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitTodo();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                ActivityNavigator.applyExitTransition(CustomTodoActivity.this);
            }
        });

        // Opens the selection screen with the whole reportee list under "TagID" and request code
        // 10223, which onActivityResult matches; with no reportees loaded it only shows
        // userMessage.
        selectUsersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (selectedUsers.size() > 0) {
                        Intent intent = new Intent(CustomTodoActivity.this, SelectUserListActivity.class);
                        intent.putExtra("TagID", selectedUsers);
                        startActivityForResult(intent, 10223);
                        ActivityNavigator.applyEnterTransition(CustomTodoActivity.this);
                    } else {
                        Toast.makeText(CustomTodoActivity.this, userMessage, Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception e) {
                    Logger.logException(TAG, e);
                }
            }
        });


        deadlineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current date and time seed the pickers, so they open on today and on the
                // present hour and minute.
                Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);

                int hour = cal.get(Calendar.HOUR_OF_DAY);
                int min = cal.get(Calendar.MINUTE);

                DatePickerDialog d = new DatePickerDialog(CustomTodoActivity.this, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int y, int m, int d) {
                        // Picking a date again rebuilds deadline from the year, dropping any time
                        // appended earlier.
                        int monthOfYear = m+1;
                        deadline = y+"-";
                        if(monthOfYear < 10)
                            deadline += "0";

                        deadline += monthOfYear+"-";
                        if(d < 10)
                            deadline += "0";

                        deadline += d;

                        final String finalDate = AppUtils.formatDate(deadline);

                        // Until a time is chosen the label shows midnight, and deadline holds only
                        // the date part; cancelling the time dialog leaves it that way.
                        deadlineText.setText("Deadline : "+finalDate+" 00:00:00");

                        TimePickerDialog t = new TimePickerDialog(CustomTodoActivity.this, R.style.DialogTheme, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int h, int m) {
                                // Builds a zero-padded HH:mm:ss string; for example h=9 and m=5
                                // give "09:05:00", which is appended to deadline after a space.
                                String temp = "";
                                if(h < 10)
                                    temp = temp + "0";

                                temp = temp + h;
                                if(m < 10)
                                    temp = temp + ":0";
                                else
                                    temp = temp + ":";

                                temp = temp + m;

                                deadline = deadline + " " + temp + ":00";
                                temp += ":00";

                                // Only the label uses the formatted time; deadline keeps the raw
                                // 24-hour string for the request.
                                String time = AppUtils.formatTime(temp);

                                deadlineText.setText("Deadline : "+finalDate + " "+time);
                            }
                        }, hour, min, false);
                        t.show();
                    }
                }, year, month, day);

                // Going back one second from now bars past days while keeping today selectable.
                d.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                d.show();
            }
        });

    }
    /**
     * Runs only for a non-empty response message; it clears every input and the deadline and shows
     * the parsed success text.
     */
    public final void resetForm(String message){
        try{
            if (!TextUtils.isEmpty(message)) {

                categorySpinner.setSelection(0);
                titleInput.setText("");
                descriptionInput.setText("");
                selectedUsersText.setText("");
                deadlineText.setText("");
                deadline = "";
                ActivityNavigator.showToast(this, AppUtils.parseSuccessMessage(message));
                // Clearing each user's selected flag means the next submission fails the "Please
                // select users!" check until users are picked again.
                for(int i = 0; i < selectedUsers.size(); i++) {
                    selectedUsers.get(i).setmIsSelected("0");
                }
            }
        } catch(Exception e) {
            Logger.logException(TAG, e);
        }
    }
    /**
     * Checks run in order: network, non-empty title, not the placeholder category, then at least
     * one selected user; the first failing check shows an error snackbar and nothing is sent.
     */
    public final void submitTodo() {
        try {
            if (AppUtils.isNetworkAvailable()) {
                String title = titleInput.getText().toString().trim();
                if(!TextUtils.isEmpty(title)) {
                    // When the placeholder entry is chosen the spinner listener copies "Select
                    // Category" into the hidden title field, so this comparison catches a category
                    // that was never picked.
                    if(title.equalsIgnoreCase("select category")) {
                        AppUtils.showSnackbar(this, rootLayout, "Please select category!", DialogStyles.ERROR);
                        return;
                    }

                    ArrayList usersList = new ArrayList();
                    // Collects the employee ids of the selected users only, as strings.
                    for(int j = 0; j < selectedUsers.size(); j++) {
                        if(selectedUsers.get(j).getmIsSelected()) {
                            usersList.add("" + selectedUsers.get(j).getmEmployeeID());
                        }
                    }
                    if(usersList.size() == 0) {
                        AppUtils.showSnackbar(this, rootLayout, "Please select users!", DialogStyles.ERROR);
                        return;
                    }

                    // The quoted fragments each end in a comma so they can be concatenated
                    // straight into the object body below.
                    String assignedby = "\"" + ApplicationLoader.getInstance().getPreferences().getUserId() + "\",";
                    String ModuleID = "\"" + moduleId + "\",";


                    Object selectedTag = categorySpinner.getSelectedItem();
                    // JSONObject.quote escapes quotes and control characters in user text; a
                    // missing spinner selection sends an empty TagName.
                    String tags = JSONObject.quote(selectedTag != null ? selectedTag.toString() : "") + ",";
                    String desc = JSONObject.quote(descriptionInput.getText().toString()) + ",";
                    String todoDesc = JSONObject.quote(descriptionInput.getText().toString()) + ",";
                    String titl = JSONObject.quote(titleInput.getText().toString()) + ",";
                    String todoTitl = JSONObject.quote(titleInput.getText().toString()) + ",";

                    String deadlineStr = "\"" + deadline + "\",";

                    // Ids are joined without quotes, for example ids 12 and 34 give [12,34].
                    String employees = "[" + StringUtils.join(usersList, ",") + "]";
                    String jsonString ="";


                        // The hand-built string is parsed into a JSONObject before sending, so
                        // malformed text throws here and is only logged by the outer catch.
                        jsonString = "{"+ "\"EmployeeID\":"+assignedby+ "\"ModuleID\":" +ModuleID+"\"TagName\":"+tags+"\"Description\":"+desc+"\"TodoDescription\":"+todoDesc+"\"Title\":"+titl+"\"TodoTitle\":"+todoTitl+"\"Deadline\":"+deadlineStr+"\"Employees\":"+employees+"}";

                    BroadcastManager.getInstance().sendRequest(CustomTodoActivity.this, 1,
                            "https://portal.example/api/customtodo/create", (new JSONObject(jsonString)).toString(), true, "Please Wait...", new ResponseListener() {
                                @Override
                                public void onFailureResponse(String mMessage) {
                                    // A failed create keeps the form filled so the user can retry.
                                    String message = AppUtils.parseErrorMessage(mMessage);
                                    AppUtils.showSnackbar(CustomTodoActivity.this, rootLayout, message, DialogStyles.ERROR);
                                }

                                @Override
                                public void onSuccessResponse(String mMessage) {
                                    // resetForm receives the raw response and extracts its success
                                    // message itself.
                                    resetForm(mMessage);
                                }
                            });

                } else if(TextUtils.isEmpty(title)) {
                    AppUtils.showSnackbar(this, rootLayout, "Please add subject!", DialogStyles.ERROR);
                }
            } else {
                AppUtils.showSnackbar(this, rootLayout,
                        getResources().getString(R.string.no_internate_connection_error_msg), DialogStyles.ERROR);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }
    /**
     * Wraps the base context with LocaleWrapper only when
     * ActivityNavigator.isCustomLocaleEnabled() reports true; otherwise the context is attached
     * unchanged.
     */
    @Override
    public void attachBaseContext(Context baseContext) {
        try {
            if (ActivityNavigator.isCustomLocaleEnabled()) {
                super.attachBaseContext(LocaleWrapper.wrap(baseContext));
            } else {
                super.attachBaseContext(baseContext);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Updates the counter on every change to the description; past 500 characters it turns red,
     * for example 501 characters show "501/500" in red.
     */
    public final void bindCharacterCounter() {

        descriptionInput.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Only the colour and count change; input beyond 500 characters is not blocked or
                // trimmed.
                if(s.length() >500)
                    charCounterText.setTextColor(Color.RED);
                else
                    charCounterText.setTextColor(AppUtils.getDefaultTextColor());

                charCounterText.setText(""+s.length()+"/500");
            }
        });
    }

    /**
     * Called from onResume, so it runs each time the screen comes to the foreground.
     */
    public final void setupScreen() {
        bindCharacterCounter();
        setListeners();
    }
    /**
     * Builds the category list with a placeholder first, then every TagName found in tagListJson;
     * array entries without that key are skipped.
     */
    public final void buildCategorySpinner(String moduleID) {
        try {
            tagNames.clear();
            tagNames.add ("Select Category");

            JsonArray jsonArray = new JsonParser().parse ( tagListJson ).getAsJsonArray();


            for ( int index = 0; index < jsonArray.size(); index++ ) {

                JsonObject jObj = jsonArray.get ( index ).getAsJsonObject();

                if ( jObj.has ( "TagName" ) ) {
                    String tagName = jObj.get ( "TagName" ).getAsString();
                    tagNames.add (tagName);
                }

            }
        } catch ( Exception e ) {
            Logger.logException ( TAG , e );
        }
        // A size above one means at least one real tag besides the placeholder.
        if (tagNames.size() >1) {
            categorySpinner.setVisibility(View.VISIBLE);
            categorySpinner.setAdapter(
                    new ArrayAdapter<> ( this , android.R.layout.simple_spinner_dropdown_item , tagNames )
            );
            categorySpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String s = tagNames.get(position);
                    // "Other" or "Others" reveals the title field for free text; any other entry,
                    // the placeholder included, hides it and uses the tag name as the title.
                    if ((s.equalsIgnoreCase("Others")) || (s.equalsIgnoreCase("Other"))) {
                        titleInput.setVisibility(View.VISIBLE);
                        titleInput.setText("");
                    } else {
                        titleInput.setVisibility(View.GONE);
                        titleInput.setText(s);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

        } else {
            // Without tags there is no category choice, so the title is typed in directly.
            categorySpinner.setVisibility(View.GONE);
            titleInput.setVisibility(View.VISIBLE);
            titleInput.setText("");
        }
    }
    @Override
    public void onActivityResult ( int requestCode ,
                                      int resultCode ,
                                      Intent data ) {
        super.onActivityResult ( requestCode ,
                resultCode ,
                data );


        // Only results from the user picker started with request code 10223, and only when it
        // returned RESULT_OK, are handled.
        if ( requestCode == 10223  && resultCode == RESULT_OK ) {
            try {
                // A null data intent makes getExtras throw, which the catch only logs.
                Bundle extras = data.getExtras();
                if(extras != null) {
                    if ( extras.containsKey("TagList") ) {
                        // The returned list replaces the previous one entirely and carries each
                        // user's selected flag.
                        selectedUsers = extras.getParcelableArrayList("TagList");

                        ArrayList users = new ArrayList();
                        for(int j = 0; j < selectedUsers.size(); j++){
                            if(selectedUsers.get(j).getmIsSelected()){
                                users.add(String.valueOf(selectedUsers.get(j).getmEmployeeName()));
                            }
                        }
                        // Summarises the selection, for example three selected users with the
                        // first named A give "A + 2 Users Selected".
                        if(users.size() == 0)
                            selectedUsersText.setText("No User Selected");
                        else if(users.size() == 1)
                            selectedUsersText.setText((CharSequence) users.get(0));
                        else {
                            selectedUsersText.setText((String) users.get(0) + " + " + (users.size() - 1) + " " + "Users Selected");
                        }
                    }
                }
            } catch( Exception e ){
                Logger.logException(TAG, e);
            }
        }
    }
    /**
     * The step order matters: views are bound before the intent is read, because the spinner build
     * needs them, and the intent is read before the toolbar, because its label uses moduleId.
     */
    @Override
    public void onCreate ( Bundle savedInstanceState ) {
        super.onCreate ( savedInstanceState );

        setContentView ( R.layout.activity_custom_todo );
        try {
            initBaseActivity ();
            bindViews();
            readIntentExtras();
            bindToolbar();
            fetchReportees();
            requestMediaPermissions();
            showHelpOverlay();
        } catch(Exception e) {
            Logger.logException(TAG, e);
        }
    }
    @Override
    public boolean onOptionsItemSelected ( MenuItem item ) {
        switch ( item.getItemId()) {

            // Closes the screen with the same exit transition as the toolbar back button.
            case android.R.id.home:
                // respond to the action bar's Up/Home button

                finish();
                ActivityNavigator.applyExitTransition(CustomTodoActivity.this);

                return true;

            default:

                return super.onOptionsItemSelected ( item );
        }
    }

    @Override
    public void onPause() {
        super.onPause ();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if ( grantResults.length > 0 ) {
            int result = grantResults[0];
        }
    }

    @Override
    public void onRestoreInstanceState ( Bundle savedInstanceState ) {
        super.onRestoreInstanceState ( savedInstanceState );
    }

    /**
     * Listeners are attached here rather than in onCreate, after the views and toolbar were bound
     * there.
     */
    @Override
    public void onResume() {
        super.onResume ();
        setupScreen();
    }

    @Override
    public void onSaveInstanceState ( Bundle outState ) {
        super.onSaveInstanceState ( outState );
    }

}
