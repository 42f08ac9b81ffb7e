/*
 * Label attached to a goods item, with an id, a name and optional styling extras.
 */
package com.welrinix.camera.network.model.goods

import com.google.gson.annotations.SerializedName

data class GoodsTag(
    @SerializedName("id")
    val id: Int? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("extra")
    val extra: GoodsTagExtra? = null
)
