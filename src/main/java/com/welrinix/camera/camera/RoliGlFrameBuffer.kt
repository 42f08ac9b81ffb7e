package com.welrinix.camera.camera

import android.opengl.GLES20

/**
 * An offscreen target with one RGBA texture. bind creates it on first use and again when the size
 * changes; textureId is -1 while none exists. GL thread only.
 */
class RoliGlFrameBuffer {
    var textureId: Int = -1
        private set
    private var frameBufferId: Int = -1
    private var width: Int = 0
    private var height: Int = 0

    fun bind(width: Int, height: Int): Boolean {
        if (width <= 0 || height <= 0) return false
        if (frameBufferId == -1 || width != this.width || height != this.height) {
            clear()
            if (!create(width, height)) return false
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId)
        return true
    }

    fun unbind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
    }

    fun clear() {
        if (frameBufferId != -1) GLES20.glDeleteFramebuffers(1, intArrayOf(frameBufferId), 0)
        if (textureId != -1) GLES20.glDeleteTextures(1, intArrayOf(textureId), 0)
        frameBufferId = -1
        textureId = -1
        width = 0
        height = 0
    }

    private fun create(width: Int, height: Int): Boolean {
        val ids = IntArray(1)
        GLES20.glGenTextures(1, ids, 0)
        val texture = ids[0]
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture)
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
            GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glGenFramebuffers(1, ids, 0)
        val frameBuffer = ids[0]
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer)
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
            GLES20.GL_TEXTURE_2D, texture, 0)
        val complete = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) == GLES20.GL_FRAMEBUFFER_COMPLETE
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
        textureId = texture
        frameBufferId = frameBuffer
        this.width = width
        this.height = height
        if (!complete) clear()
        return complete
    }
}
