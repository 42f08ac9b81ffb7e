/*
 * Suspend wrapper that sends a profile update through apiCallToResponse and returns the resulting
 * user info as an ApiResponse.
 */
package com.welrinix.camera.network

import com.mt.net.helper.ApiResponse
import com.mt.net.helper.apiCallToResponse
import com.welrinix.camera.network.model.user.UpdateProfileRequest
import com.welrinix.camera.network.model.user.UserInfoResponse

suspend fun updateProfile(request: UpdateProfileRequest): ApiResponse<UserInfoResponse> =
    apiCallToResponse { RoliRepository.api.updateProfile(request) }
