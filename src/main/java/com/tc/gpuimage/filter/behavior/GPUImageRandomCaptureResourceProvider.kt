/*
 * Contract for picking a fresh capture resource, for example a new random material.
 */
package com.tc.gpuimage.filter.behavior

interface GPUImageRandomCaptureResourceProvider {
    fun randomizeCaptureResource()
}
