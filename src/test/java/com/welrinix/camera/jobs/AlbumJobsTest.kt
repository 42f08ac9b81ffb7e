/*
 * Tests importing from the device gallery and the app's own album under Robolectric, each test
 * going through the launcher's consent to the camera screen. startMain sets up two cameras and the
 * camera permission on the host, then launches LaunchActivity without an intent. started builds
 * the activity the previous screen started, after checking its class. shoot writes photos directly
 * through RoliAlbumRepository, so album tests need no real capture. Results between activities are
 * delivered by hand with receiveResult. This file's runUntil waits up to 15 s and fails the test
 * through assertTrue if the condition never holds.
 */
package com.welrinix.camera.jobs

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.graphics.Bitmap
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welrinix.camera.MainActivity
import com.welrinix.camera.R
import com.welrinix.camera.album.RoliAlbumActivity
import com.welrinix.camera.album.RoliAlbumDetailActivity
import com.welrinix.camera.album.RoliAlbumRepository
import com.welrinix.camera.album.RoliSystemAlbumPickerActivity
import com.welrinix.camera.camera.RoliCameraItem
import com.welrinix.camera.launch.LaunchActivity
import com.welrinix.camera.server.RoliServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.time.Duration

/** J26–J29: importing through the current camera, and the app's album, each reached from the camera screen. */
@RunWith(RobolectricTestRunner::class)
class AlbumJobsTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The host as AppStart sets it up, then the launcher's consent into the camera screen. */
    private fun startMain(): MainActivity {
        // Only read, and the value is unused, so the server object is initialised before the
        // launch needs it.
        RoliServer.shared
        val cameras = shadowOf(app.getSystemService(CameraManager::class.java))
        // Registers a back camera with id 0 and a front camera with id 1 on the shadow camera
        // service.
        listOf("0" to CameraCharacteristics.LENS_FACING_BACK, "1" to CameraCharacteristics.LENS_FACING_FRONT).forEach { (id, facing) ->
            val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
            shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing)
            cameras.addCamera(id, characteristics)
        }
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        // The consent panel appears asynchronously. The row click ticks the agreement, and sure
        // continues to the camera screen.
        runUntil { launch.privacyGroup.visibility == View.VISIBLE }
        launch.findViewById<View>(R.id.privacy_check_row).performClick()
        launch.findViewById<View>(R.id.sure).performClick()
        val main = started(launch, MainActivity::class.java)
        // More than one camera item means the server's cameras have joined the local one.
        runUntil { main.viewModel.uiState.value.cameraItems.size > 1 }
        return main
    }

    private fun <T : Activity> started(from: Activity, type: Class<T>): T {
        // peek leaves the intent in the queue, unlike nextStartedActivity, so j26 and j29 can
        // still take it later to pass a result back with receiveResult.
        val intent = shadowOf(from).peekNextStartedActivity()!!
        // Fails with both class names when a different screen was started.
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun runUntil(condition: () -> Boolean) {
        // Each turn sleeps 20 ms of real time so background threads can work, then moves the main
        // looper's clock on by 100 ms. The final assertion fails the test after 15 s.
        val deadline = System.currentTimeMillis() + 15_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        assertTrue(condition())
    }

    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.text)?.text?.toString()

    /** The cell at the position once the list has laid out its last change. */
    private fun cell(list: RecyclerView, position: Int): View {
        // A view holder exists for a position only once RecyclerView has bound and laid it out,
        // which can come after the adapter changes.
        runUntil { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Photos taken with the server's CCD camera and the original camera, recorded as the capture path records them. */
    private fun shoot(main: MainActivity, vararg codes: String) {
        // The local original camera is added so that codes can name it as well as the server's
        // cameras. first throws if a code matches no camera.
        val items = main.viewModel.uiState.value.cameraItems + RoliCameraItem.original()
        codes.forEachIndexed { i, code ->
            RoliAlbumRepository.saveAppPhoto(main, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "Roli_$i.png")
            RoliAlbumRepository.recordCapture(main, "Roli_$i.png", items.first { it.code == code }, null,
                uiState = main.viewModel.uiState.value, createdAt = 1_000L + i)
        }
    }

    private fun openAlbum(main: MainActivity): RoliAlbumActivity {
        main.binding.galleryButton.performClick()
        val album = started(main, RoliAlbumActivity::class.java)
        val list = album.findViewById<RecyclerView>(R.id.photoList)
        // Waits until the adapter has items and the list has laid out at least one cell.
        runUntil { list.adapter!!.itemCount > 0 && list.childCount > 0 }
        return album
    }

    @Test
    fun j26ImportingThreePicturesOfWhichOneIsNoImageSavesTwoAndReportsTheFailure() {
        // Robolectric then refuses to decode bytes that are not an image, so the second entry
        // fails to load.
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        val main = startMain()
        // Three pictures in the device's gallery (Robolectric's MediaStore), the second one no image.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        // Each entry is inserted into MediaStore under DCIM/Camera with a PNG MIME type, then its
        // bytes are written through the returned uri.
        listOf(png, "not an image".toByteArray(), png).forEachIndexed { i, bytes ->
            val uri = app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, "IMG_$i.png")
                put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
                put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Camera")
            })!!
            app.contentResolver.openOutputStream(uri)!!.use { it.write(bytes) }
        }
        // Read permission is granted before the import, so the picker can list the gallery without
        // asking.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)

        main.binding.importButton.performClick()
        val picker = started(main, RoliSystemAlbumPickerActivity::class.java)
        val list = picker.findViewById<RecyclerView>(R.id.photoList)
        runUntil { list.childCount == 3 }
        (0..2).map { cell(list, it) }.forEach { it.performClick() }
        picker.findViewById<View>(R.id.floatingConfirmButton).performClick()
        val picked = shadowOf(picker)
        assertTrue(picker.isFinishing)
        // The picker's result is delivered to the main screen by hand, using the intent peeked by
        // started.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivity, picked.resultCode, picked.resultIntent)

        runUntil { toast()?.startsWith("已导入") == true }
        // Two of the three entries decode, so the toast reports two saved and one failed. The
        // imported photos carry the import name prefix and the original camera's code.
        assertEquals("已导入2张照片，1张失败", toast())
        val saved = RoliAlbumRepository.loadPhotos(app)
        assertEquals(2, saved.size)
        assertTrue(saved.all { it.displayName.startsWith("Acme_import_") && it.cameraCode == RoliCameraItem.original().code })
    }

    @Test
    fun j27TheGroupPanelListsEachCameraWithItsCount() {
        val main = startMain()
        // Two ccd shots and one original shot, which the panel counts per camera.
        shoot(main, "ccd", RoliCameraItem.original().code, "ccd")
        val album = openAlbum(main)
        // A grid: the first two photos share a row.
        val list = album.findViewById<RecyclerView>(R.id.photoList)
        // Equal tops put cells 0 and 1 on the same row, which shows the list is a grid.
        assertEquals(cell(list, 0).top, cell(list, 1).top)

        album.findViewById<View>(R.id.groupButton).performClick()
        runUntil { album.findViewById<View>(R.id.groupOverlay).visibility == View.VISIBLE }
        val panel = album.findViewById<ViewGroup>(R.id.groupPanel)
        // Keeps only the panel children that hold a group name, and pairs each name with its count
        // text.
        val rows = (0 until panel.childCount).map { panel.getChildAt(it) }.filter { it.findViewById<View>(R.id.groupName) != null }
            .map { it.findViewById<TextView>(R.id.groupName).text.toString() to it.findViewById<TextView>(R.id.groupCount).text.toString() }
        // The all-works row comes first with all 3 photos, then CCD with 2 and the original camera
        // with 1.
        assertEquals(listOf("全部作品" to "3", "CCD" to "2", RoliCameraItem.original().label to "1"), rows)
    }

    @Test
    fun j28SelectingTwoSavesThemToTheSystemAlbumThenDeletesThem() {
        val main = startMain()
        shoot(main, "ccd", "ccd", "ccd")
        val album = openAlbum(main)
        val list = album.findViewById<RecyclerView>(R.id.photoList)

        album.findViewById<View>(R.id.selectButton).performClick()
        // In select mode, cells 0 and 1 are the two newest shots, Roli_2 and Roli_1, as the
        // gallery check below confirms.
        listOf(cell(list, 0), cell(list, 1)).forEach { it.performClick() }
        album.findViewById<View>(R.id.downloadButton).performClick()
        runUntil { toast() != null }
        assertEquals(album.getString(R.string.album_saved_to_system), toast())
        // Reads every display name in the device's MediaStore images after the download.
        val gallery = app.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.MediaColumns.DISPLAY_NAME), null, null, null)!!.use { c -> List(c.count) { c.moveToNext(); c.getString(0) } }
        assertEquals(setOf("Roli_2.png", "Roli_1.png"), gallery.toSet())

        // Deleting asks through a dialog. After confirming, the adapter drops to one item and the
        // repository holds only Roli_0.
        album.findViewById<View>(R.id.deleteButton).performClick()
        runUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.confirmButton) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirmButton).performClick()
        runUntil { list.adapter!!.itemCount == 1 }
        assertEquals(album.getString(R.string.album_delete_success), toast())
        assertEquals(listOf("Roli_0.png"), RoliAlbumRepository.loadPhotos(app).map { it.displayName })
    }

    @Test
    fun j29DeletingTheLastPhotoOfAGroupInTheDetailClosesItAndTheAlbumReloads() {
        val main = startMain()
        // One original shot and one ccd shot, so the CCD group holds exactly one photo.
        shoot(main, RoliCameraItem.original().code, "ccd")
        val album = openAlbum(main)
        val title = album.findViewById<TextView>(R.id.titleText)
        val list = album.findViewById<RecyclerView>(R.id.photoList)
        // Pick the CCD group from the panel, then tap its one photo.
        album.findViewById<View>(R.id.groupButton).performClick()
        // Taps the panel child at index 2; the wait below confirms through the title that this is
        // the CCD group.
        album.findViewById<ViewGroup>(R.id.groupPanel).getChildAt(2).performClick()
        runUntil { title.text == "CCD" && list.childCount == 1 }
        cell(list, 0).performClick()

        val detail = started(album, RoliAlbumDetailActivity::class.java)
        runUntil { detail.findViewById<TextView>(R.id.cameraNameText).text == "CCD" }
        detail.findViewById<View>(R.id.deleteButton).performClick()
        runUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.confirmButton) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirmButton).performClick()
        // Deleting the only photo in the group finishes the detail screen with RESULT_OK.
        runUntil { detail.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(detail).resultCode)

        // The detail's result is passed back to the album by hand. With CCD now empty, the album
        // falls back to the all-works group, which holds the one remaining original photo.
        shadowOf(album).receiveResult(shadowOf(album).nextStartedActivity, shadowOf(detail).resultCode, shadowOf(detail).resultIntent)
        runUntil { title.text == "全部作品" }
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals(listOf(RoliCameraItem.original().code), RoliAlbumRepository.loadPhotos(app).map { it.cameraCode })
    }
}
