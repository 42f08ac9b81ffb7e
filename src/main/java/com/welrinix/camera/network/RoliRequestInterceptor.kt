/*
 * OkHttp interceptor that, for paths under /app/v1/, adds common query parameters and signs the
 * final query with RoliCrypto.appSign. It then sets the App-Sign header, a JSON Content-Type and,
 * when a session token exists and the caller set no Authorization header, a Bearer header. POST,
 * PUT and PATCH bodies are replaced by RoliCrypto.encryptRequest output keyed by that same
 * signature, so signing must precede encryption.
 */
package com.welrinix.camera.network

import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.Buffer

class RoliRequestInterceptor : Interceptor {

    private fun Request.hasJsonBody(): Boolean =
        method in listOf("POST", "PUT", "PATCH") && body != null

    private fun RequestBody.readUtf8(): String {
        return Buffer().also { writeTo(it) }.readUtf8()
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val url = original.url

        // Requests outside /app/v1/ pass through unchanged, with no signing or encryption.
        if (!url.encodedPath.startsWith("/app/v1/")) {
            return chain.proceed(original)
        }

        val urlBuilder = url.newBuilder()
        RoliCommonQueryProvider.build().forEach { (name, value) ->
            val existing = url.queryParameter(name)
            // A blank caller value stays in the URL and the common value is appended after it, so
            // the map below ends up signing the common value.
            if (existing.isNullOrBlank()) {
                urlBuilder.addQueryParameter(name, value)
            }
        }
        val finalUrl = urlBuilder.build()

        // Last non-null value of each query parameter, in order of first appearance
        val params = LinkedHashMap<String, String>()
        for (name in finalUrl.queryParameterNames) {
            for (value in finalUrl.queryParameterValues(name)) {
                if (value != null) {
                    params[name] = value
                }
            }
        }
        val appSign = RoliCrypto.appSign(params)

        val builder = original.newBuilder()
            .url(finalUrl)
            .header("App-Sign", appSign)
            .header("Content-Type", "application/json")

        RoliSessionStore.token()?.let { token ->
            if (original.header("Authorization").isNullOrBlank()) {
                builder.header("Authorization", "Bearer $token")
            }
        }

        if (original.hasJsonBody()) {
            // A missing or blank body is encrypted as {} instead.
            val rawBody = original.body?.readUtf8().orEmpty().ifBlank { "{}" }
            val encrypted = RoliCrypto.encryptRequest(rawBody, appSign)
            builder.method(original.method, encrypted.toRequestBody("application/json; charset=utf-8".toMediaType()))
        }

        return chain.proceed(builder.build())
    }
}
