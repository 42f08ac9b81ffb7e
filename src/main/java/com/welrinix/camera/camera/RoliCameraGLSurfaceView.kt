/*
 * Hosts a GLES 2 surface that draws camera frames on demand through RoliCameraGLRenderer.
 * Configuration calls queue their work onto the GL thread with queueEvent and then request a
 * render, while listener callbacks and capture results are posted back to the main thread. Two
 * flags track whether a frame has arrived from the SurfaceTexture and whether one has been drawn.
 * Input changes, pause, release and reset clear both flags, so callers wait for fresh frames.
 */
package com.welrinix.camera.camera

import android.content.Context
import android.graphics.SurfaceTexture
import android.opengl.GLSurfaceView
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

internal class RoliCameraGLSurfaceView(context: Context) :
    GLSurfaceView(context),
    SurfaceTexture.OnFrameAvailableListener {
    internal interface Listener {
        fun onSurfaceTextureReady()
        fun onCameraFrameAvailable()
        fun onCameraFrameRendered()
    }

    private val renderer = RoliCameraGLRenderer().also {
        it.listener = RendererListener(this)
    }

    var listener: Listener? = null
    internal var surfaceTexture: SurfaceTexture? = null
    internal var receivedCameraFrame: Boolean = false
    /**
     * Set true only from RendererListener's main-thread post after the renderer reports a drawn
     * camera frame.
     */
    internal var renderedCameraFrame: Boolean = false

    init {
        setEGLContextClientVersion(2)
        preserveEGLContextOnPause = true
        setRenderer(renderer)
        // Nothing draws until requestRender is called, which onFrameAvailable does for each
        // incoming camera frame.
        renderMode = RENDERMODE_WHEN_DIRTY
    }

    fun captureFrame(callback: (RoliCapturedFrame) -> Unit) {
        onGlThread {
            renderer.captureFrame { frame ->
                onMainThread {
                    callback.invoke(frame)
                }
            }
        }
        requestRender()
    }

    fun getSurfaceTexture(): SurfaceTexture? = surfaceTexture

    fun hasReceivedCameraFrame(): Boolean = receivedCameraFrame

    fun hasRenderedCameraFrame(): Boolean = renderedCameraFrame

    fun markCameraFramePending() {
        receivedCameraFrame = false
        renderedCameraFrame = false
    }

    override fun onFrameAvailable(surfaceTexture: SurfaceTexture) {
        onMainThread {
            receivedCameraFrame = true
            listener?.onCameraFrameAvailable()
            requestRender()
        }
    }

    /**
     * Both flags are cleared before the GL thread pauses, so a resumed view reports no frame until
     * a new one arrives.
     */
    override fun onPause() {
        receivedCameraFrame = false
        renderedCameraFrame = false
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        requestRender()
    }

    fun releaseRenderer() {
        // The release is only queued, so the flags and texture below are cleared before it
        // actually runs on the GL thread.
        onGlThread {
            renderer.release()
        }
        receivedCameraFrame = false
        renderedCameraFrame = false
        surfaceTexture = null
    }

    fun resetCameraInputSurface() {
        receivedCameraFrame = false
        renderedCameraFrame = false
        surfaceTexture = null
        onGlThread {
            renderer.resetInputSurfaceTexture()
        }
        requestRender()
    }

    fun setCameraFront(frontCamera: Boolean) {
        onGlThread {
            renderer.setCameraFront(frontCamera)
        }
        requestRender()
    }

    fun setCameraInput(width: Int, height: Int, rotationDegrees: Int, frontCamera: Boolean) {
        receivedCameraFrame = false
        renderedCameraFrame = false
        onGlThread {
            renderer.setCameraInput(width, height, rotationDegrees, frontCamera)
        }
        requestRender()
    }

    fun setFilter(
        filter: GPUImageFilter,
        frontCamera: Boolean,
        onApplied: (() -> Unit)? = null,
    ) {
        onGlThread {
            // A throwing setFilter is swallowed, and onApplied is still posted afterwards.
            runCatching {
                renderer.setFilter(filter, frontCamera)
            }
            onApplied?.let {
                onMainThread { it() }
            }
        }
        requestRender()
    }

    private fun onGlThread(task: () -> Unit) {
        // queueEvent runs tasks on the renderer thread in the order they were queued.
        queueEvent(task)
    }

    private fun onMainThread(task: () -> Unit) {
        post(task)
    }
}
