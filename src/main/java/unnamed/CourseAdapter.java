/*
 * RecyclerView adapter over a list of Course rows held by reference. Each bind fills the name, the
 * upper-cased file type and the read tick; for quiz rows, where AppUtils.getFileType gives 11, it
 * also adds a status text from quizStatus followed by the score. A tap on a row's button goes to
 * the listener set through setOnItemClickListener, with the holder's current adapter position
 * rather than the position it was bound at.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.beans.Course;

import java.util.ArrayList;

/**
 * The rows of a course: its files, then the quiz and the feedback row. Each row shows the name, a
 * read tick and (quiz) the attempt status and score; a tap is reported with the row's
 * R.id.survey_button view.
 */
public class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.ViewHolder> {
    public static final String TAG = CourseAdapter.class.getSimpleName();

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Used only to read the status strings in quizStatus.
     */
    public Activity activity;
    public ArrayList<Course> courses;
    /**
     * May stay null; taps are then ignored.
     */
    public OnItemClickListener listener;

    public CourseAdapter(Activity activity, ArrayList<Course> courses) {
        this.activity = activity;
        this.courses = courses;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_course_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        try {
            Course course = courses.get(position);
            holder.name.setText(course.getmName());
            holder.type.setText(typeLabel(course.getmFileType()));
            // INVISIBLE rather than GONE keeps the tick's space in the row layout.
            holder.readTick.setVisibility(course.isRead() ? View.VISIBLE : View.INVISIBLE);
            // Reset on every bind, so a holder recycled from a quiz row shows no stale status on a
            // file row.
            String status = "";
            if (AppUtils.getFileType(course.getmFileType()) == 11) {
                status = quizStatus(course.getIsNoActionAttemptsInHandExhaustPass());
                // Code 3 with score "80%" gives the passed text, a space, then "80%"; code 0 gives
                // " 80%", which the trim below turns into "80%".
                if (!TextUtils.isEmpty(course.getmQuizScorePer())) {
                    status = status + " " + course.getmQuizScorePer();
                }
            }
            holder.status.setText(status.trim());
            // An empty status hides the view with GONE, so it takes no space.
            holder.status.setVisibility(TextUtils.isEmpty(status.trim()) ? View.GONE : View.VISIBLE);
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position is read at tap time, so inserts or removals since binding
                        // give no stale index; it is NO_POSITION (-1) while the row is being
                        // removed.
                        listener.onItemClick(v, holder.getAdapterPosition());
                    }
                }
            });
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /** Text of the quiz row's status code (0 none, 1 attempts left, 2 exhausted, 3 passed, 4 done). */
    public final String quizStatus(int code) {
        // Any code other than 1 to 4, 0 included, gives an empty string.
        switch (code) {
            case 1:
                return activity.getString(R.string.course_quiz_attempts_left);
            case 2:
                return activity.getString(R.string.course_quiz_attempts_exhausted);
            case 3:
                return activity.getString(R.string.course_quiz_passed);
            case 4:
                return activity.getString(R.string.course_quiz_done);
            default:
                return "";
        }
    }

    public final String typeLabel(String fileType) {
        // Null gives an empty label; toUpperCase uses the default locale.
        return fileType == null ? "" : fileType.toUpperCase();
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return courses == null ? 0 : courses.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View button;
        public TextView name, type, status;
        public ImageView readTick;

        public ViewHolder(View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.survey_button);
            name = itemView.findViewById(R.id.course_item_name);
            type = itemView.findViewById(R.id.course_item_type);
            status = itemView.findViewById(R.id.course_item_status);
            readTick = itemView.findViewById(R.id.course_item_read);
        }
    }
}
