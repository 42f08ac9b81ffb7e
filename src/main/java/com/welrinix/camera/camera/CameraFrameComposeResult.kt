/*
 * Pairs a composed frame bitmap with an optional content rectangle.
 */
package com.welrinix.camera.camera

import android.graphics.Bitmap
import android.graphics.Rect

data class CameraFrameComposeResult(
    val bitmap: Bitmap,
    val contentRect: Rect?,
)
