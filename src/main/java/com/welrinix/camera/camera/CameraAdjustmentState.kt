/*
 * Immutable snapshot of exposure and white-balance settings, each with an enable flag and auto
 * mode; temperature defaults to 6500.
 */
package com.welrinix.camera.camera

data class CameraAdjustmentState(
    val exposure: Float = 0f,
    val exposureMode: RoliExposureMode = RoliExposureMode.AUTO,
    val exposureEnabled: Boolean = true,
    val temperature: Float = 6500f,
    val tint: Float = 0f,
    val temperatureEnabled: Boolean = true,
    val temperatureMode: RoliTemperatureMode = RoliTemperatureMode.AUTO,
    val autoExposureRequestStep: Long = 0L,
)
