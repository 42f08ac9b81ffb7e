/*
 * Chains four GPU passes into a lens blur, using three offscreen framebuffers. Each onDraw first
 * runs preData, which turns radius and angle into three offset vectors and copies them, a shared
 * power and pre's brightness into the sub-filters. pre renders into buffer 0. vertical and
 * diagonal both read buffer 0 and write buffers 1 and 2. blur then samples buffers 1 and 2 into
 * the caller's target. Lifecycle and setter calls are fanned out to the children.
 */
package com.tc.gpuimage.filter.blur.lens

import com.alibaba.fastjson.JSONObject
import com.tc.gpuimage.util.GPUImageGLFrameBuffer
import com.tc.gpuimage.util.getMap

import java.nio.FloatBuffer

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFinalTextureOutputRequired
import jp.co.cyberagent.android.gpuimage.filter.SourceLoadInterface
import jp.co.cyberagent.android.gpuimage.util.Rotation

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin


class LensBlurContactFilter : GPUImageFilter(), GPUImageFinalTextureOutputRequired {

    /**
     * Built lazily, so no sub-filter or shader exists until filterList is first touched by a
     * lifecycle call.
     */
    val pre by lazy { LensPreFilter() }
    val vertical by lazy { BokehBlurVerticalFilter() }
    val diagonal by lazy { BokehBlurDiagonalFilter() }
    val blur by lazy { BokehBlurFilter() }

    val filterList by lazy {
        listOf<GPUImageFilter>(
            pre,
            vertical,
            diagonal,
            blur
        )
    }
    val gpuImageGLFrameBuffer by lazy { GPUImageGLFrameBuffer() }

    override fun ifNeedInit() {
        filterList.forEach { it.ifNeedInit() }
    }

    override fun injectParams(params: Map<String, Any>?) {
        super.injectParams(params)
        params?.getMap("pre")?.also { pre.injectParams(it) }
        // A missing or non-numeric entry leaves radius or angle unchanged; a new value takes
        // effect at the next onDraw through preData.
        params?.get("radius")?.toString()?.let { it.toFloatOrNull() }?.let { radius = it.toFloat() }
        params?.get("angle")?.toString()?.let { it.toFloatOrNull() }?.let { angle = it.toFloat() }
    }

    override fun injectResource(isUseCache: Boolean, assetsNames: MutableList<String>) {
        super.injectResource(isUseCache, assetsNames)
        filterList.forEach { it.injectResource(isUseCache, assetsNames) }
    }

    override fun isInitialized(): Boolean {
        // True only when all four children report initialized.
        return filterList.count { it.isInitialized } == filterList.size
    }

    override fun onCameraOritationChange(oritation: Rotation) {
        super.onCameraOritationChange(oritation)
        filterList.forEach { it.onCameraOritationChange(oritation) }
    }

    override fun onDestroy() {
        filterList.forEach { it.onDestroy() }
        gpuImageGLFrameBuffer.destoryFrameBuffer()
    }

    override fun onDraw(textureId: Int, cubeBuffer: FloatBuffer, textureBuffer: FloatBuffer, texture2buffer: FloatBuffer?, curFrameBuffers: IntArray?, curFrameBufferTextures: IntArray?, originIndex: Int) {
        preData()

        gpuImageGLFrameBuffer.bindBuffer(0)
        pre.onDraw(
            textureId,
            cubeBuffer,
            textureBuffer,
            texture2buffer
        )
        gpuImageGLFrameBuffer.bindBuffer(1)
        // the vertical and the diagonal pass both read the pre pass output
        vertical.onDraw(
            gpuImageGLFrameBuffer.getTexture(0, textureId),
            cubeBuffer,
            textureBuffer,
            texture2buffer
        )

        gpuImageGLFrameBuffer.bindBuffer(2)
        diagonal.onDraw(
            gpuImageGLFrameBuffer.getTexture(0, textureId),
            cubeBuffer,
            textureBuffer,
            texture2buffer
        )

        // blur reads diagonal's output (buffer 2) as its second texture and vertical's output
        // (buffer 1) as its main input.
        blur.filterSourceTexture2 = gpuImageGLFrameBuffer.getTexture(2, textureId)

        // Sits between the last offscreen pass and the final draw, handing over the caller's
        // framebuffers and originIndex, since blur draws without binding a buffer of its own.
        secondGroupUnbindLastOne(gpuImageGLFrameBuffer, curFrameBuffers, originIndex, lastBuffUnBind)


        blur.onDraw(
            gpuImageGLFrameBuffer.getTexture(1, textureId),
            cubeBuffer,
            textureBuffer,
            texture2buffer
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
        // One buffer per offscreen pass: 4 filters minus 1 gives 3, because blur writes to the
        // caller's target.
        gpuImageGLFrameBuffer.genFrameBuffer(filterList.size - 1, width, height)
    }

    override fun requiresFinalTextureOutput(): Boolean {
        return true
    }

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

    override fun setIsFlipHorizontal(filpHorizontal: Boolean) {
        super.setIsFlipHorizontal(filpHorizontal)
        filterList.forEach { it.setIsFlipHorizontal(filpHorizontal) }
    }

    override fun setIsFlipVertical(flipVertical: Boolean) {
        super.setIsFlipVertical(flipVertical)
        filterList.forEach { it.setIsFlipVertical(flipVertical) }
    }

    override fun setIsPreview(isPreview: Boolean) {
        super.setIsPreview(isPreview)
        filterList.forEach { it.setIsPreview(isPreview) }
    }

    override fun setLoadInterface(loadInterface: SourceLoadInterface) {
        super.setLoadInterface(loadInterface)
        filterList.forEach { it.setLoadInterface(loadInterface) }
    }

    /**
     * Unlike the other setters, this one is not forwarded to the children.
     */
    override fun setNeedFinalTexureOut(needFinalTexureOut: Boolean) {
        super.setNeedFinalTexureOut(needFinalTexureOut)
    }

    override fun setRelativeOritation(relativeOritation: Rotation) {
        super.setRelativeOritation(relativeOritation)
        filterList.forEach { it.setRelativeOritation(relativeOritation) }
    }

    override fun setUmvpMatrix(matrix: FloatArray) {
        super.setUmvpMatrix(matrix)
        filterList.forEach { it.setUmvpMatrix(matrix) }
    }

    override fun setUtexMatrix(matrix: FloatArray) {
        super.setUtexMatrix(matrix)
        filterList.forEach { it.setUtexMatrix(matrix) }
    }

    /**
     * Rebuilt by every preData call; entry i holds the x and y texture-space offsets for direction
     * i.
     */
    private val dir = ArrayList<List<Float>>()
    var radius = 0f
    var angle = 0f
    var power = 0f

    fun preData() {
        dir.clear()
        // Before an output size is set, both values are 0, so px / w and px / h evaluate to NaN
        // and every offset becomes NaN.
        val w = outputWidth.toFloat()
        val h = outputHeight.toFloat()
        val perpendicularScale = 3000

        // Dividing by w and h later gives each axis an offset of px pixels. For example, radius 30
        // at 1080x1920 gives px 10.8. With angle 0, i = 0 yields (0, 0.005625), and i = 1 yields
        // (0.00866, -0.0028125).
        val px = radius * w / perpendicularScale
        // three blur directions, 120 degrees apart
        for (i in 0..2) {
            // angle is added to a radian value, so it is read in radians.
            val theta = i * PI * 2 / 3 + angle

            dir.add(listOf((sin(theta)*px/w).toFloat(), (cos(theta)*px/h).toFloat()))
        }
        // Both bounds are constants, so bcomp is always 0.55 and power is 10^0.55, about 3.548,
        // for both pre and blur.
        val bcomp: Float = min(max(0.55f, -1f), 1f)
        power = 10.0.pow(bcomp.toDouble()).toFloat()
        pre?.power = power
        blur?.power = power

        // Direction 0 goes to vertical and to diagonal's first slot. Direction 1 goes to
        // diagonal's second slot and blur's first. Direction 2 goes to blur's second slot.
        vertical?.data?.also {
            it[0] = dir[0][0]
            it[1] = dir[0][1]
        }
        diagonal?.data?.also {
            it[0] = dir[0][0]
            it[1] = dir[0][1]

        }
        diagonal?.data2?.also {
            it[0] = dir[1][0]
            it[1] = dir[1][1]
        }

        blur?.data?.also {
            it[0] = dir[1][0]
            it[1] = dir[1][1]
        }
        blur?.data2?.also {
            it[0] = dir[2][0]
            it[1] = dir[2][1]
        }

        // Copied on every frame, so any brightness set on blur through its own injectParams is
        // overwritten by pre's value.
        blur?.brightness = pre?.brightness!!
    }
}
