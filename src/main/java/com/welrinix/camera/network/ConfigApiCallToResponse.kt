package com.welrinix.camera.network

import com.google.gson.JsonElement
import com.mt.net.helper.ApiException
import com.mt.net.helper.ApiResponse

suspend fun configApiCallToResponse(): ApiResponse<Map<String, JsonElement>> {
    // Because Throwable is caught, an exception from config() itself comes back as a response
    // value and is not rethrown.
    val response = try {
        RoliRepository.api.config()
    } catch (t: Throwable) {
        // the failed call is turned into an error response
        ApiException.handleException(t)
    }
    return response ?: ApiResponse<Map<String, JsonElement>>()
}
