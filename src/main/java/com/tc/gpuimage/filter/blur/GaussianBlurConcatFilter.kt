/*
 * Runs a separable Gaussian blur as two child filters: a horizontal pass renders into a private
 * framebuffer, and a vertical pass samples that framebuffer's texture. Every lifecycle and setter
 * call is forwarded to both children, so they share size, matrices, flags and parameters. The
 * intermediate framebuffer is created in onOutputSizeChanged, which therefore has to run before
 * onDraw. It is released in onDestroy.
 */
package com.tc.gpuimage.filter.blur

import com.alibaba.fastjson.JSONObject
import com.tc.gpuimage.util.GPUImageGLFrameBuffer

import java.nio.FloatBuffer

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFinalTextureOutputRequired
import jp.co.cyberagent.android.gpuimage.filter.SourceLoadInterface
import jp.co.cyberagent.android.gpuimage.util.Rotation

class GaussianBlurConcatFilter: GPUImageFilter(), GPUImageFinalTextureOutputRequired {

    val gaussianHorizFilter by lazy {
        GaussianblurHorizontalFilter()
    }

    val gaussianVerticalXTFilter by lazy {
        GaussianblurVerticalFilter()
    }

    /**
     * The order matters: onDraw assumes the horizontal pass comes first, and onOutputSizeChanged
     * sizes the buffers from this list's length.
     */
    val filterList by lazy {
        listOf(
            gaussianHorizFilter,
            gaussianVerticalXTFilter
        )
    }

    val gpuImageGLFrameBuffer  by lazy {
        GPUImageGLFrameBuffer()
    }

    override fun requiresFinalTextureOutput() = true

    /**
     * Only the children are initialized here, since all drawing is done by them.
     */
    override fun onInit() {
        filterList.forEach {
            it.onInit()
        }
    }

    override fun isInitialized(): Boolean {
        // This is true only when both children report initialized, so one lagging child makes the
        // whole filter report uninitialized.
        return filterList.count { it.isInitialized() }==filterList.size
    }

    override fun ifNeedInit() {
        filterList.forEach {
            it.ifNeedInit()
        }
    }

    override fun onImageSizeChange(width: Int, height: Int) {
        super.onImageSizeChange(width, height)
        filterList.forEach {
            it.onImageSizeChange(width, height)
        }
    }

    /**
     * Horizontal pass renders into the intermediate buffer,
     * the vertical pass then reads from its texture.
     */
    override fun onDraw(
            textureId: Int,
            cubeBuffer: FloatBuffer?,
            textureBuffer: FloatBuffer?,
            texture2buffer: FloatBuffer?,
            frameBuffers: IntArray?,
            frameBufferTextures: IntArray?,
            index: Int
    ) {
        // Binding intermediate buffer 0 sends the horizontal pass off-screen instead of into the
        // chain's framebuffer.
        gpuImageGLFrameBuffer.bindBuffer(0)

        gaussianHorizFilter.onDraw(textureId,cubeBuffer,textureBuffer,texture2buffer)
        // This runs between the two passes with the chain's frame buffers, this filter's index and
        // lastBuffUnBind, before the vertical pass draws.
        secondGroupUnbindLastOne(gpuImageGLFrameBuffer,frameBuffers,index,lastBuffUnBind)

        // Besides the blurred intermediate it samples, the vertical pass also gets the untouched
        // input texture id.
        gaussianVerticalXTFilter.originChainTextureId = textureId
        // Texture 0 holds the horizontal result, and blurring it vertically completes the 2D blur.
        gaussianVerticalXTFilter.onDraw(gpuImageGLFrameBuffer.getTexture(0,textureId),
            cubeBuffer,
            textureBuffer,
            texture2buffer)

    }

    override fun onOutputSizeChanged(width: Int, height: Int) {
        super.onOutputSizeChanged(width, height)
        filterList.forEach {
            it.onOutputSizeChanged(width, height)
        }
        // filterList.size - 1 gives one buffer for the two passes, sized to the output, for
        // example 1080x1920. It is regenerated on every size change.
        gpuImageGLFrameBuffer.genFrameBuffer(filterList.size-1,width,height)

    }

    override fun onDestroy() {
        filterList.forEach {
            it.onDestroy()
        }
        // The intermediate buffer is released together with the children.
        gpuImageGLFrameBuffer.destoryFrameBuffer()
    }

    /**
     * This override and the ones after it update this filter first and then both children, so
     * neither pass keeps a stale orientation, matrix or flag.
     */
    override fun setCameraFront(cameraFront: Boolean) {
        super.setCameraFront(cameraFront)
        filterList.forEach {
            it.setCameraFront(cameraFront)
        }
    }

    override fun setUtexMatrix(utexMatrix: FloatArray?) {
        super.setUtexMatrix(utexMatrix)
        filterList.forEach {
            it.setUtexMatrix(utexMatrix)
        }
    }

    override fun setLoadInterface(loadSourceInterface: SourceLoadInterface?) {
        super.setLoadInterface(loadSourceInterface)
        filterList.forEach {
            it.setLoadInterface(loadSourceInterface)
        }
    }

    override fun setUmvpMatrix(umvpMatrix: FloatArray?) {
        super.setUmvpMatrix(umvpMatrix)
        filterList.forEach {
            it.setUmvpMatrix(umvpMatrix)
        }
    }

    override fun setNeedFinalTexureOut(needFinalTexureOut: Boolean) {
        super.setNeedFinalTexureOut(needFinalTexureOut)
        filterList.forEach {
            it.setNeedFinalTexureOut(needFinalTexureOut)
        }
    }

    override fun setRelativeOritation(relativeOritation: Rotation?) {
        super.setRelativeOritation(relativeOritation)
        filterList.forEach {
            it.setRelativeOritation(relativeOritation)
        }
    }

    override fun setIsPreview(isPreview: Boolean) {
        super.setIsPreview(isPreview)
        filterList.forEach {
            it.setIsPreview(isPreview)
        }
    }

    override fun onCameraOritationChange(cameraOritation: Rotation?) {
        super.onCameraOritationChange(cameraOritation)
        filterList.forEach {
            it.onCameraOritationChange(cameraOritation)
        }
    }

    override fun setImageRelativeOritation(imageRelativeOritation: Rotation?) {
        super.setImageRelativeOritation(imageRelativeOritation)
        filterList.forEach {
            it.setImageRelativeOritation(imageRelativeOritation)
        }
    }

    override fun setIsFlipHorizontal(isFlipHorizontal: Boolean) {
        super.setIsFlipHorizontal(isFlipHorizontal)
        filterList.forEach {
            it.setIsFlipHorizontal(isFlipHorizontal)
        }
    }

    override fun setIsFlipVertical(isFilpVertical: Boolean) {
        super.setIsFlipVertical(isFilpVertical)
        filterList.forEach {
            it.setIsFlipVertical(isFilpVertical)
        }
    }

    override fun setExtraData(extraData: JSONObject?) {
        super.setExtraData(extraData)
        filterList.forEach {
            it.setExtraData(extraData)
        }
    }

    /**
     * Both passes receive the same assets here, and the same params map below.
     */
    override fun injectResource(randomUse: Boolean, assets: MutableList<String>?) {
        super.injectResource(randomUse, assets)
        filterList.forEach {
            it.injectResource(randomUse,assets)
        }
    }

    /**
     * One map tunes both directions alike; for example, blurRadius 8 is applied horizontally and
     * vertically.
     */
    override fun injectParams(params: Map<String, Any>?) {
        super.injectParams(params)
        filterList.forEach {
            it.injectParams(params)
        }
    }
}
