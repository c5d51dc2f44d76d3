package unnamed;

/**
 * Base of the app's checked exceptions that carry a message.
 */
public class BaseException extends Exception {
    public BaseException(String message) {
        super(message);
    }
}
