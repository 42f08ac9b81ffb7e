/*
 * calls the account-destroy endpoint through RoliRepository.api and returns an ApiResponse of
 * EmptyResponse, handing a thrown call to ApiException.handleException.
 */
package com.welrinix.camera.network

import com.mt.net.helper.ApiException
import com.mt.net.helper.ApiResponse
import com.welrinix.camera.network.model.common.EmptyResponse

suspend fun destroyAccountApiCallToResponse(): ApiResponse<EmptyResponse> {
    val response = try {
        RoliRepository.api.destroyAccount()
    } catch (t: Throwable) {
        // the failed call is turned into an error response
        ApiException.handleException(t)
    }
    // a null result becomes an empty ApiResponse, so callers never see null.
    return response ?: ApiResponse<EmptyResponse>()
}
