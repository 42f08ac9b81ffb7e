/*
 * Describes one preview image by its URL and pixel size; Gson leaves any missing key null.
 */
package com.welrinix.camera.network.model.camera

import com.google.gson.annotations.SerializedName

data class PreviewImage(

	@field:SerializedName("url")
	val url: String? = null,

	@field:SerializedName("width")
	val width: Int? = null,

	@field:SerializedName("height")
	val height: Int? = null
)
