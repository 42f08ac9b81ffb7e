package com.welrinix.camera.network.model.order

import com.google.gson.annotations.SerializedName

/**
 * 查订单状态请求
 */
data class OrderStatusRequest(
    @SerializedName("bundle")
    val bundle: String? = null,
    @SerializedName("tradeNo")
    val tradeNo: String? = null,
    @SerializedName("TransactionId", alternate = ["transactionId"])
    val transactionId: String? = null
)
