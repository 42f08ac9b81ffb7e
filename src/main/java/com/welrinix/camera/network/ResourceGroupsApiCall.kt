package com.welrinix.camera.network

import com.mt.net.helper.ApiException
import com.mt.net.helper.ApiResponse
import com.welrinix.camera.network.model.camera.ResourceGroupItem
import com.welrinix.camera.network.model.camera.ResourceGroupsRequest

internal suspend fun resourceGroupsApiCall(request: ResourceGroupsRequest): ApiResponse<List<ResourceGroupItem>> {
    // runCatching captures any Throwable from the resource groups request, so the caller sees
    // failures as a response value rather than an exception.
    val result = runCatching {
        RoliRepository.api.resourceGroups(
            request
        )
    }
    // A failed call is turned into an error response; a missing one falls back to an empty response
    val response: ApiResponse<List<ResourceGroupItem>>? =
        if (result.isSuccess) result.getOrNull() else ApiException.handleException(result.exceptionOrNull()!!)
    return response ?: ApiResponse()
}
