/*
 * Pairs an optional loaded filter spec with an optional error message.
 */
package com.welrinix.camera.camera

data class CameraFilterLoadResult(
    val filter: CameraFilterSpec? = null,
    val errorMessage: String? = null,
)
