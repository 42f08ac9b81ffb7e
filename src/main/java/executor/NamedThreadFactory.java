/*
 * Makes threads named "glide-", then the prefix, then "-thread-" and a number counting up from 0
 * for each factory. Each runnable is wrapped in a DispatchRunnable that also holds this factory,
 * then run on a PriorityThread that lowers its priority before running. The daemon setting comes
 * from the constructor.
 */
package executor;

import app.compat.DispatchRunnable;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory implements ThreadFactory {
  public final AtomicInteger threadCount = new AtomicInteger();

  public final UncaughtStrategy owner;
  public final Priority priority;
  public final String prefix;
  public final boolean daemon;

  public NamedThreadFactory(UncaughtStrategy owner, String prefix, boolean daemon) {
    this.owner = owner;
    this.prefix = prefix;
    priority = Priority.DEFAULT;
    this.daemon = daemon;
  }

  @Override
  public Thread newThread(Runnable runnable) {
    // getAndIncrement is atomic, so threads made at the same time still get distinct numbers.
    final String name = "glide-" + prefix
      + "-thread-"
      + threadCount.getAndIncrement();
    DispatchRunnable wrapped = new DispatchRunnable(6, this, runnable, false);
    Thread result = new PriorityThread(wrapped);
    result.setName(name);
    result.setDaemon(daemon);
    return result;
  }

}
