/*
 * Highlight and shadow filter with its own fragment shader that keeps back and front camera values
 * for both highlights and shadows. injectParams seeds them from params and then from extraMap.
 * setCameraFront selects the active side's pair and clamps each value into [-1, 3], and
 * onDrawArraysPre uploads the current pair before each draw. Back values are applied as soon as
 * they are injected; front values take effect only once setCameraFront(true) runs.
 */
package jp.co.cyberagent.android.gpuimage.filter

import android.opengl.GLES20
import com.tc.gpuimage.GpuContext
import com.tc.gpuimage.getShaderFromAssets

/**
 * vita2 高光阴影，参考VitaHighlightShadowFilter
 */
class VitaHighlightShadowFilter2 : GPUImageHighlightShadowFilter(
    "attribute vec4 position;\nuniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}",
    GpuContext.getShaderFromAssets("glsl/highlight/vita_highlight_shadow_fs.glsl")
) {

    var frontHighlights: Float = 0f
    var frontShadows: Float = 0f
    /**
     * Back-camera values restored by setCameraFront(false); they copy highlights and shadows at
     * construction, before any params arrive.
     */
    var highDefault: Float = highlights
    var shadowDefault: Float = shadows

    override fun injectParams(params: Map<String, Any>?) {
        super.injectParams(params)
        params?.get("highlights")?.toString()?.let { it.toFloatOrNull() }?.let {
            highlights = it.toFloat()
            highDefault = highlights
            frontHighlights = highlights
        }

        params?.get("shadows")?.toString()?.let { it.toFloatOrNull() }?.let {
            shadows = it.toFloat()
            shadowDefault = shadows
            frontShadows = shadows
        }

        // Read after the shared key so that a front-only value survives; without this key, front
        // follows the shared value.
        params?.get("front_highlights")?.toString()?.let { it.toFloatOrNull() }?.let {
            frontHighlights = it.toFloat()
        }

        params?.get("front_shadows")?.toString()?.let { it.toFloatOrNull() }?.let {
            frontShadows = it.toFloat()
        }
        extraMap?.let {
            // extraMap keys win over params: the back value is clamped and applied at once, e.g.
            // 4.2 becomes 3.0, while the front value is stored raw and clamped later.
            if (it.containsKey("high_back")) {
                val back = it.getFloatValue("high_back")
                var highlights = back
                if (highlights < -1.0f) {
                    highlights = -1.0f
                } else if (highlights > 3.0f) {
                    highlights = 3.0f
                }
                this.highlights = highlights
                this.highDefault = highlights
            }
            if (it.containsKey("high_front")) {
                frontHighlights = it.getFloatValue("high_front")
            }

            if (it.containsKey("shadow_back")) {
                val back = it.getFloatValue("shadow_back")
                var shadows = back
                if (shadows < -1.0f) {
                    shadows = -1.0f
                } else if (shadows > 3.0f) {
                    shadows = 3.0f
                }
                this.shadows = shadows
                this.shadowDefault = shadows
            }
            if (it.containsKey("shadow_front")) {
                frontShadows = it.getFloatValue("shadow_front")
            }
        }
    }

    override fun setCameraFront(front: Boolean) {
        super.setCameraFront(front)

        // Each value is clamped separately; e.g. a front highlight of -1.5 becomes -1.0, while a
        // shadow already within range passes unchanged.
        var highlights = if (front) {
            frontHighlights
        } else {
            highDefault
        }
        if (highlights < -1.0f) {
            highlights = -1.0f
        } else if (highlights > 3.0f) {
            highlights = 3.0f
        }
        this.highlights = highlights
        var shadow = if (front) {
            frontShadows
        } else {
            shadowDefault
        }
        if (shadow < -1.0f) {
            shadow = -1.0f
        } else if (shadow > 3.0f) {
            shadow = 3.0f
        }
        this.shadows = shadow
    }

    /** 子类重写，丰富功能。 */
    override fun onDrawArraysPre() {
        super.onDrawArraysPre()
        GLES20.glUniform1f(highlightsLocation, highlights)
        GLES20.glUniform1f(shadowsLocation, shadows)
    }

}
