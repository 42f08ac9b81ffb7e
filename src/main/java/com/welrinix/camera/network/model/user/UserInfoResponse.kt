package com.welrinix.camera.network.model.user

/**
 * GetUserInfo 接口返回 data。
 * 字段与 [UserProfile] 一致。
 */
class UserInfoResponse(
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
    benefit: List<UserBenefit>? = null
) : UserProfile(unionId, lastLoginWay, name, avatar, sex, age, email, birthday, vipLevel, vipExpired, benefit)
