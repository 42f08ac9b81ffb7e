/*
 * One entry of the user profile's benefit list, mapping snake-case JSON keys onto camel-case
 * properties.
 */
package com.welrinix.camera.network.model.user

import com.google.gson.annotations.SerializedName

data class UserBenefit(
    @SerializedName("benefit_type") val benefitType: Int? = null,
    @SerializedName("camera_code") val cameraCode: String? = null,
    @SerializedName("is_free") val isFree: Boolean? = null
)
