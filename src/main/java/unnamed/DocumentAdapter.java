/*
 * Binds a list of FileInfo records to SharedDocumentCell rows and routes taps back to the owning
 * ProductLibraryDocumentsActivity. setFiles swaps the whole list and redraws. Each bind builds a
 * status line from whether a local file exists plus a formatted size. A tap goes to
 * activity.openFile, and a long press goes to activity.downloadFileWithCallback, whose completion
 * calls refresh so the status line is recomputed.
 */
package unnamed;

import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.application.beans.FileInfo;
import com.application.ui.activity.ProductLibraryDocumentsActivity;
import com.application.ui.view.SharedDocumentCell;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Files of a product-library content as document cells: name, then "Downloaded" or "Tap to
 * download" with the size, and the type as a badge. A tap opens the file (downloading it first
 * when there is no local copy); a long press only downloads it.
 */
public class DocumentAdapter extends RecyclerView.Adapter<DocumentAdapter.DocumentViewHolder> {
    public static final String TAG = DocumentAdapter.class.getSimpleName();

    public ProductLibraryDocumentsActivity activity;
    /**
     * Never null: it starts empty, and setFiles replaces a null list with an empty one, so
     * getItemCount and binding can read it without checks.
     */
    public ArrayList<FileInfo> files = new ArrayList<>();

    public DocumentAdapter(ProductLibraryDocumentsActivity activity) {
        this.activity = activity;
    }

    public void setFiles(ArrayList<FileInfo> files) {
        this.files = files == null ? new ArrayList<FileInfo>() : files;
        notifyDataSetChanged();
    }

    public void refresh() {
        // Rebinds every row without changing the list; after a long-press download this re-checks
        // each file's state.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public DocumentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SharedDocumentCell cell = new SharedDocumentCell(parent.getContext());
        // Layout params are set here because the cell is created in code: full list width, height
        // from its content.
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new DocumentViewHolder(cell);
    }

    @Override
    public void onBindViewHolder(DocumentViewHolder holder, int position) {
        try {
            final FileInfo file = files.get(position);
            // The state is recomputed on every bind from AppUtils.fileExists on the file's remote
            // URL path, so it changes as soon as the row is rebound.
            String state = AppUtils.fileExists(file.getRemoteURLPath()) ? "Downloaded" : "Tap to download";
            String size = "";
            try {
                // getSize is a string of bytes. A missing or non-numeric value throws, is logged,
                // and leaves size empty, so "abc" shows just "Tap to download".
                size = " · " + Formatter.formatShortFileSize(activity, Long.parseLong(file.getSize()));
            } catch (Exception e) {
                Logger.logException(TAG, e);
            }
            // Upper-casing with Locale.US keeps the badge the same in every device language; a
            // null type stays null.
            String type = file.getType() == null ? null : file.getType().toUpperCase(Locale.US);
            holder.cell.setTextAndValueAndTypeAndThumb(file.getName(), state + size, type, null, 0);
            // Listeners are replaced on every bind, so a recycled cell acts on its new file,
            // captured as the final local.
            holder.cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.openFile(file);
                }
            });
            holder.cell.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    activity.downloadFileWithCallback(file, new FileDownloadTask.DownloadListener() {
                        @Override
                        public void onDownloadComplete(boolean success) {
                            refresh();
                        }
                    });
                    // Returning true consumes the long press, so no click fires after it.
                    return true;
                }
            });
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public static class DocumentViewHolder extends RecyclerView.ViewHolder {
        public SharedDocumentCell cell;

        public DocumentViewHolder(SharedDocumentCell cell) {
            super(cell);
            this.cell = cell;
        }
    }
}
