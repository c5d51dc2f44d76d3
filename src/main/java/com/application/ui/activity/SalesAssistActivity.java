/*
 * Shows one level of a module's tag tree as a list, reading tag rows from a local content provider
 * and refreshing them from a server. onCreate binds views, reads intent extras and queries the
 * cached tags for the current parent; on the root screen with nothing cached it starts a network
 * fetch. parseResponse rewrites the tag, content and file tables for the module, and
 * loadCachedItems re-reads the tags into the shared products list that ProductAdapter draws.
 * Tapping a row opens a deeper level of this same screen when the tag has child tags; otherwise it
 * opens a content list or a single detail screen. Swipe-to-refresh re-fetches quietly, and only
 * when rows are already shown and the network is available.
 */
package com.application.ui.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.application.R;
import com.application.beans.SalesAssistProduct;
import com.application.ui.view.ObservableRecyclerView;
import com.application.ui.view.ProgressWheel;
import com.application.ui.view.WrapLinearLayoutManager;
import com.application.utils.ApplicationLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ActivityNavigator;
import unnamed.AdsHelper;
import unnamed.ApiCacheContract;
import unnamed.ApiRequestTask;
import unnamed.AnalyticsTracker;
import unnamed.AppUtils;
import unnamed.BaseActivity2;
import unnamed.HorizontalListDivider;
import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;
import unnamed.ListDivider;
import unnamed.ListItemAnimator;
import unnamed.Logger;
import unnamed.SalesAssistContract;
import unnamed.SalesAssistFileContract;
import unnamed.SalesAssistTagContract;

/**
 * Screen state lives in public fields filled during onCreate. Each setup method catches and logs
 * its own exceptions, so a failure in one step does not stop the later steps, which then run with
 * whatever fields were already set.
 */
public class SalesAssistActivity extends BaseActivity2 {
    public static final String TAG = SalesAssistActivity.class.getSimpleName();
    public Toolbar toolbar;
    public AppCompatTextView titleText;
    public AppCompatTextView categoryText;
    public ImageView backButton;
    public String title;
    public Intent intent;
    public ObservableRecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;
    public ProgressWheel progressWheel;
    public WrapLinearLayoutManager layoutManager;
    /**
     * Shared with ProductAdapter, which reads it directly. readProductsFromCursor clears and
     * refills this same list, so the adapter sees the new rows once it is notified.
     */
    public ArrayList<SalesAssistProduct> products;
    /**
     * Created once by setupAdapter on the first non-empty load; later loads only notify it.
     */
    public ProductAdapter adapter;
    public Context context;
    /**
     * Tag id whose children are listed. It is read only when not at the root, so it stays null on
     * root screens, which query parent id 0 instead.
     */
    public String parentId;
    /**
     * Marks the top of the tag tree. Root screens query tags with parent id 0, show the search
     * item and may start the first fetch. The value comes from the isFromRoot extra, which
     * defaults to true when absent.
     */
    public boolean isFromRoot = false;
    public String moduleId;
    /**
     * Lets an empty root result start at most one automatic fetch per activity instance. The
     * non-silent fetch calls loadCachedItems again after parsing; without this flag, an empty
     * server result would start another fetch each time.
     */
    private boolean initialFetchRequested = false;

    /**
     * Replaced in readIntentExtras by the category extra or, when that is empty, by the module
     * title.
     */
    public String category1 = AppUtils.getCategoryLabel("salesAssist");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.act_in_sales_assist);

            // Order matters. bindViews must run before readIntentExtras, which writes into the
            // title and category views. readIntentExtras must run before setupRecyclerView, whose
            // loadCachedItems query depends on isFromRoot, parentId and moduleId.
            onContentViewSet();
            bindViews();
            readIntentExtras();
            setupRecyclerView();
            setupListeners();
            applyToolbarTheme();

            if (isFromRoot) {
                // On a root screen that already shows cached rows, refresh them quietly from the
                // server. With no rows, loadCachedItems has already started a visible fetch, and
                // reloadIfLoaded just stops the spinner.
                reloadIfLoaded();
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    public final void readIntentExtras() {
        try {
            intent = getIntent();
            title = intent.getStringExtra("title");
            category1 = intent.getStringExtra("category");
            moduleId = intent.getStringExtra("moduleId");

            // An empty or missing category extra falls back to the module title for moduleId.
            if (TextUtils.isEmpty(category1)) {
                category1 = AppUtils.getModuleTitle("ProductPortfolio",moduleId);
            }

            // Defaults to true, so an intent without this extra is treated as the root level and
            // parentId stays null.
            isFromRoot = intent.getBooleanExtra("isFromRoot", true);
            if (!isFromRoot) {
                parentId = intent.getStringExtra("id");
            }

            // A missing title falls back to the module title, the same value used for the category
            // fallback.
            if (TextUtils.isEmpty(title)) {
                title = AppUtils.getModuleTitle("ProductPortfolio",moduleId);
            }

            categoryText.setText(category1);
            titleText.setText(title);

            onExtrasLoaded();
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    public final void bindViews() {
        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            categoryText = (AppCompatTextView) findViewById(R.id.text_category);
            backButton = (ImageView) findViewById(R.id.btn_back);
            titleText = (AppCompatTextView) findViewById(R.id.text_title);
            // This text is replaced by readIntentExtras, which runs next and sets the final title.
            titleText.setText(AppUtils.getModuleTitle("ProductPortfolio",moduleId));

            // Makes the toolbar the action bar, so the menu from onCreateOptionsMenu and the home
            // item appear in it.
            setSupportActionBar(toolbar);
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    public final void setupRecyclerView() {
        try {
            FrameLayout frameLayout = findViewById(R.id.frame_layout_sales_assist_act);
            refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
            recyclerView = (ObservableRecyclerView) findViewById(R.id.recycler_view_common);
            progressWheel = (ProgressWheel) findViewById(R.id.progressWheel);

            // Kept in a field for the layout manager and other callers that need a Context.
            context = this;

            layoutManager = new WrapLinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);

            // Fills the list from the provider right away. On a root screen with no cached tags,
            // this call also starts the first network fetch.
            loadCachedItems();
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    /**
     * Attaches the adapter, item animator and divider decoration only on the first call, because a
     * second addItemDecoration would add a second divider decoration. Later calls just tell the
     * existing adapter its data changed. Either way, the list replaces the progress wheel.
     */
    public final void setupAdapter() {
        try {
            if (adapter == null) {
                adapter = new ProductAdapter();
                recyclerView.setItemAnimator(new ListItemAnimator());
                recyclerView.setHasFixedSize(false);
                recyclerView.setAdapter(adapter);
                // The divider color comes from AppUtils, with margins of 48 on each side.
                // setVisibilityRule(adapter) lets ProductAdapter.isDividerHidden decide row by
                // row.
                recyclerView.addItemDecoration(new HorizontalListDivider.Builder(this).setColor(AppUtils.getDividerColor()).setSizeRes(2131165583).setMargins(48, 48).setVisibilityRule(adapter).build());
            } else {
                adapter.notifyDataSetChanged();
            }

            recyclerView.setVisibility(View.VISIBLE);
            progressWheel.setVisibility(View.GONE);

        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    public final void applyRefreshColors() {
        try {
            // The refresh spinner cycles through these five colors in order.
            refreshLayout.setColorSchemeColors(Color.parseColor("#FD3F1F"),
                    Color.parseColor("#FFCD00"), Color.parseColor("#8F46AD"),
                    Color.parseColor("#02B86B"), Color.parseColor("#008CED"));
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    public final void setRefreshListener() {
        try {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    try {
                        // A pull with no loaded rows or no network only stops the spinner, through
                        // reloadIfLoaded.
                        reloadIfLoaded();
                    } catch (Exception e) {
                        Logger.e(getTag(), e);
                    }
                }
            });
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    public final void setupListeners() {
        try {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same exit as onBackPressed and the home item: finish, then the back
                    // transition.
                    finish();
                    ActivityNavigator.animateBack(SalesAssistActivity.this);
                }
            });

            applyRefreshColors();
            setRefreshListener();
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    /**
     * Queries the tag rows whose parent is 0 on the root screen, or parentId otherwise, limited to
     * this module and ordered by priority and then tag id. It copies them into products and shows
     * the list. Returns true only when at least one product was read. An empty result, an
     * exception, or rows that produced no products return false. The cursor is closed on each
     * normal return.
     */
    public final boolean loadCachedItems() {
        try {
            Cursor cursor = null;

            if (isFromRoot) {
                // Root tags are stored with parent id 0, because parseResponse maps a JSON
                // ParentTagID of "null" to "0". For example, moduleId 7 queries parent "0" and
                // module "7".
                cursor = getContentResolver().query(SalesAssistTagContract.CONTENT_URI, null, "_sales_assist_tag_parent_id=? AND _sales_assist_tag_module_id=?",
                        new String[]{String.valueOf(0), moduleId},
                        "_sales_assist_tag_priority ASC, _sales_assist_tag_id ASC");
            } else {
                cursor = getContentResolver().query(SalesAssistTagContract.CONTENT_URI, null, "_sales_assist_tag_parent_id=? AND _sales_assist_tag_module_id=?",
                        new String[]{parentId, moduleId},
                        "_sales_assist_tag_priority ASC, _sales_assist_tag_id ASC");
            }
            if (cursor != null && cursor.getCount() > 0) {
                readProductsFromCursor(cursor);
                // readProductsFromCursor catches its own errors, so the list can still be empty
                // here even though the cursor had rows.
                if (products.size() > 0) {
                    setupAdapter();
                    if (cursor != null) {
                        cursor.close();
                    }
                    return true;
                } else {
                    if (cursor != null) {
                        cursor.close();
                    }
                    return false;
                }

            } else {
                if (cursor != null) {
                    cursor.close();
                }
                // Only the root level fetches from the server on its own. A child level with no
                // rows just stays empty, because the whole tree, children included, is stored from
                // the root fetch.
                if (isFromRoot && !initialFetchRequested) {
                    initialFetchRequested = true;
                    fetchContent(false);
                }
                return false;
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
            return false;
        }

    }

    /**
     * Entry point for swipe-to-refresh and for the root screen's start-up refresh.
     * fetchContent(true) keeps the current list on screen and only re-reads it when the server
     * JSON differs from the cached copy.
     */
    public final void reloadIfLoaded() {
        try {
            if (products != null && products.size() > 0 && AppUtils.isNetworkAvailable()) {
                fetchContent(true);
            } else {
                refreshLayout.setRefreshing(false);
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    /**
     * Posts to a Handler made on the calling thread, so the notification runs after the current
     * message; that thread needs a Looper. With remove true: an index other than -1 calls
     * notifyItemChanged(index), and -1 refreshes all rows. With remove false: an index of at least
     * 1 calls notifyItemRemoved(index), index 0 does nothing, and -1 refreshes all rows when any
     * exist.
     */
    public final void notifyAdapterChange(final int index, final boolean remove) {
        try {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (index != -1 && remove) {
                            if (recyclerView.getAdapter().getItemCount() >= index) {
                                recyclerView.getAdapter().notifyItemChanged(index);
                            }
                        } else if (index == -1 && remove) {
                            recyclerView.getAdapter().notifyItemRangeChanged(0, adapter.getItemCount());
                        } else if (index != -1 && !remove) {
                            if (recyclerView.getAdapter().getItemCount() >= index && index > 0) {
                                recyclerView.getAdapter().notifyItemRemoved(index);
                            }
                        } else if (adapter.getItemCount() <= 0) {
                            return;
                        } else {
                            recyclerView.getAdapter().notifyItemRangeChanged(0, adapter.getItemCount());
                        }
                    } catch (Exception e) {
                        Logger.e(getTag(), e);
                    }
                }
            });
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    /**
     * The cursor must hold at least one row, because the loop moves to the first row and reads
     * before any check; callers test getCount() first. Each row becomes one SalesAssistProduct
     * appended in cursor order, so the list keeps the query's priority ordering.
     */
    public final void readProductsFromCursor(Cursor cursor) {
        try {
            int colId = cursor.getColumnIndex("_sales_assist_tag_id");
            int colTitle = cursor.getColumnIndex("_sales_assist_tag_name");
            int colPriority = cursor.getColumnIndex("_sales_assist_tag_priority");
            int colFileLink = cursor.getColumnIndex("_sales_assist_tag_file_link");
            int colFilePath = cursor.getColumnIndex("_sales_assist_tag_file_path");

            // The existing list is cleared in place rather than replaced, because the adapter
            // holds no copy and reads this field on every bind.
            if (products == null) {
                products = new ArrayList<>();
            } else {
                products.clear();
            }
            SalesAssistProduct product;

            cursor.moveToFirst();
            do {
                product = new SalesAssistProduct();
                product.setmTagId(cursor.getString(colId));
                product.setmTagName(cursor.getString(colTitle));
                product.setmFilePath(cursor.getString(colFilePath));
                product.setmFileLink(cursor.getString(colFileLink));
                product.setmPriority(cursor.getString(colPriority));

                products.add(product);
            } while (cursor.moveToNext());
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    /**
     * Inserts every tag object in the array, then descends into its Children array depth first, so
     * a parent row is inserted before its descendants. A missing Children key throws inside the
     * inner try, which ends that branch silently. An error in one object's own fields is logged
     * and leaves the loop, skipping its later siblings in this array.
     */
    public final void saveTagsRecursively(JSONArray childrenArray) {
        try {
            for (int i = 0; i < childrenArray.length(); i++) {
                JSONObject object = childrenArray.getJSONObject(i);

                ContentValues values = new ContentValues();
                values.put("_sales_assist_tag_id", object.getString("TagID"));
                values.put("_sales_assist_module_id", object.getString("ModuleID"));
                values.put("_sales_assist_tag_name", object.getString("TagName"));
                values.put("_sales_assist_tag_priority", object.getString("Priority"));
                // A ParentTagID of "null" is stored as "0", the parent id that the root-level
                // query looks for.
                values.put("_sales_assist_tag_parent_id", object.getString("ParentTagID").equalsIgnoreCase("null") ? "0" : object.getString("ParentTagID"));
                // The icon URL is stored as the link. The local cache path is built from the file
                // name in that URL. bindItem loads from this path when the file exists and
                // downloads from the link otherwise.
                values.put("_sales_assist_tag_file_link", object.getJSONObject("IconID").getString("IconRemoteURL"));
                values.put("_sales_assist_tag_file_path", AppUtils.getFilePath(0, false, AppUtils.getFileName(object.getJSONObject("IconID").getString("IconRemoteURL"))));
                // Every query in this class filters on this column, which holds the activity's
                // moduleId. The JSON ModuleID goes into a separate column.
                values.put("_sales_assist_tag_module_id", moduleId);

                getContentResolver().insert(SalesAssistTagContract.CONTENT_URI, values);

                try {
                    saveTagsRecursively(object.getJSONArray("Children"));
                } catch (Exception e) {
                    //Exception intentionally left blank
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    @Override
    public boolean onPrepareOptionsPanel(View view, Menu menu) {

        try {
            // Search is offered only on the root screen.
            if (isFromRoot)
                menu.findItem(R.id.menu_item_search).setVisible(true);
            else
                menu.findItem(R.id.menu_item_search).setVisible(false);
        } catch (Exception e) {
            Logger.e(TAG, e);
        }

        return super.onPrepareOptionsPanel(view, menu);
    }

    /**
     * Does nothing without network. A non-silent fetch hides the list behind the progress wheel. A
     * silent fetch (pull-to-refresh, or the root start-up with rows shown) keeps the list visible.
     * The request URL ends with moduleId and the current user id.
     */
    public final void fetchContent(final boolean silent) {
        try {
            if (AppUtils.isNetworkAvailable()) {

                if (!silent) {
                    progressWheel.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
                final String url = "https://portal.example/api/broadcast/posts/" + moduleId + "/" + ApplicationLoader.getInstance().getPreferences().getUserId();
                //get data from server
                ApiRequestTask apiRequestTask = new ApiRequestTask(this, false, getResources().getString(R.string.loadingText), null, url, 0, TAG);

                // Uses the thread pool executor when ActivityNavigator reports it is supported, so
                // this request does not wait behind other AsyncTasks on the default serial
                // executor. Otherwise it uses plain execute.
                if (ActivityNavigator.isExecutorSupported()) {
                    apiRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
                } else {
                    apiRequestTask.execute();
                }

                apiRequestTask.setOnResponseListener(new ApiRequestTask.ResponseCallback() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            if (AppUtils.isValidResponse(result)) {
                                // parseResponse runs for every valid response, silent or not, so
                                // the tag tables are rewritten before the cache comparison below.
                                // That comparison only decides whether to update the cached JSON,
                                // show a message and re-read the list.
                                parseResponse(result);

                                if (!silent) {
                                    // Re-reads the freshly written tag rows into the list. Content
                                    // and file rows are written in the task that parseResponse
                                    // posts to AppUtils.taskQueue, not within this call.
                                    loadCachedItems();
                                    ContentValues values = new ContentValues();
                                    values.put("_json", result);
                                    // The cache key is built from moduleId; for example, moduleId
                                    // 12 gives ProductPortfolio_12. The silent branch later
                                    // compares against this row.
                                    values.put("_tag", "ProductPortfolio_"+moduleId);
                                    values.put("_timeStamp", System.currentTimeMillis());
                                    getContentResolver().insert(ApiCacheContract.CONTENT_URI, values);
                                    progressWheel.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                } else if (silent) {
                                    // Compares the new JSON with the cached copy for this module,
                                    // ignoring case. Only a difference updates the cached row,
                                    // shows "Content Refreshed!" and re-reads the list. With no
                                    // cached row, or an empty cached JSON, none of that happens.
                                    Cursor cursor = getContentResolver().query(ApiCacheContract.CONTENT_URI, null, "_tag=?", new String[]{String.valueOf("ProductPortfolio_"+moduleId)}, null);
                                    if (cursor != null && cursor.getCount() > 0) {
                                        cursor.moveToFirst();
                                        if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("_json")))) {
                                            if (!result.equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("_json")))) {
                                                //content is different than previous
                                                ContentValues values = new ContentValues();
                                                values.put("_json", result);
                                                values.put("_tag", "ProductPortfolio_"+moduleId);
                                                values.put("_timeStamp", System.currentTimeMillis());
                                                getContentResolver().update(ApiCacheContract.CONTENT_URI, values, "_tag=?", new String[]{"ProductPortfolio_"+moduleId});

                                                ActivityNavigator.showMessage(SalesAssistActivity.this, "Content Refreshed!");

                                                loadCachedItems();
                                            }
                                        }
                                    }

                                    if (cursor != null)
                                        cursor.close();
                                }
                            }
                            // Any message carried in the response is shown, whether or not the
                            // response was valid.
                            if (!TextUtils.isEmpty(AppUtils.getResponseMessage(result))) {
                                ActivityNavigator.showMessage(SalesAssistActivity.this, AppUtils.getResponseMessage(result));
                            }

                            // Once a response has been handled, the list is restored and the
                            // refresh spinner stops. This also covers the invalid-response and
                            // unchanged silent paths.
                            progressWheel.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            refreshLayout.setRefreshing(false);

                        } catch (Exception e) {
                            Logger.e(getTag(), e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    /**
     * Returns true when at least one tag row in this module names id as its parent. openItem uses
     * this to choose between opening another tag level and opening content. Any error returns
     * false, which sends openItem down the content path.
     */
    public final boolean queryHasChildren(String id) {
        try {
            Cursor cursor = getContentResolver().query(SalesAssistTagContract.CONTENT_URI, null, "_sales_assist_tag_parent_id=? AND _sales_assist_tag_module_id=?",
                    new String[]{id, moduleId}, "_sales_assist_tag_priority ASC, _sales_assist_tag_id ASC");

            boolean hasChildren = false;

            if (cursor != null && cursor.getCount() > 0)
                hasChildren = true;
            else
                hasChildren = false;
            if (cursor != null) {
                cursor.close();
            }
            return hasChildren;
        } catch (Exception e) {
            Logger.e(TAG, e);
        }

        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Reports the screen view under a fixed name on each resume.
            AnalyticsTracker.trackScreen("SalesAssist List", this);
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    /**
     * Binds products to row_product_portfolio rows with a single view type, and also serves as the
     * divider visibility rule. It reads the activity's products list directly, so products must be
     * non-null before it is attached. setupAdapter is only reached after readProductsFromCursor
     * has created the list.
     */
    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ListDivider.VisibilityRule {
        public final String logTag = ProductAdapter.class.getSimpleName();
        public LayoutInflater inflater;

        public ProductAdapter() {
            inflater = LayoutInflater.from(SalesAssistActivity.this);
        }

        /**
         * Every position uses view type 0.
         */
        public int getItemType(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            return products.size();
        }

        @Override
        public int getItemViewType(int position) {
            return getItemType(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ProductViewHolder(inflater.inflate(R.layout.row_product_portfolio, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ProductViewHolder) {
                bindItem(holder, position);
            }
        }

        @Override
        public boolean isDividerHidden(int position, RecyclerView recyclerView) {
            return false;
        }

        /**
         * Sets the title and click handler, then shows the icon. If the local file already exists,
         * the icon is read from it. Otherwise Picasso downloads it from the remote link, and the
         * bitmap is saved to the local path so later binds read the file instead.
         */
        public final void bindItem(final RecyclerView.ViewHolder holder, final int position) {
            try {
                ((ProductViewHolder)holder).titleView.setText(products.get(position).getmTagName());

                //Call on click
                ((ProductViewHolder)holder).container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the position captured at bind time to index into products.
                        openItem(position);
                    }
                });

                // Tagging the image view with the expected path lets the asynchronous callback
                // detect that a recycled holder now shows another row, and skip the stale image.
                final String mFilePath = products.get(position).getmFilePath();
                ((ProductViewHolder)holder).thumbView.setTag(mFilePath);

                Logger.d(logTag, "mFile Path : " + mFilePath);

                if (AppUtils.fileExists(mFilePath)) {
                    ((ProductViewHolder)holder).thumbView.setImageURI(Uri.parse(mFilePath));
                    ((ProductViewHolder)holder).progressView.setVisibility(View.GONE);
                    ((ProductViewHolder)holder).thumbView.setVisibility(View.VISIBLE);
                } else {
                    Logger.d(logTag, "mDownloading Link : " + products.get(position).getmFileLink());

                    Picasso.get().load(products.get(position).getmFileLink()).into(new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadSource) {
                            try {
                                // The bitmap is saved before the tag check, so the file is cached
                                // even when the view has moved on to another row.
                                AppUtils.saveBitmap(bitmap, mFilePath);
                                if (!TextUtils.equals(mFilePath, (String) ((ProductViewHolder)holder).thumbView.getTag())) {
                                    return;
                                }
                                ((ProductViewHolder)holder).thumbView.setImageBitmap(bitmap);
                                ((ProductViewHolder)holder).progressView.setVisibility(View.GONE);
                                ((ProductViewHolder)holder).thumbView.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onPrepareLoad(Drawable drawable) {
                            ((ProductViewHolder)holder).progressView.setVisibility(View.VISIBLE);
                            ((ProductViewHolder)holder).thumbView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable drawable) {
                            try {
                                ((ProductViewHolder)holder).thumbView.setImageResource(R.drawable.ic_product_thumb);
                                ((ProductViewHolder)holder).progressView.setVisibility(View.GONE);
                                ((ProductViewHolder)holder).thumbView.setVisibility(View.VISIBLE);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                Logger.e(logTag, e);
            }
        }

        /**
         * Chooses the next screen for a tapped tag. A tag with child tags opens another level of
         * this activity. Otherwise the tag's content rows decide: more than one opens
         * SalesAssistProductActivity with the tag id; exactly one opens
         * SalesAssistFullDetailActivity with that content's id; none shows "No content found!"
         * with no transition. For example, a leaf tag with 3 content rows opens the product list.
         */
        public final void openItem(final int position1) {
            try {
                boolean hasSubProductList = queryHasChildren(products.get(position1).getmTagId());

                boolean launchProductList = false;

                if (hasSubProductList) {
                    //launch again product portfolio
                    Intent intent = new Intent(SalesAssistActivity.this, SalesAssistActivity.class);
                    // The child level receives the tapped tag's id as its parentId and lists that
                    // tag's children.
                    intent.putExtra("isFromRoot", false);
                    intent.putExtra("id", products.get(position1).getmTagId());
                    intent.putExtra("title", products.get(position1).getmTagName());
                    intent.putExtra("moduleId", moduleId);
                    startActivity(intent);
                } else {
                    //check for product list
                    Cursor cursor = getContentResolver().query(SalesAssistContract.CONTENT_URI, null, "_sales_assist_tag_id=?", new String[]{products.get(position1).getmTagId()}, "_sales_assist_tag_id ASC");
                    Intent intent = null;

                    if (cursor != null && cursor.getCount() > 1) {
                        launchProductList = true;
                        intent = new Intent(SalesAssistActivity.this, SalesAssistProductActivity.class);
                        intent.putExtra("id", products.get(position1).getmTagId());
                    } else if (cursor != null && cursor.getCount() > 0) {
                        //open Product Details
                        intent = new Intent(SalesAssistActivity.this, SalesAssistFullDetailActivity.class);
                        //get the product id
                        Cursor c = getContentResolver().query(SalesAssistContract.CONTENT_URI, null, "_sales_assist_tag_id=?", new String[]{products.get(position1).getmTagId()}, null);
                        if (c != null && c.getCount() > 0) {
                            c.moveToFirst();
                            intent.putExtra("id", c.getString(c.getColumnIndex("_sales_assist_id")));
                        }
                        if (c != null) {
                            c.close();
                        }
                    }

                    if (cursor != null) {
                        cursor.close();
                    }

                    if (intent != null) {
                        intent.putExtra("title", products.get(position1).getmTagName());
                        // The next screen's category is this screen's category1, except for the
                        // product list, which receives this screen's title instead. The title
                        // extra is the same in both cases.
                        intent.putExtra("category", category1);
                        intent.putExtra("moduleId", moduleId);
                        if (launchProductList) {
                            intent.putExtra("title", products.get(position1).getmTagName());
                            intent.putExtra("category", title);
                        }
                        startActivity(intent);
                    } else {
                        ActivityNavigator.showMessage(SalesAssistActivity.this, "No content found!");
                        return;
                    }
                }
                // Forward transition for both the child-level and the content paths. The
                // no-content path returns before reaching it.
                ActivityNavigator.animateForward(SalesAssistActivity.this);
            } catch (Exception e) {
                Logger.e(logTag, e);
            }
        }

        /**
         * Holds the row's container, title, thumbnail and progress wheel, each looked up once per
         * inflated row.
         */
        public class ProductViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout container;
            public AppCompatTextView titleView;
            public ImageView thumbView;
            public ProgressWheel progressView;

            public ProductViewHolder(View itemView) {
                super(itemView);
                ProductViewHolder.this.titleView = (AppCompatTextView) itemView.findViewById(2131297919);
                ProductViewHolder.this.thumbView = (ImageView) itemView.findViewById(R.id.img_thumb);
                ProductViewHolder.this.progressView = itemView.findViewById(R.id.progressWheel1);
                ProductViewHolder.this.container = (LinearLayout) itemView.findViewById(R.id.container);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, ends with the same finish and back transition as the
        // toolbar back button and the home item.
        super.onBackPressed();
        try {
            finish();
            ActivityNavigator.animateBack(this);
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    /**
     * Static accessor used by the anonymous callbacks to log under the activity's tag.
     */
    public static String getTag() {
        return TAG;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_searchable, menu);
        // Returning true shows the inflated menu; onPrepareOptionsPanel then hides search below
        // the root.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home item closes the screen the same way as the back button.
        if (id == android.R.id.home) {
            finish();
            ActivityNavigator.animateBack(this);
            return true;
        } else if (id == R.id.menu_item_search) {
            // Search is scoped to this module: category salesAssist, moduleFilter true, and the
            // current moduleId.
            Intent searchIntent = new Intent(this, SearchActivity.class);
            searchIntent.putExtra("category", "salesAssist");
            searchIntent.putExtra("moduleFilter", true);
            searchIntent.putExtra("moduleId", moduleId);
            startActivity(searchIntent);
            ActivityNavigator.animateForward(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes a server response into three provider tables for moduleId. The tag tree under
     * meta.Tags is written within this call: existing tag rows for the module are deleted, then
     * each top-level tag and its children are inserted, with deeper levels going through
     * saveTagsRecursively. The data array of content items and their files is written in a task
     * posted to AppUtils.taskQueue. Invalid responses are ignored.
     */
    public void parseResponse(String result) {
        try {
            if (!AppUtils.isValidResponse(result))
                return;
            final JSONObject rootObj = new JSONObject(result);

            try {
                JSONObject metaObj = rootObj.getJSONObject("meta");
                JSONArray tagArray = metaObj.getJSONArray("Tags");

                // Only this moduleId's tag rows are removed. A failure inside one top-level tag's
                // own fields skips all later top-level tags.
                getContentResolver().delete(SalesAssistTagContract.CONTENT_URI, "_sales_assist_tag_module_id=?", new String[]{moduleId});

                for (int i = 0; i < tagArray.length(); i++) {
                    JSONObject object = tagArray.getJSONObject(i);

                    ContentValues values = new ContentValues();
                    values.put("_sales_assist_tag_id", object.getString("TagID"));
                    values.put("_sales_assist_module_id", object.getString("ModuleID"));
                    values.put("_sales_assist_tag_name", object.getString("TagName"));
                    values.put("_sales_assist_tag_priority", object.getString("Priority"));
                    values.put("_sales_assist_tag_parent_id", object.getString("ParentTagID").equalsIgnoreCase("null") ? "0" : object.getString("ParentTagID"));
                    values.put("_sales_assist_tag_file_link", object.getJSONObject("IconID").getString("IconRemoteURL"));
                    values.put("_sales_assist_tag_file_path", AppUtils.getFilePath(0, false, AppUtils.getFileName(object.getJSONObject("IconID").getString("IconRemoteURL"))));
                    values.put("_sales_assist_tag_module_id", moduleId);

                    getContentResolver().insert(SalesAssistTagContract.CONTENT_URI, values);

                    try {
                        // String concatenation turns a JSON null into "null", so an explicit null
                        // or an empty value skips the children, while a missing key throws and is
                        // logged. An error in one child skips the rest of this tag's children, but
                        // the next top-level tag is still processed.
                        String childStr = object.get("Children") + "";
                        if (!TextUtils.isEmpty(childStr) && !childStr.equalsIgnoreCase("null")) {
                            JSONArray childrenArray = object.getJSONArray("Children");
                            for (int i1 = 0; i1 < childrenArray.length(); i1++) {
                                JSONObject object1 = childrenArray.getJSONObject(i1);

                                values = new ContentValues();
                                values.put("_sales_assist_tag_id", object1.getString("TagID"));
                                values.put("_sales_assist_module_id", object1.getString("ModuleID"));
                                values.put("_sales_assist_tag_name", object1.getString("TagName"));
                                values.put("_sales_assist_tag_priority", object1.getString("Priority"));
                                values.put("_sales_assist_tag_parent_id", object1.getString("ParentTagID").equalsIgnoreCase("null") ? "0" : object1.getString("ParentTagID"));
                                values.put("_sales_assist_tag_file_link", object1.getJSONObject("IconID").getString("IconRemoteURL"));
                                values.put("_sales_assist_tag_file_path", AppUtils.getFilePath(0, false, AppUtils.getFileName(object1.getJSONObject("IconID").getString("IconRemoteURL"))));
                                values.put("_sales_assist_tag_module_id", moduleId);

                                getContentResolver().insert(SalesAssistTagContract.CONTENT_URI, values);

                                try {
                                    // Grandchildren and deeper levels go through
                                    // saveTagsRecursively. A failure there is logged, and the loop
                                    // continues with the next child.
                                    String grandChild = "" + object1.get("Children");
                                    if (!grandChild.equalsIgnoreCase("") && !grandChild.equalsIgnoreCase("null")) {
                                        saveTagsRecursively(object1.getJSONArray("Children"));
                                    }
                                } catch (Exception e) {
                                    Logger.e(TAG, e);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger.e(TAG, e);
                    }
                }
            } catch (Exception e) {
                Logger.e(TAG, e);
            }

            // rootObj is final so that the posted task can read the parsed response later.
            AppUtils.taskQueue.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONArray dataArray;
                        try {
                            // A response without a data array leaves the existing content and file
                            // rows untouched, because the return comes before the deletes.
                            dataArray = rootObj.getJSONArray("data");
                        } catch (Exception e) {
                            Logger.e(getTag(), e);
                            return;
                        }

                        try {
                            // Both tables are cleared for this module before reinserting.
                            getContentResolver().delete(SalesAssistContract.CONTENT_URI, "_sales_assist_module_id=?", new String[]{moduleId});
                            getContentResolver().delete(SalesAssistFileContract.CONTENT_URI, "_sales_assist_file_module_id=?", new String[]{moduleId});
                            // Each content item's files are inserted before the item itself. A
                            // failure inside FileInfo is logged, and the content row is still
                            // inserted. A failure in the item's own fields stops all remaining
                            // items.
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject dataObject = dataArray.getJSONObject(i);

                                ContentValues values = new ContentValues();
                                values.put("_sales_assist_id", dataObject.getString("ContentID"));
                                values.put("_sales_assist_title", dataObject.getString("ContentTitle"));
                                values.put("_sales_assist_desc", dataObject.getString("ContentText"));
                                values.put("_sales_assist_tag_id", dataObject.getString("ParentTagID"));
                                values.put("_sales_assist_priority", (dataObject.getString("Priority")));
                                values.put("_sales_assist_module_id", moduleId);

                                try {
                                    String fileInfo = dataObject.get("FileInfo") + "";
                                    if (!TextUtils.isEmpty(fileInfo) && !fileInfo.equalsIgnoreCase("null")) {
                                        JSONArray fileInfoArray = dataObject.getJSONArray("FileInfo");
                                        for (int j = 0; j < fileInfoArray.length(); j++) {
                                            JSONObject fileObj = fileInfoArray.getJSONObject(j);

                                            ContentValues fileValues = new ContentValues();
                                            // Each file links to its content item through the
                                            // content id, stored in the file tag id column.
                                            fileValues.put("_sales_assist_file_tag_id", dataObject.getString("ContentID"));
                                            fileValues.put("_sales_assist_file_id", fileObj.getString("FileID"));
                                            fileValues.put("_sales_assist_file_type", fileObj.getString("Type"));
                                            fileValues.put("_sales_assist_file_link", fileObj.getString("RemoteURL"));
                                            fileValues.put("_sales_assist_file_thumb_file_link", fileObj.getString("ThumbnailURL"));
                                            fileValues.put("_sales_assist_file_size", fileObj.getString("Size"));
                                            fileValues.put("_sales_assist_file_name", fileObj.getString("Name"));
                                            fileValues.put("_sales_assist_file_is_shareable", fileObj.getString("IsShareable"));
                                            fileValues.put("_sales_assist_file_module_id", moduleId);
                                            // The type string picks the local storage location for
                                            // both the file and its thumbnail. Each is named by
                                            // AppUtils.getFileName of its own URL.
                                            int type = AppUtils.getFileType(fileObj.getString("Type"));
                                            fileValues.put("_sales_assist_file_path", AppUtils.getFilePath(type, false, AppUtils.getFileName(fileObj.getString("RemoteURL"))));
                                            fileValues.put("_sales_assist_file_thumb_file_path", AppUtils.getFilePath(type, false, AppUtils.getFileName(fileObj.getString("ThumbnailURL"))));
                                            fileValues.put("_sales_assist_file_meta", fileObj.getString("Name").equalsIgnoreCase("Video") ? fileObj.getString("Duration") : fileObj.getString("Duration"));

                                            getContentResolver().insert(SalesAssistFileContract.CONTENT_URI, fileValues);
                                        }
                                    }
                                } catch (Exception e) {
                                    Logger.e(getTag(), e);
                                }

                                getContentResolver().insert(SalesAssistContract.CONTENT_URI, values);
                            }
                        } catch (Exception e) {
                            Logger.e(getTag(), e);
                        }
                    } catch (Exception e) {
                        Logger.e(getTag(), e);
                    }
                }
            });
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    /**
     * Passes this activity and its toolbar to the AdsHelper singleton. It runs last in onCreate,
     * after bindViews has set the toolbar.
     */
    public final void applyToolbarTheme() {
        try {
            AdsHelper helper = AdsHelper.getInstance(this);
            helper.setup(this, this, toolbar);
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }
}
