/*
 * Argument guards that return the reference unchanged, or throw when it is null.
 */
package unnamed;

public final class NullGuards {
  public static <T> T checkNotNull(T ref) {
    if (ref == null)
      throw new NullPointerException();
    return ref;
  }

  public static <T> T checkNotNullWithMessage(T ref, String messageOverride) {
    if (ref == null)
      throw new NullPointerException(messageOverride);
    return ref;
  }

  /**
   * Throws IllegalStateException naming the type, for example "java.lang.String must be set".
   */
  public static <T> void checkFieldSet(T ref, Class<T> refType) {
    if (ref == null) {
      throw new IllegalStateException(refType.getCanonicalName() + " must be set");
    }
  }
}
