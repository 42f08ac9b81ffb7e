/*
 * Sends a FeedbackRequest through RoliRepository.api and returns its ApiResponse, handing any
 * thrown error to ApiException.handleException.
 */
package com.welrinix.camera.network

import com.mt.net.helper.ApiException
import com.mt.net.helper.ApiResponse
import com.welrinix.camera.network.model.common.EmptyResponse
import com.welrinix.camera.network.model.feedback.FeedbackRequest

suspend fun feedbackCall(request: FeedbackRequest): ApiResponse<EmptyResponse> {
    // If either branch yields null, the elvis operator returns a default ApiResponse().
    return runCatching {
        RoliRepository.api.feedback(request)
    }.getOrElse { exception ->
        ApiException.handleException(exception)
    } ?: ApiResponse()
}
