package com.welrinix.camera.network.model.user

import com.google.gson.annotations.SerializedName

/** 用户基础字段。 */
open class UserProfile(
    @SerializedName(value = "union_id", alternate = ["unionId"]) val unionId: String? = null,
    @SerializedName(value = "last_login_way", alternate = ["lastLoginWay"]) val lastLoginWay: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("avatar") val avatar: String? = null,
    @SerializedName("sex") val sex: Int? = null,
    @SerializedName("age") val age: Int? = null,
    @SerializedName("email") val email: String? = null,
    @SerializedName("birthday") val birthday: String? = null,
    @SerializedName(value = "vip_level", alternate = ["vipLevel"]) val vipLevel: Int? = null,
    @SerializedName(value = "vip_expired", alternate = ["vipExpired"]) val vipExpired: String? = null,
    @SerializedName("benefit") val benefit: List<UserBenefit>? = null
)
