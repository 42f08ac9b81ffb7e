/*
 * Covers the camera screen's jobs under Robolectric. Each test launches LaunchActivity, gives
 * consent and builds MainActivity from the intent the launcher started. The controller is kept in
 * screen so that lifecycle steps can be replayed. Before each test, the host registers camera 0
 * and camera 1, signs the user out and clears the tracked toast. Tests click real views, then read
 * the view model state, CacheManager keys and private fields reached by reflection. Time moves
 * only through the main looper's clock. A shot taken through the shutter fails here because the
 * preview draws no frame, so tests that need a saved shot pass a frame to CaptureSaveCoroutine or
 * CaptureResultHandler directly.
 */
package com.welrinix.camera.jobs

import android.Manifest
import android.graphics.Bitmap
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.camera.CaptureResultHandler
import app.camera.CaptureSaveCoroutine
import app.camera.LoginRequestCoroutine
import app.camera.SessionSyncCoroutine
import app.common.ToastHelper
import com.welrinix.camera.MainActivity
import com.welrinix.camera.R
import com.welrinix.camera.album.RoliAlbumRepository
import com.welrinix.camera.camera.RoliAspectRatio
import com.welrinix.camera.camera.RoliBuiltInFilter
import com.welrinix.camera.camera.RoliCameraPreset
import com.welrinix.camera.camera.RoliCapturedFrame
import com.welrinix.camera.camera.RoliExposureMode
import com.welrinix.camera.camera.RoliLensFacing
import com.welrinix.camera.camera.RoliTemperatureMode
import com.welrinix.camera.camera.RoliTimestampConfig
import com.welrinix.camera.camera.RoliTimestampStore
import com.welrinix.camera.camera.RoliTimestampStyle
import com.welrinix.camera.camera.RoliTimestampTimeSource
import com.welrinix.camera.launch.LaunchActivity
import com.welrinix.camera.server.RoliServer
import com.welrinix.camera.user.UserManager
import com.welrinix.camera.util.CacheManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowCameraManager
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/** The camera screen's jobs (J7–J25), each from the launcher's consent on, against the server of stubs/. */
@RunWith(RobolectricTestRunner::class)
class CameraJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set by start, and used by j7 and j9 to pause, resume or destroy the same activity.
     */
    private lateinit var screen: ActivityController<MainActivity>

    // The host: the server in this process, a back camera "0" and a front camera "1", signed out.
    @Before
    fun host() {
        RoliServer.shared
        val cameras = shadowOf(app.getSystemService(CameraManager::class.java))
        listOf("0" to CameraCharacteristics.LENS_FACING_BACK, "1" to CameraCharacteristics.LENS_FACING_FRONT).forEach { (id, facing) ->
            val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
            shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing)
            cameras.addCamera(id, characteristics)
        }
        // Clearing the user signs out, and nulling currentToast makes toast() return null until
        // the screen shows a new toast.
        UserManager.clear()
        ToastHelper.currentToast = null
    }

    /** Launches the app, agrees to the terms as a user does and runs the camera screen until the server's cameras are listed. */
    private fun start(cameraPermission: Boolean = true): MainActivity {
        // Without the grant, the screen opens with its permission panel, which j7 relies on.
        if (cameraPermission) shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        runUntil { launch.privacyGroup.visibility == View.VISIBLE }
        launch.findViewById<View>(R.id.privacy_check_row).performClick()
        launch.findViewById<View>(R.id.sure).performClick()
        // Built from the intent the launcher started, so MainActivity receives whatever
        // LaunchActivity passed to it.
        screen = Robolectric.buildActivity(MainActivity::class.java, shadowOf(launch).nextStartedActivity).setup()
        val main = screen.get()
        // More than one camera item means the server's cameras are listed next to the local one.
        runUntil { main.viewModel.uiState.value.cameraItems.size > 1 }
        return main
    }

    /** Runs the main looper (its clock on by step ms a turn), letting other threads work, until the condition holds (10 s at most). */
    private fun runUntil(step: Long = 100, condition: () -> Boolean) {
        // A timeout throws through check and ends the test. Once the condition holds, idle runs
        // only the tasks already due. A step of 0 waits without moving the clock, which j24 needs.
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
        }
        idle()
    }

    /**
     * Moves the main looper's clock on by millis and runs every task due by then; with 0 it runs
     * only the tasks already due.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Reads the toast that ToastHelper tracks rather than Robolectric's latest toast, so host()
     * can clear it between tests.
     */
    private fun toast() = ToastHelper.currentToast?.view?.findViewById<TextView>(R.id.text)?.text?.toString()

    private fun MainActivity.state() = viewModel.uiState.value

    /**
     * Runs the tasks already due, then reads the id of the camera device Robolectric's camera
     * manager opened last, from its private static field.
     */
    private fun openedCamera(): String {
        idle()
        return ReflectionHelpers.getStaticField<CameraDevice>(ShadowCameraManager::class.java, "lastDevice").id
    }

    @Test
    fun j7_thePermissionPanelAsksThenLeadsToSettingsAndGoesOnceGranted() {
        val main = start(cameraPermission = false)
        val binding = main.binding
        // Without the permission, the panel shows its first text and the camera stays disabled.
        assertTrue(binding.permissionPanel.isShown)
        assertEquals(main.getString(R.string.camera_permission_content), binding.permissionContent.text)
        assertFalse(main.state().cameraEnabled)

        // Deny switches the panel to the settings text and turns the agree button into the way to
        // the app details settings for this package.
        binding.permissionDenyButton.performClick()
        assertEquals(main.getString(R.string.camera_permission_setting_content), binding.permissionContent.text)
        assertEquals("前往设置", binding.permissionAgreeButton.text)
        binding.permissionAgreeButton.performClick()
        val settings = shadowOf(main).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:" + app.packageName, settings.dataString)

        // Granted in the system settings: back on the screen the panel is gone and the camera opens.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Pausing and resuming the same activity makes it check the permission again. The panel
        // then hides and back camera 0 opens.
        screen.pause().resume()
        assertFalse(binding.permissionPanel.isShown)
        assertTrue(main.state().cameraEnabled)
        assertEquals("0", openedCamera())
    }

    @Test
    fun j8_theScreenListsTheServersCamerasOpensTheBackLensAndTurnsItsIconsWithTheDevice() {
        val main = start()
        // The local original camera comes first, then the server's cameras in order, and the
        // picker shows their labels in that same order.
        assertEquals(listOf("local:ORIGINAL", "ccd", "film"), main.state().cameraItems.map { it.code })
        val picker = main.binding.cameraPickerPanel.cameraPicker
        assertEquals(listOf("原相机", "CCD", "Film"), picker.itemViews.values.map { it.findViewWithTag<TextView>("label").text })
        assertEquals("0", openedCamera())

        // An orientation of 95 degrees turns the flash and switch icons to -90 degrees, read after
        // 300 ms of looper time.
        main.orientationListener!!.onOrientationChanged(95)
        idle(300)
        assertEquals(-90f, main.binding.flashButton.rotation)
        assertEquals(-90f, main.binding.switchCameraButton.rotation)
    }

    @Test
    fun j9_theLensSwitchesAndIsKeptForTheNextStart() {
        val main = start()
        main.binding.switchCameraButton.performClick()
        idle()
        assertEquals(RoliLensFacing.FRONT, main.state().lensFacing)
        assertEquals("1", openedCamera())

        screen.pause().stop().destroy()
        val next = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(RoliLensFacing.FRONT, next.state().lensFacing)
        assertEquals("1", openedCamera())
    }

    @Test
    fun j10_withFlashOnTheFrontCameraTheScreenTurnsWhiteForTheShot() {
        val main = start()
        val binding = main.binding
        // Flash goes on before switching to the front lens, and stays selected after the switch.
        binding.flashButton.performClick()
        binding.switchCameraButton.performClick()
        idle()
        assertTrue(binding.flashButton.isSelected)

        // On the front camera, the shutter shows the white overlay at full opacity.
        binding.shutterButton.performClick()
        assertTrue(binding.frontFlashOverlay.isShown)
        assertEquals(1f, binding.frontFlashOverlay.alpha)
        // The frame is read 180 ms later; the host's preview has none, and the white fades out.
        idle(400)
        assertEquals("拍照失败", toast())
        assertFalse(binding.frontFlashOverlay.isShown)
    }

    @Test
    fun j11_theExposureSliderSetsAManualValueAndTheViewClampsAndLabelsIt() {
        val main = start()
        val view = main.binding.exposureAdjustView
        main.binding.exposureButton.performClick()
        idle(100)
        assertTrue(view.isShown)

        // A drag to three quarters of the track: +1.0.
        val slider = view.slider
        // The slider spans -2 to 2, so a touch at 0.75 of its width gives -2 + 0.75 × 4 = 1.0.
        touch(slider, MotionEvent.ACTION_DOWN, slider.width * 0.75f, slider.height / 2f)
        touch(slider, MotionEvent.ACTION_UP, slider.width * 0.75f, slider.height / 2f)
        idle()
        assertEquals(RoliExposureMode.MANUAL to 1f, main.state().let { it.exposureMode to it.exposure })
        assertEquals("1.0", view.valueLabel.text)
        // Setting a value by hand leaves the auto button unselected.
        assertFalse(view.autoButton.isSelected)

        // The view clamps what it is given to -2..2 and labels it with one decimal.
        view.applyState(main.state().copy(exposure = -3.75f))
        // -3.75 is clamped to -2.0, which is the slider's lowest progress, 0.
        assertEquals("-2.0" to 0, view.valueLabel.text to slider.progress)

        // Auto changes only the mode. Reset goes back to manual with exposure 0, labelled 0.0.
        view.autoButton.performClick()
        idle()
        assertEquals(RoliExposureMode.AUTO, main.state().exposureMode)
        assertTrue(view.autoButton.isSelected)
        view.resetButton.performClick()
        idle()
        assertEquals(RoliExposureMode.MANUAL to 0f, main.state().let { it.exposureMode to it.exposure })
        assertEquals("0.0", view.valueLabel.text)
    }

    @Test
    fun j12_aLampWhiteBalanceIsSetAndItsQuickButtonStaysWhileOffNeutral() {
        val main = start()
        val binding = main.binding
        // The quick temperature button is a private field of the preview view, so it is reached by
        // reflection.
        val quickButton = ReflectionHelpers.getField<View>(binding.cameraPreviewView, "quickTemperatureButton")
        binding.temperatureButton.performClick()
        binding.temperatureAdjustView.lampButton.performClick()
        idle()
        // The lamp preset sets lamp mode at 3300.
        assertEquals(RoliTemperatureMode.LAMP to 3300f, main.state().let { it.temperatureMode to it.temperature })

        // Closing the panel leaves the quick button visible, because the temperature is not the
        // neutral 6500.
        binding.temperatureButton.performClick()
        assertFalse(binding.temperatureAdjustView.isShown)
        assertTrue(quickButton.isShown)
        // The quick button reopens the panel. Choosing auto and closing it again gives 6500, and
        // then the quick button hides.
        quickButton.performClick()
        binding.temperatureAdjustView.autoButton.performClick()
        binding.temperatureButton.performClick()
        idle()
        assertEquals(6500f, main.state().temperature)
        assertFalse(quickButton.isShown)
    }

    @Test
    fun j13_aPinchOnThePreviewZoomsInAndClosesTheExposurePanel() {
        val main = start()
        main.binding.exposureButton.performClick()
        val preview = main.binding.cameraPreviewView
        // Two fingers spread from 100 px apart to 600 px.
        preview.dispatchTouchEvent(pinch(MotionEvent.ACTION_DOWN, 50f))
        (50..300 step 50).forEach { preview.dispatchTouchEvent(pinch(if (it == 50) MotionEvent.ACTION_POINTER_DOWN or (1 shl 8) else MotionEvent.ACTION_MOVE, it.toFloat())) }
        idle()
        // The pinch raises the zoom above 2 and closes the exposure panel opened before it.
        assertTrue(main.state().zoomRatio > 2f)
        assertFalse(main.exposureVisible)
        assertFalse(main.binding.exposureAdjustView.isShown)
    }

    @Test
    fun j14_theRatioRowCyclesTheAspectRatioAndKeepsIt() {
        val main = start()
        main.binding.moreButton.performClick()
        assertTrue(main.popupWindow!!.isShowing)
        val popup = main.popupBinding!!
        // Two clicks of the ratio row, each followed by idle, read 1:1 and then 4:3. The last
        // choice is stored under roli_camera_aspect_ratio.
        val labels = List(2) { popup.ratioItem.performClick(); idle(); popup.ratioText.text.toString() }
        assertEquals(listOf("1:1", "4:3"), labels)
        assertEquals(RoliAspectRatio.RATIO_4_3.name, CacheManager.getString("roli_camera_aspect_ratio"))
    }

    @Test
    fun j15_theGridRowTurnsTheGridOnAndKeepsIt() {
        val main = start()
        main.binding.moreButton.performClick()
        val popup = main.popupBinding!!
        // One click turns the grid on, swaps in the grid-on icon and stores true under
        // roli_camera_grid_enabled.
        popup.gridItem.performClick()
        idle()
        assertTrue(main.state().gridEnabled)
        assertEquals(R.mipmap.roli_line_on, shadowOf(popup.gridIcon.drawable).createdFromResId)
        assertTrue(CacheManager.getBoolean("roli_camera_grid_enabled", false))
    }

    @Test
    fun j16_aThreeSecondTimerCountsDownBeforeTheShot() {
        val main = start()
        main.binding.moreButton.performClick()
        // One click of the timer row sets a 3 s timer, shown by the timer_3 icon.
        main.popupBinding!!.timerItem.performClick()
        idle()
        assertEquals(R.mipmap.roli_timer_3, shadowOf(main.popupBinding!!.timerIcon.drawable).createdFromResId)
        main.popupWindow!!.dismiss()

        val countdown = ReflectionHelpers.getField<TextView>(main.binding.cameraPreviewView, "countdownText")
        // The shutter shows 3 at once and 2 after 1000 ms, with no toast yet. By 3500 ms the
        // countdown is gone and the shot has failed, because the preview has no frame.
        main.binding.shutterButton.performClick()
        assertEquals("3" to true, countdown.text.toString() to countdown.isShown)
        idle(1000)
        assertEquals("2", countdown.text.toString())
        assertEquals(null, toast())
        idle(2500)
        assertFalse(countdown.isShown)
        assertEquals("拍照失败", toast())
    }

    @Test
    fun j17_theTimestampPopupSetsAndKeepsTheStampStyleAndTime() {
        val main = start()
        main.binding.moreButton.performClick()
        // The timestamp row replaces the more menu: popupWindow becomes null and permissionPopup
        // holds the timestamp sheet.
        main.popupBinding!!.timestampItem.performClick()
        val popup = main.permissionPopup!!
        assertEquals(null, main.popupWindow)
        // Taps the orange style, the current-time source and confirm, each found by its visible
        // text.
        listOf(R.string.timestamp_style_orange, R.string.timestamp_source_current, R.string.timestamp_confirm)
            .forEach { findText(popup.dragLayout, main.getString(it))!!.performClick() }
        idle(500)
        val config = RoliTimestampConfig(RoliTimestampStyle.ORANGE, RoliTimestampTimeSource.CURRENT)
        // The chosen config reaches both the state and RoliTimestampStore, and the sheet's field
        // is cleared.
        assertEquals(config, main.state().timestampConfig)
        assertEquals(config, RoliTimestampStore.load())
        assertEquals(null, main.permissionPopup)
    }

    @Test
    fun j18_theLiveToggleWorksOnALiveCameraAndIsOffOnTheLocalOne() {
        val main = start()
        // liveButton is private in the preview view, so it is read by reflection. It stays hidden
        // while the local camera is selected.
        val live = ReflectionHelpers.getField<TextView>(main.binding.cameraPreviewView, "liveButton")
        assertFalse(live.isShown)
        // Clicking the controls layout opens the camera picker panel.
        main.binding.controlsLayout.performClick()
        selectFromPicker(main, "ccd")
        assertTrue(live.isShown)
        live.performClick()
        idle()
        assertTrue(main.state().liveEnabled)

        // Going back to the local camera turns live off and hides the toggle.
        selectFromPicker(main, "local:ORIGINAL")
        assertFalse(main.state().liveEnabled)
        assertFalse(live.isShown)
    }

    @Test
    fun j19_thePickerOpensWithBadgesAndClosesBackToTheControls() {
        val main = start()
        val binding = main.binding
        binding.controlsLayout.performClick()
        assertTrue(binding.cameraPickerPanel.isShown)
        assertFalse(binding.controlsLayout.isShown)
        val views = binding.cameraPickerPanel.cameraPicker.itemViews
        // Tells whether the child with the given tag inside a camera's item view is shown.
        fun shown(code: String, tag: String) = views[code]!!.findViewWithTag<View>(tag).isShown
        // The members' camera has the pro badge; the server's cameras are not downloaded yet.
        assertEquals(listOf(false, false, true), listOf("local:ORIGINAL", "ccd", "film").map { shown(it, "proBadge") })
        assertEquals(listOf(false, true, true), listOf("local:ORIGINAL", "ccd", "film").map { shown(it, "download") })
        // A camera whose resources are loading shows the loading overlay over its thumbnail.
        binding.cameraPickerPanel.bindState(main.state().copy(cameraLoadingCode = "ccd"))
        assertEquals(listOf(false, true, false), listOf("local:ORIGINAL", "ccd", "film").map { shown(it, "loading") })

        backToCapture(main)
        assertFalse(binding.cameraPickerPanel.isShown)
        assertTrue(binding.controlsLayout.isShown)
    }

    @Test
    fun j20_aFreeServerCameraIsLoadedAndKeptAndTheLocalOneSelectedAgain() {
        val main = start()
        main.binding.controlsLayout.performClick()
        selectFromPicker(main, "ccd")
        val state = main.state()
        // Selecting ccd sets a remote filter named CCD, stores the code under
        // roli_selected_camera_code and hides its download badge once loaded.
        assertEquals(RoliBuiltInFilter.REMOTE to "CCD", state.cameraFilter.key to state.cameraFilter.name)
        assertEquals("ccd", CacheManager.getString("roli_selected_camera_code"))
        assertFalse(main.binding.cameraPickerPanel.cameraPicker.itemViews["ccd"]!!.findViewWithTag<View>("download").isShown)

        // Selecting the local camera again restores the original preset and stores its code.
        selectFromPicker(main, "local:ORIGINAL")
        assertEquals(RoliCameraPreset.ORIGINAL, main.state().selectedCamera.localPreset)
        assertEquals("local:ORIGINAL", CacheManager.getString("roli_selected_camera_code"))
    }

    @Test
    fun j21_aMembersCameraOpensItsDetailAndItsActionAsksToSignIn() {
        val main = start()
        main.binding.controlsLayout.performClick()
        // film is the members' camera, so tapping it opens its detail popup instead of selecting
        // it.
        tapCamera(main, "film")
        val detail = main.cameraPickerPopup!!
        assertTrue(detail.popupWindow!!.isShowing)
        // While signed out, the detail's action shows agreementPopup, and the selection stays on
        // the local camera.
        findText(detail.dragLayout, "订阅后使用")!!.performClick()
        idle()
        assertTrue(main.agreementPopup!!.popupWindow!!.isShowing)
        assertEquals("local:ORIGINAL", main.state().selectedCameraCode)
    }

    @Test
    fun j22_aTrialIsOpenedCountsDownPerSavedShotAndThenShowsTheExhaustedPopup() {
        val main = start()
        // The test signs in first, and then the detail offers the free-trial action.
        signIn()
        main.binding.controlsLayout.performClick()
        tapCamera(main, "film")
        findText(main.cameraPickerPopup!!.dragLayout, "免费试用")!!.performClick()
        // The trial selects film's remote filter once it has loaded, with three uses left.
        runUntil { main.state().cameraFilter.key == RoliBuiltInFilter.REMOTE }
        val label = main.binding.selectedCameraTrialText
        assertEquals("剩余使用次数:3", label.text)

        // Three saves through CaptureSaveCoroutine, one use each, bring the label to 0 without a
        // real capture.
        repeat(3) { runBlocking { CaptureSaveCoroutine(main, frame(), null, 0).save() } }
        idle()
        assertEquals("剩余使用次数:0", label.text)
        backToCapture(main)
        // With no uses left, the shutter shows trialPopup instead of shooting. Closing it
        // dismisses the window and clears the field.
        main.binding.shutterButton.performClick()
        val popup = main.trialPopup!!.window!!
        assertTrue(popup.isShowing)
        popup.contentView.findViewById<View>(R.id.closeButton).performClick()
        idle()
        assertFalse(popup.isShowing)
        assertEquals(null, main.trialPopup)
    }

    @Test
    fun j23_anEffectFromTheConfigIsDownloadedAppliedAndClearedAgain() {
        val main = start()
        main.binding.controlsLayout.performClick()
        val effects = main.binding.cameraPickerPanel.effectPicker
        // The effect items appear only after the remote config arrives.
        runUntil { effects.itemViews.isNotEmpty() }
        assertEquals(listOf("漏光", "柔光", "鱼眼", "闪光"), effects.itemViews.values.map { it.findViewWithTag<TextView>("label").text })
        val leak = effects.itemViews["leak"]!!
        assertTrue(leak.findViewWithTag<View>("download").isShown)

        // Tapping leak downloads and applies it, which shows its check and hides its download
        // badge. Tapping it again clears the user filter to NONE.
        leak.performClick()
        runUntil { main.state().userFilter.effectId == "leak" }
        assertTrue(leak.findViewWithTag<View>("check").isShown)
        assertFalse(leak.findViewWithTag<View>("download").isShown)
        leak.performClick()
        idle()
        assertEquals(RoliBuiltInFilter.NONE, main.state().userFilter.key)
    }

    @Test
    fun j24_theShutterAndAVolumeKeyTakeAPhotoAndAHeldKeyTakesOne() {
        val main = start()
        main.binding.shutterButton.performClick()
        // The host's preview has drawn no camera frame, so the read-back is empty (CaptureSaveTest saves one).
        idle()
        assertEquals("拍照失败", toast())
        // After the failed shot, neither the capture flag nor the timer flag is left set.
        assertFalse(main.isCapturing || main.isTimerRunning)

        // Cleared so that the next toast() check can show the repeated key took no photo.
        ToastHelper.currentToast = null
        // A held key repeats its key-down: the repeat takes no photo, a new press does.
        val time = SystemClock.uptimeMillis()
        // The last argument is a repeat count of 1, which marks a held key. The event is still
        // consumed and returns true, but no photo is taken.
        assertTrue(main.dispatchKeyEvent(KeyEvent(time, time, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN, 1)))
        idle()
        assertEquals(null, toast())
        // A new volume-up press has a repeat count of 0, so it takes a photo.
        assertTrue(main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)))
        idle()
        assertEquals("拍照失败", toast())
        // After the failed shot a finger's tap reaches the controls again.
        tap(main, main.binding.moreButton)
        assertTrue(main.popupWindow!!.isShowing)

        // A shot whose read-back has a frame (handed in during a 3 s countdown: the host draws none) ends in
        // the save, which lets taps through again too.
        main.popupBinding!!.timerItem.performClick()
        main.popupWindow!!.dismiss()
        main.binding.shutterButton.performClick()
        assertTrue(main.binding.captureInteractionBlocker.isShown)
        CaptureResultHandler(main, null, 0)(frame())
        // A step of 0 waits without moving the looper clock, so the countdown never reaches its
        // own empty read-back.
        runUntil(step = 0) { toast() == "已保存到相册" }
        tap(main, main.binding.moreButton)
        assertTrue(main.popupWindow!!.isShowing)
    }

    @Test
    fun j25_aLiveShotKeepsItsClipWithThePhoto() {
        val main = start()
        main.binding.controlsLayout.performClick()
        selectFromPicker(main, "ccd")
        // Turns live on for ccd.
        ReflectionHelpers.getField<View>(main.binding.cameraPreviewView, "liveButton").performClick()
        idle()
        // The host has no preview session to record from: the clip file is handed on at once and the
        // shot goes on to the read-back, which is empty here.
        backToCapture(main)
        main.binding.shutterButton.performClick()
        idle()
        assertEquals("拍照失败", toast())

        // A 16-byte clip file named for the live shot is saved with the frame. The toast reports a
        // live save, and the single stored photo names that clip.
        val clip = RoliAlbumRepository.liveVideoFile(main, "Roli_1_live.mp4").apply { writeBytes(ByteArray(16)) }
        runBlocking { CaptureSaveCoroutine(main, frame(), clip, 0).save() }
        assertEquals("已保存实况到相册", toast())
        assertEquals(clip.name, RoliAlbumRepository.loadPhotos(main).single().liveVideoDisplayName)
    }

    /**
     * Signs in as demo through the login coroutine, then syncs the session, so the screen sees a
     * signed-in user.
     */
    private fun signIn() = runBlocking {
        LoginRequestCoroutine("demo", "demo1234", 0).invoke()
        SessionSyncCoroutine(0).run()
    }

    /**
     * A 4x4 ARGB frame paired with a read-only copy of itself.
     */
    private fun frame() = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).let { RoliCapturedFrame(it, it.copy(it.config, false)) }

    private fun tapCamera(main: MainActivity, code: String) {
        // Runs 800 ms of looper time before the tap and 500 ms after it, so the picker's delayed
        // work is done on both sides.
        idle(800)
        main.binding.cameraPickerPanel.cameraPicker.itemViews[code]!!.performClick()
        idle(500)
    }

    /** Taps a camera in the open picker and waits until it is selected and its filter is on. */
    private fun selectFromPicker(main: MainActivity, code: String) {
        tapCamera(main, code)
        // Done once ccd, or whichever code was tapped, is selected and no camera is still loading.
        runUntil { main.state().let { it.selectedCameraCode == code && it.cameraLoadingCode == null } }
    }

    /**
     * Clicks the parent of the back-to-capture text rather than the text view itself.
     */
    private fun backToCapture(main: MainActivity) =
        (findText(main.binding.cameraPickerPanel, main.getString(R.string.camera_back_to_capture))!!.parent as View).performClick()

    /**
     * Searches depth first for the first TextView whose text equals the given text exactly, and
     * returns null when none matches.
     */
    private fun findText(view: View, text: String): TextView? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }

    /** A finger's tap at the view's centre, dispatched through the window as a touch is. */
    private fun tap(main: MainActivity, view: View) {
        // The view's top-left window position plus half its size gives its centre. Dispatching to
        // the decor view lets anything covering the controls take the touch first.
        val at = IntArray(2).also(view::getLocationInWindow)
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            touch(main.window.decorView, it, at[0] + view.width / 2f, at[1] + view.height / 2f)
        }
        idle()
    }

    private fun touch(view: View, action: Int, x: Float, y: Float) {
        // A single-pointer event whose down time and event time are both now.
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
    }

    /** Two fingers at 300 ± half on a line; a down event has the first finger only. */
    private fun pinch(action: Int, half: Float): MotionEvent {
        // A down event carries only pointer 0. Other events carry pointers 0 and 1 at y 400 and x
        // 300 ∓ half, so half 50 gives 250 and 350.
        val count = if (action == MotionEvent.ACTION_DOWN) 1 else 2
        val properties = Array(count) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(count) { MotionEvent.PointerCoords().apply { x = 300f + (if (it == 0) -half else half); y = 400f } }
        val time = SystemClock.uptimeMillis()
        return MotionEvent.obtain(time, time, action, count, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
    }
}
