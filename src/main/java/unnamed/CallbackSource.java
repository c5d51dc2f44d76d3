package unnamed;

/**
 * A source of callbacks; Event is the type of what it reports.
 */
public final class CallbackSource {
    /** An event of a CallbackSource; it declares no members. */
    public static final class Event {
    }
}
