/*
 * Exposure filter driven by a shader loaded from assets, with separate front and back base
 * exposures plus a runtime offset. injectParams and setCameraFront store base values and
 * updateExposure stores the offset; each then calls refreshExposure, which adds the offset to the
 * active side's base and clamps the sum to [-2, 2]. onDrawArraysPre maps that exposure to the
 * shader range [-0.8, 0.8] and uploads it to the location found in onInit.
 */
package jp.co.cyberagent.android.gpuimage.filter

import android.opengl.GLES20
import com.tc.gpuimage.GpuContext
import com.tc.gpuimage.getShaderFromAssets

class VitaExposureFilter : GPUImageFilter(
    "attribute vec4 position;\nuniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}",
    GpuContext.getShaderFromAssets("glsl/koloro_exposure_fs.glsl")
) {

    var exposure = 0f
    private var exposureLocation: Int = 0
    var frontExposure = exposure

    private var currentIsFront = false
    /**
     * Added on top of whichever base is active, and kept when the camera side changes.
     */
    private var runtimeExposureOffset = 0.0f

    override fun injectParams(params: Map<String, Any>?) {
        super.injectParams(params)
        // The shared exposure key sets only the base values; exposure itself is derived in
        // refreshExposure at the end.
        params?.get("exposure")?.toString()?.let { it.toFloatOrNull() }?.let {
            val exposure = it.toFloat()  // 前后摄像共用参数
            this.exposureDefault = exposure
            this.frontExposure = exposure
        }
        params?.get("front")?.toString()?.let { it.toFloatOrNull() }?.let {
            frontExposure = it.toFloat()
        }
        extraMap?.let {
            if (it.containsKey("exposure_back")) {
                val back = it.getFloatValue("exposure_back")
                var exposure = back
                if (exposure < -2.0f) {
                    exposure = -2.0f
                } else if (exposure > 2.0f) {
                    exposure = 2.0f
                }
                this.exposure = exposure
                this.exposureDefault = exposure
            }
            if (it.containsKey("exposure_front")) {
                frontExposure = it.getFloatValue("exposure_front")
            }
        }
        refreshExposure()
    }

    // 曝光范围[-2, 2]映射到[-0.8, 0.8]
    override fun onDrawArraysPre() {
        super.onDrawArraysPre()
        // Truncation to Int quantises the steps: exposure 1.0 gives 75 and maps to 0.4, while
        // exposure 0.03 gives 50.75, truncated to 50, which maps to 0.0.
        val percent = ((exposure - (-2.0f)) / (2.0f - (-2.0f)) * 100f).toInt() // 从0-100范围
        val mappedValue = range(percent, -0.8f, 0.8f)
        GLES20.glUniform1f(exposureLocation, mappedValue)
    }

    override fun onInit() {
        super.onInit()
        exposureLocation = GLES20.glGetUniformLocation(program, "exposure")
    }

    // 将百分比（0–100）映射到自定义范围
    fun range(percent: Int, start: Float, end: Float): Float {
        return (end - start) * percent / 100.0f + start
    }

    override fun setCameraFront(front: Boolean) {
        super.setCameraFront(front)
        currentIsFront = front
        refreshExposure()
    }

    /**
     * Initialised after exposure in declaration order, so it starts at 0.
     */
    var exposureDefault: Float = exposure

    private fun refreshExposure() {
        val baseExposure = if (currentIsFront) {
            frontExposure
        } else {
            exposureDefault
        }
        exposure = (baseExposure + runtimeExposureOffset).coerceIn(-2.0f, 2.0f)
    }

    fun updateExposure(value: Float) {
        runtimeExposureOffset = value.coerceIn(-2.0f, 2.0f)
        refreshExposure()
    }

}
