/*
 * Fits a camera bitmap into the opening of a frame image that is loaded from a filter's resource
 * folder. composeResult resolves the frame file for the aspect ratio and loads it through a small
 * cache, which finds the opening once per file. composeWithFrame then draws the center-cropped
 * source into that opening and draws the frame on top. The opening is found by flood fill from the
 * frame center: first a transparent region, and failing that a single-colored opaque placeholder,
 * which must be cut around rather than drawn over. Any missing step or any throwable returns the
 * untouched source with a null rect.
 */
package com.welrinix.camera.camera

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import java.io.File
import java.util.ArrayDeque
import kotlin.math.abs
import kotlin.math.max

class CameraFrameComposer {
    /**
     * Keyed by absolute file path. The map keeps insertion order, so its first key is the oldest
     * entry, and a cache hit does not move an entry. The map owns its bitmaps: they are recycled
     * when evicted and in clearCache.
     */
    private val frameCache = linkedMapOf<String, CachedFrame>()

    /**
     * Same as composeResult, but drops the content rect.
     */
    fun compose(
        source: Bitmap,
        filterSpec: CameraFilterSpec,
        aspectRatio: RoliAspectRatio,
    ): Bitmap {
        return composeResult(
            source = source,
            filterSpec = filterSpec,
            aspectRatio = aspectRatio,
        ).bitmap
    }

    /**
     * Each early return hands back the caller's own source bitmap and a null rect: no autoFrame or
     * no frame for this ratio, no root path, a missing file, or a frame that could not be decoded.
     */
    fun composeResult(
        source: Bitmap,
        filterSpec: CameraFilterSpec,
        aspectRatio: RoliAspectRatio,
    ): CameraFrameComposeResult {
        val frameResource = filterSpec.autoFrame?.frameResourceFor(aspectRatio)
            ?: return CameraFrameComposeResult(source, null)
        val rootPath = filterSpec.resourceRootPath ?: return CameraFrameComposeResult(source, null)
        val frameFile = File(rootPath, frameResource)
        if (!frameFile.exists()) return CameraFrameComposeResult(source, null)
        val cachedFrame = cachedFrame(frameFile) ?: return CameraFrameComposeResult(source, null)

        // runCatching catches any Throwable thrown while drawing, so a failed allocation of the
        // output bitmap also falls back to the source.
        val result = runCatching { composeWithFrame(source, cachedFrame) }
        return result.getOrElse { CameraFrameComposeResult(source, null) }
    }

    /**
     * Afterwards the next compose decodes the frame file and searches it for the opening again.
     * Output bitmaps are new allocations, so they are not recycled here.
     */
    fun clearCache() {
        frameCache.values.forEach { it.bitmap.recycle() }
        frameCache.clear()
    }

    /**
     * On a miss the file is decoded and searched once. A frame with no opening is still cached
     * with a null contentRect, so later calls skip the search but still return the source. A
     * decode failure caches nothing.
     */
    private fun cachedFrame(frameFile: File): CachedFrame? {
        val key = frameFile.absolutePath
        frameCache[key]?.let { return it }
        val bitmap = BitmapFactory.decodeFile(key) ?: return null
        val contentFrameRect = findCenterContentRect(bitmap)
        val cachedFrame = CachedFrame(
            bitmap = bitmap,
            contentRect = contentFrameRect?.rect,
            clearsContentWindow = contentFrameRect?.requiresCutout == true,
        )
        frameCache[key] = cachedFrame
        // With MAX_CACHED_FRAMES = 4, the fifth insert evicts the first inserted key; the entry
        // just added is last, so it is never the one removed.
        if (frameCache.size > MAX_CACHED_FRAMES) {
            val oldestKey = frameCache.keys.firstOrNull()
            frameCache.remove(oldestKey)?.bitmap?.recycle()
        }
        return cachedFrame
    }

    /**
     * The output has the frame's size, not the source's.
     */
    private fun composeWithFrame(source: Bitmap, cachedFrame: CachedFrame): CameraFrameComposeResult {
        val frame = cachedFrame.bitmap
        val contentRect = cachedFrame.contentRect
            ?: return CameraFrameComposeResult(source, null)
        val output = Bitmap.createBitmap(frame.width, frame.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG)
        // White shows wherever the frame has transparent pixels outside the opening, since the
        // photo only fills contentRect.
        canvas.drawColor(Color.WHITE)
        canvas.drawBitmap(source, centerCropSourceRect(source, contentRect), RectF(contentRect), paint)
        // A transparent opening lets the whole frame go on top and show the photo through it. An
        // opaque placeholder would hide the photo, so only the parts outside the opening are
        // drawn.
        if (cachedFrame.clearsContentWindow) {
            drawFrameOutsideContent(canvas, frame, contentRect, paint)
        } else {
            canvas.drawBitmap(frame, 0f, 0f, paint)
        }

        // The rect is a copy, so a caller that changes it does not alter the cached rect.
        return CameraFrameComposeResult(output, Rect(contentRect))
    }

    /**
     * Four bands cover everything outside the opening without overlap: full-width top and bottom
     * strips, and left and right strips limited to the opening's rows.
     */
    private fun drawFrameOutsideContent(canvas: Canvas, frame: Bitmap, contentRect: Rect, paint: Paint) {
        drawFrameSlice(canvas, frame, Rect(0, 0, frame.width, contentRect.top), paint)
        drawFrameSlice(canvas, frame, Rect(0, contentRect.bottom, frame.width, frame.height), paint)
        drawFrameSlice(canvas, frame, Rect(0, contentRect.top, contentRect.left, contentRect.bottom), paint)
        drawFrameSlice(canvas, frame, Rect(contentRect.right, contentRect.top, frame.width, contentRect.bottom), paint)
    }

    private fun drawFrameSlice(canvas: Canvas, frame: Bitmap, sourceRect: Rect, paint: Paint) {
        // Skips bands of zero size, e.g. the top band when the opening starts at row 0.
        if (sourceRect.width() <= 0 || sourceRect.height() <= 0) return
        canvas.drawBitmap(frame, sourceRect, sourceRect, paint)
    }

    /**
     * A transparent opening takes priority; the opaque placeholder is only tried when none is
     * found.
     */
    private fun findCenterContentRect(frame: Bitmap): FrameContentRect? {
        findCenterTransparentRect(frame)?.let { transparentRect ->
            return FrameContentRect(rect = transparentRect, requiresCutout = false)
        }
        return findCenterOpaquePlaceholderRect(frame)?.let { placeholderRect ->
            FrameContentRect(rect = placeholderRect, requiresCutout = true)
        }
    }

    /**
     * A breadth-first, 4-connected fill from the center pixel. Each pixel is compared with the
     * center color, not with its neighbor, so the colors cannot drift across a gradient. It
     * returns the bounding box of the region, so a region that is not rectangular gives the
     * rectangle that encloses it. For a 1080x1350 frame the region needs at least 72900 pixels.
     */
    private fun findCenterOpaquePlaceholderRect(frame: Bitmap): Rect? {
        val width = frame.width
        val height = frame.height
        if (width <= 0 || height <= 0) return null

        val startX = width / 2
        val startY = height / 2
        val placeholderColor = frame.getPixel(startX, startY)
        if (placeholderColor ushr 24 < OPAQUE_PLACEHOLDER_MIN_ALPHA) return null

        // One flag per pixel, indexed y * width + x, for both the start pixel and its neighbors.
        val visited = BooleanArray(width * height)
        val queue = ArrayDeque<Int>()
        val startIndex = startY * width + startX
        // Pixels are marked when queued, not when dequeued, so each pixel is queued at most once.
        visited[startIndex] = true
        queue.add(startIndex)

        var pixelCount = 0
        var left = startX
        var right = startX
        var top = startY
        var bottom = startY

        while (queue.isNotEmpty()) {
            val index = queue.removeFirst()
            val x = index % width
            val y = index / width
            pixelCount += 1
            if (x < left) left = x
            if (x > right) right = x
            if (y < top) top = y
            if (y > bottom) bottom = y

            visitOpaquePlaceholder(frame, x - 1, y, placeholderColor, visited, queue)
            visitOpaquePlaceholder(frame, x + 1, y, placeholderColor, visited, queue)
            visitOpaquePlaceholder(frame, x, y - 1, placeholderColor, visited, queue)
            visitOpaquePlaceholder(frame, x, y + 1, placeholderColor, visited, queue)
        }

        // The region must cover at least 1/20 of the frame.
        if (pixelCount < max(1, width * height / 20)) return null
        // Rejects regions only one pixel wide or tall.
        if (right <= left || bottom <= top) return null
        // Rect's right and bottom are exclusive: pixels in columns 100 to 299 give left 100 and
        // right 300, a width of 200.
        return Rect(left, top, right + 1, bottom + 1)
    }

    /**
     * The start pixel must be nearly clear (alpha 8 or less), but the fill accepts alpha up to
     * 200, so the region spreads into the semi-transparent edges of the opening.
     */
    private fun findCenterTransparentRect(frame: Bitmap): Rect? {
        val width = frame.width
        val height = frame.height
        if (width <= 0 || height <= 0) return null

        val startX = width / 2
        val startY = height / 2
        if (frame.alphaAt(startX, startY) > TRANSPARENT_CENTER_ALPHA_THRESHOLD) return null

        val visited = BooleanArray(width * height)
        val queue = ArrayDeque<Int>()
        val startIndex = startY * width + startX
        visited[startIndex] = true
        queue.add(startIndex)

        var pixelCount = 0
        var left = startX
        var right = startX
        var top = startY
        var bottom = startY

        while (queue.isNotEmpty()) {
            val index = queue.removeFirst()
            val x = index % width
            val y = index / width
            pixelCount += 1
            if (x < left) left = x
            if (x > right) right = x
            if (y < top) top = y
            if (y > bottom) bottom = y

            visitTransparentContent(frame, x - 1, y, visited, queue)
            visitTransparentContent(frame, x + 1, y, visited, queue)
            visitTransparentContent(frame, x, y - 1, visited, queue)
            visitTransparentContent(frame, x, y + 1, visited, queue)
        }

        // The region must cover at least 1/20 of the frame.
        if (pixelCount < max(1, width * height / 20)) return null
        if (right <= left || bottom <= top) return null
        return Rect(left, top, right + 1, bottom + 1)
    }

    /**
     * Colors are ARGB ints. For a center of 240 in every channel, a candidate red of 210
     * (difference 30) passes, and 200 (difference 40) fails the tolerance of 36.
     */
    private fun isSimilarOpaquePlaceholder(candidate: Int, center: Int): Boolean {
        if (candidate ushr 24 < OPAQUE_PLACEHOLDER_MIN_ALPHA) return false
        val candidateRed = (candidate shr 16) and 0xFF
        val candidateGreen = (candidate shr 8) and 0xFF
        val candidateBlue = candidate and 0xFF
        val centerRed = (center shr 16) and 0xFF
        val centerGreen = (center shr 8) and 0xFF
        val centerBlue = center and 0xFF
        return abs(candidateRed - centerRed) <= OPAQUE_PLACEHOLDER_CHANNEL_TOLERANCE &&
            abs(candidateGreen - centerGreen) <= OPAQUE_PLACEHOLDER_CHANNEL_TOLERANCE &&
            abs(candidateBlue - centerBlue) <= OPAQUE_PLACEHOLDER_CHANNEL_TOLERANCE
    }

    private fun visitOpaquePlaceholder(
        frame: Bitmap,
        x: Int,
        y: Int,
        centerColor: Int,
        visited: BooleanArray,
        queue: ArrayDeque<Int>,
    ) {
        // The bounds check comes before the index is computed; otherwise x = -1 would wrap onto
        // the previous row.
        if (x !in 0 until frame.width || y !in 0 until frame.height) return
        val index = frame.width * y + x
        if (visited[index]) return
        // Rejected pixels are not marked, so a pixel may be tested again from up to four
        // neighbors.
        if (!isSimilarOpaquePlaceholder(frame.getPixel(x, y), centerColor)) return
        visited[index] = true
        queue.add(index)
    }

    private fun visitTransparentContent(
        frame: Bitmap,
        x: Int,
        y: Int,
        visited: BooleanArray,
        queue: ArrayDeque<Int>,
    ) {
        if (x !in 0 until frame.width || y !in 0 until frame.height) return
        val index = frame.width * y + x
        if (visited[index]) return
        if (frame.alphaAt(x, y) > TRANSPARENT_CONTENT_ALPHA_THRESHOLD) return
        visited[index] = true
        queue.add(index)
    }

    /**
     * ushr keeps alpha in 0..255; shr would sign-extend and make any alpha of 128 or more
     * negative.
     */
    private fun Bitmap.alphaAt(x: Int, y: Int): Int {
        return (getPixel(x, y) ushr 24)
    }

    /**
     * Example: a 4000x3000 source (ratio 1.333) into a 900x1200 target (0.75) takes the first
     * branch. cropWidth = 3000 * 0.75 = 2250 and left = (4000 - 2250) / 2 = 875, which gives
     * Rect(875, 0, 3125, 3000).
     */
    private fun centerCropSourceRect(source: Bitmap, target: Rect): Rect {
        val sourceRatio = source.width.toFloat() / source.height.toFloat()
        val targetRatio = target.width().toFloat() / target.height().toFloat()

        return if (sourceRatio > targetRatio) {
            val cropWidth = (source.height * targetRatio).toInt().coerceAtLeast(1)
            val left = (source.width - cropWidth) / 2
            Rect(left, 0, left + cropWidth, source.height)
        } else {
            val cropHeight = (source.width / targetRatio).toInt().coerceAtLeast(1)
            val top = (source.height - cropHeight) / 2
            Rect(0, top, source.width, top + cropHeight)
        }
    }

    /**
     * A null contentRect means no opening was found. clearsContentWindow is true when the opening
     * is an opaque placeholder.
     */
    data class CachedFrame(
        val bitmap: Bitmap,
        val contentRect: Rect?,
        val clearsContentWindow: Boolean,
    )

    data class FrameContentRect(
        val rect: Rect,
        val requiresCutout: Boolean,
    )

    private companion object {
        const val MAX_CACHED_FRAMES = 4
        /**
         * The alpha and channel thresholds below are on the 0..255 scale.
         */
        const val TRANSPARENT_CENTER_ALPHA_THRESHOLD = 8
        const val TRANSPARENT_CONTENT_ALPHA_THRESHOLD = 200
        const val OPAQUE_PLACEHOLDER_MIN_ALPHA = 220
        const val OPAQUE_PLACEHOLDER_CHANNEL_TOLERANCE = 36
    }
}
