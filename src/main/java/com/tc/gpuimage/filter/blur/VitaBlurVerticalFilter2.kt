/*
 * Serves as the second pass in VitaBlurConcatFilter2, drawing the output of the horizontal pass
 * with its own asset shader. Uniform locations are fetched in onInit and filled in onDrawArraysPre
 * with intensity, blurRadius, a weight sum worked out from blurRadius on each draw, and the output
 * size, so onInit must come first.
 */
package com.tc.gpuimage.filter.blur

import android.opengl.GLES20


import com.tc.gpuimage.GpuContext
import com.tc.gpuimage.getShaderFromAssets

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

import kotlin.math.exp
import kotlin.math.sqrt


class VitaBlurVerticalFilter2 :
    GPUImageFilter(
        "attribute vec4 position;\nuniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}",
        GpuContext.getShaderFromAssets("glsl/blur/vita_gaussian_v_fs1.glsl")
    ) {

    private var iResolutionLoc: Int = -1
    private var intensityLoc: Int = -1
    private var blurRadiusLoc: Int = -1
    private var sumWeightLoc: Int = -1
    var intensity: Float = 2f
    /**
     * Higher values widen the kernel, since sigma is a third of this value: 6 gives sigma 2.
     */
    var blurRadius: Int = 8

    override fun injectParams(params: Map<String, *>?) {
        super.injectParams(params)
        params?.get("intensity")?.toString()?.let { it.toFloatOrNull() }?.apply { intensity = this }
        // blurRadius may arrive as text like "8.0", so it is read as a decimal and truncated;
        // intensity is parsed through toFloatOrNull.
        params?.get("blurRadius")?.toString()?.toDoubleOrNull()?.toInt()?.apply { blurRadius = this }
    }

    override fun onDrawArraysPre() {
        super.onDrawArraysPre()
        GLES20.glUniform1f(intensityLoc, intensity)
        GLES20.glUniform1i(blurRadiusLoc, blurRadius)
        // The sum follows blurRadius at draw time, so it always matches the radius uploaded just
        // above.
        GLES20.glUniform1f(sumWeightLoc, calculateSumWeight())
        GLES20.glUniform2fv(
            iResolutionLoc, 1, floatArrayOf(
                outputWidth.toFloat(),
                outputHeight.toFloat()
            ), 0
        )
    }

    override fun onInit() {
        super.onInit()
        iResolutionLoc = GLES20.glGetUniformLocation(program, "iResolution")
        intensityLoc = GLES20.glGetUniformLocation(program, "intensity")
        blurRadiusLoc = GLES20.glGetUniformLocation(program, "blurRadius")
        sumWeightLoc = GLES20.glGetUniformLocation(program, "sumWeight")
    }

    /**
     * Sums the Gaussian weights for offsets up to blurRadius - 1, counting offset 0 once and every
     * other offset twice, once for each side. With blurRadius 6 and sigma 2, div ≈ 0.1995 and
     * offset 1 weighs about 0.1760, contributing 0.3521 in total.
     */
    private fun calculateSumWeight(): Float {
        var sumWeight = 0f
        // A zero or negative radius returns 0 at once, before sigma could be zero.
        if (blurRadius < 1) return sumWeight
        val sigma = blurRadius / 3f
        for (r in 0 until blurRadius) {
            val div = 1.0 / sqrt(2 * Math.PI * sigma * sigma)
            val weight =
                (div * exp((-(r * r) / (2 * sigma * sigma)).toDouble())).toFloat()
            sumWeight += weight
            if (r != 0) {
                sumWeight += weight
            }
        }
        return sumWeight
    }
}
