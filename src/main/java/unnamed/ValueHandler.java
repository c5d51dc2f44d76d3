package unnamed;

/**
 * The value handler of HandlerRegistry.
 */
public final class ValueHandler extends Handler {
    public ValueHandler(String key) {
        super(key);
    }
}
