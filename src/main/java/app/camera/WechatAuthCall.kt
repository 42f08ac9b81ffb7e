package app.camera

import cdp.platform.core.socials.model.AuthState
import com.mt.net.helper.ApiResponse
import com.welrinix.camera.network.RoliRepository
import com.welrinix.camera.network.model.auth.AuthRequest
import com.welrinix.camera.network.model.auth.AuthResponse
import kotlin.coroutines.cancellation.CancellationException

class WechatAuthCall(
    private val authState: AuthState,
) {
    /** Signs in with the WeChat credentials; null when the request fails. */
    suspend fun call(): ApiResponse<AuthResponse>? = runCatching {
        // Any exception from the repository call except cancellation becomes null, so callers
        // cannot tell which kind of failure happened.
        RoliRepository.auth(
            AuthRequest(
                loginWay = "wechat",
                authCode = authState.authCode,
                accessToken = authState.accessToken,
                openId = authState.openId,
            ),
        )
    }.onFailure { if (it is CancellationException) throw it }.getOrNull()
}
