/*
 * Runs a single-pass filter whose fragment shader, loaded from assets, receives alpha, start, end
 * and a vignette colour. A custom vertex shader applies uMVPMatrix to positions and uTexMatrix to
 * texture coordinates. injectParams updates each value from the map, onInit looks up the uniform
 * locations, and onDrawArraysPre uploads them before each draw. copy carries all six values over
 * to the clone.
 */
package com.tc.gpuimage.filter

import android.opengl.GLES20
import com.tc.gpuimage.GpuContext
import com.tc.gpuimage.getShaderFromAssets
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

class FimoVignetteFilter : GPUImageFilter(
    VERTEX_SHADER,
    GpuContext.getShaderFromAssets("glsl/fimo/vignette_fs.glsl")
) {
    /**
     * The defaults are alpha 0.3, a range from 0 to 0.75 and a black colour (0, 0, 0), each used
     * until injectParams supplies a value that parses.
     */
    var alpha: Float = 0.3f
    var start: Float = 0f
    var end: Float = 0.75f
    var red: Float = 0f
    var green: Float = 0f
    var blue: Float = 0f

    private var alphaLocation: Int = -1
    private var startLocation: Int = -1
    private var endLocation: Int = -1
    private var colorLocation: Int = -1

    override fun copy(): GPUImageFilter {
        val filter = super.copy()
        (filter as? FimoVignetteFilter)?.let {
            it.alpha = alpha
            it.start = start
            it.end = end
            it.red = red
            it.green = green
            it.blue = blue
        }
        return filter
    }

    override fun injectParams(params: Map<String, Any?>?) {
        super.injectParams(params)
        // Each field keeps its current value unless its lowercase or capitalised key parses as a
        // number; the lowercase key is tried first.
        alpha = params.floatValue("alpha", "Alpha") ?: alpha
        start = params.floatValue("start", "Start") ?: start
        end = params.floatValue("end", "End") ?: end
        red = params.floatValue("red", "Red") ?: red
        green = params.floatValue("green", "Green") ?: green
        blue = params.floatValue("blue", "Blue") ?: blue
    }

    override fun onDrawArraysPre() {
        super.onDrawArraysPre()
        GLES20.glUniform1f(alphaLocation, alpha)
        GLES20.glUniform1f(startLocation, start)
        GLES20.glUniform1f(endLocation, end)
        // The three colour floats go to a single vec3 uniform, vignetteColor.
        GLES20.glUniform3f(colorLocation, red, green, blue)
    }

    override fun onInit() {
        super.onInit()
        alphaLocation = GLES20.glGetUniformLocation(program, "alpha")
        startLocation = GLES20.glGetUniformLocation(program, "start")
        endLocation = GLES20.glGetUniformLocation(program, "end")
        colorLocation = GLES20.glGetUniformLocation(program, "vignetteColor")
    }

    private fun Map<String, Any?>?.floatValue(vararg keys: String): Float? {
        if (this == null) return null
        for (key in keys) {
            val value = this[key]?.toString()?.toDoubleOrNull()
            if (value != null) {
                return value.toFloat()
            }
        }
        return null
    }

    private companion object {
        /**
         * Passes the xy of the transformed texture coordinate on as textureCoordinate; this class
         * does not set the two matrix uniforms.
         */
        const val VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uTexMatrix;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = uMVPMatrix * position;\n" +
            "    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n" +
            "}"
    }
}
