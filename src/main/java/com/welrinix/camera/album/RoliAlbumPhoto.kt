/*
 * Carries one album photo's id, Uri, file names, time and source camera.
 */
package com.welrinix.camera.album

import android.net.Uri

data class RoliAlbumPhoto(
    val id: Long,
    val uri: Uri,
    val displayName: String,
    val originalDisplayName: String?,
    val liveVideoDisplayName: String?,
    val time: Long,
    val cameraCode: String,
    val cameraName: String,
    val cameraIconUrl: String?,
) {
    /**
     * True only for a non-blank live video name, so null, empty or whitespace-only means a still
     * photo.
     */
    fun isLive(): Boolean {
        return !liveVideoDisplayName.isNullOrBlank()
    }
}
