package jp.co.cyberagent.android.gpuimage.filter

import android.opengl.GLES20

import java.util.Random

class GPUImageGrainFilter(vertex:String, fragment:String) : GPUImageFilter(vertex, fragment) {

    var strengthLocation = -1
    var stepXLocation = -1
    var stepYLocation = -1
    var seedLocation = -1

    private val random by lazy {
        Random()
    }

    /**
     * Starts as a random value in [0, 1) for each instance; copy() carries it over.
     */
    var strength:Float

    init {
        strength = random.nextFloat()
    }

    constructor() : this(GRAIN_VERTEX_SHADER, GRAIN_SHADER)


    /**
     * Returns null when the superclass copy is not a GPUImageGrainFilter.
     */
    override fun copy(): GPUImageFilter? {
        val filter = super.copy()
        if (filter != null && filter is GPUImageGrainFilter) {
            filter.strength = strength
            return filter
        }
        return null
    }

    override fun onDrawArraysPre() {
        super.onDrawArraysPre()
        GLES20.glUniform1f(strengthLocation, strength)
        // Half a texel per axis; for example, outputWidth 720 gives 0.5/720 ≈ 0.000694.
        GLES20.glUniform1f(stepXLocation, 0.5f/outputWidth)
        GLES20.glUniform1f(stepYLocation, 0.5f/outputHeight)
    }

    override fun onInit() {
        super.onInit()
        strengthLocation = GLES20.glGetUniformLocation(program, "scale")

        stepXLocation = GLES20.glGetUniformLocation(program, "stepX")
        stepYLocation = GLES20.glGetUniformLocation(program, "stepY")
        seedLocation = GLES20.glGetUniformLocation(program, "seed")
    }

}
