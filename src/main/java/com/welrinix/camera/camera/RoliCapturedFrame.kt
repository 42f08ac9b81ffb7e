package com.welrinix.camera.camera

import android.graphics.Bitmap

/**
 * One capture: the filtered screen read-back and the unfiltered camera frame; either may be null
 * when its read failed.
 */
data class RoliCapturedFrame(
    val filtered: Bitmap?,
    val original: Bitmap?,
)
