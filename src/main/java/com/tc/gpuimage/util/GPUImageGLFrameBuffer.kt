/*
 * Offscreen render targets for multi-pass drawing. genFrameBuffer allocates the buffers for a
 * size, bindBuffer(i) targets and clears buffer i, unBindBuffer returns to the outer target, and
 * getTexture lets a later pass sample a result. destoryFrameBuffer frees them. Every call needs
 * the GL context the buffers were made in.
 */
package com.tc.gpuimage.util

import android.opengl.GLES20

/**
 * The inner framebuffers of a composite filter, each with an RGBA texture of the output size.
 * bindBuffer remembers what was bound before the first of them; unBindBuffer binds that again.
 */
class GPUImageGLFrameBuffer {
    var frameBuffers: IntArray = IntArray(0)
    var frameBufferTextures: IntArray = IntArray(0)
    private var width = 0
    private var height = 0
    private var previousFrameBuffer = 0
    private var bound = false

    // (Re)allocates count framebuffers; a call with the same count and size keeps them.
    fun genFrameBuffer(count: Int, width: Int, height: Int) {
        // The same count and size keep the buffers, so two calls with (2, 720, 1280) allocate only
        // once; any change frees them all first.
        if (count == frameBuffers.size && width == this.width && height == this.height) return
        destoryFrameBuffer()
        // Input that is not positive leaves no buffers and width and height at 0, so the next
        // valid call allocates again.
        if (count <= 0 || width <= 0 || height <= 0) return
        frameBuffers = IntArray(count)
        frameBufferTextures = IntArray(count)
        GLES20.glGenFramebuffers(count, frameBuffers, 0)
        GLES20.glGenTextures(count, frameBufferTextures, 0)
        val current = IntArray(1)
        // The setup loop binds each new framebuffer to attach its texture, so the current binding
        // is saved here and restored afterwards.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, current, 0)
        for (i in 0 until count) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameBufferTextures[i])
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null)
            // A LINEAR min filter makes the texture complete without mipmaps; clamping stops
            // sampling from wrapping around at the borders.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i])
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, frameBufferTextures[i], 0)
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, current[0])
        this.width = width
        this.height = height
    }

    fun bindBuffer(index: Int) {
        if (index !in frameBuffers.indices) return
        // Only the first bind of a chain saves the target. Binding buffer 1 after buffer 0 keeps
        // the saved one, so unBindBuffer returns to the outer target, not to buffer 0.
        if (!bound) {
            val current = IntArray(1)
            GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, current, 0)
            previousFrameBuffer = current[0]
            bound = true
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[index])
        // Clears to transparent black, so nothing from an earlier pass shows through.
        GLES20.glClearColor(0f, 0f, 0f, 0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
    }

    fun unBindBuffer(index: Int) {
        // The index is not used: whichever buffer is bound, this restores the saved target once
        // and ends the chain.
        if (!bound) return
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previousFrameBuffer)
        bound = false
    }

    // The texture of framebuffer index, or fallback when there is none.
    fun getTexture(index: Int, fallback: Int): Int =
        if (index in frameBufferTextures.indices) frameBufferTextures[index] else fallback

    fun destoryFrameBuffer() {
        if (frameBuffers.isNotEmpty()) {
            GLES20.glDeleteTextures(frameBufferTextures.size, frameBufferTextures, 0)
            GLES20.glDeleteFramebuffers(frameBuffers.size, frameBuffers, 0)
        }
        frameBuffers = IntArray(0)
        frameBufferTextures = IntArray(0)
        width = 0
        height = 0
    }
}
