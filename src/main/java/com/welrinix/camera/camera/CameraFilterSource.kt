package com.welrinix.camera.camera

/**
 * Lists filter origins, each with a lowercase storage string.
 */
enum class CameraFilterSource(val storageValue: String) {
    CAMERA("camera"),
    USER("user"),
    ADJUSTMENT("adjustment"),
}
