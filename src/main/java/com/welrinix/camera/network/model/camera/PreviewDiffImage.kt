/*
 * Holds two nested preview images, read from the JSON keys "origin" and "image".
 */
package com.welrinix.camera.network.model.camera

import com.google.gson.annotations.SerializedName

data class PreviewDiffImage(

	@field:SerializedName("origin")
	val origin: PreviewImage? = null,

	@field:SerializedName("image")
	val image: PreviewImage? = null
)
