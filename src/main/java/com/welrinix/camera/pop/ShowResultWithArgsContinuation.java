/*
 * Follows the same resume pattern for the four-argument showResult: it stores the value, sets the
 * sign bit of state, and calls showResult again with the fixed values 0, false and null, followed
 * by itself.
 */
package com.welrinix.camera.pop;

import kotlin.coroutines.Continuation;

/** 带入参版本的 showResult 挂起时使用的续体。 */
public final class ShowResultWithArgsContinuation extends d6.c_2 {

    public final RoliBaseCenterDialog dialog;

    public Object result;

    public int state;

    public ShowResultWithArgsContinuation(RoliBaseCenterDialog dialog, Continuation completion) {
        super(completion);
        this.dialog = dialog;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        state |= Integer.MIN_VALUE;
        return dialog.showResult(0, false, null, this);
    }

}
