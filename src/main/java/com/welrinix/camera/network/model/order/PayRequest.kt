package com.welrinix.camera.network.model.order

import com.google.gson.annotations.SerializedName

/**
 * 支付请求
 */
data class PayRequest(
    @SerializedName("Way", alternate = ["way"])
    val way: String,
    @SerializedName("GoodsId", alternate = ["goodsId"])
    val goodsId: String
)
