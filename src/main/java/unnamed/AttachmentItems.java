package unnamed;

/**
 * Settings of an AttachmentAdapter list. The screens pass none (null), so the adapter works with
 * its defaults.
 */
public class AttachmentItems {
    public static final String TAG = AttachmentItems.class.getSimpleName();
}
