/*
 * Robolectric tests that run a two-column test frame through CaptureSaveCoroutine or
 * CapturePhotoSaver and then check three outputs. These are the app album read back through
 * RoliAlbumRepository, the system album as the MediaStore inserts recorded on the shadow content
 * resolver, and the last toast. Every test starts from the three RoliSettingsStore switches set in
 * defaultSettings. It then flips one switch partway through and expects the opposite outcome.
 */
package app.camera

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.provider.MediaStore
import android.widget.TextView
import app.AppContext
import app.common.ToastHelper
import com.welrinix.camera.MainActivity
import com.welrinix.camera.R
import com.welrinix.camera.album.RoliAlbumRepository
import com.welrinix.camera.camera.CameraUiState
import com.welrinix.camera.camera.RoliCapturedFrame
import com.welrinix.camera.camera.RoliLensFacing
import com.welrinix.camera.server.RoliServer
import com.welrinix.camera.settings.RoliSettingsStore
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The capture path from the preview's read-back on: CaptureSaveCoroutine, and CapturePhotoSaver on IO
 * with the settings of RoliSettingsStore.
 */
@RunWith(RobolectricTestRunner::class)
class CaptureSaveTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Lazy, so MainActivity is built only when a test first uses it, after defaultSettings has
     * initialised AppContext and set the switches.
     */
    private val activity by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }

    @Before
    fun defaultSettings() {
        // The screen asks the server for its cameras at once; the app keeps the first address it used.
        RoliServer.shared
        AppContext.init(app)
        // These three values are the starting state each test relies on before it flips one of
        // them.
        RoliSettingsStore.autoSaveToAlbum = true
        RoliSettingsStore.saveOriginal = false
        RoliSettingsStore.frontCameraMirror = true
    }

    // The preview's read-back of a frame with a red left column and a blue right one.
    private fun frame(): RoliCapturedFrame {
        // A 4×2 bitmap whose outer columns differ, so a horizontal mirror changes what the saved
        // photo shows at pixel (0, 0).
        val bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888)
        for (y in 0 until 2) {
            bitmap.setPixel(0, y, Color.RED)
            bitmap.setPixel(3, y, Color.BLUE)
        }
        // The original is a separate bitmap, so the saver can keep or drop it apart from the
        // filtered one.
        return RoliCapturedFrame(filtered = bitmap, original = bitmap.copy(Bitmap.Config.ARGB_8888, false))
    }

    // Photo names carry the millisecond of the shot; the pause keeps two shots apart.
    private fun save(state: CameraUiState = CameraUiState()) =
        CapturePhotoSaver(state, activity, frame(), null, 0).save().also { Thread.sleep(2) }

    /**
     * Listed newest first, so first() is the latest shot and [1] is the one before it.
     */
    private fun appAlbum() = RoliAlbumRepository.loadPhotos(app)

    /**
     * Display names of every MediaStore insert made during the test, in insert order; the system
     * album is checked through these rows, not through files.
     */
    private fun systemAlbum() = shadowOf(app.contentResolver).insertStatements
        .map { it.contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) }

    /**
     * Text of the current toast, read from the R.id.text view inside its custom view; the !! makes
     * the test fail if there is no such toast view.
     */
    private fun toast() = ToastHelper.currentToast.view!!.findViewById<TextView>(R.id.text)!!.text.toString()

    /**
     * Decodes the newest app-album file from its path and reads its top-left pixel.
     */
    private fun leftEdgeOfNewestPhoto() = BitmapFactory.decodeFile(appAlbum().first().uri.path).getPixel(0, 0)

    @Test
    fun aShotIsKeptInTheAppAlbumWithItsRecordAndGoesToTheSystemAlbumOnlyWithAutoSave() {
        // The record's camera code must equal the camera selected in the activity's view model.
        runBlocking { CaptureSaveCoroutine(activity, frame(), null, 0).save() }
        val photo = appAlbum().single()
        assertEquals(activity.viewModel.uiState.value.selectedCamera.code, photo.cameraCode)
        // With auto-save on, exactly one system-album row is inserted, under the app-album photo's
        // display name.
        assertEquals(listOf(photo.displayName), systemAlbum())
        assertEquals("已保存到相册", toast())

        RoliSettingsStore.autoSaveToAlbum = false
        // The pause keeps this shot's millisecond name apart from the first one's.
        Thread.sleep(2)
        runBlocking { CaptureSaveCoroutine(activity, frame(), null, 0).save() }
        // With auto-save off, the app album grows to 2 while the system album stays at 1, and the
        // toast shows a different message.
        assertEquals(2, appAlbum().size)
        assertEquals(1, systemAlbum().size)
        assertEquals("已保存到应用相册", toast())
    }

    @Test
    fun theOriginalIsKeptOnlyWithSaveOriginal() {
        // save() returns the saver, whose keepOriginal follows the saveOriginal switch.
        assertEquals(false, save().keepOriginal)
        assertNull(appAlbum().single().originalDisplayName)

        RoliSettingsStore.saveOriginal = true
        assertEquals(true, save().keepOriginal)
        val photo = appAlbum().first()
        // For a shot named p.png, the original is expected as p_original.png.
        val original = photo.displayName.removeSuffix(".png") + "_original.png"
        assertEquals(original, photo.originalDisplayName)
        // Auto-save is still on, so the inserts are the first shot's photo, then the second shot's
        // photo and its original.
        assertEquals(listOf(appAlbum()[1].displayName, photo.displayName, original), systemAlbum())
        // The original file is written into the same folder as the photo.
        assertEquals(true, File(File(photo.uri.path!!).parentFile, original).isFile)
    }

    @Test
    fun theFrontCameraMirrorsOnlyWithTheMirrorSetting() {
        val front = CameraUiState(lensFacing = RoliLensFacing.FRONT)
        // The back lens is never mirrored, so the red column stays at the left edge.
        save(CameraUiState(lensFacing = RoliLensFacing.BACK))
        assertEquals(Color.RED, leftEdgeOfNewestPhoto())
        // Flipped, the left edge no longer shows the frame's red column.
        save(front)
        assertNotEquals(Color.RED, leftEdgeOfNewestPhoto())

        RoliSettingsStore.frontCameraMirror = false
        // With the mirror setting off, the front lens saves unflipped, and red is back at x = 0.
        save(front)
        assertEquals(Color.RED, leftEdgeOfNewestPhoto())
    }
}
