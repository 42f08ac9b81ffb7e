/*
 * Applies a colour lookup as a two-input filter whose second texture is a lookup bitmap decoded
 * from a configured resource. injectParams sets intensity and the resource path, then loads the
 * bitmap. onDrawArraysPre uploads intensity and a 1 or 0 flag recording whether a bitmap was
 * decoded. copy clones the settings and reloads the bitmap for the new instance.
 */
package com.tc.gpuimage.filter

import android.graphics.Bitmap
import android.opengl.GLES20
import com.tc.gpuimage.GpuContext
import com.tc.gpuimage.getShaderFromAssets
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter

class FimoLookupFilter : GPUImageTwoInputFilter(
    GpuContext.getShaderFromAssets("glsl/fimo/lut_fs.glsl")
) {
    var intensity: Float = 1f

    private var intensityLocation: Int = -1
    private var hasLookupTextureLocation: Int = -1
    private var hasLookupTexture: Boolean = false
    private var resourcePath: String? = null
    private var localRootPath: String? = null

    override fun copy(): GPUImageFilter {
        val filter = super.copy()
        (filter as? FimoLookupFilter)?.let {
            it.intensity = intensity
            // The flag is copied first so that a clone without a resource path keeps it; with a
            // path, loadLookupTexture recomputes it from the decode result.
            it.hasLookupTexture = hasLookupTexture
            it.resourcePath = resourcePath
            it.localRootPath = localRootPath
            it.loadLookupTexture()
        }
        return filter
    }

    override fun injectParams(params: Map<String, Any?>?) {
        super.injectParams(params)
        params?.get("intensity")?.toString()?.toDoubleOrNull()?.let {
            intensity = it.toFloat()
        }

        localRootPath = params?.get("filter_config_local_root_path")?.toString()
        // The resource keeps its previous value when its key is absent, but the root path is
        // overwritten on each call, even with null.
        resourcePath = params?.get("resource")?.toString() ?: resourcePath
        loadLookupTexture()
    }

    override fun onDrawArraysPre() {
        super.onDrawArraysPre()
        GLES20.glUniform1f(intensityLocation, intensity)
        GLES20.glUniform1f(hasLookupTextureLocation, if (hasLookupTexture) 1f else 0f)
    }

    override fun onInit() {
        super.onInit()
        intensityLocation = GLES20.glGetUniformLocation(program, "intensity")
        hasLookupTextureLocation = GLES20.glGetUniformLocation(program, "hasLookupTexture")
    }

    private fun loadLookupTexture() {
        val path = resourcePath ?: return
        val bitmap: Bitmap? = decodeInjectedResource(resolveResource(path))
        hasLookupTexture = bitmap != null
        setBitmapAlways(bitmap)
    }

    // Relative resources are resolved against the local root path.
    private fun resolveResource(resource: String): String = when {
        // Absolute paths and file URLs are returned as they are; otherwise root "/cfg/" and
        // "lut.png" join to "/cfg/lut.png" with exactly one slash.
        localRootPath.isNullOrEmpty() -> resource
        resource.startsWith("/") || resource.startsWith("file://") -> resource
        else -> "${localRootPath!!.removeSuffix("/")}/${resource.removePrefix("/")}"
    }
}
