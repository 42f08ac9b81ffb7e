/*
 * Applies a motion blur with a fragment shader loaded from assets, while the vertex shader
 * transforms positions by uMVPMatrix and texture coordinates by uTexMatrix. onInit looks up four
 * uniform locations in the program the base class has just built, and onDrawArraysPre uploads
 * angle, radius, strength and output size before each draw, so onInit has to run before any draw.
 * Settings come in through injectParams and are carried over to clones by copy.
 */
package com.tc.gpuimage.filter.blur

import android.opengl.GLES20


import com.tc.gpuimage.GpuContext
import com.tc.gpuimage.getShaderFromAssets

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter


class MotionBlurFilter :
    GPUImageFilter(
        "attribute vec4 position;\nuniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}",
        GpuContext.getShaderFromAssets("glsl/blur/motion_blur_fs.glsl")
    ) {

    /**
     * Multiplied by π before upload, so 0.5 is sent as about 1.571 and 1 as about 3.142.
     */
    var angle: Float = 0.toFloat()
    /**
     * Scaled in onDrawArraysPre by 10 and by output height over 1080: 0.5 at height 1080 sends 5,
     * and at height 540 sends 2.5.
     */
    var radius: Float = 0.5f
    var strength: Float = 0f

    /**
     * Stays -1 until onInit, and GL ignores uniform uploads to location -1.
     */
    private var sizeLocation: Int = -1
    private var angleLocation: Int = -1
    private var radiusLocation: Int = -1
    private var strengthLocation: Int = -1

    /**
     * Gives null for a null map or a missing key; otherwise the value goes through toString()
     * first, so both numbers and numeric strings reach toFloatOrNull.
     */
    private fun Map<String, *>?.floatValue(key: String): Float? {
        return if (this == null)
            null
        else get(key)?.toString()?.let { it.toFloatOrNull() }
    }

    override fun copy(): GPUImageFilter {
        val filter = super.copy()
        // super.copy may yield a filter of another type, in which case the three settings are not
        // copied.
        if (filter is MotionBlurFilter) {
            filter.angle = angle
            filter.radius = radius
            filter.strength = strength
        }
        return filter
    }

    override fun injectParams(params: Map<String, *>?) {
        super.injectParams(params)
        // A missing key or an unparsable value leaves the current setting unchanged.
        params.floatValue("angle")?.apply { angle = this }
        params.floatValue("radius")?.apply { radius = this }
        params.floatValue("strength")?.apply { strength = this }
    }

    override fun onDrawArraysPre() {
        super.onDrawArraysPre()
        // Sizes below 1 are raised to 1, so the shader never receives a zero width or height.
        val width = if (outputWidth < 1) 1f else outputWidth.toFloat()
        val height = if (outputHeight < 1) 1f else outputHeight.toFloat()
        val processedRadius = radius * 10f * height / 1080f
        GLES20.glUniform2fv(sizeLocation, 1, floatArrayOf(width, height), 0)
        GLES20.glUniform1f(angleLocation, angle * Math.PI.toFloat())
        GLES20.glUniform1f(radiusLocation, processedRadius)
        GLES20.glUniform1f(strengthLocation, strength)
    }

    override fun onInit() {
        super.onInit()
        sizeLocation = GLES20.glGetUniformLocation(program, "size")
        angleLocation = GLES20.glGetUniformLocation(program, "angle")
        radiusLocation = GLES20.glGetUniformLocation(program, "radius")
        strengthLocation = GLES20.glGetUniformLocation(program, "strength")
    }
}
