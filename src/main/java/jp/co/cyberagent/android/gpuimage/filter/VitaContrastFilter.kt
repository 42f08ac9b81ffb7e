/*
 * Contrast filter that keeps separate front and back camera contrast values and switches between
 * them when the camera side changes. injectParams fills both values, setCameraFront picks one and
 * clamps it into [0.5, 1.5], and onDrawArraysPre uploads the current contrast on each draw.
 */
package jp.co.cyberagent.android.gpuimage.filter

import android.opengl.GLES20

class VitaContrastFilter : GPUImageContrastFilter() {

    private var frontContrast = this.contrast
    private var contrastDefault: Float = this.contrast

    override fun injectParams(params: Map<String, Any>?) {
        super.injectParams(params)
        params?.get("contrast")?.toString()?.let { it.toFloatOrNull() }?.let {
            val contrast = it.toFloat()  // 前后摄像共用参数
            this.contrast = contrast
            this.contrastDefault = contrast
            this.frontContrast = contrast
        }
        // The shared contrast key seeds the back, front and current values; this front key is read
        // next, so it can override only the front one.
        params?.get("front")?.toString()?.let { it.toFloatOrNull() }?.let {
            frontContrast = it.toFloat()
        }
        // extraMap entries take precedence: contrast_back is clamped to [0.5, 1.5] and applied at
        // once, while contrast_front is stored unclamped until setCameraFront clamps it.
        extraMap?.let {
            if (it.containsKey("contrast_back")) {
                val back = it.getFloatValue("contrast_back")
                var contrast = back
                if (contrast < 0.5f) {
                    contrast = 0.5f
                } else if (contrast > 1.5f) {
                    contrast = 1.5f
                }
                this.contrast = contrast
                this.contrastDefault = contrast
            }
            if (it.containsKey("contrast_front")) {
                frontContrast = it.getFloatValue("contrast_front")
            }
        }
    }

    override fun onDrawArraysPre() {
        super.onDrawArraysPre()
        GLES20.glUniform1f(contrastLocation, contrast)
    }

    override fun setCameraFront(front: Boolean) {
        super.setCameraFront(front)
        var contrast = if (front) {
            frontContrast
        } else {
            contrastDefault
        }
        if (contrast < 0.5f) {
            contrast = 0.5f
        } else if (contrast > 1.5f) {
            contrast = 1.5f
        }
        this.contrast = contrast
    }

    override fun setContrast(contrast: Float) {
        super.setContrast(contrast)
        // An explicit set overwrites both camera-side values, so a later camera switch keeps this
        // contrast.
        this.frontContrast = contrast
        this.contrastDefault = contrast
    }
}
