/*
 * A one-pass fragment shader multiplies each pixel's colour by 1 − alpha·smoothstep(start, end, d)
 * and keeps its alpha channel. injectParams sets the three values, onInit looks up their uniforms,
 * and onDrawArraysPre uploads them before each draw.
 */
package com.tc.gpuimage.filter.xt

import android.opengl.GLES20
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

/**
 * Darkens the corners: from distance start to end from the centre the image fades toward black by
 * up to alpha. Parameters as in FimoVignetteFilter ("alpha", "start", "end").
 */
class XTVignetteFilter : GPUImageFilter(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER) {
    /**
     * With these defaults the centre (d = 0) is unchanged. At a corner (d ≈ 0.707) smoothstep
     * gives about 0.974, so the colour is multiplied by about 0.708.
     */
    var alpha = 0.3f
    var start = 0.3f
    var end = 0.75f

    /**
     * These stay -1 until onInit; GL ignores uniform location -1, so a draw before init uploads
     * nothing.
     */
    private var alphaLocation = -1
    private var startLocation = -1
    private var endLocation = -1

    override fun injectParams(params: Map<String, Any?>?) {
        super.injectParams(params)
        // Each value goes through toString and then toFloatOrNull, so both 0.5 and "0.5" work; a
        // missing or unparsable entry keeps the current value.
        params?.get("alpha")?.toString()?.toFloatOrNull()?.let { alpha = it }
        params?.get("start")?.toString()?.toFloatOrNull()?.let { start = it }
        params?.get("end")?.toString()?.toFloatOrNull()?.let { end = it }
    }

    override fun onInit() {
        super.onInit()
        alphaLocation = GLES20.glGetUniformLocation(program, "alpha")
        startLocation = GLES20.glGetUniformLocation(program, "start")
        endLocation = GLES20.glGetUniformLocation(program, "end")
    }

    override fun onDrawArraysPre() {
        super.onDrawArraysPre()
        GLES20.glUniform1f(alphaLocation, alpha)
        GLES20.glUniform1f(startLocation, start)
        GLES20.glUniform1f(endLocation, end)
    }

    private companion object {
        const val FRAGMENT_SHADER = """precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float alpha;
uniform float start;
uniform float end;
void main() {
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    float d = distance(textureCoordinate, vec2(0.5));
    gl_FragColor = vec4(color.rgb * (1.0 - alpha * smoothstep(start, end, d)), color.a);
}"""
    }
}
