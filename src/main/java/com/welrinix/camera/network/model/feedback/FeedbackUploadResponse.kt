/*
 * Response holding an optional url and width; keys missing from the JSON stay null.
 */
package com.welrinix.camera.network.model.feedback

import com.google.gson.annotations.SerializedName

data class FeedbackUploadResponse(
    @SerializedName("url")
    val url: String? = null,
    @SerializedName("width")
    val width: Int? = null
)
