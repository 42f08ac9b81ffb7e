/*
 * Lists built-in camera presets, each with a display label and a filter defaulting to NONE.
 */
package com.welrinix.camera.camera

enum class RoliCameraPreset(
    val label: String,
    val filter: RoliBuiltInFilter = RoliBuiltInFilter.NONE,
) {
    ORIGINAL("原相机"),
}
