/*
 * Runs a glow-blur pass with a fragment shader from assets and an inline vertex shader that maps
 * positions by uMVPMatrix and texture coordinates by uTexMatrix. The stride is set by injectParams
 * or by direct assignment. onInit must run before drawing so the uniform locations are valid, and
 * each draw uploads the stride, scaled to the output width, together with the output size.
 */
package com.tc.gpuimage.filter.ccdz

import android.opengl.GLES20


import com.tc.gpuimage.GpuContext
import com.tc.gpuimage.getShaderFromAssets

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter


class GlowBlurHorizontalFilter() : GPUImageFilter(
    "attribute vec4 position;\nuniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}",
    GpuContext.getShaderFromAssets("glsl/grow/koloro_blur_h_fs_zxy_11_2.glsl")) {
    private var iResulutionLocation = -1
    private var strideLocation = -1
    var stride = 2.0f

    /**
     * For a 540px wide output and a stride of 2, the shader gets 540 / 1080 * 2 = 1.0.
     */
    override fun onDrawArraysPre() {
        super.onDrawArraysPre()
        // Stride is scaled relative to a 1080px wide output.
        GLES20.glUniform1f(strideLocation, outputWidth / 1080.0f * stride)
        GLES20.glUniform2fv(iResulutionLocation, 1, floatArrayOf(outputWidth.toFloat(), outputHeight.toFloat()), 0)
    }

    override fun injectParams(params: Map<String, Any>?) {
        super.injectParams(params)
        params?.get("stride")?.toString()?.let { it.toFloatOrNull() }?.let {
            stride = it.toFloat()
        }
    }

    override fun onInit() {
        super.onInit()
        iResulutionLocation = GLES20.glGetUniformLocation(program, "iResolution")
        strideLocation = GLES20.glGetUniformLocation(program, "stride")
    }

    override fun copy(): GPUImageFilter {
        return super.copy().also {
            val filter = it as? GlowBlurHorizontalFilter
            filter?.stride = stride
        }
    }
}
