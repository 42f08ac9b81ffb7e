/*
 * Holds the resume point for RoliCameraApp.createInstance. invokeSuspend saves the result, sets
 * the sign bit of label and calls createInstance again with this object as its continuation.
 */
package app.camera;

import android.content.Context;

import com.welrinix.camera.RoliCameraApp;

/** Continuation state for the suspending RoliCameraApp.createInstance call. */
public final class CameraAppContinuation extends d6.c_2 {
    public Context context;
    public Object result;
    public int label;
    public final RoliCameraApp app;

    public CameraAppContinuation(final RoliCameraApp app, final d6.c_2 completion) {
        this.app = app;
        super(completion);
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.app.createInstance(null, null, false, this);
    }
}
