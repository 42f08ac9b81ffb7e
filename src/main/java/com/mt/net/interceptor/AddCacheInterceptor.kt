package com.mt.net.interceptor

import android.content.Context
import com.mt.net.util.NetworkUtils
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

class AddCacheInterceptor(context: Context) : Interceptor {

    private val context: Context = context


    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {

        // 声明目的地的请求对象
        var request: Request? = null

        // 这个声明的临时变量 是request 的CacheControl
        val requestCacheControl = CacheControl.Builder()
            .maxAge(0, TimeUnit.SECONDS)
            .maxStale(365, TimeUnit.DAYS)
            .build()

        //自行取出源目的地的请求对象
        request = chain.request()
        //判断查看网络情况，如果有网络则走网络请求，如果没有网络就去查看缓存
        if (!NetworkUtils.isConnected()) {
            // Only the offline path attaches requestCacheControl; online requests go downstream as
            // they arrived.
            request = request.newBuilder()
                .cacheControl(requestCacheControl)
                .build()
        }
        //上面所做的操作就交给下游链，并自行取出网络请求响应对象
        val response = chain.proceed(request)

        // 根据网络情况改写响应的Cache-Control
        if (!NetworkUtils.isConnected()) {
            // Connectivity is queried again here, so the branch follows the state after the
            // response came back, which may differ from the state used for the request.
            return response.newBuilder()
                .removeHeader("Pragma")
                .header("Cache-Control", "public ,max-age=0")
                .build()
        } else {
            return response.newBuilder().removeHeader("Pragma")
                .header("Cache-Control", "public, only-if-cached, max-stale=2419200")
                .build()
        }
    }

}
