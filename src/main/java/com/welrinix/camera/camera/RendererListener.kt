/*
 * Forwards renderer callbacks to the view: a new input SurfaceTexture clears both frame flags, is
 * stored and wired to the view's frame-available handler, and each rendered frame sets the
 * rendered flag on the main thread.
 */
package com.welrinix.camera.camera

import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.Looper

internal class RendererListener(
    private val view: RoliCameraGLSurfaceView,
) : RoliCameraGLRenderer.Listener {
    override fun onSurfaceTextureCreated(surfaceTexture: SurfaceTexture) {
        // State is updated on the calling thread; only the listener callback goes to the main thread.
        view.receivedCameraFrame = false
        view.renderedCameraFrame = false
        view.surfaceTexture = surfaceTexture
        // The main-looper Handler makes the view's onFrameAvailable run on the main thread for
        // every camera frame.
        surfaceTexture.setOnFrameAvailableListener(view, Handler(Looper.getMainLooper()))
        view.post {
            view.listener?.onSurfaceTextureReady()
            view.requestRender()
        }
    }

    override fun onCameraFrameRendered() {
        view.post {
            view.renderedCameraFrame = true
            view.listener?.onCameraFrameRendered()
        }
    }
}
