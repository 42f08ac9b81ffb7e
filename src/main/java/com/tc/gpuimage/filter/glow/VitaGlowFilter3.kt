/*
 * Builds a glow effect from four child filters: a color pass, a horizontal blur, a vertical blur,
 * and a screen blend that lays the blurred result over the original texture. Most setters and
 * lifecycle calls call super and then go to every child through filterList, so the children share
 * this filter's size, orientation, flip and matrix state. onOutputSizeChanged must run before
 * onDraw, because it sizes the children and allocates the intermediate frame buffers that onDraw
 * binds by index. stride and strength reach the children only in onDrawArraysPre.
 */
package com.tc.gpuimage.filter.glow

import android.opengl.GLES20
import com.alibaba.fastjson.JSONObject
import com.tc.gpuimage.filter.ccdz.GlowBlurHorizontalFilter
import com.tc.gpuimage.filter.ccdz.GlowBlurVerticalFilter
import com.tc.gpuimage.filter.ccdz.GlowColorFilter
import com.tc.gpuimage.filter.ccdz.GlowScreenBlendFilter
import com.tc.gpuimage.util.GPUImageGLFrameBuffer
import java.nio.FloatBuffer
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.SourceLoadInterface
import jp.co.cyberagent.android.gpuimage.util.Rotation
import kotlin.math.max

class VitaGlowFilter3 : GPUImageFilter() {

    val bloom by lazy { GlowColorFilter() }
    val blurH by lazy { GlowBlurHorizontalFilter() }
    val blurV by lazy { GlowBlurVerticalFilter() }
    val blend by lazy { GlowScreenBlendFilter() }
    /**
     * The order matters: its size minus one sets the buffer count, and onDraw writes buffers 0, 1
     * and 2 in this sequence.
     */
    val filterList: List<GPUImageFilter> by lazy {
        listOf<GPUImageFilter>(
            bloom,
            blurH,
            blurV,
            blend
        )
    }
    val gpuImageGLFrameBuffer by lazy { GPUImageGLFrameBuffer() }

    /**
     * Copied to both blur passes before each draw; strength reaches the blend scaled by 0.8.
     */
    var stride = 2f
    var strength = 0.1f

    override fun ifNeedInit() {
        filterList.forEach { it.ifNeedInit() }
    }

    override fun injectParams(params: Map<String?, *>?) {
        super.injectParams(params)
        filterList.forEach { it.injectParams(params) }
        // A missing or non-numeric value leaves the field as it is, because toFloatOrNull yields
        // null and the let is skipped.
        params?.get("strength")?.toString()?.let { it.toFloatOrNull() }?.let { value ->
            strength = value
        }
        params?.get("stride")?.toString()?.let { it.toFloatOrNull() }?.let { value ->
            stride = value
        }
    }

    override fun injectResource(isPreview: Boolean, modelPath: List<String>?) {
        super.injectResource(isPreview, modelPath)
        filterList.forEach { it.injectResource(isPreview, modelPath) }
    }

    override fun isInitialized(): Boolean {
        // Returns true as soon as any single child reports initialized, not only when all of them
        // do.
        return filterList.any { it.isInitialized }
    }

    override fun onCameraOritationChange(cameraOritation: Rotation?) {
        super.onCameraOritationChange(cameraOritation)
        // A null rotation reaches super only and is never forwarded to the children.
        cameraOritation?.let {
            filterList.forEach { it.onCameraOritationChange(cameraOritation) }
        }

    }

    override fun onDestroy() {
        // Destroys the children first, then releases the intermediate buffers created in
        // onOutputSizeChanged.
        filterList.forEach { it.destroy() }
        gpuImageGLFrameBuffer.destoryFrameBuffer()
    }

    override fun onDraw(
        textureId: Int, cubeBuffer: FloatBuffer?, textureBuffer: FloatBuffer?,
        texture2buffer: FloatBuffer?, frameBuffers: IntArray?, frameBufferTextures: IntArray?,
        index: Int
    ) {
        // Bloom, horizontal blur and vertical blur render into the internal frame buffers,
        // then the blur result is screen-blended over the original texture.
        GLES20.glViewport(0, 0, bloom.outputWidth, bloom.outputHeight)
        // Each internal pass renders into its own buffer and reads the previous pass's texture:
        // bloom writes 0, blurH reads 0 and writes 1, and blurV reads 1 and writes 2. The viewport
        // above uses bloom's capped size so that it matches these buffers.
        gpuImageGLFrameBuffer.bindBuffer(0)
        bloom.onDraw(textureId, cubeBuffer, textureBuffer, texture2buffer)
        gpuImageGLFrameBuffer.bindBuffer(1)
        blurH.onDraw(
            gpuImageGLFrameBuffer.getTexture(0, textureId), cubeBuffer, textureBuffer,
            texture2buffer
        )
        gpuImageGLFrameBuffer.bindBuffer(2)
        blurV.onDraw(
            gpuImageGLFrameBuffer.getTexture(1, textureId), cubeBuffer, textureBuffer,
            texture2buffer
        )
        secondGroupUnbindLastOne(
            gpuImageGLFrameBuffer,
            frameBuffers,
            index,
            lastBuffUnBind
        )

        // The viewport goes back to this filter's full output size, because only the inner passes
        // ran at the capped resolution.
        GLES20.glViewport(0, 0, outputWidth, outputHeight)
        // The blend receives the untouched input texture as its base and the blurred buffer 2
        // texture as its drawn input.
        blend.originChainTextureId = textureId
        blend.onDraw(
            gpuImageGLFrameBuffer.getTexture(2, textureId), cubeBuffer, textureBuffer,
            texture2buffer
        )
    }

    override fun onDrawArraysPre() {
        super.onDrawArraysPre()
        blurH.stride = stride
        blurV.stride = stride
        // With the default strength of 0.1, the blend gets 0.08.
        blend.strength = strength * 0.8f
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
        // The inner passes run at no more than 1080 px on the longer side.
        var haha_width = width
        var haha_height = height
        // Caps the longer side at 1080 and keeps the aspect ratio, truncating toward zero. For
        // example, 1920x1080 gives a scale of 0.5625 and becomes 1080x607. A size of 1280x720 or
        // smaller passes through unchanged.
        val maxSize = max(haha_width, haha_height)
        if (maxSize > 1080) {
            val scale = 1080f / maxSize
            haha_width = (scale * width).toInt()
            haha_height = (scale * height).toInt()
        }
        // The children, including the blend, get the capped size, while super above kept this
        // filter's full size.
        filterList.forEach { it.onOutputSizeChanged(haha_width, haha_height) }
        // Four filters give three buffers. The blend draws into the outer target, so it needs no
        // buffer of its own.
        val buffSize = filterList.size - 1
        if (buffSize > 0) {
            gpuImageGLFrameBuffer.genFrameBuffer(
                buffSize,
                haha_width,
                haha_height
            )
        }
    }

    /**
     * This setter and each one below it calls super and then forwards the same value unchanged to
     * all four children.
     */
    override fun setCameraFront(isCameraFront: Boolean) {
        super.setCameraFront(isCameraFront)
        filterList.forEach { it.setCameraFront(isCameraFront) }
    }

    override fun setExtraData(extraData: JSONObject?) {
        super.setExtraData(extraData)
        filterList.forEach { it.setExtraData(extraData) }
    }

    override fun setImageRelativeOritation(imageRelativeOritation: Rotation) {
        super.setImageRelativeOritation(imageRelativeOritation)
        filterList.forEach { it.setImageRelativeOritation(imageRelativeOritation) }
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
