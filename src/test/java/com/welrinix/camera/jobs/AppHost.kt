package com.welrinix.camera.jobs

import android.Manifest
import android.app.Activity
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Looper
import android.view.View
import com.welrinix.camera.MainActivity
import com.welrinix.camera.R
import com.welrinix.camera.launch.LaunchActivity
import com.welrinix.camera.server.RoliServer
import com.welrinix.camera.user.RoliTokenRefreshHelper
import com.welrinix.camera.user.UserManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import java.time.Duration

/**
 * The host part of the start (AppStart), shared by the job tests: the server of stubs/ in this
 * process, a back and a front camera on the host's camera service and the camera permission; then
 * the launcher activity, the consent given as a user gives it, and the camera screen it opens.
 */
object AppHost {
    val app get() = RuntimeEnvironment.getApplication()

    /** Starts the app from its launcher through the consent; returns the camera screen once the server's cameras are listed. */
    fun start(): MainActivity {
        RoliServer.shared
        // a new process: no refresh of an earlier test running or recorded, no session in memory
        val refreshing = RoliTokenRefreshHelper::class.java.getDeclaredField("refreshing").apply { isAccessible = true }
        runUntil { !refreshing.getBoolean(null) }
        UserManager.clear()
        RoliTokenRefreshHelper.reset()
        val cameras = shadowOf(app.getSystemService(CameraManager::class.java))
        listOf("0" to CameraCharacteristics.LENS_FACING_BACK, "1" to CameraCharacteristics.LENS_FACING_FRONT).forEach { (id, facing) ->
            val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
            shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing)
            cameras.addCamera(id, characteristics)
        }
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)

        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val launch = Robolectric.buildActivity(LaunchActivity::class.java, launcher).setup().get()
        runUntil { launch.privacyGroup.visibility == View.VISIBLE }
        launch.findViewById<View>(R.id.privacy_check_row).performClick()
        launch.findViewById<View>(R.id.sure).performClick()
        return next<MainActivity>(launch).also { main -> runUntil { main.viewModel.uiState.value.cameraItems.size > 1 } }
    }

    /** Creates, starts and resumes the activity that [from] started last. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> next(from: Activity): T {
        val intent = shadowOf(from).nextStartedActivity!!
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()
    }

    /** Runs the main looper, the network and camera threads working, until the condition holds (10 s at most); returns it. */
    fun runUntil(condition: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        return condition()
    }
}
