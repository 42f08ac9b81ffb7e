/*
 * Adjusts the colour temperature and tint of each frame with a fragment shader loaded from assets.
 * Values arrive through injectParams, updateTemperature or setCurTempValue, and each of these
 * clamps them into range before storing them in setTemperature and hue. onInit looks up the
 * uniform locations on the linked program. Before each draw, onDrawArraysPre uploads those values
 * together with the derived colorSize and minColor, so onInit must run before drawing.
 */
package jp.co.cyberagent.android.gpuimage.filter

import android.opengl.GLES20
import com.tc.gpuimage.GpuContext
import com.tc.gpuimage.getShaderFromAssets
import kotlin.math.abs

/**
 * 色温与色调调节滤镜
 */
class TemperatureColorFilter : GPUImageFilter(
    "attribute vec4 position;\nuniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}",
    GpuContext.getShaderFromAssets("glsl/temperature_tint_value_fsh.glsl")
) {

    var temperature = CENTER_TEMPERATURE
    var hue = 0.0f
    var needCurTemp = false

    private var curTemp = CENTER_TEMPERATURE
    var temperatureLoc = -1
    var hueLoc = -1
    /**
     * Value uploaded to the temperature uniform on each draw; every setter clamps it to
     * [MIN_TEMPERATURE, MAX_TEMPERATURE], that is 1800 to 9800.
     */
    var setTemperature = CENTER_TEMPERATURE

    /**
     * Twice the larger distance from the centre to either bound, so the span is symmetric around
     * 6500: |9800-6500| = 3300 and |1800-6500| = 4700, giving 9400. Lazy, so it is computed once
     * on first use.
     */
    val colorSize by lazy {
        val maxAbs = abs(MAX_TEMPERATURE - CENTER_TEMPERATURE)
        val minAbs = abs(MIN_TEMPERATURE - CENTER_TEMPERATURE)
        val maxOffset = if (maxAbs >= minAbs) {
            maxAbs
        } else {
            minAbs
        }
        2 * maxOffset
    }

    /**
     * Lower end of that symmetric span: 6500 - 9400/2 = 1800; the shader receives it as minColor
     * alongside colorSize.
     */
    val calMinColor by lazy {
        CENTER_TEMPERATURE - colorSize / 2
    }
    var minColorLoc = -1
    var colorSizeLoc = -1

    override fun injectParams(params: Map<String, Any>?) {
        super.injectParams(params)


        // Values are parsed via toString then toFloatOrNull, so missing or non-numeric entries
        // leave the field untouched; e.g. "12000" is clamped to 9800.
        params?.get("temperature")?.toString()?.let { it.toFloatOrNull() }?.let {
            setTemperature = it.toFloat().coerceIn(MIN_TEMPERATURE, MAX_TEMPERATURE)
        }

        // Hue is kept in [-1, 1]; e.g. 1.7 becomes 1.0.
        params?.get("hue")?.toString()?.let { it.toFloatOrNull() }?.let {
            hue = it.toFloat().coerceIn(-1.0f, 1.0f)
        }
    }

    fun needCheckCurTemp() = needCurTemp


    override fun onDrawArraysPre() {
        super.onDrawArraysPre()
        GLES20.glUniform1f(temperatureLoc, setTemperature)
        GLES20.glUniform1f(hueLoc, hue)
        GLES20.glUniform1f(colorSizeLoc, colorSize)
        GLES20.glUniform1f(minColorLoc, calMinColor)
    }

    override fun onInit() {
        super.onInit()
        // Locations stay -1 until onInit runs after the program is linked, and GL ignores uniform
        // uploads to location -1.
        temperatureLoc = GLES20.glGetUniformLocation(program, "temperature")
        hueLoc = GLES20.glGetUniformLocation(program, "hue")
        minColorLoc = GLES20.glGetUniformLocation(program, "minColor")
        colorSizeLoc = GLES20.glGetUniformLocation(program, "colorSize")
    }


    /**
     * 刷新当前温度值
     */
    fun setCurTempValue(value: Int) {
        // Clamps an integer temperature into range, records it as curTemp and makes it the
        // uploaded temperature; e.g. 500 becomes 1800.
        var curTempF = value.toFloat()
        if (curTempF < MIN_TEMPERATURE) {
            curTempF = MIN_TEMPERATURE
        } else if (curTempF > MAX_TEMPERATURE) {
            curTempF = MAX_TEMPERATURE
        }
        this.curTemp = curTempF
        this.setTemperature = when {
            (curTempF < MIN_TEMPERATURE) -> {
                MIN_TEMPERATURE
            }
            (curTempF > MAX_TEMPERATURE) -> {
                MAX_TEMPERATURE
            }
            else -> {
                curTempF
            }
        }
    }

    fun updateTemperature(temperature: Float, hue: Float) {
        this.setTemperature = temperature.coerceIn(MIN_TEMPERATURE, MAX_TEMPERATURE)
        this.hue = hue.coerceIn(-1.0f, 1.0f)
    }
}
