/*
 * Suspend wrapper that fetches user info through apiCallToResponse, wrapped in an ApiResponse.
 */
package com.welrinix.camera.network

import com.mt.net.helper.ApiResponse
import com.mt.net.helper.apiCallToResponse
import com.welrinix.camera.network.model.user.UserInfoResponse

suspend fun userInfo(): ApiResponse<UserInfoResponse> =
    apiCallToResponse { RoliRepository.api.userInfo() }
