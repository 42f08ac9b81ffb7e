/*
 * Applies film grain as a two-input filter whose second texture is a noise bitmap decoded from a
 * configured resource path. injectParams reads amount, grain size and the resource, resolves the
 * path against an optional root and loads the noise. onInit looks up uniform locations, and
 * onDrawArraysPre uploads the values before each draw along with a per-frame seed. copy carries
 * the parameters and paths over and reloads the noise for the clone.
 */
package com.tc.gpuimage.filter

import android.opengl.GLES20
import com.tc.gpuimage.GpuContext
import com.tc.gpuimage.getShaderFromAssets
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter

class FimoFilmGrainFilter : GPUImageTwoInputFilter(
    GpuContext.getShaderFromAssets("glsl/fimo/film_grain_fs.glsl")
) {
    var amount: Float = 0f
    var grainSize: Float = 12f

    private var amountLocation: Int = -1
    private var grainSizeLocation: Int = -1
    private var seedLocation: Int = -1
    private var frameIndex: Int = 0
    private var resourcePath: String? = null
    private var localRootPath: String? = null

    override fun copy(): GPUImageFilter {
        val filter = super.copy()
        (filter as? FimoFilmGrainFilter)?.let {
            it.amount = amount
            it.grainSize = grainSize
            it.resourcePath = resourcePath
            it.localRootPath = localRootPath
            it.loadNoiseTexture()
        }
        return filter
    }

    override fun injectParams(params: Map<String, Any?>?) {
        super.injectParams(params)
        // Each value keeps its current setting unless one of the listed keys parses as a number,
        // so a partial parameter map leaves the other settings untouched.
        amount = params.floatValue("amount", "Amount") ?: amount
        grainSize = params.floatValue("grainSize", "GrainSize") ?: grainSize
        // The root path is replaced on every call and becomes null when its key is absent, whereas
        // the resource path keeps its previous value if neither noise_resource nor resource is
        // given.
        localRootPath = params?.get("filter_config_local_root_path")?.toString()
        resourcePath = params?.get("noise_resource")?.toString()
            ?: params?.get("resource")?.toString()
            ?: resourcePath
        loadNoiseTexture()
    }

    override fun onDrawArraysPre() {
        super.onDrawArraysPre()
        // Seed cycles through 997 steps so the grain changes every frame.
        frameIndex = (frameIndex + 1) % 997
        GLES20.glUniform1f(amountLocation, amount)
        GLES20.glUniform1f(grainSizeLocation, grainSize)
        // The seed is 1/997 on the first draw and climbs to 996/997, then falls to 0 when
        // frameIndex wraps from 996 to 0.
        GLES20.glUniform1f(seedLocation, frameIndex / 997f)
    }

    override fun onInit() {
        super.onInit()
        amountLocation = GLES20.glGetUniformLocation(program, "amount")
        grainSizeLocation = GLES20.glGetUniformLocation(program, "grainSize")
        seedLocation = GLES20.glGetUniformLocation(program, "seed")
    }

    private fun loadNoiseTexture() {
        val path = resourcePath ?: return
        setBitmapAlways(decodeInjectedResource(resolveResource(path)))
    }

    // Relative resources are resolved against the local root path.
    private fun resolveResource(resource: String): String = when {
        localRootPath.isNullOrEmpty() -> resource
        resource.startsWith("/") || resource.startsWith("file://") -> resource
        else -> "${localRootPath!!.removeSuffix("/")}/${resource.removePrefix("/")}"
    }

    /**
     * Tries the keys in order and returns the first that parses as a number, so {"amount": "x",
     * "Amount": 0.5} gives 0.5.
     */
    private fun Map<String, Any?>?.floatValue(vararg keys: String): Float? {
        if (this == null) return null
        for (key in keys) {
            val value = this[key]?.toString()?.toDoubleOrNull()
            if (value != null) {
                return value.toFloat()
            }
        }
        return null
    }
}
