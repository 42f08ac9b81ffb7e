/*
 * Runnable that forwards to one of three static view helpers picked by kind, casting the stored
 * target to the type that helper expects.
 */
package com.welrinix.camera.camera;

import app.util.callback.ActionCallback;

import capture.CaptureController;

public final class DispatchTask implements Runnable {
  public final int kind;
  public final Object target;

  public DispatchTask(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public void run() {
    switch (kind) {
      case 0:
        RoliCameraGLSurfaceView.runOnApplied((ActionCallback) target);
        return;
      case 1:
        RoliCameraPreviewView.runAction((ActionCallback) target);
        return;
      // Any kind other than 0 and 1 lands here and treats target as a CaptureController.
      default:
        RoliCameraPreviewView.runCaptureControllerTask((CaptureController) target);
    }
  }
}
