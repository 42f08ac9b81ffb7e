/*
 * Gson reads a camera resource description from JSON into this class, mapping snake_case keys to
 * camelCase properties; absent keys stay null.
 */
package com.welrinix.camera.network.model.camera

import com.google.gson.annotations.SerializedName

data class CameraResourceResponse(

	@field:SerializedName("resource")
	val resource: String? = null,

	@field:SerializedName("version")
	val version: Int? = null,

	@field:SerializedName("protocol_min_version")
	val protocolMinVersion: Int? = null,

	@field:SerializedName("protocol_max_version")
	val protocolMaxVersion: Int? = null
)
