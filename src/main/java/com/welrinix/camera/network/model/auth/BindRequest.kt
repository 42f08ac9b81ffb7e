package com.welrinix.camera.network.model.auth

import com.google.gson.annotations.SerializedName

/**
 * 绑定登录方式请求数据模型 (Bind Request Model)
 */
data class BindRequest(
    /** 登录方式（必填） */
    @SerializedName(value = "LoginWay", alternate = ["loginWay"])
    val loginWay: String,

    /** 授权码 */
    @SerializedName(value = "AuthCode", alternate = ["authCode", "code"])
    val authCode: String? = null,

    /** 凭证 */
    @SerializedName(value = "AccessToken", alternate = ["accessToken"])
    val accessToken: String? = null,

    /** 用户 openId */
    @SerializedName(value = "OpenId", alternate = ["openId"])
    val openId: String? = null,

    /** 认证标识 */
    @SerializedName(value = "Redirect", alternate = ["redirect"])
    val redirect: String? = null,

    /** 手机号授权码 */
    @SerializedName(value = "PhoneToken", alternate = ["phoneToken"])
    val phoneToken: String? = null,

    /** 用户标识 */
    @SerializedName(value = "VerifyUserId", alternate = ["verifyUserId"])
    val verifyUserId: String? = null,

    /** 手机号 */
    @SerializedName(value = "Phone", alternate = ["phone"])
    val phone: String? = null,

    /** 短信验证码 */
    @SerializedName(value = "SmsCode", alternate = ["smsCode"])
    val smsCode: String? = null
)
