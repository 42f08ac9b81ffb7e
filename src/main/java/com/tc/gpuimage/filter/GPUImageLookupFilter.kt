/*
 * Applies a lookup texture as a two-input filter, taking intensity and a resource bitmap from
 * injected parameters and uploading intensity before each draw.
 */
package com.tc.gpuimage.filter

import android.opengl.GLES20
import com.tc.gpuimage.GpuContext
import com.tc.gpuimage.getShaderFromAssets
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter

class GPUImageLookupFilter : GPUImageTwoInputFilter(
    GpuContext.getShaderFromAssets("glsl/gpuimage/gpuimage_lut_fs.glsl")
) {
    var intensity: Float = 1f

    private var intensityLocation: Int = -1

    override fun injectParams(params: Map<String, Any?>?) {
        super.injectParams(params)
        params?.get("intensity")?.toString()?.toDoubleOrNull()?.let {
            intensity = it.toFloat()
        }

        val resource = params?.get("resource")?.toString()
        // An absent or empty resource leaves the current texture in place. Otherwise the root, if
        // any, is joined with a plain slash and no trimming, so "/cfg" and "lut.png" give
        // "/cfg/lut.png".
        if (!resource.isNullOrEmpty()) {
            val root = params?.get("filter_config_local_root_path")?.toString()
            val path = if (root.isNullOrEmpty()) resource else "$root/$resource"
            setBitmapAlways(decodeInjectedResource(path))
        }
    }

    override fun onDrawArraysPre() {
        super.onDrawArraysPre()
        GLES20.glUniform1f(intensityLocation, intensity)
    }

    override fun onInit() {
        super.onInit()
        intensityLocation = GLES20.glGetUniformLocation(program, "intensity")
    }
}
