/*
 * Chains four child filters into one GPUImageFilter: a horizontal pass, a vertical pass, a color
 * matrix, and a two-input screen blend. onOutputSizeChanged must run before onDraw, because it
 * creates the offscreen framebuffers. Each pass then renders into its own buffer, and the next
 * pass reads that buffer's texture. The final blend takes the untouched input texture as its first
 * input and the processed texture as its second. Most other overrides forward the same call to
 * each child in list order, usually after the base class.
 */
package com.tc.gpuimage.filter.screen

import com.alibaba.fastjson.JSONObject
import com.tc.gpuimage.filter.blur.VitaBlurHorizontalFilter2
import com.tc.gpuimage.filter.blur.VitaBlurVerticalFilter2
import com.tc.gpuimage.util.GPUImageGLFrameBuffer
import com.tc.gpuimage.util.getMap
import java.nio.FloatBuffer
import jp.co.cyberagent.android.gpuimage.filter.ColorMatrixFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.SourceLoadInterface
import jp.co.cyberagent.android.gpuimage.util.Rotation

// Blurs the source, applies a color matrix, then screen-blends the result over the source
class ColorScreenBlendContactFilter : GPUImageFilter() {

    /**
     * Both of the first two passes receive the same "blur" parameter map in injectParams.
     */
    val gaussianHorizFilter by lazy { VitaBlurHorizontalFilter2() }
    val gaussianVerticalXTFilter by lazy { VitaBlurVerticalFilter2() }
    val colorMatrix by lazy { ColorMatrixFilter() }
    val maskFilter by lazy { ColorScreenBlendFilter() }

    /**
     * onDraw calls the children through their fields, not through this list. The list's length
     * still sizes the framebuffer pool in onOutputSizeChanged, and every lifecycle call reaches
     * the children in this order.
     */
    private val filterList: List<GPUImageFilter>  by lazy {
        listOf(
            gaussianHorizFilter,
            gaussianVerticalXTFilter,
            colorMatrix,
            maskFilter
        )
    }

    /**
     * Pool of offscreen framebuffers, used as buffers 0 to 2 in onDraw. It is created in
     * onOutputSizeChanged and released in onDestroy.
     */
    private val gpuImageGLFrameBuffer by lazy { GPUImageGLFrameBuffer() }

    override fun ifNeedInit() {
        filterList.forEach {
            it.ifNeedInit()
        }
    }

    /**
     * Each child reads only its own sub-map: "blur" goes to both of the first two passes, while
     * "colorMatrix" and "mask" go to one filter each. A missing key leaves that child's settings
     * unchanged, and a null map reaches only the base class.
     */
    override fun injectParams(params: Map<String, Any>?) {
        super.injectParams(params)
        params?.apply {
            getMap("blur")?.apply {
                gaussianHorizFilter.injectParams(this)
                gaussianVerticalXTFilter.injectParams(this)
            }
        }
        params?.apply {
            getMap("colorMatrix")?.apply {
                colorMatrix.injectParams(this)
            }
        }
        params?.apply {
            getMap("mask")?.apply {
                maskFilter.injectParams(this)
            }
        }
    }

    override fun injectResource(
        isPreview: Boolean,
        resource: MutableList<String>?
    ) {
        super.injectResource(isPreview, resource)
        filterList.forEach {
            it.injectResource(isPreview, resource)
        }
    }

    /**
     * Reports initialized as soon as any one child is, not only when all four are.
     */
    override fun isInitialized(): Boolean {
        if (filterList.isEmpty()) {
            return false
        }
        return filterList.any {
            it.isInitialized
        }
    }

    /**
     * A null angle is passed to the base class but is not forwarded to the children.
     */
    override fun onCameraOritationChange(angle: Rotation?) {
        super.onCameraOritationChange(angle)
        angle?.apply {
            filterList.forEach {
                it.onCameraOritationChange(this)
            }
        }
    }

    /**
     * Children are destroyed before the shared framebuffers are released.
     */
    override fun onDestroy() {
        filterList.forEach {
            it.destroy()
        }
        gpuImageGLFrameBuffer.destoryFrameBuffer()
    }

    override fun onDraw(
        textureId: Int,
        cubeBuffer: FloatBuffer,
        textureBuffer: FloatBuffer,
        preTextureCord: FloatBuffer,
        preFBO: IntArray?,
        preFBOTexture: IntArray?,
        index: Int
    ) {
        // Pass 1 reads the input texture and writes into buffer 0.
        gpuImageGLFrameBuffer.bindBuffer(0)
        gaussianHorizFilter.onDraw(textureId, cubeBuffer, textureBuffer, preTextureCord)

        // Pass 2 reads buffer 0's texture and writes into buffer 1.
        gpuImageGLFrameBuffer.bindBuffer(1)
        gaussianVerticalXTFilter.onDraw(
            gpuImageGLFrameBuffer.getTexture(0, textureId),
            cubeBuffer,
            textureBuffer,
            preTextureCord
        )


        // Pass 3 applies the color matrix to buffer 1's image and writes into buffer 2.
        gpuImageGLFrameBuffer.bindBuffer(2)
        colorMatrix.onDraw(
            gpuImageGLFrameBuffer.getTexture(1, textureId),
            cubeBuffer,
            textureBuffer,
            preTextureCord
        )

        // Runs after buffer 2 has been written and before the blend reads it as a texture. It
        // receives the caller's preFBO and index.
        secondGroupUnbindLastOne(gpuImageGLFrameBuffer,preFBO,index,getLastBuffUnBind())

        // The blend's second input is the processed image, while its first input stays the
        // original textureId. This layers the blurred, recolored copy over the source.
        maskFilter.filterSourceTexture2 = gpuImageGLFrameBuffer.getTexture(2, textureId)
        maskFilter.onDraw(textureId, cubeBuffer, textureBuffer, preTextureCord)

    }

    override fun onImageSizeChange(width: Int, height: Int) {
        super.onImageSizeChange(width, height)
        filterList.forEach {
            it.onImageSizeChange(width, height)
        }
    }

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
        // Allocates one buffer per pass except the last. With four children, count is 3, which
        // matches buffers 0 to 2 in onDraw.
        val count = filterList.size - 1
        if (count > 0) {
            gpuImageGLFrameBuffer.genFrameBuffer(count, width, height)
        }
    }


    override fun setCameraFront(cameraFront: Boolean) {
        super.setCameraFront(cameraFront)
        filterList.forEach {
            it.setCameraFront(cameraFront)
        }
    }

    override fun setExtraData(data: JSONObject?) {
        super.setExtraData(data)
        filterList.forEach {
            it.setExtraData(data)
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

    override fun setIsPreview(preview: Boolean) {
        super.setIsPreview(preview)
        filterList.forEach {
            it.setIsPreview(preview)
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

    override fun setUmvpMatrix(matrix: FloatArray) {
        super.setUmvpMatrix(matrix)
        filterList.forEach {
            it.setUmvpMatrix(matrix)
        }
    }

    override fun setUtexMatrix(matrix: FloatArray) {
        super.setUtexMatrix(matrix)
        filterList.forEach {
            it.setUtexMatrix(matrix)
        }
    }
}
