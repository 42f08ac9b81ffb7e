/*
 * Applies a GPUImageFilter with an inline vertex shader and a fragment shader loaded from assets.
 * The vertex shader transforms positions by uMVPMatrix and texture coordinates by uTexMatrix. Two
 * floats, k1 and k2, come from injectParams, have their uniform locations looked up in onInit, and
 * are uploaded before each draw, so onInit must run first.
 */
package com.tc.gpuimage.filter.fisheye

import android.opengl.GLES20
import com.tc.gpuimage.GpuContext
import com.tc.gpuimage.getShaderFromAssets
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

class AntiFisheyeFilter : GPUImageFilter(
    "attribute vec4 position;\nuniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}",
    GpuContext.getShaderFromAssets("glsl/xt/fisheye/anti_filter_fisheye_fs.glsl"
    )
) {
    var k2Loc: Int = -1
    var k2: Float = 0.0f
    var k1: Float = 0.1f
    var k1Loc: Int = -1

    override fun injectParams(map: Map<String, Any>?) {
        super.injectParams(map)
        // A missing or non-numeric entry keeps the current value: "0.3" sets k1 to 0.3f, while
        // "abc" leaves the default 0.1f.
        k1 = map?.get("k1")?.toString()?.let { it.toFloatOrNull() }?.toFloat() ?: k1
        k2 = map?.get("k2")?.toString()?.let { it.toFloatOrNull() }?.toFloat() ?: k2
    }

    override fun onDrawArraysPre() {
        super.onDrawArraysPre()
        GLES20.glUniform1f(k1Loc, k1)
        GLES20.glUniform1f(k2Loc, k2)
    }

    override fun onInit() {
        super.onInit()
        // k1 is bound to the uniform "keykey" and k2 to "keyvalue"; until onInit runs both
        // locations stay -1, and GL ignores uniform uploads to location -1.
        k1Loc = GLES20.glGetUniformLocation(program, "keykey")
        k2Loc = GLES20.glGetUniformLocation(program, "keyvalue")
    }
}
