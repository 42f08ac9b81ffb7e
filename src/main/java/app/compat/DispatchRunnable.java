/*
 * A Runnable that packs many small tasks, with kind choosing which one run performs and target and
 * argument holding the two objects it needs, each cast per case. Case 0 is the bridge
 * FutureUtils.addCallback registers to hand a finished future's outcome to a FutureCallback. Case
 * 7 moves a source future's result into a ClickAction's completer, and case 8 re-posts itself each
 * animation frame while a swipe settles. The constructors differ only in which fields they fill
 * and in what order: the four-argument form takes argument before target.
 */
package app.compat;

import android.app.Application;
import android.graphics.Typeface;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.appcompat.widget.n3_2;
import androidx.fragment.app.t0_2;

import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.android.material.textfield.m;
import com.google.android.material.textfield.r_2;

import completer.Completer;

import dispatch.Dispatcher;

import drag.ViewDragHelper;

import executor.NamedThreadFactory;

import font.FontCallback;

import listenable.ObservableFuture;

import message.Message;

import recreate.LifecycleCheckCallbacks;
import recreate.RecreateHelper;

import surface.ValueConsumer;

import view.ViewPostCompat;
import view.ViewTagStore;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.WeakHashMap;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public final class DispatchRunnable implements Runnable {
    /**
     * What target and argument hold depends on kind; each case casts them to the types it needs.
     */
    public final Object target;
    // selects which task run() performs
    public final int kind;
    public final Object argument;

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                {
                    // A cancelled future reaches onFailure through the RuntimeException catch,
                    // because CancellationException is a RuntimeException. An ExecutionException
                    // is unwrapped to its cause, and it is passed itself only when the cause is
                    // null.
                    FutureCallback futureCallback = (FutureCallback) argument;
                    Object value;
                    try {
                        value = FutureUtils.getDone((Future) target);
                    } catch (ExecutionException ex) {
                        Throwable cause = ex.getCause();
                        if (cause == null) {
                            futureCallback.onFailure(ex);
                            return;
                        }
                        futureCallback.onFailure(cause);
                        return;
                    } catch (RuntimeException | Error t) {
                        futureCallback.onFailure(t);
                        return;
                    }
                    // Called outside the try, so an exception thrown by onSuccess is not turned
                    // into an onFailure call.
                    futureCallback.onSuccess(value);
                    return;
                }
            case 1:
                {
                    ArrayList list = (ArrayList) target;
                    t0_2 operation = (t0_2) argument;
                    // The follow-up call runs only when the operation was still listed, so running
                    // this a second time does nothing.
                    if (list.contains(operation)) {
                        list.remove(operation);
                        n3_2.a(operation.c.E, operation.a);
                    }
                    return;
                }
            // Cases 2, 4 and 5 each detach a text-change listener from the field; they differ only
            // in how the owning object is cast.
            case 2:
                ((EditText) target)
                        .removeTextChangedListener(((com.google.android.material.textfield.e_2) ((com.google.android.material.textfield.b_2) argument).b).e);
                return;
            case 3:
                {
                    // Pushes the popup's showing state into the end icon, both through g and by
                    // storing it in j.
                    boolean popupShowing = ((AutoCompleteTextView) target).isPopupShowing();
                    m endIcon = (m) ((com.google.android.material.textfield.i_2) argument).b;
                    endIcon.g(popupShowing);
                    endIcon.j = popupShowing;
                    return;
                }
            case 4:
                ((AutoCompleteTextView) target)
                        .removeTextChangedListener(((m) ((com.google.android.material.textfield.b_2) argument).b).e);
                return;
            case 5:
                ((EditText) target)
                        .removeTextChangedListener(((r_2) ((com.google.android.material.textfield.b_2) argument).b).e);
                return;
            case 6:
                {
                    // For daemon factories, this thread gets a StrictMode policy that kills the
                    // process on network access. Any throwable from the task is caught and logged
                    // at level 6 (Log.ERROR) when that level is loggable, so it does not escape
                    // run.
                    NamedThreadFactory namedThreadFactory = (NamedThreadFactory) argument;
                    if (namedThreadFactory.daemon) {
                        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectNetwork().penaltyDeath()
                                .build());
                    }
                    try {
                        ((Runnable) target).run();
                    } catch (Throwable t) {
                        namedThreadFactory.priority.getClass();
                        if (Log.isLoggable("GlideExecutor", 6)) {
                            Log.e("GlideExecutor", "Request threw uncaught throwable", t);
                        }
                    }
                    return;
                }
            case 7:
                try {
                    // Moves the source's value into the chain's completer if one is set.
                    // Cancellation cancels the chain without interrupting, and a failure passes on
                    // its cause. The finally block always clears input, so the chain no longer
                    // refers to the source future.
                    ChainedFuture chain = (ClickAction) argument;
                    Object value = FutureUtils.getUninterruptibly((ObservableFuture) target);
                    Completer completer = chain.completer;
                    if (completer != null) {
                        completer.set(value);
                    }
                } catch (CancellationException ex) {
                    ((ClickAction) argument).cancel(false);
                } catch (ExecutionException ex) {
                    ChainedFuture chain = (ClickAction) argument;
                    Throwable cause = ex.getCause();
                    Completer completer = chain.completer;
                    if (completer != null) {
                        completer.setException(cause);
                    }
                } finally {
                    ((ClickAction) argument).input = null;
                }
                return;
            case 8:
                {
                    // A null drag helper, or continueSettling returning false, ends the
                    // re-posting.
                    ViewDragHelper dragHelper = ((SwipeDismissBehavior) argument).a;
                    // keep settling on the next animation frame until the drag helper is done
                    if (dragHelper != null && dragHelper.continueSettling(true)) {
                        View view = (View) target;
                        WeakHashMap tags = ViewTagStore.tags;
                        ViewPostCompat.postOnAnimation(view, this);
                    }
                    return;
                }
            case 9:
                ((LifecycleCheckCallbacks) target).recreatingActivity = argument;
                return;
            case 10:
                ((Application) target).unregisterActivityLifecycleCallbacks((LifecycleCheckCallbacks) argument);
                return;
            case 11:
                {
                    Object token = argument;
                    Object activityThread = target;
                    // Prefers the method that takes a reason and falls back to the one without it.
                    // Only a plain RuntimeException whose message starts with "Unable to stop" is
                    // rethrown. Any subclass of RuntimeException, or one with another message, is
                    // swallowed without logging, and every other Throwable is logged.
                    try {
                        Method stopWithReason = RecreateHelper.stopActivityWithReason;
                        if (stopWithReason != null) {
                            stopWithReason.invoke(activityThread, token, Boolean.FALSE, "AppCompat recreation");
                        } else {
                            RecreateHelper.stopActivity.invoke(activityThread, token, Boolean.FALSE);
                        }
                    } catch (RuntimeException ex) {
                        if (ex.getClass() == RuntimeException.class && ex.getMessage() != null
                                && ex.getMessage().startsWith("Unable to stop")) {
                            throw ex;
                        }
                    } catch (Throwable t) {
                        Log.e("ActivityRecreator", "Exception while invoking performStopActivity", t);
                    }
                    return;
                }
            case 12:
                {
                    CompatWrapper wrapper = (CompatWrapper) target;
                    Typeface typeface = (Typeface) argument;
                    FontCallback callback = (FontCallback) wrapper.delegate;
                    // When no font callback is set, the typeface is dropped.
                    if (callback != null) {
                        callback.onFontRetrieved(typeface);
                    }
                    return;
                }
            case 13:
                ((ValueConsumer) target).accept(argument);
                return;
            // Every kind above 13 delivers the message to the Dispatcher.
            default:
                ((Dispatcher) target).deliver((Message) argument);
                return;
        }
    }

    /**
     * The boolean is ignored.
     */
    public DispatchRunnable(final SwipeDismissBehavior swipeDismissBehavior, final View view, final boolean b) {
        super();
        this.kind = 8;
        this.argument = swipeDismissBehavior;
        this.target = view;
    }

    public DispatchRunnable(final int kind, final Object target, final Object argument) {
        super();
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    /**
     * The marker is ignored and only swaps the parameter order compared with the three-argument
     * form.
     */
    public DispatchRunnable(final int kind, final Object argument, final Object target, final boolean marker) {
        super();
        this.kind = kind;
        this.argument = argument;
        this.target = target;
    }

    /**
     * The controller is ignored; only the list and the operation are kept.
     */
    public DispatchRunnable(final androidx.fragment.app.h_2 controller, final ArrayList operations, final t0_2 operation) {
        super();
        this.kind = 1;
        this.target = operations;
        this.argument = operation;
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 0:
                return DispatchRunnable.class.getSimpleName() + "," + (FutureCallback) this.argument;
            default:
                return super.toString();
        }
    }
}
