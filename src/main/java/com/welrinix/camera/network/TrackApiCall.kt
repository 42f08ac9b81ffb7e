/*
 * Suspend wrapper that runs the track API call through apiCallToResponse, returning an ApiResponse
 * with an empty payload.
 */
package com.welrinix.camera.network

import com.mt.net.helper.ApiResponse
import com.mt.net.helper.apiCallToResponse
import com.welrinix.camera.network.model.common.EmptyResponse
import com.welrinix.camera.network.model.track.TrackRequest

suspend fun track(request: TrackRequest): ApiResponse<EmptyResponse> =
    apiCallToResponse { RoliRepository.api.track(request) }
