/*
 * Queries order status with an OrderStatusRequest and returns an ApiResponse of
 * OrderStatusResponse.
 */
package com.welrinix.camera.network

import com.mt.net.helper.ApiException
import com.mt.net.helper.ApiResponse
import com.welrinix.camera.network.model.order.OrderStatusRequest
import com.welrinix.camera.network.model.order.OrderStatusResponse

suspend fun orderStatusCall(request: OrderStatusRequest): ApiResponse<OrderStatusResponse> {
    // runCatching catches errors from this suspend call and ApiException.handleException converts
    // them, and a null falls back to ApiResponse().
    return runCatching {
        RoliRepository.api.orderStatus(request)
    }.getOrElse { exception ->
        ApiException.handleException(exception)
    } ?: ApiResponse()
}
