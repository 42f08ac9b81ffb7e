/*
 * Runnable whose constructor fixes kind: the frame constructor sets 0 and hands the frame to the
 * callback, and the view constructor sets 1 and asks the GL view to capture a frame for the
 * callback.
 */
package com.welrinix.camera.camera;

import app.util.callback.Callback;

public final class FrameCallbackTask implements Runnable {
  public final int kind;
  /**
   * Holds a RoliCapturedFrame when kind is 0 and a RoliCameraGLSurfaceView when kind is 1.
   */
  public final Object view;
  public final Callback callback;

  public FrameCallbackTask(Callback callback, RoliCapturedFrame frame) {
    this.kind = 0;
    this.callback = callback;
    this.view = frame;
  }

  public FrameCallbackTask(RoliCameraGLSurfaceView view, Callback callback) {
    this.kind = 1;
    this.view = view;
    this.callback = callback;
  }

  @Override
  public void run() {
    switch (kind) {
      case 0:
        RoliCapturedFrame frame = (RoliCapturedFrame) view;
        RoliCameraGLSurfaceView.invokeCallback(callback, frame);
        return;
      default:
        RoliCameraGLSurfaceView.runCaptureFrame((RoliCameraGLSurfaceView) view, callback);
    }
  }
}
