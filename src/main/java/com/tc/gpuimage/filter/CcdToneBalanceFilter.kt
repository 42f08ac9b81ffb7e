/*
 * Tone filter that passes six float settings to a fragment shader read from assets, using an
 * inline vertex shader that transforms positions by uMVPMatrix and texture coordinates by
 * uTexMatrix. Values arrive through injectParams or direct assignment, and copy carries them to
 * clones. onInit looks up each uniform location once the program exists, and onDrawArraysPre
 * uploads all six before every draw, so onInit must run before any drawing.
 */
package com.tc.gpuimage.filter

import android.opengl.GLES20
import com.tc.gpuimage.GpuContext
import com.tc.gpuimage.getShaderFromAssets
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

/**
 * 调整曝光、阴影、中间调、高光、色温和绿色偏移的色调滤镜
 */
class CcdToneBalanceFilter : GPUImageFilter(
    "attribute vec4 position;\nuniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}",
    GpuContext.getShaderFromAssets("glsl/ccd/tone_balance_fs.glsl")
) {
    /**
     * All six start at 0 and stay there until they are set.
     */
    var exposure = 0f
    var shadowLift = 0f
    var midtoneLift = 0f
    var highlightPull = 0f
    var warmth = 0f
    var greenLift = 0f

    /**
     * Each location is -1 until onInit; GL ignores glUniform1f on location -1, so a uniform the
     * shader lacks is skipped without error.
     */
    private var exposureLocation = -1
    private var shadowLiftLocation = -1
    private var midtoneLiftLocation = -1
    private var highlightPullLocation = -1
    private var warmthLocation = -1
    private var greenLiftLocation = -1

    /**
     * Copies the six settings onto the filter returned by super.copy; uniform locations are not
     * copied here.
     */
    override fun copy(): GPUImageFilter {
        return super.copy().apply {
            if (this is CcdToneBalanceFilter) {
                exposure = this@CcdToneBalanceFilter.exposure
                shadowLift = this@CcdToneBalanceFilter.shadowLift
                midtoneLift = this@CcdToneBalanceFilter.midtoneLift
                highlightPull = this@CcdToneBalanceFilter.highlightPull
                warmth = this@CcdToneBalanceFilter.warmth
                greenLift = this@CcdToneBalanceFilter.greenLift
            }
        }
    }

    /**
     * Each key is read through floatValue: {"warmth": 0.2} gives 0.2f from "0.2", an Int 1 gives
     * 1.0f, and "abc" keeps the current warmth. A null map leaves all six unchanged.
     */
    override fun injectParams(params: Map<String, Any>?) {
        super.injectParams(params)
        exposure = params.floatValue("exposure")?.toFloat() ?: exposure
        shadowLift = params.floatValue("shadowLift")?.toFloat() ?: shadowLift
        midtoneLift = params.floatValue("midtoneLift")?.toFloat() ?: midtoneLift
        highlightPull = params.floatValue("highlightPull")?.toFloat() ?: highlightPull
        warmth = params.floatValue("warmth")?.toFloat() ?: warmth
        greenLift = params.floatValue("greenLift")?.toFloat() ?: greenLift
    }

    /**
     * Null for a null map, a missing key, or a null result from toFloatOrNull, so callers fall back to the
     * current value.
     */
    private fun Map<String, Any>?.floatValue(key: String): Float? =
        this?.get(key)?.toString()?.let { it.toFloatOrNull() }

    override fun onDrawArraysPre() {
        super.onDrawArraysPre()
        GLES20.glUniform1f(exposureLocation, exposure)
        GLES20.glUniform1f(shadowLiftLocation, shadowLift)
        GLES20.glUniform1f(midtoneLiftLocation, midtoneLift)
        GLES20.glUniform1f(highlightPullLocation, highlightPull)
        GLES20.glUniform1f(warmthLocation, warmth)
        GLES20.glUniform1f(greenLiftLocation, greenLift)
    }

    override fun onInit() {
        super.onInit()
        exposureLocation = GLES20.glGetUniformLocation(program, "exposure")
        shadowLiftLocation = GLES20.glGetUniformLocation(program, "shadowLift")
        midtoneLiftLocation = GLES20.glGetUniformLocation(program, "midtoneLift")
        highlightPullLocation = GLES20.glGetUniformLocation(program, "highlightPull")
        warmthLocation = GLES20.glGetUniformLocation(program, "warmth")
        greenLiftLocation = GLES20.glGetUniformLocation(program, "greenLift")
    }
}
