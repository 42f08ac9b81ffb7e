/*
 * On dismiss, fails any coroutine still awaiting the popup's result with a NoResult
 * RuntimeException. It then clears the waiter field shared with the cancel listener.
 */
package app.popup;

import ai.tc.core.widget.ScopeCenterPop;

import android.content.DialogInterface;

import kotlin.coroutines.Continuation;

import kotlin.ResultKt;

public final class CenterPopDismissListener implements DialogInterface.OnDismissListener {

    public final ScopeCenterPop pop;

    public CenterPopDismissListener(ScopeCenterPop pop) {
        this.pop = pop;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        Continuation continuation = this.pop.resultWaiter;
        if (continuation != null) {
            continuation.resumeWith(ResultKt.createFailure(new RuntimeException("NoResult")));
        }
        // If the cancel listener already ran, the waiter is null here and is not resumed twice.
        this.pop.resultWaiter = null;
    }
}
