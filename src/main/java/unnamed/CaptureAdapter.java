/*
 * Binds a list of Capture records to recycler rows in one of two layouts, chosen once by which
 * constructor ran: fileRows picks both the inflated layout and the bind path. The view holder
 * looks up the attachment-row ids first and falls back to the submitted-file ids when the
 * thumbnail id is absent, so one holder class serves both layouts. Row taps are not handled here;
 * they go to whichever listener the screen set, with the holder's current adapter position. Any
 * exception while binding a row is logged, and the row stays as far as it was filled.
 */
package unnamed;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.beans.Capture;

import java.io.File;
import java.util.ArrayList;

/**
 * The pictures attached to a form before it is sent: thumbnail, file name and size, and a remove
 * control (id action_remove) reported to the OnRemoveListener with the row's position. Made with
 * an AdapterConfig (CustomTodoDetailActivity), it lists a to-do's submitted files instead: rows
 * with the file (img_file_photo) and, when removable, btn_file_cross; taps on either go to the
 * OnItemClickListener with the row's Capture and position.
 */
public class CaptureAdapter extends RecyclerView.Adapter<CaptureAdapter.CaptureViewHolder> {
    public static final String TAG = CaptureAdapter.class.getSimpleName();

    public Activity activity;
    public int mode;
    public ArrayList<Capture> captures;
    /**
     * May be null; remove taps are dropped until setOnRemoveListener is called.
     */
    public OnRemoveListener onRemoveListener;
    /** Set by the AdapterConfig constructor: the submitted-files rows. */
    public boolean fileRows;
    public AdapterConfig config;
    /**
     * Defaults to false, so btn_file_cross stays hidden until setCaptures(true, ...) is called.
     */
    public boolean removable;
    public OnItemClickListener onItemClickListener;

    public interface OnRemoveListener {
        void onRemoveClick(View v, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, Capture item, int position);
    }

    /**
     * With this constructor fileRows stays false, so item_capture rows and the remove-listener
     * path are used; the list is held as given, and caller changes show only after a notify.
     */
    public CaptureAdapter(Activity activity, int mode, ArrayList<Capture> captures) {
        this.activity = activity;
        this.mode = mode;
        this.captures = captures;
    }

    /** Submitted files of a to-do; the list comes with setCaptures. */
    public CaptureAdapter(Activity activity, AdapterConfig config) {
        this.activity = activity;
        this.config = config;
        this.fileRows = true;
        this.captures = new ArrayList<>();
    }

    /** Shows captures (the caller's list); removable shows btn_file_cross. */
    public void setCaptures(boolean removable, ArrayList<Capture> captures) {
        this.removable = removable;
        this.captures = captures;
        // Redraws every row, since both the list and the cross visibility may have changed.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnRemoveListener(OnRemoveListener onRemoveListener) {
        this.onRemoveListener = onRemoveListener;
    }

    @NonNull
    @Override
    public CaptureViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout follows fileRows, which is set once in the constructor; the holder then finds
        // its views by whichever ids that layout has.
        return new CaptureViewHolder(LayoutInflater.from(activity).inflate(fileRows ? R.layout.row_capture_file : R.layout.item_capture, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final CaptureViewHolder holder, int position) {
        if (fileRows) {
            // The return keeps the attachment binding below from also running on a file row.
            bindFileRow(holder, position);
            return;
        }
        try {
            Capture capture = captures.get(position);
            // The name is the last segment of the local path, e.g. "/sdcard/x/IMG_1.jpg" gives
            // "IMG_1.jpg".
            holder.nameView.setText(new File(capture.getmFilePath()).getName());
            holder.sizeView.setText(capture.getmFileSize());
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at one eighth of the width and height (1/64 of the pixels): a 4000×3000
            // photo becomes 500×375, enough for a thumbnail at far less memory.
            options.inSampleSize = 8;
            holder.thumbnailView.setImageBitmap(BitmapFactory.decodeFile(capture.getmFilePath(), options));
            holder.removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not taken from the bind, because rows
                    // above may have been removed since; NO_POSITION means the row is being
                    // removed, so the tap is ignored.
                    if (onRemoveListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        onRemoveListener.onRemoveClick(v, holder.getAdapterPosition());
                    }
                }
            });
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /** A submitted file: its picture when it is stored on the device, else its type; name and size. */
    public final void bindFileRow(final CaptureViewHolder holder, int position) {
        try {
            final Capture capture = captures.get(position);
            // Uses the remote URL when there is one, else the local path.
            String name = AppUtils.getFileName(TextUtils.isEmpty(capture.getRemoteURL()) ? capture.getmFilePath() : capture.getRemoteURL());
            holder.nameView.setText(name);
            holder.sizeView.setText(capture.getmFileSize());
            holder.typeView.setText(capture.getType());
            // Only a file present on this device is decoded; otherwise the image is cleared so a
            // recycled holder does not keep the previous row's picture.
            if (new File(capture.getmFilePath()).exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 8;
                holder.thumbnailView.setImageBitmap(BitmapFactory.decodeFile(capture.getmFilePath(), options));
            } else {
                holder.thumbnailView.setImageDrawable(null);
            }
            holder.removeView.setVisibility(removable ? View.VISIBLE : View.GONE);
            // One listener serves both the picture and the cross; the receiver tells them apart by
            // the view passed in. The Capture is the one bound here, while the position is read at
            // tap time.
            View.OnClickListener click = v -> {
                if (onItemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(v, capture, holder.getAdapterPosition());
                }
            };
            holder.thumbnailView.setOnClickListener(click);
            holder.removeView.setOnClickListener(click);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView can ask for a count before setCaptures
        // runs.
        return captures == null ? 0 : captures.size();
    }

    public static class CaptureViewHolder extends RecyclerView.ViewHolder {
        public AppCompatImageView thumbnailView;
        public AppCompatTextView nameView, sizeView, removeView, typeView;

        public CaptureViewHolder(View itemView) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.capture_thumbnail);
            nameView = itemView.findViewById(R.id.capture_name);
            sizeView = itemView.findViewById(R.id.capture_size);
            removeView = itemView.findViewById(R.id.action_remove);
            // A null thumbnail means the inflated layout has no capture_thumbnail view, so all
            // views are looked up again by the file-row ids; typeView is set only here, and only
            // bindFileRow reads it.
            if (thumbnailView == null) {
                thumbnailView = itemView.findViewById(R.id.img_file_photo);
                nameView = itemView.findViewById(R.id.file_name_text);
                sizeView = itemView.findViewById(R.id.file_size_text);
                typeView = itemView.findViewById(R.id.file_type_text);
                removeView = itemView.findViewById(R.id.btn_file_cross);
            }
        }
    }
}
