/*
 * Requests a logout with no parameters, passing thrown errors to ApiException.handleException and
 * mapping null to ApiResponse().
 */
package com.welrinix.camera.network

import com.mt.net.helper.ApiException
import com.mt.net.helper.ApiResponse
import com.welrinix.camera.network.model.common.EmptyResponse

suspend fun logoutCall(): ApiResponse<EmptyResponse> {
    return runCatching {
        RoliRepository.api.logout()
    }.getOrElse { exception ->
        ApiException.handleException(exception)
    } ?: ApiResponse()
}
