/*
 * Applies a soft-light effect by blurring the input frame into an intermediate framebuffer and
 * then blending that blurred texture with the unblurred frame in SoftlightConcatFilter. The
 * wrapper forwards lifecycle, geometry and parameter calls to both sub-filters in filterList. When
 * enable is false, a plain GPUImageFilter passes the input through instead. The intermediate
 * framebuffer is created in onOutputSizeChanged, so that call must come before an enabled onDraw.
 */
package com.tc.gpuimage.filter.softlight

import com.alibaba.fastjson.JSONObject
import com.tc.gpuimage.filter.blur.GaussianBlurConcatFilter
import com.tc.gpuimage.util.GPUImageGLFrameBuffer
import com.tc.gpuimage.util.getMap
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFinalTextureOutputRequired
import jp.co.cyberagent.android.gpuimage.filter.SourceLoadInterface
import jp.co.cyberagent.android.gpuimage.util.Rotation
import java.nio.FloatBuffer

class SoftLightFilter : GPUImageFilter(), GPUImageFinalTextureOutputRequired {

    /**
     * When false, onDraw skips both passes and draws the input through normalFilter instead.
     */
    var enable = true;

    val normalFilter by lazy {
        GPUImageFilter()
    }
    val gaussianBlurFilter by lazy {
        GaussianBlurConcatFilter()
    }
    val softlightConcatFilter: SoftlightConcatFilter by lazy {
        SoftlightConcatFilter()
    }
    /**
     * Draw order: the blur output feeds the soft-light blend. normalFilter is kept out of this
     * list, so it gets no state forwarding; onDestroy releases it separately.
     */
    val filterList: List<GPUImageFilter> by lazy {
        listOf(
            gaussianBlurFilter, softlightConcatFilter
        )
    }
    val gpuImageGLFrameBuffer: GPUImageGLFrameBuffer by lazy {
        GPUImageGLFrameBuffer()
    }

    /**
     * Forwards only to the sub-filters; normalFilter is initialized lazily on the first disabled
     * draw instead.
     */
    override fun ifNeedInit() {
        for (item in filterList) {
            item.ifNeedInit()
        }
    }

    /**
     * The nested "blur" map configures the blur pass and the "merge" map configures the blend
     * pass; a missing key or null params leaves that sub-filter unchanged.
     */
    override fun injectParams(params: Map<String, Any?>?) {
        super.injectParams(params)
        params?.get("blur")
        params?.getMap("blur")?.apply {
            gaussianBlurFilter.injectParams(this)
        }
        params?.getMap("merge")?.apply {
            softlightConcatFilter.injectParams(this)
        }
    }

    override fun injectResource(regene: Boolean, resource: List<String?>) {
        super.injectResource(regene, resource)
        filterList.forEach { it.injectResource(regene, resource) }
    }

    /**
     * True only when every sub-filter reports initialized; this filter's own state is not
     * consulted.
     */
    override fun isInitialized(): Boolean {
        return filterList.count {
            it.isInitialized
        } == filterList.size
    }

    /**
     * Like the setters below, updates this filter through super and then each entry of filterList
     * in order.
     */
    override fun onCameraOritationChange(angle: Rotation?) {
        super.onCameraOritationChange(angle)
        filterList.forEach { it.onCameraOritationChange(angle) }
    }

    override fun onDestroy() {
        filterList.forEach { it.onDestroy() }
        // normalFilter is only initialized after a draw with enable false, so destroy is skipped
        // if that never happened.
        if (normalFilter.isInitialized) {
            normalFilter.destroy()
        }
        gpuImageGLFrameBuffer.destoryFrameBuffer()
    }

    override fun onDraw(
        textureId: Int,
        cubeBuffer: FloatBuffer?,
        textureBuffer: FloatBuffer?,
        tex2: FloatBuffer?,
        frameBuffers: IntArray?,
        frameBufferTextures: IntArray?,
        index: Int
    ) {
        super.onDraw(textureId, cubeBuffer, textureBuffer, tex2, frameBuffers, frameBufferTextures, index)
        if (!enable) {
            // Disabled path: a single plain draw of the input, with no intermediate buffer used.
            normalFilter.ifNeedInit()
            normalFilter.onDraw(textureId, cubeBuffer, textureBuffer, tex2)
            return
        }
        // Enabled path: the blur pass gets this object's own framebuffer arrays and index 0, not
        // the caller's frameBuffers and index, so its result stays in intermediate buffer 0.
        gpuImageGLFrameBuffer.bindBuffer(0)
        gaussianBlurFilter.onDraw(
            textureId, cubeBuffer, textureBuffer, tex2, gpuImageGLFrameBuffer.frameBuffers,
            gpuImageGLFrameBuffer.frameBufferTextures, 0
        )
        secondGroupUnbindLastOne(gpuImageGLFrameBuffer, frameBuffers, index, lastBuffUnBind);
        // Set on every frame so the blend filter's provideInputTexture1 returns this unblurred
        // input instead of the texture passed to its onDraw; the blurred texture from buffer 0
        // goes in as the draw argument.
        softlightConcatFilter.originChainTextureId = textureId
        softlightConcatFilter.onDraw(
            gpuImageGLFrameBuffer.getTexture(0, textureId), cubeBuffer, textureBuffer, tex2
        )
    }

    override fun onImageSizeChange(width: Int, height: Int) {
        super.onImageSizeChange(width, height)
        filterList.forEach { it.onImageSizeChange(width, height) }
    }

    override fun onInit() {
        filterList.forEach { it.onInit() }
    }

    override fun onOutputSizeChanged(width: Int, height: Int) {
        super.onOutputSizeChanged(width, height)
        filterList.forEach { it.onOutputSizeChanged(width, height) }
        // Asks for one buffer fewer than the filter count, which is 1 with two filters and matches
        // the single index 0 that onDraw uses; the blend pass is drawn without an intermediate
        // buffer.
        gpuImageGLFrameBuffer.genFrameBuffer(filterList.size - 1, width, height)
    }

    override fun requiresFinalTextureOutput(): Boolean {
        return true
    }

    override fun setCameraFront(isFront: Boolean) {
        super.setCameraFront(isFront)
        filterList.forEach { it.setCameraFront(isFront) }
    }

    /**
     * Maps the effect value to intensity = 1 - value in the blend filter, so 0.3 gives 0.7.
     */
    override fun setEffect(value: Float) {
        softlightConcatFilter.updateIntensityReverse(value)
    }

    override fun setExtraData(data: JSONObject?) {
        super.setExtraData(data)
        filterList.forEach { it.setExtraData(data) }
    }

    override fun setImageRelativeOritation(relative: Rotation?) {
        super.setImageRelativeOritation(relative)
        filterList.forEach { it.setImageRelativeOritation(relative) }
    }

    override fun setIsFlipHorizontal(isFlipHorizontal: Boolean) {
        super.setIsFlipHorizontal(isFlipHorizontal)
        filterList.forEach { it.setIsFlipHorizontal(isFlipHorizontal) }
    }

    override fun setIsFlipVertical(isFlipVertical: Boolean) {
        super.setIsFlipVertical(isFlipVertical)
        filterList.forEach { it.setIsFlipVertical(isFlipVertical) }
    }

    override fun setIsPreview(isPreview: Boolean) {
        super.setIsPreview(isPreview)
        filterList.forEach { it.setIsPreview(isPreview) }
    }

    override fun setLoadInterface(sli: SourceLoadInterface) {
        super.setLoadInterface(sli)
        filterList.forEach { it.setLoadInterface(sli) }
    }

    override fun setNeedFinalTexureOut(needFinalTexureOut: Boolean) {
        super.setNeedFinalTexureOut(needFinalTexureOut)
        filterList.forEach { it.setNeedFinalTexureOut(needFinalTexureOut) }
    }

    override fun setRelativeOritation(relative: Rotation?) {
        super.setRelativeOritation(relative)
        filterList.forEach { it.setRelativeOritation(relative) }
    }

    override fun setUmvpMatrix(mvpMatrix: FloatArray?) {
        super.setUmvpMatrix(mvpMatrix)
        filterList.forEach { it.setUmvpMatrix(mvpMatrix) }
    }

    override fun setUtexMatrix(texMatrix: FloatArray?) {
        super.setUtexMatrix(texMatrix)
        filterList.forEach { it.setUtexMatrix(texMatrix) }
    }
}
