/*
 * Sends one capture form to the server as a multipart POST in the background. doInBackground
 * builds the body from stored user details and the fields list. It then opens the connection
 * through ApiClient with the entity's own content type and length, writes the body and reads the
 * reply. onPostExecute closes the shared progress dialog and passes the reply to the callback. Any
 * exception, while building or sending, gives the callback null.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.application.beans.Capture;
import com.application.beans.RCU;
import com.application.utils.AppPreferences;
import com.application.utils.ApplicationLoader;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Posts a filled capture form as multipart: accessToken, EmployeeEmailAddress, EmployeeID,
 * ModuleID, FileNumber (the file count); one part per answered field named by its field id
 * ("&lt;FieldID&gt;_Others" for a typed "others" answer); the files of a file field as
 * "&lt;FieldID&gt;[0]", "&lt;FieldID&gt;[1]"... The callback gets the response body (null on failure).
 */
public class FormSubmitTask extends AsyncTask<String, Void, String> {
    public static final String TAG = FormSubmitTask.class.getSimpleName();

    public interface ResponseCallback {
        void onResponse(String response);
    }

    public Context context;
    public boolean showProgress;
    public String progressMessage;
    public ArrayList<RCU> fields;
    /**
     * Sent unchanged as the FileNumber part; the task does not compare it with the number of files
     * it actually attaches.
     */
    public String fileCount;
    public String moduleId;
    public String url;
    public String tag;
    public ResponseCallback callback;

    public FormSubmitTask(Context context, boolean showProgress, String progressMessage, ArrayList<RCU> fields, String fileCount, String moduleId, String url, String tag) {
        this.context = context;
        this.showProgress = showProgress;
        this.progressMessage = progressMessage;
        this.fields = fields;
        this.fileCount = fileCount;
        this.moduleId = moduleId;
        this.url = url;
        this.tag = tag;
    }

    public void setResponseCallback(ResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        if (showProgress) {
            AppUtils.showProgressDialog(context, progressMessage);
        }
    }

    @Override
    protected String doInBackground(String... strings) {
        HttpURLConnection connection = null;
        try {
            AppPreferences preferences = ApplicationLoader.getInstance().getPreferences();
            MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, StandardCharsets.UTF_8);
            entity.addPart("accessToken", text(preferences.getAccessToken()));
            entity.addPart("EmployeeEmailAddress", text(preferences.getEmployeeEmail()));
            entity.addPart("EmployeeID", text(preferences.getEmployeeId()));
            entity.addPart("ModuleID", text(moduleId));
            entity.addPart("FileNumber", text(fileCount));
            // A null fields list throws here and the callback gets null. Header and submit
            // elements carry no answer and are skipped.
            for (RCU field : fields) {
                String type = field.getmElementType();
                if ("header".equalsIgnoreCase(type) || "submit".equalsIgnoreCase(type)) {
                    continue;
                }
                if ("file".equalsIgnoreCase(type)) {
                    if (field.getmListFile() != null) {
                        int index = 0;
                        for (Capture capture : field.getmListFile()) {
                            // Captures with an empty path, or whose file is gone, are skipped
                            // without using an index, so indexes stay contiguous. For example,
                            // paths A, a missing one, then B are sent as id[0] and id[1].
                            if (!TextUtils.isEmpty(capture.getmFilePath()) && new File(capture.getmFilePath()).exists()) {
                                entity.addPart(field.getmFieldId() + "[" + index++ + "]", new FileBody(new File(capture.getmFilePath())));
                            }
                        }
                    }
                    // File fields end here; their value and "others" text are never sent.
                    continue;
                }
                // An empty value is left out entirely rather than sent as an empty part.
                if (!TextUtils.isEmpty(field.getmValue())) {
                    entity.addPart(field.getmFieldId(), text(field.getmValue()));
                }
                // The typed text goes in its own part only when "others" is chosen and filled, so
                // one field can send both its value and <id>_Others.
                if (field.isOthersSelected() && !TextUtils.isEmpty(field.getmValueOthers())) {
                    entity.addPart(field.getmFieldId() + "_Others", text(field.getmValueOthers()));
                }
            }
            connection = ApiClient.open(1, url, null);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
            // Fixed-length streaming needs the exact body size, which entity.getContentLength
            // gives because each part is text or a file of known length.
            connection.setFixedLengthStreamingMode(entity.getContentLength());
            try (OutputStream out = connection.getOutputStream()) {
                entity.writeTo(out);
            }
            // The callback receives the reply body; the status code is only logged.
            String response = ApiClient.readBody(connection);
            Logger.log(tag, "Form submit " + url + " -> " + connection.getResponseCode());
            return response;
        } catch (Exception e) {
            Logger.logException(TAG, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String response) {
        try {
            if (showProgress) {
                // Matches the dialog opened in onPreExecute, which is shown only with
                // showProgress.
                AppUtils.dismissProgressDialog();
            }
            if (callback != null) {
                callback.onResponse(response);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /** A UTF-8 text part; null as "". */
    private static StringBody text(String value) {
        // Null becomes an empty part, so keys such as accessToken are always present even when the
        // preference is unset.
        return new StringBody(value != null ? value : "", ContentType.TEXT_PLAIN.withCharset(StandardCharsets.UTF_8));
    }
}
