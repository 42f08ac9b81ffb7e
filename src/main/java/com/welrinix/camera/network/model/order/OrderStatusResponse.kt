package com.welrinix.camera.network.model.order

import com.google.gson.annotations.SerializedName

/**
 * 查订单状态响应
 */
data class OrderStatusResponse(
    @SerializedName("status")
    val status: Int? = null,
    @SerializedName("order_no")
    val orderNo: String? = null
)
