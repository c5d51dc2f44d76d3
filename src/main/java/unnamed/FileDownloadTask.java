/*
 * Runs one download as an AsyncTask. onPreExecute may show a horizontal progress dialog,
 * doInBackground streams the HTTP body to localPath and publishes whole percentages, and
 * onPostExecute closes the dialog and hands the result to the listener. The listener is read only
 * when the task finishes, so it must be set before then. A non-200 response returns false without
 * writing, and a file that was opened but not fully or correctly written is deleted.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads url (through ApiClient.resolveUrl) to localPath, creating its folders. With
 * sizeBytes > 0 the download counts only if exactly that many bytes arrived; a failed download
 * leaves no file behind. The listener gets the outcome on the main thread. fileType uses the
 * app's codes (0 image, 1 video, 2 audio, 3 doc, 4 pdf, 5 ppt, 6 xls, 31 gif).
 */
public class FileDownloadTask extends AsyncTask<String, Integer, Boolean> {
    public static final String TAG = FileDownloadTask.class.getSimpleName();

    public interface DownloadListener {
        void onDownloadComplete(boolean success);
    }

    /** The same listener under the name PptDetailActivity uses. */
    public interface OnFileActionListener extends DownloadListener {
    }

    public Context context;
    /** Both always false at the call sites; kept as given. */
    public boolean isThumbnail;
    public boolean overwrite;
    public String url;
    public String localPath;
    public int fileType;
    public long sizeBytes;
    public String tag;
    public boolean showProgress;
    public DownloadListener listener;
    /**
     * Set only when the dialog was shown; onProgressUpdate and onPostExecute check it for null.
     */
    public ProgressDialog progressDialog;

    /** Shows a progress dialog (when context is an Activity). */
    public FileDownloadTask(Context context, boolean isThumbnail, boolean overwrite, String url, String localPath, int fileType, long sizeBytes, String tag) {
        this(context, isThumbnail, overwrite, url, localPath, fileType, sizeBytes, tag, true);
    }

    public FileDownloadTask(Context context, boolean isThumbnail, boolean overwrite, String url, String localPath, int fileType, long sizeBytes, String tag, boolean showProgress) {
        this.context = context;
        this.isThumbnail = isThumbnail;
        this.overwrite = overwrite;
        this.url = url;
        this.localPath = localPath;
        this.fileType = fileType;
        this.sizeBytes = sizeBytes;
        this.tag = tag;
        this.showProgress = showProgress;
    }

    public void setDownloadListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void setListener(DownloadListener listener) { setDownloadListener(listener); }

    @Override
    protected void onPreExecute() {
        try {
            // The dialog is shown only for an Activity context; with any other context the
            // download runs without visible progress.
            if (showProgress && context instanceof Activity) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMax(100);
                progressDialog.setMessage("Downloading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        File partial = null;
        HttpURLConnection connection = null;
        boolean success = false;
        try {
            File file = new File(localPath);
            // Creates any missing folders. If they cannot be made, FileOutputStream throws when
            // opening the file, and the task returns false.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            connection = (HttpURLConnection) new URL(ApiClient.resolveUrl(url)).openConnection();
            connection.setConnectTimeout(ApiClient.TIMEOUT_MS);
            connection.setReadTimeout(ApiClient.TIMEOUT_MS);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Progress needs a total: the server's Content-Length when it sends one, else the
                // expected sizeBytes. With neither, no progress is published.
                long total = connection.getContentLengthLong() > 0 ? connection.getContentLengthLong() : sizeBytes;
                long written = 0;
                int lastPercent = -1;
                // Recorded just before the file is opened for writing, so the cleanup below only
                // touches a file this run opened.
                partial = file;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        written += read;
                        // Publishes only when the whole percent changes. For example, with a total
                        // of 200,000 bytes, the first two 8,192-byte reads give 4 and then 8.
                        if (total > 0 && (int) (written * 100 / total) != lastPercent) {
                            lastPercent = (int) (written * 100 / total);
                            publishProgress(lastPercent);
                        }
                    }
                }
                // With sizeBytes of 0 or less, any complete 200 body counts. Otherwise the byte
                // count must match exactly, so 1,000 expected and 999 written fails and the file
                // is deleted.
                success = sizeBytes <= 0 || written == sizeBytes;
            }
            Logger.log(tag, "Download " + url + " -> " + localPath + " : " + success);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Runs after try-with-resources has closed the stream. If the failure came before partial
        // was set, there is nothing to remove.
        if (!success && partial != null && partial.exists()) {
            partial.delete();
        }
        return success;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (progressDialog != null) {
            progressDialog.setProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        try {
            // isShowing skips a dialog that is already gone; the listener still runs when no
            // dialog was shown.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (listener != null) {
                listener.onDownloadComplete(success);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }
}
