package com.welrinix.camera.network.model.order

import com.google.gson.annotations.SerializedName

/**
 * 支付响应
 */
data class PayResponse(
    @SerializedName("way")
    val way: String? = null,
    @SerializedName("pay_string")
    val payString: String? = null,
    @SerializedName("trade_no")
    val tradeNo: String? = null,
)
