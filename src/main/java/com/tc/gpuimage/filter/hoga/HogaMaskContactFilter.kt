/*
 * Chains a LUT pass and a mask pass into one GPUImageFilter. Each frame, the LUT filter renders
 * the input texture into a private intermediate frame buffer. The mask filter then draws from the
 * original texture and uses that buffer's texture as its second input. Lifecycle and state calls
 * are passed on to both children in list order, LUT first, so they stay configured alike. The
 * intermediate buffer is created in onOutputSizeChanged, so that call must happen before onDraw.
 */
package com.tc.gpuimage.filter.hoga

import com.alibaba.fastjson.JSONObject
import com.tc.gpuimage.filter.LutFilter
import com.tc.gpuimage.util.GPUImageGLFrameBuffer
import com.tc.gpuimage.util.getMap
import java.nio.FloatBuffer
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.SourceLoadInterface
import jp.co.cyberagent.android.gpuimage.util.Rotation

class HogaMaskContactFilter : GPUImageFilter() {

    val lutFilter: LutFilter by lazy {
        LutFilter()
    }

    val maskFilter: HogaMaskFilter by lazy {
        HogaMaskFilter()
    }

    /**
     * Holds the same instances as lutFilter and maskFilter. Its order sets the order in which
     * forwarded calls reach the children, and its size sets how many intermediate buffers are
     * generated.
     */
    private val filterList: List<GPUImageFilter> by lazy {
        listOf(lutFilter,maskFilter)
    }

    /**
     * Render target between the two passes. It is created on first access, sized in
     * onOutputSizeChanged and released in onDestroy.
     */
    private val gpuImageGLFrameBuffer by lazy {
        GPUImageGLFrameBuffer()
    }

    override fun ifNeedInit() {
        filterList.forEach { it.ifNeedInit() }
    }

    override fun injectParams(params: Map<String, *>?) {
        super.injectParams(params)
        // Child settings come from nested maps under "lut" and "mask". A missing key or null
        // params leaves that child's parameters as they were.
        params?.getMap("lut")?.apply {
            lutFilter.injectParams(this)
        }
        params?.getMap("mask")?.apply {
            maskFilter.injectParams(this)
        }
    }

    override fun injectResource(random: Boolean, assets: List<String>?) {
        super.injectResource(random, assets)
        filterList.forEach { it.injectResource(random, assets) }
    }

    override fun isInitialized(): Boolean {
        if (filterList.isEmpty().not()) {
            // True as soon as any child reports initialized. It does not wait for both, and the
            // composite's own state is not consulted.
            return filterList.any { it.isInitialized }
        }

        return false
    }

    override fun onCameraOritationChange(oritation: Rotation?) {
        super.onCameraOritationChange(oritation)
        // A null orientation still reaches super but is not forwarded to the children.
        oritation?.let { oritaion ->
            filterList.forEach { it.onCameraOritationChange(oritaion) }
        }
    }

    override fun onDestroy() {
        // Children are destroyed first, and then the shared intermediate buffer is released.
        filterList.forEach { it.destroy() }
        gpuImageGLFrameBuffer.destoryFrameBuffer()
    }

    override fun onDraw(textureId: Int, cubeBuffer: FloatBuffer, textureBuffer: FloatBuffer, texture2buffer: FloatBuffer, frameBuffers: IntArray?, frameBufferTextures: IntArray?, index: Int) {

        // First pass: LUT output goes into the intermediate frame buffer
        gpuImageGLFrameBuffer.bindBuffer(0)
        lutFilter.onDraw(textureId,cubeBuffer,textureBuffer,texture2buffer)
        // Runs after the LUT draw and before the mask draw, passing along the caller's
        // frameBuffers and index unchanged.
        secondGroupUnbindLastOne(gpuImageGLFrameBuffer, frameBuffers, index, getLastBuffUnBind())
        // Second pass: the mask filter reads the LUT result as its second texture
        maskFilter.filterSourceTexture2 = gpuImageGLFrameBuffer.getTexture(0,textureId)

        // The mask pass gets the untouched input textureId as its first texture. The shader
        // therefore sees both the original frame and the LUT result.
        maskFilter.onDraw(textureId,cubeBuffer,textureBuffer,texture2buffer)
    }

    override fun onImageSizeChange(width: Int, height: Int) {
        super.onImageSizeChange(width, height)

        filterList.forEach { it.onImageSizeChange(width,height) }
    }

    override fun onInit() {
        filterList.forEach { it.onInit() }
    }

    override fun onOutputSizeChanged(width: Int, height: Int) {
        super.onOutputSizeChanged(width, height)
        filterList.forEach {
            it.onOutputSizeChanged(width, height)
        }

        (filterList.size - 1).takeIf { it > 0 }?.apply {
            // One buffer per boundary between filters: with the two children, 2 - 1 = 1 buffer is
            // generated at the output width×height. That is the index 0 that onDraw binds. A list
            // with a single child would generate none.
            gpuImageGLFrameBuffer.genFrameBuffer(this, width, height)
        }
    }

    /**
     * Like the other setters below, this applies the value to the composite first and then to each
     * child in list order.
     */
    override fun setCameraFront(front: Boolean) {
        super.setCameraFront(front)
        filterList.forEach {
            it.setCameraFront(front)
        }
    }

    override fun setExtraData(data: JSONObject?) {
        super.setExtraData(data)
        filterList.forEach {
            it.setExtraData(data)
        }
    }

    override fun setImageRelativeOritation(imageRelativeRotation: Rotation) {
        super.setImageRelativeOritation(imageRelativeRotation)
        filterList.forEach {
            it.setImageRelativeOritation(imageRelativeRotation)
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
        filterList.forEach { it.setIsFlipVertical(flipVertical) }
    }

    override fun setIsPreview(isPreview: Boolean) {
        super.setIsPreview(isPreview)
        filterList.forEach { it.setIsPreview(isPreview) }
    }

    override fun setLoadInterface(loadInterface: SourceLoadInterface?) {
        super.setLoadInterface(loadInterface)
        filterList.forEach { it.setLoadInterface(loadInterface) }
    }

    override fun setNeedFinalTexureOut(needFinalTexureOut: Boolean) {
        super.setNeedFinalTexureOut(needFinalTexureOut)
        filterList.forEach { it.setNeedFinalTexureOut(needFinalTexureOut) }
    }

    override fun setRelativeOritation(relativeOritation: Rotation) {
        super.setRelativeOritation(relativeOritation)
        filterList.forEach { it.setRelativeOritation(relativeOritation) }
    }

    override fun setUmvpMatrix(umvpMatrix: FloatArray) {
        super.setUmvpMatrix(umvpMatrix)
        filterList.forEach { it.setUmvpMatrix(umvpMatrix) }
    }

    override fun setUtexMatrix(utexMatrix: FloatArray) {
        super.setUtexMatrix(utexMatrix)
        filterList.forEach { it.setUtexMatrix(utexMatrix) }
    }
}
