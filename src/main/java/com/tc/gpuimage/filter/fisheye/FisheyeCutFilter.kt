/*
 * Runs the first stage of the fisheye chain, using vertex and fragment shaders from assets; its
 * only extra uniform, iResolution, is looked up in onInit and set on every draw.
 */
package com.tc.gpuimage.filter.fisheye

import android.opengl.GLES20
import com.tc.gpuimage.GpuContext
import com.tc.gpuimage.getShaderFromAssets
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

class FisheyeCutFilter : GPUImageFilter(
    GpuContext.getShaderFromAssets("glsl/xt/fisheye/xt_filter_fisheye_cut_vs.glsl"),
    GpuContext.getShaderFromAssets("glsl/xt/fisheye/xt_filter_fisheye_cut_fs.glsl")
) {

    private var iResolutionLoc = -1

    override fun onDrawArraysPre() {
        super.onDrawArraysPre()
        // The uniform receives the current output size in pixels, so a 1080x1920 output uploads
        // (1080.0, 1920.0).
        GLES20.glUniform2f(iResolutionLoc, getOutputWidth().toFloat(), getOutputHeight().toFloat())
    }

    override fun onInit() {
        super.onInit()
        iResolutionLoc = GLES20.glGetUniformLocation(program, "iResolution")

    }
}
