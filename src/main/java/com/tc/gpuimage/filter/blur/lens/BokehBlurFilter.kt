/*
 * Final lens blur pass: a two-input shader combines the main texture with filterSourceTexture2.
 * onInit caches five uniform locations. Before each draw, onDrawArraysPre uploads the two
 * direction vectors, brightness, the reciprocal of power and a preview flag.
 */
package com.tc.gpuimage.filter.blur.lens

import android.opengl.GLES20

import com.tc.gpuimage.getShaderFromAssets

import com.tc.gpuimage.GpuContext

import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter


class BokehBlurFilter : GPUImageTwoInputFilter(GpuContext.getShaderFromAssets("glsl/blur/lens/lens_blur_bokeh.glsl")) {
    var brightness = 0f
    var power = 0f
    var data = floatArrayOf(0f, 0f)
    var data2 = floatArrayOf(0f, 0f)

    var dataLoc = -1
    var data2Loc = -1
    var brightnessLoc = -1
    var powerLoc = -1

    private var secondTextureCoordinateMixLocation = -1

    override fun onInit() {
        super.onInit()
        dataLoc = GLES20.glGetUniformLocation(getProgram(), "deltaValue")
        data2Loc = GLES20.glGetUniformLocation(getProgram(), "deltaValue2")
        brightnessLoc = GLES20.glGetUniformLocation(getProgram(), "brightness")
        powerLoc = GLES20.glGetUniformLocation(getProgram(), "power")
        secondTextureCoordinateMixLocation = GLES20.glGetUniformLocation(getProgram(), "secondTextureCoordinateMix")
    }

    override fun onDrawArraysPre() {
        super.onDrawArraysPre()
        GLES20.glUniform2fv(dataLoc, 1, data, 0)
        GLES20.glUniform2fv(data2Loc, 1, data2, 0)
        GLES20.glUniform1f(brightnessLoc, brightness)
        // power defaults to 0, which would upload positive infinity, so it must be set before
        // drawing; LensBlurContactFilter sets it to about 3.548, which sends about 0.282.
        GLES20.glUniform1f(powerLoc, 1.0f/power)
        // Chosen on every draw from isPreview, so switching preview mode needs no re-init.
        GLES20.glUniform1f(secondTextureCoordinateMixLocation, if(isPreview) 0f else 1f)
    }

    override fun injectParams(params: Map<String, Any>?) {
        super.injectParams(params)
        // A value whose string form does not parse as a float is ignored, and the previous
        // brightness stays.
        params?.get("brightness")?.toString()?.let { it.toFloatOrNull() }?.let { brightness = it.toFloat() }
    }
}
