package unnamed;

/**
 * Where a retry sequence stands: the retries made so far and the delay rule. Immutable; next and
 * reset return new states.
 */
public final class BackoffState {
    public final int retryCount;
    public final BackoffDelay backoff;

    public BackoffState(int retryCount, BackoffDelay backoff) {
        this.retryCount = retryCount;
        this.backoff = backoff;
    }

    public long getRetryDelayMillis() {
        return backoff.getDelayMillis(retryCount);
    }

    public BackoffState next() {
        return new BackoffState(retryCount + 1, backoff);
    }

    public BackoffState reset() {
        return new BackoffState(0, backoff);
    }
}
