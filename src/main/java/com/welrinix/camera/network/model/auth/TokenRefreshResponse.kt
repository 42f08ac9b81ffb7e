package com.welrinix.camera.network.model.auth

import com.google.gson.annotations.SerializedName

/**
 * Token 刷新响应数据模型 (TokenRefresh Response Model)
 * 包含 Token 字符串及其过期时间。
 */
data class TokenRefreshResponse(
    /** token */
    @SerializedName("token")
    val token: String? = null,

    /** token 过期时间 */
    @SerializedName(value = "token_expire", alternate = ["tokenExpire", "expire"])
    val tokenExpire: String? = null
)
