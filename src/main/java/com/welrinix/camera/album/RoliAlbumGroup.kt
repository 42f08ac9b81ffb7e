/*
 * Summarizes one camera's album group: its identity, optional icon and preview, and photo count.
 */
package com.welrinix.camera.album

import android.net.Uri

data class RoliAlbumGroup(
    val cameraCode: String,
    val cameraName: String,
    val cameraIconUrl: String?,
    val previewUri: Uri?,
    val count: Int,
)
