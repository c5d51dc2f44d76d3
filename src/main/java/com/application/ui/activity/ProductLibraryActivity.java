/*
 * Lists the tags of one product-library module as a tree, one level per screen. onCreate reads the
 * intent, binds the views and sets up the toolbar and list, then initContent chooses where the
 * tags come from. At the root level it refreshes from the server when online, or reads the tags
 * JSON cached in preferences when offline. A child level shows the tag array passed in the TagList
 * extra. showTags turns that JSON into Tag objects, marks the leaves and attaches each leaf's
 * stored content row, and openTag either opens another instance of this screen for the children or
 * hands the leaf's content to ProductLibraryDocumentsActivity.
 */
package com.application.ui.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.application.beans.CompletionListener;
import com.application.beans.MixPanel;
import com.application.beans.ResponseListener;
import com.application.beans.Tag;
import com.application.beans.TagReporting;
import com.application.beans.Universal;
import com.application.utils.ApplicationLoader;

import java.util.ArrayList;

import unnamed.ActivityNavigator;
import unnamed.AppUtils;
import unnamed.AttemptsContract;
import unnamed.BaseActivity2;
import unnamed.BroadcastManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import unnamed.Logger;
import unnamed.AdsHelper;
import unnamed.MediaUniversalRepository;
import unnamed.TagAdapter;

public class ProductLibraryActivity extends BaseActivity2 {

    public static final String TAG = ProductLibraryActivity.class.getSimpleName();
    public Toolbar toolbar;
    public ImageView backButton;
    public RecyclerView recyclerView;
    public TagAdapter adapter;
    public LinearLayout emptyLayout;
    public AppCompatTextView emptyTitleView;
    public AppCompatTextView emptyMessageView;
    public AppCompatButton unlockButton;
    /**
     * JSON array text of a child level's tags, taken from the TagList extra; when it stays null on
     * a child level, initContent shows the empty panel instead of a list.
     */
    public String tagList = null;
    /**
     * Toolbar title from the intent; when it is empty the module name looked up from moduleId is
     * shown instead, and openTag passes it unchanged to child levels.
     */
    public String title = "";
    /**
     * Defaults to "0" when no extra is given; it keys the cached tags JSON, the database query for
     * leaf content and the module name shown in titles and empty text.
     */
    public String moduleId = "0";
    /**
     * Defaults to true, so a launch without the extra behaves as the top level; openTag always
     * sends false when opening a child level.
     */
    public boolean isFromRoot = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492958);
        setupActivity();
        // readIntent must run before setupToolbar and initContent, which read title, moduleId,
        // isFromRoot and tagList; bindViews and setupToolbar must run before setupListeners and
        // initContent, which dereference the bound views and the back button.
        readIntent();
        bindViews();
        setupToolbar();
        applyTheme();
        setupUnlockButton();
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

    public final void readIntent() {
        try {
            // A missing extra keeps the field's default, while a present extra replaces it even
            // when its value is null.
            isFromRoot = getIntent().getBooleanExtra("isFromRoot", true);
            if (getIntent().hasExtra("moduleId"))
                moduleId = getIntent().getStringExtra("moduleId");
            if (getIntent().hasExtra("title"))
                title = getIntent().getStringExtra("title");
            if (getIntent().hasExtra("TagList"))
                tagList = getIntent().getStringExtra("TagList");

            // The screen-visit event is sent only when the analytics singleton exists; any failure
            // here is logged and does not stop onCreate.
            if (MixPanel.getInstance() != null)
                MixPanel.getInstance().screenVisited("Product Library", null, null, null);
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    public final void setupToolbar() {
        try {
            toolbar = findViewById(2131298464);
            TextView titleTextView = findViewById(2131298477);
            backButton = findViewById(2131298459);

            // Example: an empty title with moduleId "7" shows AppUtils.getModuleName("7").
            titleTextView.setText(!TextUtils.isEmpty(title) ? title : AppUtils.getModuleName(moduleId));
            titleTextView.setTextColor(getResources().getColor(2131100139));

            a(toolbar);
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
            unlockButton = findViewById(2131298165);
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

    public final void setupUnlockButton() {
        try {
            styleButton(unlockButton);
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    public final void setupListeners() {
        // Not wrapped in try, so it needs unlockButton from bindViews and backButton from
        // setupToolbar to have been found.
        unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-runs the server refresh and then reloads the list from the cache, through the
                // static forwarder.
                refreshTagsOf(ProductLibraryActivity.this, true);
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
        adapter = new TagAdapter(ProductLibraryActivity.this);
        recyclerView.setAdapter(adapter);
        adapter.refresh();

        // Three paths: a root launch while online clears cached rows and reloads from the server;
        // a root launch while offline shows the cached tags; a child launch shows the TagList
        // string, or the empty panel when that string is null.
        if (isFromRoot) {
            if (AppUtils.isNetworkAvailable())
                refreshTags(true); // Refresh from server
            else
                loadCachedTags();  // Offline — load locally
        } else {
            String tagsJson = tagList;    // Sub-level: tags already provided via intent
            if (tagsJson == null)
                updateEmptyState(0);
            else
                showTags(tagsJson);
        }
    }

    /**
     * Shows an access denied alert
     */
    public void showAccessDenied() {
        try {
            ActivityNavigator.showAlert(this, "Access Denied", "Click on unlock button to send access request to admin.");
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    /**
     * Shows tags stored locally
     */
    public final void loadCachedTags() {
        try {
            // The cached value for this module must be a JSON object; only its "Tags" array is
            // used.
            String tagsJson = ApplicationLoader.getInstance().getPreferences().getTagsJson(moduleId);
            JsonObject jsonObject = new JsonParser().parse(tagsJson).getAsJsonObject();
            // When "Tags" is missing or JSON null, neither the list nor the empty panel is
            // changed. Parse errors are caught and logged, with the same result.
            if (jsonObject.has("Tags") && !jsonObject.get("Tags").isJsonNull()) {
                String tags = jsonObject.get("Tags").getAsJsonArray().toString();
                showTags(tags);
            }
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    /**
     * Any size of zero or below shows the empty panel; a positive size hides it.
     */
    public final void updateEmptyState(int size) {
        if (size <= 0) {
            // The empty title joins a string resource, a space and this module's name.
            emptyTitleView.setText(getResources().getString(2131755427) + " " + AppUtils.getModuleName(moduleId));
            emptyMessageView.setText(getResources().getString(2131755711));
            emptyLayout.setVisibility(View.VISIBLE);
        } else
            emptyLayout.setVisibility(View.GONE);
    }

    /**
     * Shows HTML content in a dialog
     */
    public void showHtmlDialog(String description) {
        try {
            Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(2131493030);
            // The dialog cannot be dismissed by back or by an outside touch, so the button
            // listener below is the only way to close it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            WebView mWebView = dialog.findViewById(2131296696);
            Button mButton = dialog.findViewById(2131296694);
            mWebView.setBackgroundColor(0x00000000); // transparent background
            // The description is inserted as markup, not escaped, so any HTML tags in it render
            // inside the justified body.
            mWebView.loadDataWithBaseURL(null, String.format("<html><body style=\"text-align:justify\"><font size=\"3\"> %s </font></body></Html>", description), "text/html", "utf-8", null);

            // Styling or listener errors are only logged here, so the dialog is still shown
            // without them.
            try {
                styleDialogButton(mButton);
                mWebView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Returning true consumes the long press, which together with
                        // setLongClickable(false) keeps the text-selection menu from opening.
                        return true;
                    }
                });

                mWebView.setLongClickable(false);
            } catch (Exception ex) {
                Logger.log(TAG, ex);
            }

            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    /**
     * Updates VIEW(JSON) based on tags parsing from object
     */
    public final void showTags(String jsonData) {
        try {
            JsonArray tags = new JsonParser().parse(jsonData).getAsJsonArray();
            // This local list shadows the tagList field, so the field keeps the intent's JSON
            // string.
            ArrayList<Tag> tagList = new ArrayList<>();
            for (int i = 0; i < tags.size(); i++) {
                Tag tag = new Tag();
                // Each array element must be a JSON object; an element that is not one throws, and
                // the catch below drops the whole list.
                tag.dataSetter(tags.get(i).getAsJsonObject());
                tagList.add(tag);
                // Check tag has child or not
                String children = tag.getmChildren();
                // Null or empty children are treated as "[]" so the parse below does not fail.
                // Example: "" becomes "[]", size 0, and the tag is a leaf; "[{...}]" has size 1,
                // and the tag is not a leaf.
                if (TextUtils.isEmpty(children))
                    children = "[]";
                JsonArray childrenTag = new JsonParser().parse(children).getAsJsonArray();
                if (childrenTag.size() <= 0) {
                    tag.setLastElement(true);
                    // Will retrieve file data from database
                    Cursor cursor = getContentResolver().query(AttemptsContract.CONTENT_URI, null,
                            "_moduleid=? AND _tagid=?",
                            new String[]{moduleId, tag.getmTagId()}, null);
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            ArrayList<Universal> list = Universal.retrieveFromDatabase(cursor);
                            if (list.size() > 0)
                                tag.setUniversal(list.get(0));
                        }
                        // The cursor is closed whether or not it had rows, but only when the query
                        // returned one.
                        cursor.close();
                    }
                } else
                    tag.setLastElement(false);
            }

            // setTags is reached only if every element parsed; any exception skips both setTags
            // and the empty-state update and is only logged.
            adapter.setTags(tagList);
            updateEmptyState(tagList.size());
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    /**
     * Open a tag for children data & if children are exhausted, then shows content(Documents) related to that tag
     */
    public void openTag(Tag tag) {
        // Same empty-to-"[]" rule as showTags. This method has no try, so a malformed children
        // string throws to the caller.
        String subTags = tag.getmChildren();
        if (TextUtils.isEmpty(subTags))
            subTags = "[]";
        JsonArray subTagArray = new JsonParser().parse(subTags).getAsJsonArray();
        // A tag with children opens a new instance of this screen as a child level, with the same
        // title and moduleId and the children array as TagList.
        if (subTagArray.size() > 0) { // Can open
            Intent intent = new Intent(this, ProductLibraryActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("moduleId", moduleId);
            intent.putExtra("isFromRoot", false);
            intent.putExtra("TagList", subTagArray.toString());
            startActivity(intent);
        } else {     // No children: show documents
            // A leaf needs both attached content and at least one file; otherwise a toast is shown
            // and the early return also skips the forward animation.
            Universal content = tag.getUniversal();
            if (content == null) {
                Toast.makeText(this, "Content not found.", Toast.LENGTH_SHORT).show();
                return;
            }
            if (content.getmArrayListFileInfo().size() <= 0) {
                Toast.makeText(this, "File/s not found.", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(this, ProductLibraryDocumentsActivity.class);
            intent.putExtra("universal_object", content);
            startActivity(intent);
        }
        // Runs after either startActivity call above.
        ActivityNavigator.animateForward(this);
    }

    /**
     * Request to unlock a tag(s) for reading
     */
    public void requestUnlock(Universal content) {
        try {
            // When offline, only the string-resource toast is shown; when online with null
            // content, only the re-visit toast is shown.
            if (AppUtils.isNetworkAvailable()) {
                if (content != null) {
                    JsonObject parameters = new JsonObject();
                    // The request body carries the stored employee id and the content's broadcast
                    // and module ids.
                    parameters.addProperty("EmployeeID", ApplicationLoader.getInstance().getPreferences().getEmployeeId());
                    parameters.addProperty("ContentID", content.getBroadcastID());
                    parameters.addProperty("ModuleID", content.getModuleID());
                    BroadcastManager.getInstance().sendRequest(this, 1, "https://library.example/api/product-library/unlock-content", parameters.toString(), true, "Requesting...", new ResponseListener() {
                        @Override
                        public void onFailureResponse(String response) {
                            Toast.makeText(ProductLibraryActivity.this, "Please try again.", Toast.LENGTH_SHORT).show();
                            ContentValues values = new ContentValues();
                            values.put("_moduleid", content.getModuleID());
                            values.put("_broadcastid", content.getBroadcastID());
                            values.put("_isapproved", content.getIsApproved());
                            MediaUniversalRepository.getInstance().upsertUniversal(ProductLibraryActivity.this, getContentResolver(), AttemptsContract.CONTENT_URI, values, false, "", null);
                        }

                        @Override
                        public void onSuccessResponse(String response) {
                            // Success writes the same three values as the failure path, without a
                            // toast.
                            ContentValues values = new ContentValues();
                            values.put("_moduleid", content.getModuleID());
                            values.put("_broadcastid", content.getBroadcastID());
                            values.put("_isapproved", content.getIsApproved());
                            MediaUniversalRepository.getInstance().upsertUniversal(ProductLibraryActivity.this, getContentResolver(), AttemptsContract.CONTENT_URI, values, false, "", null);
                        }
                    });
                } else
                    Toast.makeText(this, "Please re-visit section in sometime.", Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(this, getString(2131755627), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    /**
     * Save tag selection data for tracking purpose
     */
    public void trackTagSelection(String tagId, String title) {
        try {
            // Records this module and tag for reporting first; the analytics event with the tag
            // title and module name is sent only when the analytics singleton exists.
            TagReporting.getInstance().saveDataForReporting(moduleId, tagId);
            if (MixPanel.getInstance() != null)
                MixPanel.getInstance().actionPerformed("Tag Selected", null, null, title, null, null, null, null, null, null, null, null, null, AppUtils.getModuleName(moduleId), null);
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    /**
     * Refresh tags from server
     */
    public final void refreshTags(final boolean isLoadTags) {
        try {
            // Delete previously cached documents
            getContentResolver().delete(AttemptsContract.CONTENT_URI, "_type=?", new String[]{"ExtendedProductPortfolio".toLowerCase()});
            // Loads this module's broadcasts with a "Refreshing..." progress message; the listener
            // runs when the load completes.
            BroadcastManager.getInstance().loadBroadcasts(this, moduleId, "", "0", "", "", true, "", "", true, "Refreshing...", new CompletionListener() {
                @Override
                public void onCompleteAction(ArrayList<Universal> arrayList, int i, int i1, boolean b) {
                    // The sync-completed hook runs on every completion; the list is re-read from
                    // the cached preferences JSON only when isLoadTags is true.
                    AppUtils.onSyncCompleted();
                    if (isLoadTags)
                        loadCachedTagsOf(ProductLibraryActivity.this);
                }
            }, true);
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    /**
     * Static forwarder used by the refresh completion callback.
     */
    public static void loadCachedTagsOf(ProductLibraryActivity activity) {
        activity.loadCachedTags();
    }

    /**
     * Static forwarder used by the unlock button listener.
     */
    public static void refreshTagsOf(ProductLibraryActivity activity, boolean isLoadTags) {
        activity.refreshTags(isLoadTags);
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the screen finishes and plays the reverse transition.
        super.onBackPressed();
        finish();
        ActivityNavigator.animateBack(this);
    }

}
