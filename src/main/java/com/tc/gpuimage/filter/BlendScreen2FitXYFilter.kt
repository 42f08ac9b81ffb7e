/*
 * Screen-blend two-input filter whose fragment shader is read from assets. Its opacity uniform is
 * looked up once in onInit and uploaded before every draw. copy and injectParams carry opacity, so
 * clones and parameter maps keep it.
 */
package com.tc.gpuimage.filter

import android.opengl.GLES20
import com.tc.gpuimage.GpuContext
import com.tc.gpuimage.getShaderFromAssets
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter

open class BlendScreen2FitXYFilter() : GPUImageTwoInputFilter(GpuContext.getShaderFromAssets("glsl/blend_screen_2_fs.glsl")) {
    /**
     * GL_REPEAT makes the second texture tile when its coordinates fall outside 0..1.
     */
    override fun texture2ClampType(): Int {
        return GLES20.GL_REPEAT
    }

    var opacity = 0.90f
    var opacityLocation = -1

    override fun copy(): GPUImageFilter {
        return super.copy().apply {
            if (this is BlendScreen2FitXYFilter) {
                opacity = this@BlendScreen2FitXYFilter.opacity
            }
        }
    }

    override fun injectParams(params: Map<String, Any>?) {
        super.injectParams(params)
        // A missing key, or a null result from toFloatOrNull, keeps the current opacity (default 0.90).
        opacity = params?.get("opacity")?.toString()?.let { it.toFloatOrNull() }?.toFloat() ?: opacity
    }

    override fun onDrawArraysPre() {
        super.onDrawArraysPre()
        GLES20.glUniform1f(opacityLocation, opacity)
    }

    override fun onInit() {
        super.onInit()
        opacityLocation = GLES20.glGetUniformLocation(program, "opacity")
    }
}
