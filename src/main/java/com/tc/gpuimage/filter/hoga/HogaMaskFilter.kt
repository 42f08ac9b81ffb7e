/*
 * Mask pass of the composite filter: a three-input shader filter. Its extra bitmap comes either
 * from an injected resource path or from the first asset. Its secondTextureCoordinateMix uniform
 * is 0 in preview and 1 otherwise.
 */
package com.tc.gpuimage.filter.hoga

import android.opengl.GLES20
import com.tc.gpuimage.GpuContext
import com.tc.gpuimage.filter.GPUImageThreeInputFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

class HogaMaskFilter : GPUImageThreeInputFilter(fragmentShader = GPUImageFilter.loadShader("glsl/hoga/hoga_mask_fs.glsl", GpuContext.instance.context)) {

    /**
     * Stays -1 until onInit looks up the uniform. GL ignores glUniform calls at location -1, so
     * drawing before init sets nothing.
     */
    private var secondTextureCoordinateMixLocation = -1

    override fun injectParams(params: Map<String, *>?) {
        super.injectParams(params)
        val resource = params?.get("resource")?.toString()
        if (!resource.isNullOrEmpty()) {
            // Resolve the mask resource against the local config root when one is given
            val rootPath = params?.get("filter_config_local_root_path")?.toString()
            // For example, root "/cfg" with resource "mask.png" decodes "/cfg/mask.png". Without a
            // root, the resource string is used as is.
            setBitmap2Always(decodeInjectedResource(if (!rootPath.isNullOrEmpty()) "$rootPath/$resource" else resource))
        }
    }

    override fun injectResource(random: Boolean, assets: MutableList<String>?) {
        if (assets.isNullOrEmpty()) {
            return
        }

        try {
            // Only the first asset is used, and the random flag is not consulted.
            setBitmap2Always(decodeInjectedResource(assets[0]))
        }catch (e : Throwable){
            // a resource that fails to decode is ignored
        }
    }

    override fun onDrawArraysPre() {
        super.onDrawArraysPre()
        GLES20.glUniform1f(secondTextureCoordinateMixLocation,if(isPreview) 0f else 1f)
    }

    override fun onInit() {
        super.onInit()
        // Looked up after super.onInit() because program is set up by the base initialization.
        secondTextureCoordinateMixLocation = GLES20.glGetUniformLocation(program, "secondTextureCoordinateMix");
    }
}
