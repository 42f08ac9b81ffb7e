/*
 * Optional camera name and adaptation flag, both nullable so either can be left unset.
 */
package com.welrinix.camera.network.model.feedback

import com.google.gson.annotations.SerializedName

data class FeedbackUploadRequest(
    @SerializedName("cameraName")
    val cameraName: String? = null,
    @SerializedName("isAdapted")
    val isAdapted: Boolean? = null
)
