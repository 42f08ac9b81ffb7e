/*
 * One photo with id, Uri, display name, time and the bucket it belongs to.
 */
package com.welrinix.camera.album

import android.net.Uri

data class RoliSystemPhoto(
    val id: Long,
    val uri: Uri,
    val displayName: String,
    val time: Long,
    val bucketId: String,
    val bucketName: String
)
