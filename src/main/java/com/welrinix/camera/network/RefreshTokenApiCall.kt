package com.welrinix.camera.network

import com.mt.net.helper.ApiException
import com.mt.net.helper.ApiResponse
import com.welrinix.camera.network.model.auth.TokenRefreshResponse

internal suspend fun refreshTokenApiCall(): ApiResponse<TokenRefreshResponse> {
    // runCatching captures any Throwable from the refresh request, so callers handle failure
    // through the returned response.
    val result = runCatching { RoliRepository.api.refreshToken() }
    // A failed call is turned into an error response; a missing one falls back to an empty response
    val response: ApiResponse<TokenRefreshResponse>? =
        if (result.isSuccess) result.getOrNull() else ApiException.handleException(result.exceptionOrNull()!!)
    return response ?: ApiResponse()
}
