/*
 * Feedback payload whose JSON keys are written capitalized, while reading accepts either the
 * capitalized or the lowercase spelling.
 */
package com.welrinix.camera.network.model.feedback

import com.google.gson.annotations.SerializedName

data class FeedbackRequest(
    @SerializedName(value = "Content", alternate = ["content"])
    val content: String,
    @SerializedName(value = "Contact", alternate = ["contact"])
    val contact: String? = null,
    @SerializedName(value = "Log", alternate = ["log"])
    val log: String? = null
)
