/*
 * Robolectric tests of RoliCameraPreviewView against a shadow camera service. render(state) opens
 * the camera for the lens facing the state asks for. It closes the previous camera when the lens
 * switches, and it closes the open camera when the state disables the camera. Each check idles the
 * main looper first and then reads the last device that ShadowCameraManager opened.
 */
package com.welrinix.camera.camera

import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.os.Looper
import androidx.activity.ComponentActivity
import com.tc.gpuimage.GpuContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowCameraManager
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RoliCameraPreviewViewTest {
    private val app = RuntimeEnvironment.getApplication()

    // The host's camera service: a back camera "0" and a front camera "1".
    @Before
    fun addCameras() {
        GpuContext.instance.init(app)
        val manager = shadowOf(app.getSystemService(CameraManager::class.java))
        listOf("0" to CameraCharacteristics.LENS_FACING_BACK, "1" to CameraCharacteristics.LENS_FACING_FRONT).forEach { (id, facing) ->
            val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
            shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing)
            manager.addCamera(id, characteristics)
        }
    }

    /**
     * Attaches the view to a started activity and binds it to that activity before any render.
     */
    private fun boundPreview(): RoliCameraPreviewView {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        return RoliCameraPreviewView(activity, null).also {
            activity.setContentView(it)
            it.bind(activity)
        }
    }

    private fun openedCamera(): CameraDevice {
        shadowOf(Looper.getMainLooper()).idle()
        // Read by reflection from ShadowCameraManager's static lastDevice field: the camera
        // produced by the most recent open.
        return ReflectionHelpers.getStaticField(ShadowCameraManager::class.java, "lastDevice")
    }

    // A closed camera refuses new requests.
    private fun assertClosed(camera: CameraDevice) {
        assertThrows(IllegalStateException::class.java) { camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW) }
    }

    @Test
    fun opensTheLensOfTheStateAndSwitchesAndClosesIt() {
        val preview = boundPreview()
        val state = CameraUiState(lensFacing = RoliLensFacing.BACK, cameraEnabled = true)
        preview.render(state)
        val back = openedCamera()
        // Ids come from addCameras: the back camera is 0 and the front camera is 1.
        assertEquals("0", back.id)

        preview.render(state.copy(lensFacing = RoliLensFacing.FRONT))
        val front = openedCamera()
        assertEquals("1", front.id)
        // The switch closed the back camera before the front one was checked.
        assertClosed(back)

        // Without the camera permission the state turns the camera off.
        preview.render(state.copy(lensFacing = RoliLensFacing.FRONT, cameraEnabled = false))
        // The close takes effect only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle()
        assertClosed(front)
    }

    @Test
    fun aCaptureBeforeAnyCameraFrameAnswersAnEmptyFrame() {
        val preview = boundPreview()
        preview.render(CameraUiState(cameraEnabled = true))
        var frame: RoliCapturedFrame? = null
        // The callback runs before this returns, since frame is set without any idling.
        preview.captureCurrentFrame { frame = it }
        // With no camera frame yet, both bitmaps are null.
        assertEquals(RoliCapturedFrame(filtered = null, original = null), frame)
        assertNull(frame?.filtered)
    }
}
