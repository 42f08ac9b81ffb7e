/*
 * On cancel, fails any coroutine awaiting the popup's result with a NoResult RuntimeException. It
 * then clears the shared waiter field on the popup so the waiter is not resumed again.
 */
package app.popup;

import ai.tc.core.widget.ScopeCenterPop;

import android.content.DialogInterface;

import kotlin.coroutines.Continuation;

import kotlin.ResultKt;

public final class CenterPopCancelListener implements DialogInterface.OnCancelListener {

    public final ScopeCenterPop pop;

    public CenterPopCancelListener(ScopeCenterPop pop) {
        this.pop = pop;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        Continuation continuation = this.pop.resultWaiter;
        if (continuation != null) {
            continuation.resumeWith(ResultKt.createFailure(new RuntimeException("NoResult")));
        }
        // Cleared unconditionally, so a repeat event finds nothing to resume.
        this.pop.resultWaiter = null;
    }
}
