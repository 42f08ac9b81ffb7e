package com.welrinix.camera.camera

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * A full-screen quad: vertex positions and the texture coordinates of the first and second input.
 * adjustScaling stretches the quad past the view so the image fills it without distortion (centre
 * crop); clear() brings back the plain quad.
 */
class RoliGlDrawable {
    val cubeBuffer: FloatBuffer = floatBuffer(CUBE)
    val textureBuffer: FloatBuffer = floatBuffer(TEXTURE)
    val texture2Buffer: FloatBuffer = floatBuffer(TEXTURE)

    fun adjustScaling(viewWidth: Int, viewHeight: Int, imageWidth: Int, imageHeight: Int) {
        if (viewWidth <= 0 || viewHeight <= 0 || imageWidth <= 0 || imageHeight <= 0) return
        val viewRatio = viewWidth.toFloat() / viewHeight
        val imageRatio = imageWidth.toFloat() / imageHeight
        // A wider image overflows left and right; a taller one top and bottom.
        val scaleX = if (imageRatio > viewRatio) imageRatio / viewRatio else 1f
        val scaleY = if (imageRatio > viewRatio) 1f else viewRatio / imageRatio
        val scaled = FloatArray(CUBE.size) { i -> CUBE[i] * if (i % 2 == 0) scaleX else scaleY }
        cubeBuffer.clear()
        cubeBuffer.put(scaled).position(0)
    }

    fun clear() {
        cubeBuffer.clear()
        cubeBuffer.put(CUBE).position(0)
    }

    private companion object {
        val CUBE = floatArrayOf(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f)
        val TEXTURE = floatArrayOf(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f)

        fun floatBuffer(values: FloatArray): FloatBuffer =
            ByteBuffer.allocateDirect(values.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().apply {
                put(values).position(0)
            }
    }
}
