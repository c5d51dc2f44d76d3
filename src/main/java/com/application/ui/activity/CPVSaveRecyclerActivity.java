/*
 * Lists the saved drafts of one capture form module, newest first, and reopens a chosen draft.
 * loadDrafts runs on every onResume and queries the draft rows of moduleId ordered by
 * _rcusave_updated descending. It keeps the first row seen for each _rcusave_unq_id in an
 * insertion-ordered map and rebuilds draftIds from that map's keys. DraftAdapter reads both
 * collections to bind rows. A tap starts CPVRecyclerActivity on that draft and finishes this list.
 */
package com.application.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.application.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import unnamed.ActivityNavigator;
import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.Logger;
import unnamed.RCUSaveColumns;

/**
 * The capture form drafts of a module (extra moduleId), newest first: one row per saved draft
 * (its _rcusave_title_ and when it was saved). A tap reopens the draft in CPVRecyclerActivity
 * (isOpenFromDraft, mDraftId, moduleId) and closes the list.
 */
public class CPVSaveRecyclerActivity extends BaseActivity {
    public static final String TAG = CPVSaveRecyclerActivity.class.getSimpleName();

    public String moduleId;
    public Toolbar toolbar;
    public ImageView backButton;
    public AppCompatTextView titleText, emptyText;
    public RecyclerView recyclerView;
    /** Draft id to {title, saved at}. */
    public LinkedHashMap<String, String[]> drafts = new LinkedHashMap<>();
    /**
     * Replaced as a whole in loadDrafts. The adapter reads this list for both its count and its
     * rows.
     */
    public ArrayList<String> draftIds = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpv_drafts);
        try {
            initBaseActivity();
            moduleId = getIntent().getStringExtra("moduleId");
            toolbar = findViewById(R.id.drafts_toolbar);
            titleText = findViewById(R.id.drafts_title);
            backButton = findViewById(R.id.drafts_back);
            emptyText = findViewById(R.id.drafts_empty);
            recyclerView = findViewById(R.id.drafts_list);
            setToolbar(toolbar);
            titleText.setText(getString(R.string.cpv_drafts_title, AppUtils.getModuleName("Capture")));
            backButton.setOnClickListener(v -> onBackPressed());
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(new DraftAdapter());
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here, rather than only in onCreate, picks up drafts that changed while another
        // screen was in front.
        loadDrafts();
    }

    /** Reads the module's draft rows; all rows of a draft share its id, title and time. */
    public final void loadDrafts() {
        try {
            // Clearing first keeps drafts that no longer exist from staying in the list.
            drafts.clear();
            Cursor cursor = getContentResolver().query(RCUSaveColumns.CONTENT_URI, null, "_rcusave_module_id=?",
                    new String[]{moduleId}, "_rcusave_updated DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(cursor.getColumnIndex("_rcusave_unq_id"));
                    // Several rows can share one draft id. Since rows arrive newest first, the
                    // first one seen supplies the title and time, and later rows for the same id
                    // are skipped.
                    if (!drafts.containsKey(id)) {
                        drafts.put(id, new String[]{cursor.getString(cursor.getColumnIndex("_rcusave_title_")),
                                cursor.getString(cursor.getColumnIndex("_rcusave_updated"))});
                    }
                }
                cursor.close();
            }
            draftIds = new ArrayList<>(drafts.keySet());
            // The adapter set in onCreate is notified after draftIds is replaced, because
            // getItemCount reads the new list.
            recyclerView.getAdapter().notifyDataSetChanged();
            emptyText.setVisibility(draftIds.isEmpty() ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public final void openDraft(String draftId) {
        try {
            Intent intent = new Intent(this, CPVRecyclerActivity.class);
            intent.putExtra("isOpenFromDraft", true);
            intent.putExtra("mDraftId", draftId);
            intent.putExtra("moduleId", moduleId);
            startActivity(intent);
            // The list finishes after starting the editor, so it is not left underneath it.
            finish();
            ActivityNavigator.enterTransition(this);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityNavigator.exitTransition(this);
    }

    public class DraftAdapter extends RecyclerView.Adapter<DraftAdapter.DraftViewHolder> {

        @NonNull
        @Override
        public DraftViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DraftViewHolder(LayoutInflater.from(CPVSaveRecyclerActivity.this).inflate(R.layout.row_cpv_draft, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final DraftViewHolder holder, int position) {
            try {
                String[] draft = drafts.get(draftIds.get(position));
                holder.titleView.setText(draft[0]);
                // The saved time is parsed from its stored text as a long. A value that is not a
                // number throws, which is logged and leaves the row's date unset.
                holder.dateView.setText(AppUtils.getDateHeader(Long.parseLong(draft[1])) + ", " + AppUtils.formatTime(Long.parseLong(draft[1])));
                // The position is read when the row is tapped rather than when it is bound, so the
                // click follows the row's current place in the list.
                holder.itemView.setOnClickListener(v -> openDraft(draftIds.get(holder.getAdapterPosition())));
            } catch (Exception e) {
                Logger.logException(TAG, e);
            }
        }

        @Override
        public int getItemCount() {
            return draftIds.size();
        }

        public class DraftViewHolder extends RecyclerView.ViewHolder {
            public AppCompatTextView titleView, dateView;

            public DraftViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.draft_title);
                dateView = itemView.findViewById(R.id.draft_date);
            }
        }
    }
}
