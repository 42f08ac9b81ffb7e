/*
 * Uploads an image via RoliRepository.api.imageUpload and returns an ApiResponse of
 * ImageUploadResponse.
 */
package com.welrinix.camera.network

import com.mt.net.helper.ApiException
import com.mt.net.helper.ApiResponse
import com.welrinix.camera.network.model.resource.ImageUploadRequest
import com.welrinix.camera.network.model.resource.ImageUploadResponse

suspend fun imageUploadCall(request: ImageUploadRequest): ApiResponse<ImageUploadResponse> {
    // A null from the call or from the exception handler is replaced by a default ApiResponse(),
    // so callers get a non-null value.
    return runCatching {
        RoliRepository.api.imageUpload(request)
    }.getOrElse { exception ->
        ApiException.handleException(exception)
    } ?: ApiResponse()
}
