/*
 * Shows the user's certificates for one of six recent months, chosen through tabs, and opens a
 * chosen certificate as a PDF. onCreate finds the views, reads moduleId and builds the toolbar,
 * tabs and list. Selecting a tab calls fetchCertificates, which refills the shared certificates
 * list shown by the adapter and switches between the list and the empty state. A row click copies
 * that row's URL, path, size and id into activity fields, which launchViewer and
 * downloadCertificate then read. When the file is not on disk yet, a download runs first, and its
 * completion callback goes back to the viewer or the row.
 */
package com.application.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.beans.CertificateData;
import com.application.beans.ResponseListener;
import com.application.utils.ApplicationLoader;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import unnamed.ActivityNavigator;
import unnamed.AppUtils;
import unnamed.BaseActivity2;
import unnamed.BroadcastManager;
import unnamed.CertificateAdapter;
import unnamed.FileDownloadTask;
import unnamed.BaseActivity;
import unnamed.Logger;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Serves as its own adapter click listener: setupRecycler passes this activity to
 * CertificateAdapter, and row taps arrive in onItemClick.
 */
public class CertificateListActivity extends BaseActivity2 implements CertificateAdapter.OnItemClickListener {

    public Context context;
    public BaseActivity activity;
    public Toolbar toolbar;
    public AppCompatTextView titleText;
    public ImageView backButton;
    public TabLayout tabLayout;
    public RecyclerView recyclerView;

    /**
     * Created once in onCreate and handed to the adapter in setupRecycler; fetchCertificates
     * clears and refills this same instance, then calls adapter.refresh.
     */
    public ArrayList<CertificateData> certificates;
    public CertificateAdapter adapter;
    /**
     * Comes from the launching intent and stays null when the extra is absent; it feeds the
     * toolbar label and the empty-state title, and is forwarded to the viewer screens.
     */
    public String moduleId;

    // Parameters to View Certificates
    public String fileUrl, filePath, fileSize, broadcastId;

    public FrameLayout emptyLayout;
    public AppCompatTextView emptyTitle, emptyMessage;
    public AppCompatButton actionButton;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_screen_certificates);

        context = this;
        activity = this;

        certificates = new ArrayList<>();
        // Order matters: findViews sets tabLayout and recyclerView for the later steps, and
        // readIntentExtras must precede setupToolbar because the title is built from moduleId.
        findViews();
        readIntentExtras();
        setupToolbar();
        setupTabs();
        setupRecycler();
        initialize();
    }

    /**
     * Shows the shared certificates list in a vertical LinearLayoutManager, with this activity as
     * the click listener, and turns off nested scrolling on the list.
     */
    public final void setupRecycler() {
        try{
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            adapter = new CertificateAdapter(activity, certificates, this);
            recyclerView.setAdapter(adapter);
            recyclerView.setNestedScrollingEnabled(false);
        }catch (Exception e){
            Logger.logException(TAG, e);
        }
    }

    public final void setupToolbar(){
        try{
            toolbar = findViewById(R.id.toolbar);
            titleText = findViewById(R.id.headerTitle);
            // Uses the "Post" label for the current moduleId, so moduleId must already have been
            // read.
            titleText.setText(AppUtils.getModuleLabel("Post", moduleId));
            backButton = findViewById(R.id.ivBack);
            setToolbar(toolbar);
        }catch (Exception e){
            Logger.logException(TAG, e);
        }
    }

    /**
     * Fills the tab, list and empty-state fields that setupTabs, setupRecycler and
     * updateEmptyState depend on.
     */
    public final void findViews(){
        tabLayout = findViewById(R.id.periodTabs);
        recyclerView = findViewById(R.id.recyclerView);
        emptyTitle = findViewById(R.id.emptyTitle);
        emptyMessage = findViewById(R.id.emptyMessage);
        actionButton = findViewById(R.id.actionButton);
        LinearLayout mainLayout = findViewById(R.id.mainLayout);
        emptyLayout = findViewById(R.id.emptyLayout);
    }

    /**
     * Builds one tab per month, newest first, and fetches certificates whenever a tab becomes
     * selected, keyed by that tab's tag.
     */
    public final void setupTabs(){
        try{
            // Clears existing tabs so a second call does not add a second set of months.
            tabLayout.removeAllTabs();
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Passes the tag, not the label, because fetchCertificates splits an "MM yyyy"
                    // string; concatenating with "" turns the Object tag into a String.
                    fetchCertificates(""+tab.getTag(), false);
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });

            // One date, two formats: "MMM yy" for the visible label and "MM yyyy" for the tag.
            // Locale.ENGLISH keeps the month abbreviation fixed whatever the device language is.
            // For the third month, the label is MAR followed by the two-digit year, and the tag is
            // 03 followed by the four-digit year.
            SimpleDateFormat DateFor = new SimpleDateFormat("MMM yy", Locale.ENGLISH);
            SimpleDateFormat DateForTemp = new SimpleDateFormat("MM yyyy", Locale.ENGLISH);
            // Starts at the current time; the loop below walks it backwards.
            Calendar cal = Calendar.getInstance();

            // Current month and the five months before it
            for( int i = 0; i <= 5; i++){
                TabLayout.Tab tab = tabLayout.newTab();
                String stringDate = DateFor.format(cal.getTime());
                String stringDateTemp = DateForTemp.format(cal.getTime());

                tab.setText(stringDate.toUpperCase());
                // Uppercasing the tag changes nothing, since it holds only digits and a space.
                tab.setTag(stringDateTemp.toUpperCase());
                tabLayout.addTab(tab);

                // Steps back one month after each tab, so i = 0..5 gives the current month and
                // then the five before it. Calendar.add also rolls the year: stepping back from
                // January gives December of the previous year.
                cal.add(Calendar.MONTH, -1);

                // Only the first tab, the current month, is selected, 120 ms later through a
                // Handler on the creating thread. That selection makes the screen load the current
                // month.
                if(i == 0){
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tab.select();
                        }
                    }, 120);
                }
            }

        }catch (Exception e){
            Logger.logException(TAG, e);
        }
    }

    public final void readIntentExtras(){
        Bundle extras;
        try{
            extras = getIntent().getExtras();
            if(extras != null){
                if(extras.containsKey("moduleId")){
                    // Leaves moduleId null when the key is missing.
                    moduleId = extras.getString("moduleId");
                }
            }
        }catch (Exception e){
            Logger.logException(TAG, e);
        }
    }

    public final void setupBackButton(){
        try{
            // Closes the screen and plays the exit animation. backButton is assigned in
            // setupToolbar, so that method must run before this one.
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    ActivityNavigator.animateExit(activity);
                }
            });
        }catch (Exception e){
            Logger.logException(TAG, e);
        }
    }

    // Initialize the Screen.
    public final void initialize() {
        onViewsInitialized();
        setupBackButton();
    }

    // Download Certificate
    public final void downloadCertificate(final int position, boolean showProgress) {

        // Downloads fileUrl into filePath using the fields last set by openCertificate or
        // onItemClick, so those fields must be filled first. position chooses the follow-up: -1
        // goes back to launchViewer, and any other value reopens that row through openCertificate.
        try{
            // Needs the network and all three fields non-empty; otherwise the not-found message
            // shows at once. Callers replace an empty size with "0", so fileSize is normally a
            // number here.
            if (AppUtils.isNetworkAvailable() && !TextUtils.isEmpty(fileUrl) && !TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(fileSize)) {
                // A size that is not a number makes Long.parseLong throw, and the catch below logs
                // it.
                FileDownloadTask task = new FileDownloadTask(context, false , false, fileUrl, filePath, 4, Long.parseLong(fileSize), TAG, showProgress);
                task.execute();
                task.setDownloadListener(new FileDownloadTask.DownloadListener() {
                    @Override
                    public void onDownloadComplete(boolean success) {
                        // A reported success is checked again against the disk. A missing file
                        // then gets the not-found message instead of reaching launchViewer, which
                        // would start another download.
                        if (!success || !fileExists(filePath)) {
                            ActivityNavigator.showMessage(activity, getResources().getString(R.string.msg_certificate_not_found));
                        } else {
                            if(position == -1){
                                launchViewer();
                            }else{
                                openCertificate(position);
                            }
                        }
                    }
                });
            } else {
                ActivityNavigator.showMessage(activity, getResources().getString(R.string.msg_certificate_not_found));
            }
        }catch(Exception e){
            Logger.logException(TAG ,e);
        }

    }

    @Override
    public void onItemClick(View view, final int pos) {

        try{
            // The clicked view's id picks the action: the row container takes the copy-and-open
            // path, while the overflow icon and the view button go to the in-app PDF viewer.
            int viewId = view.getId();

            switch (viewId){
                case R.id.ll_certificate:
                    openCertificate(pos);
                    break;
                case R.id.iv_overflow:
                case R.id.btn_view:

                    try{
                        // Copies the row's fields into the activity fields that launchViewer and
                        // downloadCertificate read. An index out of range throws, and the inner
                        // catch logs it.
                        CertificateData certificateData = certificates.get(pos);
                        fileUrl = certificateData.getFileURL();
                        filePath = certificateData.getFilePath();
                        fileSize = certificateData.getFileSize();
                        broadcastId = certificateData.getBroadcastID();

                        // An empty size becomes "0" so that a later Long.parseLong gets a number.
                        if (TextUtils.isEmpty(fileSize)){
                            fileSize = "0";
                        }

                        launchViewer();
                    }catch (Exception e){
                        Logger.logException(TAG, e);
                    }

                    break;
            }

        }catch (Exception e){
            Logger.logException(TAG, e);
        }

    }

    public final void launchViewer(){
        try{
            // ActivityNavigator.canUsePdfRenderer picks the screen. The renderer screen needs the
            // file on disk, so a missing file starts downloadCertificate(-1, true), which calls
            // back here once the file exists. The other screen gets the same extras plus the path
            // under the andpdf file-name key, and is started without checking the disk.
            if(ActivityNavigator.canUsePdfRenderer()){
                if (fileExists(filePath)) {
                    Intent intent = new Intent(activity, PdfRendererActivity.class);
                    intent.putExtra("id", broadcastId);
                    intent.putExtra("moduleId", moduleId);
                    intent.putExtra("filelink", fileUrl);
                    intent.putExtra("filesize", fileSize);
                    intent.putExtra("path", filePath);
                    startActivity(intent);
                    ActivityNavigator.animateEnter(activity);
                } else {
                    downloadCertificate(-1, true);
                }
            }else{
                Intent intent = new Intent(this, PdfViewerActivity.class);
                intent.putExtra("id", broadcastId);
                intent.putExtra("moduleId", moduleId);
                intent.putExtra("filelink", fileUrl);
                intent.putExtra("filesize", fileSize);
                intent.putExtra("path", filePath);
                intent.putExtra("net.sf.andpdf.extra.PDFFILENAME", filePath);
                startActivity(intent);
            }
        }catch (Exception e){
            Logger.logException(TAG, e);
        }
    }

    // Fetches the certificate list for the month given as "MM yyyy"
    public final void fetchCertificates(final String str, final boolean viewAll) {

        // str is a tab tag such as "03 <year>". Splitting on the space gives [month, year], and
        // the URL appends the user id, then the year, then the month, so that tag ends the path in
        // "/<year>/03". A string with no space has no dateStr[1], so it throws and the outer catch
        // logs it.
        try{
            if (!AppUtils.isNetworkAvailable()) {
                // When offline, only a toast shows; the list keeps the previous month's entries.
                Toast.makeText(context, getString(R.string.toast_no_internet), Toast.LENGTH_SHORT).show();
                return;
            }

            String[] dateStr = str.split(" ");
            // Sends an empty JSON object "{}" as the request body.
            JsonElement parameters = new JsonObject();
            String url;

            url = "https://app.example/api/certificates/" + ApplicationLoader.getInstance().getPreferences().getUserId() + "/" + dateStr[1].trim() + "/" + dateStr[0].trim();

            BroadcastManager.getInstance().sendRequest(activity, 0, url, parameters.toString(), true, getString(R.string.msg_please_wait_loading), new ResponseListener() {
                @Override
                public void onSuccessResponse(String response) {

                    try {
                        // Clears the previous month before parsing, so even an invalid response
                        // never leaves old entries on screen.
                        certificates.clear();
                        adapter.refresh();
                        if(AppUtils.isValidResponse(response)) {
                            JsonElement jsonElement = new JsonParser().parse(response);
                            JsonObject jsonObject = jsonElement.getAsJsonObject();

                            if (jsonObject.has("data")) {
                                JsonArray jsonArray = jsonObject.get("data").getAsJsonArray();
                                // The list was cleared above, so a response without "data" leaves
                                // it empty, and the empty state below follows that size.

                                for (int i = 0; i < jsonArray.size(); i++) {
                                    JsonObject participantJson = jsonArray.get(i).getAsJsonObject();
                                    CertificateData uploadData = new CertificateData();
                                    // Each element of "data" becomes one CertificateData through
                                    // dataSetter, kept in server order.
                                    uploadData.dataSetter(participantJson);
                                    certificates.add(uploadData);
                                }
                                adapter.refresh();
                            }
                        }

                        // This also runs for an invalid response, with the list left empty.
                        updateEmptyState(certificates.size());
                    } catch (Exception e) {
                        Logger.logException(TAG, e);
                    }
                }

                @Override
                public void onFailureResponse(String response) {

                    // Unlike the success path, this does not clear certificates;
                    // updateEmptyState(0) hides the list instead.
                    AppUtils.handleRequestFailure();
                    updateEmptyState(0);
                    adapter.refresh();

                }
            });
        }catch (Exception e){
            Logger.logException(TAG, e);
        }


  }

    public void updateEmptyState(int i){
        try{
            // Zero hides the list and shows the empty layout with a module-specific title; any
            // other count shows the list. The action button stays hidden in both cases.
            if(i == 0){
                recyclerView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.GONE);

                emptyTitle.setText(getResources().getString(R.string.title_empty_list) + " " + AppUtils.getModuleName(moduleId));
                emptyMessage.setText(getResources().getString(R.string.message_empty_certificates));
            }else{
                recyclerView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                actionButton.setVisibility(View.GONE);
            }
        }catch (Exception e){
            Logger.logException(TAG, e);
        }
    }

    public final void openCertificate(final int pos){
        // Fills the shared fields from the row. If the stored file exists, it copies the file to a
        // destination built from the URL's file name and opens the copy with AppUtils.openFile. If
        // not, it downloads first, and downloadCertificate calls this method again with the same
        // position on success.
        try{
            CertificateData certificateData = certificates.get(pos);
            fileUrl = certificateData.getFileURL();
            filePath = certificateData.getFilePath();
            fileSize = certificateData.getFileSize();
            broadcastId = certificateData.getBroadcastID();

            if (TextUtils.isEmpty(fileSize)){
                fileSize = "0";
            }

            if(certificateData != null){
                String encodedFileName = AppUtils.getFileName(certificateData.getFileURL());
                String destination = AppUtils.getFilePath(29, false, encodedFileName);

                if (this.fileExists(certificateData.getFilePath())) {
                    File source = new File(certificateData.getFilePath());
                    File destinationFile = new File(destination);
                    // The copy is opened only when copyFile reports success; on failure nothing is
                    // shown.
                    if(AppUtils.copyFile(source, destinationFile))
                        AppUtils.openFile(context, destination, 4);
                } else {
                    downloadCertificate(pos, true);
                }
            }
        }catch (Exception e){
            Logger.logException(TAG, e);
        }
    }
}
