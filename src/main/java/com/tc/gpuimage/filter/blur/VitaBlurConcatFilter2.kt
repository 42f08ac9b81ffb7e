/*
 * Runs a two-pass blur. The horizontal child draws the input into an intermediate frame buffer,
 * and the vertical child then draws from that buffer's texture. Most setters and lifecycle calls
 * call super and then pass the same arguments to both children in list order, so the two passes
 * share orientation, flip, matrices and parameters. The intermediate buffer is created in
 * onOutputSizeChanged, which therefore has to run before onDraw. updateBlurRadius and
 * updateIntensity set both passes together.
 */
package com.tc.gpuimage.filter.blur

import com.alibaba.fastjson.JSONObject
import com.tc.gpuimage.util.GPUImageGLFrameBuffer

import java.nio.FloatBuffer

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFinalTextureOutputRequired
import jp.co.cyberagent.android.gpuimage.filter.SourceLoadInterface
import jp.co.cyberagent.android.gpuimage.util.Rotation

class VitaBlurConcatFilter2 : GPUImageFilter(), GPUImageFinalTextureOutputRequired {

    /**
     * Created lazily on first access, and filterList holds these same instances, so a change
     * through either reference reaches the pass that is drawn.
     */
    val gaussianHorizFilter: VitaBlurHorizontalFilter2 by lazy { VitaBlurHorizontalFilter2() }
    val gaussianVerticalXTFilter: VitaBlurVerticalFilter2 by lazy { VitaBlurVerticalFilter2() }
    val filterList: List<GPUImageFilter> by lazy {
        listOf(
            gaussianHorizFilter,
            gaussianVerticalXTFilter
        )
    }
    /**
     * Holds the texture the horizontal pass writes and the vertical pass reads; its buffers are
     * created in onOutputSizeChanged.
     */
    val gpuImageGLFrameBuffer: GPUImageGLFrameBuffer by lazy { GPUImageGLFrameBuffer() }

    /**
     * Only the children are initialized. Neither this method nor onInit calls super, so this
     * wrapper builds no program of its own and draws only through its children.
     */
    override fun ifNeedInit() {
        filterList.forEach { filter -> filter.ifNeedInit() }
    }

    override fun injectParams(params: Map<String, *>?) {
        super.injectParams(params)
        filterList.forEach { filter -> filter.injectParams(params) }
    }

    override fun injectResource(
        isReset: Boolean,
        localResources: List<String>?
    ) {
        super.injectResource(isReset, localResources)
        filterList.forEach { filter -> filter.injectResource(isReset, localResources) }
    }

    override fun isInitialized(): Boolean {
        // The list always has two entries, so this reports true as soon as either child is
        // initialized.
        return filterList.isNotEmpty() && filterList.any { it.isInitialized }
    }

    override fun onCameraOritationChange(angle: Rotation?) {
        super.onCameraOritationChange(angle)
        // A null rotation reaches super but is not passed to the children.
        angle?.apply {
            filterList.forEach { filter -> filter.onCameraOritationChange(this) }
        }
    }

    override fun onDestroy() {
        // The children are destroyed before the intermediate frame buffer is released.
        filterList.forEach { filter -> filter.destroy() }
        gpuImageGLFrameBuffer.destoryFrameBuffer()
    }

    override fun onDraw(
        textureId: Int,
        cubeBuffer: FloatBuffer,
        textureBuffer: FloatBuffer,
        extraBuffer: FloatBuffer,
        previousFrameBuffers: IntArray?,
        previousFrameBufferTextures: IntArray?,
        index: Int
    ) {
        // step 1: horizontal pass into the intermediate frame buffer
        gpuImageGLFrameBuffer.bindBuffer(0)
        // Renders into slot 0, which is bound just above, instead of the chain's target.
        gaussianHorizFilter.onDraw(
            textureId,
            cubeBuffer,
            textureBuffer,
            extraBuffer
        )

        // step 2: vertical pass on the horizontally blurred texture
        secondGroupUnbindLastOne(
            gpuImageGLFrameBuffer,
            previousFrameBuffers,
            index,
            lastBuffUnBind
        )
        // The vertical pass also receives the unblurred input texture id alongside the blurred
        // one.
        gaussianVerticalXTFilter.originChainTextureId = textureId
        // Texture of slot 0, which holds the horizontal result; textureId is passed as the second
        // argument.
        val inputTexture = gpuImageGLFrameBuffer.getTexture(0, textureId)
        gaussianVerticalXTFilter.onDraw(
            inputTexture,
            cubeBuffer,
            textureBuffer,
            extraBuffer
        )
    }

    override fun onImageSizeChange(
        imageWidth: Int,
        imageHeight: Int
    ) {
        super.onImageSizeChange(imageWidth, imageHeight)
        filterList.forEach { filter ->
            filter.onImageSizeChange(imageWidth, imageHeight)
        }
    }

    override fun onInit() {
        filterList.forEach { filter -> filter.onInit() }
    }

    override fun onOutputSizeChanged(width: Int, height: Int) {
        super.onOutputSizeChanged(width, height)
        filterList.forEach { filter ->
            filter.onOutputSizeChanged(width, height)
        }
        // One intermediate buffer for each boundary between passes: two filters give 1, generated
        // at the new width and height on every size change.
        val size = filterList.size - 1
        if (size > 0) {
            gpuImageGLFrameBuffer.genFrameBuffer(size, width, height)
        }
    }

    /**
     * Always true, asking the chain for final texture output from this filter.
     */
    override fun requiresFinalTextureOutput(): Boolean = true

    override fun setCameraFront(isCameraFront: Boolean) {
        super.setCameraFront(isCameraFront)
        filterList.forEach { filter -> filter.setCameraFront(isCameraFront) }
    }

    override fun setExtraData(jsonObject: JSONObject?) {
        super.setExtraData(jsonObject)
        filterList.forEach { filter ->
            filter.setExtraData(jsonObject)
        }
    }

    override fun setImageRelativeOritation(imageRelativeOritation: Rotation) {
        super.setImageRelativeOritation(imageRelativeOritation)
        filterList.forEach { filter -> filter.setImageRelativeOritation(imageRelativeOritation) }
    }

    override fun setIsFlipHorizontal(isFlipHorizontal: Boolean) {
        super.setIsFlipHorizontal(isFlipHorizontal)
        filterList.forEach { filter -> filter.setIsFlipHorizontal(isFlipHorizontal) }
    }

    override fun setIsFlipVertical(flipVertical: Boolean) {
        super.setIsFlipVertical(flipVertical)
        filterList.forEach { filter -> filter.setIsFlipVertical(flipVertical) }
    }

    override fun setIsPreview(isPreview: Boolean) {
        super.setIsPreview(isPreview)
        filterList.forEach { filter -> filter.setIsPreview(isPreview) }
    }

    override fun setLoadInterface(loadInterface: SourceLoadInterface?) {
        super.setLoadInterface(loadInterface)
        filterList.forEach { filter -> filter.setLoadInterface(loadInterface) }
    }

    /**
     * Kept on this wrapper only; the children are not told.
     */
    override fun setNeedFinalTexureOut(needFinalTexureOut: Boolean) {
        super.setNeedFinalTexureOut(needFinalTexureOut)
    }

    override fun setRelativeOritation(relativeOritation: Rotation) {
        super.setRelativeOritation(relativeOritation)
        filterList.forEach { filter -> filter.setRelativeOritation(relativeOritation) }
    }

    override fun setUmvpMatrix(umvpMatrix: FloatArray) {
        super.setUmvpMatrix(umvpMatrix)
        filterList.forEach { filter -> filter.setUmvpMatrix(umvpMatrix) }
    }

    override fun setUtexMatrix(utexMatrix: FloatArray) {
        super.setUtexMatrix(utexMatrix)
        filterList.forEach { filter -> filter.setUtexMatrix(utexMatrix) }
    }

    /**
     * Sets both passes to the same radius so that the blur stays equal in both directions.
     */
    fun updateBlurRadius(blurRadius: Int) {
        gaussianVerticalXTFilter.blurRadius = blurRadius
        gaussianHorizFilter.blurRadius = blurRadius
    }

    /**
     * Both passes receive the same intensity value.
     */
    fun updateIntensity(intensity: Float) {
        gaussianHorizFilter.intensity = intensity
        gaussianVerticalXTFilter.intensity = intensity
    }

}
