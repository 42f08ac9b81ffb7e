package com.welrinix.camera.network.model.track

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * Track 接口请求体。
 * 序列化使用 Event/Camera/Extra，解析时也接受小写的 event/camera/extra。
 */
data class TrackRequest(
    @SerializedName(value = "Event", alternate = ["event"]) val event: String,
    @SerializedName(value = "Camera", alternate = ["camera"]) val camera: String? = null,
    @SerializedName(value = "Extra", alternate = ["extra"]) val extra: JsonElement? = null
)
