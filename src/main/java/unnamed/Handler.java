package unnamed;

/**
 * An entry of HandlerRegistry, known by its key.
 */
public abstract class Handler {
    public final String key;

    public Handler(String key) {
        this.key = key;
    }

    /** The key a handler is registered under for the given text: the text itself. */
    public static String fromString(String text) {
        return text;
    }
}
