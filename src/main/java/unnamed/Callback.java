package unnamed;

/**
 * Marker of a callback for events of type T; it declares no members.
 */
public interface Callback<T> {
}
