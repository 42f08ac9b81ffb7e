/*
 * Holds a server reply as message, code and a data payload that Gson fills through the serialized
 * names, plus a throwable for failures with no reply. The predicates read only code, while
 * getThrowCode prefers the HTTP status when the throwable is Retrofit's HttpException.
 */
package com.mt.net.helper

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.mt.net.factory.NullableJsonElementTypeAdapterFactory
import retrofit2.HttpException

/**
 * 数据格式
 */
class ApiResponse<T>(
    @SerializedName("message")
    var message: String? = "",
    @SerializedName("code")
    var code: Int = 0,
    var throwable: Throwable? = null,
    @SerializedName("data")
    @JsonAdapter(NullableJsonElementTypeAdapterFactory::class)
    var data: T? = null
) {
    /**
     * 获取网络异常对应的code，
     * 如果是http返回错误的话，再用对应的http code
     */
    fun getThrowCode(): Int {
        return if (throwable != null) {
            if (throwable is HttpException) {
                // The explicit cast is needed because a mutable property can't be smart-cast after
                // the is check.
                val httpException = throwable as HttpException
                httpException.code()
            } else {
                code
            }
        } else {
            code
        }
    }

    /**
     * code 为 1007 或 1000
     */
    fun isPrice(): Boolean {
        return (code == 1007 || code == 1000)
    }

    /**
     * res成功，code等于0时成功
     */
    val isSuccess get() = (code == 0)

    /**
     * 是token错误
     */
    val isTokenErr: Boolean
        get() = (code == 401 || code == 405)

    /**
     * 是vip过期
     */
    fun isVipErr(): Boolean {
        return (code == 1007)
    }
}
