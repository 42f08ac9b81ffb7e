/*
 * requests a camera resource through RoliRepository.api and returns the ApiResponse, letting
 * ApiException.handleException build the value when the call throws.
 */
package com.welrinix.camera.network

import com.mt.net.helper.ApiException
import com.mt.net.helper.ApiResponse
import com.welrinix.camera.network.model.camera.CameraResourceRequest
import com.welrinix.camera.network.model.camera.CameraResourceResponse

suspend fun cameraResourceApiCallToResponse(request: CameraResourceRequest): ApiResponse<CameraResourceResponse> {
    val response = try {
        // any Throwable from this suspend call lands in the catch branch below.
        RoliRepository.api.cameraResource(request)
    } catch (t: Throwable) {
        // the failed call is turned into an error response
        ApiException.handleException(t)
    }
    // the elvis fallback turns a null result into an empty response, so the non-null return type
    // holds.
    return response ?: ApiResponse<CameraResourceResponse>()
}
