/*
 * Null checks over single values and arrays that throw NullPointerException naming the offending
 * index, plus a pass-through to ArrayUtils.createArray.
 */
package unnamed;

public final class NullChecks {
  public static Object requireNonNullAt(Object value, int index) {
    if (value == null) {
      throw new NullPointerException("at index " + index);
    }
    return value;
  }

  public static Object[] requireNonNullAll(Object... objects) {
    return requireNonNullElements(objects, objects.length);
  }

  /**
   * Checks only the first itemCount slots. An itemCount larger than objects.length throws
   * ArrayIndexOutOfBoundsException.
   */
  public static Object[] requireNonNullElements(Object[] objects, int itemCount) {
    for (int i = 0; i < itemCount; i++) {
      requireNonNullAt(objects[i], i);
    }
    return objects;
  }

  public static <T> T[] copyArray(T[] source, int numValues) {
    return ArrayUtils.createArray(source, numValues);
  }
}
