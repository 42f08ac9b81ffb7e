/*
 * Adds fixed headers to every request: a JSON Content-Type, the default WebView User-Agent for the
 * application context, and a Cache-Control value chosen by connectivity.
 */
package com.mt.net.interceptor

import android.webkit.WebSettings
import com.mt.net.util.NetworkUtils
import app.AppContext
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class HttpHeadInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {

        val request = chain.request();

        val builder = request.newBuilder()


        //设置请求体类型
        builder.addHeader("Content-Type", "application/json;versions=1")
        builder.addHeader("User-Agent", WebSettings.getDefaultUserAgent(AppContext.get()))

        // Online, cached responses up to 60 seconds old are acceptable. Offline, only-if-cached
        // with a max-stale of 2419200 seconds (28 days) restricts the call to cached data.
        if (NetworkUtils.isConnected())
            builder.addHeader("Cache-Control", "public, max-age=60")
        else
            builder.addHeader("Cache-Control", "public, only-if-cached, max-stale=2419200");

        return chain.proceed(builder.build())
    }
}
