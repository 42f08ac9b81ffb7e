/*
 * Returns the response's message, or the default when the response or message is null or empty.
 */
@file:JvmName("ApiResponseKt")

package com.mt.net.helper

fun ApiResponse<*>?.getShowMessage(defaultMessage: String = "网络异常，请稍后重试"): String {
    return this?.message?.takeIf { it.isNotEmpty() } ?: defaultMessage
}
