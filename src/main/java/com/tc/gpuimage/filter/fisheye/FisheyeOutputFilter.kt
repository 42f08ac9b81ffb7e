/*
 * Renders the fisheye output pass as a three-input GPU filter that feeds a framing overlay bitmap
 * in as its second bitmap input. The overlay's size is recorded when it decodes and the output
 * size arrives on resize; whichever event comes second, once both are positive, createRotation
 * builds the third texture-coordinate buffer. That buffer scales the overlay to the output's
 * shorter side, keeps its aspect ratio and centres it. onInit loads a default overlay, and
 * injectParams may replace it and set intensity and opacity. Each draw binds the coordinates and
 * uploads the three uniforms.
 */
package com.tc.gpuimage.filter.fisheye

import android.graphics.BitmapFactory
import android.graphics.Point
import android.opengl.GLES20
import android.util.Pair
import com.tc.gpuimage.GpuContext
import com.tc.gpuimage.filter.GPUImageThreeInputFilter
import com.tc.gpuimage.util.rangeof
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.util.Rotation
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil

/**
 * The shader sources are read through GpuContext.instance.context when the object is constructed,
 * not later in onInit.
 */
class FisheyeOutputFilter : GPUImageThreeInputFilter(
    GPUImageFilter.loadShader("glsl/xt/fisheye/xt_filter_fisheye_output_vs.glsl", GpuContext.instance.context),
    GPUImageFilter.loadShader("glsl/xt/fisheye/xt_filter_fisheye_output_fs.glsl", GpuContext.instance.context)
) {

    /**
     * Stays null until createRotation runs; while it is null, onDrawArraysPre skips binding the
     * third coordinate attribute.
     */
    private var thirdTextureCoordinatesBuffer: FloatBuffer? = null

    private var resolutionLocation: Int = -1
    /**
     * Defaults to 1; updateIntensity clamps it to 0..4.5, while injectParams stores the parsed
     * value as is.
     */
    private var intensityValue = 1.0f
    private var intensityLocation: Int = -1

    var overlayOpacityValue = 1.0f
    private var overlayOpacityLocation = -1

    /**
     * Pixel size of the decoded overlay; while either side is 0, createRotation falls back to the
     * plain rotation table.
     */
    private val overlayDimensions = Point(0, 0)

    /**
     * Scales both sides by canvasH / h, so the returned height always equals canvasH; canvasW is
     * not read. Example: canvasH 1000, w 1500, h 1000 gives (1500, 1000).
     */
    private fun adjustToRectOuSideByHeight(
        canvasW: Float,
        canvasH: Float,
        w: Float,
        h: Float
    ): Pair<Float, Float> {
        //以高不变为基准，移动正方形使得长边长于画布长边
        val scale = canvasH / h
        val scaledWidth = scale * w
        val scaledHeight = scale * h
        return Pair(scaledWidth, scaledHeight)
    }

    /**
     * Scales both sides by canvasW / w, so the returned width always equals canvasW; canvasH is
     * not read. Example: canvasW 1000, w 1000, h 1500 gives (1000, 1500).
     */
    private fun adjustToRectOuSideByWidth(
        canvasW: Float,
        canvasH: Float,
        w: Float,
        h: Float
    ): Pair<Float, Float> {
        //以宽不变为基准，移动正方形使得其长边长于画布长边
        val scale = canvasW / w
        val scaledWidth = scale * w
        val scaledHeight = scale * h
        return Pair(scaledWidth, scaledHeight)
    }

    /**
     * The rotation and flip arguments matter only in the fallback branch, when the overlay or
     * output size is still unknown.
     */
    private fun createRotation(rotation: Rotation, flipHorizontal: Boolean, flipVertical: Boolean) {
        val array: FloatArray
        if (overlayDimensions.x > 0 && overlayDimensions.y > 0 && outputWidth > 0 && outputHeight > 0) {

            // The landscape branch passes the overlay's height as w and its width as h, so its
            // axes are exchanged relative to the portrait branch.
            val oldBoundsF: Pair<Float, Float> = if (outputWidth > outputHeight) {
                adjustToRectOuSideByHeight(
                    outputWidth.toFloat(),
                    outputHeight.toFloat(),
                    overlayDimensions.y.toFloat(),
                    overlayDimensions.x.toFloat()
                )
            } else {
                adjustToRectOuSideByWidth(
                    outputWidth.toFloat(),
                    outputHeight.toFloat(),
                    overlayDimensions.x.toFloat(),
                    overlayDimensions.y.toFloat()
                )
            }

            // One of the two ratios is always 1: in landscape the returned height equals
            // outputHeight, and in portrait the returned width equals outputWidth.
            val scaleX = outputWidth.toFloat() / oldBoundsF.first
            val scaleY = outputHeight.toFloat() / oldBoundsF.second
            if (outputWidth > outputHeight) {
                // Subtracting half the overshoot from both ends centres the range on 0.5, giving
                // -(s-1)/2 to (s+1)/2. Example: output 2000x1000 and overlay 1000x1500 give bounds
                // (1500, 1000), scaleX 1.333 and a range of -0.167 to 1.167.
                val scaledHalfHeight = (scaleY - 1.0f) / 2.0f
                val scaledHalfWidth = (scaleX - 1.0f) / 2.0f

                // Each pair lists the vertically derived value first, so texture axes are
                // exchanged against the portrait layout.
                array = floatArrayOf(
                    scaleY - scaledHalfHeight, scaleX - scaledHalfWidth, scaleY - scaledHalfHeight, 0.0f - scaledHalfWidth,
                    0.0f - scaledHalfHeight, scaleX - scaledHalfWidth, 0.0f - scaledHalfHeight, 0.0f - scaledHalfWidth
                )
            } else {
                val scaledHalfWidth = (scaleX - 1.0f) / 2.0f
                val scaledHalfHeight = (scaleY - 1.0f) / 2.0f

                // A square output also takes this branch. Example: output 1000x1000 and overlay
                // 1000x1500 give scaleY 0.667 and a half of -0.167, so only the overlay's middle
                // 0.167..0.833 vertical band is sampled.
                array = floatArrayOf(
                    0.0f - scaledHalfWidth, scaleY - scaledHalfHeight, scaleX - scaledHalfWidth, scaleY - scaledHalfHeight,
                    0.0f - scaledHalfWidth, 0.0f - scaledHalfHeight, scaleX - scaledHalfWidth, 0.0f - scaledHalfHeight
                )
            }
        } else {
            array = TextureRotationUtil.getRotation(
                rotation,
                flipHorizontal,
                flipVertical
            )
        }
        // Direct native-order buffer at 4 bytes per float, rewound so GL reads from the first
        // pair.
        thirdTextureCoordinatesBuffer =
            ByteBuffer.allocateDirect(array.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
                .apply {
                    put(array)
                    position(0)
                }
    }

    override fun injectParams(map: Map<String, Any?>?) {
        super.injectParams(map)
        map?.let {
            // Values go through toString, so numbers and numeric strings both parse; anything
            // unparseable leaves the previous value.
            val intensityValueString = map["intensity"]?.toString()
            intensityValueString?.toFloatOrNull()?.let { intensityValue = it.toFloat() }

            map["overlayOpacity"]?.toString()?.toFloatOrNull()?.let { overlayOpacityValue = it.toFloat() }

            // 支持初始化时，直接配置参数，本地资源路径
            val assetsRoot = map["filter_config_local_root_path"]?.toString()

            // An empty path is skipped; a non-empty root is joined with "/", so root "a" and
            // resource "b.png" become "a/b.png".
            map["resource"]?.toString()?.let {
                if (it.isEmpty()) {
                    return@let
                }

                val injectedResourcePath = if (assetsRoot.isNullOrEmpty()) {
                    it
                } else {
                    assetsRoot + "/" + it
                }

                val bitmap = decodeInjectedResource(injectedResourcePath)
                setBitmap2Always(bitmap)
            }
        }
    }

    override fun onBitmap2Decoded(width: Int, height: Int) {
        super.onBitmap2Decoded(width, height)

        // Records the size before rebuilding, since createRotation reads overlayDimensions.
        overlayDimensions.set(width, height)

        if (overlayDimensions.x > 0 && overlayDimensions.y > 0 && outputWidth > 0 && outputHeight > 0) {
            createRotation(Rotation.NORMAL, false, false)
        }
    }

    override fun onDrawArraysPre(
        textureId: Int,
        cubeBuffer: FloatBuffer?,
        textureBuffer: FloatBuffer?,
        texture2Buffer: FloatBuffer
    ) {
        super.onDrawArraysPre(textureId, cubeBuffer, textureBuffer, texture2Buffer)

        // GL reads from the buffer's current position, so it is rewound before every bind.
        val buffer = thirdTextureCoordinatesBuffer
        if (buffer != null) {
            buffer.position(0)
            GLES20.glVertexAttribPointer(filterThirdTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, buffer)
            GLES20.glEnableVertexAttribArray(filterThirdTextureCoordinateAttribute)
        }
    }

    override fun onInit() {
        super.onInit()

        intensityLocation = GLES20.glGetUniformLocation(program, "intensity")
        resolutionLocation = GLES20.glGetUniformLocation(program, "iResolution")
        overlayOpacityLocation = GLES20.glGetUniformLocation(program, "overlayOpacity")
        // A missing asset yields a null stream instead of an exception, and that null is passed on
        // to decoding.
        val resIS = try {
            GpuContext.instance.context?.resources?.assets?.open("resource/fisheye_frame_1000x1500.png")
        } catch (_: IOException) {
            null
        }
        val bitmap = BitmapFactory.decodeStream(resIS)
        resIS?.close()

        setBitmap2Always(bitmap)
    }

    override fun onOutputSizeChanged(width: Int, height: Int) {
        super.onOutputSizeChanged(width, height)

        // Checks the new width and height, so a resize before the overlay has decoded leaves the
        // buffer unchanged.
        if (overlayDimensions.x > 0 && overlayDimensions.y > 0 && width > 0 && height > 0) {
            createRotation(Rotation.NORMAL, false, false)
        }
    }


    fun updateIntensity(value: Float) {
        // Whatever rangeof returns, coerceIn leaves the value within 0..4.5; it reaches the shader
        // at the next draw.
        intensityValue = rangeof(0.0f, 4.5f, value)
        intensityValue = intensityValue.coerceIn(0.0f, 4.5f)
    }

    override fun onDrawArraysPre() {
        super.onDrawArraysPre()

        GLES20.glUniform2f(resolutionLocation, outputWidth.toFloat(), outputHeight.toFloat())

        GLES20.glUniform1f(intensityLocation, intensityValue)

        GLES20.glUniform1f(overlayOpacityLocation, overlayOpacityValue)
    }
}
