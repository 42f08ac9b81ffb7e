/*
 * Robolectric tests of RoliAlbumRepository's app album. capture writes a bitmap file and then
 * records it. loadPhotos lists the recorded photos and buildGroups groups them by camera.
 * deletePhotos and savePhotosToSystemAlbum then act on the listed photos. A file written without a
 * record is not listed, which the delete test relies on.
 */
package com.welrinix.camera.album

import android.graphics.Bitmap
import android.provider.MediaStore
import com.welrinix.camera.camera.CameraUiState
import com.welrinix.camera.camera.RoliCameraItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RoliAlbumRepositoryTest {
    private val context = RuntimeEnvironment.getApplication()
    private val original = RoliCameraItem.original()
    private val ccd = RoliCameraItem(code = "ccd", label = "CCD", iconUrl = "http://localhost/icon/ccd.png")

    // Saves a small picture into the app album and records it as the capture path does.
    private fun capture(name: String, camera: RoliCameraItem, time: Long) {
        val bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
        RoliAlbumRepository.saveAppPhoto(context, bitmap, name)
        RoliAlbumRepository.recordCapture(context, name, camera, null, uiState = CameraUiState(), createdAt = time)
    }

    @Test
    fun photosGroupByCameraWithCounts() {
        capture("a.png", ccd, 1_000)
        capture("b.png", original, 2_000)
        capture("c.png", ccd, 3_000)

        val photos = RoliAlbumRepository.loadPhotos(context)
        // Sorted by createdAt, newest first: 3000, 2000 and 1000 give c, b and a.
        assertEquals(listOf("c.png", "b.png", "a.png"), photos.map { it.displayName })
        val groups = RoliAlbumRepository.buildGroups(photos)
        // An all group counting every photo comes first, then the camera groups, here ccd with 2
        // photos before original with 1.
        assertEquals(
            listOf("all" to 3, "ccd" to 2, original.code to 1),
            groups.map { it.cameraCode to it.count },
        )
        // The group name comes from the camera item's label.
        assertEquals("CCD", groups[1].cameraName)
        // A group's preview is its newest photo, c.png for ccd.
        assertEquals(photos[0].uri, groups[1].previewUri)
        // No photos give no groups, not even all.
        assertTrue(RoliAlbumRepository.buildGroups(emptyList()).isEmpty())
    }

    @Test
    fun deletingRemovesTheFileAndTheRecord() {
        capture("keep.png", ccd, 1_000)
        capture("gone.png", ccd, 2_000)
        val gone = RoliAlbumRepository.loadPhotos(context).first { it.displayName == "gone.png" }
        val file = File(gone.uri.path!!)

        assertTrue(RoliAlbumRepository.deletePhotos(context, listOf(gone)))

        assertFalse(file.exists())
        // A file of the same name written again is not listed: its record went with the photo.
        RoliAlbumRepository.saveAppPhoto(context, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "gone.png")
        assertEquals(listOf("keep.png"), RoliAlbumRepository.loadPhotos(context).map { it.displayName })
    }

    @Test
    fun savingToTheSystemAlbumAddsMediaStoreRows() {
        capture("one.png", ccd, 1_000)
        capture("two.png", original, 2_000)
        val photos = RoliAlbumRepository.loadPhotos(context)

        // Returns true once every photo is copied.
        assertTrue(RoliAlbumRepository.savePhotosToSystemAlbum(context, photos))

        val inserts = shadowOf(context.contentResolver).insertStatements
        assertEquals(2, inserts.size)
        // There is one insert per photo, into the external images collection.
        assertTrue(inserts.all { it.uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI })
        assertEquals(
            setOf("one.png", "two.png"),
            inserts.map { it.contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) }.toSet(),
        )
        // The relative path puts the copies under Pictures/Snapshots.
        assertEquals("Pictures/Snapshots", inserts[0].contentValues.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
    }
}
