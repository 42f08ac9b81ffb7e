/*
 * Holds one filter entry for a photo display name, with its params and resources as JSON text; id
 * defaults to 0.
 */
package com.welrinix.camera.album

data class RoliPhotoFilterRecord(
    val id: Long = 0L,
    val photoDisplayName: String,
    val source: String,
    val groupIndex: Int,
    val filterIndex: Int,
    val filterKey: String,
    val filterName: String,
    val paramsJson: String,
    val resourcesJson: String,
    val resourceRootPath: String?,
    val enabled: Boolean,
    val createdAt: Long
)
