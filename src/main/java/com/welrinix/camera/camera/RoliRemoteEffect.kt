/*
 * Immutable record of one effect entry that can nest child entries of the same type.
 */
package com.welrinix.camera.camera

/**
 * Only id, name and type lack defaults, so every construction must supply them.
 */
data class RoliRemoteEffect(
    val id: String,
    val parentId: String? = null,
    val name: String,
    val type: String,
    val value: Float = 0f,
    val effect: String? = null,
    val icon: String? = null,
    val version: Int? = null,
    val subs: List<RoliRemoteEffect> = emptyList()
)
