package unnamed;

/**
 * The builder ScanMode.builderFor returns: it takes the code, fills in validity, and builds the
 * ScanMode.
 */
public final class MutableResult extends ScanMode.Builder {
    public int code;
    public boolean valid;

    public void setCode(int code) {
        this.code = code;
    }

    /** A mode is valid when its code is a positive count. */
    public void applyDefaults() {
        valid = code > 0;
    }

    /** The built mode counts code and keeps the validity applyDefaults set. */
    @Override
    public ScanMode build() {
        final int count = code;
        final boolean isValid = valid;
        return new ScanMode() {
            @Override
            public int getCount() {
                return count;
            }

            @Override
            public boolean isValid() {
                return isValid;
            }
        };
    }
}
