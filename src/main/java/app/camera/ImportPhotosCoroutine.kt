/*
 * Imports picked images into the app album one by one, using camera settings from a single UiState
 * snapshot. Each image is decoded, cropped and framed only when the selected camera needs
 * composition, filtered before any framing, stamped with a timestamp, saved as JPEG and recorded.
 * A failure on one image is swallowed and only lowers the success count, which is returned against
 * the list size.
 */
package app.camera

import android.graphics.Bitmap
import android.net.Uri
import com.welrinix.camera.MainActivity
import com.welrinix.camera.album.RoliAlbumRepository
import com.welrinix.camera.camera.CameraFrameComposeResult
import com.welrinix.camera.camera.CameraUiState

class ImportPhotosCoroutine(
    private val activity: MainActivity,
    private val uriList: List<Uri>,
    private val uiState: CameraUiState,
) {
    suspend fun importAll(): ImportSaveResult {
        val composer = activity.frameComposer
        val filterApplier = BitmapFilterApplier(activity, uiState)
        // Composition is needed when any of the camera's identifiers passes matchesInstantCamera.
        // Null remote fields are passed in as they are.
        val needComposition = MainActivity.matchesInstantCamera(uiState.selectedCamera.code) ||
                MainActivity.matchesInstantCamera(uiState.selectedCamera.label) ||
                MainActivity.matchesInstantCamera(uiState.selectedCamera.remoteCamera?.code) ||
                MainActivity.matchesInstantCamera(uiState.selectedCamera.remoteCamera?.compactCode) ||
                MainActivity.matchesInstantCamera(uiState.selectedCamera.remoteCamera?.name) ||
                MainActivity.matchesInstantCamera(uiState.selectedCamera.remoteCamera?.goodsName) ||
                MainActivity.matchesInstantCamera(uiState.selectedCameraCode)
        // Cleared before the loop and again in the finally below, so the import starts with an
        // empty cache and leaves it empty even if the loop throws.
        if (needComposition) composer.clearCache()
        var succeeded = 0
        try {
            // The index goes into the file name, so photos saved within the same millisecond still
            // get distinct names.
            uriList.forEachIndexed { index, uri ->
                // A photo that fails to load or save is not counted.
                val saved = runCatching {
                    // A failed decode counts as a failed photo and leaves the lambda with false.
                    val rawBitmap = activity.decodeBitmap(uri) ?: return@runCatching false
                    try {
                        val sourceBitmap = if (needComposition) {
                            // Cropping to the selected aspect ratio happens only in composition
                            // mode; otherwise the raw bitmap is used unchanged.
                            MainActivity.cropToRatio(rawBitmap, uiState.aspectRatio.widthRatio, uiState.aspectRatio.heightRatio)
                        } else {
                            rawBitmap
                        }
                        val filteredBitmap = filterApplier.applyFilter(sourceBitmap)
                        val composeResult = if (needComposition) {
                            composer.composeResult(
                                source = filteredBitmap,
                                filterSpec = uiState.filter,
                                aspectRatio = uiState.aspectRatio,
                            )
                        } else {
                            // Without composition there is no content rect, so the timestamp is
                            // drawn with a null rect.
                            CameraFrameComposeResult(filteredBitmap, null)
                        }
                        val baseBitmap = composeResult.bitmap
                        // Uses the image's date-added time when available, otherwise the current
                        // time.
                        val photoTime = activity.getDateAdded(uri) ?: System.currentTimeMillis()
                        val finalBitmap = activity.drawTimestamp(
                            bitmap = baseBitmap,
                            state = uiState,
                            sourceTimeMillis = photoTime,
                            rect = composeResult.contentRect,
                        )
                        val fileName = "Acme_import_${System.currentTimeMillis()}_${index}.jpg"
                        RoliAlbumRepository.saveAppPhoto(activity, finalBitmap, fileName, Bitmap.CompressFormat.JPEG, 92)
                        RoliAlbumRepository.recordCapture(activity, fileName, uiState.selectedCamera, null, uiState = uiState)
                        // Each step may return its input unchanged, so an intermediate is recycled
                        // only when it is a new object; e.g. without composition baseBitmap is
                        // filteredBitmap and is left alone here, then freed on the next line only
                        // if the filter made a copy.
                        if (finalBitmap !== baseBitmap) finalBitmap.recycle()
                        if (baseBitmap !== filteredBitmap) baseBitmap.recycle()
                        if (filteredBitmap !== sourceBitmap) filteredBitmap.recycle()
                        if (sourceBitmap !== rawBitmap) sourceBitmap.recycle()
                    } finally {
                        // Freed even when a later step throws.
                        rawBitmap.recycle()
                    }
                    true
                }.getOrDefault(false)
                if (saved) succeeded++
            }
        } finally {
            if (needComposition) composer.clearCache()
        }
        // The total is the list size, so failures equal total minus succeeded.
        return ImportSaveResult(succeeded, uriList.size)
    }
}
