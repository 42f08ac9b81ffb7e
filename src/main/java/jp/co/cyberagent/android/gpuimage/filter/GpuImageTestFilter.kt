/*
 * Single-pass filter whose vertex stage transforms positions by uMVPMatrix and texture coordinates
 * by uTexMatrix. Its fragment source comes from GpuContext.getShaderFromAssets for
 * glsl/test_fragment_shader.glsl. onInit resolves six float uniforms, and every draw uploads the
 * matching public fields.
 */
package jp.co.cyberagent.android.gpuimage.filter

import android.opengl.GLES20


import com.tc.gpuimage.GpuContext
import com.tc.gpuimage.getShaderFromAssets

class GpuImageTestFilter : GPUImageFilter("attribute vec4 position;\nuniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}",
    GpuContext.getShaderFromAssets("glsl/test_fragment_shader.glsl")) {

    /**
     * Handles stay -1 until onInit, and GL ignores uploads to -1.
     */
    var temperatureLoc = -1
    var hueLoc = -1
    var brightnessLoc = -1
    var contrastLoc = -1
    var saturationLoc = -1
    var highlightLoc = -1
    /**
     * Only temperature starts non-zero. There is no injectParams override, so callers set these
     * fields directly, and each change takes effect on the next draw.
     */
    var temperature = 0.1f
    var hue = 0f
    var brightness = 0f
    var contrast = 0f
    var saturation = 0f
    var highlight = 0f

    override fun onDrawArraysPre() {
        super.onDrawArraysPre()
        GLES20.glUniform1f(temperatureLoc, temperature)
        GLES20.glUniform1f(hueLoc, hue)
        GLES20.glUniform1f(brightnessLoc, brightness)
        GLES20.glUniform1f(contrastLoc, contrast)
        GLES20.glUniform1f(saturationLoc, saturation)
        GLES20.glUniform1f(highlightLoc, highlight)
    }

    override fun onInit() {
        super.onInit()
        temperatureLoc = GLES20.glGetUniformLocation(program, "temperature")
        hueLoc = GLES20.glGetUniformLocation(program, "hue")
        brightnessLoc = GLES20.glGetUniformLocation(program, "brightness")
        contrastLoc = GLES20.glGetUniformLocation(program, "contrast")
        saturationLoc = GLES20.glGetUniformLocation(program, "saturation")
        highlightLoc = GLES20.glGetUniformLocation(program, "highlight")
    }
}
