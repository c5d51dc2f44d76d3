/*
 * Recycler adapter that shows each dashboard section as a progress ring with three text lines,
 * ordered by numeric priority. setSections copies and sorts the list. onBindViewHolder fills a
 * holder from one section and, when the section has users, makes the ring open a user list screen
 * carrying them. Holders are created from one layout resource in onCreateViewHolder.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.beans.MgtDashSectionData;
import com.application.ui.activity.UserListActivity;
import com.github.lzyzsd.circleprogress.DonutProgress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SectionAdapter extends RecyclerView.Adapter<SectionAdapter.SectionViewHolder> {
    /**
     * Short log tag, also read by click listeners through getTag.
     */
    public static final String TAG = "qw";
    /**
     * Cleared and refilled in place by setSections; its order is the display order.
     */
    public ArrayList<MgtDashSectionData> sections = new ArrayList<>();
    public Activity context;
    public LayoutInflater inflater;


    public SectionAdapter(Activity context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Static accessor used by the anonymous click listener to reach the activity for starting and
     * animating the next screen.
     */
    public static Activity getContext(SectionAdapter sa) {
        return sa.context;
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }

    /**
     * Copies the given items and sorts them ascending by integer priority, so priorities "10", "2"
     * and "7" show as 2, 7, 10. A null or non-numeric priority makes the sort throw, leaving the
     * list refilled but not fully sorted and not notified.
     */
    public void setSections(ArrayList<MgtDashSectionData> sections) {

        this.sections.clear();
        this.sections.addAll(sections);
        Collections.sort(this.sections, new Comparator<MgtDashSectionData>() {
            @Override
            public int compare(MgtDashSectionData o1, MgtDashSectionData o2) {
                return Integer.compare(Integer.parseInt(o1.getPriority()), Integer.parseInt(o2.getPriority()));
            }
        });
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final SectionViewHolder holder, int position) {
        try {
            MgtDashSectionData section = sections.get(position);
            holder.getBelowTitle(holder).setText(section.getCircleBelowTitle());
            holder.getTitle(holder).setText(section.getCircleTitle());
            holder.getSubTitle(holder).setText(section.getCircleSubTitle());

            // parseColor throws on an unparsable string, and the outer catch then skips every
            // later step of this bind.
            String color = section.getCircleStrokeColor();
            Logger.debug(TAG, color);

            int colorInt = Color.parseColor(color);
            holder.getProgress(holder).setFinishedStrokeColor(colorInt);
            float percent = 0;
            // A missing or non-numeric fill percent is logged and shown as 0; a value like "72.9"
            // is truncated to 72 by the int cast.
            try {
                percent = Float.parseFloat(section.getCircleFillPercent());
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
            holder.getProgress(holder).setProgress((int) percent);
            final ArrayList userList = section.getUserList();
            if (userList.size() > 0) {
                holder.getProgress(holder).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent i = new Intent(getContext(SectionAdapter.this), UserListActivity.class);
                            // The list is passed as a parcelable list under "TagID".
                            i.putParcelableArrayListExtra("TagID", userList);
                            getContext(SectionAdapter.this).startActivity(i);
                            ActivityNavigator.applyTransition(getContext(SectionAdapter.this));
                        } catch (Exception e) {
                            Logger.error(getTag(), e);
                        }
                    }
                });
            } else {
                // Cleared so a recycled holder does not keep a listener from an earlier section
                // that had users.
                holder.getProgress(holder).setOnClickListener(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public SectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            // Inflates without attaching to the parent so RecyclerView can add the view itself; an
            // inflation error is printed and null returned.
            View view = inflater.inflate(2131493254, parent, false);
            return new SectionViewHolder(view);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Holds the ring and the three text views found once per item view, so binding does not repeat
     * the lookups.
     */
    public static class SectionViewHolder extends RecyclerView.ViewHolder {

        public DonutProgress progressRing;
        public AppCompatTextView belowTitleView, titleView, subtitleView;

        public SectionViewHolder(View itemView) {
            super(itemView);
            try {
                LinearLayout parent = (LinearLayout) itemView.findViewById(R.id.id_ll_parent);
                progressRing = (DonutProgress) itemView.findViewById(R.id.id_pgc_ring);
                belowTitleView = (AppCompatTextView) itemView.findViewById(R.id.id_txt_below_title);
                titleView = (AppCompatTextView) itemView.findViewById(R.id.id_txt_title);
                subtitleView = (AppCompatTextView) itemView.findViewById(R.id.id_txt_subtitle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The static getters take the holder explicitly; onBindViewHolder calls them through an
         * instance reference, which Java resolves statically.
         */
        public static AppCompatTextView getBelowTitle(SectionViewHolder holder) {
            return holder.belowTitleView;
        }

        public static AppCompatTextView getTitle(SectionViewHolder holder) {
            return holder.titleView;
        }

        public static AppCompatTextView getSubTitle(SectionViewHolder holder) {
            return holder.subtitleView;
        }

        public static DonutProgress getProgress(SectionViewHolder holder) {
            return holder.progressRing;
        }

    }
}
