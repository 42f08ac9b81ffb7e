/*
 * Holds one share request's payload and turns its image and thumbnail sources into Bitmaps or
 * cached files. The main image flows from getImagePath to getImageData1 to getShareBitmap, which
 * tries raw bytes first, then an http address, then an absolute file path; compressShareImage then
 * re-encodes the result as JPEG to bring it toward 500 KB. getThumbImage uses the same source
 * order for the thumbnail and falls back to a scaled copy of the main image. Both suspend loaders
 * run their blocking work on Dispatchers.IO, and createFrom builds an instance from a loosely
 * typed map.
 */
package cdp.platform.core.socials.model

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.net.MalformedURLException
import java.net.URL
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl

data class ShareData(
    val type: Int,
    val text: String? = null,
    val image: String? = null,
    val imageData: ByteArray? = null,
    val thumb: String? = null,
    val thumbData: ByteArray? = null,
    val url: String? = null,
    var title: String? = null,
    val description: String? = null
) {
    private var bitmap: Bitmap? = null


    /**
     * getShareBitmap throws when no source applies, and that ends as null here, as do network and
     * decode errors. CancellationException is rethrown so that coroutine cancellation still
     * propagates.
     */
    suspend fun getImageData1(): Bitmap? {
        // Any failure while loading yields null
        return runCatching {
            withContext(Dispatchers.IO) {
                compressShareImage(getShareBitmap())
            }
        }.onFailure { if (it is CancellationException) throw it }.getOrNull()
    }

    suspend fun getImagePath(context: Context): String? {
        // Files go in a share-cache folder under the app cache directory. createTempFile uses the
        // current millis as the suffix and still yields a unique name on each call. Errors from
        // creating or writing the file are not caught here and reach the caller.
        val file = File(context.cacheDir, "share-cache")
        file.mkdirs()
        val bitmap: Bitmap? = getImageData1()
        if (bitmap != null) {
            val tempFile = File.createTempFile("big", System.currentTimeMillis().toString(), file)
            // Quality 80 is a second lossy encode on top of compressShareImage's, so the file size
            // can differ from the bytes measured there.
            FileOutputStream(tempFile).use { os ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os)
            }
            return tempFile.absolutePath
        }
        return null
    }

    suspend fun getThumbPath(context: Context): String? {
        val file = File(context.cacheDir, "share-cache")
        file.mkdirs()
        val bitmap: Bitmap? = getThumbImage()
        if (bitmap != null) {
            val tempFile = File.createTempFile("template", System.currentTimeMillis().toString(), file)
            // PNG is lossless, so Android ignores the quality argument of 80 for this thumbnail.
            FileOutputStream(tempFile).use { os ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 80, os)
            }
            return tempFile.absolutePath
        }
        return null
    }

    suspend fun getThumbImage(): Bitmap? {
        // Any failure while loading yields null
        return runCatching {
            withContext(Dispatchers.IO) {

                // thumbData wins whenever it is set. If the bytes cannot be decoded,
                // decodeByteArray yields null, and that null is returned without trying thumb or
                // the fallback.
                if (thumbData != null) {
                    return@withContext BitmapFactory.decodeByteArray(thumbData, 0, thumbData.size)
                }

                if (thumb != null) {
                    // Anything starting with "http", https included, is parsed by toHttpUrl, which
                    // throws on an invalid URL; runCatching turns that into null. Strings that
                    // match neither prefix fall through to the scaled main image.
                    if (thumb.startsWith("http")) {
                        val req = thumb.toHttpUrl()
                        val urlImage: URL = try {
                            URL(req.toString())
                        } catch (ex: MalformedURLException) {
                            throw RuntimeException(ex)
                        }
                        val `in` = urlImage.openStream()
                        val img = `in`.use { BitmapFactory.decodeStream(it) }
                        return@withContext img
                    } else if (thumb.startsWith("/")) {
                        val img = BitmapFactory.decodeFile(thumb)
                        return@withContext img
                    }
                }

                // The fallback scales to exactly 100 by 100 without filtering, so the aspect ratio
                // is not kept. The nested getImageData1 already turns its own failures into null.
                return@withContext getImageData1()?.let {
                    Bitmap.createScaledBitmap(it, 100, 100, false)
                }
            }
        }.onFailure { if (it is CancellationException) throw it }.getOrNull()
    }

    /**
     * Example with maxSize 512000 bytes: if the quality-100 bytes are larger, the loop retries at
     * 90, 80 and down to 10, then stops even if the data is still too large. The decoded Bitmap
     * keeps the JPEG artifacts but not the byte size, because callers encode it again.
     */
    private fun compressShareImage(bitmap: Bitmap?, maxSize: Long = 500 * 1024): Bitmap? {
        if (bitmap == null) return null

        val bos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)

        // Lower the JPEG quality step by step until the data fits or quality drops below 10
        var lastValue = 90
        while (bos.size() > maxSize) {
            bos.reset()
            bitmap.compress(Bitmap.CompressFormat.JPEG, lastValue, bos)
            lastValue -= 10
            if (lastValue < 10) {
                break
            }
        }

        return BitmapFactory.decodeStream(
            ByteArrayInputStream(bos.toByteArray()),
            null,
            null
        )
    }

    /**
     * Uses the same source order and prefix rules as getThumbImage. When imageData is absent and
     * image is null or matches neither prefix, it throws so that getImageData1 reports null.
     */
    private fun getShareBitmap(): Bitmap? {
        // 有图片数据，优先使用
        if (imageData != null) {
            return BitmapFactory.decodeByteArray(imageData, 0, imageData.size)
        }

        // 尝试网络URL
        if (image != null) {
            if (image.startsWith("http")) {
                val req = image.toHttpUrl()
                val urlImage: URL = try {
                    URL(req.toString())
                } catch (ex: MalformedURLException) {
                    throw RuntimeException(ex)
                }
                val `in` = urlImage.openStream()
                val img = `in`.use { BitmapFactory.decodeStream(it) }
                return img
            } else if (image.startsWith("/")) {
                val img = BitmapFactory.decodeFile(image)
                return img
            }
        }
        // 到这里还没有，则返回null
        throw RuntimeException("没有可用的图片")
        return null

    }

    /**
     * Byte arrays are compared by content. title and description are not compared, so two
     * instances that differ only in those are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ShareData

        if (type != other.type) return false
        if (text != other.text) return false
        if (image != other.image) return false
        if (imageData != null) {
            if (other.imageData == null) return false
            if (!imageData.contentEquals(other.imageData)) return false
        } else if (other.imageData != null) return false
        if (thumb != other.thumb) return false
        if (thumbData != null) {
            if (other.thumbData == null) return false
            if (!thumbData.contentEquals(other.thumbData)) return false
        } else if (other.thumbData != null) return false
        if (url != other.url) return false

        return true
    }

    /**
     * Hashes the same fields as equals, arrays by content, so equal instances get equal hashes.
     */
    override fun hashCode(): Int {
        var result = type
        result = 31 * result + (text?.hashCode() ?: 0)
        result = 31 * result + (image?.hashCode() ?: 0)
        result = 31 * result + (imageData?.contentHashCode() ?: 0)
        result = 31 * result + (thumb?.hashCode() ?: 0)
        result = 31 * result + (thumbData?.contentHashCode() ?: 0)
        result = 31 * result + (url?.hashCode() ?: 0)
        return result
    }

    /**
     * Prints array contents element by element, so image bytes can make this string very long.
     */
    override fun toString(): String {
        val imageDataStr = imageData?.contentToString()
        val thumbDataStr = thumbData?.contentToString()
        return "ShareData(type=$type, text=$text, image=$image, imageData=$imageDataStr, thumb=$thumb, thumbData=$thumbDataStr, url=$url, title=$title, description=$description)"
    }

    companion object {
        /**
         * An empty map gives null. A missing or non-Int type becomes -1, and any other value of
         * the wrong type becomes null. url is read from the key "webUrl".
         */
        fun createFrom(data: Map<String, *>): ShareData? {
            if (data.isEmpty()) return null
            val type = (data["type"] as? Int) ?: -1
            val text = data["text"] as? String?
            val image = data["image"] as? String?
            val imageData = data["imageData"] as? ByteArray?
            val thumb = data["thumb"] as? String?
            val thumbData = data["thumbData"] as? ByteArray?
            val url = data["webUrl"] as? String?
            val title = data["title"] as? String?
            val description = data["description"] as? String?


            return ShareData(
                type = type,
                text = text,
                image = image,
                imageData = imageData,
                thumb = thumb,
                thumbData = thumbData,
                url = url,
                title = title,
                description = description
            )

        }
    }

}
