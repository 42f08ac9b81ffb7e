/*
 * A thread whose constructor fixes its mode. The Runnable form sets priority 9, background 10 plus
 * more-favorable -1, then runs its task. The named form loops over entries from f_2.c(), handling
 * each until it gets the sentinel, which it clears before returning.
 */
package executor;

import android.os.Process;

import com.bumptech.glide.f_2;

import support.PoolEntry;

public final class PriorityThread extends Thread {
  public final int mode;

  public PriorityThread(Runnable runnable) {
    super(runnable);
    mode = 0;
  }

  public PriorityThread(String name) {
    super(name);
    mode = 1;
  }

  @Override
  public void run() {
    switch (mode) {
      case 0:
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND + Process.THREAD_PRIORITY_MORE_FAVORABLE);
        super.run();
        break;
      default:
        while (true) {
          try {
            while (true) {
              PoolEntry entry;
              // Fetching and comparing happen under the PoolEntry class lock, so the sentinel
              // check and its reset to null occur together. Handling runs outside the lock.
              synchronized (PoolEntry.class) {
                entry = f_2.c();
                if (entry == PoolEntry.sentinel) {
                  PoolEntry.sentinel = null;
                  return;
                }
              }
              // A null entry is skipped and the loop fetches again.
              if (entry != null) {
                entry.handle();
              }
            }
          } catch (InterruptedException ignored) {
            // keep waiting after an interrupt
          }
        }
    }
  }
}
