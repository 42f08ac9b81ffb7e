/*
 * Sends each server request through `api`, wraps it in `apiCallToResponse`, and returns the
 * resulting `ApiResponse` to the caller. The account, profile and token calls also copy successful
 * results into `RoliSessionStore`, and logout or account deletion clear it.
 * `refreshSessionIfNeeded` decides whether a stored session can still be used: it refreshes the
 * token when asked to or when it has expired, then checks the session by calling `userInfo`. Token
 * refreshes on that path go through `refreshLoginTokenOrClear`, which writes to the store only if
 * the stored token is still the one it started with. `uploadToSignedUrl` skips the service and
 * sends a file with a PUT through the raw client.
 */
package com.welrinix.camera.network

import com.google.gson.JsonElement
import com.mt.net.helper.ApiResponse
import com.mt.net.helper.apiCallToResponse
import com.welrinix.camera.network.model.auth.AccountRegisterRequest
import com.welrinix.camera.network.model.auth.AuthRequest
import com.welrinix.camera.network.model.auth.AuthResponse
import com.welrinix.camera.network.model.auth.BindRequest
import com.welrinix.camera.network.model.auth.TokenRefreshResponse
import com.welrinix.camera.network.model.camera.CameraGoods
import com.welrinix.camera.network.model.camera.CameraResourceRequest
import com.welrinix.camera.network.model.camera.CameraResourceResponse
import com.welrinix.camera.network.model.camera.ResourceGroupItem
import com.welrinix.camera.network.model.camera.ResourceGroupsRequest
import com.welrinix.camera.network.model.camera.ResourcesItem
import com.welrinix.camera.network.model.camera.ResourcesRequest
import com.welrinix.camera.network.model.common.EmptyResponse
import com.welrinix.camera.network.model.feedback.FeedbackRequest
import com.welrinix.camera.network.model.feedback.FeedbackUploadRequest
import com.welrinix.camera.network.model.feedback.FeedbackUploadResponse
import com.welrinix.camera.network.model.goods.MembershipGoods
import com.welrinix.camera.network.model.order.OrderStatusRequest
import com.welrinix.camera.network.model.order.OrderStatusResponse
import com.welrinix.camera.network.model.order.PayRequest
import com.welrinix.camera.network.model.order.PayResponse
import com.welrinix.camera.network.model.resource.ImageUploadRequest
import com.welrinix.camera.network.model.resource.ImageUploadResponse
import com.welrinix.camera.network.model.track.ParamsRequest
import com.welrinix.camera.network.model.track.TrackRequest
import com.welrinix.camera.network.model.user.UpdateProfileRequest
import com.welrinix.camera.network.model.user.UserInfoResponse
import com.welrinix.camera.network.model.user.UserProfile
import com.welrinix.camera.user.UserManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

object RoliRepository {
    /**
     * A `userInfo` reply with this code makes `refreshSessionIfNeeded` refresh the token once and
     * call `userInfo` again.
     */
    private const val TOKEN_NEED_REFRESH_CODE = 401
    /**
     * A `userInfo` reply with this code clears the session, and no refresh is tried.
     */
    private const val TOKEN_INVALID_CODE = 405

    /**
     * The store changes only when the call succeeds and has a non-null body, so a failed login
     * keeps any earlier session.
     */
    suspend fun auth(request: AuthRequest): ApiResponse<AuthResponse> {
        return apiCallToResponse { api.auth(request) }.also { response ->
            response.data?.takeIf { response.isSuccess }?.let { RoliSessionStore.saveAuth(it) }
        }
    }

    suspend fun registerAccount(request: AccountRegisterRequest): ApiResponse<UserProfile> = apiCallToResponse { api.registerAccount(request) }

    suspend fun bindPlatform(request: BindRequest): ApiResponse<UserProfile> = apiCallToResponse { api.bindPlatform(request) }

    /**
     * The fetched profile replaces the stored one only on success, so `refreshSessionIfNeeded`
     * also updates the cached profile as it checks the session.
     */
    suspend fun userInfo(): ApiResponse<UserInfoResponse> {
        return apiCallToResponse { api.userInfo() }.also { response ->
            response.data?.takeIf { response.isSuccess }?.let { RoliSessionStore.saveUserProfile(it) }
        }
    }

    suspend fun updateProfile(request: UpdateProfileRequest): ApiResponse<UserInfoResponse> {
        return apiCallToResponse { api.updateProfile(request) }.also { response ->
            response.data?.takeIf { response.isSuccess }?.let { RoliSessionStore.saveUserProfile(it) }
        }
    }

    /**
     * The local session is cleared only after the server accepts the deletion, so a failed call
     * keeps the user signed in.
     */
    suspend fun destroyAccount(): ApiResponse<EmptyResponse> {
        return apiCallToResponse { api.destroyAccount() }.also { response ->
            if (response.isSuccess) RoliSessionStore.clear()
        }
    }

    /**
     * Unlike `refreshLoginTokenOrClear`, this saves any successful result without checking whether
     * the stored token changed while the request was in flight.
     */
    suspend fun refreshToken(): ApiResponse<TokenRefreshResponse> {
        return apiCallToResponse { api.refreshToken() }.also { response ->
            response.data?.takeIf { response.isSuccess }?.let { RoliSessionStore.saveToken(it) }
        }
    }

    /**
     * Returns whether a usable token remains afterwards. A null or blank token returns false
     * before any request is sent. A token error clears the store, while other failures such as
     * network errors keep the token but still return false.
     */
    private suspend fun refreshLoginTokenOrClear(expectedToken: String?): Boolean {
        if (expectedToken == null || expectedToken.isBlank()) return false
        val response = apiCallToResponse { api.refreshToken() }
        // The session token was replaced meanwhile; keep whatever is stored now.
        if (RoliSessionStore.token() != expectedToken) return RoliSessionStore.token() != null
        // On success with a null body this returns true without saving anything, so the old token
        // stays in use.
        if (response.isSuccess) {
            response.data?.let { RoliSessionStore.saveToken(it) }
            return true
        }
        if (response.isTokenErr) {
            RoliSessionStore.clear()
        }
        return false
    }

    /**
     * Example with the default arguments and an unexpired token: `userInfo` returns 401, the token
     * is refreshed, and `userInfo` is called again, which returns true if it succeeds. Failures
     * that are not token errors still return true while a token is stored, so only an empty or
     * cleared store means the session is lost.
     */
    suspend fun refreshSessionIfNeeded(
        validateUserInfo: Boolean = true,
        forceRefreshToken: Boolean = false
    ): Boolean {
        val currentToken = RoliSessionStore.token()
        if (currentToken.isNullOrBlank()) return false

        if (forceRefreshToken || UserManager.isTokenExpired()) {
            val refreshed = refreshLoginTokenOrClear(currentToken)
            // The refresh failed and no token is left, because it was cleared after a token error
            // or replaced while the refresh ran.
            if (!refreshed && RoliSessionStore.token().isNullOrBlank()) return false
            // The refresh failed but the old token is still stored, and the caller asked for no
            // validation, so the session still counts as usable.
            if (!refreshed && !validateUserInfo) return true
        }

        // This is also reached after a successful refresh, so the result depends only on whether a
        // token is stored.
        if (!validateUserInfo) return RoliSessionStore.token() != null

        val userInfo = userInfo()
        return when {
            userInfo.isSuccess -> true
            userInfo.code == TOKEN_NEED_REFRESH_CODE -> {
                // The token is read again because the refresh above may already have replaced
                // `currentToken`.
                val tokenBeforeRefresh = RoliSessionStore.token()
                if (!refreshLoginTokenOrClear(tokenBeforeRefresh)) {
                    // If the refresh failed, the session counts as usable only while a token is
                    // still stored.
                    RoliSessionStore.token() != null
                } else {
                    val retry = this.userInfo()
                    when {
                        retry.isSuccess -> true
                        // A token error after a fresh token means the session cannot be recovered,
                        // so it is cleared.
                        retry.isTokenErr -> {
                            RoliSessionStore.clear()
                            false
                        }
                        else -> RoliSessionStore.token() != null
                    }
                }
            }
            userInfo.code == TOKEN_INVALID_CODE -> {
                RoliSessionStore.clear()
                false
            }
            else -> RoliSessionStore.token() != null
        }
    }

    /**
     * The session is cleared only if the server confirms the logout.
     */
    suspend fun logout(): ApiResponse<EmptyResponse> {
        return apiCallToResponse { api.logout() }.also { response ->
            if (response.isSuccess) RoliSessionStore.clear()
        }
    }

    suspend fun feedback(request: FeedbackRequest): ApiResponse<EmptyResponse> = apiCallToResponse { api.feedback(request) }

    suspend fun feedbackUpload(request: FeedbackUploadRequest): ApiResponse<FeedbackUploadResponse> = apiCallToResponse { api.feedbackUpload(request) }

    suspend fun imageUpload(request: ImageUploadRequest): ApiResponse<ImageUploadResponse> = apiCallToResponse { api.imageUpload(request) }

    suspend fun cameraResource(request: CameraResourceRequest): ApiResponse<CameraResourceResponse> = apiCallToResponse { api.cameraResource(request) }

    suspend fun resources(request: ResourcesRequest): ApiResponse<List<ResourcesItem>> = apiCallToResponse { api.resources(request) }

    suspend fun resourceGroups(request: ResourceGroupsRequest): ApiResponse<List<ResourceGroupItem>> = apiCallToResponse { api.resourceGroups(request) }

    suspend fun cameraList(): ApiResponse<List<CameraGoods>> = apiCallToResponse { api.cameras() }

    suspend fun membershipGoods(): ApiResponse<List<MembershipGoods>> = apiCallToResponse { api.membershipGoods() }

    suspend fun pay(request: PayRequest): ApiResponse<PayResponse> = apiCallToResponse { api.pay(request) }

    suspend fun orderStatus(request: OrderStatusRequest): ApiResponse<OrderStatusResponse> = apiCallToResponse { api.orderStatus(request) }

    suspend fun track(request: TrackRequest): ApiResponse<EmptyResponse> = apiCallToResponse { api.track(request) }

    suspend fun submitParams(request: ParamsRequest): ApiResponse<EmptyResponse> = apiCallToResponse { api.submitParams(request) }

    suspend fun config(): ApiResponse<Map<String, JsonElement>> = apiCallToResponse { api.config() }

    /**
     * Returns true only for a 2xx status. `execute` throws an `IOException` on transport failure,
     * and that exception is not caught here.
     */
    suspend fun uploadToSignedUrl(
        uploadUrl: String,
        file: File,
        contentType: String
    ): Boolean {
        val request = Request.Builder()
            .url(uploadUrl)
            .method("PUT", file.asRequestBody(contentType.toMediaTypeOrNull()))
            .build()
        // `use` closes the response so its connection is released even though the body is never
        // read. The blocking call runs on the IO dispatcher, off the caller's thread.
        return withContext(Dispatchers.IO) {
            RoliApiClient.rawClient.newCall(request).execute().use { response ->
                response.isSuccessful
            }
        }
    }

    /**
     * The getter reads `RoliApiClient.service` on every access instead of keeping its own copy.
     */
    val api: RoliApiService
        get() = RoliApiClient.service
}
