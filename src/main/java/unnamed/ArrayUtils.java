package unnamed;

import java.lang.reflect.Array;

public final class ArrayUtils {
    /** A new array of length numValues with the component type of source; source is not copied. */
    @SuppressWarnings("unchecked")
    public static <T> T[] createArray(T[] source, int numValues) {
        return (T[]) Array.newInstance(source.getClass().getComponentType(), numValues);
    }
}
