/*
 * Holds one filter entry: a name, a parameter map that may nest further maps, resource names, the
 * source (camera by default) and flags.
 */
package com.welrinix.camera.camera

data class CameraFilterItem(
    val name: String,
    val parameters: Map<String, Any> = emptyMap(),
    val resources: List<String> = emptyList(),
    val randomResource: Boolean = false,
    val isRealPreview: Boolean = true,
    val filterKey: String? = null,
    val source: CameraFilterSource = CameraFilterSource.CAMERA,
    val enabled: Boolean = true,
    val resourceRootPath: String? = null,
    val enableFrameUpdate: Boolean = false,
)
