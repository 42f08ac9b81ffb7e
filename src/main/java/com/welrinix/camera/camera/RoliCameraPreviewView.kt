/*
 * Streams a Camera2 camera into a GL renderer's SurfaceTexture and lays controls over the image.
 * render(state) is the entry point: it rebuilds or updates the GPU filter, stores the overlay
 * settings, then lets updateCamera open, switch or close the camera to match the lens,
 * cameraEnabled and the resumed flag set by bind. The opened camera and the renderer's texture
 * arrive in either order, and each path calls startSession, which makes a capture session only
 * once both exist. updateRepeatingRequest rebuilds the one repeating request from the torch, focus
 * regions, zoom and live recorder whenever one of them changes. A live clip swaps the session for
 * one that also feeds a MediaRecorder, then returns to the preview-only session.
 */
package com.welrinix.camera.camera

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.hardware.camera2.params.MeteringRectangle
import android.media.MediaRecorder
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Size
import android.view.Gravity
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.Surface
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.widget.ExposureListener
import app.widget.FocusExposureView
import com.welrinix.camera.R
import java.io.File
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import net.ralmero.DisplayUtils

/**
 * The camera preview. It owns the GL view and its renderer and streams the camera of the state's
 * lens into the renderer's SurfaceTexture through Camera2. Over the image it holds the tap-focus and
 * drag-exposure view, the grid, the quick adjust buttons, the live toggle and the countdown.
 */
class RoliCameraPreviewView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    /**
     * Exposure, zoom, auto-exposure and filter events carry values this view computed or read from
     * the camera; the click methods only forward taps on the overlay buttons.
     */
    interface Listener {
        fun onAutoExposureValueChanged(exposure: Float)
        fun onExposureChanged(exposure: Float)
        fun onFilterApplied(id: String)
        fun onLiveToggleClicked()
        fun onQuickAdjustCloseClicked()
        fun onQuickExposureClicked()
        fun onQuickTemperatureClicked()
        fun onZoomChanged(zoom: Float)
        fun onZoomGestureStarted()
    }

    private var listener: Listener? = null
    private val glView = RoliCameraGLSurfaceView(context)
    private val focusView = FocusExposureView(context)
    private val filterFactory = CameraFilterFactory(context.applicationContext)
    private val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    // Camera callbacks arrive on the main thread, where the state is rendered.
    private val cameraHandler = Handler(Looper.getMainLooper())

    /**
     * These buttons only forward clicks; whether they show and look selected is set from outside
     * through renderQuickControls.
     */
    private val quickExposureButton = quickButton(R.drawable.ic_exposure_reset) { listener?.onQuickExposureClicked() }
    private val quickTemperatureButton = quickButton(R.drawable.roli_adjust_sun_normal) { listener?.onQuickTemperatureClicked() }
    private val quickCloseButton = quickButton(R.drawable.roli_ic_close) { listener?.onQuickAdjustCloseClicked() }
    private val liveButton = TextView(context).apply {
        text = "LIVE"
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        DisplayUtils.setTextSizeSp(this, 12)
        setOnClickListener { listener?.onLiveToggleClicked() }
    }
    private val countdownText = TextView(context).apply {
        setTextColor(Color.WHITE)
        DisplayUtils.setTextSizeSp(this, 64)
        setTypeface(typeface, android.graphics.Typeface.BOLD)
        visibility = GONE
    }
    /**
     * Stroke for the thirds grid drawn in dispatchDraw, 1 dp wide.
     */
    private val gridPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#80FFFFFF")
        strokeWidth = DisplayUtils.dpToPx(context, 1f)
    }

    /**
     * The last state given to render; the next one is compared with it field by field to decide
     * what to rebuild.
     */
    private var state: CameraUiState? = null
    /**
     * Kept so a later state with the same spec can adjust its exposure and temperature parts in
     * place instead of building a new filter.
     */
    private var filterResult: CameraPreviewFilterResult? = null
    /**
     * Pinch gestures multiply this value and render overwrites it with the state's ratio; it is
     * only clamped to the camera's range when applyZoom puts it into a request.
     */
    private var zoomRatio = 1f
    private var gridEnabled = false
    /** The stamp of the state and the quadrant (0..3) the device is turned to, for its preview. */
    private var timestampConfig = RoliTimestampConfig()
    private var timestampRotateType = 0
    /**
     * Set by the lifecycle observer; updateCamera opens a camera only while it is true.
     */
    private var resumed = false

    /**
     * The lens asked for in the last openCamera, set before the camera actually opens and cleared
     * by closeCamera, so repeated renders do not open it twice.
     */
    private var openLens: RoliLensFacing? = null
    /**
     * Marks the current open attempt; the callbacks of an older attempt find a different object
     * here and close their device instead of using it.
     */
    private var cameraCallback: CameraDevice.StateCallback? = null
    private var cameraDevice: CameraDevice? = null
    private var characteristics: CameraCharacteristics? = null
    private var sensorOrientation = 0
    /**
     * Replaced by choosePreviewSize when a camera opens; this is the size used if the camera lists
     * none.
     */
    private var previewSize = Size(1440, 1080)
    /**
     * Wraps the renderer's texture and is reused by every session until closeCamera or a new
     * texture releases it.
     */
    private var previewSurface: Surface? = null
    private var session: CameraCaptureSession? = null
    private var torchEnabled = false
    /**
     * Set by a tap, cleared when the camera closes; while set, requests use single auto focus on
     * this area instead of continuous focus.
     */
    private var focusRegions: Array<MeteringRectangle>? = null
    /**
     * One-shot flag: render sets it when the auto-exposure request id changes, and the next
     * completed capture clears it and reports.
     */
    private var reportAutoExposure = false
    /**
     * Non-null only while a live clip records; it blocks a second recording, switches requests to
     * the record template and is the token finishLiveVideo checks.
     */
    private var liveRecorder: MediaRecorder? = null

    private val captureCallback = object : CameraCaptureSession.CaptureCallback() {
        override fun onCaptureCompleted(session: CameraCaptureSession, request: CaptureRequest, result: TotalCaptureResult) {
            // After an auto-exposure request the first result tells the compensation the camera uses.
            if (!reportAutoExposure) return
            // Cleared first, so only one result is reported per request even if later results also
            // lack the values.
            reportAutoExposure = false
            val index = result.get(CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION) ?: return
            // The result gives the compensation as an index; times the camera's step it becomes an
            // exposure value, e.g. index 3 with a step of 1/3 reports 1.0.
            val step = characteristics?.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP) ?: return
            listener?.onAutoExposureValueChanged(index * step.toFloat())
        }
    }

    /**
     * Pinch zoom over the whole view; dispatchTouchEvent feeds it only while enabled.
     */
    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            listener?.onZoomGestureStarted()
            return true
        }

        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Factors compound: 1.0 scaled by 1.1 then 1.2 gives 1.32. The camera is not updated
            // here; the ratio reaches a request only when render gets a state whose zoomRatio
            // differs from the previous one.
            zoomRatio *= detector.scaleFactor
            listener?.onZoomChanged(zoomRatio)
            return true
        }
    })

    init {
        glView.id = generateViewId()
        glView.listener = object : RoliCameraGLSurfaceView.Listener {
            // A new SurfaceTexture needs a new session, since the old one streams into the old one.
            override fun onSurfaceTextureReady() {
                session?.close()
                session = null
                previewSurface?.release()
                previewSurface = null
                // Does nothing until a camera is open; onOpened starts the session in that case.
                startSession()
            }

            // Frame events need no work here.
            override fun onCameraFrameAvailable() = Unit

            override fun onCameraFrameRendered() = Unit
        }
        // Exposure drags go to the owner, and taps meter and focus the camera through focusAt.
        focusView.listener = object : ExposureListener {
            override fun onExposureChanged(exposureValue: Float) {
                listener?.onExposureChanged(exposureValue)
            }

            override fun onExposureChangeFinished(exposureValue: Float) = Unit

            override fun onFocusRequested(x: Float, y: Float) {
                focusAt(x, y)
            }
        }
        // The image fills the parent within a ratio: 3:4 until render sets the state's ratio.
        addView(glView, LayoutParams(0, 0).apply {
            startToStart = LayoutParams.PARENT_ID
            endToEnd = LayoutParams.PARENT_ID
            topToTop = LayoutParams.PARENT_ID
            bottomToBottom = LayoutParams.PARENT_ID
            dimensionRatio = RoliAspectRatio.RATIO_3_4.dimensionRatio
        })
        // A 0 by 0 size with all four image constraints makes the focus view cover exactly the
        // camera image.
        addView(focusView, overImage(0, 0))
        addView(countdownText, overImage(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        val margin = DisplayUtils.dpToPx(context, 12)
        // Dropping the bottom and start constraints pins the button to the top-end corner of the
        // image.
        addView(liveButton, overImage(DisplayUtils.dpToPx(context, 44), DisplayUtils.dpToPx(context, 28)).apply {
            bottomToBottom = LayoutParams.UNSET
            startToStart = LayoutParams.UNSET
            topMargin = margin
            marginEnd = margin
        })
        val quickControls = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            listOf(quickExposureButton, quickTemperatureButton, quickCloseButton).forEach {
                addView(it, LinearLayout.LayoutParams(DisplayUtils.dpToPx(context, 40), DisplayUtils.dpToPx(context, 40)))
            }
        }
        // Dropping the top and start constraints pins the column to the bottom-end corner of the
        // image.
        addView(quickControls, overImage(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            topToTop = LayoutParams.UNSET
            startToStart = LayoutParams.UNSET
            bottomMargin = margin
            marginEnd = margin
        })
        // Every quick control and the live button start hidden until the owner and the first state
        // show them.
        renderQuickControls(false, false, false, false)
        liveButton.visibility = GONE
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /** Opens the camera while the owner is resumed and releases the renderer with it. */
    fun bind(owner: LifecycleOwner) {
        // The observer stays registered for the owner's whole life; nothing here removes it.
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> {
                    resumed = true
                    // The renderer resumes before the camera is asked for, and on pause the camera
                    // closes before the renderer pauses.
                    glView.onResume()
                    updateCamera()
                }
                Lifecycle.Event.ON_PAUSE -> {
                    resumed = false
                    updateCamera()
                    glView.onPause()
                }
                // The camera is already closed by the pause that comes before destroy.
                Lifecycle.Event.ON_DESTROY -> glView.releaseRenderer()
                else -> Unit
            }
        })
    }

    /**
     * Each call diffs the new state against the last one: filter first, then lens, overlays and
     * camera, and the repeating request last.
     */
    fun render(state: CameraUiState) {
        val previous = this.state
        this.state = state
        val front = state.lensFacing == RoliLensFacing.FRONT
        renderFilter(state, previous, front)
        // Also true on the first call, since a null previous gives a null lens.
        if (previous?.lensFacing != state.lensFacing) {
            glView.setCameraFront(front)
        }
        // The first state never asks for a report, because there is nothing to compare its request
        // id with.
        val autoExposureRequested = previous != null && previous.autoExposureRequestId != state.autoExposureRequestId
        if (autoExposureRequested) {
            reportAutoExposure = true
        }
        zoomRatio = state.zoomRatio
        focusView.setExposure(state.exposure)
        gridEnabled = state.gridEnabled
        timestampConfig = state.timestampConfig
        val imageParams = glView.layoutParams as LayoutParams
        // The layout params are set again only when the ratio changes, which avoids a relayout on
        // every render.
        if (imageParams.dimensionRatio != state.aspectRatio.dimensionRatio) {
            imageParams.dimensionRatio = state.aspectRatio.dimensionRatio
            glView.layoutParams = imageParams
        }
        liveButton.visibility = if (state.liveSupported) VISIBLE else GONE
        liveButton.setTextColor(if (state.liveEnabled) ContextCompat.getColor(context, R.color.bg1) else Color.WHITE)
        invalidate()
        // Runs after this.state is stored, since updateCamera reads the lens from it.
        updateCamera()
        // Only auto exposure and zoom changes rebuild the request here; torch and focus rebuild it
        // through their own methods.
        if (autoExposureRequested || (previous != null && previous.zoomRatio != state.zoomRatio)) {
            updateRepeatingRequest()
        }
    }

    /**
     * Flips the GL view horizontally; the overlays and the grid keep their orientation.
     */
    fun setPreviewMirrorEnabled(enabled: Boolean) {
        glView.scaleX = if (enabled) -1f else 1f
    }

    /**
     * The close button shows whenever either control panel is open.
     */
    fun renderQuickControls(
        showExposureButton: Boolean,
        showTemperatureButton: Boolean,
        showExposureControl: Boolean,
        showTemperatureControl: Boolean,
    ) {
        quickExposureButton.visibility = if (showExposureButton) VISIBLE else GONE
        quickExposureButton.isSelected = showExposureControl
        quickTemperatureButton.visibility = if (showTemperatureButton) VISIBLE else GONE
        quickTemperatureButton.isSelected = showTemperatureControl
        quickCloseButton.visibility = if (showExposureControl || showTemperatureControl) VISIBLE else GONE
    }

    /**
     * Cancelling first makes a quick second turn start from the current angle instead of queueing
     * behind the running animation.
     */
    fun setQuickControlsRotation(rotation: Float) {
        listOf(quickExposureButton, quickTemperatureButton, quickCloseButton, liveButton, countdownText).forEach {
            it.animate().cancel()
            it.animate().rotation(rotation).setDuration(200L).start()
        }
    }

    /**
     * Stored for the stamp preview and followed by a redraw.
     */
    fun setTimestampRotateType(rotateType: Int) {
        timestampRotateType = rotateType
        invalidate()
    }

    /** Counts down once a second over the image, then runs onDone; 0 seconds runs it at once. */
    fun startCountdown(seconds: Int, onDone: () -> Any?) {
        // Recurses once a second: 3 shows 3, then 2 and 1 at one-second steps, and at 3 s hides
        // the text and runs onDone.
        if (seconds <= 0) {
            countdownText.visibility = GONE
            onDone()
            return
        }
        countdownText.text = seconds.toString()
        countdownText.visibility = VISIBLE
        postDelayed({ startCountdown(seconds - 1, onDone) }, 1000L)
    }

    /** The torch of the back lens, held in the repeating request; onReady runs once it is asked for. */
    fun setCaptureTorchEnabled(enabled: Boolean, onReady: (() -> Any?)? = null) {
        // The flag goes into every request built from now on; with no session yet it is picked up
        // when one starts.
        torchEnabled = enabled
        updateRepeatingRequest()
        if (onReady != null) {
            // Posted to the main queue, so onReady runs after the request is submitted, not once
            // the torch is seen to be lit.
            post { onReady() }
        }
    }

    /**
     * Reads back the next frame the renderer draws. Before the renderer has drawn a camera frame
     * there is nothing to read, and the callback gets a frame without bitmaps.
     */
    fun captureCurrentFrame(callback: (RoliCapturedFrame) -> Unit) {
        // Without a rendered frame the renderer is not asked, and the callback runs at once with
        // both bitmaps null.
        if (!glView.hasRenderedCameraFrame()) {
            callback(RoliCapturedFrame(filtered = null, original = null))
            return
        }
        glView.captureFrame(callback)
    }

    /**
     * Records the unfiltered camera stream into file for LIVE_VIDEO_MILLIS, next to the preview, then
     * hands the file on. Without a running preview nothing is recorded and the file is handed on at once.
     */
    fun recordLiveVideo(file: File, onFinished: (File) -> Any?) {
        // Needs an open camera and preview surface and no clip in progress; otherwise the file is
        // handed on untouched.
        val device = cameraDevice
        val surface = previewSurface
        if (device == null || surface == null || liveRecorder != null) {
            onFinished(file)
            return
        }
        // The constructor that takes a context exists from Android 12 on; older versions use the
        // deprecated one.
        @Suppress("DEPRECATION")
        val recorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(context) else MediaRecorder()
        // Any failure in setup is caught; the calls keep MediaRecorder's order of source, format,
        // file, encoder settings, then prepare.
        val prepared = runCatching {
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE)
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            recorder.setOutputFile(file.absolutePath)
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264)
            // The clip has the preview's size, and the orientation hint carries the sensor
            // orientation so players can turn it upright.
            recorder.setVideoSize(previewSize.width, previewSize.height)
            recorder.setVideoFrameRate(30)
            recorder.setVideoEncodingBitRate(10_000_000)
            recorder.setOrientationHint(sensorOrientation)
            recorder.prepare()
        }.isSuccess
        if (!prepared) {
            recorder.release()
            onFinished(file)
            return
        }
        // Stored before the session is made, so requestBuilder adds the recorder's surface and
        // uses the record template.
        liveRecorder = recorder
        // A Camera2 session's outputs are fixed when it is made, so the preview-only session is
        // closed and a new one with both surfaces replaces it.
        session?.close()
        session = null
        // A failed session still goes through finishLiveVideo, which hands the file on and
        // restores the preview.
        createSession(device, listOf(surface, recorder.surface), onFailed = { finishLiveVideo(recorder, file, onFinished) }) {
            session = it
            updateRepeatingRequest()
            // A recorder that fails to start is left to finishLiveVideo, whose stop then fails and
            // deletes the file.
            runCatching { recorder.start() }
            // The clip length is timed from when the session is configured, not from this call.
            postDelayed({ finishLiveVideo(recorder, file, onFinished) }, LIVE_VIDEO_MILLIS)
        }
    }

    /**
     * The focus view is switched along with this view; pinch zoom is gated separately in
     * dispatchTouchEvent.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        focusView.isEnabled = enabled
    }

    /**
     * The pinch detector sees every event before the children do, so zoom works over the focus
     * view too.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (isEnabled) {
            scaleDetector.onTouchEvent(event)
        }
        return super.dispatchTouchEvent(event)
    }

    /**
     * Drawn after the children, so the grid lies above them. It follows the GL view's bounds, so
     * it tracks the aspect ratio: an image 300 px wide at left 0 gets lines at x 100 and 200.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (!gridEnabled) return
        // Lines at the thirds of the camera image.
        val left = glView.left.toFloat()
        val top = glView.top.toFloat()
        val width = glView.width.toFloat()
        val height = glView.height.toFloat()
        for (i in 1..2) {
            canvas.drawLine(left + width * i / 3f, top, left + width * i / 3f, top + height, gridPaint)
            canvas.drawLine(left, top + height * i / 3f, left + width, top + height * i / 3f, gridPaint)
        }
    }

    /**
     * An icon with 8 dp padding, sized 40 dp square by the column it is added to.
     */
    private fun quickButton(icon: Int, onClick: () -> Unit) = ImageView(context).apply {
        setImageResource(icon)
        scaleType = ImageView.ScaleType.CENTER_INSIDE
        setPadding(DisplayUtils.dpToPx(context, 8), DisplayUtils.dpToPx(context, 8), DisplayUtils.dpToPx(context, 8), DisplayUtils.dpToPx(context, 8))
        setOnClickListener { onClick() }
    }

    /** Layout params that put a child over the camera image, centred on it. */
    private fun overImage(width: Int, height: Int) = LayoutParams(width, height).apply {
        startToStart = glView.id
        endToEnd = glView.id
        topToTop = glView.id
        bottomToBottom = glView.id
    }

    /**
     * The filter is built again when the spec or an adjustment's on/off changes; otherwise the
     * exposure and temperature of the current one are updated in place.
     */
    private fun renderFilter(state: CameraUiState, previous: CameraUiState?, front: Boolean) {
        // An update in place needs a built filter, a previous state and an unchanged spec and
        // on/off flags; the first render always builds.
        val current = filterResult
        if (current != null && previous != null && previous.filter == state.filter &&
            previous.exposureEnabled == state.exposureEnabled && previous.temperatureEnabled == state.temperatureEnabled
        ) {
            // Either part may be absent when its adjustment is off, so the calls are null-safe and
            // a redraw is asked for.
            current.exposureFilter?.updateExposure(state.exposure)
            current.temperatureFilter?.updateTemperature(state.temperature, state.tint)
            glView.requestRender()
            // A camera whose filter is already on the renderer is applied as it stands.
            state.pendingFilterApplyCameraCode?.let { listener?.onFilterApplied(it) }
            return
        }
        // Built from the whole state, so the new filter already carries the current exposure and
        // temperature.
        val result = filterFactory.createFilter(
            state.filter,
            state.exposure,
            state.exposureEnabled,
            state.temperature,
            state.tint,
            state.temperatureEnabled,
        )
        filterResult = result
        // Read now, since the apply callback runs later, when the state may have changed.
        val cameraCode = state.selectedCameraCode
        // Without a filter the renderer gets a plain pass-through GPUImageFilter.
        glView.setFilter(result.filter ?: GPUImageFilter(), front) {
            listener?.onFilterApplied(cameraCode)
        }
    }

    /** Opens, switches or closes the camera so that it matches the state while resumed. */
    private fun updateCamera() {
        // Null when paused, before the first state or with the camera disabled, which closes any
        // open camera.
        val wanted = state?.takeIf { resumed && it.cameraEnabled }?.lensFacing
        // A match, including both being null, leaves the camera as it is.
        if (wanted == openLens) return
        // True only when going from one open lens to another, not when opening from closed.
        val switching = openLens != null && wanted != null
        // The current camera always closes before another opens; a single camera is held at a
        // time.
        closeCamera()
        if (wanted == null) return
        // The texture that held the other lens's frames is made again for the new one.
        if (switching && glView.getSurfaceTexture() != null) {
            glView.resetCameraInputSurface()
        }
        openCamera(wanted)
    }

    private fun openCamera(lens: RoliLensFacing) {
        val facing = if (lens == RoliLensFacing.FRONT) CameraMetadata.LENS_FACING_FRONT else CameraMetadata.LENS_FACING_BACK
        // The first camera id whose facing matches. With none, or if listing throws, openLens
        // stays null, so a later updateCamera tries again.
        val id = runCatching {
            cameraManager.cameraIdList.firstOrNull {
                cameraManager.getCameraCharacteristics(it).get(CameraCharacteristics.LENS_FACING) == facing
            }
        }.getOrNull() ?: return
        val cameraCharacteristics = cameraManager.getCameraCharacteristics(id)
        // Set before the asynchronous open, so renders that come before onOpened see the lens as
        // open.
        openLens = lens
        characteristics = cameraCharacteristics
        sensorOrientation = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 0
        // Worked out per camera, and used by the texture buffer, the renderer input and live
        // clips.
        previewSize = choosePreviewSize(cameraCharacteristics)
        val callback = object : CameraDevice.StateCallback() {
            override fun onOpened(camera: CameraDevice) {
                // A camera that was closed or switched meanwhile is let go.
                if (cameraCallback !== this) {
                    camera.close()
                    return
                }
                cameraDevice = camera
                startSession()
            }

            // The device is always closed, but the shared fields are cleared only when this is the
            // current attempt.
            override fun onDisconnected(camera: CameraDevice) {
                camera.close()
                if (cameraCallback === this) closeCamera()
            }

            // Errors are handled like a disconnect.
            override fun onError(camera: CameraDevice, error: Int) {
                onDisconnected(camera)
            }
        }
        // Set before openCamera, so onOpened finds its own callback here.
        cameraCallback = callback
        // Without the camera permission or with the camera taken, nothing opens.
        runCatching { cameraManager.openCamera(id, callback, cameraHandler) }.onFailure { closeCamera() }
    }

    /**
     * Clearing cameraCallback first makes any pending onOpened close its device. Releasing the
     * recorder here makes a pending finishLiveVideo delete its clip.
     */
    private fun closeCamera() {
        cameraCallback = null
        openLens = null
        focusRegions = null
        liveRecorder?.release()
        liveRecorder = null
        session?.close()
        session = null
        cameraDevice?.close()
        cameraDevice = null
        previewSurface?.release()
        previewSurface = null
    }

    /** Starts streaming once both the camera and the renderer's SurfaceTexture are there. */
    private fun startSession() {
        // Called from onOpened, from a new texture and after a live clip; each returns early until
        // both camera and texture exist.
        val device = cameraDevice ?: return
        val texture = glView.getSurfaceTexture() ?: return
        // Keeps the second of those callers from making a duplicate session.
        if (session != null) return
        // The buffer size is set to the chosen preview size before the surface is wrapped, so the
        // camera streams frames of that size.
        texture.setDefaultBufferSize(previewSize.width, previewSize.height)
        // An existing surface is reused; only a new texture or a closed camera makes a new one.
        val surface = previewSurface ?: Surface(texture).also { previewSurface = it }
        // Tells the renderer the frame size, the sensor orientation and whether the lens is the
        // front one.
        glView.setCameraInput(previewSize.width, previewSize.height, sensorOrientation, openLens == RoliLensFacing.FRONT)
        // A failed preview session is dropped with no retry until the next texture or camera open.
        createSession(device, listOf(surface), onFailed = {}) {
            session = it
            updateRepeatingRequest()
        }
    }

    /**
     * Uses the list-of-surfaces createCaptureSession, which is deprecated on newer Android.
     */
    @Suppress("DEPRECATION")
    private fun createSession(
        device: CameraDevice,
        targets: List<Surface>,
        onFailed: () -> Unit,
        onConfigured: (CameraCaptureSession) -> Unit,
    ) {
        val callback = object : CameraCaptureSession.StateCallback() {
            override fun onConfigured(session: CameraCaptureSession) {
                // A session configured for a camera that was closed or switched meanwhile is
                // closed instead of used.
                if (device !== cameraDevice) {
                    session.close()
                    return
                }
                onConfigured(session)
            }

            override fun onConfigureFailed(session: CameraCaptureSession) {
                onFailed()
            }
        }
        // A synchronous throw is reported through onFailed the same way as a failed configuration.
        runCatching { device.createCaptureSession(targets, callback, cameraHandler) }.onFailure { onFailed() }
    }

    /**
     * Returns null without a preview surface or when the camera cannot build a request.
     */
    private fun requestBuilder(device: CameraDevice): CaptureRequest.Builder? {
        val surface = previewSurface ?: return null
        val recorder = liveRecorder
        val builder = runCatching {
            // The record template while a clip records, otherwise the preview template.
            device.createCaptureRequest(if (recorder != null) CameraDevice.TEMPLATE_RECORD else CameraDevice.TEMPLATE_PREVIEW)
        }.getOrNull() ?: return null
        builder.addTarget(surface)
        recorder?.let { builder.addTarget(it.surface) }
        builder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO)
        builder.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON)
        // Compensation is fixed at 0 in every request; the state's exposure reaches only the
        // filter.
        builder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, 0)
        builder.set(CaptureRequest.FLASH_MODE, if (torchEnabled) CameraMetadata.FLASH_MODE_TORCH else CameraMetadata.FLASH_MODE_OFF)
        val regions = focusRegions
        if (regions != null) {
            // With regions the tapped area drives focus and metering; without them focus is
            // continuous.
            builder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_AUTO)
            builder.set(CaptureRequest.CONTROL_AF_REGIONS, regions)
            builder.set(CaptureRequest.CONTROL_AE_REGIONS, regions)
        } else {
            builder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
        }
        applyZoom(builder)
        return builder
    }

    /**
     * A no-op until a session exists. The new request replaces the last repeating one, and errors
     * from a closed session are dropped.
     */
    private fun updateRepeatingRequest() {
        val device = cameraDevice ?: return
        val session = session ?: return
        val builder = requestBuilder(device) ?: return
        runCatching { session.setRepeatingRequest(builder.build(), captureCallback, cameraHandler) }
    }

    /** Zoom by CONTROL_ZOOM_RATIO, within the range the camera has for it. */
    private fun applyZoom(builder: CaptureRequest.Builder) {
        // Before Android 11 the ratio is not applied at all.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return
        val range = characteristics?.get(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE) ?: return
        // Clamped into the range: with a range of 0.6 to 10, a ratio of 12 sends 10.
        builder.set(CaptureRequest.CONTROL_ZOOM_RATIO, range.clamp(zoomRatio))
    }

    /** Meters and focuses on the tapped point, turned from the view into sensor coordinates. */
    private fun focusAt(x: Float, y: Float) {
        // Taps before a session exists are ignored.
        val device = cameraDevice ?: return
        val session = session ?: return
        val active = characteristics?.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE) ?: return
        // Normalised to 0..1 across the focus view, mirrored for the front lens; coerceAtLeast(1)
        // avoids division by zero before layout.
        val viewX = (x / focusView.width.coerceAtLeast(1)).let { if (openLens == RoliLensFacing.FRONT) 1f - it else it }
        val viewY = y / focusView.height.coerceAtLeast(1)
        // Turns view axes into sensor axes by the sensor orientation: at 90, a tap at the view's
        // top-left (0, 0) becomes sensor point (0, 1).
        val (sensorX, sensorY) = when (sensorOrientation) {
            90 -> viewY to 1f - viewX
            180 -> 1f - viewX to 1f - viewY
            270 -> 1f - viewY to viewX
            else -> viewX to viewY
        }
        val centerX = active.left + (sensorX * active.width()).toInt()
        val centerY = active.top + (sensorY * active.height()).toInt()
        // Half of a tenth of the active width: with 4000 px active, a 400 by 400 box around the
        // point.
        val half = active.width() / 20
        val area = Rect(centerX - half, centerY - half, centerX + half, centerY + half)
        // intersect clips the box to the active array; a box wholly outside it is dropped.
        if (!area.intersect(active)) return
        focusRegions = arrayOf(MeteringRectangle(area, MeteringRectangle.METERING_WEIGHT_MAX))
        // The repeating request takes the regions first, then one capture starts the focus scan
        // over them.
        updateRepeatingRequest()
        val trigger = requestBuilder(device) ?: return
        trigger.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START)
        runCatching { session.capture(trigger.build(), null, cameraHandler) }
    }

    /** Ends the clip and streams the preview alone again; the file is handed on in any case. */
    private fun finishLiveVideo(recorder: MediaRecorder, file: File, onFinished: (File) -> Any?) {
        // A recorder that closeCamera already let go left no clip.
        if (liveRecorder !== recorder) {
            file.delete()
            onFinished(file)
            return
        }
        // Cleared before the new session is made, so its requests go back to the preview template
        // without the recorder's surface.
        liveRecorder = null
        // A clip that was too short to hold a frame fails to stop and is not kept.
        if (runCatching { recorder.stop() }.isFailure) {
            file.delete()
        }
        recorder.release()
        // The recording session is closed, and startSession makes a preview-only one if the camera
        // is still open.
        session?.close()
        session = null
        startSession()
        // The file is handed on on every path, even when it was deleted.
        onFinished(file)
    }

    /**
     * For example, from 4032x3024, 1920x1440, 1440x1080 and 1920x1080 it picks 1920x1440, the
     * widest 4:3 size no more than 1920 px wide.
     */
    private fun choosePreviewSize(cameraCharacteristics: CameraCharacteristics): Size {
        // The largest 4:3 output up to 1920 px wide, else the first the camera lists.
        val sizes = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
            ?.getOutputSizes(SurfaceTexture::class.java).orEmpty()
        // width * 3 == height * 4 keeps exact 4:3 sizes only; if the camera lists no sizes, the
        // current previewSize is kept.
        return sizes.filter { it.width <= 1920 && it.width * 3 == it.height * 4 }.maxByOrNull { it.width }
            ?: sizes.firstOrNull()
            ?: previewSize
    }

    private companion object {
        /**
         * Length of a live clip in milliseconds, timed from when the recording session is
         * configured.
         */
        const val LIVE_VIDEO_MILLIS = 3000L
    }
}
