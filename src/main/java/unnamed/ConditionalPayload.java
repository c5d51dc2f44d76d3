/*
 * Immutable pair of an optional ResultData payload and an enabled flag. The one-argument
 * constructor leaves the payload null.
 */
package unnamed;

public final class ConditionalPayload {

    public final ResultData payload;
    public final boolean enabled;

    public ConditionalPayload(ResultData payload, boolean isEnabled) {
        enabled = isEnabled;
        this.payload = payload;
    }

    public ConditionalPayload(boolean enabled) {
        this(null, enabled);
    }


    public ResultData getPayload() {
        return payload;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
