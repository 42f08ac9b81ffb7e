/*
 * Gson fills one resource entry from JSON, mapping snake_case keys such as "camera_scope" to
 * camelCase properties; absent keys leave null.
 */
package com.welrinix.camera.network.model.camera

import com.google.gson.annotations.SerializedName

/**
 * Here version is a String, whereas CameraResourceResponse reads its version as an Int.
 */
data class ResourcesItem(

	@field:SerializedName("id")
	val id: Int? = null,

	@field:SerializedName("resource_type")
	val resourceType: String? = null,

	@field:SerializedName("name")
	val name: String? = null,

	@field:SerializedName("icon")
	val icon: String? = null,

	@field:SerializedName("resource")
	val resource: String? = null,

	@field:SerializedName("version")
	val version: String? = null,

	@field:SerializedName("scope")
	val scope: String? = null,

	@field:SerializedName("client")
	val client: String? = null,

	@field:SerializedName("camera_scope")
	val cameraScope: String? = null,

	@field:SerializedName("sort")
	val sort: Int? = null
)
