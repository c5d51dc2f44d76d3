/*
 * Binds a list of Capture records to attachment rows and holds at most one MediaPlayer for the
 * whole list, whose row is tracked by playingPosition. Each bind reads that position to label the
 * play button, so togglePlayback and stopAudio update it and then rebind the affected rows. Taps
 * on a row's remove control only go to the registered listener and do not change the list.
 * Exceptions in each step are logged through Logger and not rethrown.
 */
package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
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
import java.util.Locale;

/**
 * The files attached to a post (CaptureActivity, mode 0) or to a to-do answer
 * (CustomTodoDetailActivity, mode 2): type or picture, name, size, a play control for "mp3" files
 * and the remove control, which is delete_menu_button in mode 0 and btn_file_cross in mode 2. A tap
 * on the remove control is reported with the row's position.
 */
public class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.AttachmentViewHolder> {
    /**
     * Tag passed to Logger with every caught exception.
     */
    public static final String TAG = AttachmentAdapter.class.getSimpleName();

    /**
     * Receives the tapped view and the row's adapter position at the time of the tap.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public Context context;
    /**
     * Only the value 2 selects the cross control; any other value selects the delete control.
     */
    public int mode;
    public AttachmentItems config;
    /**
     * setItems may store null here, in which case getItemCount reports zero rows.
     */
    public ArrayList<Capture> items = new ArrayList<>();
    public OnItemClickListener onItemClickListener;
    /** The player of the "mp3" row being played, and that row; -1 when none plays. */
    public MediaPlayer mediaPlayer;
    /**
     * Compared against each bound position to choose between the stop and play labels.
     */
    public int playingPosition = -1;

    public AttachmentAdapter(Context context, int mode, AttachmentItems config) {
        this.context = context;
        this.mode = mode;
        this.config = config;
    }

    /** Starts with an empty list. */
    public void initialize() {
        try {
            // A new list is assigned instead of clearing, so a list handed in earlier through
            // setItems keeps its contents.
            items = new ArrayList<>();
            notifyDataSetChanged();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Same as initialize.
     */
    public void init() { initialize(); }

    /** Shows this list (the caller's own list object). */
    public void setItems(ArrayList<Capture> items) {
        try {
            this.items = items;
            notifyDataSetChanged();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /** Stops and releases the player of an "mp3" row. */
    public void stopAudio() {
        try {
            // Releasing frees the player, and nulling the field means a second call does nothing
            // to it.
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            // The old position is saved before the reset so that row can be rebound with the play
            // label.
            int stopped = playingPosition;
            playingPosition = -1;
            if (stopped != -1) {
                notifyItemChanged(stopped);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Same as stopAudio.
     */
    public void stopPlayback() { stopAudio(); }

    @NonNull
    @Override
    public AttachmentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AttachmentViewHolder(LayoutInflater.from(context).inflate(R.layout.row_attachment, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final AttachmentViewHolder holder, int position) {
        try {
            Capture capture = items.get(position);
            // This field is read as the file's extension; null becomes "", which matches no image
            // type or mp3 and leaves the type label empty.
            String extension = capture.getmFileThumbnailPath() == null ? "" : capture.getmFileThumbnailPath();
            holder.nameView.setText(new File(capture.getmFilePath()).getName());
            holder.sizeView.setText(capture.getmFileSize());
            holder.typeView.setText(extension.toUpperCase(Locale.US));
            if (extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("png")) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at one eighth of the width and height, so a 4000x3000 photo becomes
                // 500x375, which keeps thumbnail memory small.
                options.inSampleSize = 8;
                holder.thumbnailView.setImageBitmap(BitmapFactory.decodeFile(capture.getmFilePath(), options));
                holder.thumbnailView.setVisibility(View.VISIBLE);
                holder.typeView.setVisibility(View.GONE);
            } else {
                holder.thumbnailView.setVisibility(View.GONE);
                holder.typeView.setVisibility(View.VISIBLE);
            }
            holder.playView.setVisibility(extension.equalsIgnoreCase("mp3") ? View.VISIBLE : View.GONE);
            holder.playView.setText(position == playingPosition ? R.string.attachment_stop : R.string.attachment_play);
            // The position is read when the click happens rather than when the row is bound,
            // because rows can move after binding.
            holder.playView.setOnClickListener(v -> togglePlayback(holder.getAdapterPosition()));

            View removeView = mode == 2 ? holder.crossView : holder.deleteView;
            // Both controls get their visibility on every bind, but only the chosen one gets a
            // click listener.
            holder.deleteView.setVisibility(mode == 2 ? View.GONE : View.VISIBLE);
            holder.crossView.setVisibility(mode == 2 ? View.VISIBLE : View.GONE);
            removeView.setOnClickListener(v -> {
                // A row that is being removed or is not yet laid out reports NO_POSITION and is
                // ignored.
                if (onItemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            });
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /** Plays the row's file, or stops it when it is the one playing. */
    public final void togglePlayback(int position) {
        try {
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // This is read before stopAudio resets playingPosition. For example, if row 2 is
            // playing, a tap on row 2 only stops it, while a tap on row 4 stops row 2 and then
            // starts row 4.
            boolean wasPlaying = position == playingPosition;
            stopAudio();
            if (wasPlaying) {
                return;
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(items.get(position).getmFilePath());
            // When the file ends, the player is released and the row goes back to the play label.
            mediaPlayer.setOnCompletionListener(mp -> stopAudio());
            // This call blocks until the file is ready. If it throws, the exception is logged and
            // playingPosition stays -1.
            mediaPlayer.prepare();
            mediaPlayer.start();
            // The position is set only after start returns, so a failed start never marks a row as
            // playing.
            playingPosition = position;
            notifyItemChanged(position);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Looks up each of the row's views once, so binding does not have to search again.
     */
    public static class AttachmentViewHolder extends RecyclerView.ViewHolder {
        public AppCompatImageView thumbnailView;
        public AppCompatTextView typeView, nameView, sizeView, playView, deleteView, crossView;

        public AttachmentViewHolder(View itemView) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.attachment_thumbnail);
            typeView = itemView.findViewById(R.id.attachment_type);
            nameView = itemView.findViewById(R.id.attachment_name);
            sizeView = itemView.findViewById(R.id.attachment_size);
            playView = itemView.findViewById(R.id.attachment_play);
            deleteView = itemView.findViewById(R.id.delete_menu_button);
            crossView = itemView.findViewById(R.id.btn_file_cross);
        }
    }
}
