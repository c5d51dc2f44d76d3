package unnamed;

/**
 * A Data Matrix symbol version as BlockSplitter reads it: its number and the table of its
 * codeword blocks.
 */
public final class VersionInfo {
    public final int versionNumber;
    public final BlockTable blockTable;

    public VersionInfo(int versionNumber, BlockTable blockTable) {
        this.versionNumber = versionNumber;
        this.blockTable = blockTable;
    }

    public int getVersionNumber() {
        return versionNumber;
    }

    public BlockTable getBlockTable() {
        return blockTable;
    }

    /** The error-correction codewords each block carries, and the groups of blocks. */
    public static final class BlockTable {
        public final int ecCodewordsPerBlock;
        public final BlockGroup[] groups;

        public BlockTable(int ecCodewordsPerBlock, BlockGroup... groups) {
            this.ecCodewordsPerBlock = ecCodewordsPerBlock;
            this.groups = groups;
        }

        public int getEcCodewordsPerBlock() {
            return ecCodewordsPerBlock;
        }

        public BlockGroup[] getGroups() {
            return groups;
        }
    }

    /** count blocks of dataCodewords data codewords each. */
    public static final class BlockGroup {
        public final int count;
        public final int dataCodewords;

        public BlockGroup(int count, int dataCodewords) {
            this.count = count;
            this.dataCodewords = dataCodewords;
        }

        public int getCount() {
            return count;
        }

        public int getDataCodewords() {
            return dataCodewords;
        }
    }
}
