package app.camera

import cdp.platform.core.socials.model.AuthState
import com.mt.net.helper.ApiResponse
import com.welrinix.camera.network.RoliRepository
import com.welrinix.camera.network.model.auth.AuthRequest

class WechatAuthCall(
    private val authState: AuthState,
) {
    /** Signs in with the WeChat credentials; null when the request fails. */
    suspend fun call(): ApiResponse? = runCatching {
        // Any exception from the repository call becomes null, so callers cannot tell which kind
        // of failure happened.
        RoliRepository.auth(
            AuthRequest(
                provider = "wechat",
                code = authState.authCode,
                accessToken = authState.accessToken,
                openId = authState.openId,
            ),
        )
    }.getOrNull()
}
