/*
 * Blends a second image over the input through the parent screen blend, but takes the second
 * texture coordinates from its own buffer, t2buffer, rather than from the one the draw call passes
 * in. Each setter that can change the image's orientation forwards to the parent and then rebuilds
 * t2buffer through reset2Buffer. The draw hook builds the buffer lazily if no setter has run yet.
 * In preview the coordinates ignore rotation; otherwise they follow relativeOritation and
 * isFlipVertical. Blend strength comes from setEffect through the inherited opacity.
 */
package com.tc.gpuimage.filter

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.opengl.GLES20
import com.tc.gpuimage.GpuContext
import com.tc.gpuimage.filter.blend.AutoDrawManager
import com.tc.gpuimage.util.TEXTURE_ROTATION0
import com.tc.gpuimage.util.TEXTURE_ROTATION180
import com.tc.gpuimage.util.TEXTURE_ROTATION270
import com.tc.gpuimage.util.TEXTURE_ROTATION90
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import jp.co.cyberagent.android.gpuimage.util.Rotation

/**
 * 第二纹理坐标随图像旋转和翻转而变化的滤色混合滤镜
 */
class AutoRotateFixXYFilter : BlendScreen2FitXYFilter() {

    var assetsResource: String? = null

    /**
     * Eight floats, as four x,y pairs; null until the first draw or the first setter that calls
     * reset2Buffer.
     */
    var t2buffer: FloatBuffer? = null

    /**
     * Picks the base coordinate table and works on a clone, so the shared TEXTURE_ROTATION arrays
     * are never altered. It then copies the result into a 32-byte native-order direct buffer,
     * which holds the eight floats GL reads; position(0) makes GL read from the start. In preview,
     * only the y entries (odd indices) pass through changeTwoReverse.
     */
    private fun reset2Buffer() {
        t2buffer = if (isPreview) {
            val fs = TEXTURE_ROTATION0.clone()
            fs[1] = AutoDrawManager.changeTwoReverse(fs[1], 0f, 1f)
            fs[3] = AutoDrawManager.changeTwoReverse(fs[3], 0f, 1f)
            fs[5] = AutoDrawManager.changeTwoReverse(fs[5], 0f, 1f)
            fs[7] = AutoDrawManager.changeTwoReverse(fs[7], 0f, 1f)
            ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer().apply {
                put(fs)
                position(0)
            }
        } else {
            val t = when (relativeOritation) {
                Rotation.ROTATION_270 -> TEXTURE_ROTATION270
                Rotation.ROTATION_180 -> TEXTURE_ROTATION180
                Rotation.ROTATION_90 -> TEXTURE_ROTATION90
                else -> TEXTURE_ROTATION0
            }.clone()
            // With a vertical flip at 0 or 180 degrees the y entries go through changeTwoReverse;
            // at 90 or 270 degrees the even-index x entries do instead.
            if (isFlipVertical) {
                if (relativeOritation != Rotation.ROTATION_90 && relativeOritation != Rotation.ROTATION_270) {
                    t[1] = AutoDrawManager.changeTwoReverse(t[1], 0f, 1f)
                    t[3] = AutoDrawManager.changeTwoReverse(t[3], 0f, 1f)
                    t[5] = AutoDrawManager.changeTwoReverse(t[5], 0f, 1f)
                    t[7] = AutoDrawManager.changeTwoReverse(t[7], 0f, 1f)
                } else {
                    // 旋转90/270度时坐标轴互换，因此翻转x坐标
                    t[0] = AutoDrawManager.changeTwoReverse(t[0], 0f, 1f)
                    t[2] = AutoDrawManager.changeTwoReverse(t[2], 0f, 1f)
                    t[4] = AutoDrawManager.changeTwoReverse(t[4], 0f, 1f)
                    t[6] = AutoDrawManager.changeTwoReverse(t[6], 0f, 1f)
                }
            }
            ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer().apply {
                put(t)
                position(0)
            }
        }
    }

    /**
     * Names starting with "camera" are read from the app's assets through the context given to
     * GpuContext.init; any other value is used as a file path. Exceptions are caught and dropped,
     * leaving the current bitmap in place. A null or empty name does nothing.
     */
    fun initAssetsResource(assets: String?) {
        if (!assets.isNullOrEmpty()) {
            try {
                setBitmapAlways(
                    if (assets.startsWith("camera")) {
                        GpuContext.instance.context.assets.open(assets).use { BitmapFactory.decodeStream(it) }
                    } else {
                        BitmapFactory.decodeFile(assets)
                    }
                )
            } catch (e: Throwable) {
            }
        }
    }

    override fun setEffect(value: Float) {
        opacity = value
    }

    /**
     * Binds t2buffer to the second texture coordinate attribute; the texture2Buffer argument is
     * not read.
     */
    override fun onDrawArraysPre(textureId: Int, cubeBuffer: FloatBuffer?, textureBuffer: FloatBuffer?, texture2Buffer: FloatBuffer?) {
        if (t2buffer == null) {
            reset2Buffer()
        }
        GLES20.glVertexAttribPointer(filterSecondTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, t2buffer)
        GLES20.glEnableVertexAttribArray(filterSecondTextureCoordinateAttribute)

    }

    override fun onOutputSizeChanged(width: Int, height: Int) {
        super.onOutputSizeChanged(width, height)
        reset2Buffer()
    }

    override fun setBitmap(bitmap: Bitmap?) {
        super.setBitmap(bitmap)
        reset2Buffer()
    }

    override fun setBitmapAlways(bitmap: Bitmap?) {
        super.setBitmapAlways(bitmap)
        reset2Buffer()
    }

    /**
     * The change is measured before super runs, because super updates isPreview; calling again
     * with the same value skips the rebuild.
     */
    override fun setIsPreview(isPreview: Boolean) {
        val b = isPreview != this.isPreview
        super.setIsPreview(isPreview)
        if (b) reset2Buffer()
    }

    override fun setRelativeOritation(oritation: Rotation) {
        val b = oritation != relativeOritation
        super.setRelativeOritation(oritation)
        if (b) reset2Buffer()
    }

    override fun setIsFlipHorizontal(flipHorizontal: Boolean) {
        val b = flipHorizontal != isFlipHorizontal
        super.setIsFlipHorizontal(flipHorizontal)
        if (b) reset2Buffer()
    }

    /**
     * relativeOritation is assigned here after super, so reset2Buffer sees the new rotation
     * whatever the parent does with it.
     */
    override fun setImageRelativeOritation(oritation: Rotation) {
        val b = oritation != relativeOritation
        super.setImageRelativeOritation(oritation)
        relativeOritation = oritation
        if (b) reset2Buffer()
    }
}
