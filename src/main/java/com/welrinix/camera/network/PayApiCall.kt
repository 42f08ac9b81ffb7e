package com.welrinix.camera.network

import com.mt.net.helper.ApiException
import com.mt.net.helper.ApiResponse
import com.welrinix.camera.network.model.order.PayRequest
import com.welrinix.camera.network.model.order.PayResponse

internal suspend fun payApiCall(request: PayRequest): ApiResponse<PayResponse> {
    // runCatching captures any Throwable from the pay request, so the caller receives a response
    // instead of the exception.
    val result = runCatching { RoliRepository.api.pay(request) }
    // A failed call is turned into an error response; a missing one falls back to an empty response
    val response: ApiResponse<PayResponse>? =
        if (result.isSuccess) result.getOrNull() else ApiException.handleException(result.exceptionOrNull()!!)
    return response ?: ApiResponse()
}
