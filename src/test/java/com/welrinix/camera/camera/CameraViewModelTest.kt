/*
 * Robolectric tests of CameraViewModel against RoliServer. They cover camera access through
 * membership and trials, the aspect-ratio and timer cycles, manual and auto exposure, and fetching
 * and caching a camera package. Each test starts as a fresh install: @Before clears the user, a
 * set of cached keys and the extracted filter folder. View models come from one ViewModelStore,
 * which is cleared after every test. Each wait polls uiState while idling the main looper.
 */
package com.welrinix.camera.camera

import android.app.Application
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import app.AppContext
import com.welrinix.camera.network.model.camera.CameraGoods
import com.welrinix.camera.network.model.user.UserBenefit
import com.welrinix.camera.network.model.user.UserProfile
import com.welrinix.camera.server.RoliServer
import com.welrinix.camera.user.UserManager
import com.welrinix.camera.util.CacheManager
import config.AppConfig
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CameraViewModelTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun freshInstallAgainstTheServer() {
        AppContext.init(app)
        AppConfig.enabled = true
        RoliServer.shared
        UserManager.clear()
        // Removes the cached values that an earlier test's choices may have written, so each test
        // starts from the defaults.
        listOf("roli_selected_camera_code", "roli_camera_aspect_ratio", "camera_use_cache_film", "camera_use_cache_film_time")
            .forEach(CacheManager::remove)
        // Without this folder, the package test has to fetch and extract the camera package again.
        File(app.filesDir, "filter").deleteRecursively()
    }

    /**
     * Checks done, idles the main looper and sleeps 10 ms until done holds; after 10 s, check
     * throws with the last state in its message.
     */
    private fun CameraViewModel.await(done: (CameraUiState) -> Boolean): CameraUiState {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done(uiState.value)) {
            check(System.currentTimeMillis() < deadline) { "timed out in state ${uiState.value}" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return uiState.value
    }

    /**
     * Owns every view model the tests create; clearing it calls each one's onCleared.
     */
    private val viewModels = ViewModelStore()

    // A test's view model stops with it, so its work left running does not act in the next test.
    @After
    fun clearViewModels() = viewModels.clear()

    // The view model loads the server's camera list as it starts.
    private fun viewModel() = ViewModelProvider(viewModels, ViewModelProvider.NewInstanceFactory())[CameraViewModel::class.java]
        .apply { await { it.cameraItems.size > 1 } }

    /**
     * first throws if the loaded list has no camera with this code.
     */
    private fun CameraViewModel.item(code: String) = uiState.value.cameraItems.first { it.code == code }

    @Test
    fun aMemberCameraIsDeniedWithoutMembershipAndAllowedWithABenefit() {
        val vm = viewModel()
        // Built locally with freeType Vip, so it is not taken from the server's list.
        val member = RoliCameraItem("film", "Film", remoteCamera = CameraGoods(code = "film", name = "Film", freeType = "Vip"))
        val denied = vm.selectCamera(member)
        // The denial returns the message and also stores it in cameraAccessMessage.
        assertEquals(RoliCameraSelectResult(RoliCameraSelectStatus.DENIED, "会员相机，请开通会员后使用"), denied)
        assertEquals("会员相机，请开通会员后使用", vm.uiState.value.cameraAccessMessage)

        // A FILM benefit in the saved profile unlocks the film camera, so the same selection now
        // starts.
        UserManager.saveUserProfile(UserProfile(unionId = "u1001", benefit = listOf(UserBenefit(2, "FILM"))))
        assertEquals(RoliCameraSelectStatus.STARTED, vm.selectCamera(member).status)
        assertEquals("film", vm.uiState.value.selectedCameraCode)
    }

    @Test
    fun aTrialCameraAsksForConfirmationCountsDownPerSavedCaptureAndEndsExhausted() {
        val vm = viewModel()
        // The server's film camera is a trial camera: the first selection only asks for
        // confirmation, with 3 uses.
        val film = vm.item("film")
        assertEquals(
            RoliCameraSelectResult(RoliCameraSelectStatus.NEED_TRIAL_CONFIRM, "【Film】可免费试用3次，是否立即试用？"),
            vm.selectCamera(film),
        )
        assertEquals(RoliCameraSelectStatus.STARTED, vm.openTrialAndSelect(film).status)
        val labels = mutableListOf(vm.uiState.value.cameraTrialLabel)
        // Each saved capture lowers the label by one: 3 before any capture, then 2, 1 and 0.
        repeat(3) {
            assertTrue(vm.validateBeforeCapture())
            vm.notifyCaptureSaved()
            labels += vm.uiState.value.cameraTrialLabel
        }
        assertEquals((3 downTo 0).map { "剩余使用次数:$it" }, labels)
        // At zero, both the capture check and a new selection report TRIAL_EXHAUSTED.
        assertEquals(RoliCameraSelectStatus.TRIAL_EXHAUSTED, vm.validateBeforeCaptureResult().status)
        assertEquals(RoliCameraSelectStatus.TRIAL_EXHAUSTED, vm.selectCamera(film).status)
    }

    @Test
    fun aspectRatioAndTimerCycleAndTheRatioIsKept() {
        val vm = viewModel()
        // The first step gives 1:1, the CameraUiState default, and five distinct steps close the
        // cycle on 3:4, so this view model started at 3:4.
        val ratios = List(5) { vm.nextAspectRatio(); vm.uiState.value.aspectRatio.label }
        assertEquals(listOf("1:1", "4:3", "9:16", "16:9", "3:4"), ratios)
        vm.nextAspectRatio()
        assertEquals(RoliAspectRatio.RATIO_1_1, CameraUiState().aspectRatio)

        val timers = List(4) { vm.nextTimerMode(); vm.uiState.value.timerMode.seconds }
        // Four steps end on 0, so the timer starts at 0 and runs 3, 5, 10 and 0 seconds.
        assertEquals(listOf(3, 5, 10, 0), timers)
    }

    @Test
    fun manualExposureIsClampedAndNotOverwrittenByTheCamera() {
        val vm = viewModel()
        // Manual exposure is clamped to the range -2 to 2: 3.5 becomes 2 and -9 becomes -2.
        vm.setManualExposure(3.5f)
        assertEquals(RoliExposureMode.MANUAL to 2f, vm.uiState.value.let { it.exposureMode to it.exposure })
        vm.setManualExposure(-9f)
        // In manual mode, a value reported by the camera is ignored.
        vm.syncAutoExposure(1f)
        assertEquals(-2f, vm.uiState.value.exposure)

        val request = vm.uiState.value.autoExposureRequestId
        // Switching to auto raises autoExposureRequestId by one, and in auto mode the camera's
        // value is taken and clamped: 7 becomes 2.
        vm.enableAutoExposure()
        vm.syncAutoExposure(7f)
        assertEquals(Triple(RoliExposureMode.AUTO, 2f, request + 1), vm.uiState.value.let { Triple(it.exposureMode, it.exposure, it.autoExposureRequestId) })
    }

    @Test
    fun eachCameraKeepsItsOwnExposureWhenTheListRefreshesOntoTheSavedCamera() {
        val vm = viewModel()
        // The value 1 is stored for the camera shown now.
        vm.setManualExposure(1f)
        // the camera saved by an earlier pick differs from the one shown
        CacheManager.cache("roli_selected_camera_code", "ccd")
        vm.refreshCameraItems()
        // After the refresh selects ccd, exposure shows ccd's own value of 0, not the 1 set
        // before.
        assertEquals(0f, vm.await { it.selectedCameraCode == "ccd" }.exposure)
        vm.setCameraPreset(RoliCameraPreset.ORIGINAL)
        // Going back to ORIGINAL brings back its 1, so each camera keeps its own exposure.
        assertEquals(1f, vm.uiState.value.exposure)
    }

    @Test
    fun aCameraPackageIsCheckedExtractedAndParsedAndASecondSelectionUsesTheCache() {
        val vm = viewModel()
        // Switches to ORIGINAL first, then selects ccd and waits until either the remote spec is
        // applied or a load error is set.
        fun select(): CameraFilterSpec {
            vm.setCameraPreset(RoliCameraPreset.ORIGINAL)
            assertEquals(RoliCameraSelectStatus.STARTED, vm.selectCamera(vm.item("ccd")).status)
            val state = vm.await { it.cameraFilter.key == RoliBuiltInFilter.REMOTE || it.cameraLoadError != null }
            return state.cameraFilter
        }
        fun CameraFilterSpec.summary() = listOf(name, resourceRootPath, filters.map { it.name to it.parameters.toString() })
        val spec = select()
        // The package is extracted to filter/resource-config/<code>, which becomes the spec's
        // resource root.
        val root = File(app.filesDir, "filter/resource-config/ccd")
        assertEquals(root.absolutePath, spec.resourceRootPath)
        assertEquals("CCD", spec.name)
        assertEquals(listOf("VitaExposureFilter", "VitaContrastFilter", "SaturationFilter"), spec.filters.map { it.name })
        // A JSON number is read back as a Number and compared as a double within 1e-9.
        assertEquals(0.15, (spec.filters[0].parameters["exposure"] as Number).toDouble(), 1e-9)

        // Nothing is downloaded or extracted again: the extracted folder keeps what it holds.
        val marker = File(root, "marker").apply { writeText("kept") }
        assertEquals(spec.summary(), select().summary())
        assertTrue(marker.exists())

        // A package whose header fails the check is thrown away and fetched again.
        val pkg = File(app.filesDir, "filter/resource/ccd/camera")
        // Changing byte 11 makes the header check fail, and deleting the extracted folder makes
        // the next selection open the package again.
        pkg.writeBytes(pkg.readBytes().also { it[11] = 0 })
        root.deleteRecursively()
        assertEquals(spec.summary(), select().summary())
        // Byte 11 holding its served value again shows that the package was fetched anew rather
        // than reused.
        assertEquals(0xAF.toByte(), pkg.readBytes()[11])
    }
}
