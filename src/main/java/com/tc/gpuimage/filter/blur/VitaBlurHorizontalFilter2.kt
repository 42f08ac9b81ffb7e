/*
 * Serves as the first pass of the two-pass blur in VitaBlurConcatFilter2, using a fragment shader
 * read from assets. onInit fetches four uniform locations. onDrawArraysPre then uploads intensity,
 * blurRadius, a sum of Gaussian weights recomputed from blurRadius on each draw, and the output
 * resolution. intensity and blurRadius are set through injectParams or by the wrapper's update
 * methods.
 */
package com.tc.gpuimage.filter.blur

import android.opengl.GLES20


import com.tc.gpuimage.GpuContext
import com.tc.gpuimage.getShaderFromAssets

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

import kotlin.math.exp
import kotlin.math.sqrt


class VitaBlurHorizontalFilter2 :
    GPUImageFilter(
        "attribute vec4 position;\nuniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}",
        GpuContext.getShaderFromAssets("glsl/blur/vita_gaussian_h_fs1.glsl")
    ) {

    private var iResolutionLoc: Int = -1
    private var intensityLoc: Int = -1
    private var blurRadiusLoc: Int = -1
    private var sumWeightLoc: Int = -1

    var intensity: Float = 2f

    /**
     * Also defines the kernel in calculateSumWeight: sigma is blurRadius / 3, and offsets 0 to
     * blurRadius - 1 are summed.
     */
    var blurRadius: Int = 8

    override fun injectParams(params: Map<String, *>?) {
        super.injectParams(params)
        params?.get("intensity")?.toString()?.let { it.toFloatOrNull() }?.apply { intensity = this }
        // Non-integer text such as "8.0" is parsed as a number and truncated, and unparsable text is
        // ignored, as intensity goes through toFloatOrNull.
        params?.get("blurRadius")?.toString()?.toDoubleOrNull()?.toInt()?.apply { blurRadius = this }
    }

    override fun onDrawArraysPre() {
        super.onDrawArraysPre()
        GLES20.glUniform1f(intensityLoc, intensity)
        GLES20.glUniform1i(blurRadiusLoc, blurRadius)
        // Recomputed on every draw, so a radius change takes effect on the next frame without any
        // other call.
        GLES20.glUniform1f(sumWeightLoc, calculateSumWeight())
        GLES20.glUniform2fv(
            iResolutionLoc, 1, floatArrayOf(
                outputWidth.toFloat(), outputHeight.toFloat()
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
     * Adds the Gaussian weight at offset 0 once and each other offset twice, once per side. For
     * example, blurRadius 3 gives sigma 1 and weights of 0.3989, 0.2420 and 0.0540, for a sum of
     * 0.3989 + 2·0.2420 + 2·0.0540 ≈ 0.991.
     */
    private fun calculateSumWeight(): Float {
        var sumWeight = 0f
        // A radius of 0 or below sends a sum of 0.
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
