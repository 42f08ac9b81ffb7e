/*
 * Saturation pass that keeps separate values for the back and front cameras. injectParams fills
 * them from the parameter map and extraMap, and setCameraFront copies the matching one into the
 * live value. Every draw uploads that value to the saturation uniform found in onInit. Clamping to
 * [-1, 1] happens only for saturation_back and in setCameraFront.
 */
package jp.co.cyberagent.android.gpuimage.filter

import android.opengl.GLES20


import com.tc.gpuimage.GpuContext
import com.tc.gpuimage.getShaderFromAssets

class SaturationFilter : GPUImageFilter("attribute vec4 position;\nuniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}",
    GpuContext.getShaderFromAssets("glsl/saturation_tint_fsh.glsl")) {

    var saturationLoc = -1

    /**
     * Back-camera value; frontSaturation holds the front one, and saturation holds the value
     * actually drawn.
     */
    private var saturationDefault = 0f
    private var frontSaturation = 0f

    private var saturation = 0f

    override fun injectParams(param: Map<String, *>?) {
        super.injectParams(param)
        // "saturation" sets all three values, then "front" overrides only the front one.
        param?.get("saturation")?.toString()?.let { value ->
            value.toFloatOrNull()?.let {
                saturationDefault = it.toFloat()
                saturation = it.toFloat()
                frontSaturation = it.toFloat()
            }
        }
        param?.get("front")?.toString()?.let { saturation ->
            saturation.toFloatOrNull()?.let {
                frontSaturation = it.toFloat()
            }
        }

        // extraMap is read after the plain keys, so its entries win. Only saturation_back is
        // clamped here, while saturation_front waits for setCameraFront.
        extraMap?.run {
            if (containsKey("saturation_back")) {
                saturation = getFloatValue("saturation_back")
                if (saturation < -1.0f) {
                    saturation = -1.0f
                } else if (saturation > 1.0f) {
                    saturation = 1.0f
                }
                saturationDefault = saturation
            }
            if (containsKey("saturation_front")) {
                frontSaturation = getFloatValue("saturation_front")
            }
        }
    }

    override fun onDrawArraysPre() {
        super.onDrawArraysPre()
        GLES20.glUniform1f(saturationLoc, saturation)
    }

    override fun onInit() {
        super.onInit()
        saturationLoc = GLES20.glGetUniformLocation(program, "saturation")
    }

    override fun setCameraFront(isFront: Boolean) {
        super.setCameraFront(isFront)
        // For example, a front value of 1.5 is drawn as 1.0 once the front camera is selected.
        saturation = if (isFront) {
            frontSaturation
        } else {
            saturationDefault
        }

        if (saturation < -1.0f) {
            saturation = -1.0f
        } else if (saturation > 1.0f) {
            saturation = 1.0f
        }
    }

    /**
     * Sets all three values unclamped; the clamp applies only on the next setCameraFront.
     */
    fun setSaturationValue(value:Float){
        saturationDefault = value
        saturation = saturationDefault
        frontSaturation = value
    }
}
