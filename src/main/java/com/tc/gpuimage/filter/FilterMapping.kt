/*
 * Resolves a filter name from configuration to a new GPUImageFilter by looking up a fully
 * qualified class name in a fixed table and constructing that class reflectively. createFilter is
 * the entry point: it rejects empty keys, asks getClass for the class name, then calls the class's
 * no-argument constructor. Each call builds a fresh instance, so the caller owns what it receives
 * and nothing is cached between calls. Adding a filter means adding a table entry whose class has
 * a no-argument constructor that newInstance can call.
 */
package com.tc.gpuimage.filter

import com.tc.gpuimage.filter.blend.ClassicMRandomMaterialBlendFilter
import com.tc.gpuimage.filter.blend.ClassicMScratchBlendFilter
import com.tc.gpuimage.filter.blend.ClassicMScratchOverlayFilter
import com.tc.gpuimage.filter.blend.SoftlightBlend2Filter
import com.tc.gpuimage.filter.blend.SoftlightBlendFilter
import com.tc.gpuimage.filter.blur.MotionBlurFilter
import com.tc.gpuimage.filter.blur.VitaBlurConcatFilter2
import com.tc.gpuimage.filter.blur.lens.LensBlurContactFilter
import com.tc.gpuimage.filter.fisheye.AntiFisheyeFilter
import com.tc.gpuimage.filter.fisheye.FisheyeConcatFilter
import com.tc.gpuimage.filter.fz.FZSoftLightFilter
import com.tc.gpuimage.filter.glow.VitaGlowFilter3
import com.tc.gpuimage.filter.hoga.HogaMaskContactFilter
import com.tc.gpuimage.filter.screen.ColorScreenBlendContactFilter
import com.tc.gpuimage.filter.screen.ScreenBlendFilter
import com.tc.gpuimage.filter.softlight.SoftLightFilter
import com.tc.gpuimage.filter.xt.XTVignetteFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageAlphaBlendFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.SaturationFilter
import jp.co.cyberagent.android.gpuimage.filter.TemperatureAndTintFilter
import jp.co.cyberagent.android.gpuimage.filter.TemperatureColorFilter
import jp.co.cyberagent.android.gpuimage.filter.VitaContrastFilter
import jp.co.cyberagent.android.gpuimage.filter.VitaExposureFilter
import jp.co.cyberagent.android.gpuimage.filter.VitaHighlightShadowFilter2

object FilterMapping {

    // Filter config names mapped to the implementing class names.
    private val filterMap: HashMap<String, String> = hashMapOf(
        "VitaExposureFilter" to VitaExposureFilter::class.java.name,
        "VitaContrastFilter" to VitaContrastFilter::class.java.name,
        "SaturationFilter" to SaturationFilter::class.java.name,
        "VitaHighlightShadowFilter2" to VitaHighlightShadowFilter2::class.java.name,
        "TemperatureAndTintFilter" to TemperatureAndTintFilter::class.java.name,
        "TemperatureColorFilter" to TemperatureColorFilter::class.java.name,
        "VitaGlowFilter3" to VitaGlowFilter3::class.java.name,
        "AutoRotateFixXYFilter" to AutoRotateFixXYFilter::class.java.name,
        "BlendScreen2FitXYFilter" to BlendScreen2FitXYFilter::class.java.name,
        "CcdToneBalanceFilter" to CcdToneBalanceFilter::class.java.name,
        "FisheyeConcatFilter" to FisheyeConcatFilter::class.java.name,
        "AntiFisheyeFilter" to AntiFisheyeFilter::class.java.name,
        "HogaMaskContactFilter" to HogaMaskContactFilter::class.java.name,
        "ColorScreenBlendContactFilter" to ColorScreenBlendContactFilter::class.java.name,
        "LensBlurContactFilter" to LensBlurContactFilter::class.java.name,
        "MotionBlurFilter" to MotionBlurFilter::class.java.name,
        "VitaBlurConcatFilter2" to VitaBlurConcatFilter2::class.java.name,
        "SoftLightFilter" to SoftLightFilter::class.java.name,
        "ClassicMRandomMaterialBlendFilter" to
            ClassicMRandomMaterialBlendFilter::class.java.name,
        "ClassicMScratchBlendFilter" to ClassicMScratchBlendFilter::class.java.name,
        "ClassicMScratchOverlayFilter" to ClassicMScratchOverlayFilter::class.java.name,
        "SoftlightBlendFilter" to SoftlightBlendFilter::class.java.name,
        "SoftlightBlend2Filter" to SoftlightBlend2Filter::class.java.name,
        "AlphaBlendFilter" to GPUImageAlphaBlendFilter::class.java.name,
        "GPUImageBrightnessFilter" to GPUImageBrightnessFilter::class.java.name,
        "ScreenBlendFilter" to ScreenBlendFilter::class.java.name,
        "FZSoftLightFilter" to FZSoftLightFilter::class.java.name,
        "FlashLiveFilter" to FlashLiveFilter::class.java.name,
        "GPUImageStarFilter" to GPUImageStarFilter::class.java.name,
        "LutFilter" to LutFilter::class.java.name,
        "GPUImageLookupFilter" to GPUImageLookupFilter::class.java.name,
        "FimoLookupFilter" to FimoLookupFilter::class.java.name,
        "FimoFilmGrainFilter" to FimoFilmGrainFilter::class.java.name,
        "FimoVignetteFilter" to FimoVignetteFilter::class.java.name,
        "XTVignetteFilter" to XTVignetteFilter::class.java.name
    )

    // Instantiates the filter registered under the key; null if unknown or not constructible.
    fun createFilter(filterKey: String?): GPUImageFilter? {
        // Null and empty keys are rejected up front, so getClass, which takes a non-null String,
        // is only reached with a usable key.
        if (filterKey.isNullOrEmpty()) {
            return null
        }

        // An unknown key gives null from getClass, and mapping it to an empty string lets the
        // single isEmpty check below cover that case. Lookup is exact and case-sensitive:
        // "alphablendfilter" misses, while "AlphaBlendFilter" is the one key that differs from its
        // class's simple name and yields GPUImageAlphaBlendFilter.
        val clazz = getClass(filterKey) ?: ""
        if (clazz.isEmpty()) {
            return null
        }

        // runCatching turns any failure of loading, constructing or casting into null. A missing
        // class, a class without an accessible no-argument constructor, a constructor that throws,
        // or a class that is not a GPUImageFilter all end as null rather than as an exception.
        return runCatching {
            Class.forName(clazz).getDeclaredConstructor().newInstance() as GPUImageFilter
        }.getOrNull()
    }

    /**
     * Returns the fully qualified class name for an exact key, or null when the key is not in the
     * table; it does not check that the class can be loaded.
     */
    fun getClass(filterKey: String): String? {
        return filterMap[filterKey]
    }
}
