/*
 * Persists the camera's aspect ratio, grid toggle and lens facing through CacheManager under fixed
 * keys, storing enums by their constant names.
 */
package com.welrinix.camera.camera

import com.welrinix.camera.util.CacheManager

internal object RoliCameraGlobalStore {
    private const val KEY_ASPECT_RATIO = "roli_camera_aspect_ratio"
    private const val KEY_GRID_ENABLED = "roli_camera_grid_enabled"
    private const val KEY_LENS_FACING = "roli_camera_lens_facing"

    fun loadAspectRatio(): RoliAspectRatio {
        // A missing key, or a stored name that matches no constant, makes valueOf throw or skips
        // the let, so the result falls back to RATIO_3_4.
        return CacheManager.getString(KEY_ASPECT_RATIO)
            ?.let { runCatching { RoliAspectRatio.valueOf(it) }.getOrNull() }
            ?: RoliAspectRatio.RATIO_3_4
    }

    fun loadGridEnabled(): Boolean {
        // Defaults to off when nothing is stored.
        return CacheManager.getBoolean(KEY_GRID_ENABLED, false)
    }

    fun loadLensFacing(): RoliLensFacing {
        // Same fallback rule as the aspect ratio, defaulting to BACK.
        return CacheManager.getString(KEY_LENS_FACING)
            ?.let { runCatching { RoliLensFacing.valueOf(it) }.getOrNull() }
            ?: RoliLensFacing.BACK
    }

    fun saveAspectRatio(aspectRatio: RoliAspectRatio) {
        CacheManager.cache(KEY_ASPECT_RATIO, aspectRatio.name)
    }

    fun saveGridEnabled(enabled: Boolean) {
        CacheManager.cache(KEY_GRID_ENABLED, enabled)
    }

    fun saveLensFacing(lensFacing: RoliLensFacing) {
        CacheManager.cache(KEY_LENS_FACING, lensFacing.name)
    }

    private inline fun <reified T : Enum<T>> String.toEnumOrNull(): T? {
        return runCatching { enumValueOf<T>(this) }.getOrNull()
    }
}
