/*
 * Maps aspect ratios to frame resource strings and picks a default ratio. Keys may be a ratio's
 * label, its "width:height" form or its enum name. Supported ratios are the enum entries that have
 * a frame, kept in enum order.
 */
package com.welrinix.camera.camera

data class CameraAutoFrameSpec(
    val framesByRatio: Map<String, String> = emptyMap(),
    val defaultRatio: String? = null,
) {
    fun supportedAspectRatios(): List<RoliAspectRatio> =
        RoliAspectRatio.entries.filter { hasFrameFor(it) }

    fun defaultAspectRatio(): RoliAspectRatio? {
        val configuredDefault = defaultRatio
        // A configured default that matches an entry is returned even if it has no frame;
        // otherwise the first supported ratio is used, or null when none has a frame.
        if (configuredDefault != null) {
            RoliAspectRatio.entries.firstOrNull { aspectRatio ->
                aspectRatio.matchesKey(configuredDefault)
            }?.let { return it }
        }

        return supportedAspectRatios().firstOrNull()
    }

    fun hasFrameFor(aspectRatio: RoliAspectRatio): Boolean =
        frameFor(aspectRatio) != null

    fun frameResourceFor(aspectRatio: RoliAspectRatio): String? =
        frameFor(aspectRatio)

    // Looks up by label first, then by "width:height", then by enum name.
    private fun frameFor(aspectRatio: RoliAspectRatio): String? =
        framesByRatio[aspectRatio.label]
            ?: framesByRatio[aspectRatio.widthRatio.toString() + ":" + aspectRatio.heightRatio.toString()]
            ?: framesByRatio[aspectRatio.name]

    private fun RoliAspectRatio.matchesKey(key: String): Boolean {
        return label == key ||
            "${widthRatio}:${heightRatio}" == key ||
            name == key
    }

}
