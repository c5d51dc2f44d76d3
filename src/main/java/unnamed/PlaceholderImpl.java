/*
 * Declares a final Reader implementation with no members of its own.
 */
package unnamed;

public final class PlaceholderImpl implements Reader {
}
