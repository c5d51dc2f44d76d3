/*
 * Abstract scan mode built from an int code. builderFor creates a MutableResult, sets the code and
 * applies defaults, and forCode builds that builder immediately.
 */
package unnamed;

public abstract class ScanMode {

    public static ScanMode forCode(int scanMode) {
        ScanMode.Builder builder = builderFor(scanMode);
        return builder.build();
    }

    public static ScanMode.Builder builderFor(int scanMode) {
        MutableResult mutableResult = new MutableResult();
        mutableResult.setCode(scanMode);
        mutableResult.applyDefaults();
        return mutableResult;
    }

    public abstract int getCount();

    public abstract boolean isValid();

    public abstract static class Builder {
        public abstract ScanMode build();
    }
}
