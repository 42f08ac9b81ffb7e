/*
 * Glide transformation that centre-crops each decoded bitmap to the requested size. Its disk-cache
 * key, equality and hash all come from one fixed id string, so Glide treats every instance as the
 * same transformation.
 */
package com.welrinix.camera.album

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/** Album cell thumbnail: the photo's centre cut to the cell's size (square cells). */
class RoliAlbumThumbnailTransformation : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap =
        TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight)

    /**
     * Cache entries keyed by these bytes are shared by all instances, so a change to the crop
     * would still read crops cached under the same ID.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID_BYTES)
    }

    override fun equals(other: Any?): Boolean = other is RoliAlbumThumbnailTransformation

    override fun hashCode(): Int = ID.hashCode()

    private companion object {
        const val ID = "com.welrinix.camera.album.RoliAlbumThumbnailTransformation"
        val ID_BYTES = ID.toByteArray(Charsets.UTF_8)
    }
}
