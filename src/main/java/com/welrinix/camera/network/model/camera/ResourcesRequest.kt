/*
 * Request body with four optional fields under the shown JSON keys; with Gson's default settings,
 * fields left null are omitted.
 */
package com.welrinix.camera.network.model.camera

import com.google.gson.annotations.SerializedName

data class ResourcesRequest(
    @SerializedName("resourceType")
    val resourceType: String? = null,
    @SerializedName("groupKey")
    val groupKey: String? = null,
    @SerializedName("cameraId")
    val cameraId: Int? = null,
    @SerializedName("cameraCode")
    val cameraCode: String? = null
)
