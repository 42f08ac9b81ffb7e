package com.welrinix.camera.camera

/**
 * One user effect of the picker. Intensities run from minIntensity to maxIntensity; with
 * reverseParameterValue the filter parameter is 1 - intensity.
 */
data class RoliUserEffectOption(
    val filter: RoliBuiltInFilter,
    val label: String,
    val defaultIntensity: Float,
    val parameterKey: String,
    val reverseParameterValue: Boolean,
    val stableId: String,
    val type: String,
    val icon: String?,
    val remoteEffect: RoliRemoteEffect?,
    val minIntensity: Float = 0f,
    val maxIntensity: Float = 1f,
)
