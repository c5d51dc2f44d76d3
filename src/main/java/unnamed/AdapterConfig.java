package unnamed;

/**
 * The to-do screen's name for the attachment list settings (AttachmentItems); passed as null.
 */
public class AdapterConfig extends AttachmentItems {
    public static final String TAG = AdapterConfig.class.getSimpleName();
}
