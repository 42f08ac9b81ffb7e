/*
 * Holds the resume value and state of a suspended RoliSubscribePopup.load call. On resume it
 * stores the value, sets the sign bit of state while keeping its lower bits, and calls load again
 * with itself.
 */
package com.welrinix.camera.pop;

/** RoliSubscribePopup.load 挂起时使用的续体。 */
public final class LoadContinuation extends d6.c_2 {

    public Object result;

    public int state;

    public final RoliSubscribePopup owner;

    public LoadContinuation(RoliSubscribePopup popup, d6.c_2 completion) {
        super(completion);
        this.owner = popup;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.state |= Integer.MIN_VALUE;
        return RoliSubscribePopup.load(this.owner, null, this);
    }

}
