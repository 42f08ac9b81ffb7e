/*
 * Saves a captured frame on the IO dispatcher, then frees its bitmaps, resets the activity's
 * capture UI state and shows a toast saying where the photo went. Everything after withContext
 * resumes on the caller's dispatcher and touches views, so save() needs a main-thread scope.
 */
package app.camera

import android.view.View
import app.common.ToastHelper
import com.welrinix.camera.MainActivity
import com.welrinix.camera.camera.RoliCapturedFrame
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CaptureSaveCoroutine(
    private val activity: MainActivity,
    private val frame: RoliCapturedFrame,
    private val file: File?,
    private val mode: Int,
) {
    suspend fun save() {
        // Read once before switching threads, so the saver works from the settings as they were
        // when the save began.
        val uiState = activity.viewModel.uiState.value
        val result = withContext(Dispatchers.IO) {
            CapturePhotoSaver(uiState, activity, frame, file, mode).save()
        }
        frame.filtered?.recycle()
        // original may be the same object as filtered; the identity check keeps it from being
        // recycled twice.
        frame.original?.let { if (it !== frame.filtered) it.recycle() }
        // This reset of the capture, panel, flash, timer and touch blocker state runs whether or
        // not the save succeeded.
        activity.isCapturing = false
        activity.updateBottomPanels(visible = false)
        activity.hideFlashOverlay()
        activity.isTimerRunning = false
        activity.binding.timerOverlayText.visibility = View.GONE
        activity.binding.captureInteractionBlocker.visibility = View.GONE
        if (result.success) {
            activity.viewModel.notifyCaptureSaved()
            activity.loadLastImageThumb(afterCapture = true)
        }
        // Branches run from most to least specific and the first match wins; e.g. appAlbum and
        // livePhoto with keepOriginal and systemAlbum false give the app-album live-photo message,
        // and a success with no flags set falls through to the last branch.
        val message = when {
            !result.success -> "保存失败"
            result.appAlbum && result.livePhoto && result.keepOriginal && result.systemAlbum -> "已保存实况到相册，并保留原图"
            result.appAlbum && result.livePhoto && result.keepOriginal -> "已保存实况到应用相册，并保留原图"
            result.appAlbum && result.livePhoto && result.systemAlbum -> "已保存实况到相册"
            result.appAlbum && result.livePhoto -> "已保存实况到应用相册"
            result.appAlbum && result.keepOriginal && result.systemAlbum -> "已保存到相册，并保留原图"
            result.appAlbum && result.keepOriginal -> "已保存到应用相册，并保留原图"
            result.appAlbum && result.systemAlbum -> "已保存到相册"
            result.appAlbum -> "已保存到应用相册"
            result.keepOriginal -> "已保存原图"
            else -> "拍照完成"
        }
        ToastHelper.showBottomToast(message)
    }
}
