/*
 * Attaches a stored cookie string as a Cookie header on every outgoing request. The string is read
 * from the MMKV store named by the process name, under the "cookie" key that
 * ReceivedCookiesInterceptor writes.
 */
package com.mt.net.interceptor

import android.content.Context
import com.tencent.mmkv.MMKV
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class AddCookiesInterceptor(context: Context?) : Interceptor {
    //用于存储已保存的Cookie数据的Context对象


    private val context: Context?

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        val sp: MMKV = MMKV.mmkvWithID(this.context?.applicationInfo?.processName)
        val cookie = sp.getString("cookie", "").toString()
        // The header is always added, even when the stored value is empty.
        builder.addHeader("Cookie",cookie)
        return chain.proceed(builder.build())
    }

    init {
        this.context = context
    }
}
