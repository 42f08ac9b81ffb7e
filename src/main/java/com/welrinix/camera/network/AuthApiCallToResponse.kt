/*
 * sends the auth request through RoliRepository.api and returns its ApiResponse, passing any
 * thrown Throwable to ApiException.handleException instead of letting it propagate.
 */
package com.welrinix.camera.network

import com.mt.net.helper.ApiException
import com.mt.net.helper.ApiResponse
import com.welrinix.camera.network.model.auth.AuthRequest
import com.welrinix.camera.network.model.auth.AuthResponse

suspend fun authApiCallToResponse(request: AuthRequest): ApiResponse<AuthResponse> {
    val response = try {
        RoliRepository.api.auth(request)
    } catch (t: Throwable) {
        // the failed call is turned into an error response
        ApiException.handleException(t)
    }
    // a null from either branch becomes a default ApiResponse, so callers never get null.
    return response ?: ApiResponse<AuthResponse>()
}
