package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitArray;

import java.util.Arrays;

/**
 * Base of the UPC/EAN row readers: digit and guard matching on a row of bars, and the standard
 * UPC/EAN check digit. Widths are matched by their share of the whole pattern, so any module
 * size is read.
 */
public abstract class OneDReader {
    /** Largest average mismatch accepted for a pattern, in modules. */
    private static final float MAX_AVG_VARIANCE = 0.48f;
    /** Largest mismatch accepted for a single bar or space, in modules. */
    private static final float MAX_INDIVIDUAL_VARIANCE = 0.7f;

    /**
     * The 20 digit codes of a UPC/EAN half: 0-9 are the L codes, 10-19 the G codes (the L codes
     * read backwards). Each is four widths, space first.
     */
    public static final int[][] L_AND_G_PATTERNS = {
            {3, 2, 1, 1}, {2, 2, 2, 1}, {2, 1, 2, 2}, {1, 4, 1, 1}, {1, 1, 3, 2},
            {1, 2, 3, 1}, {1, 1, 1, 4}, {1, 3, 1, 2}, {1, 2, 1, 3}, {3, 1, 1, 2},
            {1, 1, 2, 3}, {1, 2, 2, 2}, {2, 2, 1, 2}, {1, 1, 4, 1}, {2, 3, 1, 1},
            {1, 3, 2, 1}, {4, 1, 1, 1}, {2, 1, 3, 1}, {3, 1, 2, 1}, {2, 1, 1, 3}};

    /** The digit codes decodeDigit matches a UPC-E digit against: the same L and G table. */
    public static final int[][] DIGIT_PATTERNS = L_AND_G_PATTERNS;

    /** Reads the digits after the start guard into result; returns the offset after them. */
    public abstract int decodeMiddle(BitArray row, int[] startRange, StringBuilder result) throws NotFoundException;

    /** Finds the end guard from rowOffset; returns its start and end. */
    public abstract int[] decodeEnd(BitArray row, int rowOffset) throws NotFoundException;

    public abstract BarcodeFormat getBarcodeFormat();

    /**
     * Standard UPC/EAN check: digits at odd places from the right (the check digit not counted)
     * weigh 3, the others 1, and the check digit brings the sum to a multiple of 10. Empty text is
     * false; a non-digit throws FormatException.
     */
    public boolean checkChecksum(String s) throws FormatException {
        int length = s.length();
        if (length == 0) {
            return false;
        }
        int sum = 0;
        for (int i = length - 1; i >= 0; i--) {
            int digit = s.charAt(i) - '0';
            if (digit < 0 || digit > 9) {
                throw FormatException.getFormatInstance();
            }
            sum += (length - 1 - i) % 2 == 1 ? digit * 3 : digit;
        }
        return sum % 10 == 0;
    }

    /**
     * Reads the four widths that start at rowOffset into counters and returns the index of the
     * closest code in patterns; throws NotFoundException when none is close enough.
     */
    public static int decodeDigit(BitArray row, int[] counters, int rowOffset, int[][] patterns) throws NotFoundException {
        recordPattern(row, rowOffset, counters);
        float bestVariance = MAX_AVG_VARIANCE;
        int bestMatch = -1;
        for (int i = 0; i < patterns.length; i++) {
            float variance = patternMatchVariance(counters, patterns[i]);
            if (variance < bestVariance) {
                bestVariance = variance;
                bestMatch = i;
            }
        }
        if (bestMatch < 0) {
            throw NotFoundException.getNotFoundInstance();
        }
        return bestMatch;
    }

    /**
     * Finds pattern (bar and space widths) from rowOffset, starting with a space when whiteFirst;
     * returns its start and end offsets. The guard must be followed by a change of colour.
     */
    public static int[] findGuardPattern(BitArray row, int rowOffset, boolean whiteFirst, int[] pattern) throws NotFoundException {
        int width = row.getSize();
        int[] counters = new int[pattern.length];
        int offset = whiteFirst ? row.getNextUnset(rowOffset) : row.getNextSet(rowOffset);
        int counterPosition = 0;
        int patternStart = offset;
        boolean isWhite = whiteFirst;
        for (int x = offset; x < width; x++) {
            if (row.get(x) != isWhite) {
                counters[counterPosition]++;
                continue;
            }
            if (counterPosition == pattern.length - 1) {
                if (patternMatchVariance(counters, pattern) < MAX_AVG_VARIANCE) {
                    return new int[]{patternStart, x};
                }
                // Slides on by one bar and one space.
                patternStart += counters[0] + counters[1];
                System.arraycopy(counters, 2, counters, 0, counterPosition - 1);
                counters[counterPosition - 1] = 0;
                counters[counterPosition] = 0;
                counterPosition--;
            } else {
                counterPosition++;
            }
            counters[counterPosition] = 1;
            isWhite = !isWhite;
        }
        throw NotFoundException.getNotFoundInstance();
    }

    /** Counts the widths of the runs from start, one per counter; throws if the row ends first. */
    private static void recordPattern(BitArray row, int start, int[] counters) throws NotFoundException {
        int numCounters = counters.length;
        Arrays.fill(counters, 0);
        int end = row.getSize();
        if (start >= end) {
            throw NotFoundException.getNotFoundInstance();
        }
        boolean isWhite = !row.get(start);
        int counterPosition = 0;
        int i = start;
        while (i < end) {
            if (row.get(i) != isWhite) {
                counters[counterPosition]++;
            } else {
                if (++counterPosition == numCounters) {
                    break;
                }
                counters[counterPosition] = 1;
                isWhite = !isWhite;
            }
            i++;
        }
        if (!(counterPosition == numCounters || (counterPosition == numCounters - 1 && i == end))) {
            throw NotFoundException.getNotFoundInstance();
        }
    }

    /**
     * Average mismatch between measured widths and a pattern, in modules of the measured size;
     * Float.POSITIVE_INFINITY when a single width is off by more than MAX_INDIVIDUAL_VARIANCE.
     */
    private static float patternMatchVariance(int[] counters, int[] pattern) {
        int total = 0;
        int patternLength = 0;
        for (int i = 0; i < counters.length; i++) {
            total += counters[i];
            patternLength += pattern[i];
        }
        if (total < patternLength) {
            return Float.POSITIVE_INFINITY;
        }
        float unitBarWidth = (float) total / patternLength;
        float maxIndividualVariance = MAX_INDIVIDUAL_VARIANCE * unitBarWidth;
        float totalVariance = 0.0f;
        for (int i = 0; i < counters.length; i++) {
            float scaledPattern = pattern[i] * unitBarWidth;
            float variance = Math.abs(counters[i] - scaledPattern);
            if (variance > maxIndividualVariance) {
                return Float.POSITIVE_INFINITY;
            }
            totalVariance += variance;
        }
        return totalVariance / total;
    }
}
