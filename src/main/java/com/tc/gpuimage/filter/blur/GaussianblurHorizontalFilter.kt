/*
 * Horizontal half of a separable Gaussian blur. The vertex shader transforms positions by
 * uMVPMatrix and texture coordinates by uTexMatrix, and the fragment shader from assets blurs
 * along x. onInit looks up four uniform locations once, onDrawArraysPre uploads the stored values
 * before every draw, and injectParams changes those values.
 */
package com.tc.gpuimage.filter.blur

import android.opengl.GLES20


import com.tc.gpuimage.GpuContext
import com.tc.gpuimage.getShaderFromAssets

import java.nio.FloatBuffer

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter


class GaussianblurHorizontalFilter : GPUImageFilter(
    "attribute vec4 position;\nuniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}",
    GpuContext.getShaderFromAssets("glsl/xt/xt_filter_gaussian_horizantol_fs.glsl")
) {

    private var iResolutionLoc = -1

    /**
     * These defaults hold until injectParams overrides them: intensity 2.0, radius 8, resetAlpha
     * off.
     */
    private var intensity = 2.0f
    private var intensityLoc = -1

    private var blurRadius = 8
    private var blurRadiusLoc = -1

    private var resetAlpha = false
    private var resetAlphaLoc = -1

    override fun onInit() {
        super.onInit()

        iResolutionLoc = GLES20.glGetUniformLocation(program, "iResolution")

        intensityLoc = GLES20.glGetUniformLocation(program, "intensity")

        blurRadiusLoc = GLES20.glGetUniformLocation(program, "blurRadius")

        resetAlphaLoc = GLES20.glGetUniformLocation(program, "resetAlpha")

    }

    /**
     * This is the four-argument hook; values injected at any time take effect on the next draw.
     */
    override fun onDrawArraysPre(textureId: Int, cubeBuffer: FloatBuffer, textureBuffer: FloatBuffer, texture2buffer: FloatBuffer) {
        super.onDrawArraysPre(textureId, cubeBuffer, textureBuffer, texture2buffer)
        GLES20.glUniform1f(intensityLoc,intensity)

        GLES20.glUniform1i(blurRadiusLoc, blurRadius)

        // GLSL receives the flag as an int: 1 when true, 0 otherwise.
        GLES20.glUniform1i(resetAlphaLoc,if(resetAlpha) 1 else 0)

        // One vec2 is taken from the current output size; for example, 1080x1920 becomes (1080.0,
        // 1920.0).
        GLES20.glUniform2fv(
            iResolutionLoc,
            1,
            floatArrayOf(
                outputWidth.toFloat(),
                outputHeight.toFloat()
            ),
            0
        )
    }

    override fun injectParams(params: Map<String, Any>?) {
        super.injectParams(params)
        // Each key is read through toString and then parsed, and missing or unparsable values keep
        // the current setting; for example, "12" sets a radius of 12, while "12.5" leaves it
        // unchanged.
        params?.get("intensity")?.toString()?.let {
            it.toFloatOrNull()?.let {
                intensity=it.toFloat()
            }
        }
        params?.get("blurRadius")?.toString()?.let {
            it.toIntOrNull()?.let {
                blurRadius=it.toInt()
            }
        }
        // Unlike the numbers, any present value here overwrites the flag: toBoolean is true only
        // for "true" ignoring case, so "yes" turns it off.
        params?.get("resetAlpha")?.toString()?.let {
            resetAlpha=it.toBoolean()
        }
    }

}
