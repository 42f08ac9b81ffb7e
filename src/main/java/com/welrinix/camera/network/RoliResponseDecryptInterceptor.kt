/*
 * OkHttp interceptor that decrypts response bodies carrying a Content-Encrypt: true header, after
 * trimming whitespace and surrounding quotes. It passes the plaintext on with the original content
 * type, or JSON if there is none. A plaintext JSON code of 401 calls
 * RoliTokenRefreshHelper.notifyRefresh, except for /auth/refresh requests.
 */
package com.welrinix.camera.network

import com.welrinix.camera.user.RoliTokenRefreshHelper
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONObject

class RoliResponseDecryptInterceptor : Interceptor {

    companion object {
        private const val TOKEN_NEED_REFRESH_CODE = 401
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        val body = response.body ?: return response
        val encrypted = response.header("Content-Encrypt").equals("true", ignoreCase = true)
        if (!encrypted) return response

        val text = body.string()
        val raw = text.trim().trim('"')
        // body.string() consumes the stream, so even a blank payload must be rewrapped into a
        // fresh body.
        if (raw.isBlank()) return response.newBuilder().body(text.toResponseBody(body.contentType())).build()
        val plain = RoliCrypto.decryptResponse(raw)
        notifyTokenRefreshIfNeeded(request, plain)
        return response.newBuilder()
            .body(plain.toResponseBody(body.contentType() ?: "application/json".toMediaType()))
            .build()
    }

    private fun notifyTokenRefreshIfNeeded(
        request: Request,
        responseBody: String,
    ) {
        val path = request.url.encodedPath
        if (path.contains("/auth/refresh")) return

        // Non-JSON plaintext gives null and skips the check; a missing code reads as 0.
        val responseCode = runCatching {
            JSONObject(responseBody).optInt("code")
        }.getOrNull() ?: return

        if (responseCode == TOKEN_NEED_REFRESH_CODE) {
            RoliTokenRefreshHelper.notifyRefresh()
        }
    }
}
