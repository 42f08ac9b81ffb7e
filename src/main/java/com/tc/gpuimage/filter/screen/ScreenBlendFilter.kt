/*
 * Screen-blends the input with a second texture, which can be a bitmap loaded from assets, under
 * an opacity uniform. setRelativeOritation precomputes second-texture coordinates for the current
 * rotation. onDrawArraysPre then prefers those coordinates over the ones the caller passes, so the
 * second image's orientation follows the relative orientation. Opacity is parsed in injectParams,
 * located in onInit, uploaded before every draw, and carried over by copy.
 */
package com.tc.gpuimage.filter.screen

import android.content.res.AssetManager
import android.graphics.BitmapFactory
import android.opengl.GLES20
import com.tc.gpuimage.GpuContext
import com.tc.gpuimage.getShaderFromAssets
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter
import jp.co.cyberagent.android.gpuimage.util.Rotation

/**
 * Blends two images by taking the inverse of both pixels, multiplying them, then
 * taking the inverse of that value.
 */
open class ScreenBlendFilter : GPUImageTwoInputFilter(GpuContext.getShaderFromAssets("glsl/blend_screen_fs.glsl")) {

    companion object {
        // Maps a rotation's ordinal to the case used when building the second texture coordinates
        val SwitchMapping by lazy {
            // Entries not set below stay 0, so any other rotation maps to case 0. The numbers
            // match the when in setRelativeOritation.
            val mapping = IntArray(Rotation.values().size)
            mapping[Rotation.ROTATION_270.ordinal] = 1
            mapping[Rotation.ROTATION_180.ordinal] = 2
            mapping[Rotation.ROTATION_90.ordinal] = 3
            mapping
        }
    }

    var opacity = 0.9f
    private var opacityLocation = -1


    /**
     * Second-texture coordinates for the current relative orientation, rebuilt on every
     * setRelativeOritation call. When non-null, they override the buffer passed to
     * onDrawArraysPre.
     */
    private var texture2NewBuffer: FloatBuffer? = null

    /**
     * Opacity is set explicitly on the result whenever the base copy returns a ScreenBlendFilter.
     */
    override fun copy(): GPUImageFilter {
        return super.copy().also {
            if (it is ScreenBlendFilter) {
                it.opacity = opacity
            }
        }
    }

    /**
     * Wraps the floats in a direct, native-ordered buffer, as GL vertex pointers need. For
     * example, 8 coordinates at 4 bytes each allocate 32 bytes. Position is reset to 0 after put
     * so reading starts at the first value, and a null array gives null.
     */
    fun createCubeBuffer(cube: FloatArray?, floatByteSize: Int = 4): FloatBuffer? {
        if (cube == null) {
            return null
        } else {
            return ByteBuffer.allocateDirect(cube.size * floatByteSize)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer().apply {
                    put(cube)
                    position(0)
                }
        }
    }

    private var assetsResource: String? = null

    /**
     * Inverts a texture coordinate: 0 gives 1 and any non-zero value gives 0, so flip(0f) is 1f
     * and flip(1f) is 0f.
     */
    fun flip(i: Float): Float {
        if (i != 0f) {
            return 0f
        }
        return 1f
    }

    /**
     * Exceptions from opening, decoding or setBitmapAlways are swallowed, and assetsResource is
     * recorded only once all three succeed. use closes the stream even when decoding throws.
     */
    fun initAssetsResource(resource: String) {
        try {
            val mngr: AssetManager = GpuContext.instance.context.assets
            val `is`: InputStream = mngr.open(resource)
            val bitmap = `is`.use { BitmapFactory.decodeStream(it) }
            setBitmapAlways(bitmap)
            assetsResource = resource
        } catch (e: Exception) {

        }
    }

    override fun injectParams(params: Map<String, Any>?) {
        params?.apply {
            get("opacity")?.apply {
                toString().toFloatOrNull()?.let {
                    opacity = it
                }

            }
        }
        super.injectParams(params)
    }

    override fun onDrawArraysPre(
        textureId: Int,
        cubeBuffer: FloatBuffer?,
        textureBuffer: FloatBuffer?,
        texture2Buffer: FloatBuffer?
    ) {
        // Coordinates built by setRelativeOritation take priority. The caller's texture2Buffer is
        // used only when none were built, and if both are null the attribute is not updated.
        if (texture2NewBuffer != null) {
            texture2NewBuffer!!.position(0)
            GLES20.glVertexAttribPointer(
                filterSecondTextureCoordinateAttribute,
                2,
                GLES20.GL_FLOAT,
                false,
                0,
                texture2NewBuffer
            )
            GLES20.glEnableVertexAttribArray(filterSecondTextureCoordinateAttribute)
        } else if (texture2Buffer != null) {
            texture2Buffer!!.position(0)
            GLES20.glVertexAttribPointer(
                filterSecondTextureCoordinateAttribute,
                2,
                GLES20.GL_FLOAT,
                false,
                0,
                texture2Buffer
            )
            GLES20.glEnableVertexAttribArray(filterSecondTextureCoordinateAttribute)

        }


    }

    override fun onInit() {
        super.onInit()
        opacityLocation = GLES20.glGetUniformLocation(program, "opacity")
    }

    override fun onDrawArraysPre() {
        super.onDrawArraysPre()
        GLES20.glUniform1f(opacityLocation, opacity)
    }

    override fun setRelativeOritation(oritation: Rotation?) {
        super.setRelativeOritation(oritation)
        // Switches on the relativeOritation property as it stands after the super call, not on the
        // argument. Anything other than the three listed rotations gives case 0.
        val index = when (relativeOritation) {
            Rotation.ROTATION_90 -> 3
            Rotation.ROTATION_180 -> 2
            Rotation.ROTATION_270 -> 1
            else -> 0
        }
        this.texture2NewBuffer = when (index) {
            // Case 0 after flip gives the points (0,1), (1,1), (0,0), (1,0).
            0 ->  createCubeBuffer(
                floatArrayOf(
                    0f,
                    flip(0f),
                    1f,
                    flip(0f),
                    0f,
                    flip(1f),
                    1f,
                    flip(1f)
                )
            )
            // Case 1 (270) gives (1,1), (1,0), (0,1), (0,0).
            1 ->  createCubeBuffer(
                floatArrayOf(
                    1f,
                    flip(0f),
                    1f,
                    flip(1f),
                    0f,
                    flip(0f),
                    0f,
                    flip(1f)
                )
            )
            // Case 2 (180) gives (1,0), (0,0), (1,1), (0,1), which mirrors both axes of case 0.
            2 ->  createCubeBuffer(
                floatArrayOf(
                    1f,
                    flip(1f),
                    0f,
                    flip(1f),
                    1f,
                    flip(0f),
                    0f,
                    flip(0f)
                )
            )
            // Case 3 (90) gives (0,0), (0,1), (1,0), (1,1), the corners of case 1 in reverse
            // order.
            3 ->  createCubeBuffer(
                floatArrayOf(
                    0f,
                    flip(1f),
                    0f,
                    flip(0f),
                    1f,
                    flip(1f),
                    1f,
                    flip(0f)
                )
            )
            else -> null
        }

    }
}
