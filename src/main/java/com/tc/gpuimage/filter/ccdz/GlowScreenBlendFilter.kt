/*
 * Blends the texture arriving at this step onto the chain's original texture with a screen-blend
 * shader from assets, weighted by strength. It replaces the base draw: unit 0 holds the chain
 * texture from provideInputTexture1, unit 1 holds the incoming texture, and both sampling
 * coordinates come from the same texture buffer. onInit must resolve the extra attribute and
 * uniform locations before onDraw runs. injectParams and copy only change strength, which reaches
 * the shader during each draw.
 */
package com.tc.gpuimage.filter.ccdz

import android.opengl.GLES20
import android.opengl.Matrix


import com.tc.gpuimage.GpuContext
import com.tc.gpuimage.getShaderFromAssets

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils
import jp.co.cyberagent.android.gpuimage.util.Rotation
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil


class GlowScreenBlendFilter : GPUImageFilter(
    GpuContext.getShaderFromAssets("glsl/commom_twoinput_matrix_vs.glsl"),
    GpuContext.getShaderFromAssets("glsl/grow/koloro_filter_screen_blend_fs.glsl")) {
    private var strengthLocation = -1
    var strength = 0.15f
    private var glAttribTexture2Coordinate = -1
    private var glUniformTexture2 = -1
    private var uTex2Loc: Int = -1

    override fun onDrawArraysPre() {
        super.onDrawArraysPre()
        GLES20.glUniform1f(strengthLocation, strength)
    }

    override fun injectParams(params: Map<String, Any>?) {
        super.injectParams(params)
        params?.get("strength")?.toString()?.let { it.toFloatOrNull() }?.let {
            strength = it.toFloat()
        }
    }

    override fun onInit() {
        super.onInit()
        strengthLocation = GLES20.glGetUniformLocation(program, "strength")
        glAttribTexture2Coordinate = GLES20.glGetAttribLocation(program, "inputTextureCoordinate2")
        glUniformTexture2 = GLES20.glGetUniformLocation(program, "inputImageTexture2")
        uTex2Loc = GLES20.glGetUniformLocation(program, "uTexMatrix2")
    }

    // The chain's original texture is the first input; the incoming texture is blended onto it.
    override fun provideInputTexture1(inputTextureId: Int): Int {
        return originChainTextureId
    }

    override fun onDraw(textureId: Int, cubeBuffer: FloatBuffer?, textureBuffer: FloatBuffer?, texture2Buffer: FloatBuffer?, frameBuffers: IntArray?, frameBufferIds: IntArray?, index: Int) {
        // Before onInit has compiled the program there are no valid locations, so nothing is
        // drawn.
        if (!isInitialized) return

        GLES20.glUseProgram(glProgId)
        // Queued tasks run after glUseProgram, so any uniform they set applies to this program.
        runPendingOnDrawTasks()

        // A missing matrix falls back to identity, which leaves positions and coordinates
        // unchanged.
        if (umvpMatrix == null) {
            umvpMatrix = FloatArray(16)
            Matrix.setIdentityM(umvpMatrix, 0)
        }
        umvpMatrix?.let { GLES20.glUniformMatrix4fv(uMvpLoc, 1, false, it, 0) }

        if (utexMatrix == null) {
            utexMatrix = FloatArray(16)
            Matrix.setIdentityM(utexMatrix, 0)
        }
        utexMatrix?.let { GLES20.glUniformMatrix4fv(uTexLoc, 1, false, it, 0) }
        // The second texture is sampled through the same matrix as the first, so both inputs line
        // up.
        utexMatrix?.let { GLES20.glUniformMatrix4fv(uTex2Loc, 1, false, it, 0) }

        // Each buffer is rewound because the pointer reads from its current position; every vertex
        // is two floats, 8 bytes apart.
        cubeBuffer?.position(0)
        GLES20.glVertexAttribPointer(glAttribPosition, 2, GLES20.GL_FLOAT, false, 2 * 4, cubeBuffer)
        GLES20.glEnableVertexAttribArray(glAttribPosition)
        textureBuffer?.position(0)
        GLES20.glVertexAttribPointer(glAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 2 * 4, textureBuffer)
        GLES20.glEnableVertexAttribArray(glAttribTextureCoordinate)
        textureBuffer?.position(0)
        // texture2Buffer is not used for coordinates here; the second input reuses textureBuffer.
        GLES20.glVertexAttribPointer(glAttribTexture2Coordinate, 2, GLES20.GL_FLOAT, false, 2 * 4, textureBuffer)
        GLES20.glEnableVertexAttribArray(glAttribTexture2Coordinate)

        // If the chain has no original texture, unit 0 keeps whatever was bound to it before.
        if (provideInputTexture1(textureId) != OpenGlUtils.NO_TEXTURE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
            GLES20.glBindTexture(textureTarget, provideInputTexture1(textureId))
            GLES20.glUniform1i(glUniformTexture, 0)
        }

        if (textureId != OpenGlUtils.NO_TEXTURE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
            GLES20.glUniform1i(glUniformTexture2, 1)
        }

        onDrawArraysPre()
        // Both hooks run, and the no-argument one uploads strength.
        onDrawArraysPre(textureId, cubeBuffer, textureBuffer, texture2Buffer)
        // Four vertices drawn as a triangle strip cover the quad given by cubeBuffer.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        GLES20.glDisableVertexAttribArray(glAttribPosition)
        GLES20.glDisableVertexAttribArray(glAttribTextureCoordinate)
        GLES20.glDisableVertexAttribArray(glAttribTexture2Coordinate)
        GLES20.glBindTexture(textureTarget, 0)
        GLES20.glUseProgram(0)
    }

    override fun copy(): GPUImageFilter {
        return super.copy().also {
            val filter = it as? GlowScreenBlendFilter
            filter?.strength = strength
        }
    }

    private val glTextureFlipBuffer: FloatBuffer by lazy {
        val rotation = TextureRotationUtil.getRotation(Rotation.NORMAL, false, true)
        val buffer = ByteBuffer.allocateDirect(rotation.size * 4).order(ByteOrder.nativeOrder())
            .asFloatBuffer()
        buffer.put(rotation).position(0)
        buffer
    }
}
