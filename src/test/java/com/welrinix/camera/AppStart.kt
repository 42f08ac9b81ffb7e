package com.welrinix.camera

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Looper
import android.view.View
import com.welrinix.camera.launch.LaunchActivity
import com.welrinix.camera.server.RoliServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCameraCharacteristics
import java.io.File
import java.time.Duration

/**
 * The start: the host's part only. The server of stubs/ runs in this process, the host's camera
 * service has a back and a front camera, the camera permission is granted; then the manifest's
 * launcher activity starts, the consent is given as a user gives it, and the activity it opens
 * runs. Each screen reached is saved as a PNG under target/start/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xhdpi")
class AppStart {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun start() {
        RoliServer.shared
        val cameras = shadowOf(app.getSystemService(CameraManager::class.java))
        listOf("0" to CameraCharacteristics.LENS_FACING_BACK, "1" to CameraCharacteristics.LENS_FACING_FRONT).forEach { (id, facing) ->
            val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
            shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing)
            cameras.addCamera(id, characteristics)
        }
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)

        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val launch = Robolectric.buildActivity(Class.forName(launcher.component!!.className) as Class<Activity>, launcher).setup().get()
        runUntil { (launch as LaunchActivity).privacyGroup.visibility == View.VISIBLE }
        screenshot(launch, "1-launch")

        launch.findViewById<View>(R.id.privacy_check_row).performClick()
        launch.findViewById<View>(R.id.sure).performClick()
        val next = shadowOf(launch).nextStartedActivity!!
        val main = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        runUntil { (main as MainActivity).viewModel.uiState.value.cameraItems.size > 1 }
        screenshot(main, "2-main")
    }

    /** Runs the main looper (and lets the network and camera threads work) until the condition holds, 15 s at most. */
    private fun runUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    private fun screenshot(activity: Activity, name: String) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/start/$name.png").apply { parentFile!!.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("${activity.javaClass.simpleName}: ${file.absolutePath}")
    }
}
