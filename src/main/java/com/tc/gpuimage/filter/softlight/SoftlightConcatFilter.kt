/*
 * Blends two textures with a soft-light fragment shader loaded from assets, weighting the mix by
 * an intensity uniform. onInit must run first to look up the uniform locations, which stay -1
 * until then. Each draw uploads the second texture's matrix, binds the second texture to unit 3
 * and sets intensity plus a preview-dependent coordinate flag.
 */
package com.tc.gpuimage.filter.softlight

import android.opengl.GLES20
import android.opengl.Matrix
import com.tc.gpuimage.GpuContext
import com.tc.gpuimage.getShaderFromAssets
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils
import java.nio.FloatBuffer

class SoftlightConcatFilter :
    GPUImageTwoInputFilter(GpuContext.getShaderFromAssets("glsl/xt/xt_filter_softlight_concat_fs.glsl")) {
    var intensityLoc = -1;

    /**
     * Defaults to 0.5; overwritten by the "intensity" param or by updateIntensityReverse, and
     * uploaded on every draw.
     */
    var intensity = 0.5f

    val intensityReverse get() = 1f - intensity

    private var secondTextureCoordinateMixLocation = -1;

    override fun injectParams(params: Map<String, Any?>?) {
        super.injectParams(params)
        // Accepts numbers or numeric strings via toString, so "0.8" gives 0.8; anything
        // unparseable keeps the current intensity.
        params?.get("intensity")?.toString()?.toFloatOrNull()?.toFloat()?.let {
            intensity = it;
        }
    }

    override fun onDrawArraysPre() {}

    override fun onDrawArraysPre(
        textureId: Int,
        cubeBuffer: FloatBuffer?,
        textureBuffer: FloatBuffer?,
        texture2Buffer: FloatBuffer?
    ) {
        super.onDrawArraysPre(textureId, cubeBuffer, textureBuffer, texture2Buffer)

        // Falls back to an identity matrix, created once, when no texture matrix was set for the
        // second input.
        if (this.utexMatrix2 == null) {
            this.utexMatrix2 = FloatArray(16)
            Matrix.setIdentityM(this.utexMatrix2, 0)
        }
        GLES20.glUniformMatrix4fv(this.uTexLoc2, 1, false, this.utexMatrix2, 0)

        if (textureId != OpenGlUtils.NO_TEXTURE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
            GLES20.glUniform1i(filterInputTextureUniform2, 3)
        }
        GLES20.glUniform1f(intensityLoc, intensity)
        GLES20.glUniform1f(secondTextureCoordinateMixLocation, if (isPreview) 0f else 1f)
    }

    override fun onInit() {
        super.onInit()
        intensityLoc = GLES20.glGetUniformLocation(program, "intensity")
        secondTextureCoordinateMixLocation =
            GLES20.glGetUniformLocation(program, "secondTextureCoordinateMix")
    }

    // Prefer the original chain texture as first input when one was set
    override fun provideInputTexture1(inputTextureId: Int): Int {
        return if (originChainTextureId != OpenGlUtils.NO_TEXTURE) originChainTextureId else inputTextureId
    }

    /**
     * Stores the complement of the argument, so 0.25 gives intensity 0.75; values outside 0..1 are
     * not clamped.
     */
    fun updateIntensityReverse(intensity: Float) {
        this.intensity = 1 - intensity
    }
}
