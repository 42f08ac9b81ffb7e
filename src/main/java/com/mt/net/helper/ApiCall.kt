/*
 * Runs a suspending call on Dispatchers.IO and, if it throws, prints the stack trace and returns a
 * fallback instead of rethrowing: null, ApiException's JSON, or an ApiResponse.
 */
package com.mt.net.helper

import com.alibaba.fastjson.JSONObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend inline fun <T> apiCall(crossinline call: suspend CoroutineScope.() -> T?): T? {
    return withContext(Dispatchers.IO) {
        try {
            call()
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            // Null doubles as the failure signal, so a failed call looks like one that returned
            // null.
            null
        }
    }
}

suspend inline fun apiCallToJson(crossinline call: suspend CoroutineScope.() -> JSONObject): JSONObject {
    return withContext(Dispatchers.IO) {
        try {
            call()
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            ApiException.build(throwable).toJson()
        }
    }
}

/**
 * A null result becomes ApiResponse(), whose code 0 makes isSuccess true with null data.
 */
suspend inline fun <T> apiCallToResponse(crossinline call: suspend CoroutineScope.() -> ApiResponse<T>?): ApiResponse<T> {
    return withContext(Dispatchers.IO) {
        // 失败时由 ApiException 转换为响应，结果为空时返回默认响应
        runCatching { call() }
            .getOrElse { ApiException.build(it).toResponse() } ?: ApiResponse()
    }
}
