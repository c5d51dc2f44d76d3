/*
 * Builds an AlertDialog around an inflated recording view and drives one MediaRecorder through
 * set-up, start, stop and release. The record button toggles between startRecording and
 * stopRecording based on isRecording. The positive button, the negative button and onDestroyView
 * all go through stopRecording, so the recorder is released however the dialog ends. Title and
 * positive text are read only when onCreateDialog builds the dialog, so set them before showing
 * it; the message can still change later through setMessage.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.application.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records a voice note: the record button starts and stops the microphone recording (an "mp3"
 * file in the app's storage folder); the positive button hands the recorded file's path to its
 * listener and closes. Shown from an Activity's (platform) FragmentManager.
 */
public class RecordAudioDialog extends DialogFragment {
    public static final String TAG = RecordAudioDialog.class.getSimpleName();

    /** Gets the path of the recorded file. */
    public interface OnAttachListener {
        void onAttach(String path);
    }

    public String title = "";
    public String message = "";
    public String positiveText = "ATTACH";
    public OnAttachListener listener;
    /**
     * Non-null only from a start attempt until stopRecording or a failed start releases it;
     * stopRecording checks it, so it can be called when nothing was recorded.
     */
    public MediaRecorder recorder;
    /**
     * Path handed to the listener; it is null before any recording, after a failed start, or when
     * stop() rejected the recording, so the listener must accept null.
     */
    public String filePath;
    /**
     * Set only after start() returns; it decides whether the record button stops or starts, and
     * whether stopRecording calls stop() and resets the status and button texts.
     */
    public boolean isRecording;
    public AppCompatTextView messageView, statusView;
    public AppCompatButton recordButton;

    public static RecordAudioDialog newInstance(String title) {
        RecordAudioDialog dialog = new RecordAudioDialog();
        dialog.title = title;
        return dialog;
    }

    public void setMessage(String message) {
        this.message = message;
        // Before onCreateDialog the view is null, so the text is only stored and applied when the
        // dialog is built.
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    /** Text of the positive button and who gets the recording when it is tapped. */
    public void setPositiveButton(String text, OnAttachListener listener) {
        this.positiveText = text;
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The root is null because the AlertDialog hosts the view; the three lookups below must
        // match ids in this layout or the setText calls throw.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_record_audio, null);
        messageView = view.findViewById(R.id.record_message);
        statusView = view.findViewById(R.id.record_status);
        recordButton = view.findViewById(R.id.record_button);
        messageView.setText(message);
        recordButton.setOnClickListener(v -> {
            if (isRecording) {
                stopRecording();
            } else {
                startRecording();
            }
        });
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(view)
                .setPositiveButton(positiveText, (dialog, which) -> {
                    // Stopping first finishes writing the file, so the listener gets a complete
                    // recording, or null if stopping failed.
                    stopRecording();
                    if (listener != null) {
                        listener.onAttach(filePath);
                    }
                })
                .setNegativeButton(R.string.record_cancel, (dialog, which) -> stopRecording())
                .create();
    }

    public final void startRecording() {
        try {
            // Each start picks a new file; the seconds-resolution timestamp formatted with
            // Locale.US gives ASCII digits on any device, and two starts within the same second
            // reuse the same name.
            File folder = new File(StoragePaths.rootDirectory, "recordings");
            folder.mkdirs();
            filePath = new File(folder, "AUD_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp3").getAbsolutePath();
            // MediaRecorder requires this order: source, format, encoder, output file, prepare,
            // start. Calling these out of order throws IllegalStateException, which the catch
            // below handles.
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
            isRecording = true;
            statusView.setText(R.string.record_recording);
            recordButton.setText(R.string.record_stop);
        } catch (Exception e) {
            Logger.logException(TAG, e);
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
            filePath = null;
        }
    }

    public final void stopRecording() {
        try {
            if (recorder != null) {
                if (isRecording) {
                    try {
                        // stop() throws a RuntimeException when no valid audio was captured, such
                        // as a stop right after start; the path is then cleared so no unusable
                        // file is attached.
                        recorder.stop();
                    } catch (RuntimeException e) {
                        Logger.logException(TAG, e);
                        filePath = null;
                    }
                }
                // Release runs even after a failed stop, so the microphone is freed; a second call
                // finds recorder null and isRecording false and does nothing.
                recorder.release();
                recorder = null;
            }
            if (isRecording) {
                isRecording = false;
                statusView.setText(R.string.record_done);
                recordButton.setText(R.string.record_start);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    @Override
    public void onDestroyView() {
        // Covers dismissal by back press or an outside tap, where neither button ran, so the
        // microphone is not left recording.
        stopRecording();
        super.onDestroyView();
    }
}
