package unnamed;

import com.google.zxing.common.BitArray;

/**
 * A decoder for one kind of GS1 DataBar Expanded field: it keeps the field's bits, and its
 * subclass says how the value is adjusted and which marker comes before it.
 */
public abstract class AbstractSegment {
    public final BitArray information;

    public AbstractSegment(BitArray information) {
        this.information = information;
    }

    /** The value after this field's adjustment. */
    public abstract int passthrough(int current);

    /** Appends the marker, e.g. "(3103)", for segment index seg. */
    public abstract void appendMarker(StringBuilder sb, int seg);
}
