/*
 * Picks one overlay image from a list of injected asset paths and screen-blends it over the input,
 * and can pick a new random overlay on demand. injectResource cleans and stores the paths and
 * chooses the first index. randomizeCaptureResource chooses again. Both go through selectOverlay,
 * which decodes the asset and then either hands the bitmap to setBitmapAlways or swaps the live
 * texture at once.
 */
package com.tc.gpuimage.filter.blend

import com.tc.gpuimage.filter.behavior.GPUImageRandomCaptureResourceProvider
import kotlin.random.Random

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageScreenBlendFilter



class ClassicMScratchOverlayFilter : GPUImageScreenBlendFilter(1f), GPUImageRandomCaptureResourceProvider {


    private var overlayAssets: List<String> = emptyList()
    private var useRandomOverlay = false

    override fun injectResource(randomUse: Boolean, assets: List<String>?) {
        // The base receives no assets, so choosing among the paths is done only in this class.
        super.injectResource(false, emptyList())
        val cleanAssets = (assets ?: emptyList())
            .filterNot { it.isBlank() }
        // An empty or all-blank list returns before the stored list and the random flag are
        // touched, so any earlier selection stays.
        if (cleanAssets.isEmpty()) {
            return
        }
        overlayAssets = cleanAssets
        useRandomOverlay = randomUse
        // Example: ["a", " ", "b"] becomes ["a", "b"]; without random the index is 0, which gives
        // "a".
        val index = if (randomUse) {
            Random.nextInt(cleanAssets.size)
        } else {
            0
        }
        selectOverlay(index, updateTextureNow = false)
    }

    override fun randomizeCaptureResource() {
        if (!useRandomOverlay || overlayAssets.isEmpty()) {
            return
        }
        selectOverlay(Random.nextInt(overlayAssets.size), updateTextureNow = true)
    }

    private fun selectOverlay(index: Int, updateTextureNow: Boolean) {
        // An out-of-range index or an asset that fails to decode leaves the current overlay in
        // place.
        val assetPath = overlayAssets.getOrNull(index) ?: return
        val bitmap = decodeInjectedResource(assetPath) ?: return
        if (!updateTextureNow || !isInitialized) {
            setBitmapAlways(bitmap)
            return
        }
        // Swap the texture immediately and release the previous bitmap
        val oldBitmap = this.bitmap
        this.bitmap = bitmap
        setBitmapAlwaysReal(bitmap)
        // Only a distinct, still-live bitmap is recycled, so the one just uploaded is never freed.
        if (oldBitmap != null && oldBitmap !== bitmap && !oldBitmap.isRecycled) {
            oldBitmap.recycle()
        }
    }

    override fun copy(): GPUImageFilter {
        val filter = super.copy()
        (filter as? ClassicMScratchOverlayFilter)?.let {
            // The copy refers to the same list, so it randomizes over the same assets.
            it.overlayAssets = overlayAssets
            it.useRandomOverlay = useRandomOverlay
        }
        return filter
    }

}
