package com.welrinix.camera.network.model.auth

import com.google.gson.annotations.SerializedName

/**
 * 登录请求体。
 * 字段名使用 PascalCase，且 Gson 同时声明 `alternate` 兼容小写形式。
 */
data class AuthRequest(
    @SerializedName(value = "LoginWay", alternate = ["loginWay"]) val loginWay: String,
    @SerializedName(value = "Account", alternate = ["account"]) val account: String? = null,
    @SerializedName(value = "Password", alternate = ["password"]) val password: String? = null,
    @SerializedName(value = "Phone", alternate = ["phone"]) val phone: String? = null,
    @SerializedName(value = "SmsCode", alternate = ["smsCode"]) val smsCode: String? = null,
    @SerializedName(value = "DeviceToken", alternate = ["deviceToken"]) val deviceToken: String? = null,
    @SerializedName(value = "AuthCode", alternate = ["authCode", "code"]) val authCode: String? = null,
    @SerializedName(value = "AccessToken", alternate = ["accessToken"]) val accessToken: String? = null,
    @SerializedName(value = "OpenId", alternate = ["openId"]) val openId: String? = null,
    @SerializedName(value = "Redirect", alternate = ["redirect"]) val redirect: String? = null,
    @SerializedName(value = "PhoneToken", alternate = ["phoneToken"]) val phoneToken: String? = null,
    @SerializedName(value = "VerifyUserId", alternate = ["verifyUserId"]) val verifyUserId: String? = null
)
