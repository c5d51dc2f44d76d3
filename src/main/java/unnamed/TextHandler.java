package unnamed;

/**
 * The text handler of HandlerRegistry.
 */
public final class TextHandler extends Handler {
    public TextHandler(String key) {
        super(key);
    }
}
