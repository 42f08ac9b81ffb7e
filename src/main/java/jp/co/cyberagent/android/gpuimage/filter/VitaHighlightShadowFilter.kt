/*
 * Highlight and shadow filter that reads highlights and shadows from injected params, ignoring
 * missing or non-numeric values, and uploads both to their uniforms before each draw.
 */
package jp.co.cyberagent.android.gpuimage.filter

import android.opengl.GLES20

class VitaHighlightShadowFilter : GPUImageHighlightShadowFilter() {

    override fun injectParams(params: Map<String, Any>?) {
        super.injectParams(params)
        params?.get("highlights")?.toString()?.let { it.toFloatOrNull() }?.let {
            highlights = it.toFloat()
        }

        params?.get("shadows")?.toString()?.let { it.toFloatOrNull() }?.let {
            shadows = it.toFloat()
        }
    }

    /** 子类重写，丰富功能。 */
    override fun onDrawArraysPre() {
        super.onDrawArraysPre()
        GLES20.glUniform1f(highlightsLocation, highlights)
        GLES20.glUniform1f(shadowsLocation, shadows)
    }

}
