package mainui

import android.net.Uri
import android.widget.ImageView
import app.deviceid.IdFetchCoroutine
import com.bumptech.glide.Glide
import com.welrinix.camera.MainActivity
import com.welrinix.camera.album.RoliAlbumPhoto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Shows the newest photo of the app album on the gallery button, or the placeholder when the album
 * is empty. The album is read off the main thread; after a capture the busy bar gives way to the
 * new thumbnail.
 */
class ClickActionListener(
    private val activity: MainActivity,
    private val afterCapture: Boolean,
) : suspend (CoroutineScope) -> Unit {

    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope) {
        val newest = withContext(Dispatchers.IO, IdFetchCoroutine(activity, null, 1) as suspend CoroutineScope.() -> Any?)
        val uri: Uri? = (newest as RoliAlbumPhoto?)?.uri
        activity.lastImageUri = uri
        val thumb: ImageView = activity.binding.galleryThumbImage
        if (uri != null) {
            Glide.with(thumb).load(uri).centerCrop().into(thumb)
        } else {
            Glide.with(thumb).clear(thumb)
        }
        activity.updateBottomPanels(if (afterCapture) false else activity.panelVisible)
    }
}
