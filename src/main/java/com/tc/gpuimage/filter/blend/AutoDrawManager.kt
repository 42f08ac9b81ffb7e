/*
 * Computes the eight texture coordinates, four (s, t) pairs, that place a texture of one size
 * inside an output of another size for a given rotation and optional flips. The texture can be
 * aligned to the top, bottom, left or right, centred inside the output, or centre-cropped. Callers
 * first store both sizes with setTextureSize and setOutputSize, then call createBuffer, which
 * picks one of six private builders by POSITION. Each builder scales the rotation-adjusted texture
 * with one of the adjustToRect helpers and turns the scaled size into a ratio per axis. From those
 * ratios it derives a coordinate range per axis, orders the range ends for the rotation, swaps
 * ends through changeTwoReverse for flips, and writes the result into one shared direct
 * FloatBuffer. A range wider than 0..1 leaves part of the output outside the texture, and a
 * narrower one crops it; only the left and right builders read isStartAtTopLeft.
 */
package com.tc.gpuimage.filter.blend

import android.util.Pair
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.util.Arrays
import jp.co.cyberagent.android.gpuimage.util.Rotation
import kotlin.math.max
import kotlin.math.min

/**
 * Holds mutable sizes and a single output buffer, so one instance is meant to be driven from one
 * thread: set both sizes, then call createBuffer and read the buffer it returns.
 */
class AutoDrawManager {

    /**
     * Direct buffer of 32 bytes, which is exactly 8 floats in native byte order, so it holds one
     * set of four (s, t) pairs. A direct buffer starts zero-filled, so until a builder passes its
     * size guard, createBuffer returns eight zeros. Every builder returns this same instance, and
     * a later call overwrites coordinates a caller may still hold.
     */
    private var textureBuffer: FloatBuffer =
        ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder())
            .asFloatBuffer()

    /**
     * Source texture size in pixels; both must be above zero or no builder writes the buffer.
     */
    private var textureWidth: Int = 0
    private var textureHeight: Int = 0
    /**
     * Target output size in pixels, with the same above-zero requirement as the texture size.
     */
    private var outputHeight: Int = 0
    private var outputWidth: Int = 0

    enum class ALIGN {
        ALIGN_VERTICAL,
        ALIGN_HORIZANTAL,
        ALIGN_CENTER,
        ALIGN_CENTER_CROP
    }

    /**
     * Chosen by createBuffer to select a builder; ALIGN_CENTER_CROP falls through to the final
     * else branch there.
     */
    enum class POSITION {
        ALIGN_TOP,
        ALIGN_BOTTOM,
        ALIGN_LEFT,
        ALIGN_RIGHT,
        ALIGN_CENTER,
        ALIGN_CENTER_CROP
    }

    /**
     * Scales the input uniformly so its width matches outWidth, whatever height results. Example:
     * out 500x500, in 1000x500 gives ratio 0.5 and returns (500, 250).
     */
    private fun adjustToRectWidth(
        outWidth: Float,
        outHeight: Float,
        inWidth: Float,
        inHeight: Float
    ): Pair<Float, Float> {
        val ratio = outWidth / inWidth
        val adjustInWdith = inWidth * ratio
        val adjustInHeight = inHeight * ratio
        return Pair(adjustInWdith, adjustInHeight)
    }

    /**
     * Scales the input uniformly so its height matches outHeight. Example: out 1000x1000, in
     * 500x1000 gives ratio 1 and returns (500, 1000).
     */
    private fun adjustToRectHeight(
        outWidth: Float,
        outHeight: Float,
        inWidth: Float,
        inHeight: Float
    ): Pair<Float, Float> {
        val ratio = outHeight / inHeight
        val adjustInWdith = inWidth * ratio
        val adjustInHeight = inHeight * ratio
        return Pair(adjustInWdith, adjustInHeight)
    }

    /**
     * Uses the smaller of the two axis ratios, so the scaled input fits wholly inside the output.
     * Example: out 500x500, in 1000x500 gives min(0.5, 1) = 0.5 and returns (500, 250).
     */
    private fun adjustToRectInSide(
        outWidth: Float,
        outHeight: Float,
        inWidth: Float,
        inHeight: Float
    ): Pair<Float, Float> {
        val min = min(outWidth / inWidth, outHeight / inHeight)

        val adjustInWdith = inWidth * min
        val adjustInHeight = inHeight * min
        return Pair(adjustInWdith, adjustInHeight)
    }

    /**
     * Uses the larger of the two axis ratios, so the scaled input covers the whole output and
     * overflows one axis. Example: out 500x500, in 1000x500 gives max(0.5, 1) = 1 and returns
     * (1000, 500).
     */
    private fun adjustToRectOuSide(
        outWidth: Float,
        outHeight: Float,
        inWidth: Float,
        inHeight: Float
    ): Pair<Float, Float> {
        val max = max(outWidth / inWidth, outHeight / inHeight)

        val adjustInWdith = inWidth * max
        val adjustInHeight = inHeight * max
        return Pair(adjustInWdith, adjustInHeight)
    }

    /**
     * Builds coordinates with the texture scaled to the output width and the t range starting at
     * 0. flipVertical with ROTATION_180 also shifts that range afterwards.
     */
    private fun createBufferTOP(
        rotation: Rotation,
        flipVertical: Boolean,
        flipHorizontal: Boolean,
        isStartAtTopLeft: Boolean
    ): FloatBuffer {
        var nowCropLeft: Float
        var nowCropRight: Float
        var nowCropTop: Float
        var nowCropBottom: Float
        // The guard keeps every division below away from zero; if any size is zero or negative,
        // the buffer is returned untouched.
        if (textureWidth > 0 && textureHeight > 0 && outputWidth > 0 && outputHeight > 0) {

            // A quarter turn swaps which texture side lies along the output width, so the texture
            // dimensions are swapped before scaling.
            val isVertical =
                rotation === Rotation.ROTATION_90 || rotation === Rotation.ROTATION_270
            val rotateWidth = if (isVertical) textureHeight else textureWidth
            val rotateHeigth = if (isVertical) textureWidth else textureHeight


            //获得输出在输入里面的比例
            val adjustInSide = adjustToRectWidth(
                outputWidth.toFloat(),
                outputHeight.toFloat(),
                rotateWidth.toFloat(),
                rotateHeigth.toFloat()
            )
            val textWidthRealHeight = adjustInSide.second
            val textWidthRealWidth = adjustInSide.first


            // Ratio of the output to the scaled texture along the texture's own s axis. Under a
            // quarter turn that axis runs along the output height. Example without rotation:
            // texture 1000x500, output 500x500, scaled to (500, 250), gives verticalRatio = 500 /
            // 500 = 1. A value above 1 means the output is longer than the texture on that axis.
            val verticalRatio = if (isVertical) {
                outputHeight.toFloat() / textWidthRealHeight
            } else {
                outputWidth.toFloat() / textWidthRealWidth
            }

            // Same ratio along the t axis. In the example above, horizonRatio = 500 / 250 = 2, so
            // the output spans two texture heights.
            val horizonRatio = if (isVertical) {
                outputWidth.toFloat() / textWidthRealWidth
            } else {
                outputHeight.toFloat() / textWidthRealHeight
            }



            // These two lines reduce to left = 1 - verticalRatio and right = 1. The range
            // therefore has length verticalRatio and ends at 1; for verticalRatio 2 it is [-1, 1].
            val leftFloat = 0 - (verticalRatio - 1.0f)
            nowCropLeft = leftFloat
            val rightFloat = verticalRatio - (verticalRatio - 1.0f)
            nowCropRight = rightFloat

            // aligned to the top: the vertical range starts at 0
            nowCropTop = 0F
            // The t range is [0, horizonRatio], for example [0, 2], so the texture fills only the
            // part of the output where t lies in 0..1.
            nowCropBottom = horizonRatio


            // Each array holds four vertices as s, t, s, t, and so on. The rotation case decides
            // which range end each vertex receives, which turns the image without touching vertex
            // positions.
            val textureCords = when (rotation) {
                Rotation.ROTATION_270 -> {
                    floatArrayOf(
                        nowCropRight,
                        nowCropTop,
                        nowCropRight,
                        nowCropBottom,
                        nowCropLeft,
                        nowCropTop,
                        nowCropLeft,
                        nowCropBottom

                    )
                }
                Rotation.ROTATION_180 -> floatArrayOf(
                    nowCropRight,
                    nowCropBottom,
                    nowCropLeft,
                    nowCropBottom,
                    nowCropRight,
                    nowCropTop,
                    nowCropLeft,
                    nowCropTop


                )
                Rotation.ROTATION_90 -> {
                    // Under ROTATION_90 the s range is moved to [0, verticalRatio]. Example:
                    // texture 1000x500, output 500x500 rotated gives verticalRatio = 500 / 1000 =
                    // 0.5, so s runs 0..0.5 instead of 0.5..1. The flip step below uses these
                    // updated ends.
                    nowCropRight = verticalRatio
                    nowCropLeft = 0F
                    floatArrayOf(
                        0F,
                        nowCropBottom,
                        0F,
                        nowCropTop,
                        nowCropRight,
                        nowCropBottom,
                        nowCropRight,
                        nowCropTop

                    )
                }
                else -> floatArrayOf(
                    nowCropLeft,
                    nowCropTop,
                    nowCropRight,
                    nowCropTop,
                    nowCropLeft,
                    nowCropBottom,
                    nowCropRight,
                    nowCropBottom
                )
            }

            // Every coordinate is one end of its range, so changeTwoReverse swaps the two ends on
            // each s value and mirrors the image.
            if (flipHorizontal) {
                textureCords[0] = changeTwoReverse(
                    textureCords[0],
                    nowCropLeft,
                    nowCropRight
                )
                textureCords[2] = changeTwoReverse(
                    textureCords[2],
                    nowCropLeft,
                    nowCropRight
                )
                textureCords[4] = changeTwoReverse(
                    textureCords[4],
                    nowCropLeft,
                    nowCropRight
                )
                textureCords[6] = changeTwoReverse(
                    textureCords[6],
                    nowCropLeft,
                    nowCropRight
                )
            }
            // Swaps the two t range ends on each vertex in the same way, using [nowCropTop,
            // nowCropBottom].
            if (flipVertical) {
                textureCords[1] = changeTwoReverse(
                    textureCords[1],
                    nowCropTop,
                    nowCropBottom
                )
                textureCords[3] = changeTwoReverse(
                    textureCords[3],
                    nowCropTop,
                    nowCropBottom
                )
                textureCords[5] = changeTwoReverse(
                    textureCords[5],
                    nowCropTop,
                    nowCropBottom
                )
                textureCords[7] = changeTwoReverse(
                    textureCords[7],
                    nowCropTop,
                    nowCropBottom
                )
                // oldT holds index 7 after its swap, so all four t values get the same shift. For
                // ROTATION_180 with horizonRatio 2, t values 0, 0, 2, 2 after the swap become -1,
                // -1, 1, 1, which moves the range from [0, 2] to [-1, 1].
                val oldT=textureCords[7]
                if(rotation==Rotation.ROTATION_180 ) {
                    textureCords[1] = textureCords[1] - (horizonRatio - 1.0f)
                    textureCords[3] = textureCords[3] - (horizonRatio - 1.0f)
                    textureCords[5] = textureCords[5] - (horizonRatio - 1.0f)
                    textureCords[7] = oldT - (horizonRatio - 1.0f)
                }
            }
            // put writes from the current position, and the position is reset afterwards so the
            // next put starts at 0. A caller that moves the returned buffer's position past 0
            // makes the next eight-float put throw BufferOverflowException.
            textureBuffer.put(textureCords).position(0)
        }
        // When the size guard fails, this still returns the shared buffer holding the previous
        // result, or zeros.
        return textureBuffer
    }

    /**
     * Works like the top builder, but ends the t range at 1, so the texture sits at the far end of
     * the range; the ROTATION_180 vertical flip shifts the range the other way.
     */
    private fun createBufferBottom(
        rotation: Rotation,
        flipVertical: Boolean,
        flipHorizontal: Boolean,
        isStartAtTopLeft: Boolean
    ): FloatBuffer {

        var nowCropLeft: Float
        var nowCropRight: Float
        var nowCropTop: Float
        var nowCropBottom: Float
        if (textureWidth > 0 && textureHeight > 0 && outputWidth > 0 && outputHeight > 0) {

            val isVertical =
                rotation === Rotation.ROTATION_90 || rotation === Rotation.ROTATION_270
            val rotateWidth = if (isVertical) textureHeight else textureWidth
            val rotateHeigth = if (isVertical) textureWidth else textureHeight


            //获得输出在输入里面的比例
            val adjustInSide = adjustToRectWidth(
                outputWidth.toFloat(),
                outputHeight.toFloat(),
                rotateWidth.toFloat(),
                rotateHeigth.toFloat()
            )
            val textWidthRealHeight = adjustInSide.second
            val textWidthRealWidth = adjustInSide.first


            val verticalRatio = if (isVertical) {
                outputHeight.toFloat() / textWidthRealHeight
            } else {
                outputWidth.toFloat() / textWidthRealWidth
            }

            val horizonRatio = if (isVertical) {
                outputWidth.toFloat() / textWidthRealWidth
            } else {
                outputHeight.toFloat() / textWidthRealHeight
            }



            val leftFloat = 0 - (verticalRatio - 1.0f)
            nowCropLeft = leftFloat
            val rightFloat = verticalRatio - (verticalRatio - 1.0f)
            nowCropRight = rightFloat

            // These reduce to top = 1 - horizonRatio and bottom = 1. Example: horizonRatio 2 gives
            // t in [-1, 1], with the texture in the 0..1 part.
            val topFloat = 0F - (horizonRatio - 1.0f)
            nowCropTop = topFloat
            val bottomFloat = horizonRatio - (horizonRatio - 1.0f)
            nowCropBottom = bottomFloat


            val textureCords = when (rotation) {
                Rotation.ROTATION_270 -> {
                    floatArrayOf(
                        nowCropRight,
                        nowCropTop,
                        nowCropRight,
                        nowCropBottom,
                        nowCropLeft,
                        nowCropTop,
                        nowCropLeft,
                        nowCropBottom
                    )
                }
                Rotation.ROTATION_180 -> floatArrayOf(
                    nowCropRight,
                    nowCropBottom,
                    nowCropLeft,
                    nowCropBottom,
                    nowCropRight,
                    nowCropTop,
                    nowCropLeft,
                    nowCropTop

                )
                Rotation.ROTATION_90 -> {
                    nowCropRight = verticalRatio
                    nowCropLeft = 0F
                    floatArrayOf(
                        0F,
                        nowCropBottom,
                        0F,
                        nowCropTop,
                        nowCropRight,
                        nowCropBottom,
                        nowCropRight,
                        nowCropTop

                    )
                }
                else -> floatArrayOf(
                    nowCropLeft,
                    nowCropTop,
                    nowCropRight,
                    nowCropTop,
                    nowCropLeft,
                    nowCropBottom,
                    nowCropRight,
                    nowCropBottom
                )
            }

            if (flipHorizontal) {
                textureCords[0] =
                    changeTwoReverse(textureCords[0], nowCropLeft, nowCropRight)
                textureCords[2] =
                    changeTwoReverse(textureCords[2], nowCropLeft, nowCropRight)
                textureCords[4] =
                    changeTwoReverse(textureCords[4], nowCropLeft, nowCropRight)
                textureCords[6] =
                    changeTwoReverse(textureCords[6], nowCropLeft, nowCropRight)
            }

            if (flipVertical) {
                textureCords[1] =
                    changeTwoReverse(textureCords[1], nowCropTop, nowCropBottom)
                textureCords[3] =
                    changeTwoReverse(textureCords[3], nowCropTop, nowCropBottom)
                textureCords[5] =
                    changeTwoReverse(textureCords[5], nowCropTop, nowCropBottom)
                textureCords[7] =
                    changeTwoReverse(textureCords[7], nowCropTop, nowCropBottom)
                val oldT=textureCords[7]
                // For ROTATION_180 the swapped t values -1, -1, 1, 1, with horizonRatio 2, become
                // 0, 0, 2, 2, so the range moves from [-1, 1] to [0, 2].
                if(rotation==Rotation.ROTATION_180 ) {
                    textureCords[1] = textureCords[1] + (horizonRatio - 1.0f)
                    textureCords[3] = textureCords[3] + (horizonRatio - 1.0f)
                    textureCords[5] = textureCords[5] + (horizonRatio - 1.0f)
                    textureCords[7] = oldT + (horizonRatio - 1.0f)
                }
            }
            textureBuffer.put(textureCords).position(0)
        }
        return textureBuffer
    }

    /**
     * Scales the texture to the output height instead of its width, puts the t range at [0,
     * horizonRatio] and the s range at [1 - verticalRatio, 1]. It then reorders or shifts the ends
     * per rotation and isStartAtTopLeft.
     */
    private fun createBufferLeft(
        rotation: Rotation,
        flipVertical: Boolean,
        flipHorizontal: Boolean,
        isStartAtTopLeft: Boolean
    ): FloatBuffer {

        var nowCropLeft: Float
        var nowCropRight: Float
        var nowCropTop: Float
        var nowCropBottom: Float
        if (textureWidth > 0 && textureHeight > 0 && outputWidth > 0 && outputHeight > 0) {

            val isVertical =
                rotation === Rotation.ROTATION_90 || rotation === Rotation.ROTATION_270
            val rotateWidth = if (isVertical) textureHeight else textureWidth
            val rotateHeigth = if (isVertical) textureWidth else textureHeight


            //获得输出在输入里面的比例
            val adjustInSide = adjustToRectHeight(
                outputWidth.toFloat(),
                outputHeight.toFloat(),
                rotateWidth.toFloat(),
                rotateHeigth.toFloat()
            )
            val textWidthRealHeight = adjustInSide.second
            val textWidthRealWidth = adjustInSide.first


            // With height fitting and no quarter turn, horizonRatio is always 1. Example: texture
            // 500x1000, output 1000x1000 scales to (500, 1000), giving verticalRatio = 1000 / 500
            // = 2 and horizonRatio = 1.
            val verticalRatio = if (isVertical) {
                outputHeight.toFloat() / textWidthRealHeight
            } else {
                outputWidth.toFloat() / textWidthRealWidth
            }

            val horizonRatio = if (isVertical) {
                outputWidth.toFloat() / textWidthRealWidth
            } else {
                outputHeight.toFloat() / textWidthRealHeight
            }



            val leftFloat = 0 - (verticalRatio - 1.0f)
            nowCropLeft = leftFloat
            val rightFloat = verticalRatio - (verticalRatio - 1.0f)
            nowCropRight = rightFloat

            // the vertical range starts at 0
            nowCropTop = 0F
            nowCropBottom = horizonRatio


            val textureCords = when (rotation) {
                Rotation.ROTATION_270 -> {
                    // isStartAtTopLeft picks between two vertex orders for the quarter-turn cases.
                    if(isStartAtTopLeft){
                        floatArrayOf(
                            nowCropRight,
                            nowCropTop,
                            nowCropRight,
                            nowCropBottom,
                            nowCropLeft,
                            nowCropTop,
                            nowCropLeft,
                            nowCropBottom
                        )
                    }else {
                        floatArrayOf(
                                nowCropRight,
                                nowCropTop,
                                nowCropRight,
                                nowCropBottom,
                                nowCropLeft,
                                nowCropTop,
                                nowCropLeft,
                                nowCropBottom
                        )
                    }
                }
                // In the example above, s moves from [-1, 1] to [0, 2], so the texture occupies
                // the start of the s range rather than its end.
                Rotation.ROTATION_180 -> {
                    // shift the horizontal range so that it starts at 0
                    val shiftedLeft = nowCropLeft - nowCropLeft
                    val shiftedRight = nowCropRight - nowCropLeft
                    nowCropLeft = shiftedLeft
                    nowCropRight = shiftedRight
                    floatArrayOf(
                        nowCropRight,
                        nowCropBottom,
                        nowCropLeft,
                        nowCropBottom,
                        nowCropRight,
                        nowCropTop,
                        nowCropLeft,
                        nowCropTop

                    )
                }
                // With isStartAtTopLeft, s is reset to [0, verticalRatio] and the vertices run
                // from the right end first. Without it, the original [1 - verticalRatio, 1] range
                // is kept and the vertices start from the left end.
                Rotation.ROTATION_90 -> {
                    if(isStartAtTopLeft){
                        nowCropRight = verticalRatio
                        nowCropLeft = 0F
                        floatArrayOf(
                            nowCropRight,
                            nowCropTop,
                            nowCropRight,
                            nowCropBottom,
                            nowCropLeft,
                            nowCropTop,
                            nowCropLeft,
                            nowCropBottom
                        )
                    }else {

                        floatArrayOf(
                            nowCropLeft,
                            nowCropBottom,
                            nowCropLeft,
                            nowCropTop,
                            nowCropRight,
                            nowCropBottom,
                            nowCropRight,
                            nowCropTop
                        )


                    }
                }
                else -> floatArrayOf(
                    nowCropLeft,
                    nowCropTop,
                    nowCropRight,
                    nowCropTop,
                    nowCropLeft,
                    nowCropBottom,
                    nowCropRight,
                    nowCropBottom
                )

            }

            // The flips compare against the ends after any shift above, because each branch built
            // its array from the updated nowCrop values and exact float equality is needed in
            // changeTwoReverse.
            if (flipHorizontal) {
                textureCords[0] =
                    changeTwoReverse(textureCords[0], nowCropLeft, nowCropRight)
                textureCords[2] =
                    changeTwoReverse(textureCords[2], nowCropLeft, nowCropRight)
                textureCords[4] =
                    changeTwoReverse(textureCords[4], nowCropLeft, nowCropRight)
                textureCords[6] =
                    changeTwoReverse(textureCords[6], nowCropLeft, nowCropRight)
            }

            if (flipVertical) {
                textureCords[1] =
                    changeTwoReverse(textureCords[1], nowCropTop, nowCropBottom)
                textureCords[3] =
                    changeTwoReverse(textureCords[3], nowCropTop, nowCropBottom)
                textureCords[5] =
                    changeTwoReverse(textureCords[5], nowCropTop, nowCropBottom)
                textureCords[7] =
                    changeTwoReverse(textureCords[7], nowCropTop, nowCropBottom)
            }
            textureBuffer.put(textureCords).position(0)
        }

        return textureBuffer
    }


    /**
     * Mirror of the left builder on the t axis: it also scales to the output height, but the t
     * range is [1 - horizonRatio, 1], named bottom to top. Rotation and isStartAtTopLeft then
     * reorder or shift the ends.
     */
    private fun createBufferRight(
        rotation: Rotation,
        flipVertical: Boolean,
        flipHorizontal: Boolean,
        isStartAtTopLeft: Boolean
    ): FloatBuffer {

        var nowCropLeft: Float
        var nowCropRight: Float
        var nowCropTop: Float
        var nowCropBottom: Float
        if (textureWidth > 0 && textureHeight > 0 && outputWidth > 0 && outputHeight > 0) {

            val isVertical =
                rotation === Rotation.ROTATION_90 || rotation === Rotation.ROTATION_270
            val rotateWidth = if (isVertical) textureHeight else textureWidth
            val rotateHeigth = if (isVertical) textureWidth else textureHeight


            //获得输出在输入里面的比例
            val adjustInSide = adjustToRectHeight(
                outputWidth.toFloat(),
                outputHeight.toFloat(),
                rotateWidth.toFloat(),
                rotateHeigth.toFloat()
            )
            val textWidthRealHeight = adjustInSide.second
            val textWidthRealWidth = adjustInSide.first


            val verticalRatio = if (isVertical) {
                outputHeight.toFloat() / textWidthRealHeight
            } else {
                outputWidth.toFloat() / textWidthRealWidth
            }

            val horizonRatio = if (isVertical) {
                outputWidth.toFloat() / textWidthRealWidth
            } else {
                outputHeight.toFloat() / textWidthRealHeight
            }



            val leftFloat = 0 - (verticalRatio - 1.0f)
            nowCropLeft = leftFloat
            val rightFloat = verticalRatio - (verticalRatio - 1.0f)
            nowCropRight = rightFloat

            // Here nowCropBottom is the low t end and nowCropTop the high one, the reverse of the
            // top and bottom builders. That is why the vertical flip below passes bottom first.
            val bottomFloat = 0F - (horizonRatio - 1.0f)
            nowCropBottom = bottomFloat
            val topFloat = horizonRatio - (horizonRatio - 1.0f)
            nowCropTop = topFloat


            val textureCords = when (rotation) {
                Rotation.ROTATION_270 -> {
                    if(isStartAtTopLeft){
                        floatArrayOf(
                            nowCropRight,
                            nowCropBottom,
                            nowCropRight,
                            nowCropTop,
                            nowCropLeft,
                            nowCropBottom,
                            nowCropLeft,
                            nowCropTop
                        )
                    }else {
                        // shift the vertical range so that it starts at 0
                        val shiftedBottom = nowCropBottom - nowCropBottom
                        // Example: texture 1000x500, output 1000x1000, ROTATION_270 scales the
                        // swapped 500x1000 to (500, 1000), giving horizonRatio 2. The t range
                        // moves from [-1, 1] to [0, 2].
                        nowCropTop -= nowCropBottom
                        nowCropBottom = shiftedBottom
                        floatArrayOf(
                            nowCropRight,
                            nowCropBottom,
                            nowCropRight,
                            nowCropTop,
                            nowCropLeft,
                            nowCropBottom,
                            nowCropLeft,
                            nowCropTop
                        )


                    }
                }
                // Same shift as in the left builder: s becomes [0, verticalRatio]. Here the rows
                // pair the right and left ends with top first.
                Rotation.ROTATION_180 -> {
                    // shift the horizontal range so that it starts at 0
                    val shiftedLeft = nowCropLeft - nowCropLeft
                    val shiftedRight = nowCropRight - nowCropLeft
                    nowCropLeft = shiftedLeft
                    nowCropRight = shiftedRight
                    floatArrayOf(
                        nowCropRight,
                        nowCropTop,
                        nowCropLeft,
                        nowCropTop,
                        nowCropRight,
                        nowCropBottom,
                        nowCropLeft,
                        nowCropBottom

                    )
                }
                // With isStartAtTopLeft, s becomes [0, verticalRatio], and the literal 0F matches
                // nowCropLeft so the horizontal flip still finds it. Otherwise the unshifted range
                // is used with a different vertex order.
                Rotation.ROTATION_90 -> {
                    if(isStartAtTopLeft){
                        nowCropRight = verticalRatio
                        nowCropLeft = 0F
                        floatArrayOf(
                            nowCropRight,
                            nowCropBottom,
                            nowCropRight,
                            nowCropTop,
                            0F,
                            nowCropBottom,
                            0F,
                            nowCropTop
                        )
                    }else {
                        floatArrayOf(
                            nowCropLeft,
                            nowCropTop,
                            nowCropLeft,
                            nowCropBottom,
                            nowCropRight,
                            nowCropTop,
                            nowCropRight,
                            nowCropBottom
                        )

                    }
                }
                else -> floatArrayOf(
                    nowCropLeft,
                    nowCropBottom,
                    nowCropRight,
                    nowCropBottom,
                    nowCropLeft,
                    nowCropTop,
                    nowCropRight,
                    nowCropTop
                )

            }

            if (flipHorizontal) {
                textureCords[0] =
                    changeTwoReverse(textureCords[0], nowCropLeft, nowCropRight)
                textureCords[2] =
                    changeTwoReverse(textureCords[2], nowCropLeft, nowCropRight)
                textureCords[4] =
                    changeTwoReverse(textureCords[4], nowCropLeft, nowCropRight)
                textureCords[6] =
                    changeTwoReverse(textureCords[6], nowCropLeft, nowCropRight)
            }

            // Passing the low end, nowCropBottom, first keeps the swap exact.
            if (flipVertical) {
                textureCords[1] =
                    changeTwoReverse(textureCords[1], nowCropBottom, nowCropTop)
                textureCords[3] =
                    changeTwoReverse(textureCords[3], nowCropBottom, nowCropTop)
                textureCords[5] =
                    changeTwoReverse(textureCords[5], nowCropBottom, nowCropTop)
                textureCords[7] =
                    changeTwoReverse(textureCords[7], nowCropBottom, nowCropTop)
            }
            textureBuffer.put(textureCords).position(0)
        }

        return textureBuffer
    }

    /**
     * Letterboxes: the texture is scaled to fit inside the output, and both ranges are centred on
     * 0.5. Any leftover output area falls outside 0..1 on one axis.
     */
    private fun createBufferCENTER(
        rotation: Rotation,
        flipVertical: Boolean,
        flipHorizontal: Boolean,
        isStartAtTopLeft: Boolean
    ): FloatBuffer {
        var nowCropLeft: Float
        var nowCropRight: Float
        var nowCropTop: Float
        var nowCropBottom: Float
        if (textureWidth > 0 && textureHeight > 0 && outputWidth > 0 && outputHeight > 0) {

            val isVertical = rotation === Rotation.ROTATION_270 || rotation === Rotation.ROTATION_90
            val rotateWidth = if (isVertical) textureHeight else textureWidth
            val rotateHeigth = if (isVertical) textureWidth else textureHeight


            // 获得 output 相对 input 里面最大纵向截切大小
            val adjustInSide = adjustToRectInSide(
                outputWidth.toFloat(),
                outputHeight.toFloat(),
                rotateWidth.toFloat(),
                rotateHeigth.toFloat()
            )

            // 与 output 对应的 input 的尺寸;
            val textWidthRealHeight = adjustInSide.second
            val textWidthRealWidth = adjustInSide.first


            // Example: texture 1000x500, output 500x500, with inside scaling to (500, 250), gives
            // verticalRatio 1 and horizonRatio 2.
            val verticalRatio = if (isVertical) {
                outputHeight.toFloat() / textWidthRealHeight
            } else {
                outputWidth.toFloat() / textWidthRealWidth
            }

            val horizonRatio = if (isVertical) {
                outputWidth.toFloat() / textWidthRealWidth
            } else {
                outputHeight.toFloat() / textWidthRealHeight
            }




            // Centring splits the excess (ratio - 1) equally between both ends: left = (1 - r) / 2
            // and right = (1 + r) / 2. For r = 1 this is [0, 1].
            val leftFloat = 0 - (verticalRatio - 1.0f) / 2.0f
            nowCropLeft = leftFloat
            val rightFloat = verticalRatio - (verticalRatio - 1.0f) / 2.0f
            nowCropRight = rightFloat

            // For horizonRatio 2, t runs from -0.5 to 1.5, leaving a quarter of the output beyond
            // the texture on each side.
            val bottomFloat = 0F - (horizonRatio - 1.0f) / 2.0f
            nowCropBottom = bottomFloat
            val topFloat = horizonRatio - (horizonRatio - 1.0f) / 2.0f
            nowCropTop = topFloat


            // Each rotation lists the same four corners in a different order. The default case
            // also covers NORMAL.
            val textureCords = when (rotation) {
                Rotation.ROTATION_270 -> floatArrayOf(
                    nowCropRight,
                    nowCropBottom,
                    nowCropRight,
                    nowCropTop,
                    nowCropLeft,
                    nowCropBottom,
                    nowCropLeft,
                    nowCropTop

                )
                Rotation.ROTATION_180 -> floatArrayOf(
                    nowCropRight,
                    nowCropTop,
                    nowCropLeft,
                    nowCropTop,
                    nowCropRight,
                    nowCropBottom,
                    nowCropLeft,
                    nowCropBottom
                )
                Rotation.ROTATION_90 -> floatArrayOf(
                    nowCropLeft,
                    nowCropTop,
                    nowCropLeft,
                    nowCropBottom,
                    nowCropRight,
                    nowCropTop,
                    nowCropRight,
                    nowCropBottom
                )
                else -> floatArrayOf(
                    nowCropLeft,
                    nowCropBottom,
                    nowCropRight,
                    nowCropBottom,
                    nowCropLeft,
                    nowCropTop,
                    nowCropRight,
                    nowCropTop
                )
            }

            if (flipHorizontal) {
                textureCords[0] =
                    changeTwoReverse(textureCords[0], nowCropLeft, nowCropRight)
                textureCords[2] =
                    changeTwoReverse(textureCords[2], nowCropLeft, nowCropRight)
                textureCords[4] =
                    changeTwoReverse(textureCords[4], nowCropLeft, nowCropRight)
                textureCords[6] =
                    changeTwoReverse(textureCords[6], nowCropLeft, nowCropRight)
            }
            // bottom is the low t end here, so it is passed first, as in the right builder.
            if (flipVertical) {
                textureCords[1] =
                    changeTwoReverse(textureCords[1], nowCropBottom, nowCropTop)
                textureCords[3] =
                    changeTwoReverse(textureCords[3], nowCropBottom, nowCropTop)
                textureCords[5] =
                    changeTwoReverse(textureCords[5], nowCropBottom, nowCropTop)
                textureCords[7] =
                    changeTwoReverse(textureCords[7], nowCropBottom, nowCropTop)
            }

            textureBuffer.put(textureCords).position(0)
        }
        return textureBuffer
    }

    /**
     * Fills the whole output by scaling the texture to cover it, then centring a crop window
     * inside 0..1. Every ratio is therefore at most 1.
     */
    private fun createBufferCENTER_CROP(
        rotation: Rotation,
        flipVertical: Boolean,
        flipHorizontal: Boolean,
        isStartAtTopLeft: Boolean
    ): FloatBuffer {
        var nowCropLeft: Float
        var nowCropRight: Float
        var nowCropTop: Float
        var nowCropBottom: Float
        if (textureWidth > 0 && textureHeight > 0 && outputWidth > 0 && outputHeight > 0) {

            val isVertical =
                rotation === Rotation.ROTATION_270 || rotation === Rotation.ROTATION_90
            val rotateWidth = if (isVertical) textureHeight else textureWidth
            val rotateHeigth = if (isVertical) textureWidth else textureHeight


            // 获得 output 相对 input 里面最大纵向截切大小
            val adjustOutSide = adjustToRectOuSide(
                outputWidth.toFloat(),
                outputHeight.toFloat(),
                rotateWidth.toFloat(),
                rotateHeigth.toFloat()
            )

            // 与 output 对应的 input 的尺寸;
            val textWidthRealHeight = adjustOutSide.second
            val textWidthRealWidth = adjustOutSide.first

            // Example: texture 1000x500, output 500x500, with outside scaling to (1000, 500),
            // gives verticalRatio = 500 / 1000 = 0.5 and horizonRatio = 1.
            val verticalRatio = if (isVertical) {
                outputHeight.toFloat() / textWidthRealHeight
            } else {
                outputWidth.toFloat() / textWidthRealWidth
            }

            val horizonRatio = if (isVertical) {
                outputWidth.toFloat() / textWidthRealWidth
            } else {
                outputHeight.toFloat() / textWidthRealHeight
            }




            // For verticalRatio 0.5, s runs from 0.25 to 0.75, cutting a quarter of the texture
            // off each side. t stays [0, 1] because horizonRatio is 1.
            val leftFloat = 0 - (verticalRatio - 1.0f) / 2.0f
            nowCropLeft = leftFloat
            val rightFloat = verticalRatio - (verticalRatio - 1.0f) / 2.0f
            nowCropRight = rightFloat

            val bottomFloat = 0F - (horizonRatio - 1.0f) / 2.0f
            nowCropBottom = bottomFloat
            val topFloat = horizonRatio - (horizonRatio - 1.0f) / 2.0f
            nowCropTop = topFloat


            val textureCords = when (rotation) {
                Rotation.ROTATION_270 -> floatArrayOf(
                    nowCropRight,
                    nowCropBottom,
                    nowCropRight,
                    nowCropTop,
                    nowCropLeft,
                    nowCropBottom,
                    nowCropLeft,
                    nowCropTop

                )
                Rotation.ROTATION_180 -> floatArrayOf(
                    nowCropRight,
                    nowCropTop,
                    nowCropLeft,
                    nowCropTop,
                    nowCropRight,
                    nowCropBottom,
                    nowCropLeft,
                    nowCropBottom

                )
                Rotation.ROTATION_90 -> floatArrayOf(
                    nowCropLeft,
                    nowCropTop,
                    nowCropLeft,
                    nowCropBottom,
                    nowCropRight,
                    nowCropTop,
                    nowCropRight,
                    nowCropBottom
                )
                else -> floatArrayOf(
                    nowCropLeft,
                    nowCropBottom,
                    nowCropRight,
                    nowCropBottom,
                    nowCropLeft,
                    nowCropTop,
                    nowCropRight,
                    nowCropTop
                )
            }

            Arrays.toString(textureCords)

            if (flipHorizontal) {
                textureCords[0] =
                    changeTwoReverse(textureCords[0], nowCropLeft, nowCropRight)
                textureCords[2] =
                    changeTwoReverse(textureCords[2], nowCropLeft, nowCropRight)
                textureCords[4] =
                    changeTwoReverse(textureCords[4], nowCropLeft, nowCropRight)
                textureCords[6] =
                    changeTwoReverse(textureCords[6], nowCropLeft, nowCropRight)
            }
            // bottom is the low end of the t range and is passed first, the same as in the centred
            // builder.
            if (flipVertical) {
                textureCords[1] =
                    changeTwoReverse(textureCords[1], nowCropBottom, nowCropTop)
                textureCords[3] =
                    changeTwoReverse(textureCords[3], nowCropBottom, nowCropTop)
                textureCords[5] =
                    changeTwoReverse(textureCords[5], nowCropBottom, nowCropTop)
                textureCords[7] =
                    changeTwoReverse(textureCords[7], nowCropBottom, nowCropTop)

            }

            textureBuffer.put(textureCords).position(0)
        }


        return textureBuffer
    }

    /**
     * Dispatches on position to one builder. Any value not matched earlier, which in POSITION is
     * only ALIGN_CENTER_CROP, goes to the centre-crop builder. setTextureSize and setOutputSize
     * must have received positive sizes first.
     */
    fun createBuffer(
        position: POSITION,
        rotation: Rotation = Rotation.NORMAL, flipVertical: Boolean = false, flipHorizontal: Boolean = false,
        isStartAtTopLeft: Boolean = false
    ): FloatBuffer {
        if (position == POSITION.ALIGN_TOP) {
            return createBufferTOP(rotation, flipVertical, flipHorizontal, isStartAtTopLeft)

        } else if (position == POSITION.ALIGN_BOTTOM) {
            return createBufferBottom(rotation, flipVertical, flipHorizontal, isStartAtTopLeft)

        } else if (position == POSITION.ALIGN_LEFT) {
            return createBufferLeft(rotation, flipVertical, flipHorizontal, isStartAtTopLeft)

        } else if (position == POSITION.ALIGN_RIGHT) {
            return createBufferRight(rotation, flipVertical, flipHorizontal, isStartAtTopLeft)

        } else if (position == POSITION.ALIGN_CENTER) {
            return createBufferCENTER(rotation, flipVertical, flipHorizontal, isStartAtTopLeft)

        } else {
            return createBufferCENTER_CROP(rotation, flipVertical, flipHorizontal, isStartAtTopLeft)

        }

    }

    /**
     * Centre-crop with no rotation and a vertical flip: the default used when no options are
     * given.
     */
    fun createBuffer(): FloatBuffer {
        return createBuffer(POSITION.ALIGN_CENTER_CROP, Rotation.NORMAL, true, false)
    }

    /**
     * Only stores the size; nothing is recomputed until the next createBuffer call.
     */
    fun setOutputSize(width: Int, height: Int) {
        outputWidth = width
        outputHeight = height
    }

    /**
     * Size of the source texture in pixels, read by every builder before it chooses rotated
     * dimensions.
     */
    fun setTextureSize(width: Int, height: Int) {
        textureWidth = width
        textureHeight = height
    }

    companion object {
        /**
         * Swaps between two range ends: a value equal to compare1 returns compare2, and any other
         * value returns compare1. Example: with ends 0.25 and 0.75, 0.25 becomes 0.75 and 0.75
         * becomes 0.25. This holds whichever end is larger, but the comparison is exact, so value
         * must be the very float stored for one end.
         */
        fun changeTwoReverse(value: Float, compare1: Float, compare2: Float): Float {
            return if (value > compare1) compare1 else if (value == compare1) compare2 else compare1
        }

    }


}
