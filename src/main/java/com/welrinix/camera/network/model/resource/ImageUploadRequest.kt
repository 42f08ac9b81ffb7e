package com.welrinix.camera.network.model.resource

import com.google.gson.annotations.SerializedName

/**
 * 图片上传请求
 */
data class ImageUploadRequest(
    @SerializedName(
        "dataType"
    )
    val dataType: String,
    
    @SerializedName(
        "scene"
    )
    val scene: String? = null,
    
    @SerializedName(
        "taskKey"
    )
    val taskKey: String? = null
)
