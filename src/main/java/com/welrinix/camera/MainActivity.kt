package com.welrinix.camera

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.media.ExifInterface
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.graphics.toRectF
import androidx.core.view.isVisible
import androidx.fragment.app.g0_2
import androidx.lifecycle.k0_2

import com.bumptech.glide.Glide
import com.gcssloop.widget.RCFrameLayout
import com.welrinix.camera.album.RoliAlbumRepository
import com.welrinix.camera.camera.CameraFrameComposer
import com.welrinix.camera.camera.CameraUiState
import com.welrinix.camera.camera.CameraViewModel
import com.welrinix.camera.camera.RoliCameraEntitlement
import com.welrinix.camera.camera.RoliCameraItem
import com.welrinix.camera.camera.RoliCameraPreset
import com.welrinix.camera.camera.RoliCameraSelectStatus
import com.welrinix.camera.camera.RoliFlashMode
import com.welrinix.camera.camera.RoliLensFacing
import com.welrinix.camera.camera.RoliLiveVideoExporter
import com.welrinix.camera.camera.RoliTimerMode
import com.welrinix.camera.camera.RoliTimestampRenderer
import com.welrinix.camera.camera.RoliTimestampTimeSource
import com.welrinix.camera.network.model.camera.PreviewDiffImage
import com.welrinix.camera.pop.CameraDetailPopup
import com.welrinix.camera.pop.LoginPopup
import com.welrinix.camera.pop.RoliTimestampPopup
import com.welrinix.camera.pop.PopupClickListener
import com.welrinix.camera.pop.PopupDismissListener
import com.welrinix.camera.pop.RoliOrderPollCoroutine
import com.welrinix.camera.pop.RoliSubscribePopup
import com.welrinix.camera.pop.TrialExhaustedPopup
import com.welrinix.camera.pop.WechatLoginDialog
import com.welrinix.camera.settings.RoliSettingsStore
import com.welrinix.camera.user.UserManager
import com.welrinix.camera.util.CacheManager

import app.BaseActivity
import app.common.ToastHelper
import ui.binding.CameraFragmentBinding
import net.ralmero.DisplayUtils
import errors.ErrorLogger
import font.TypeFaceUtils
import app.camera.BitmapFilterApplier
import app.camera.CameraActionHandler
import app.camera.CameraPreviewBridge
import app.camera.CameraStateCollector
import app.camera.CameraViewTask
import app.camera.CaptureResultHandler
import mainui.ClickActionListener
import app.camera.DelayedSaveTask
import app.camera.DeviceOrientationListener
import app.camera.FrameComposeCallback
import app.camera.FrameRenderCallback
import app.camera.MainActivityCallback
import app.camera.MainActivityProvider
import app.camera.MainClickListener
import app.camera.ManualAdjustment
import app.camera.PopupClearer
import permissions.PermissionHelper
import permissions.PermissionLists
import sound.SoundHolder
import views.PopCameraSignleListBinding

import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.max

import java.io.File
import java.util.Locale

class MainActivity : BaseActivity<CameraFragmentBinding>() {
    var cameraAccessMessageId = 0L
    var effectMessageId = 0L
    var lastImageUri: Uri? = null
    var unusedCounter = 0
    var popupWindow: PopupWindow? = null
    var popupBinding: PopCameraSignleListBinding? = null
    var cameraPickerPopup: CameraDetailPopup? = null
    var permissionPopup: RoliTimestampPopup? = null
    var trialPopup: TrialExhaustedPopup? = null
    var accountPopup: RoliSubscribePopup? = null
    var agreementPopup: WechatLoginDialog? = null
    var overlayPopup: LoginPopup? = null
    var isLoadingState = false
    var exposureVisible = false
    var temperatureVisible = false
    var activeAdjustMode: ManualAdjustment? = null
    var isCapturing = false
    var isTimerRunning = false
    var flashOverlayVisible = false
    var loadingShown = false
    var panelVisible = false
    var isCameraSelecting = false
    var isCameraSwitching = false
    var unusedTimestamp = 0L
    var permissionShown = false
    var orientationListener: DeviceOrientationListener? = null
    var orientation = 0
    var rotationDegrees = 0f
    var cameraLoadErrorId = 0L
    val viewModel: CameraViewModel by lazy { MainActivityProvider(this, 0).invoke() as CameraViewModel }
    val frameComposer = CameraFrameComposer()
    val shutterSound = lazy(MainActivityProvider(this, 2))
    val countdownSound = lazy(MainActivityProvider(this, 3))
    val deferredResource = lazy(MainActivityProvider(this, 5))
    val permissionLauncher = registerForActivityResult(g0_2(2), MainActivityCallback(this, 2))

    companion object {
        @JvmField
        val DEFAULT_FLAG = 0

        @JvmStatic
        fun matchesToyCamera(s: String?): Boolean {
            // Null becomes an empty string. Other input is lowercased with Locale.ROOT and loses
            // every non-letter, non-digit character, so " Dark-Toy " normalizes to "darktoy".
            val normalized = s?.lowercase(Locale.ROOT)?.filter { it.isLetterOrDigit() } ?: ""
            return normalized == "hoga" || normalized == "hola" || normalized == "darktoy" ||
                t6.l_2.q(normalized, "darktoy", false)
        }

        @JvmStatic
        fun matchesInstantCamera(s: String?): Boolean {
            val normalized = s?.lowercase(Locale.ROOT)?.filter { it.isLetterOrDigit() } ?: ""
            return t6.l_2.q(normalized, "insx", false) || normalized == "insp" || normalized == "insf"
        }

        @JvmStatic
        fun setViewTreeEnabled(view: View, enabled: Boolean) {
            view.isEnabled = enabled
            if (view is ViewGroup) {
                val childCount = view.childCount
                for (i in 0 until childCount) {
                    val child = view.getChildAt(i)
                    setViewTreeEnabled(child, enabled)
                }
            }
        }

        @JvmStatic
        fun mirrorBitmap(activity: MainActivity, bitmap: Bitmap, rotateType: Int): Bitmap {
            val matrix = Matrix()
            // Landscape captures mirror along the other axis
            if (rotateType != 1 && rotateType != 3) {
                matrix.preScale(-1f, 1f)
            } else {
                matrix.preScale(1f, -1f)
            }
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, false)
        }

        @JvmStatic
        fun rotateBitmap(activity: MainActivity, bitmap: Bitmap, rotateType: Int): Bitmap {
            // Any rotateType other than 1, 2 or 3 returns the input bitmap itself, not a copy. A
            // caller must not recycle the input and then use the result.
            val degrees = when (rotateType) {
                1 -> 90
                2 -> 180
                3 -> 270
                else -> 0
            }
            if (degrees == 0) {
                return bitmap
            }
            val matrix = Matrix()
            matrix.postRotate(degrees.toFloat())
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        }

        @JvmStatic
        fun rotateRect(activity: MainActivity, rect: Rect?, width: Int, height: Int, rotateType: Int): Rect? {
            if (rect == null) {
                return null
            }
            // Maps a rect from a width×height frame into the frame turned clockwise by the same
            // rotateType that rotateBitmap uses. In a 4000×3000 frame, (100,200,300,400) with type
            // 1 becomes (2600,100,2800,300). A null rect gives null, and type 0 gives a new copy.
            return when (rotateType) {
                1 -> Rect(height - rect.bottom, rect.left, height - rect.top, rect.right)
                2 -> Rect(width - rect.right, height - rect.bottom, width - rect.left, height - rect.top)
                3 -> Rect(rect.top, width - rect.right, rect.bottom, width - rect.left)
                else -> Rect(rect)
            }
        }

        @JvmStatic
        fun exportLiveVideo(
            activity: MainActivity,
            videoFile: File,
            ratioCode: String,
            state: CameraUiState,
            createdAtMillis: Long,
            isLandscape: Boolean
        ): Boolean {
            val outputFile = RoliAlbumRepository.liveVideoFile(activity, ratioCode)
            val composer = activity.frameComposer
            composer.clearCache()
            val filterApplier = BitmapFilterApplier(activity, state)
            // Frame caches shared between the compose and render callbacks
            val timeRenderer = Ref.ObjectRef<Any?>()
            val overlayRenderer = Ref.ObjectRef<Any?>()
            val exported: Boolean
            try {
                exported = RoliLiveVideoExporter.export(
                    videoFile,
                    outputFile,
                    onRenderImage = FrameComposeCallback(isLandscape, activity, state, filterApplier, timeRenderer, overlayRenderer),
                    onRenderTime = FrameRenderCallback(activity, timeRenderer, overlayRenderer, state, createdAtMillis)
                )
            } finally {
                // The cache is cleared before the export and in finally, so frames never carry
                // over into the next export, even when export throws.
                composer.clearCache()
            }
            if (!exported) {
                return false
            }
            val saved = RoliAlbumRepository.saveVideoToSystemAlbum(activity, outputFile, ratioCode)
            // The intermediate file is deleted after the album copy is attempted, whatever saved
            // returns.
            outputFile.delete()
            return saved
        }

        @JvmStatic
        fun isToyCameraSelected(activity: MainActivity, state: CameraUiState): Boolean {
            val selectedCamera = state.selectedCamera
            return matchesToyCamera(selectedCamera.code) ||
                matchesToyCamera(selectedCamera.label) ||
                matchesToyCamera(selectedCamera.remoteCamera?.code) ||
                matchesToyCamera(selectedCamera.remoteCamera?.compactCode) ||
                matchesToyCamera(selectedCamera.remoteCamera?.name) ||
                matchesToyCamera(selectedCamera.remoteCamera?.goodsName) ||
                matchesToyCamera(state.selectedCameraCode)
        }

        @JvmStatic
        fun cropToRatio(bitmap: Bitmap, width: Int, height: Int): Bitmap {
            // Center crop to width:height. For example, 4000×3000 to 1:1 gives cropWidth 3000,
            // left 500, so the rect is 500..3500. coerceAtLeast(1) keeps the crop from collapsing
            // to a zero-sized bitmap, which createBitmap rejects.
            val targetRatio = width.toFloat() / height
            val sourceRatio = bitmap.width.toFloat() / bitmap.height
            val rect: Rect
            if (sourceRatio > targetRatio) {
                val cropWidth = (bitmap.height * targetRatio).toInt().coerceAtLeast(1)
                val left = (bitmap.width - cropWidth) / 2
                rect = Rect(left, 0, cropWidth + left, bitmap.height)
            } else {
                val cropHeight = (bitmap.width / targetRatio).toInt().coerceAtLeast(1)
                val top = (bitmap.height - cropHeight) / 2
                rect = Rect(0, top, bitmap.width, cropHeight + top)
            }
            val output = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(output)
            // 7 is ANTI_ALIAS | FILTER_BITMAP | DITHER, so the scaled source is filtered.
            val paint = Paint(7)
            canvas.drawBitmap(bitmap, rect, RectF(0f, 0f, output.width.toFloat(), output.height.toFloat()), paint)
            return output
        }
    }

    override fun getViewBinding(): CameraFragmentBinding {
        return CameraFragmentBinding.inflate(layoutInflater)
    }

    override fun initData() {
        androidx.lifecycle.m.d(this).a(RoliOrderPollCoroutine(this, null, 1))
    }

    override fun initView() {
        binding.permissionAgreeButton.setOnClickListener(MainClickListener(this, 11))
        binding.permissionDenyButton.setOnClickListener(MainClickListener(this, 13))
        binding.switchCameraButton.setOnClickListener(MainClickListener(this, 0))
        binding.flashButton.setOnClickListener(MainClickListener(this, 1))
        binding.exposureButton.setOnClickListener(MainClickListener(this, 2))
        binding.temperatureButton.setOnClickListener(MainClickListener(this, 3))
        binding.controlsLayout.setOnClickListener(MainClickListener(this, 4))
        binding.importButton.setOnClickListener(MainClickListener(this, 5))
        binding.galleryButton.setOnClickListener(MainClickListener(this, 6))
        binding.moreButton.setOnClickListener(MainClickListener(this, 7))
        binding.shutterButton.setOnClickListener(MainClickListener(this, 12))
        binding.cameraPreviewView.setListener(CameraPreviewBridge(this))
        binding.cameraPickerPanel.setListener(CameraStateCollector(this))
        binding.cameraPickerPanel.bindState(cameraViewModel().uiState.value)
        binding.exposureAdjustView.setListener(CameraStateCollector(this))
        binding.exposureAdjustView.bindState(cameraViewModel().uiState.value)
        binding.temperatureAdjustView.setListener(CameraStateCollector(this))
        val value = cameraViewModel().uiState.value
        binding.temperatureAdjustView.bindTemperature(value.temperature, value.temperatureMode)
        // Load both sound players up front
        shutterSound.value
        countdownSound.value
        loadLastImageThumb(false)
        // The old listener is disabled before it is replaced, so two orientation listeners are
        // never active.
        orientationListener?.disable()
        orientationListener = DeviceOrientationListener(this)
        applyRotation(orientation, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.cameraPreviewView.bind(this)
        checkCameraPermission()
    }

    override fun onResume() {
        super.onResume()
        orientationListener?.enable()
        // Also checked on resume, so a grant made in system settings is picked up.
        checkCameraPermission()
        renderState(cameraViewModel().uiState.value)
        loadLastImageThumb(false)
    }

    override fun onPause() {
        orientationListener?.disable()
        super.onPause()
    }

    override fun onDestroy() {
        orientationListener?.disable()
        orientationListener = null
        isTimerRunning = false
        binding.captureInteractionBlocker.isVisible = false
        updateBottomPanels(false)
        binding.frontFlashOverlay.animate().cancel()
        popupWindow?.dismiss()
        popupWindow = null
        popupBinding = null
        cameraPickerPopup?.dismissImmediately()
        cameraPickerPopup = null
        permissionPopup?.dismissImmediately()
        permissionPopup = null
        agreementPopup?.dismissImmediately()
        agreementPopup = null
        overlayPopup?.dismiss()
        overlayPopup = null
        // isInitialized avoids creating a sound player just to release it. The catch keeps a
        // release failure from skipping super.onDestroy.
        if (shutterSound.isInitialized()) {
            val sound = shutterSound.value as SoundHolder
            try {
                sound.soundPool.release()
            } catch (e: Throwable) {
            }
        }
        if (countdownSound.isInitialized()) {
            val sound = countdownSound.value as SoundHolder
            try {
                sound.soundPool.release()
            } catch (e: Throwable) {
            }
        }
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // Only the first key-down fires, so holding a volume key takes one photo. Repeats are
            // still consumed, so the volume never changes.
            if (event?.repeatCount == 0) {
                takePhoto()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    fun cameraViewModel(): CameraViewModel {
        return viewModel
    }

    fun loadLastImageThumb(afterCapture: Boolean) {
        androidx.lifecycle.m.d(this).a(ClickActionListener(this, afterCapture, null))
    }

    fun renderState(state: CameraUiState) {
        binding.cameraPreviewView.render(state)
        binding.cameraPreviewView.scaleX = 1f
        binding.cameraPreviewView.setPreviewMirrorEnabled(state.lensFacing == RoliLensFacing.FRONT && RoliSettingsStore.frontCameraMirror)
        binding.flashButton.isSelected = state.flashMode == RoliFlashMode.ON
        binding.flashButton.setImageResource(
            if (state.flashMode == RoliFlashMode.ON) R.mipmap.roli_main_lamp_on_icon else R.mipmap.roli_main_lamp_off_icon
        )
        binding.cameraPickerPanel.bindState(state)
        binding.exposureAdjustView.bindState(state)
        binding.temperatureAdjustView.bindTemperature(state.temperature, state.temperatureMode)
        val selected = state.selectedCamera
        val thumbUrl = selected.iconUrl
        val cameraThumb = binding.selectedCameraIcon
        // ORIGINAL is recognised by its preset or by its code, and it shows the built-in icon.
        if (selected.localPreset != RoliCameraPreset.ORIGINAL && selected.code != RoliCameraItem.codeFor(RoliCameraPreset.ORIGINAL)) {
            if (thumbUrl != null && !thumbUrl.isBlank()) {
                cameraThumb.background = null
                cameraThumb.scaleType = ImageView.ScaleType.CENTER_CROP
                Glide.with(cameraThumb)
                    .load(thumbUrl)
                    .j(R.drawable.roli_camera_album_thumb)
                    .e(R.drawable.roli_camera_album_thumb)
                    .into(cameraThumb)
            } else {
                // The Glide request is cleared so a pending load cannot overwrite the placeholder.
                Glide.with(cameraThumb).clear(cameraThumb)
                cameraThumb.scaleType = ImageView.ScaleType.CENTER_CROP
                cameraThumb.setImageResource(0)
                cameraThumb.setBackgroundResource(R.drawable.roli_camera_album_thumb)
            }
        } else {
            Glide.with(cameraThumb).clear(cameraThumb)
            cameraThumb.background = null
            cameraThumb.scaleType = ImageView.ScaleType.FIT_CENTER
            cameraThumb.setImageResource(R.drawable.roli_original_camera_icon)
        }
        val trialLabel = state.cameraTrialLabel
        binding.selectedCameraTrialText.isVisible = trialLabel != null && !trialLabel.isBlank()
        binding.selectedCameraTrialText.text = trialLabel ?: ""
        updateQuickControls()
        renderCameraPicker(state)
        val loadingMessage = state.cameraLoadingMessage
        // loadingShown makes hideLoading run once when the message clears, not on every render.
        if (!loadingMessage.isNullOrBlank()) {
            loadingShown = true
            showLoading(loadingMessage, false, false)
        } else if (loadingShown) {
            loadingShown = false
            hideLoading(false)
        }
        // Each message toasts only when its id changes, so re-rendering the same state does not
        // repeat a toast. The id is recorded even when the message is blank or null.
        if (state.cameraLoadErrorId != cameraLoadErrorId) {
            cameraLoadErrorId = state.cameraLoadErrorId
            state.cameraLoadError?.takeIf { !it.isBlank() }?.let { ToastHelper.show(it) }
        }
        if (state.cameraAccessMessageId != cameraAccessMessageId) {
            cameraAccessMessageId = state.cameraAccessMessageId
            state.cameraAccessMessage?.takeIf { !it.isBlank() }?.let { ToastHelper.show(it) }
        }
        if (state.effectMessageId != effectMessageId) {
            effectMessageId = state.effectMessageId
            state.effectMessage?.takeIf { !it.isBlank() }?.let { ToastHelper.show(it) }
        }
    }

    fun renderCameraPicker(state: CameraUiState) {
        // Does nothing until the picker popup's binding exists.
        val popup = popupBinding ?: return
        (popup.ratioText as TextView).text = state.aspectRatio.label
        (popup.timerText as TextView).text = getString(R.string.camera_popup_timer)
        (popup.timerIcon as ImageView).setImageResource(
            when (state.timerMode) {
                RoliTimerMode.OFF -> R.mipmap.roli_timer_off
                RoliTimerMode.SEC_3 -> R.mipmap.roli_timer_3
                RoliTimerMode.SEC_5 -> R.mipmap.roli_timer_5
                RoliTimerMode.SEC_10 -> R.mipmap.roli_timer_10
            }
        )
        (popup.gridIcon as ImageView).setImageResource(
            if (state.gridEnabled) R.mipmap.roli_line_on else R.mipmap.roli_line_off
        )
    }

    fun updateQuickControls() {
        val value = cameraViewModel().uiState.value
        // Exposure 0 and temperature 6500 count as neutral within 0.001. A button stays shown
        // while its value is off neutral, even with its panel closed.
        val exposureActive = exposureVisible || abs(value.exposure) > 0.001f
        val temperatureActive = temperatureVisible || abs(value.temperature - 6500f) > 0.001f
        binding.cameraPreviewView.renderQuickControls(
            showExposureButton = exposureActive,
            showTemperatureButton = temperatureActive,
            showExposureControl = exposureVisible && activeAdjustMode == ManualAdjustment.EXPOSURE,
            showTemperatureControl = temperatureVisible && activeAdjustMode == ManualAdjustment.TEMPERATURE
        )
    }

    fun updateBottomPanels(visible: Boolean) {
        panelVisible = visible
        binding.galleryProgressBar.isVisible = visible
        // While busy, the progress bar replaces the thumbnail. Otherwise the placeholder shows
        // when there is no last image.
        if (visible) {
            binding.galleryThumbImage.isVisible = false
            binding.galleryPlaceholderIcon.isVisible = false
            binding.galleryProgressBar.bringToFront()
            return
        }
        if (lastImageUri == null) {
            binding.galleryThumbImage.isVisible = false
            binding.galleryPlaceholderIcon.isVisible = true
            return
        }
        binding.galleryThumbImage.isVisible = true
        binding.galleryPlaceholderIcon.isVisible = false
    }

    fun getPopupHeight(): Int {
        // Orientations 1 and 3 swap the popup's dimensions, giving 171×274 dp instead of 274×171
        // dp.
        return if (orientation == 1 || orientation == 3) {
            DisplayUtils.dpToPx(this, 274)
        } else {
            DisplayUtils.dpToPx(this, 171)
        }
    }

    fun getPopupWidth(): Int {
        return if (orientation == 1 || orientation == 3) {
            DisplayUtils.dpToPx(this, 171)
        } else {
            DisplayUtils.dpToPx(this, 274)
        }
    }

    fun computePopupBounds(): Pair<Int, Int> {
        val rootLocation = IntArray(2)
        val anchorLocation = IntArray(2)
        binding.rootLayout.getLocationOnScreen(rootLocation)
        binding.moreButton.getLocationOnScreen(anchorLocation)
        // Before layout, width is 0, so the display width is used instead.
        val rootWidth = binding.rootLayout.width.takeIf { it > 0 } ?: resources.displayMetrics.widthPixels
        val popupWidth = getPopupWidth()
        val popupHeight = getPopupHeight()
        // Place the popup left of the "more" button, just below it
        val rawX = anchorLocation[0] - rootLocation[0] - popupWidth
        val anchorTop = anchorLocation[1] - rootLocation[1]
        val anchorBottom = binding.moreButton.height + anchorTop
        val rawY = DisplayUtils.dpToPx(this, 6) + anchorBottom
        val maxX = rootWidth - popupWidth - DisplayUtils.dpToPx(this, 8)
        val minX = maxX.coerceAtLeast(DisplayUtils.dpToPx(this, 8))
        val maxY = binding.rootLayout.height - popupHeight - DisplayUtils.dpToPx(this, 8)
        val minY = maxY.coerceAtLeast(DisplayUtils.dpToPx(this, 8))
        // Each upper bound is raised to at least 8 dp, because coerceIn throws when max < min.
        // That case happens when the popup is wider or taller than the root, or before layout when
        // the root height is 0. In that case the result is pinned to 8 dp.
        return Pair(
            rawX.coerceIn(DisplayUtils.dpToPx(this, 8), minX),
            rawY.coerceIn(DisplayUtils.dpToPx(this, 8), minY)
        )
    }

    fun getDateAdded(uri: Uri): Long? {
        // date_added holds seconds, converted here to milliseconds, so 5 becomes 5000. A missing
        // column, an empty cursor or a non-positive value gives null.
        val args = arrayOf("date_added")
        val cursor = contentResolver.query(uri, args, null, null, null) ?: return null
        var result: Long? = null
        cursor.use {
            val index = it.getColumnIndex("date_added")
            if (index >= 0 && it.moveToFirst()) {
                val seconds = it.getLong(index).takeIf { value -> value > 0L }
                if (seconds != null) {
                    result = seconds * 1000L
                }
            }
        }
        return result
    }

    fun showExposureAdjust() {
        if (isLoadingState) return
        popupWindow?.dismiss()
        // Passing false keeps activeAdjustMode, which is overwritten just below, and avoids an
        // extra quick-control refresh.
        hideTemperatureControl(false)
        exposureVisible = true
        binding.exposureAdjustView.isVisible = true
        binding.exposureAdjustView.bindState(cameraViewModel().uiState.value)
        activeAdjustMode = ManualAdjustment.EXPOSURE
        updateQuickControls()
    }

    fun updatePermissionPanel(denied: Boolean) {
        permissionShown = denied
        binding.permissionContent.text =
            if (denied) getString(R.string.camera_permission_setting_content) else getString(R.string.camera_permission_content)
        binding.permissionDenyButton.text = if (denied) "取消" else getString(R.string.privacy_disagree)
        binding.permissionAgreeButton.text = if (denied) "前往设置" else getString(R.string.privacy_agree)
        binding.permissionPanel.isVisible = true
        binding.permissionPanel.post(CameraViewTask(this, 3))
        // The preview is disabled while the panel is shown, and hidePermissionPanel turns it back
        // on.
        binding.cameraPreviewView.isEnabled = false
    }

    fun showAccountPopupOrLogin() {
        if (!UserManager.isLoggedIn) {
            showLoginPopup()
            return
        }
        val user = UserManager
        if (!user.isLoggedIn) {
            showLoginPopup()
            return
        }
        accountPopup?.dismissImmediately()
        val popup = RoliSubscribePopup(this, MainActivityProvider(this, 4))
        accountPopup = popup
        popup.onDismissListener = PopupClearer(this, popup, 4)
        popup.show(binding.rootLayout)
    }

    fun showTemperatureControl() {
        if (isLoadingState) return
        popupWindow?.dismiss()
        hideExposureControl(false)
        temperatureVisible = true
        binding.temperatureAdjustView.isVisible = true
        val value = cameraViewModel().uiState.value
        binding.temperatureAdjustView.bindTemperature(value.temperature, value.temperatureMode)
        activeAdjustMode = ManualAdjustment.TEMPERATURE
        updateQuickControls()
    }

    fun showTrialExhaustedPopup(item: RoliCameraItem) {
        popupWindow?.dismiss()
        hideExposureControl(true)
        hideTemperatureControl(true)
        trialPopup?.window?.dismiss()
        val popup = TrialExhaustedPopup(this, item, MainActivityProvider(this, 1))
        trialPopup = popup
        popup.onDismiss = PopupClearer(this, popup, 0)
        val root = binding.rootLayout
        val existing = popup.window
        if (existing != null && existing.isShowing) {
            return
        }
        val contentView = layoutInflater.inflate(R.layout.popup_roli_trial_exhausted, null, false)
        val iconView = com.bumptech.glide.f_2.e(contentView, R.id.cameraIcon) as ImageView?
        val titleView = com.bumptech.glide.f_2.e(contentView, R.id.cameraName) as TextView?
        val cardBg = com.bumptech.glide.f_2.e(contentView, R.id.cardBg) as ImageView?
        val cardContainer = com.bumptech.glide.f_2.e(contentView, R.id.cardContainer) as FrameLayout?
        val closeView = com.bumptech.glide.f_2.e(contentView, R.id.closeButton) as ImageView?
        val contentColumn = com.bumptech.glide.f_2.e(contentView, R.id.contentColumn) as LinearLayout?
        val descView = com.bumptech.glide.f_2.e(contentView, R.id.descText) as TextView?
        val previewFrame = com.bumptech.glide.f_2.e(contentView, R.id.previewFrame) as RCFrameLayout?
        val leftView = com.bumptech.glide.f_2.e(contentView, R.id.previewLeft) as ImageView?
        val rightView = com.bumptech.glide.f_2.e(contentView, R.id.previewRight) as ImageView?
        val subscribeView = com.bumptech.glide.f_2.e(contentView, R.id.subscribeButton) as TextView?
        if (iconView == null || titleView == null || cardBg == null || cardContainer == null || closeView == null ||
            contentColumn == null || descView == null || previewFrame == null || leftView == null ||
            rightView == null || subscribeView == null
        ) {
            val missingId = when {
                iconView == null -> R.id.cameraIcon
                titleView == null -> R.id.cameraName
                cardBg == null -> R.id.cardBg
                cardContainer == null -> R.id.cardContainer
                closeView == null -> R.id.closeButton
                contentColumn == null -> R.id.contentColumn
                descView == null -> R.id.descText
                previewFrame == null -> R.id.previewFrame
                leftView == null -> R.id.previewLeft
                rightView == null -> R.id.previewRight
                else -> R.id.subscribeButton
            }
            ErrorLogger.report("Missing required view with ID: " + contentView.resources.getResourceName(missingId))
            return
        }
        val layout = contentView as FrameLayout
        val remoteCamera = item.remoteCamera
        val previews: List<PreviewDiffImage> = remoteCamera?.previewV2 ?: emptyList()
        val diffPreview = previews.firstOrNull()
        val originUrl = diffPreview?.origin?.url?.takeUnless { it.isBlank() }
        val diffUrl = diffPreview?.image?.url?.takeUnless { it.isBlank() }
        // Prefer an origin/effect pair, then any two effect images, then fallbacks
        val pair: Pair<String?, String?> = if (originUrl != null && !originUrl.isBlank() && diffUrl != null && !diffUrl.isBlank()) {
            Pair(originUrl, diffUrl)
        } else {
            val urls = ArrayList<String>()
            for (preview in previews) {
                val url = preview.image?.url?.takeUnless { it.isBlank() }
                if (url != null) {
                    urls.add(url)
                }
            }
            if (urls.isNotEmpty()) {
                val first = urls.first()
                Pair(first, urls.getOrNull(1) ?: first)
            } else if (originUrl != null && !originUrl.isBlank()) {
                Pair(originUrl, originUrl)
            } else {
                val previewList = (remoteCamera?.previews ?: emptyList()).filter { !it.isBlank() }
                var resolved = previewList.firstOrNull()
                if (resolved == null) {
                    resolved = remoteCamera?.background?.takeUnless { it.isBlank() }
                    if (resolved == null) {
                        resolved = remoteCamera?.icon?.takeUnless { it.isBlank() }
                    }
                }
                // The second image falls back to the first, so one source fills both sides. Both
                // can be null when the camera has no usable image.
                Pair(resolved, previewList.getOrNull(1) ?: resolved)
            }
        }
        titleView.text = item.label
        val cameraName = TypeFaceUtils.getFont(titleView.context, R.font.arapey_extrabold)
        titleView.typeface = cameraName ?: Typeface.create(Typeface.SERIF, Typeface.BOLD)
        descView.typeface = Typeface.DEFAULT
        val leftUrl = pair.first
        TrialExhaustedPopup.loadPreview(leftView, leftUrl)
        val rightUrl = pair.second
        TrialExhaustedPopup.loadPreview(rightView, rightUrl ?: leftUrl)
        val iconUrl = item.iconUrl
        if (iconUrl != null && !iconUrl.isBlank()) {
            Glide.with(iconView)
                .load(if (iconUrl.startsWith("http://", true)) "https://" + iconUrl.removePrefix("http://") else iconUrl)
                .into(iconView)
        }
        subscribeView.setOnClickListener(PopupClickListener(popup, 0))
        closeView.setOnClickListener(PopupClickListener(popup, 1))
        // Full-screen (-1 is MATCH_PARENT) and focusable. Outside touches do not dismiss it, and
        // clipping is off so it may extend past the screen bounds.
        val window = PopupWindow(layout, -1, -1, true)
        window.isOutsideTouchable = false
        window.isClippingEnabled = false
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setOnDismissListener(PopupDismissListener(2, popup))
        window.showAtLocation(root, 0, 0, 0)
        popup.window = window
    }

    fun showLoginPopup() {
        agreementPopup?.dismissImmediately()
        val popup = WechatLoginDialog(this, CameraActionHandler(this, 1), CameraActionHandler(this, 2))
        agreementPopup = popup
        popup.onDismissListener = PopupClearer(this, popup, 1)
        popup.show(binding.rootLayout)
    }

    fun checkCameraPermission() {
        // Granting clears the denied flag, so a later revocation shows the first-time panel text
        // again.
        if (PermissionHelper.isGranted(this, PermissionLists.asList(arrayOf("android.permission.CAMERA")))) {
            CacheManager.cache("roli_camera_permission_denied", false)
            hidePermissionPanel()
            cameraViewModel().setCameraEnabled(true)
            return
        }
        // The cached flag picks the wording, either first request or redirect to settings, and the
        // camera stays off until permission is granted.
        updatePermissionPanel(CacheManager.getBoolean("roli_camera_permission_denied", false))
        cameraViewModel().setCameraEnabled(false)
    }

    fun canCapture(): Boolean {
        // Only STARTED allows capture. TRIAL_EXHAUSTED shows the trial popup, and any other status
        // blocks the capture without feedback.
        return when (cameraViewModel().validateBeforeCaptureResult().status) {
            RoliCameraSelectStatus.TRIAL_EXHAUSTED -> {
                showTrialExhaustedPopup(cameraViewModel().uiState.value.selectedCamera)
                false
            }
            RoliCameraSelectStatus.STARTED -> true
            else -> false
        }
    }

    fun applyRotation(rotationDegrees: Int, animated: Boolean) {
        orientation = rotationDegrees
        this.rotationDegrees = when (rotationDegrees) {
            // UI views turn opposite to the capture rotation. Here code 1 gives -90°, while
            // rotateBitmap turns type 1 by +90°.
            1 -> -90f
            2 -> 180f
            3 -> 90f
            else -> 0f
        }
        val rotatedViews = listOf<View>(
            binding.importButton,
            binding.flashButton,
            binding.exposureButton,
            binding.temperatureButton,
            binding.switchCameraButton,
            binding.selectedCameraEntryContainer,
            binding.galleryThumbContainer,
            binding.permissionPanel
        )
        rotatedViews.forEach { view ->
            val target = this.rotationDegrees
            // Any running animation is cancelled, so a fast second turn starts from the current
            // angle.
            view.animate().cancel()
            if (!animated) {
                view.rotation = target
            } else {
                view.animate()
                    .rotation(target)
                    .setDuration(200)
                    .setInterpolator(AccelerateDecelerateInterpolator())
                    .start()
            }
        }
        binding.cameraPreviewView.setQuickControlsRotation(this.rotationDegrees)
        binding.cameraPreviewView.setTimestampRotateType(rotationDegrees)
        binding.exposureAdjustView.setControlRotation(this.rotationDegrees)
        binding.temperatureAdjustView.setControlRotation(this.rotationDegrees)
        // A showing popup is re-rotated and re-laid out for the new orientation.
        popupWindow?.takeIf { it.isShowing }?.let { popup ->
            (popupBinding?.root as LinearLayout?)?.let { contentView ->
                positionPopupView(contentView)
            }
            val bounds = computePopupBounds()
            popup.update(bounds.first, bounds.second, getPopupWidth(), getPopupHeight())
        }
    }

    fun positionPopupView(view: View) {
        view.animate().cancel()
        // The pivot sits at the top-left, so rotating swings the content outside its box, and the
        // translations below move it back. With 274×171 dp content at orientation 1, turning -90°
        // places it at y -274..0, and +274 dp brings it to 0..274, which fills the 171×274 window.
        // Orientations 2 and 3 work the same way.
        view.pivotX = 0f
        view.pivotY = 0f
        view.rotation = rotationDegrees
        when (orientation) {
            1 -> {
                view.translationX = 0f
                view.translationY = DisplayUtils.dpToPx(this, 274).toFloat()
            }
            2 -> {
                view.translationX = DisplayUtils.dpToPx(this, 274).toFloat()
                view.translationY = DisplayUtils.dpToPx(this, 171).toFloat()
            }
            3 -> {
                view.translationX = DisplayUtils.dpToPx(this, 171).toFloat()
                view.translationY = 0f
            }
            else -> {
                view.translationX = 0f
                view.translationY = 0f
            }
        }
    }

    fun captureFrame(targetFile: File) {
        // A second call during a capture takes no frame. It only tears down the front overlay and
        // the torch.
        if (isCapturing) {
            hideFlashOverlay()
            binding.cameraPreviewView.setCaptureTorchEnabled(false)
            return
        }
        isCapturing = true
        updateBottomPanels(true)
        // Orientation is read now, so turning the device during the asynchronous capture does not
        // change how this frame is rotated.
        val rotateType = orientation
        binding.cameraPreviewView.captureCurrentFrame(CaptureResultHandler(this, targetFile, rotateType))
    }

    fun captureWithFlash(targetFile: File) {
        val state = cameraViewModel().uiState.value
        if (state.lensFacing == RoliLensFacing.FRONT && state.flashMode == RoliFlashMode.ON) {
            // Front camera uses a white screen overlay as flash
            flashOverlayVisible = true
            binding.frontFlashOverlay.animate().cancel()
            binding.frontFlashOverlay.isVisible = true
            binding.frontFlashOverlay.alpha = 1f
            binding.frontFlashOverlay.bringToFront()
            // The blocker is raised after the overlay, so it stays topmost and still absorbs
            // touches.
            binding.captureInteractionBlocker.bringToFront()
            binding.frontFlashOverlay.postDelayed(CameraViewTask(this, 1), 3000)
            // The frame is taken 180 ms later, so the white overlay is on screen before the grab.
            binding.cameraPreviewView.postDelayed(DelayedSaveTask(this, targetFile, 0), 180)
            return
        }
        if (state.lensFacing == RoliLensFacing.BACK && state.flashMode == RoliFlashMode.ON) {
            // No capture happens here. The target file goes to the torch callback instead.
            binding.cameraPreviewView.setCaptureTorchEnabled(true, PopupClearer(this, targetFile, 3))
            return
        }
        captureFrame(targetFile)
    }

    fun decodeBitmap(uri: Uri): Bitmap? {
        val options = BitmapFactory.Options()
        var exifOrientation = 1
        options.inJustDecodeBounds = true
        // Every pass opens a new stream because each decode consumes its stream: first bounds,
        // then pixels, then EXIF. An unreadable or non-image uri leaves outWidth non-positive and
        // returns null.
        contentResolver.openInputStream(uri)?.use { stream ->
            BitmapFactory.decodeStream(stream, null, options)
        }
        var outWidth = options.outWidth
        if (outWidth <= 0) {
            return null
        }
        var outHeight = options.outHeight
        if (outHeight <= 0) {
            return null
        }
        var sampleSize = 1
        // Halves until the longest side / 2 drops below 2400, so the decoded longest side stays
        // under 4800. For example, 6000×4000 gets inSampleSize 2, which decodes near 3000×2000.
        // The size stays a power of two because the decoder rounds other values down.
        while (max(outWidth, outHeight) / 2 >= 2400) {
            sampleSize *= 2
            outWidth /= 2
            outHeight /= 2
        }
        val stream = contentResolver.openInputStream(uri) ?: return null
        val bitmap = stream.use {
            val decodeOptions = BitmapFactory.Options()
            decodeOptions.inSampleSize = sampleSize
            decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888
            BitmapFactory.decodeStream(it, null, decodeOptions)
        } ?: return null
        contentResolver.openInputStream(uri)?.use {
            exifOrientation = ExifInterface(it).getAttributeInt("Orientation", 1)
        }
        val matrix = Matrix()
        // Only EXIF values 2, 3, 4, 6 and 8 are handled. A missing tag keeps 1, and 1, 5, 7 or any
        // other value return the decoded bitmap untransformed.
        when (exifOrientation) {
            2 -> matrix.preScale(-1f, 1f)
            3 -> matrix.postRotate(180f)
            4 -> matrix.preScale(1f, -1f)
            6 -> matrix.postRotate(90f)
            8 -> matrix.postRotate(270f)
            else -> return bitmap
        }
        val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        bitmap.recycle()
        return rotated
    }

    fun drawTimestamp(
        bitmap: Bitmap,
        state: CameraUiState,
        sourceTimeMillis: Long,
        rect: Rect?
    ): Bitmap {
        val timestamp = state.timestampConfig
        if (!timestamp.style.enabled) {
            return bitmap
        }
        // A mutable copy is drawn on, so the input is never changed. When timestamps are disabled,
        // the input itself is returned.
        val output = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        // DENSITY_NONE stops the canvas from scaling the drawn text by bitmap density.
        output.density = Bitmap.DENSITY_NONE
        val canvas = Canvas(output)
        val timeMillis = when (timestamp.timeSource) {
            RoliTimestampTimeSource.CREATED -> sourceTimeMillis
            RoliTimestampTimeSource.CURRENT -> System.currentTimeMillis()
        }
        // Scale text relative to the on-screen preview width
        val ratio = (binding.rootLayout.width.takeIf { it > 0 } ?: resources.displayMetrics.widthPixels)
            .takeIf { it > 0 }
            ?.let { output.width / it.toFloat() }
            ?.takeIf { it.isFinite() && it > 0f } ?: 1f
        val bounds = rect?.toRectF()
        RoliTimestampRenderer.draw(
            canvas = canvas,
            width = output.width,
            height = output.height,
            timestampConfig = timestamp,
            timeMillis = timeMillis,
            context = this,
            previewBounds = bounds,
            textSize = 36f * ratio,
            margin = 42f * ratio
        )
        return output
    }

    fun isLoginForFeature(): Boolean {
        return if (!UserManager.isLoggedIn) {
            showLoginPopup()
            false
        } else {
            true
        }
    }

    fun selectCamera(item: RoliCameraItem, skipTrialCheck: Boolean) {
        if (!skipTrialCheck) {
            val remoteCamera = item.remoteCamera
            if (remoteCamera != null && RoliCameraEntitlement.isTrialExhausted(remoteCamera)) {
                showTrialExhaustedPopup(item)
                // isCameraSelecting is reset on every exit path of this method.
                isCameraSelecting = false
                return
            }
        }
        if (!skipTrialCheck) {
            val state = cameraViewModel().uiState.value
            val camera = item.remoteCamera
            val shouldConfirmTrial = if (camera != null && isLoadingState) {
                if (state.selectedCameraCode != item.code) {
                    // For a different camera, confirmation is skipped when the camera is owned. It
                    // is also skipped when the camera is neither VIP nor pay and is either not a
                    // trial or an open trial that is not yet exhausted. Reselecting the current
                    // camera always confirms. This applies only while isLoadingState is true.
                    !(RoliCameraEntitlement.hasCamera(camera) ||
                        !RoliCameraEntitlement.isVipCamera(camera) && !RoliCameraEntitlement.isPayCamera(camera) &&
                        (!RoliCameraEntitlement.isTrial(camera) ||
                            RoliCameraEntitlement.isOpenTrial(camera) && !RoliCameraEntitlement.isTrialExhausted(camera)))
                } else {
                    true
                }
            } else {
                false
            }
            if (shouldConfirmTrial) {
                // isCameraSwitching keeps a second picker from opening while the panel is
                // disabled. With no remote items, both are restored at once.
                if (cameraPickerPopup == null && !isCameraSwitching) {
                    isCameraSwitching = true
                    setViewTreeEnabled(binding.cameraPickerPanel, false)
                    val pickerState = cameraViewModel().uiState.value
                    val pickerItems = pickerState.cameraItems.filter { it.remoteCamera != null }
                    if (pickerItems.isEmpty()) {
                        isCameraSwitching = false
                        setViewTreeEnabled(binding.cameraPickerPanel, true)
                        isCameraSelecting = false
                        return
                    }
                    popupWindow?.dismiss()
                    hideExposureControl(true)
                    hideTemperatureControl(true)
                    cameraPickerPopup?.dismissImmediately()
                    val popup = CameraDetailPopup(
                        this,
                        pickerItems,
                        item.code,
                        pickerState.selectedCameraCode,
                        CameraActionHandler(this, 3),
                        CameraActionHandler(this, 4),
                        CameraActionHandler(this, 5)
                    )
                    cameraPickerPopup = popup
                    popup.onDismissListener = PopupClearer(this, popup, 2)
                    popup.show(binding.rootLayout)
                    return
                }
                isCameraSelecting = false
                return
            }
        }
        val result = cameraViewModel().selectCamera(item)
        isCameraSelecting = false
        when (result.status) {
            RoliCameraSelectStatus.TRIAL_EXHAUSTED -> showTrialExhaustedPopup(item)
            RoliCameraSelectStatus.NEED_TRIAL_CONFIRM ->
                androidx.lifecycle.m.d(this).a(k0_2(this, result, item, null, 1))
            else -> {
            }
        }
    }

    fun takePhoto() {
        if (isTimerRunning || isCapturing || isLoadingState || !canCapture()) {
            return
        }
        val sound = shutterSound.value as SoundHolder
        val soundId = sound.soundId
        // A soundId of 0 plays nothing. An unloaded sound is flagged to play once loading
        // completes.
        if (soundId != 0) {
            // Play once the sound has loaded
            if (!sound.loaded) {
                sound.playPending = true
            } else {
                sound.soundPool.play(soundId, 1f, 1f, 1, 0, 1f)
            }
        }
        // Set before the countdown starts, so volume keys or the shutter cannot start a second
        // countdown.
        isTimerRunning = true
        binding.captureInteractionBlocker.isVisible = true
        binding.captureInteractionBlocker.bringToFront()
        // The overlay is raised, then the blocker again, keeping the blocker above the front
        // flash.
        if (flashOverlayVisible) {
            binding.frontFlashOverlay.bringToFront()
            binding.captureInteractionBlocker.bringToFront()
        }
        hideExposureControl(true)
        hideTemperatureControl(true)
        val timerMode = cameraViewModel().uiState.value.timerMode
        binding.cameraPreviewView.startCountdown(timerMode.seconds, MainActivityProvider(this, 6))
    }

    fun hideExposureControl(clearActive: Boolean) {
        // A no-op when already hidden, so activeAdjustMode is not cleared in that case.
        if (!exposureVisible) return
        exposureVisible = false
        binding.exposureAdjustView.isVisible = false
        if (clearActive) {
            activeAdjustMode = null
            updateQuickControls()
        }
    }

    fun hideFlashOverlay() {
        // Checks both the flag and the view, so an overlay left visible without the flag still
        // fades out, over 80 ms.
        if (!flashOverlayVisible && !binding.frontFlashOverlay.isVisible) {
            return
        }
        flashOverlayVisible = false
        binding.frontFlashOverlay.animate().cancel()
        binding.frontFlashOverlay.animate()
            .alpha(0f)
            .setDuration(80)
            .withEndAction(CameraViewTask(this, 2))
            .start()
    }

    fun hidePermissionPanel() {
        binding.permissionPanel.isVisible = false
        permissionShown = false
        binding.cameraPreviewView.isEnabled = true
    }

    fun hideTemperatureControl(clearActive: Boolean) {
        if (!temperatureVisible) return
        temperatureVisible = false
        binding.temperatureAdjustView.isVisible = false
        if (clearActive) {
            activeAdjustMode = null
            updateQuickControls()
        }
    }
}
