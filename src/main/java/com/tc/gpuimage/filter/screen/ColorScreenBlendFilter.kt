/*
 * Screen-blends two textures with a shader loaded from assets, scaled by an opacity uniform that
 * injectParams can set and that every draw uploads.
 */
package com.tc.gpuimage.filter.screen

import android.opengl.GLES20
import com.tc.gpuimage.GpuContext
import com.tc.gpuimage.getShaderFromAssets
import java.nio.FloatBuffer
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter

class ColorScreenBlendFilter : GPUImageTwoInputFilter(GpuContext.getShaderFromAssets("glsl/blend_screen_fs.glsl")) {

    /**
     * Stays 0.9 unless injectParams finds an "opacity" whose string form parses as a float. Values
     * that do not parse are ignored.
     */
    var opacity = 0.9f
    private var opacityLocation = -1


    override fun injectParams(params: Map<String, Any>?) {
        params?.apply {
            get("opacity")?.apply {
                toString().toFloatOrNull()?.let {
                    opacity = it
                }
            }
        }
        super.injectParams(params)
    }

    // The second texture is sampled with the same coordinates as the first one
    override fun onDrawArraysPre(
        textureId: Int,
        cubeBuffer: FloatBuffer?,
        texture2Buffer: FloatBuffer?,
        textureBuffer: FloatBuffer
    ) {
        // With a null buffer, the second texture coordinate attribute is not updated in this call.
        texture2Buffer?.apply {
            position(0)
            GLES20.glVertexAttribPointer(
                filterSecondTextureCoordinateAttribute,
                2,
                GLES20.GL_FLOAT,
                false,
                0,
                this
            )
            GLES20.glEnableVertexAttribArray(filterSecondTextureCoordinateAttribute)
        }
    }

    override fun onInit() {
        super.onInit()
        // Looked up after super.onInit, so it uses the program set up there. If the shader has no
        // such uniform, the location is -1 and GL ignores the later glUniform1f.
        opacityLocation = GLES20.glGetUniformLocation(program, "opacity")
    }

    override fun onDrawArraysPre() {
        super.onDrawArraysPre()
        GLES20.glUniform1f(opacityLocation, opacity)
    }
}
