/*
 * Applies a single-pass glow shader from assets whose only tunable uniform is strength, with a
 * default of 0.15. injectParams may change strength at any time and onInit resolves its location.
 * Each draw uploads the current value, and copy carries strength over to the new instance.
 */
package com.tc.gpuimage.filter.ccdz

import android.opengl.GLES20


import com.tc.gpuimage.GpuContext
import com.tc.gpuimage.getShaderFromAssets

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter


class GlowColorFilter() : GPUImageFilter(
    "attribute vec4 position;\nuniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}",
    GpuContext.getShaderFromAssets("glsl/grow/koloro_filter_glow2_fs.glsl")) {
    var strength = 0.15f
    private var strengthLocation = -1

    override fun onDrawArraysPre() {
        super.onDrawArraysPre()
        GLES20.glUniform1f(strengthLocation, strength)
    }

    override fun injectParams(params: Map<String, Any>?) {
        super.injectParams(params)
        // A value such as "0.3" sets 0.3, while text that is not a number leaves the current
        // strength unchanged.
        params?.get("strength")?.toString()?.let { it.toFloatOrNull() }?.let {
            strength = it.toFloat()
        }
    }

    override fun onInit() {
        super.onInit()
        strengthLocation = GLES20.glGetUniformLocation(program, "strength")
    }

    override fun copy(): GPUImageFilter {
        return super.copy().also {
            val filter = it as? GlowColorFilter
            filter?.strength = strength
        }
    }
}
