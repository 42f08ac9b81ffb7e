/*
 * Internal float constants: a temperature range of 1800 to 9800 with center, lamp and sun presets,
 * and zoom ratios from 0.5 to 5.0 that default to 1.0.
 */
package com.welrinix.camera.camera

internal const val ROLI_CENTER_TEMPERATURE = 6500f

internal const val ROLI_MIN_TEMPERATURE = 1800f

internal const val ROLI_MAX_TEMPERATURE = 9800f

internal const val ROLI_LAMP_TEMPERATURE = 3300f

internal const val ROLI_SUN_TEMPERATURE = 5500f

internal const val ROLI_MIN_ZOOM_RATIO = 0.5f

internal const val ROLI_MAX_ZOOM_RATIO = 5.0f

internal const val ROLI_DEFAULT_ZOOM_RATIO = 1.0f
