/*
 * Rebuilds each request according to its HTTP method before sending. For POST with a JSON content
 * type, the body is parsed as a JSON object and re-serialized under "application/json;versions=1".
 * Other POST bodies, GET URLs and all other methods are rebuilt with their content unchanged.
 */
package com.mt.net.interceptor

import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException
import java.util.Locale

class AppendParamsInterceptor : Interceptor {


    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response{
        var request = chain.request()
        val method = request.method.lowercase(Locale.ROOT)
        if ("post" == method) {
            val body = request.body
            val sb = okio.Buffer()
            // A POST must carry a body, because the !! throws NullPointerException when it is
            // null.
            body!!.writeTo(sb)
            val bodyStr = sb.readUtf8()
            var oldParams: JSONObject
            val oldContentType = request.headers["Content-Type"]
            // The test reads the request's Content-Type header, not the body's media type. It is
            // case-insensitive and matches by prefix, so "Application/JSON; charset=utf-8" also
            // counts as JSON.
            if (null != oldContentType && oldContentType.lowercase(Locale.ROOT).startsWith("application/json")) {
                // A JSON body that is not an object, such as an array, goes on unchanged.
                oldParams = try {
                    JSONObject(bodyStr)
                } catch (e: Exception) {
                    return chain.proceed(request)
                }
                val mediaType = "application/json;versions=1".toMediaTypeOrNull()

                // Original formatting is not kept: a body written as { "a" : 1 } is sent as
                // {"a":1}.
                val newRequestBody = oldParams.toString().toRequestBody(mediaType)
                request = request.newBuilder().post(newRequestBody).build()
            } else {
                request = request.newBuilder().build()
            }

        } else if ("get" == method) {
            val urlParamsBuilder = request.url.newBuilder()

            val requestUrl = urlParamsBuilder.build()

            request = request.newBuilder().url(requestUrl).build()
        } else {
            request = request.newBuilder().build()
        }
        return chain.proceed(request)
    }
}
