/*
 * Posts a FeedbackUploadRequest and returns the ApiResponse carrying a FeedbackUploadResponse.
 */
package com.welrinix.camera.network

import com.mt.net.helper.ApiException
import com.mt.net.helper.ApiResponse
import com.welrinix.camera.network.model.feedback.FeedbackUploadRequest
import com.welrinix.camera.network.model.feedback.FeedbackUploadResponse

suspend fun feedbackUploadCall(request: FeedbackUploadRequest): ApiResponse<FeedbackUploadResponse> {
    // runCatching catches any Throwable from the api call, and getOrElse turns it into
    // ApiException.handleException's result.
    return runCatching {
        RoliRepository.api.feedbackUpload(request)
    }.getOrElse { exception ->
        ApiException.handleException(exception)
    } ?: ApiResponse()
}
