/*
 * Tracks the last attempt time in nanoseconds and a BackoffState that advances on each recorded
 * attempt and returns to its start on reset.
 */
package unnamed;

public class RetryTimer {
  public BackoffState retryState;
  public long lastAttemptNanos;
  public RetryTimer(BackoffState startState) {
    if (startState == null) {
      throw new NullPointerException("retryState must not be null");
    }
    retryState = startState;
  }

  public void reset() {
    lastAttemptNanos = 0;
    retryState = retryState.reset();
  }

  public boolean isRetryDue(long maybeRetryNanos) {
    long delay = retryState.getRetryDelayMillis();
    // The delay in milliseconds is converted to nanoseconds: 200 ms needs 200,000,000 ns since the
    // last attempt.
    return maybeRetryNanos - lastAttemptNanos >= delay * 1000 * 1000;
  }

  public void recordAttempt(long lastAttemptNanos) {
    this.lastAttemptNanos = lastAttemptNanos;
    retryState = retryState.next();
  }
}
