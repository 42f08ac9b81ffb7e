/*
 * Renders camera frames from an external OES texture onto a GLSurfaceView, with an optional
 * GPUImage filter in between, and can capture the shown frame as bitmaps. Each frame first runs
 * the queued GL-thread actions, then latches the newest camera image through the SurfaceTexture.
 * With no filter, the image is drawn straight to the screen. With a filter, it goes to an
 * offscreen preview framebuffer, then through the filter, then to the screen via a pass-through
 * display filter. Capture requests are served after drawing. onSurfaceCreated must run before
 * frames can render, because it creates the SurfaceTexture and the OES texture id.
 */
package com.welrinix.camera.camera

import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.opengl.Matrix
import com.tc.gpuimage.filter.behavior.GPUImageRandomCaptureResourceProvider
import java.nio.IntBuffer
import java.util.LinkedList
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOESFilter

/**
 * Camera setters and setFilter only store state that onDrawFrame reads, so GL-touching work from
 * other threads should be routed through enqueue.
 */
class RoliCameraGLRenderer : GLSurfaceView.Renderer {

    /**
     * Both callbacks run on the GL thread: one when a new input SurfaceTexture exists, and one
     * after every frame that reaches the screen.
     */
    interface Listener {
        fun onSurfaceTextureCreated(surfaceTexture: SurfaceTexture)

        fun onCameraFrameRendered()
    }

    var listener: Listener? = null

    private val identityMatrix: FloatArray = FloatArray(16).apply { Matrix.setIdentityM(this, 0) }
    /**
     * Overwritten on every frame by SurfaceTexture.getTransformMatrix and passed to the OES filter
     * as its texture matrix; the MVP stays identity.
     */
    private val textureMatrix: FloatArray = FloatArray(16).apply { Matrix.setIdentityM(this, 0) }

    /**
     * oesDrawable carries the aspect scaling from updateCameraScaling, while displayDrawable stays
     * unscaled for the filter and display passes.
     */
    private val oesDrawable: RoliGlDrawable = RoliGlDrawable()
    private val displayDrawable: RoliGlDrawable = RoliGlDrawable()

    private val oesFilter: GPUImageOESFilter = GPUImageOESFilter().apply { setIsPreview(true) }
    private val displayFilter: GPUImageFilter = GPUImageFilter().apply { setIsPreview(true) }

    private val previewFrameBuffer: RoliGlFrameBuffer = RoliGlFrameBuffer()
    private val filterFrameBuffer: RoliGlFrameBuffer = RoliGlFrameBuffer()

    private val runOnDraw: LinkedList<() -> Unit> = LinkedList()
    private val captureRequests: LinkedList<(RoliCapturedFrame) -> Unit> = LinkedList()

    private var surfaceTexture: SurfaceTexture? = null
    /**
     * -1 means no OES texture exists; onDrawFrame renders nothing while it is -1.
     */
    private var oesTextureId: Int = -1
    private var activeFilter: GPUImageFilter? = null
    private var isFrontCamera: Boolean = false
    private var cameraRotationDegrees: Int = 0
    private var cameraWidth: Int = 0
    private var cameraHeight: Int = 0
    /**
     * Stay 0 until onSurfaceChanged, so frames, capture and scaling are skipped before the first
     * layout.
     */
    private var glWidth: Int = 0
    private var glHeight: Int = 0

    /**
     * Randomizes capture resources before queueing, so the frame the callback receives is drawn
     * with the new resources. The callback fires later on the GL thread, after the next frame
     * finishes.
     */
    fun captureFrame(callback: (RoliCapturedFrame) -> Unit) {
        this.randomizeCaptureResources(this.activeFilter)
        this.captureRequests.add(callback)
    }

    /**
     * Queued actions run in FIFO order at the start of the next onDrawFrame.
     */
    fun enqueue(action: () -> Unit) {
        synchronized(this.runOnDraw) { this.runOnDraw.add(action) }
    }

    override fun onDrawFrame(gl: GL10) {
        GLES20.glClearColor(0f, 0f, 0f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
        this.runAll()

        val inputSurfaceTexture: SurfaceTexture = this.surfaceTexture ?: return
        // Frames are skipped until a texture exists and the surface has a non-zero size.
        if (this.oesTextureId == -1 || this.glWidth <= 0 || this.glHeight <= 0) {
            return
        }

        // updateTexImage can throw, for example when the texture was just recreated. The frame is
        // then dropped instead of crashing the render thread. Stale GL error flags are drained
        // first.
        val updateFailure: Throwable? = runCatching {
            this.clearGlErrors()
            inputSurfaceTexture.updateTexImage()
            inputSurfaceTexture.getTransformMatrix(this.textureMatrix)
        }.exceptionOrNull()
        if (updateFailure != null) {
            return
        }

        GLES20.glViewport(0, 0, this.glWidth, this.glHeight)
        this.oesFilter.setUmvpMatrix(this.identityMatrix)
        this.oesFilter.setUtexMatrix(this.textureMatrix)
        this.oesFilter.onImageSizeChange(this.glWidth, this.glHeight)
        this.oesFilter.onOutputSizeChanged(this.glWidth, this.glHeight)

        val activeFilter: GPUImageFilter? = this.activeFilter
        // Without a filter, the camera image goes straight to the screen, so capture gets no
        // separate original and deliverCaptureIfNeeded copies the filtered read instead.
        if (activeFilter == null) {
            this.oesFilter.onDraw(
                this.oesTextureId,
                this.oesDrawable.cubeBuffer,
                this.oesDrawable.textureBuffer,
                this.oesDrawable.texture2Buffer,
            )
            this.listener?.onCameraFrameRendered()
            this.deliverCaptureIfNeeded(null)
            return
        }

        // If the offscreen buffer cannot be bound, the renderer falls back to drawing the
        // unfiltered camera image to the screen.
        if (!this.previewFrameBuffer.bind(this.glWidth, this.glHeight)) {
            this.oesFilter.onDraw(
                this.oesTextureId,
                this.oesDrawable.cubeBuffer,
                this.oesDrawable.textureBuffer,
                this.oesDrawable.texture2Buffer,
            )
            this.listener?.onCameraFrameRendered()
            this.deliverCaptureIfNeeded(null)
            return
        }

        this.oesFilter.onDraw(
            this.oesTextureId,
            this.oesDrawable.cubeBuffer,
            this.oesDrawable.textureBuffer,
            this.oesDrawable.texture2Buffer,
        )

        // Read while the preview framebuffer is still bound, so this bitmap is the unfiltered
        // camera image. It is read only when a capture is waiting.
        val pendingCaptureSource: Bitmap? = if (this.captureRequests.isNotEmpty()) this.readBoundFrame() else null
        this.previewFrameBuffer.unbind()

        val previewTextureId: Int = this.previewFrameBuffer.textureId
        if (previewTextureId == -1) {
            return
        }
        // Returns either the filter's output texture or, on any failure, the preview texture
        // itself, so the display pass always has something to draw.
        val filteredTextureId: Int = this.renderFilterToTexture(previewTextureId)

        GLES20.glViewport(0, 0, this.glWidth, this.glHeight)
        this.displayFilter.onImageSizeChange(this.glWidth, this.glHeight)
        this.displayFilter.onOutputSizeChanged(this.glWidth, this.glHeight)
        this.displayFilter.onDraw(
            filteredTextureId,
            this.displayDrawable.cubeBuffer,
            this.displayDrawable.textureBuffer,
            this.displayDrawable.texture2Buffer,
        )
        this.listener?.onCameraFrameRendered()
        this.deliverCaptureIfNeeded(pendingCaptureSource)
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        this.glWidth = width
        this.glHeight = height
        GLES20.glViewport(0, 0, width, height)
        // Both framebuffers were sized for the old surface and are discarded.
        this.previewFrameBuffer.clear()
        this.filterFrameBuffer.clear()
        this.updateFilterSizes(width, height)
        this.updateCameraScaling()
    }

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        GLES20.glClearColor(0f, 0f, 0f, 1f)
        GLES20.glDisable(GLES20.GL_DEPTH_TEST)
        this.oesFilter.ifNeedInit()
        this.displayFilter.ifNeedInit()
        this.activeFilter?.ifNeedInit()
        // A new GL context invalidates the old texture, so the OES texture and SurfaceTexture are
        // rebuilt, and listeners are told to reattach the camera.
        this.recreateInputSurfaceTexture()
    }

    /**
     * Tears down filters only if they were initialized, then frees framebuffers, the input texture
     * and the drawables. It issues GL calls, so it needs the GL context current.
     */
    fun release() {
        val currentFilter: GPUImageFilter? = this.activeFilter
        if (currentFilter?.isInitialized == true) {
            currentFilter.destroy()
        }
        this.activeFilter = null

        if (this.oesFilter.isInitialized) {
            this.oesFilter.destroy()
        }
        if (this.displayFilter.isInitialized) {
            this.displayFilter.destroy()
        }

        this.previewFrameBuffer.clear()
        this.filterFrameBuffer.clear()
        this.releaseInputSurfaceTexture()
        this.oesDrawable.clear()
        this.displayDrawable.clear()
    }

    fun resetInputSurfaceTexture() {
        this.recreateInputSurfaceTexture()
    }

    fun setCameraFront(frontCamera: Boolean) {
        this.isFrontCamera = frontCamera
        this.activeFilter?.setCameraFront(frontCamera)
    }

    /**
     * Stores the camera buffer size and rotation, then rescales the OES quad. Nothing happens
     * until the surface size is also known.
     */
    fun setCameraInput(width: Int, height: Int, rotationDegrees: Int, frontCamera: Boolean) {
        this.cameraWidth = width
        this.cameraHeight = height
        this.cameraRotationDegrees = rotationDegrees
        this.isFrontCamera = frontCamera
        this.activeFilter?.setCameraFront(frontCamera)
        this.updateCameraScaling()
    }

    /**
     * The old filter is destroyed only when a different instance replaces it, so passing the
     * current filter again just reconfigures it. Passing null also drops the filter framebuffer.
     */
    fun setFilter(filter: GPUImageFilter?, frontCamera: Boolean) {
        val currentFilter: GPUImageFilter? = this.activeFilter
        if (currentFilter !== filter && currentFilter?.isInitialized == true) {
            currentFilter.destroy()
        }
        if (filter == null) {
            this.activeFilter = null
            this.filterFrameBuffer.clear()
            return
        }

        filter.needCheckOes = false
        // The filter must leave its result in a readable texture: groups report it through
        // getFinalFBOTextureId, which renderFilterToTexture reads.
        filter.setNeedFinalTexureOut(true)
        filter.setIsPreview(true)
        filter.setCameraFront(frontCamera)
        filter.ifNeedInit()
        filter.onImageSizeChange(this.glWidth, this.glHeight)
        filter.onOutputSizeChanged(this.glWidth, this.glHeight)
        this.activeFilter = filter
    }

    private fun clearGlErrors() {
        while (GLES20.glGetError() != GLES20.GL_NO_ERROR) {
            // Drain any pending GL errors.
        }
    }

    /**
     * Creates one external OES texture with linear filtering and edge clamping, then unbinds it,
     * and returns its id for the SurfaceTexture.
     */
    private fun createOesTexture(): Int {
        val textures: IntArray = IntArray(1)
        GLES20.glGenTextures(1, textures, 0)
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0])
        GLES20.glTexParameterf(
            GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
            GLES20.GL_TEXTURE_MIN_FILTER,
            GLES20.GL_LINEAR.toFloat(),
        )
        GLES20.glTexParameterf(
            GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
            GLES20.GL_TEXTURE_MAG_FILTER,
            GLES20.GL_LINEAR.toFloat(),
        )
        GLES20.glTexParameteri(
            GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
            GLES20.GL_TEXTURE_WRAP_S,
            GLES20.GL_CLAMP_TO_EDGE,
        )
        GLES20.glTexParameteri(
            GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
            GLES20.GL_TEXTURE_WRAP_T,
            GLES20.GL_CLAMP_TO_EDGE,
        )
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0)
        return textures[0]
    }

    /**
     * Runs after the on-screen draw, so readBoundFrame reads the default framebuffer, that is,
     * what the user sees. Every pending callback receives the same RoliCapturedFrame instance.
     * With no requests or no size, the unused original is recycled.
     */
    private fun deliverCaptureIfNeeded(original: Bitmap?) {
        if (this.captureRequests.isEmpty()) {
            original?.recycle()
            return
        }
        if (this.glWidth <= 0 || this.glHeight <= 0) {
            original?.recycle()
            return
        }

        val filtered: Bitmap? = this.readBoundFrame()
        val frame: RoliCapturedFrame = RoliCapturedFrame(
            filtered = filtered,
            original = original ?: filtered?.copy(Bitmap.Config.ARGB_8888, false),
        )
        while (this.captureRequests.isNotEmpty()) {
            this.captureRequests.removeFirst().invoke(frame)
        }
    }

    /**
     * Recurses into filter groups, so nested providers at any depth are randomized. Other filter
     * types are left unchanged.
     */
    private fun randomizeCaptureResources(filter: GPUImageFilter?) {
        when (filter) {
            null -> Unit
            is GPUImageRandomCaptureResourceProvider -> filter.randomizeCaptureResource()
            is GPUImageFilterGroup -> {
                val filters: Iterable<GPUImageFilter> = filter.getFilters()
                filters.forEach(this::randomizeCaptureResources)
            }
        }
    }

    /**
     * Reads the currently bound framebuffer at the surface size. Any failure, including running
     * out of memory for the arrays, returns null. At 1080x1920, each of the two int arrays holds
     * 2,073,600 pixels.
     */
    private fun readBoundFrame(): Bitmap? {
        return runCatching {
            val pixels: IntArray = IntArray(this.glWidth * this.glHeight)
            val buffer: IntBuffer = IntBuffer.wrap(pixels)
            buffer.position(0)
            GLES20.glReadPixels(
                0,
                0,
                this.glWidth,
                this.glHeight,
                GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE,
                buffer,
            )

            val width: Int = this.glWidth
            val height: Int = this.glHeight
            val flipped: IntArray = IntArray(width * height)
            var y: Int = 0
            while (y < height) {
                // GL rows start at the bottom, so source row y lands at row height - y - 1. For
                // example, with height 4, row 0 becomes row 3.
                val yInflipped: Int = (height - y - 1) * width
                val yOrigin: Int = y * width
                var x: Int = 0
                while (x < width) {
                    // Swap the red and blue channels while flipping the rows vertically.
                    val argb: Int = pixels[yOrigin + x]
                    val b: Int = (argb shr 16) and 0xFF
                    val alpha: Int = argb and 0xFFFFFF.inv()
                    // The alpha and green bytes stay in place, while the low and high color bytes
                    // trade places. For example, 0xFF112233 becomes 0xFF332211.
                    flipped[yInflipped + x] = alpha or (argb and 0xFF00) or ((argb and 0xFF shl 16)) or b
                    x += 1
                }
                y += 1
            }

            Bitmap.createBitmap(flipped, width, height, Bitmap.Config.ARGB_8888)
        }.getOrNull()
    }

    /**
     * The listener sees the new SurfaceTexture before the field is set. onDrawFrame therefore uses
     * it only from the next frame on, and only if that frame runs after this call.
     */
    private fun recreateInputSurfaceTexture() {
        this.releaseInputSurfaceTexture()
        this.oesTextureId = this.createOesTexture()
        val inputSurfaceTexture: SurfaceTexture = SurfaceTexture(this.oesTextureId)
        this.listener?.onSurfaceTextureCreated(inputSurfaceTexture)
        this.surfaceTexture = inputSurfaceTexture
    }

    private fun releaseInputSurfaceTexture() {
        this.surfaceTexture?.release()
        this.surfaceTexture = null

        if (this.oesTextureId != -1) {
            GLES20.glDeleteTextures(1, intArrayOf(this.oesTextureId), 0)
            this.oesTextureId = -1
        }
    }

    /**
     * Groups draw into their own framebuffers. Single filters draw into filterFrameBuffer. A -1
     * texture id from either path falls back to the source texture.
     */
    private fun renderFilterToTexture(sourceTextureId: Int): Int {
        val filter: GPUImageFilter = this.activeFilter ?: return sourceTextureId
        if (filter is GPUImageFilterGroup) {
            filter.onDraw(
                sourceTextureId,
                this.displayDrawable.cubeBuffer,
                this.displayDrawable.textureBuffer,
                this.displayDrawable.texture2Buffer,
            )
            val finalFrameBufferTextureId: Int = filter.getFinalFBOTextureId()
            return if (finalFrameBufferTextureId != -1) finalFrameBufferTextureId else sourceTextureId
        }

        if (!this.filterFrameBuffer.bind(this.glWidth, this.glHeight)) {
            return sourceTextureId
        }

        filter.onDraw(
            sourceTextureId,
            this.displayDrawable.cubeBuffer,
            this.displayDrawable.textureBuffer,
            this.displayDrawable.texture2Buffer,
        )
        this.filterFrameBuffer.unbind()
        return if (this.filterFrameBuffer.textureId != -1) {
            this.filterFrameBuffer.textureId
        } else {
            sourceTextureId
        }
    }

    /**
     * The lock is held while actions run, so an enqueue from another thread waits. An action that
     * enqueues on this thread adds work that runs in the same pass.
     */
    private fun runAll() {
        synchronized(this.runOnDraw) {
            while (this.runOnDraw.isNotEmpty()) {
                this.runOnDraw.removeFirst().invoke()
            }
        }
    }

    private fun updateCameraScaling() {
        if (this.glWidth <= 0 || this.glHeight <= 0 || this.cameraWidth <= 0 || this.cameraHeight <= 0) {
            return
        }

        // Rotations of 90 or 270, including negative ones, swap the axes. For example, a 1920x1080
        // camera at 90 degrees is fitted as 1080x1920.
        val imageWidth: Int = if (this.cameraRotationDegrees % 180 == 0) this.cameraWidth else this.cameraHeight
        val imageHeight: Int = if (this.cameraRotationDegrees % 180 == 0) this.cameraHeight else this.cameraWidth
        this.oesDrawable.adjustScaling(this.glWidth, this.glHeight, imageWidth, imageHeight)
    }

    private fun updateFilterSizes(width: Int, height: Int) {
        this.oesFilter.onImageSizeChange(width, height)
        this.oesFilter.onOutputSizeChanged(width, height)
        this.displayFilter.onImageSizeChange(width, height)
        this.displayFilter.onOutputSizeChanged(width, height)
        this.activeFilter?.onImageSizeChange(width, height)
        this.activeFilter?.onOutputSizeChanged(width, height)
    }

}
