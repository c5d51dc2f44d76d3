/*
 * Shows the products of one sales-assist tag and module as a tappable list read from a content
 * provider, or an empty-state message when nothing matches. onCreate binds the toolbar and views
 * before readIntentData, because that step writes the header text and then calls loadProducts.
 * loadProducts queries the table, parseCursor fills the shared products list, and showList or
 * showEmptyState decides which of the list, progress wheel and empty layout is visible. The inner
 * adapter reads the same products list. Tapping a row re-queries the table by tag id and, if rows
 * exist, opens the detail screen with that product's id, the title and the module id.
 */
package com.application.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.application.R;
import com.application.beans.SalesAssistProduct;
import com.application.ui.view.ObservableRecyclerView;
import com.application.ui.view.ProgressWheel;
import com.application.ui.view.WrapLinearLayoutManager;

import java.util.ArrayList;

import unnamed.AdsHelper;
import unnamed.ActivityNavigator;
import unnamed.AnalyticsTracker;
import unnamed.AppUtils;
import unnamed.BaseActivity2;
import unnamed.DividerDecoration;
import unnamed.LineDividerDecoration;
import unnamed.ListItemAnimator;
import unnamed.Logger;
import unnamed.SalesAssistTable;

/**
 * Class to show the All the Products under a SalesAssist category.
 */

public class SalesAssistProductActivity extends BaseActivity2 {

    public static final String TAG = SalesAssistProductActivity.class.getSimpleName();
    /**
     * Read from the launching intent in readIntentData. productId (as tag id) and moduleId
     * together filter the query, and title and moduleId are passed on to the detail screen.
     */
    private String title, category, productId, moduleId;

    // UI elements for the Layout
    private Toolbar toolbar;
    private AppCompatTextView categoryText, titleText;
    private ImageView backButton;
    private FrameLayout emptyLayout;
    private AppCompatTextView emptyTitle, emptyMessage;
    private SwipeRefreshLayout swipeRefresh;
    private ObservableRecyclerView recyclerView;
    /**
     * Filled by parseCursor and read by the adapter's count and bind methods. It stays null until
     * a query returns at least one row, and the adapter is only created after that.
     */
    private ArrayList<SalesAssistProduct> products;
    /**
     * Created by the first showList call; later calls reuse it and only refresh its rows.
     */
    private SalesAssistProductAdapter adapter;
    private WrapLinearLayoutManager layoutManager;
    private AppCompatButton actionButton, actionButton2;
    private ProgressWheel progressWheel;
    private Intent intent;

    // Function to read all the intent Data
    private void readIntentData() {
        try {
            intent = getIntent();
            productId = intent.getStringExtra("id");
            title = intent.getStringExtra("title");
            category = intent.getStringExtra("category");
            moduleId = intent.getStringExtra("moduleId");
            // If category is empty use ProductPortfolio as the Category
            if (TextUtils.isEmpty(category)) {
                category = AppUtils.getLabel("ProductPortfolio");
            }
            // If the productId is empty close this activity
            if (TextUtils.isEmpty(productId)) {
                finish();
                return;
            }
            // categoryText and titleText must already be bound by initToolbar. If they are not,
            // these calls throw, the catch logs the error, and the load is skipped.
            categoryText.setText(category);
            titleText.setText(title);
            loadProducts();
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }

    // Method to initialize the toolbar , its title and toolbar category text map
    private void initToolbar() {

        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            categoryText = (AppCompatTextView) findViewById(R.id.category);
            // Placeholder header label until readIntentData replaces it with the category.
            categoryText.setText(AppUtils.getLabel("KnowledgeBank"));
            backButton = (ImageView) findViewById(R.id.back_button);
            titleText = (AppCompatTextView) findViewById(R.id.title);
            setSupportActionBar(toolbar);

        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }

    // Method to initialize the Views
    private void initViews() {

        try {
            recyclerView = (ObservableRecyclerView) findViewById(R.id.observableRecyclerView);
            swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
            emptyLayout = (FrameLayout) findViewById(R.id.empty_layout);
            emptyTitle = (AppCompatTextView) findViewById(R.id.emptyTitle);
            emptyMessage = (AppCompatTextView) findViewById(R.id.emptyMessage);
            actionButton = (AppCompatButton) findViewById(R.id.action_button);
            actionButton2 = (AppCompatButton) findViewById(R.id.action_button2);
            progressWheel = (ProgressWheel) findViewById(R.id.progressCircular);
            layoutManager = new WrapLinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            // Both action buttons stay hidden and swipe-to-refresh is disabled. The list is only
            // loaded once, from readIntentData.
            actionButton.setVisibility(View.GONE);
            /** Disable Swipe Refresh **/
            swipeRefresh.setEnabled(false);
            actionButton2.setVisibility(View.GONE);
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }

    // Function to set Back Click listener
    private void setBackListener() {
        try {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    // The close animation is applied right after finish so the exit uses the app's
                    // transition.
                    ActivityNavigator.animateClose(SalesAssistProductActivity.this);
                }
            });
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }


    // Function to display the Error Layout
    private void showEmptyState() {
        try {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            progressWheel.setVisibility(View.GONE);
            // Both empty-state texts append the label looked up for moduleId, so the message names
            // the module that has no products.
            emptyTitle.setText(getResources().getString(R.string.empty_products) + " " + AppUtils.getLabel(moduleId));
            emptyMessage.setText(getResources().getString(R.string.empty_sales_assist_documents) + " " + AppUtils.getLabel(moduleId) + ", it will show up here.");
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }

    // Function to display the list
    private void showList() {

        try {
            // On the first load this builds the adapter, the item animator and a themed divider
            // with margins of 48 on each side. The divider takes its visibility rule from the
            // adapter, whose shouldHideDivider always returns false, so every row gets a divider.
            if (adapter == null) {
                adapter = new SalesAssistProductAdapter();
                recyclerView.setItemAnimator(new ListItemAnimator());
                recyclerView.setHasFixedSize(false);
                recyclerView.setAdapter(adapter);
                recyclerView.addItemDecoration(new LineDividerDecoration.Builder(this)
                        .color(AppUtils.getThemeColor())
                        .drawable(R.drawable.divider)
                        .margin(48, 48)
                        .visibilityRule(adapter)
                        .build());
            } else {
                // When the adapter is already attached, notifyItems(-1, true) refreshes every row
                // in place. This avoids adding a second divider decoration.
                notifyItems(-1, true);
            }
            // The list is shown, and the progress wheel and empty layout are hidden, in both
            // branches.
            recyclerView.setVisibility(View.VISIBLE);
            progressWheel.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }

    // Method to notify Adapter
    private void notifyItems(final int position, final boolean animate) {
        try {
            // A Handler created with no looper argument uses the current thread's queue. The
            // notification therefore runs after the current work instead of inside it.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A position of -1 means all rows, and animate chooses between a change
                        // and a removal. For example, (3, true) refreshes row 3, (3, false)
                        // removes row 3, and (-1, true) refreshes rows 0 through count minus 1. A
                        // removal also requires a position above 0, so row 0 is never removed
                        // here.
                        if (position != -1 && animate) {
                            if (recyclerView.getAdapter().getItemCount() >= position) {
                                recyclerView.getAdapter().notifyItemChanged(position);
                            }
                        } else if (position == -1 && animate) {
                            recyclerView.getAdapter().notifyItemRangeChanged(0, adapter.getItemCount());
                        } else if (position != -1 && !animate) {
                            if (recyclerView.getAdapter().getItemCount() >= position && position > 0) {
                                recyclerView.getAdapter().notifyItemRemoved(position);
                            }
                        } else if (position == -1 && !animate) {
                            // With -1 and no animation, an empty list is left alone instead of
                            // notifying a zero-length range.
                            if (adapter.getItemCount() <= 0) {
                                return;
                            }
                            recyclerView.getAdapter().notifyItemRangeChanged(0, adapter.getItemCount());
                        }
                    } catch (Exception ex) {
                        Logger.logError(TAG, ex);
                    }
                }
            });
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_assist_products);
        // initToolbar and initViews must run before readIntentData because the load writes to the
        // header text views and the list. initTracker needs the toolbar field already set.
        initBaseActivity();
        initToolbar();
        initViews();
        initTracker();
        readIntentData();
        setBackListener();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemClickedID = item.getItemId();

        switch (itemClickedID) {
            // Back Button Click
            case android.R.id.home:
                // After closing, the case breaks and the superclass still receives the item, and
                // its return value is used.
                finish();
                ActivityNavigator.animateClose(this);
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Runs on every resume, so each return to this screen is tracked again.
            AnalyticsTracker.trackScreen("SalesAssist InnerList", this);
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }

    private void initTracker() {

        try {
           // The toolbar must already be bound by initToolbar; otherwise the helper receives null.
           AdsHelper.getInstance(this).setUpToolbar(this, this, toolbar);
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }

    // Function to parse the Cursor and store the values in appropriate bean
    private void parseCursor(Cursor cursor) {
        try {
            // Column indexes are looked up once by name, then reused for every row.
            int column_tag_id, column_tag_title, column_priority, column_id;
            column_tag_id = cursor.getColumnIndex("_sales_assist_tag_id");
            column_tag_title = cursor.getColumnIndex("_sales_assist_title");
            column_priority = cursor.getColumnIndex("_sales_assist_priority");
            column_id = cursor.getColumnIndex("_sales_assist_id");
            // An existing list is cleared and reused, so a reload replaces the earlier rows
            // instead of appending to them.
            if (products == null) {
                products = new ArrayList<>();
            } else {
                products.clear();
            }
            SalesAssistProduct obj;
            // The do-while reads the first row without checking it, so it relies on loadProducts
            // calling this only when getCount() is above zero.
            cursor.moveToFirst();
            do {
                obj = new SalesAssistProduct();
                obj.setmId(cursor.getString(column_id));
                obj.setmTagId(cursor.getString(column_tag_id));
                obj.setmTagName(cursor.getString(column_tag_title));
                obj.setmPriority(cursor.getString(column_priority));
                products.add(obj);
            } while (cursor.moveToNext());
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }

    // Function to execute Cursor Object to load the products
    private void loadProducts() {
        try {
            // Rows must match the intent's productId as tag id and also the moduleId. They are
            // ordered by priority, then by id, so equal priorities keep a fixed id order.
            Cursor cursor = getContentResolver().query(SalesAssistTable.CONTENT_URI, null, "_sales_assist_tag_id=? AND _sales_assist_module_id=?", new String[]{productId, moduleId}, "_sales_assist_priority ASC, _sales_assist_id ASC");
            if (cursor != null && cursor.getCount() > 0) {
                parseCursor(cursor);
                // parseCursor logs and swallows its own errors, so products is checked again
                // before the list is shown.
                if (products.size() > 0) {
                    showList();
                } else {
                    showEmptyState();
                }
            } else {
                showEmptyState();
            }
            // The cursor is closed only after parsing has copied each row into a bean, whether or
            // not rows were found.
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }

    // SalesAssistProductAdapter class
    class SalesAssistProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DividerDecoration.VisibilityRule {

        private final String tag = SalesAssistActivity.ProductAdapter.class.getSimpleName();
        /**
         * Inflater bound to this activity, used for every row.
         */
        LayoutInflater inflater;

        public SalesAssistProductAdapter() {
            inflater = LayoutInflater.from(SalesAssistProductActivity.this);
        }

        @Override
        public int getItemCount() {
            // products is non-null here because the adapter is only created after parseCursor has
            // filled it.
            return products.size();
        }

        @Override
        public int getItemViewType(int position) {
            return getItemType(position);
        }

        /**
         * Every row uses view type 0, so one ProductViewHolder layout serves all rows.
         */
        public int getItemType(int position) {
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ProductViewHolder(inflater.inflate(R.layout.item_sales_assist_products, parent, false));
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

            // Binding only happens for ProductViewHolder; any other holder type is left untouched.
            if (holder instanceof SalesAssistProductActivity.SalesAssistProductAdapter.ProductViewHolder) {
                bindProduct(holder, position);
            }
        }

        private void bindProduct(RecyclerView.ViewHolder holder, final int position) {
            try {
                ((ProductViewHolder) holder).titleView.setText(products.get(position).getmTagName());
                ((ProductViewHolder) holder).itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener captures the position from the last bind, so it opens
                        // whatever product sat at that index then.
                        openDetail(position);
                    }
                });
            } catch (Exception e) {
                Logger.logError(tag, e);
            }
        }

        private void openDetail(int position) {
            try {
                // Checks that the table holds at least one row for this product's tag id; if it
                // holds none, the tap does nothing. The detail screen receives the product's own
                // id, not its tag id, plus this screen's title and moduleId.
                Cursor cursor = getContentResolver().query(SalesAssistTable.CONTENT_URI, null, "_sales_assist_tag_id=?", new String[]{products.get(position).getmTagId()}, "_sales_assist_tag_id ASC");
                Intent intent1 = null;
                if (cursor != null && cursor.getCount() > 0) {
                    intent1 = new Intent(SalesAssistProductActivity.this, SalesAssistFullDetailActivity.class);
                }
                if (cursor != null) {
                    cursor.close();
                }
                if (intent1 != null) {
                    intent1.putExtra("id", products.get(position).getmId());
                    intent1.putExtra("title", title);
                    intent1.putExtra("moduleId", moduleId);
                    startActivity(intent1);
                    ActivityNavigator.animateOpen(SalesAssistProductActivity.this);
                }
            } catch (Exception e) {
                Logger.logError(tag, e);
            }
        }

        @Override
        public boolean shouldHideDivider(int position, RecyclerView parent) {
            // No row hides its divider.
            return false;
        }

        class ProductViewHolder extends RecyclerView.ViewHolder {
            private AppCompatTextView titleView;
            private FrameLayout badgeLayout;
            private LinearLayout itemLayout;

            public ProductViewHolder(View itemView) {
                super(itemView);
                titleView = (AppCompatTextView) itemView.findViewById(R.id.name);
                ImageView thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                ProgressWheel progress = (ProgressWheel) itemView.findViewById(R.id.progress);
                itemLayout = (LinearLayout) itemView.findViewById(R.id.item_layout);
                badgeLayout = (FrameLayout) itemView.findViewById(R.id.badge_layout);
                // The badge is hidden on every row as each holder is created.
                badgeLayout.setVisibility(View.GONE);
            }
        }
    }


}
