/*
 * Draws an image through a lookup-table texture that is the second input of a two-input shader,
 * with the effect scaled by an intensity uniform. injectParams stores the intensity and the
 * resource names. setCameraFront then picks the front or default resource, prefixes the optional
 * local root folder and passes the decoded image to setBitmapAlways. onInit must look up the
 * uniform before onDrawArraysPre uploads it on each draw.
 */
package com.tc.gpuimage.filter

import android.opengl.GLES20


import com.tc.gpuimage.GpuContext
import com.tc.gpuimage.getShaderFromAssets
import com.tc.gpuimage.filter.behavior.FILTER_CONFIG_LOCAL_ROOT_PATH

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter

class LutFilter : GPUImageTwoInputFilter(GpuContext.getShaderFromAssets("glsl/lut_fs.glsl")) {

    var intensity = 1f
    /**
     * Stays -1 until onInit runs, and GL silently ignores uniform writes to location -1.
     */
    var intensityLocation = -1

    override fun copy(): GPUImageFilter {
        return super.copy().apply {
            if (this is LutFilter) {
                intensity = this@LutFilter.intensity
            }
        }
    }

    override fun injectParams(map: Map<String, Any?>?) {
        map?.get("intensity")?.toString()?.toFloatOrNull()?.let {
            intensity = it
        }
        // These three are overwritten on every call and become null when their key or the whole
        // map is missing, while intensity changes only when a parsable number is given.
        frontResource = map?.get("front_resource")?.toString()
        lutResource = map?.get("resource")?.toString()
        localPath = map?.get(FILTER_CONFIG_LOCAL_ROOT_PATH)?.toString()
    }

    var frontResource: String? = null
    var lutResource: String? = null
    var localPath: String? = null

    override fun onDrawArraysPre() {
        super.onDrawArraysPre()
        GLES20.glUniform1f(intensityLocation, intensity)
    }

    override fun onInit() {
        super.onInit()
        intensityLocation = GLES20.glGetUniformLocation(program, "intensity")
    }

    override fun setCameraFront(isFront: Boolean) {
        super.setCameraFront(isFront)
        // The front camera uses its own LUT when one is configured
        val resource = (if (isFront && !frontResource.isNullOrEmpty()) frontResource else lutResource) ?: return
        // An empty string can only reach here from lutResource, because frontResource is chosen
        // only when it is non-empty.
        if (resource.isEmpty()) return

        // For example, localPath "/data/f" and resource "lut.png" give "/data/f/lut.png", and a
        // null or empty localPath leaves "lut.png".
        val path = if (localPath.isNullOrEmpty()) {
            resource
        } else {
            "$localPath/$resource"
        }

        setBitmapAlways(decodeInjectedResource(path))
    }
}
