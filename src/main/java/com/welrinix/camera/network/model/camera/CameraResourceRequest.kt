package com.welrinix.camera.network.model.camera

import com.google.gson.annotations.SerializedName

/**
 * 相机资源请求数据模型 (Camera Resource Request Model)
 */
data class CameraResourceRequest(
    /** 相机 ID */
    @SerializedName("cameraId")
    val cameraId: String
)
