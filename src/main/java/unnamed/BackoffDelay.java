package unnamed;

/**
 * The delay before a retry, by the number of retries made so far.
 */
public interface BackoffDelay {
    long getDelayMillis(int retries);
}
