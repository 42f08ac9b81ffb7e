/*
 * Holds a registration request body for Gson.
 */
package com.welrinix.camera.network.model.auth

import com.google.gson.annotations.SerializedName

/**
 * Only account and password are required. Gson writes them as Account and Password, reads
 * lowercase forms too, and leaves the profile fields lowercase.
 */
data class AccountRegisterRequest(
    @SerializedName("name") val name: String? = null,
    @SerializedName("avatar") val avatar: String? = null,
    @SerializedName("sex") val sex: Int? = null,
    @SerializedName("age") val age: Int? = null,
    @SerializedName("email") val email: String? = null,
    @SerializedName("birthday") val birthday: String? = null,
    @SerializedName(value = "Account", alternate = ["account"]) val account: String,
    @SerializedName(value = "Password", alternate = ["password"]) val password: String
)
