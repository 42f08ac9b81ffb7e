/*
 * Film-grain pass on top of GPUImageFilter. onInit looks up four uniforms of the linked program.
 * Each draw pushes the strength, a half-texel step from the output size and a fresh random seed,
 * so the noise pattern changes every frame. Strength starts as a random value and is carried
 * across copy().
 */
package jp.co.cyberagent.android.gpuimage.filter

import android.opengl.GLES20

import java.util.Random

class GPUImageGrainFilter(vertex:String, fragment:String) : GPUImageFilter(vertex, fragment) {

    /**
     * Uniform handles stay -1 until onInit, and GL ignores glUniform calls on location -1.
     */
    var strengthLocation = -1
    var stepXLocation = -1
    var stepYLocation = -1
    var seedLocation = -1

    private val random by lazy {
        Random()
    }

    /**
     * Starts in [0, 1) from Random.nextFloat; the shader receives it as scale.
     */
    var strength:Float

    init {
        strength = random.nextFloat()
    }

    constructor() : this(GRAIN_VERTEX_SHADER, GRAIN_SHADER)


    override fun copy(): GPUImageFilter? {
        val filter = super.copy()
        // Returns null when the base copy is not a grain filter.
        if (filter != null && filter is GPUImageGrainFilter) {
            filter.strength = strength
            return filter
        }
        return null
    }

    override fun onDrawArraysPre() {
        super.onDrawArraysPre()
        GLES20.glUniform1f(strengthLocation, strength)
        // This is half a texel of the output, for example 0.5 / 1080 ≈ 0.000463; the shader
        // doubles it to index whole texels.
        GLES20.glUniform1f(stepXLocation, 0.5f/outputWidth)
        GLES20.glUniform1f(stepYLocation, 0.5f/outputHeight)
        GLES20.glUniform1f(seedLocation, random.nextFloat())
    }

    override fun onInit() {
        super.onInit()
        strengthLocation = GLES20.glGetUniformLocation(program, "scale")

        stepXLocation = GLES20.glGetUniformLocation(program, "stepX")
        stepYLocation = GLES20.glGetUniformLocation(program, "stepY")
        seedLocation = GLES20.glGetUniformLocation(program, "seed")
    }

}

/** The base pass's vertex stage: the grain needs only the texture coordinate. */
const val GRAIN_VERTEX_SHADER = GPUImageFilter.NO_FILTER_VERTEX_SHADER

/**
 * Film grain: a noise value per texel (stepX and stepY are half a texel), shifted by seed, moves
 * each pixel's colour up or down by at most scale / 4.
 */
const val GRAIN_SHADER = """precision highp float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float scale;
uniform float stepX;
uniform float stepY;
uniform float seed;
void main() {
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    vec2 texel = floor(textureCoordinate / vec2(2.0 * stepX, 2.0 * stepY));
    float grain = fract(sin(dot(texel, vec2(12.9898, 78.233)) + seed) * 43758.5453) - 0.5;
    gl_FragColor = vec4(clamp(color.rgb + grain * scale * 0.5, 0.0, 1.0), color.a);
}"""
