/*
 * One album bucket with id, name, optional preview Uri and item count.
 */
package com.welrinix.camera.album

import android.net.Uri

data class RoliSystemAlbumGroup(
    val bucketId: String,
    val bucketName: String,
    val previewUri: Uri?,
    val count: Int
)
