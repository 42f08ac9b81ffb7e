/*
 * Stores the resume value of a suspended RoliBaseCenterDialog.showResult. It sets the sign bit of
 * state while keeping its lower bits, then calls the dialog's one-argument showResult again with
 * itself.
 */
package com.welrinix.camera.pop;

import kotlin.coroutines.Continuation;

/** showResult(Continuation) 挂起时使用的续体。 */
public final class ShowResultContinuation extends d6.c_2 {

    public final RoliBaseCenterDialog dialog;

    public Object result;

    public int state;

    public ShowResultContinuation(RoliBaseCenterDialog dialog, Continuation completion) {
        super(completion);
        this.dialog = dialog;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        state |= Integer.MIN_VALUE;
        return dialog.showResult(this);
    }

}
