/*
 * Adds star-shaped flash sprites over the filtered frame at its brightest small highlights. After
 * the base pass draws, the output is read back with glReadPixels and sampled on a coarse grid. A
 * pixel that is bright and also a local peak against eight neighbours becomes a scored candidate.
 * Candidates are thinned to one per grid cell and then by a minimum spacing, stored under a lock,
 * and drawn as rotated, additively blended quads with the same shader program, where a uniform
 * switches alpha to a luma key. The flash texture loads on the GL thread from an injected file
 * path or a mipmap resource.
 */
package com.tc.gpuimage.filter

import android.opengl.GLES20
import android.opengl.Matrix
import com.tc.gpuimage.GpuContext
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils
import kotlin.math.max
import kotlin.math.min

/**
 * One program serves both the normal pass and the sprite passes, so both shaders must handle both
 * cases and flashOpacity picks between them.
 */
class FlashLiveFilter : GPUImageFilter(VERTEX_SHADER, FRAGMENT_SHADER) {

    companion object {
        private const val TAG = "FlashLiveFilter"

        private const val VERTEX_SHADER = """attribute vec4 position;
attribute vec4 inputTextureCoordinate;
varying vec2 textureCoordinate;
uniform mat4 uMVPMatrix;
uniform mat4 uTexMatrix;

void main() {
    gl_Position = uMVPMatrix * position;
    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;
}"""

        /**
         * With flashOpacity at 0.5 or more, alpha comes from the texel's luma rather than its
         * alpha channel. Dark sprite pixels (luma below 0.02) then add nothing under additive
         * blending, and luma of 0.22 or more is fully opaque. Below 0.5 the input alpha passes
         * through unchanged.
         */
        private const val FRAGMENT_SHADER = """precision lowp float;
varying lowp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform lowp float flashOpacity;

void main() {
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    float luma = dot(color.rgb, vec3(0.299, 0.587, 0.114));
    float starAlpha = smoothstep(0.02, 0.22, luma);
    float alpha = mix(color.a, starAlpha, step(0.5, flashOpacity));
    gl_FragColor = vec4(color.rgb, alpha);
}"""

        /**
         * Defaults for the public star parameters, each in 0..1 except the angle, which is used
         * directly as radians by cos and sin.
         */
        private const val DEFAULT_KIRA_THRESHOLD = 0.56f
        private const val DEFAULT_KIRA_QUANTITY = 0.3f
        private const val DEFAULT_KIRA_SCALE = 0.34f
        private const val DEFAULT_KIRA_ANGLE = 0.78f
        /**
         * Detection tuning: the minimum luma margin over the neighbour average for a peak, plus a
         * second path for near-white pixels that need only a smaller margin.
         */
        private const val LOCAL_PEAK_CONTRAST = 0.10f
        private const val STRONG_HIGHLIGHT_LUMA = 0.92f
        private const val STRONG_HIGHLIGHT_CONTRAST = 0.045f
        /**
         * At most 10 sprites per frame, and a 15 by 15 grid, so 225 cells, for per-cell
         * deduplication.
         */
        private const val MAX_FLASH_POINTS = 10
        private const val GRID_DIVISIONS = 15
    }

    /**
     * Stored from setEffect and injectParams, clamped to 0..1.
     */
    var opacity: Float = 0.9f

    var flashResourceName: String = "flash_start"

    var brightnessThreshold: Float = DEFAULT_KIRA_THRESHOLD
    var starQuantity: Float = DEFAULT_KIRA_QUANTITY
    var starScale: Float = DEFAULT_KIRA_SCALE
    var starAngle: Float = DEFAULT_KIRA_ANGLE

    private var flashBitmap: android.graphics.Bitmap? = null
    private var flashTextureId: Int = -1
    private var isStandaloneMode: Boolean = false
    /**
     * Written by detection or by outside callers through updateFlashPoints, and read while
     * drawing, so every access goes through flashPointsLock.
     */
    private var flashPoints: List<FlashPoint> = emptyList()
    private val flashPointsLock = Any()
    private var lastDetectTime: Long = 0
    /**
     * Milliseconds between preview detections. It applies only when detectBrightPixels is called
     * with isPreview true.
     */
    private val detectInterval: Long = 100
    private var frameCount = 0
    /**
     * In the frame-buffer draw path without frame buffers, detection is attempted only on every
     * sixth frame.
     */
    private val detectFrameInterval = 6
    private var mvpMatrixLoc = -1
    private var texMatrixLoc = -1
    private var flashOpacityLoc = -1
    /**
     * True only around the sprite's glDrawArrays, so onDrawArraysPre sets flashOpacity to 0 during
     * the normal pass.
     */
    private var drawingFlashSprite = false

    /**
     * Eight floats (32 bytes) of texture coordinates for the four triangle-strip corners, in the
     * same order as the vertices built in drawFlashSprite.
     */
    private val flashTextureBuffer: FloatBuffer =
        ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer().apply {
            put(floatArrayOf(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f)); position(0)
        }

    /**
     * Reused for every sprite: refilled with four 2D corner positions before each draw.
     */
    private var vertexBuffer: FloatBuffer =
        ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer()

    /**
     * x and y are in top-down pixel coordinates of the output buffer, and intensity is clamped to
     * 0..1 and scales the sprite size.
     */
    data class FlashPoint(val x: Float, val y: Float, val intensity: Float)

    override fun onInit() {
        super.onInit()
        mvpMatrixLoc = GLES20.glGetUniformLocation(program, "uMVPMatrix")
        texMatrixLoc = GLES20.glGetUniformLocation(program, "uTexMatrix")
        flashOpacityLoc = GLES20.glGetUniformLocation(program, "flashOpacity")
        android.util.Log.d(TAG, "onInit: program=$program")
        // This only queues the load; the texture is created on the next draw, so resources
        // injected before that draw are still used.
        loadFlashTexture()
    }

    override fun onOutputSizeChanged(width: Int, height: Int) {
        super.onOutputSizeChanged(width, height)
        android.util.Log.d(TAG, "onOutputSizeChanged: ${outputWidth}x${outputHeight}")
    }

    override fun setEffect(value: Float) {
        // Maps a 0..100 slider to opacity, for example 45 gives 0.45 and 150 is clamped to 1.
        opacity = (value / 100f).coerceIn(0f, 1f)
    }

    /**
     * Keys are applied in order, so a later alias overrides an earlier one: "threshold" beats
     * "brightnessThreshold", and the nested discoStarFilterParams values beat all top-level ones.
     * Values that do not parse as floats are ignored. The angle is never clamped.
     */
    override fun injectParams(params: Map<String, *>?) {
        super.injectParams(params)
        params?.get("opacity")?.toString()?.toFloatOrNull()
            ?.let { opacity = it.coerceIn(0f, 1f) }
        params?.get("brightnessThreshold")?.toString()?.toFloatOrNull()
            ?.let { brightnessThreshold = it.coerceIn(0f, 1f) }
        params?.get("threshold")?.toString()?.toFloatOrNull()
            ?.let { brightnessThreshold = it.coerceIn(0f, 1f) }
        params?.get("quantity")?.toString()?.toFloatOrNull()
            ?.let { starQuantity = it.coerceIn(0f, 1f) }
        params?.get("starQuantity")?.toString()?.toFloatOrNull()
            ?.let { starQuantity = it.coerceIn(0f, 1f) }
        params?.get("scale")?.toString()?.toFloatOrNull()
            ?.let { starScale = it.coerceIn(0f, 1f) }
        params?.get("starScale")?.toString()?.toFloatOrNull()
            ?.let { starScale = it.coerceIn(0f, 1f) }
        params?.get("angle")?.toString()?.toFloatOrNull()
            ?.let { starAngle = it }
        (params?.get("discoStarFilterParams") as? Map<*, *>)?.let { nested ->
            nested["threshold"]?.toString()?.toFloatOrNull()
                ?.let { brightnessThreshold = it.coerceIn(0f, 1f) }
            nested["quantity"]?.toString()?.toFloatOrNull()
                ?.let { starQuantity = it.coerceIn(0f, 1f) }
            nested["scale"]?.toString()?.toFloatOrNull()
                ?.let { starScale = it.coerceIn(0f, 1f) }
            nested["angle"]?.toString()?.toFloatOrNull()
                ?.let { starAngle = it }
        }
        // A blank name is ignored so the default mipmap name is kept.
        params?.get("flashResourceName")?.toString()?.let {
            if (!it.isBlank()) flashResourceName = it
        }
    }

    override fun injectResource(random: Boolean, assets: List<String>?) {
        super.injectResource(random, assets)
        // Takes the first non-blank entry that contains a slash as a file path for the flash
        // image. With no such entry the path becomes null and the mipmap is used.
        flashResourcePath = (assets ?: emptyList()).filterNotNull()
            .firstOrNull { !it.isBlank() && it.contains("/") }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Texture deletion needs the GL context, so this relies on onDestroy running on the GL
        // thread.
        if (flashTextureId != -1) {
            GLES20.glDeleteTextures(1, intArrayOf(flashTextureId), 0)
            flashTextureId = -1
        }
        flashBitmap?.recycle()
        flashBitmap = null
    }

    private var flashResourcePath: String? = null

    private fun loadFlashTexture() {
        // Deferred with runOnDraw because creating a texture needs a current GL context, which
        // exists on the draw thread.
        runOnDraw {
            try {
                // A file path from injected resources wins over the bundled mipmap
                flashResourcePath?.takeIf { !it.isBlank() }?.let { path ->
                    android.graphics.BitmapFactory.decodeFile(path)?.let { bmp ->
                        android.util.Log.d(TAG, "loadFlashTexture file: ${bmp.width}x${bmp.height}")
                        initFlashTexture(bmp)
                        // Returning here skips the mipmap fallback. If decodeFile yields null,
                        // control falls through to the resource lookup.
                        return@runOnDraw
                    }
                }

                val resId = GpuContext.instance.context.resources.getIdentifier(
                    flashResourceName, "mipmap", GpuContext.instance.context.packageName
                )
                // getIdentifier returns 0 when no mipmap has that name; then no texture is made
                // and drawFlashEffects skips every sprite.
                if (resId != 0) {
                    android.graphics.BitmapFactory.decodeResource(GpuContext.instance.context.resources, resId)?.let { bmp ->
                        android.util.Log.d(TAG, "loadFlashTexture: ${bmp.width}x${bmp.height}")
                        initFlashTexture(bmp)
                    }
                }
            } catch (e: Exception) {
                android.util.Log.e(TAG, "loadFlashTexture error", e)
            }
        }
    }

    /**
     * Replaces any earlier texture so repeated loads do not leak GL textures. The bitmap is kept
     * (not recycled on upload) and is recycled in onDestroy.
     */
    private fun initFlashTexture(bitmap: android.graphics.Bitmap) {
        this.flashBitmap = bitmap
        if (flashTextureId != -1) {
            GLES20.glDeleteTextures(1, intArrayOf(flashTextureId), 0)
        }
        flashTextureId = OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE, false)
    }

    /**
     * Can be called from outside the GL thread. The list is replaced whole under the lock, so a
     * draw sees either the old or the new set, never a mix.
     */
    fun updateFlashPoints(points: List<Triple<Float, Float, Float>>) {
        synchronized(flashPointsLock) {
            flashPoints = points.map { FlashPoint(it.first, it.second, it.third.coerceIn(0f, 1f)) }
        }
    }

    fun clearFlashPoints() {
        synchronized(flashPointsLock) {
            flashPoints = emptyList()
        }
    }

    private var isDebugLogged = false

    /**
     * Reads the just-drawn output back to memory and picks highlight points from it. It must run
     * after the base pass has drawn into the currently bound framebuffer, because that is what
     * glReadPixels reads.
     */
    private fun detectBrightPixels(bufferWidth: Int, bufferHeight: Int, isPreview: Boolean = true) {
        if (bufferWidth <= 0 || bufferHeight <= 0) {
            android.util.Log.w(TAG, "detectBrightPixels: invalid size ${bufferWidth}x${bufferHeight}")
            return
        }
        
        if (isPreview) {
            val now = System.currentTimeMillis()
            // Preview calls are throttled to one per 100 ms; capture calls always run.
            if (now - lastDetectTime < detectInterval) return
            lastDetectTime = now
        }
        
        if (bufferWidth <= 0 || bufferHeight <= 0) {
            return
        }
        
        try {
            // Drains stale GL errors so the check after glReadPixels reflects only that call.
            while (GLES20.glGetError() != 0) {}
            
            val bufferSize = bufferWidth * bufferHeight * 4
            val buffer = ByteBuffer.allocateDirect(bufferSize)
            buffer.order(ByteOrder.nativeOrder())
            
            // Waits for pending rendering so the readback holds the finished frame.
            GLES20.glFinish()
            GLES20.glReadPixels(0, 0, bufferWidth, bufferHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer)
            val err = GLES20.glGetError()
            if (err != 0) {
                android.util.Log.e(TAG, "glReadPixels error: $err")
                return
            }
            
            val pixels = ByteArray(bufferSize)
            buffer.get(pixels)
            
            val candidates = ArrayList<PointX>()
            // The sampling stride grows with image size: a 1080-wide frame gives 1080/180 = 6, and
            // a 720-wide one gives 4 (the floor). border is then 18 or 12, so every neighbour read
            // at distance border stays inside the buffer.
            val step = (minOf(bufferWidth, bufferHeight) / 180).coerceIn(4, 8)
            val border = maxOf(step * 3, 12)
            val threshold = mappedKiraThreshold()

            for (y in border until bufferHeight - border step step) {
                for (x in border until bufferWidth - border step step) {
                    val luma = readLuma(pixels, bufferWidth, x, y)
                    if (luma < threshold) continue

                    val neighbors = readNeighborStats(pixels, bufferWidth, x, y, border)
                    val localContrast = luma - neighbors.average
                    // The pixel must be within 0.015 of the brightest of its eight neighbours.
                    val isLocalPeak = luma >= neighbors.max - 0.015f
                    val isStrongHighlight = luma >= STRONG_HIGHLIGHT_LUMA && localContrast >= STRONG_HIGHLIGHT_CONTRAST

                    // Score favours contrast over raw brightness. For example, luma 0.9 with
                    // neighbour average 0.6 scores 0.9*0.65 + 0.3*1.35 = 0.99.
                    if (isLocalPeak && (localContrast >= LOCAL_PEAK_CONTRAST || isStrongHighlight)) {
                        // Readback rows are bottom-up, so flip y into top-down coordinates
                        candidates.add(PointX(x, bufferHeight - 1 - y, luma, luma * 0.65f + maxOf(localContrast, 0f) * 1.35f))
                    }
                }
            }
            
            if (!isDebugLogged && !isPreview) {
                android.util.Log.d(TAG, "detectBrightPixels (capture): found ${candidates.size} raw points, threshold=$threshold")
                isDebugLogged = true
            }
            
            val selected = filterBrightestPoints(candidates, bufferWidth, bufferHeight)
            // No survivors clears the previous points, so stale sprites are not drawn over a frame
            // without highlights.
            if (selected.isEmpty()) {
                clearFlashPoints()
                return
            }

            // The candidate's luma becomes the point's intensity.
            updateFlashPoints(selected.map { Triple(it.x.toFloat(), it.y.toFloat(), it.value) })

            if (!isPreview) {
                android.util.Log.d(TAG, "detectBrightPixels (capture): final ${selected.size} points")
            }
        } catch (e: Exception) {
            android.util.Log.e(TAG, "detectBrightPixels error", e)
        }
    }

    /**
     * A higher brightnessThreshold lowers the luma cutoff: the result runs from 0.9 (setting 0) to
     * 0.5 (setting 1), and the default 0.56 gives 1 - 0.324 = 0.676.
     */
    private fun mappedKiraThreshold(): Float = 1f - lerp(0.10f, 0.50f, brightnessThreshold.coerceIn(0f, 1f))

    /**
     * Maps starScale to 0..0.5; the default 0.34 gives 0.17.
     */
    private fun mappedStarScale(): Float = lerp(0f, 0.5f, starScale.coerceIn(0f, 1f))

    /**
     * pixels is tightly packed RGBA with 4 bytes per pixel. Bytes are masked with 0xFF because
     * Kotlin bytes are signed.
     */
    private fun readLuma(pixels: ByteArray, bufferWidth: Int, x: Int, y: Int): Float {
        val idx = (y * bufferWidth + x) * 4
        if (idx + 2 >= pixels.size) return 0f
        val r = pixels[idx].toInt() and 0xFF
        val g = pixels[idx + 1].toInt() and 0xFF
        val b = pixels[idx + 2].toInt() and 0xFF
        return (r * 0.299f + g * 0.587f + b * 0.114f) / 255f
    }

    private fun readNeighborStats(pixels: ByteArray, bufferWidth: Int, x: Int, y: Int, radius: Int): NeighborStats {
        var total = 0f
        var max = 0f
        var count = 0
        // Stepping by radius over -radius..radius visits -radius, 0 and radius, so with the centre
        // skipped this samples exactly eight points on a square ring.
        for (oy in -radius..radius step radius) {
            for (ox in -radius..radius step radius) {
                if (ox == 0 && oy == 0) continue
                val luma = readLuma(pixels, bufferWidth, x + ox, y + oy)
                total += luma
                max = maxOf(max, luma)
                count += 1
            }
        }
        return NeighborStats(if (count > 0) total / count else 0f, max)
    }

    private fun filterBrightestPoints(points: List<PointX>, bufferWidth: Int, bufferHeight: Int): List<PointX> {
        if (points.isEmpty()) return emptyList()

        // Keep only the best-scoring candidate per grid cell
        val cellW = max(1, bufferWidth / GRID_DIVISIONS)
        val cellH = max(1, bufferHeight / GRID_DIVISIONS)
        val bucket = LinkedHashMap<Int, PointX>()

        for (point in points) {
            val col = (point.x / cellW).coerceIn(0, GRID_DIVISIONS - 1)
            val row = (point.y / cellH).coerceIn(0, GRID_DIVISIONS - 1)
            val key = row * GRID_DIVISIONS + col
            val current = bucket[key]
            if (current == null || point.score > current.score) {
                bucket[key] = point
            }
        }

        // Greedy spacing: the highest score is taken first, and a later point is kept only if it
        // lies at least minDistance from every point already kept.
        val sorted = bucket.values.sortedByDescending { it.score }
        val result = ArrayList<PointX>()
        val distance = min(bufferWidth, bufferHeight).toFloat()
        // More quantity means wider spacing and so fewer stars. With min side 1080 and quantity
        // 0.3, minDistance = 1080 * 0.168 = 181.44 pixels.
        val minDistance = distance * (0.12f + starQuantity.coerceIn(0f, 1f) * 0.16f)
        val minDistanceSq = minDistance * minDistance

        for (candidate in sorted) {
            val tooClose = result.any { existing ->
                val dx = existing.x - candidate.x
                val dy = existing.y - candidate.y
                dx * dx + dy * dy < minDistanceSq
            }
            if (!tooClose) {
                result.add(candidate)
            }
            // Stops at 10 points even if more candidates would satisfy the spacing.
            if (result.size >= MAX_FLASH_POINTS) break
        }

        return result
    }

    private fun lerp(min: Float, max: Float, ratio: Float): Float = min + (max - min) * ratio

    /**
     * value is the raw luma and score is the ranking key used for grid and spacing selection.
     */
    data class PointX(val x: Int, val y: Int, val value: Float, val score: Float)

    data class NeighborStats(val average: Float, val max: Float)

    private fun drawFlashEffects(bufferWidth: Int, bufferHeight: Int) {
        if (flashTextureId == -1) {
            android.util.Log.w(TAG, "drawFlashEffects: texture not loaded")
            return
        }
        
        /**
         * Copies the list under the lock so drawing does not hold it.
         */
        val points = synchronized(flashPointsLock) { flashPoints.toList() }
        if (points.isEmpty()) {
            return
        }
        
        if (bufferWidth <= 0 || bufferHeight <= 0) {
            android.util.Log.w(TAG, "drawFlashEffects: invalid size ${bufferWidth}x${bufferHeight}")
            return
        }
        
        val prevProgram = IntArray(1)
        GLES20.glGetIntegerv(GLES20.GL_CURRENT_PROGRAM, prevProgram, 0)
        /**
         * Blend enable and the current program are saved so the pipeline state after this pass
         * matches what the caller had for those two settings.
         */
        val blendWasEnabled = GLES20.glIsEnabled(GLES20.GL_BLEND)
        GLES20.glEnable(GLES20.GL_BLEND)
        /**
         * Additive blending with source alpha: sprites only brighten the frame, weighted by the
         * shader's luma-derived alpha.
         */
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE)
        GLES20.glUseProgram(program)
        
        for (point in points) {
            drawFlashSprite(point, bufferWidth, bufferHeight)
        }
        
        if (!blendWasEnabled) {
            GLES20.glDisable(GLES20.GL_BLEND)
        }
        GLES20.glUseProgram(prevProgram[0])
        
        android.util.Log.d(TAG, "drawFlashEffects: drew ${points.size} points")
    }

    private fun drawFlashSprite(point: FlashPoint, bufferWidth: Int, bufferHeight: Int) {
        // Converts top-down pixel coordinates to normalised device coordinates, flipping y because
        // NDC y points up.
        val ndcX = (point.x / bufferWidth.toFloat()) * 2f - 1f
        val ndcY = 1f - (point.y / bufferHeight.toFloat()) * 2f

        // Stars never go below a scale of 0.08 even when starScale is 0.
        val baseScale = mappedStarScale().let { if (it < 0.08f) 0.08f else it }
        // Example: scale 0.17, intensity 0.9 and min side 1080 give 0.17/0.30 * 0.9 * 324 = 165.24
        // pixels, inside the clamp range of 75.6 to 259.2.
        val spriteSize = baseScale / 0.30f * (point.intensity * (min(bufferWidth, bufferHeight) * 0.30f))
        val minSize = min(bufferWidth, bufferHeight) * 0.07f
        val maxSize = min(bufferWidth, bufferHeight) * 0.24f
        val clampedSize = spriteSize.coerceIn(minSize, maxSize)
        val half = clampedSize / 2f

        val cosA = kotlin.math.cos(starAngle.toDouble()).toFloat()
        val sinA = kotlin.math.sin(starAngle.toDouble()).toFloat()
        // Rotates a pixel-space corner offset by starAngle and converts it to NDC around the sprite centre
        fun vertexOffset(dx: Float, dy: Float): FloatArray {
            val rx = dx * cosA - dy * sinA
            val ry = dx * sinA + dy * cosA
            return floatArrayOf(ndcX + rx * 2f / bufferWidth, ndcY - ry * 2f / bufferHeight)
        }
        // Corner order left-down, right-down, left-up, right-up matches flashTextureBuffer and
        // forms a quad as a triangle strip.
        val v0 = vertexOffset(-half, half)
        val v1 = vertexOffset(half, half)
        val v2 = vertexOffset(-half, -half)
        val v3 = vertexOffset(half, -half)

        val vertices = floatArrayOf(
            v0[0], v0[1],
            v1[0], v1[1],
            v2[0], v2[1],
            v3[0], v3[1]
        )

        vertexBuffer.clear()
        vertexBuffer.put(vertices)
        vertexBuffer.position(0)

        if (glAttribPosition >= 0) {
            GLES20.glEnableVertexAttribArray(glAttribPosition)
            // Only x and y are supplied; OpenGL fills the attribute's z with 0 and w with 1.
            GLES20.glVertexAttribPointer(glAttribPosition, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer)
        }

        if (glAttribTextureCoordinate >= 0) {
            GLES20.glEnableVertexAttribArray(glAttribTextureCoordinate)
            flashTextureBuffer.position(0)
            GLES20.glVertexAttribPointer(glAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, flashTextureBuffer)
        }

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, flashTextureId)
        GLES20.glUniform1i(glUniformTexture, 0)
        if (flashOpacityLoc >= 0) {
            GLES20.glUniform1f(flashOpacityLoc, 1f)
        }
        // Identity matrices are used because the corners are already in NDC and the texture
        // coordinates need no transform.
        if (mvpMatrixLoc >= 0) {
            val mvp = FloatArray(16)
            Matrix.setIdentityM(mvp, 0)
            GLES20.glUniformMatrix4fv(mvpMatrixLoc, 1, false, mvp, 0)
        }
        if (texMatrixLoc >= 0) {
            val mTex = FloatArray(16)
            Matrix.setIdentityM(mTex, 0)
            GLES20.glUniformMatrix4fv(texMatrixLoc, 1, false, mTex, 0)
        }

        // Set around the draw call so any onDrawArraysPre invoked meanwhile also sees sprite mode.
        drawingFlashSprite = true
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        drawingFlashSprite = false

        if (glAttribPosition >= 0) {
            GLES20.glDisableVertexAttribArray(glAttribPosition)
        }
        if (glAttribTextureCoordinate >= 0) {
            GLES20.glDisableVertexAttribArray(glAttribTextureCoordinate)
        }
    }

    override fun onDrawArraysPre() {
        super.onDrawArraysPre()
        // flashOpacity >= 0.5 switches the shader to luma-keyed alpha for sprite passes
        if (flashOpacityLoc >= 0) {
            // Only the normal pass gets 0 here; sprite passes already set 1 in drawFlashSprite.
            GLES20.glUniform1f(flashOpacityLoc, if (drawingFlashSprite) 1f else 0f)
        }
    }
    
    /**
     * Single-pass path: detection runs on every draw without throttling (isPreview false), then
     * sprites are drawn over the output just rendered.
     */
    override fun onDraw(textureId: Int, cubeBuffer: FloatBuffer, textureBuffer: FloatBuffer, texture2Buffer: FloatBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer, texture2Buffer)
        
        val bufWidth = getOutputWidth()
        val bufHeight = getOutputHeight()
        if (bufWidth <= 0 || bufHeight <= 0) {
            android.util.Log.w(TAG, "onDraw: invalid size ${bufWidth}x${bufHeight}")
            return
        }
        
        // Resets so the capture log in detectBrightPixels can print once for this frame.
        isDebugLogged = false
        detectBrightPixels(bufWidth, bufHeight, false)
        
        drawFlashEffects(bufWidth, bufHeight)
    }

    override fun onDraw(
        textureId: Int,
        cubeBuffer: FloatBuffer,
        textureBuffer: FloatBuffer,
        texture2Buffer: FloatBuffer?,
        frameBuffers: IntArray?,
        frameBufferTextures: IntArray?,
        index: Int
    ) {
        super.onDraw(textureId, cubeBuffer, textureBuffer, texture2Buffer, frameBuffers, frameBufferTextures, index)

        // In a frame-buffer chain, only the last index does detection and sprites, so earlier
        // passes stay unchanged.
        if (frameBuffers != null && index < frameBuffers.size - 1) return

        val bufWidth = getOutputWidth()
        val bufHeight = getOutputHeight()

        // Non-null frame buffers are treated as capture and detect every time. Without them,
        // detection runs only on every sixth frame and is also subject to the 100 ms preview
        // throttle.
        if (frameBuffers != null) {
            isDebugLogged = false
            detectBrightPixels(bufWidth, bufHeight, isPreview = false)
        } else {
            frameCount++
            if (frameCount % detectFrameInterval == 0) {
                detectBrightPixels(bufWidth, bufHeight, isPreview = true)
            }
        }

        // Draws every frame, using the most recent points even on frames that skip detection.
        drawFlashEffects(bufWidth, bufHeight)
    }
}
