package com.welrinix.camera.network.model.resource

import com.google.gson.annotations.SerializedName

/**
 * 图片上传响应
 */
data class ImageUploadResponse(
    @SerializedName(
        "upload_url"
    )
    val uploadUrl: String? = null,
    
    @SerializedName(
        "resourceToken"
    )
    val resourceToken: String? = null
)
