/*
 * Names one album entry with its camera and time; the original and live video names default to
 * null.
 */
package com.welrinix.camera.album

data class RoliAlbumRecord(
    val displayName: String,
    val originalDisplayName: String? = null,
    val liveVideoDisplayName: String? = null,
    val cameraCode: String,
    val cameraName: String,
    val cameraIconUrl: String?,
    val time: Long,
)
