/*
 * Serializes one key spelled "resourceType" in camelCase, not snake_case.
 */
package com.welrinix.camera.network.model.camera

import com.google.gson.annotations.SerializedName

data class ResourceGroupsRequest(

	@field:SerializedName("resourceType")
	val resourceType: String? = null
)
