/*
 * Request payload of four optional strings, each mapped by Gson to the JSON key of the same name.
 */
package com.welrinix.camera.network.model.track

import com.google.gson.annotations.SerializedName

data class ParamsRequest(
    @SerializedName("brand") val brand: String? = null,
    @SerializedName("model") val model: String? = null,
    @SerializedName("config") val config: String? = null,
    @SerializedName("comment") val comment: String? = null
)
