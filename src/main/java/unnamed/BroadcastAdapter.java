/*
 * Builds the rows of a broadcast list from the activity's loaded items and binds each one.
 * setBroadcasts and setFilter both rebuild items through applyFilter and then report the row count
 * to activity.updateEmptyView. broadcasts keeps every loaded item while items keeps only the shown
 * ones, so an index into one is not an index into the other. A footer row is appended while
 * loadingVisible is set. Binding the last item row calls requestNextPage, which hands the shown
 * rows to the activity; it asks again only once the last row's timestamp differs from the one
 * stored in pageRequestedAfter.
 */
package unnamed;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.beans.DependentBroadcastID;
import com.application.beans.MobcastComment;
import com.application.beans.Universal;
import com.application.ui.activity.BroadcastRecyclerActivity;
import com.application.utils.ApplicationLoader;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Rows of BroadcastRecyclerActivity: the activity's broadcasts that pass the on/off tab (on =
 * unread only) and the tag filter, newest first, and a last row once an older page came back
 * empty. A row opens its item, its comment count opens the comments sheet, award rows
 * congratulate and message; binding the last row asks the activity for the next page.
 */
public class BroadcastAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DividerDecoration.VisibilityRule {
    public static final String TAG = BroadcastAdapter.class.getSimpleName();

    /**
     * View types from getItemViewType: positions below items.size() are item rows, and the one
     * position after them is the footer.
     */
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_FOOTER = 1;

    public BroadcastRecyclerActivity activity;
    /** The activity's list as last handed over (every loaded broadcast). */
    public ArrayList<Universal> broadcasts = new ArrayList<>();
    /** The rows shown: broadcasts passing the filter, newest first. */
    public ArrayList<Universal> items = new ArrayList<>();
    /**
     * When true, one footer row is added after the items. Every change redraws the whole list.
     */
    public boolean loadingVisible = false;
    /** On tab: only unread items. */
    public boolean unreadOnly = false;
    /** Tag filter: only items whose TagID is one of these; empty = no tag filter. */
    public ArrayList<String> tagIds = new ArrayList<>();
    /** UnixTimestamp of the last row the next page was asked after, so each page end asks once. */
    public String pageRequestedAfter = "";

    public BroadcastAdapter(BroadcastRecyclerActivity activity) {
        this.activity = activity;
    }

    /**
     * Keeps the given list itself, not a copy, so later changes to it show up on the next
     * applyFilter; null becomes an empty list. With notify false the rows are rebuilt but the view
     * is not told, which is left to the caller. The empty view is updated either way.
     */
    public void setBroadcasts(ArrayList<Universal> broadcasts, boolean notify) {
        try {
            this.broadcasts = broadcasts == null ? new ArrayList<Universal>() : broadcasts;
            applyFilter();
            if (notify) {
                notifyDataSetChanged();
            }
            activity.updateEmptyView(items.size());
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public void setLoadingVisible(boolean visible) {
        loadingVisible = visible;
        notifyDataSetChanged();
    }

    /** onTab: unread items only; csvTagIds: comma-joined tag IDs ("" for none). */
    public void setFilter(boolean onTab, String csvTagIds) {
        try {
            unreadOnly = onTab;
            // A fresh list each call, so tags from an earlier filter never linger. Example: "12,
            // ,7" splits into "12", " ", "7"; trimming leaves "12", "", "7" and the blank is
            // skipped, giving ["12", "7"].
            tagIds = new ArrayList<>();
            if (!TextUtils.isEmpty(csvTagIds)) {
                for (String id : Arrays.asList(csvTagIds.split(","))) {
                    if (!TextUtils.isEmpty(id.trim())) {
                        tagIds.add(id.trim());
                    }
                }
            }
            applyFilter();
            notifyDataSetChanged();
            activity.updateEmptyView(items.size());
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Rebuilds items as a new list instead of editing the old one. An item is dropped when the on
     * tab is set and it is read, or when a tag filter is set and its TagID equals no entry in
     * tagIds. With both filters off every broadcast is shown.
     */
    public final void applyFilter() {
        ArrayList<Universal> shown = new ArrayList<>();
        for (Universal universal : broadcasts) {
            if (unreadOnly && universal.getIsRead()) {
                continue;
            }
            if (tagIds.size() > 0 && !tagIds.contains(universal.getTagID())) {
                continue;
            }
            shown.add(universal);
        }
        // Sorting the copy leaves broadcasts in the order it was handed over, so insertComment's
        // index still counts in that order.
        Collections.sort(shown, new Universal.UniversalSort());
        items = shown;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Adds the posted comment to the item and sets its comment count; the item's index in the
     * activity's list, or -1 when the item is not loaded.
     */
    public int insertComment(String moduleId, String broadcastId, JsonObject comment, int newCount) {
        try {
            for (int i = 0; i < broadcasts.size(); i++) {
                Universal universal = broadcasts.get(i);
                if (universal.getModuleID().equalsIgnoreCase(moduleId) && universal.getBroadcastID().equalsIgnoreCase(broadcastId)) {
                    MobcastComment mobcastComment = new MobcastComment();
                    mobcastComment.dataSetter(comment);
                    universal.addBroadcastComments(mobcastComment);
                    universal.setTotalBroadcastComments(String.valueOf(newCount));
                    return i;
                }
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return -1;
    }

    /**
     * Remembers index (position in the activity's list, re-read on resume) and starts target with
     * the item.
     */
    public void openItem(int index, Intent target, Universal universal) {
        try {
            // When openBroadcast finds no match in the activity's list, the saved index is -1.
            ApplicationLoader.getInstance().getPreferences().setSelectedModulePosition(index);
            target.putExtra("category", AppUtils.getCategory(universal.getModuleID()));
            AppUtils.launchContent(activity, target, universal, 0);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * A row tap: an item whose linked (prerequisite) broadcast is not read shows the dependency
     * dialog; otherwise the detail screen of its Type opens. Types whose detail screen is not in
     * the build have no route yet and are only logged.
     */
    public final void openBroadcast(Universal universal) {
        try {
            // Only items with linked-broadcast text are checked, and the linked record is parsed
            // again on each tap.
            if (!TextUtils.isEmpty(universal.getLinkedBroadcast())) {
                DependentBroadcastID dependent = BroadcastDataParser.parseDependent(activity, universal.getLinkedBroadcast());
                if (!dependent.getRead()) {
                    activity.showDependentBroadcastDialog(universal.getModuleID(), universal.getBroadcastID(),
                            dependent.getTitle(), universal.getType(), dependent.getIsApproved(),
                            universal.getLinkedBroadcast(), dependent.getCategory());
                    return;
                }
            }
            Intent intent = AppUtils.buildTargetIntent(activity, universal.getType());
            if (intent == null) {
                Logger.debug(TAG, "No screen in the build for " + universal.getType() + " items ("
                        + universal.getModuleID() + "/" + universal.getBroadcastID() + ")");
                return;
            }
            // The index comes from activity.mBroadcasts, not items, so a filtered list still saves
            // the item's place in the full list. indexOf gives -1 when the item is not there.
            openItem(activity.mBroadcasts.indexOf(universal), intent, universal);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /** Award items: a module whose category is "award". */
    public final boolean isAward(Universal universal) {
        // The category is looked up on every call, which happens once per bound row.
        return "award".equalsIgnoreCase(AppUtils.getCategory(universal.getModuleID()));
    }

    /** Once per page end: the activity loads the page after the last row. */
    public final void requestNextPage() {
        try {
            // Only the last shown row's timestamp is checked. Example: with pageRequestedAfter ""
            // and a last timestamp "1500", it asks and stores "1500"; rebinding that row finds the
            // value equal and does nothing until a new page changes the last row. An empty
            // timestamp never asks.
            String last = items.get(items.size() - 1).getUnixTimestamp();
            if (!TextUtils.isEmpty(last) && !last.equals(pageRequestedAfter)) {
                pageRequestedAfter = last;
                // A copy is passed, so the activity's handling does not depend on later changes to
                // items.
                activity.handleBroadcastPage(new ArrayList<>(items), false, false);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    @Override
    public boolean shouldHideDivider(int position, RecyclerView parent) {
        return position >= items.size();
    }

    @Override
    public int getItemCount() {
        // Example: 10 items with loadingVisible gives 11, with the footer at position 10.
        return items.size() + (loadingVisible ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < items.size() ? TYPE_ITEM : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Any type other than the footer is inflated as an item row.
        if (viewType == TYPE_FOOTER) {
            return new FooterViewHolder(inflater.inflate(R.layout.item_broadcast_footer, parent, false));
        }
        return new BroadcastViewHolder(inflater.inflate(R.layout.item_broadcast, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Footer rows have nothing to bind.
        if (!(viewHolder instanceof BroadcastViewHolder)) {
            return;
        }
        try {
            BroadcastViewHolder holder = (BroadcastViewHolder) viewHolder;
            final Universal universal = items.get(position);
            holder.titleView.setText(universal.getTitle());
            holder.byView.setText(universal.getBy());
            holder.descriptionView.setText(universal.getDescription());
            holder.typeView.setText(universal.getType());
            // count maps empty or "null" counts to "0" before formatting.
            holder.viewCountView.setText(activity.getString(R.string.list_views, AppUtils.formatCount(count(universal.getViewCount()))));
            holder.likeCountView.setText(activity.getString(R.string.list_likes, AppUtils.formatCount(count(universal.getLikeCount()))));
            holder.unreadView.setVisibility(universal.getIsRead() ? View.GONE : View.VISIBLE);

            // Both branches set visibility because holders are recycled. Without the else, a row
            // could keep the comment count of the item it showed before.
            if (universal.getIsCommentEnabled()) {
                holder.commentCountView.setVisibility(View.VISIBLE);
                holder.commentCountView.setText(activity.getString(R.string.list_comment_count, count(universal.getTotalBroadcastComments())));
                holder.commentCountView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.loadComments(universal);
                    }
                });
            } else {
                holder.commentCountView.setVisibility(View.GONE);
            }

            if (isAward(universal)) {
                holder.awardActions.setVisibility(View.VISIBLE);
                // The button is disabled once the item is congratulated.
                holder.congratulateView.setEnabled(!universal.getIsCongratulated());
                holder.congratulateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The flag is set on the shared bean first, so the redraw disables the
                        // button right away.
                        universal.setIsCongratulated(true);
                        activity.markCongratulated(universal);
                        notifyDataSetChanged();
                    }
                });
                holder.messageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only the flag changes here; nothing is redrawn.
                        universal.setIsMessaged(true);
                        activity.showMessageDialog(universal);
                    }
                });
            } else {
                holder.awardActions.setVisibility(View.GONE);
            }

            // Listeners are set again on every bind, so a recycled holder opens the item it now
            // shows, captured as final.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openBroadcast(universal);
                }
            });

            // Only the last item row triggers paging; a footer holder returns before this point.
            if (position == items.size() - 1) {
                requestNextPage();
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /** "0" for an empty or "null" count. */
    public static String count(String value) {
        // Example: null or "" gives "0", "NULL" gives "0" because the check ignores case, and "5"
        // stays "5".
        return TextUtils.isEmpty(value) || value.equalsIgnoreCase("null") ? "0" : value;
    }

    public static class BroadcastViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView byView;
        public TextView descriptionView;
        public TextView typeView;
        public TextView viewCountView;
        public TextView likeCountView;
        public TextView commentCountView;
        public View unreadView;
        public View awardActions;
        public TextView congratulateView;
        public TextView messageView;

        /**
         * Looks each view up once, so every bind reuses them.
         */
        public BroadcastViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.broadcast_title);
            byView = view.findViewById(R.id.broadcast_by);
            descriptionView = view.findViewById(R.id.broadcast_description);
            typeView = view.findViewById(R.id.broadcast_type);
            viewCountView = view.findViewById(R.id.broadcast_view_count);
            likeCountView = view.findViewById(R.id.broadcast_like_count);
            commentCountView = view.findViewById(R.id.broadcast_comment_count);
            unreadView = view.findViewById(R.id.broadcast_unread);
            awardActions = view.findViewById(R.id.broadcast_award_actions);
            congratulateView = view.findViewById(R.id.broadcast_congratulate);
            messageView = view.findViewById(R.id.broadcast_message);
        }
    }

    /**
     * The footer layout needs no view references.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View view) {
            super(view);
        }
    }
}
