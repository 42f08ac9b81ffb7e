package com.tc.gpuimage

import android.content.Context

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
