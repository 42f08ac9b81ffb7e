package com.welrinix.camera.network

import com.mt.net.helper.ApiException
import com.mt.net.helper.ApiResponse
import com.welrinix.camera.network.model.auth.AccountRegisterRequest
import com.welrinix.camera.network.model.user.UserProfile

/**
 * Always returns a non-null response, because runCatching captures exceptions from the
 * registration request instead of letting them reach the caller.
 */
internal suspend fun registerAccountApiCall(request: AccountRegisterRequest): ApiResponse<UserProfile> {
    val result = runCatching { RoliRepository.api.registerAccount(request) }
    // A failed call is turned into an error response; a missing one falls back to an empty response
    val response: ApiResponse<UserProfile>? =
        if (result.isSuccess) result.getOrNull() else ApiException.handleException(result.exceptionOrNull()!!)
    return response ?: ApiResponse()
}
