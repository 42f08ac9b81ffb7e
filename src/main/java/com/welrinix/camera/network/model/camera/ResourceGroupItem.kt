/*
 * Gson reads one resource group entry from JSON, mapping snake_case keys such as "group_key" to
 * camelCase properties; every property is nullable and defaults to null.
 */
package com.welrinix.camera.network.model.camera

import com.google.gson.annotations.SerializedName

/**
 * The app version bounds arrive as strings here, while sort is numeric.
 */
data class ResourceGroupItem(

	@field:SerializedName("id")
	val id: Int? = null,

	@field:SerializedName("resource_type")
	val resourceType: String? = null,

	@field:SerializedName("name")
	val name: String? = null,

	@field:SerializedName("group_key")
	val groupKey: String? = null,

	@field:SerializedName("summary")
	val summary: String? = null,

	@field:SerializedName("client")
	val client: String? = null,

	@field:SerializedName("min_app_version")
	val minAppVersion: String? = null,

	@field:SerializedName("max_app_version")
	val maxAppVersion: String? = null,

	@field:SerializedName("sort")
	val sort: Int? = null
)
