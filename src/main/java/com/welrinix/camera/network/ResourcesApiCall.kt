package com.welrinix.camera.network

import com.mt.net.helper.ApiException
import com.mt.net.helper.ApiResponse
import com.welrinix.camera.network.model.camera.ResourcesItem
import com.welrinix.camera.network.model.camera.ResourcesRequest

internal suspend fun resourcesApiCall(request: ResourcesRequest): ApiResponse<List<ResourcesItem>> {
    // Any Throwable from the resources request is captured here, so the caller receives a response
    // object rather than an exception.
    val result = runCatching {
        RoliRepository.api.resources(
            request
        )
    }
    // A failed call is turned into an error response; a missing one falls back to an empty response
    val response: ApiResponse<List<ResourcesItem>>? =
        if (result.isSuccess) result.getOrNull() else ApiException.handleException(result.exceptionOrNull()!!)
    return response ?: ApiResponse()
}
