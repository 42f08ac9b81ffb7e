/*
 * Wraps the GPU filter that the factory builds for still-bitmap processing.
 */
package com.welrinix.camera.camera

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

data class CameraBitmapFilterResult(
    val filter: GPUImageFilter,
)
