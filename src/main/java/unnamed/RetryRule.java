/*
 * Contract for retry decisions, with a retry delay and an attempt limit.
 */
package unnamed;

public interface RetryRule {

    public abstract boolean shouldRetry();
    public abstract BackoffDelay getRetryDelay();
    public abstract int getMaxRetries();

}
