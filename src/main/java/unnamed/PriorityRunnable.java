/*
 * Runnable that lowers the running thread to background priority, then calls doWork.
 */
package unnamed;

import android.os.Process;

public abstract class PriorityRunnable implements Runnable {
  @Override
  public final void run() {
    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

    doWork();
  }

  public abstract void doWork();
}
