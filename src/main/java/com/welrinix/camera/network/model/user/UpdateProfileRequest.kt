/*
 * Profile-update payload whose six nullable fields map to JSON keys of the same name.
 */
package com.welrinix.camera.network.model.user

import com.google.gson.annotations.SerializedName

/**
 * Every parameter defaults to null, so Kotlin also emits a no-argument constructor.
 */
data class UpdateProfileRequest(
    @SerializedName("name") val name: String? = null,
    @SerializedName("avatar") val avatar: String? = null,
    @SerializedName("sex") val sex: Int? = null,
    @SerializedName("age") val age: Int? = null,
    @SerializedName("email") val email: String? = null,
    @SerializedName("birthday") val birthday: String? = null
)
