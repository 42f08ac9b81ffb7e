/*
 * Feeds a lens-blur pre-pass shader from assets, with a second input image decoded from a resource
 * path. injectParams reads values from a string-keyed map, onInit looks up the uniform locations
 * once the program exists, and onDrawArraysPre uploads the current values before each draw, so
 * changes take effect at the next frame.
 */
package com.tc.gpuimage.filter.blur.lens

import android.opengl.GLES20


import com.tc.gpuimage.GpuContext
import com.tc.gpuimage.getShaderFromAssets


import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter


class LensPreFilter() : GPUImageTwoInputFilter(
    GpuContext.getShaderFromAssets("glsl/blur/lens/lens_blur_pre.glsl")) {
    var brightness: Float = 0f
    var brightnessLoc: Int = -1
    var usesOneMinusMaskValue: Boolean = false
    var usesOneMinusMaskValueLoc: Int = -1
    var power: Float = 0f
    var powerLoc: Int = -1

    override fun injectParams(params: Map<String, Any>?) {
        super.injectParams(params)
        // Text that does not parse as a float is ignored, and the previous brightness stays.
        params?.get("brightness")?.toString()?.let { it.toFloatOrNull() }?.let {
            brightness = it.toFloat()
        }

        // toBoolean is true only for the text "true" in any letter case, so "1" or "yes" sets
        // false.
        params?.get("usesOneMinusMaskValue")?.toString()?.let {
            usesOneMinusMaskValue = it.toBoolean()
        }

        params?.get("resource")?.toString()?.let {
            if (it.isEmpty()) return@let
            val localRoot = params?.get("filter_config_local_root_path")?.toString()
            // Relative resource names are resolved against the filter config's local root.
            val path = if (localRoot.isNullOrEmpty()) it else localRoot + "/" + it
            setBitmapAlways(decodeInjectedResource(path))
        }
    }

    override fun onDrawArraysPre() {
        super.onDrawArraysPre()
        // Before onInit the locations are still -1, and GL ignores uniform calls at location -1.
        GLES20.glUniform1f(brightnessLoc, brightness)
        GLES20.glUniform1i(usesOneMinusMaskValueLoc, if (usesOneMinusMaskValue) 1 else 0)
        GLES20.glUniform1f(powerLoc, power)
    }

    override fun onInit() {
        super.onInit()
        brightnessLoc = GLES20.glGetUniformLocation(program, "brightness")
        usesOneMinusMaskValueLoc = GLES20.glGetUniformLocation(program, "usesOneMinusMaskValue")
        powerLoc = GLES20.glGetUniformLocation(program, "power")
    }
}
