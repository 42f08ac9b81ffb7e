/*
 * Blends two inputs with the soft-light fragment shader read from assets, weighted by an opacity
 * uniform that defaults to 0.9.
 */
package com.tc.gpuimage.filter.blend

import android.opengl.GLES20


import com.tc.gpuimage.GpuContext
import com.tc.gpuimage.getShaderFromAssets

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter


class SoftlightBlendFilter : GPUImageTwoInputFilter(GpuContext.getShaderFromAssets("glsl/blend_softlight_fs.glsl")) {
    private var opacityLocation = -1
    var opacity = 0.9f

    override fun copy(): GPUImageFilter {
        val filter = super.copy()
        if (filter is SoftlightBlendFilter) {
            // The copy carries over the opacity; without this it would reset to the default.
            filter.opacity = opacity
        }
        return filter
    }

    override fun onInit() {
        super.onInit()
        opacityLocation = GLES20.glGetUniformLocation(program, "opacity")
    }

    override fun onDrawArraysPre() {
        super.onDrawArraysPre()
        // The opacity is sent every frame from the field, so injectParams needs no GL context.
        GLES20.glUniform1f(opacityLocation, opacity)
    }

    override fun injectParams(params: Map<String, Any>?) {
        super.injectParams(params)
        // Example: "0.75" sets 0.75f; an absent or unparsable value leaves opacity unchanged.
        opacity = params?.get("opacity")?.toString()?.let(String::toFloatOrNull)?.toFloat() ?: opacity
    }
}
