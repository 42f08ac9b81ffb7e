/*
 * Blur pass along a single direction: a fixed vertex shader applies uMVPMatrix and uTexMatrix, and
 * the fragment shader comes from assets. The deltaValue location is looked up once in onInit, and
 * data is re-uploaded before every draw, so edits to its two floats apply on the next frame.
 */
package com.tc.gpuimage.filter.blur.lens

import android.opengl.GLES20

import com.tc.gpuimage.getShaderFromAssets

import com.tc.gpuimage.GpuContext

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

class BokehBlurVerticalFilter: GPUImageFilter("attribute vec4 position;\nuniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}", GpuContext.getShaderFromAssets("glsl/blur/lens/lens_blur_vertical.glsl")) {
    var data = floatArrayOf(0f, 0f)

    var dataLoc = -1

    override fun onInit() {
        super.onInit()
        dataLoc = GLES20.glGetUniformLocation(getProgram(), "deltaValue")
    }

    override fun onDrawArraysPre() {
        super.onDrawArraysPre()
        GLES20.glUniform2fv(dataLoc, 1, data, 0)
    }
}
