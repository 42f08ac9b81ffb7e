/*
 * Asks the body's source to load the whole response into its buffer, then decodes a clone of that
 * buffer as UTF-8. Because only the clone is read, the original bytes stay unconsumed and the
 * returned response is still readable downstream.
 */
package com.mt.net.interceptor

import okhttp3.Interceptor
import okhttp3.Response
import java.nio.charset.Charset

class BodyInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {

        val UTF8 = Charset.forName("UTF-8")
        val response = chain.proceed(chain.request())
        val body = response.body
        val source = body?.source()
        source?.request(Long.MAX_VALUE)
        // 读取响应体的副本，不消耗原始数据
        val res = source?.buffer?.clone()?.readString(UTF8)
        return response
    }
}
