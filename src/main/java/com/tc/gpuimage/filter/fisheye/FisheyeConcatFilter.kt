/*
 * Chains two fisheye passes into one filter: FisheyeCutFilter renders into an internal
 * framebuffer, and FisheyeOutputFilter draws the frame with that result as its second source
 * texture. Lifecycle, size, orientation, flip, matrix and resource calls are forwarded to both
 * children in list order (cut, then output). Parameters arrive through injectParams, with "cut"
 * and "output" sub-maps routed to the matching child. When enable is false, a plain pass-through
 * GPUImageFilter draws instead. onOutputSizeChanged must run before an enabled draw so the
 * intermediate framebuffer exists.
 */
package com.tc.gpuimage.filter.fisheye

import com.alibaba.fastjson.JSONObject
import com.tc.gpuimage.util.GPUImageGLFrameBuffer
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFinalTextureOutputRequired
import jp.co.cyberagent.android.gpuimage.filter.SourceLoadInterface
import jp.co.cyberagent.android.gpuimage.util.Rotation
import java.nio.FloatBuffer

class FisheyeConcatFilter : GPUImageFilter(),
    GPUImageFinalTextureOutputRequired {

    private val fisheyeOutputFilter by lazy { FisheyeOutputFilter() }

    private val cut by lazy { FisheyeCutFilter() }

    /**
     * Checked on every onDraw, so toggling it switches between the two-pass chain and the
     * pass-through on the next frame.
     */
    var enable = true
    var intensity = 1f
        set(value) {
            // Values outside 0..1 throw a RuntimeException; neither the field nor the output
            // filter changes.
            if (value < 0 || value > 1) {
                throw RuntimeException("值只能在0-1的区间内")
                return
            }
            fisheyeOutputFilter.updateIntensity(value)
            field = value
        }

    /**
     * Goes through the intensity setter, so values outside 0..1 throw here as well.
     */
    override fun setEffect(value: Float) {
        intensity = value
    }

    private val disableFilter by lazy { GPUImageFilter() }

    /**
     * The order matters: onDraw assumes cut fills buffer 0 before the output pass, and
     * onOutputSizeChanged sizes the buffer count from this list.
     */
    private val filterList: MutableList<GPUImageFilter> by lazy {
        mutableListOf(
            cut,fisheyeOutputFilter
        )
    }

    private val gpuImageGLFrameBuffer by lazy {
        GPUImageGLFrameBuffer()
    }

    override fun ifNeedInit() {
        filterList.forEach {
            it.ifNeedInit()
        }
    }

    override fun injectParams(map: Map<String, Any>?) {
        super.injectParams(map)
        map?.also {
            // The parsed value is assigned through the setter, so "1.5" throws and "abc" is
            // skipped.
            it["intensity"]?.toString()?.let { s -> s.toFloatOrNull() }?.let { number ->
                intensity = number.toFloat()
            }
            (it["cut"] as Map<String, Any>?)?.let { cutParams -> cut.injectParams(cutParams) }
            (it["output"] as Map<String, Any>?)?.let { outputParams ->
                fisheyeOutputFilter.injectParams(outputParams)
            }
        }

    }

    override fun injectResource(random: Boolean, assets: List<String>?) {
        super.injectResource(random, assets)
        filterList.forEach {
            it.injectResource(random, assets)
        }
    }

    /**
     * Returns true as soon as any one child is initialized, not only when all of them are; an
     * empty list gives false.
     */
    override fun isInitialized(): Boolean {
        filterList.let {
            if (it.isEmpty()) {
                return false
            }
            it.forEach { filter ->
                if (filter.isInitialized) {
                    return true
                }
            }
        }

        return false
    }

    override fun onCameraOritationChange(angle: Rotation?) {
        super.onCameraOritationChange(angle)
        // super always receives the angle, but children are updated only when it is non-null.
        angle?.also {
            filterList.forEach { filter ->
                filter.onCameraOritationChange(it)
            }
        }
    }

    override fun onDestroy() {
        filterList.forEach {
            it.destroy()
        }
        gpuImageGLFrameBuffer.destoryFrameBuffer()
        if (disableFilter.isInitialized) {
            disableFilter.destroy()
        }
    }

    override fun onDraw(
        textureId: Int,
        cubeBuffer: FloatBuffer,
        textureBuffer: FloatBuffer,
        texture2buffer: FloatBuffer,
        frameBuffers: IntArray?,
        frameBufferTextures: IntArray?,
        index: Int
    ) {

        // Pass one draws the cut filter into internal buffer 0. The pipeline's own framebuffers,
        // index and lastBuffUnBind then go to secondGroupUnbindLastOne before pass two.
        if (enable) {
            gpuImageGLFrameBuffer.bindBuffer(0)
            //一次
            cut.onDraw(
                textureId, cubeBuffer,
                textureBuffer,
                texture2buffer
            )
            secondGroupUnbindLastOne(
                gpuImageGLFrameBuffer,
                frameBuffers,
                index,
                lastBuffUnBind
            )
            //二次处理
            fisheyeOutputFilter.filterSourceTexture2 =
                gpuImageGLFrameBuffer.getTexture(0, textureId)
            fisheyeOutputFilter.onDraw(
                textureId, cubeBuffer,
                textureBuffer,
                texture2buffer
            )
        } else {
            // Initialized on first use, so this extra program is created only once the chain has
            // been disabled.
            disableFilter.ifNeedInit()
            disableFilter.onDraw(
                textureId, cubeBuffer,
                textureBuffer,
                texture2buffer
            )
        }
    }

    override fun onImageSizeChange(width: Int, height: Int) {
        super.onImageSizeChange(width, height)
        filterList.forEach {
            it.onImageSizeChange(width, height)
        }
    }

    /**
     * Only the children are initialized here; no program is set up for this wrapper itself.
     */
    override fun onInit() {
        filterList.forEach {
            it.onInit()
        }
    }

    override fun onOutputSizeChanged(width: Int, height: Int) {
        super.onOutputSizeChanged(width, height)
        filterList.forEach {
            it.onOutputSizeChanged(width, height)
        }
        // One intermediate buffer per stage except the last: with two filters this creates one
        // buffer at the output size, such as 1080x1920.
        val bufferCount = filterList.size - 1
        if (bufferCount > 0) {
            gpuImageGLFrameBuffer.genFrameBuffer(bufferCount, width, height)
        }
    }

    /**
     * Always true, so the pipeline treats this filter as producing a final texture.
     */
    override fun requiresFinalTextureOutput(): Boolean = true

    override fun setCameraFront(isFront: Boolean) {
        super.setCameraFront(isFront)
        filterList.forEach {
            it.setCameraFront(isFront)
        }
    }

    /**
     * Every child receives the same extra-data object as this filter.
     */
    override fun setExtraData(map: JSONObject?) {
        super.setExtraData(map)
        filterList.forEach {
            it.setExtraData(map)
        }
    }

    override fun setImageRelativeOritation(oritation: Rotation) {
        super.setImageRelativeOritation(oritation)
        filterList.forEach {
            it.setImageRelativeOritation(oritation)
        }

    }

    override fun setIsFlipHorizontal(flipHorizontal: Boolean) {
        super.setIsFlipHorizontal(flipHorizontal)
        filterList.forEach {
            it.setIsFlipHorizontal(flipHorizontal)
        }
    }

    override fun setIsFlipVertical(flipVertical: Boolean) {
        super.setIsFlipVertical(flipVertical)
        filterList.forEach {
            it.setIsFlipVertical(flipVertical)
        }
    }

    override fun setIsPreview(isPreview: Boolean) {
        super.setIsPreview(isPreview)
        filterList.forEach {
            it.setIsPreview(isPreview)
        }
    }

    override fun setLoadInterface(loadInterface: SourceLoadInterface?) {
        super.setLoadInterface(loadInterface)
        filterList.forEach {
            it.setLoadInterface(loadInterface)
        }
    }

    override fun setNeedFinalTexureOut(needFinalTexureOut: Boolean) {
        super.setNeedFinalTexureOut(needFinalTexureOut)
        filterList.forEach {
            it.setNeedFinalTexureOut(needFinalTexureOut)
        }
    }

    override fun setRelativeOritation(oritation: Rotation) {
        super.setRelativeOritation(oritation)
        filterList.forEach {
            it.setRelativeOritation(oritation)
        }
    }

    /**
     * Both children get the same MVP matrix, so the cut and output passes place geometry
     * identically.
     */
    override fun setUmvpMatrix(umvpMatrix: FloatArray) {
        super.setUmvpMatrix(umvpMatrix)
        filterList.forEach {
            it.setUmvpMatrix(umvpMatrix)
        }
    }

    /**
     * The texture matrix is shared the same way, so both passes sample with one transform.
     */
    override fun setUtexMatrix(utexMatrix: FloatArray) {
        super.setUtexMatrix(utexMatrix)
        filterList.forEach {
            it.setUtexMatrix(utexMatrix)
        }
    }

}
