/*
 * Blends a scratch material, which is the second input, over the image with a shader driven by six
 * float uniforms and a material texel size. injectParams overrides the defaults. onBitmapDecoded
 * replaces the texel size, which assumes a 1080×1920 material, with 1/width and 1/height of the
 * decoded bitmap. onInit looks up every uniform location, and onDrawArraysPre uploads all values
 * on each draw. copy carries the tuning values and the texel size to the new filter.
 */
package com.tc.gpuimage.filter.blend

import android.opengl.GLES20


import com.tc.gpuimage.GpuContext
import com.tc.gpuimage.getShaderFromAssets

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter

class ClassicMScratchBlendFilter :
    GPUImageTwoInputFilter(GpuContext.getShaderFromAssets("glsl/classicm_scratch_blend_fs.glsl")) {

    /**
     * Defaults used until injectParams supplies values, and passed to the shader unchanged.
     */
    var opacity: Float = 0.82f
    var baseline: Float = 0.407f
    var contrast: Float = 4.8f
    var threshold: Float = 0.045f
    var highlightStrength: Float = 0.42f
    var shadowStrength: Float = 0.16f

    /**
     * Each location stays -1 until onInit, and GL ignores writes to -1.
     */
    private var opacityLocation = -1
    private var baselineLocation = -1
    private var contrastLocation = -1
    private var thresholdLocation = -1
    private var highlightStrengthLocation = -1
    private var shadowStrengthLocation = -1
    private var materialTexelSizeLocation = -1
    /**
     * Defaults to one texel of a 1080×1920 image, about 0.000926 by 0.000521 in texture
     * coordinates.
     */
    private var materialTexelWidth = 1f / 1080f
    private var materialTexelHeight = 1f / 1920f

    /**
     * Returns the first listed key whose value parses as a float. Unparsable values are skipped,
     * and a null map gives null.
     */
    private fun floatValue(params: Map<String, Any?>?, vararg keys: String): Float? {
        if (params == null) return null
        for (key in keys) {
            params[key]?.toString()?.toFloatOrNull()?.let { return it }
        }
        return null
    }

    override fun copy(): GPUImageFilter {
        return super.copy().apply {
            if (this is ClassicMScratchBlendFilter) {
                opacity = this@ClassicMScratchBlendFilter.opacity
                baseline = this@ClassicMScratchBlendFilter.baseline
                contrast = this@ClassicMScratchBlendFilter.contrast
                threshold = this@ClassicMScratchBlendFilter.threshold
                highlightStrength = this@ClassicMScratchBlendFilter.highlightStrength
                shadowStrength = this@ClassicMScratchBlendFilter.shadowStrength
                materialTexelWidth = this@ClassicMScratchBlendFilter.materialTexelWidth
                materialTexelHeight = this@ClassicMScratchBlendFilter.materialTexelHeight
            }
        }
    }

    override fun injectParams(map: Map<String, Any?>?) {
        super.injectParams(map)
        floatValue(map, "opacity")?.let { opacity = it }
        floatValue(map, "baseline")?.let { baseline = it }
        floatValue(map, "contrast")?.let { contrast = it }
        floatValue(map, "threshold")?.let { threshold = it }
        // The snake_case key is checked first, so {"highlight_strength": "0.5",
        // "highlightStrength": "0.9"} gives 0.5.
        floatValue(map, "highlight_strength", "highlightStrength")?.let {
            highlightStrength = it
        }
        floatValue(map, "shadow_strength", "shadowStrength")?.let {
            shadowStrength = it
        }
    }

    override fun onBitmapDecoded(width: Int, height: Int) {
        // A zero or negative size keeps the previous texel size. For example, 2048×1024 gives
        // about 0.000488 by 0.000977.
        if (width > 0 && height > 0) {
            materialTexelWidth = 1f / width.toFloat()
            materialTexelHeight = 1f / height.toFloat()
        }
    }

    override fun onDrawArraysPre() {
        super.onDrawArraysPre()
        GLES20.glUniform1f(opacityLocation, opacity)
        GLES20.glUniform1f(baselineLocation, baseline)
        GLES20.glUniform1f(contrastLocation, contrast)
        GLES20.glUniform1f(thresholdLocation, threshold)
        GLES20.glUniform1f(highlightStrengthLocation, highlightStrength)
        GLES20.glUniform1f(shadowStrengthLocation, shadowStrength)
        // Sent as a vec2 pair of texel width and texel height.
        GLES20.glUniform2f(materialTexelSizeLocation, materialTexelWidth, materialTexelHeight)
    }

    override fun onInit() {
        super.onInit()
        // The names must match the shader's uniforms, and a missing one yields -1.
        opacityLocation = GLES20.glGetUniformLocation(program, "opacity")
        baselineLocation = GLES20.glGetUniformLocation(program, "baseline")
        contrastLocation = GLES20.glGetUniformLocation(program, "contrast")
        thresholdLocation = GLES20.glGetUniformLocation(program, "threshold")
        highlightStrengthLocation = GLES20.glGetUniformLocation(program, "highlightStrength")
        shadowStrengthLocation = GLES20.glGetUniformLocation(program, "shadowStrength")
        materialTexelSizeLocation = GLES20.glGetUniformLocation(program, "materialTexelSize")
    }
}
