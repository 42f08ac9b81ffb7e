@file:JvmName("FilterUtil")

package com.tc.gpuimage.util

import java.io.File

/**
 * Texture coordinates, four (s, t) pairs in the vertex order of GPUImageRenderer.CUBE, for the
 * image turned by 0, 90, 180 and 270 degrees.
 */
val TEXTURE_ROTATION0 = floatArrayOf(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f)
val TEXTURE_ROTATION90 = floatArrayOf(0f, 1f, 0f, 0f, 1f, 1f, 1f, 0f)
val TEXTURE_ROTATION180 = floatArrayOf(1f, 1f, 0f, 1f, 1f, 0f, 0f, 0f)
val TEXTURE_ROTATION270 = floatArrayOf(1f, 0f, 1f, 1f, 0f, 0f, 0f, 1f)

// The nested parameter map under key (a config sub-object), or null when there is none.
@Suppress("UNCHECKED_CAST")
fun Map<String, *>.getMap(key: String): Map<String, Any>? = this[key] as? Map<String, Any>

fun isFileExist(path: String?): Boolean = !path.isNullOrEmpty() && File(path).exists()

// The value at ratio between start and end: rangeof(0f, 4.5f, 0.5f) is 2.25f.
fun rangeof(start: Float, end: Float, ratio: Float): Float = start + (end - start) * ratio
