/*
 * Temperature and hue pass with the same vertex stage as the other asset-shader filters, and
 * fragment source from glsl/temperature_tint_fsh.glsl. injectParams sets the two values, onInit
 * finds their uniforms, and each draw uploads them.
 */
package jp.co.cyberagent.android.gpuimage.filter

import android.opengl.GLES20


import com.tc.gpuimage.GpuContext
import com.tc.gpuimage.getShaderFromAssets

class TemperatureAndTintFilter : GPUImageFilter("attribute vec4 position;\nuniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}",
    GpuContext.getShaderFromAssets("glsl/temperature_tint_fsh.glsl")) {

    var temperatureLoc = -1
    var hueLoc = -1
    var temperature = 0.1f
    var hue = 0f

    override fun injectParams(param: Map<String, *>?) {
        super.injectParams(param)
        // Absent or non-numeric entries keep the current value, which starts at 0.1 for
        // temperature and 0 for hue.
        param?.get("temperature")?.toString()?.let { i ->
            i.toFloatOrNull()?.let {
                temperature = it
            }
        }
        param?.get("hue")?.toString()?.let { i ->
            i.toFloatOrNull()?.let {
                hue = it
            }
        }
    }

    /**
     * Runs before every draw, so changes apply from the next frame.
     */
    override fun onDrawArraysPre() {
        super.onDrawArraysPre()
        GLES20.glUniform1f(temperatureLoc, temperature)
        GLES20.glUniform1f(hueLoc, hue)
    }

    override fun onInit() {
        super.onInit()
        temperatureLoc = GLES20.glGetUniformLocation(program, "temperature")
        hueLoc = GLES20.glGetUniformLocation(program, "hue")
    }
}
