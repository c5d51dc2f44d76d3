package unnamed;

/**
 * Marker of reader types; it declares no members.
 */
public interface Reader {
}
