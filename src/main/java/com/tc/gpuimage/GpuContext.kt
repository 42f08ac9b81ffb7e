package com.tc.gpuimage

import android.content.Context
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

class GpuContext {
    /**
     * init must run before context is read, else access throws.
     */
    lateinit var context: Context

    fun init(context: Context) {
        this.context = context
    }
    companion object {
        val instance by lazy { GpuContext() }
    }
}

/**
 * The text of a shader asset, read through the context given to init; "" when it is missing.
 */
fun GpuContext.Companion.getShaderFromAssets(path: String): String =
    GPUImageFilter.loadShader(path, instance.context)
