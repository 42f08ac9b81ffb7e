/*
 * Runs one of four UI adjustments on the activity, picked by the caseId fixed at construction: 0
 * turns off the capture torch, 1 and 2 tidy the front flash overlay, and any other value resizes
 * the bottom controls.
 */
package app.camera

import android.view.View
import com.welrinix.camera.MainActivity

class CameraViewTask(
    private val activity: MainActivity,
    private val caseId: Int,
) : Runnable {
    override fun run() {
        when (caseId) {
            0 -> {
                activity.binding.cameraPreviewView.setCaptureTorchEnabled(false)
            }
            1 -> {
                // Leaves the overlay up while a capture is still in progress.
                if (activity.flashOverlayVisible && !activity.isCapturing) {
                    activity.hideFlashOverlay()
                }
            }
            2 -> {
                if (!activity.flashOverlayVisible) {
                    activity.binding.frontFlashOverlay.visibility = View.GONE
                }
            }
            else -> {
                // The bottom controls take 80% of the camera frame width.
                val targetBottomControlsWidth =
                    (activity.binding.cameraFrame.width * 0.8f).toInt()
                // A zero width (frame not yet laid out) is skipped; e.g. a 1000 px frame gives
                // 800, and reassigning layoutParams makes the view lay out again.
                if (targetBottomControlsWidth > 0 &&
                    activity.binding.bottomControlsContainer.layoutParams.width != targetBottomControlsWidth
                ) {
                    activity.binding.bottomControlsContainer.layoutParams =
                        activity.binding.bottomControlsContainer.layoutParams.apply {
                            this.width = targetBottomControlsWidth
                        }
                }
            }
        }
    }
}
