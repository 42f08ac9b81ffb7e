/*
 * binds a platform through RoliRepository.api.bindPlatform and returns the result as an
 * ApiResponse of UserProfile, with a failed call handled by ApiException.handleException.
 */
package com.welrinix.camera.network

import com.mt.net.helper.ApiException
import com.mt.net.helper.ApiResponse
import com.welrinix.camera.network.model.auth.BindRequest
import com.welrinix.camera.network.model.user.UserProfile

suspend fun bindPlatformApiCallToResponse(request: BindRequest): ApiResponse<UserProfile> {
    val response = try {
        RoliRepository.api.bindPlatform(request)
    } catch (t: Throwable) {
        // the failed call is turned into an error response
        ApiException.handleException(t)
    }
    // if the call or the handler yields null, an empty ApiResponse<UserProfile> is returned in its
    // place.
    return response ?: ApiResponse<UserProfile>()
}
