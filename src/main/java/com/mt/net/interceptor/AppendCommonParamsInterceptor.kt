/*
 * Rebuilds each request from a builder made from its own URL. No query parameters are added, so
 * the request goes downstream with the same URL it arrived with.
 */
package com.mt.net.interceptor

import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class AppendCommonParamsInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()

        val processTime = System.currentTimeMillis()

        // 以原URL重建请求，未追加参数
        val urlParamsBuilder = request.url.newBuilder()

        val requestUrl = urlParamsBuilder.build()

        request = request.newBuilder().url(requestUrl).build()
        return chain.proceed(request)
    }
}
