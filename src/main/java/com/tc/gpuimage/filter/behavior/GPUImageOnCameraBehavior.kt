/*
 * Contract for being told the camera orientation as a Rotation.
 */
package com.tc.gpuimage.filter.behavior

import jp.co.cyberagent.android.gpuimage.util.Rotation

interface GPUImageOnCameraBehavior {
    fun onCameraOritationChange(angle: Rotation)
}
