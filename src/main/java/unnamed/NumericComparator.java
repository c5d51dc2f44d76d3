/*
 * Three-way comparisons returning -1, 0 or 1 for doubles, longs and a mixed double-long pair.
 */
package unnamed;

public final class NumericComparator {

  public static int compareDouble(double lhs, double rhs) {
    if (lhs < rhs) {
      return -1;
    } else if (lhs > rhs) {
      return 1;
    } else if (lhs == rhs) {
      return 0;
    } else if (!Double.isNaN(rhs)) {
      return -1;
    } else if (!Double.isNaN(lhs)) {
      return 1;
    }
    return 0;
  }

  public static int compareDoubleLong(double lhs, long rhs) {
    if (Double.isNaN(lhs))
      return -1;
    // Out-of-range doubles are decided before the cast; for example, 1e19 returns 1.
    if (lhs < -((double)Long.MAX_VALUE+1))
      return -1;
    if (lhs >= ((double)Long.MAX_VALUE+1))
      return 1;
    int rel = compareLong((long)lhs, rhs);
    if (rel != 0)
      return rel;
    // Equal truncations fall back to a double comparison: 2.5 against 2 gives compareLong 0, then
    // 1.
    return compareDouble(lhs, (double)rhs);
  }

  public static int compareLong(long lhs, long rhs) {
    if (lhs < rhs) {
      return -1;
    } else if (lhs > rhs) {
      return 1;
    }
    return 0;
  }
}
