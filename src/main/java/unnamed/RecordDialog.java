package unnamed;

/**
 * The to-do screen's name for RecordAudioDialog; its attach button is the positive button.
 */
public class RecordDialog extends RecordAudioDialog {
    public static final String TAG = RecordDialog.class.getSimpleName();

    public static RecordDialog newInstance(String title) {
        RecordDialog dialog = new RecordDialog();
        dialog.title = title;
        return dialog;
    }

    public void setAttachButton(String text, OnAttachListener listener) { setPositiveButton(text, listener); }
}
