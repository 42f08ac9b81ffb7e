/*
 * Holds a main GPUImage filter plus separate exposure and temperature filters, any of which may be
 * null.
 */
package com.welrinix.camera.camera

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.TemperatureColorFilter
import jp.co.cyberagent.android.gpuimage.filter.VitaExposureFilter

data class CameraPreviewFilterResult(
    val filter: GPUImageFilter?,
    val exposureFilter: VitaExposureFilter?,
    val temperatureFilter: TemperatureColorFilter?,
)
