/*
 * Splits an interleaved codeword array into per-block arrays sized from the version's block table.
 * Codewords are dealt out round-robin over all blocks: leading data positions first, then one
 * further data position, then the error-correction positions. split rejects input that is not
 * fully consumed.
 */
package unnamed;

public final class BlockSplitter {
   /**
    * Number of data codewords in this block; data also holds the error-correction codewords after
    * them.
    */
   public final int width;
   public final byte[] data;

   public BlockSplitter(int width, byte[] data) {
      this.width = width;
      this.data = data;
   }

   public static BlockSplitter[] split(byte[] rawCodewords, VersionInfo version) {
      VersionInfo.BlockTable tableBlock = version.getBlockTable();
      VersionInfo.BlockGroup[] blocks = tableBlock.getGroups();
      int totalBlocks = 0;

      for(VersionInfo.BlockGroup group : blocks) {
         totalBlocks += group.getCount();
      }

      BlockSplitter[] ungrouped = new BlockSplitter[totalBlocks];
      int num = 0;

      for(VersionInfo.BlockGroup group : blocks) {
         int count = 0;

         while(count < group.getCount()) {
            int dataCodewords = group.getDataCodewords();
            int totalCodewords = tableBlock.getEcCodewordsPerBlock() + dataCodewords;
            ungrouped[num] = new BlockSplitter(dataCodewords, new byte[totalCodewords]);
            count++;
            num++;
         }
      }

      // Positions come from block 0's length. With 10 error-correction and 15 data codewords it is
      // 25, so startIndex is 15 and mask is 14, and the first loop fills positions 0 to 13 in
      // every block.
      int length = ungrouped[0].data.length;
      int startIndex = length - tableBlock.getEcCodewordsPerBlock();
      int mask = startIndex - 1;
      int offset = 0;

      int i;
      int shortBlockCount;
      for(shortBlockCount = 0; shortBlockCount < mask; ++shortBlockCount) {
         for(i = 0; i < num; ++i) {
            ungrouped[i].data[shortBlockCount] = rawCodewords[offset++];
         }
      }

      // version 24 fills this position only in the first 8 blocks
      boolean specialVersion = version.getVersionNumber() == 24;
      shortBlockCount = specialVersion ? 8 : num;

      int k;
      for(k = 0; k < shortBlockCount; ++k) {
         ungrouped[k].data[mask] = rawCodewords[offset++];
      }

      i = ungrouped[0].data.length;

      for(k = startIndex; k < i; ++k) {
         for(int blockIndex = 0; blockIndex < num; ++blockIndex) {
            // For version 24 the error-correction round starts at block 8 and wraps, and blocks 8
            // onward write one position earlier, from mask upward, since they got no codeword at
            // mask above.
            int target = specialVersion ? (blockIndex + 8) % num : blockIndex;
            int position = specialVersion && target > 7 ? k - 1 : k;
            ungrouped[target].data[position] = rawCodewords[offset++];
         }
      }

      if(offset != rawCodewords.length) {
         throw new IllegalArgumentException();
      } else {
         return ungrouped;
      }
   }

   public byte[] getData() {
      return this.data;
   }

   public int getWidth() {
      return this.width;
   }
}
