/*
 * Runnable that runs one of five static actions on a RoliCameraGLSurfaceView, chosen by kind:
 * frame available, renderer release, camera input surface reset, or one of two renderer
 * notifications.
 */
package com.welrinix.camera.camera;

public final class GlViewTask implements Runnable {
  public final int kind;
  public final RoliCameraGLSurfaceView view;

  public GlViewTask(RoliCameraGLSurfaceView view, int kind) {
    this.kind = kind;
    this.view = view;
  }

  @Override
  public void run() {
    switch (kind) {
      case 0:
        RoliCameraGLSurfaceView.runOnFrameAvailable(view);
        return;
      case 1:
        RoliCameraGLSurfaceView.runReleaseRenderer(view);
        return;
      case 2:
        RoliCameraGLSurfaceView.runResetCameraInputSurface(view);
        return;
      case 3:
        RoliCameraGLSurfaceView$renderer$1$1.notifySurfaceTextureReady(view);
        return;
      // Every kind above 3 ends here, not only 4.
      default:
        RoliCameraGLSurfaceView$renderer$1$1.notifyCameraFrameRendered(view);
    }
  }
}
