/*
 * Static helpers over ObservableFuture: they register callbacks through DispatchRunnable kind 0,
 * read results while tolerating interrupts, combine lists of futures, chain transforms, and wrap
 * plain values as finished futures.
 */
package app.compat;

import net.ralmero.ResultUtil;

import checks.AppConfig;

import completer.Completer;

import executors.AppContext;

import listenable.ObservableFuture;

import serial.SerialExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public abstract class FutureUtils {
    public static void addCallback(final ObservableFuture future, final FutureCallback futureCallback, final Executor executor) {
        // Null-checks the callback at registration, so a null one fails here and not later inside
        // the listener.
        futureCallback.getClass();
        future.addListener(new DispatchRunnable(0, future, futureCallback), executor);
    }

    public static ObservableFuture nonCancellationPropagating(final ObservableFuture future) {
        future.getClass();
        // A future that is already done is returned as is, because no cancellation can reach it
        // anymore.
        if (future.isDone()) {
            return future;
        }
        return ResultUtil.getFuture(new androidx.camera.lifecycle.d(3, future));
    }

    public static void addCallbackAndCancel(final boolean b, final ObservableFuture future, final Completer completer, final SerialExecutor executor) {
        future.getClass();
        completer.getClass();
        executor.getClass();
        // A kind 1 wrapper copies the future's outcome into the completer. When b is true,
        // cancelling the completer also cancels the source future.
        addCallback(future, new CompatWrapper(1, completer), executor);
        if (b) {
            completer.addCancellationListener(new androidx.activity.e_2(15, future), AppContext.directExecutor());
        }
    }

    public static Object getDone(final Future future) throws ExecutionException {
        boolean done = future.isDone();
        // Precondition: the future must already be done, so the get below does not block.
        AppConfig.checkState("Future was expected to be done, " + future, done);
        return getUninterruptibly(future);
    }

    // retries after interruption and restores the interrupt flag before leaving
    public static Object getUninterruptibly(final Future future) throws ExecutionException {
        boolean interrupted = false;
        while (true) {
            Object value;
            try {
                value = future.get();
            } catch (InterruptedException ex) {
                // Keeps waiting after an interrupt and restores the flag once on exit, whether by
                // value or by throw. Example: two interrupts and then a value return the value
                // with the thread marked interrupted.
                interrupted = true;
                continue;
            } catch (Throwable t) {
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
                throw t;
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
            return value;
        }
    }

    public static ShowPostAction successfulAsList(List list) {
        // Copies the list, so later changes to the caller's list do not affect the combined
        // future. Only the boolean differs from allAsList.
        return new ShowPostAction(new ArrayList<>(list), false, AppContext.directExecutor());
    }

    public static ShowPostAction allAsList(List list) {
        return new ShowPostAction(new ArrayList<>(list), true, AppContext.directExecutor());
    }

    public static ClickAction transform(final ObservableFuture future, final DismissListener function, final Executor executor) {
        final ClickAction output = new ClickAction(function, future);
        future.addListener(output, executor);
        return output;
    }

    public static DismissEndAction immediateResult(final Object o) {
        if (o == null) {
            // Null maps to the shared EMPTY instance instead of a new object.
            return DismissEndAction.EMPTY;
        }
        return new DismissEndAction(0, o);
    }
}
