/*
 * fetches the camera goods list through RoliRepository.api and returns it as an ApiResponse, with
 * failures routed through ApiException.handleException.
 */
package com.welrinix.camera.network

import com.mt.net.helper.ApiException
import com.mt.net.helper.ApiResponse
import com.welrinix.camera.network.model.camera.CameraGoods

suspend fun camerasApiCallToResponse(): ApiResponse<List<CameraGoods>> {
    val response = try {
        RoliRepository.api.cameras()
    } catch (t: Throwable) {
        // the failed call is turned into an error response
        ApiException.handleException(t)
    }
    // null from either branch is replaced by an empty ApiResponse<List<CameraGoods>>.
    return response ?: ApiResponse<List<CameraGoods>>()
}
