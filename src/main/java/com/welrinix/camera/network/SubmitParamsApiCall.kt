/*
 * Suspend wrapper that runs the submitParams API call through apiCallToResponse, returning an
 * ApiResponse with an empty payload.
 */
package com.welrinix.camera.network

import com.mt.net.helper.ApiResponse
import com.mt.net.helper.apiCallToResponse
import com.welrinix.camera.network.model.common.EmptyResponse
import com.welrinix.camera.network.model.track.ParamsRequest

suspend fun submitParams(request: ParamsRequest): ApiResponse<EmptyResponse> =
    apiCallToResponse { RoliRepository.api.submitParams(request) }
