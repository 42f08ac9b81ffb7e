/*
 * Describes one selectable camera entry, either a built-in preset or a remote CameraGoods item,
 * identified by a string code.
 */
package com.welrinix.camera.camera

import com.welrinix.camera.network.model.camera.CameraGoods

data class RoliCameraItem(
    val code: String,
    val label: String,
    val iconUrl: String? = null,
    val localPreset: RoliCameraPreset? = null,
    val remoteCamera: CameraGoods? = null,
) {
    val isRemote = remoteCamera != null
    /**
     * False when there is no remote camera or its isSupportLive is null or false.
     */
    val liveSupported = remoteCamera?.isSupportLive == true

    companion object {
        fun defaults(): List<RoliCameraItem> = listOf(original())

        fun original() = RoliCameraItem(
            code = codeFor(RoliCameraPreset.ORIGINAL),
            label = RoliCameraPreset.ORIGINAL.label,
            localPreset = RoliCameraPreset.ORIGINAL,
        )

        fun codeFor(preset: RoliCameraPreset): String {
            // For example, ORIGINAL gives "local:ORIGINAL".
            return "local:${preset.name}"
        }
    }
}
