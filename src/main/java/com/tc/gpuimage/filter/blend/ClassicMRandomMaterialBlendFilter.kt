/*
 * Blends a material image over the input with a shader whose blend mode and opacity are uniforms.
 * injectResource keeps the non-blank asset paths and selects either a random one or the first one.
 * materialModeFor maps that asset to a mode and opacity, and selectMaterial decodes it as the
 * second input. randomizeCaptureResource selects again, but only in random mode, and swaps the
 * bitmap at once if the filter is initialized. Opacities are read only at selection time, so
 * injectParams must run before injectResource for new values to apply.
 */
package com.tc.gpuimage.filter.blend

import android.opengl.GLES20


import com.tc.gpuimage.GpuContext
import com.tc.gpuimage.getShaderFromAssets
import com.tc.gpuimage.filter.behavior.GPUImageRandomCaptureResourceProvider

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter

import kotlin.random.Random

class ClassicMRandomMaterialBlendFilter :
    GPUImageTwoInputFilter(GpuContext.getShaderFromAssets("glsl/classicm_random_material_blend_fs.glsl")),
    GPUImageRandomCaptureResourceProvider {

    /**
     * A blend mode constant from the companion, paired with the opacity the shader should use for
     * it.
     */
    data class MaterialMode(
        val blendMode: Int,
        val opacity: Float
    )

    /**
     * Per-category opacities that materialModeFor copies into the selection; changing them later
     * does not alter the current selectedOpacity.
     */
    var cameraMaterialOpacity: Float = 1.0f
    var commonScreenOpacity: Float = 1.0f
    var commonSoftlightOpacity: Float = 1.0f
    var commonSoftlight05Opacity: Float = 0.9f

    /**
     * Empty until injectResource receives at least one non-blank path, and while it stays empty
     * randomizeCaptureResource does nothing.
     */
    private var materialAssets: List<String> = emptyList()
    private var useRandomMaterial = false
    /**
     * A snapshot of the chosen material's mode and opacity, which are uploaded on every draw.
     */
    private var selectedBlendMode = 0
    private var selectedOpacity = 1f
    private var opacityLocation = -1
    private var blendModeLocation = -1

    /**
     * Returns the first key whose value parses as a float and skips unparsable values. For
     * example, {"a": "x", "b": 0.6} with keys a, b gives 0.6, and a null map gives null.
     */
    private fun floatValue(params: Map<String, Any?>?, vararg keys: String): Float? {
        if (params == null) return null
        for (key in keys) {
            params[key]?.toString()?.toFloatOrNull()?.let {
                return it
            }
        }
        return null
    }

    // Picks blend mode and opacity from the asset's file name or its position in the list
    private fun materialModeFor(asset: String, index: Int): MaterialMode {
        // Uses the lowercased last path segment, so "mat/Overlay_05.png" becomes "overlay_05.png".
        // The first check that matches wins: "overlay_05.png" at index 4 hits the index-4 rule and
        // gets commonSoftlightOpacity instead of the 05 opacity.
        val name = asset.substringAfterLast('/').lowercase()

        if (name.contains("material_7_1") || name.contains("7.1")) {
            return MaterialMode(BLEND_SOFTLIGHT, cameraMaterialOpacity)
        }

        if (name.contains("overlay_04") || index == 4) {
            return MaterialMode(BLEND_SOFTLIGHT_2, commonSoftlightOpacity)
        }

        if (name.contains("overlay_05") || index == 5) {
            return MaterialMode(BLEND_SOFTLIGHT_2, commonSoftlight05Opacity)
        }

        return MaterialMode(BLEND_SCREEN, commonScreenOpacity)
    }

    private fun selectMaterial(index: Int, prepareNow: Boolean) {
        // An out-of-range index returns without changing anything.
        val asset = materialAssets.getOrNull(index) ?: return
        val mode = materialModeFor(asset, index)
        selectedBlendMode = mode.blendMode
        selectedOpacity = mode.opacity

        // Mode and opacity are already stored, so a null decode still changes them while the
        // bitmap stays as it was.
        val decoded = decodeInjectedResource(asset) ?: return
        // The old bitmap is recycled only after the new one has gone to setBitmapAlwaysReal, and
        // only if it is another object that is not yet recycled. This way the bitmap in use is not
        // recycled.
        if (prepareNow && isInitialized) {
            val oldBitmap = bitmap
            this.bitmap = decoded
            setBitmapAlwaysReal(decoded)
            if (oldBitmap != null && oldBitmap !== decoded && !oldBitmap.isRecycled) {
                oldBitmap.recycle()
            }
        } else {
            setBitmapAlways(decoded)
        }
    }

    override fun copy(): GPUImageFilter {
        return super.copy().apply {
            if (this is ClassicMRandomMaterialBlendFilter) {
                cameraMaterialOpacity = this@ClassicMRandomMaterialBlendFilter.cameraMaterialOpacity
                commonScreenOpacity = this@ClassicMRandomMaterialBlendFilter.commonScreenOpacity
                commonSoftlightOpacity = this@ClassicMRandomMaterialBlendFilter.commonSoftlightOpacity
                commonSoftlight05Opacity = this@ClassicMRandomMaterialBlendFilter.commonSoftlight05Opacity
                // Carries over the current selection, so the copy draws with the same mode and
                // opacity and can re-randomize from the same list.
                materialAssets = this@ClassicMRandomMaterialBlendFilter.materialAssets
                useRandomMaterial = this@ClassicMRandomMaterialBlendFilter.useRandomMaterial
                selectedBlendMode = this@ClassicMRandomMaterialBlendFilter.selectedBlendMode
                selectedOpacity = this@ClassicMRandomMaterialBlendFilter.selectedOpacity
            }
        }
    }

    override fun injectParams(map: Map<String, Any?>?) {
        super.injectParams(map)
        // Each opacity accepts a snake_case or camelCase key, with snake_case checked first, and a
        // missing or unparsable value keeps the current one.
        floatValue(map, "camera_material_opacity", "cameraMaterialOpacity")?.let {
            cameraMaterialOpacity = it
        }
        floatValue(map, "common_screen_opacity", "commonScreenOpacity")?.let {
            commonScreenOpacity = it
        }
        floatValue(map, "common_softlight_opacity", "commonSoftlightOpacity")?.let {
            commonSoftlightOpacity = it
        }
        floatValue(map, "common_softlight_05_opacity", "commonSoftlight05Opacity")?.let {
            commonSoftlight05Opacity = it
        }
    }

    override fun injectResource(random: Boolean, assets: List<String>?) {
        // The parent is given no assets, because this filter keeps and selects its own.
        super.injectResource(false, emptyList())
        val filteredAssets = (assets ?: emptyList())
            .filterNotNull()
            .filter { it.isNotBlank() }
        // For example, ["m1.png", " ", "m2.png"] becomes ["m1.png", "m2.png"]. If nothing remains,
        // the previous list and random flag are kept.
        if (filteredAssets.isEmpty()) return

        materialAssets = filteredAssets
        useRandomMaterial = random
        // Random mode selects an index in [0, size), and otherwise the first asset is always used.
        selectMaterial(if (random) Random.nextInt(filteredAssets.size) else 0, false)
    }

    override fun randomizeCaptureResource() {
        if (!useRandomMaterial || materialAssets.isEmpty()) return
        // prepareNow is true so an initialized filter switches bitmaps at once instead of going
        // through setBitmapAlways.
        selectMaterial(Random.nextInt(materialAssets.size), true)
    }

    override fun onDrawArraysPre() {
        super.onDrawArraysPre()
        GLES20.glUniform1f(opacityLocation, selectedOpacity)
        GLES20.glUniform1i(blendModeLocation, selectedBlendMode)
    }

    override fun onInit() {
        super.onInit()
        // The names must match the shader's uniforms, and a missing one yields -1.
        opacityLocation = GLES20.glGetUniformLocation(program, "opacity")
        blendModeLocation = GLES20.glGetUniformLocation(program, "blendMode")
    }

    private companion object {
        /**
         * These integers are what the shader receives as blendMode.
         */
        const val BLEND_SOFTLIGHT = 0
        const val BLEND_SCREEN = 1
        const val BLEND_SOFTLIGHT_2 = 2
    }
}
