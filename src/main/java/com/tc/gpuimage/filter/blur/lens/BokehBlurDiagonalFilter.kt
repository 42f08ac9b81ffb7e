/*
 * Blur pass that takes two direction vectors: a fixed vertex shader applies uMVPMatrix and
 * uTexMatrix, and the fragment shader comes from assets. onInit looks up deltaValue and
 * deltaValue2 once, and onDrawArraysPre uploads data and data2 before every draw, so edits to
 * either array apply on the next frame.
 */
package com.tc.gpuimage.filter.blur.lens

import android.opengl.GLES20

import com.tc.gpuimage.getShaderFromAssets

import com.tc.gpuimage.GpuContext

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

class BokehBlurDiagonalFilter: GPUImageFilter("attribute vec4 position;\nuniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}", GpuContext.getShaderFromAssets("glsl/blur/lens/lens_blur_diagonal.glsl")) {
    var data = floatArrayOf(0f, 0f)
    var data2 = floatArrayOf(0f, 0f)

    /**
     * Stays -1 until onInit runs; GL ignores glUniform calls at location -1, so a draw before init
     * uploads nothing.
     */
    var dataLoc = -1
    var data2Loc = -1

    override fun onInit() {
        super.onInit()
        dataLoc = GLES20.glGetUniformLocation(getProgram(), "deltaValue")
        data2Loc = GLES20.glGetUniformLocation(getProgram(), "deltaValue2")
    }

    override fun onDrawArraysPre() {
        super.onDrawArraysPre()
        GLES20.glUniform2fv(dataLoc, 1, data, 0)
        GLES20.glUniform2fv(data2Loc, 1, data2, 0)
    }
}
