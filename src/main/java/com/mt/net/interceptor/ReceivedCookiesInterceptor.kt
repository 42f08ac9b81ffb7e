/*
 * Merges cookies from each response's Set-Cookie headers into one semicolon-separated string, kept
 * under "cookie" in the MMKV store named by the process name; AddCookiesInterceptor reads it back.
 * The stored string is parsed into a name-to-value map, and incoming cookies overwrite entries
 * with the same name. The map is then written back as a single string, and the response is
 * returned untouched.
 */
package com.mt.net.interceptor

import android.content.Context
import android.text.TextUtils
import com.tencent.mmkv.MMKV
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 *  desc   : 保存Cookie信息
 */


class ReceivedCookiesInterceptor(context: Context?) : Interceptor {
    //用于存储已保存的Cookie数据的Context对象

    private val context: Context?

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalResponse : Response=chain.proceed(chain.request())

        if (originalResponse.headers("Set-Cookie").isNotEmpty()) {
            val cookieList = originalResponse.headers("Set-Cookie")
            if (!TextUtils.isEmpty(cookieList.toString())) {
                val sp = MMKV.mmkvWithID(this.context?.applicationInfo?.processName)
                val sbBuilder = StringBuilder()
                val oldCookie = sp.decodeString("cookie", "")
                val hashMap: MutableMap<String, String> = HashMap()
                if (!TextUtils.isEmpty(oldCookie)) {
                    // Each stored entry is split on its first '='. An entry without '=' maps to an
                    // empty value and is written back as the bare name.
                    val cooks: Array<String> = oldCookie.split(";".toRegex()).toTypedArray()
                    for (c in cooks) {
                        if (c.contains("=")) {
                            val cook: Array<String> = c.split("=".toRegex(), 2).toTypedArray()
                            hashMap[cook[0]] = cook[1]
                        } else hashMap[c] = ""
                    }
                }
                // New cookies replace stored ones of the same name. Only the pair before the first
                // ';' is kept, split on its first '=': "a=1" gives a→1, "a=1; Path=/" gives
                // a→1.
                for (c in cookieList) {
                    val cook = c.substringBefore(";").trim().split("=".toRegex(), 2).toTypedArray()
                    if (cook.size == 2) {
                        hashMap[cook[0]] = cook[1]
                    } else hashMap[cook[0]] = ""
                }
                if (hashMap.size > 0) {
                    // HashMap iteration order is unspecified, so pairs may be stored in a
                    // different order than received. For example, {a→1, flag→""} becomes
                    // "a=1;flag;" or "flag;a=1;".
                    val keySet: Set<String> = hashMap.keys
                    for (key in keySet) {
                        sbBuilder.append(key)
                        val value = hashMap[key]
                        if (!TextUtils.isEmpty(value)) sbBuilder.append("=").append(value)
                        sbBuilder.append(";")
                    }
                }
                // The whole string is replaced on each merge, so cookies this response did not set
                // survive from the old value.
                sp.putString("cookie", sbBuilder.toString()).apply()
            }
        }

        return  originalResponse

    }


    init {
        this.context = context
    }
}
