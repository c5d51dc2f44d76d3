/*
 * Segment over a zxing BitArray whose passthrough returns its input unchanged and whose marker is
 * always "(3103)", whatever seg is.
 */
package unnamed;

import com.google.zxing.common.BitArray;

public final class ConstantSegment extends AbstractSegment {

    public ConstantSegment(BitArray bits) {
        super(bits);
    }

    @Override
    public int passthrough(int current) {
        return current;
    }

    @Override
    public void appendMarker(StringBuilder sb, int seg) {
        sb.append("(");
        sb.append("3103");
        sb.append(")");
    }
}
