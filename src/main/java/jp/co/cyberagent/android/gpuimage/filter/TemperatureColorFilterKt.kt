/*
 * Shared temperature bounds: centre 6500, range 1800 to 9800.
 */
@file:JvmName("TemperatureColorFilterKt")

package jp.co.cyberagent.android.gpuimage.filter

val CENTER_TEMPERATURE = 6500.0f
val MIN_TEMPERATURE = 1800.0f
val MAX_TEMPERATURE = 9800.0f
