package app.camera

import androidx.lifecycle.lifecycleScope
import app.common.ToastHelper
import com.welrinix.camera.MainActivity
import com.welrinix.camera.camera.RoliCapturedFrame
import android.view.View
import java.io.File
import kotlinx.coroutines.launch

class CaptureResultHandler(
    private val activity: MainActivity,
    private val outputFile: File?,
    private val captureMode: Int,
) : (RoliCapturedFrame) -> Unit {
    override fun invoke(capturedFrame: RoliCapturedFrame) {
        // The torch and flash overlay are cleared on both the failure path and the save path.
        activity.binding.cameraPreviewView.setCaptureTorchEnabled(false)
        activity.hideFlashOverlay()
        // With neither bitmap there is nothing to save. The capture, panel, timer and touch blocker
        // state get reset here; the save path resets them after saving.
        if (capturedFrame.filtered == null && capturedFrame.original == null) {
            activity.isCapturing = false
            activity.updateBottomPanels(visible = false)
            activity.isTimerRunning = false
            activity.binding.timerOverlayText.visibility = View.GONE
            activity.binding.captureInteractionBlocker.visibility = View.GONE
            ToastHelper.showBottomToast("拍照失败")
        } else {
            activity.lifecycleScope.launch {
                CaptureSaveCoroutine(activity, capturedFrame, outputFile, captureMode).save()
            }
        }
    }
}
