package com.welrinix.camera.network.model.auth

import com.google.gson.annotations.SerializedName
import com.welrinix.camera.network.model.user.UserBenefit
import com.welrinix.camera.network.model.user.UserProfile

/**
 * 登录响应体：在 [UserProfile] 基础上附带 `token`、`tokenExpire`。
 */
class AuthResponse(
    @SerializedName("token") val token: String? = null,
    @SerializedName(value = "token_expire", alternate = ["tokenExpire", "expire"])
    val tokenExpire: String? = null,
    unionId: String? = null,
    lastLoginWay: String? = null,
    name: String? = null,
    avatar: String? = null,
    sex: Int? = null,
    age: Int? = null,
    email: String? = null,
    birthday: String? = null,
    vipLevel: Int? = null,
    vipExpired: String? = null,
    benefit: List<UserBenefit>? = null,
) : UserProfile(
    unionId = unionId,
    lastLoginWay = lastLoginWay,
    name = name,
    avatar = avatar,
    sex = sex,
    age = age,
    email = email,
    birthday = birthday,
    vipLevel = vipLevel,
    vipExpired = vipExpired,
    benefit = benefit,
)
