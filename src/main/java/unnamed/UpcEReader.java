/*
 * Decodes UPC-E barcodes from one scanned row on top of OneDReader. decodeMiddle reads six digits
 * and records, for each match, which of two pattern ranges it came from.
 * appendNumberSystemAndCheckDigit turns that six-bit record into a leading and a trailing digit.
 * checkChecksum expands the eight digits to twelve with convertToUpcA before checking.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitArray;

public final class UpcEReader extends OneDReader {
   public static final int[] MIDDLE_END_PATTERN = new int[]{1, 1, 1, 1, 1, 1};
   public static final int[][] L_AND_G_PATTERNS = new int[][]{{56, 52, 50, 49, 44, 38, 35, 42, 41, 37}, {7, 11, 13, 14, 19, 25, 28, 21, 22, 26}};
   /**
    * Scratch counters for one digit's four element widths, reused across calls on this instance.
    */
   public final int[] decodeMiddleCounters = new int[4];

   @Override
   public int decodeMiddle(BitArray row, int[] startRange, StringBuilder result) throws NotFoundException {
      int[] counters = this.decodeMiddleCounters;
      counters[0] = 0;
      counters[1] = 0;
      counters[2] = 0;
      counters[3] = 0;
      int end = row.getSize();
      int rowOffset = startRange[1];
      int lgPatternFound = 0;

      for(int x = 0; x < 6 && rowOffset < end; ++x) {
         int bestMatch = OneDReader.decodeDigit(row, counters, rowOffset, OneDReader.DIGIT_PATTERNS);
         result.append((char)('0' + bestMatch % 10));

         // Advances past the digit just matched by the sum of its four widths.
         for(int counter : counters) {
            rowOffset += counter;
         }

         // Shift binds looser than minus, so this sets bit 5 - x: a match of 10 or more on the
         // first digit sets 32, on the sixth sets 1.
         if(bestMatch >= 10) {
            lgPatternFound |= 1 << 5 - x;
         }
      }

      appendNumberSystemAndCheckDigit(result, lgPatternFound);
      return rowOffset;
   }

   @Override
   public int[] decodeEnd(BitArray row, int rowOffset) throws NotFoundException {
      return OneDReader.findGuardPattern(row, rowOffset, true, MIDDLE_END_PATTERN);
   }

   @Override
   public BarcodeFormat getBarcodeFormat() {
      return BarcodeFormat.UPC_E;
   }

   @Override
   public boolean checkChecksum(String s) throws FormatException {
      String upcaString = convertToUpcA(s);
      return super.checkChecksum(upcaString);
   }

   // The parity pattern of the six digits selects the leading and trailing digit
   public static void appendNumberSystemAndCheckDigit(StringBuilder result, int lgPatternFound) throws NotFoundException {
      // Row index d becomes the leading digit and column index i the trailing one; a value of 56
      // matches row 0, column 0, adding '0' at both ends.
      for(int d = 0; d <= 1; ++d) {
         for(int i = 0; i < 10; ++i) {
            if(lgPatternFound == L_AND_G_PATTERNS[d][i]) {
               result.insert(0, (char)('0' + d));
               result.append((char)('0' + i));
               return;
            }
         }
      }

      throw NotFoundException.getNotFoundInstance();
   }

   /**
    * Expects eight characters: a leading digit, six middle digits and a check digit, where the
    * sixth middle digit decides where zeros go. For "01234565" the middle is 123456, so the
    * default case gives 0, 12345, 0000, 6 and then 5, making "012345000065".
    */
   public static String convertToUpcA(String upce) {
      char[] upceChars = new char[6];
      upce.getChars(1, 7, upceChars, 0);
      StringBuilder result = new StringBuilder(12);
      result.append(upce.charAt(0));
      char lastChar = upceChars[5];
      switch(lastChar) {
      case '0':
      case '1':
      case '2':
         result.append(upceChars, 0, 2);
         result.append(lastChar);
         result.append("0000");
         result.append(upceChars, 2, 3);
         break;
      case '3':
         result.append(upceChars, 0, 3);
         result.append("00000");
         result.append(upceChars, 3, 2);
         break;
      case '4':
         result.append(upceChars, 0, 4);
         result.append("00000");
         result.append(upceChars[4]);
         break;
      default:
         result.append(upceChars, 0, 5);
         result.append("0000");
         result.append(lastChar);
      }

      result.append(upce.charAt(7));
      return result.toString();
   }
}
