/*
 * Decodes a two-digit extension that follows a UPC/EAN barcode in one row of bits. It reads both
 * digits and checks that the number modulo 4 matches the pattern of L and G encodings. The result
 * is a Result holding the digits, a start and end point on the row, and an issue-number entry. The
 * counter array and string buffer are fields reused on every call, so calls on one instance share
 * that state.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitArray;

import java.util.EnumMap;
import java.util.Map;

public final class ExtensionDecoder {
    public final int[] decodeMiddleCounters = new int[4];
    public final StringBuilder decodeRowStringBuffer = new StringBuilder();

    public ExtensionDecoder() {
    }

    public static Map<ResultMetadataType, Object> buildMetadata(String s) {
        // Only a string of exactly two characters gives metadata. For example, "05" is stored as
        // ISSUE_NUMBER 5.
        if (s.length() != 2) {
            return null;
        } else {
            Map<ResultMetadataType, Object> hashtable = new EnumMap<>(ResultMetadataType.class);
            hashtable.put(ResultMetadataType.ISSUE_NUMBER, Integer.valueOf(s));
            return hashtable;
        }
    }

    public int decodeMiddlePair(BitArray row, int[] startRange, StringBuilder resultString) throws NotFoundException {
        int[] counters = this.decodeMiddleCounters;
        counters[0] = 0;
        counters[1] = 0;
        counters[2] = 0;
        counters[3] = 0;
        int end = row.getSize();
        // Decoding starts at startRange[1], the end of the extension's start guard.
        int rowOffset = startRange[1];
        int checkParity = 0;
        for (int x = 0; x < 2 && rowOffset < end; ++x) {
            int digit = OneDReader.decodeDigit(row, counters, rowOffset, OneDReader.L_AND_G_PATTERNS);
            // Values of 10 and above mean a G-encoded digit, so digit 13 appends '3'.
            resultString.append((char) ('0' + digit % 10));
            int counterCount = (counters).length;
            for (int i = 0; i < counterCount; ++i) {
                // Moves the offset past the bar and space widths just measured for this digit.
                rowOffset += counters[i];
            }
            if (digit >= 10) {
                // A G digit sets bit 1 when it is the first digit and bit 0 when it is the second.
                // For example, G then L gives checkParity 2.
                checkParity |= 1 << 1 - x;
            }
            if (x != 1) {
                // Skips the separator between the two digits. This is done only after the first
                // digit, so the offset returned is the end of the second digit.
                rowOffset = row.getNextSet(rowOffset);
                rowOffset = row.getNextUnset(rowOffset);
            }
        }
        if (resultString.length() != 2) {
            throw NotFoundException.getNotFoundInstance();
        } else if (Integer.parseInt(resultString.toString()) % 4 != checkParity) {
            throw NotFoundException.getNotFoundInstance();
        } else {
            return rowOffset;
        }
    }

    public Result decodeRow(int rowNumber, BitArray row, int[] extensionStartRange) throws NotFoundException {
        StringBuilder stringbuilder = this.decodeRowStringBuffer;
        stringbuilder.setLength(0);
        int end = this.decodeMiddlePair(row, extensionStartRange, stringbuilder);
        String s = stringbuilder.toString();
        Map<ResultMetadataType, Object> hashtable = buildMetadata(s);
        // The first point sits midway across the start guard and the second at the end of the
        // decoded digits, both on rowNumber.
        Result result = new Result(s, null, new ResultPoint[]{
                new ResultPoint((float) (extensionStartRange[0] + extensionStartRange[1]) / 2.0F, (float) rowNumber),
                new ResultPoint((float) end, (float) rowNumber)}, BarcodeFormat.UPC_EAN_EXTENSION);
        if (hashtable != null) {
            result.putAllMetadata(hashtable);
        }
        return result;
    }
}
