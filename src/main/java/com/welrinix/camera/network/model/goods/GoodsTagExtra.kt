/*
 * Tag styling values, kept as raw strings with no parsing or validation.
 */
package com.welrinix.camera.network.model.goods

import com.google.gson.annotations.SerializedName

data class GoodsTagExtra(
    @SerializedName("color")
    val color: String? = null,
    @SerializedName("background")
    val background: String? = null
)
