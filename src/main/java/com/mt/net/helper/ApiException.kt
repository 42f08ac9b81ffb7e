package com.mt.net.helper

import com.alibaba.fastjson.JSONObject
import com.google.gson.JsonParseException
import retrofit2.HttpException
import java.io.IOException

/**
 * A failed call as the app reports it: an HTTP status or an [ApiErrorState] code, and a message to
 * show. The failure itself stays the cause, so [ApiResponse.getThrowCode] can still read it.
 */
class ApiException(val code: Int, override val message: String, cause: Throwable? = null) :
    Exception(message, cause) {

    fun toJson(): JSONObject = JSONObject().apply {
        put("code", code)
        put("message", message)
    }

    fun <T> toResponse(): ApiResponse<T> = ApiResponse(message = message, code = code, throwable = cause)

    companion object {
        fun build(throwable: Throwable): ApiException = when (throwable) {
            is ApiException -> throwable
            is HttpException -> ApiException(throwable.code(), "服务异常(${throwable.code()})，请稍后重试", throwable)
            is JsonParseException, is org.json.JSONException, is com.alibaba.fastjson.JSONException ->
                ApiException(ApiErrorState.PARSE_ERROR, "数据解析失败，请稍后重试", throwable)
            is IOException -> ApiException(ApiErrorState.NETWORK_ERROR, "网络异常，请稍后重试", throwable)
            else -> ApiException(ApiErrorState.UNKNOWN_ERROR, "请求失败，请稍后重试", throwable)
        }

        fun <T> handleException(throwable: Throwable): ApiResponse<T> = build(throwable).toResponse()
    }
}
