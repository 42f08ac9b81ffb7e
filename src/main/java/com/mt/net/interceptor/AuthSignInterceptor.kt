/*
 * Passes every request downstream unchanged. It also holds a helper that renders a request body as
 * a UTF-8 string.
 */
package com.mt.net.interceptor

import okhttp3.Interceptor
import okhttp3.RequestBody
import okhttp3.Response
import okio.buffer
import okio.sink
import java.io.ByteArrayOutputStream
import java.io.IOException

/**
 *  认证签名拦截器
 */

class AuthSignInterceptor : Interceptor {
    /**
     * Writes the body through a buffered sink into an in-memory stream and decodes it as UTF-8. It
     * returns "" for a null body, and also when writing fails, because the exception is swallowed.
     */
    private fun toBodyString(body: RequestBody?): String {
        if (body == null) {
            return ""
        }
        var ret = ""
        val baos = ByteArrayOutputStream()
        val bis: okio.BufferedSink?
        try {
            bis = baos.sink().buffer()
            body.writeTo(bis)
            // Flushing before decoding moves the buffered bytes into baos; without it, toString
            // could miss the tail of the body.
            bis.flush()
            bis.close()
            ret = baos.toString("UTF-8")
        } catch (e: Exception) {
        } finally {
            try {
                baos.close()
            } catch (e: IOException) {
            }

        }
        return ret
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(chain.request())
    }
}
