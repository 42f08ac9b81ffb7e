/*
 * Blur and soft-focus filter whose vertex and fragment shaders are both read from assets. Six
 * float settings can be set by injectParams and carried to clones by copy. onInit looks up their
 * uniform locations, plus iResolution, once the program is built. onDrawArraysPre uploads them all
 * before each draw, together with the current image size.
 */
package com.tc.gpuimage.filter

import android.opengl.GLES20
import com.tc.gpuimage.GpuContext
import com.tc.gpuimage.getShaderFromAssets
import java.nio.FloatBuffer
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

/**
 * 高斯模糊和柔光滤镜
 */
class FastgaussBlurAndSoftFocusFilter : GPUImageFilter(
    GpuContext.getShaderFromAssets("glsl/commom_vs.glsl"),
    GpuContext.getShaderFromAssets("glsl/soft_focus_fastgauss_blur_fs.glsl")) {

    /**
     * Defaults are uBlur 1, uSoftBlur 0.11, saturation 1.1, and 0 for brightness, temperature and
     * tint; the shader receives these until injectParams or copy changes them.
     */
    private var uBlur = 1f
    private var uBlurLocation = -1
    /**
     * Location of the vec2 uniform iResolution; no value is stored for it, because it is filled
     * from imageWidth and imageHeight on each draw.
     */
    private var iResulutionLocation = -1

    private var uSoftBlur = 0.11f
    private var uSoftBlurLocation = -1
    private var uSoftBlurBrightness = 0f
    private var uSoftBlurBrightnessLocation = -1
    private var uSoftBlurSaturation = 1.1f
    private var uSoftBlurSaturationLocation = -1
    private var uSoftBlurTemperature = 0f
    private var uSoftBlurTemperatureLocation = -1
    private var uSoftBlurTint = 0f
    private var uSoftBlurTintLocation = -1


    /**
     * Copies the six settings; uniform locations are not copied here.
     */
    override fun copy(): GPUImageFilter {
        return super.copy().apply {
            if (this is FastgaussBlurAndSoftFocusFilter) {
                uBlur = this@FastgaussBlurAndSoftFocusFilter.uBlur
                uSoftBlur = this@FastgaussBlurAndSoftFocusFilter.uSoftBlur
                uSoftBlurBrightness = this@FastgaussBlurAndSoftFocusFilter.uSoftBlurBrightness
                uSoftBlurSaturation = this@FastgaussBlurAndSoftFocusFilter.uSoftBlurSaturation
                uSoftBlurTemperature = this@FastgaussBlurAndSoftFocusFilter.uSoftBlurTemperature
                uSoftBlurTint = this@FastgaussBlurAndSoftFocusFilter.uSoftBlurTint
            }
        }
    }

    /**
     * For example, {"uBlur": "2.5", "uSoftBlurTint": 1} sets uBlur to 2.5f and uSoftBlurTint to
     * 1.0f, and leaves the other four as they were.
     */
    override fun injectParams(params: Map<String, Any>?) {
        super.injectParams(params)
        // Each key is optional; a missing key or a null result from toFloatOrNull keeps the current value.
        uBlur = params?.get("uBlur")?.toString()?.let { it.toFloatOrNull() }?.toFloat() ?: uBlur
        uSoftBlur = params?.get("uSoftBlur")?.toString()?.let { it.toFloatOrNull() }?.toFloat() ?: uSoftBlur
        uSoftBlurBrightness = params?.get("uSoftBlurBrightness")?.toString()?.let { it.toFloatOrNull() }?.toFloat() ?: uSoftBlurBrightness
        uSoftBlurSaturation = params?.get("uSoftBlurSaturation")?.toString()?.let { it.toFloatOrNull() }?.toFloat() ?: uSoftBlurSaturation
        uSoftBlurTemperature = params?.get("uSoftBlurTemperature")?.toString()?.let { it.toFloatOrNull() }?.toFloat() ?: uSoftBlurTemperature
        uSoftBlurTint = params?.get("uSoftBlurTint")?.toString()?.let { it.toFloatOrNull() }?.toFloat() ?: uSoftBlurTint
    }

    override fun onDrawArraysPre() {
        super.onDrawArraysPre()
        GLES20.glUniform1f(uBlurLocation, uBlur)
        // The size is re-read on every draw, so a 1920x1080 image sends (1920.0, 1080.0), and a
        // new size takes effect on the next frame without re-running onInit.
        GLES20.glUniform2fv(iResulutionLocation, 1, FloatBuffer.wrap(floatArrayOf(imageWidth.toFloat(), imageHeight.toFloat())))
        GLES20.glUniform1f(uSoftBlurLocation, uSoftBlur)
        GLES20.glUniform1f(uSoftBlurBrightnessLocation, uSoftBlurBrightness)
        GLES20.glUniform1f(uSoftBlurSaturationLocation, uSoftBlurSaturation)
        GLES20.glUniform1f(uSoftBlurTemperatureLocation, uSoftBlurTemperature)
        GLES20.glUniform1f(uSoftBlurTintLocation, uSoftBlurTint)
    }

    /**
     * Must run after the program is linked; a name the shader does not have gives -1, and GL
     * ignores uploads to location -1.
     */
    override fun onInit() {
        super.onInit()
        uBlurLocation = GLES20.glGetUniformLocation(program, "uBlur")
        iResulutionLocation = GLES20.glGetUniformLocation(program, "iResolution")
        uSoftBlurLocation = GLES20.glGetUniformLocation(program, "uSoftBlur")
        uSoftBlurBrightnessLocation = GLES20.glGetUniformLocation(program, "uSoftBlurBrightness")
        uSoftBlurSaturationLocation = GLES20.glGetUniformLocation(program, "uSoftBlurSaturation")
        uSoftBlurTemperatureLocation = GLES20.glGetUniformLocation(program, "uSoftBlurTemperature")
        uSoftBlurTintLocation = GLES20.glGetUniformLocation(program, "uSoftBlurTint")
    }
}
