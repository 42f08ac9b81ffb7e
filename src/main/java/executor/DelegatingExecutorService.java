/*
 * Wraps a ThreadPoolExecutor as an ExecutorService, with each method forwarding to it. close adds
 * a blocking shutdown: it starts shutdown, waits until the pool terminates, escalates to
 * shutdownNow on the first interrupt and keeps waiting. At the end it restores the thread's
 * interrupt flag.
 */
package executor;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class DelegatingExecutorService implements ExecutorService, AutoCloseable {
  public final ThreadPoolExecutor delegate;
  public static volatile int instanceCount = 0;

  public DelegatingExecutorService(ThreadPoolExecutor delegate) {
    this.delegate = delegate;
  }

  @Override
  public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
    return delegate.awaitTermination(timeout, unit);
  }

  @Override
  public void close() {
    if ((ExecutorService) this == ForkJoinPool.commonPool()) return;
    ThreadPoolExecutor pool = delegate;
    // An already terminated pool makes close return without calling shutdown.
    boolean terminated = pool.isTerminated();
    if (terminated) return;
    shutdown();
    boolean interrupted = false;
    // Waits in one-day slices until the pool reports termination; an interrupt does not end the
    // loop.
    while (!terminated) {
      try {
        terminated = pool.awaitTermination(1, TimeUnit.DAYS);
      } catch (InterruptedException ignored) {
        // shutdownNow is called on the first interrupt only, and later interrupts just repeat the
        // wait.
        if (!interrupted) {
          shutdownNow();
          interrupted = true;
        }
      }
    }
    if (interrupted) {
      // Catching InterruptedException cleared the flag, so it is set again for the caller.
      Thread.currentThread().interrupt();
    }
  }

  @Override
  public void execute(Runnable command) {
    delegate.execute(command);
  }

  @Override
  public List invokeAll(Collection tasks) throws InterruptedException {
    return delegate.invokeAll(tasks);
  }

  @Override
  public Object invokeAny(Collection tasks) throws ExecutionException, InterruptedException {
    return delegate.invokeAny(tasks);
  }

  @Override
  public boolean isShutdown() {
    return delegate.isShutdown();
  }

  @Override
  public boolean isTerminated() {
    return delegate.isTerminated();
  }

  @Override
  public void shutdown() {
    delegate.shutdown();
  }

  @Override
  public List<Runnable> shutdownNow() {
    return delegate.shutdownNow();
  }

  @Override
  public Future submit(Runnable task) {
    return delegate.submit(task);
  }

  @Override
  public String toString() {
    return delegate.toString();
  }

  @Override
  public List invokeAll(Collection tasks, long timeout, TimeUnit unit) throws InterruptedException {
    return delegate.invokeAll(tasks, timeout, unit);
  }

  @Override
  public Object invokeAny(Collection tasks, long timeout, TimeUnit unit) throws ExecutionException, InterruptedException, TimeoutException {
    return delegate.invokeAny(tasks, timeout, unit);
  }

  @Override
  public Future submit(Runnable task, Object result) {
    return delegate.submit(task, result);
  }

  @Override
  public Future submit(Callable task) {
    return delegate.submit(task);
  }
}
