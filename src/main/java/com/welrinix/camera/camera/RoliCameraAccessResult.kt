/*
 * Data holder for an access decision, its optional user message and an entitlement-change flag.
 */
package com.welrinix.camera.camera

data class RoliCameraAccessResult(
    val allowed: Boolean,
    val message: String? = null,
    val entitlementChanged: Boolean = false,
) {
    companion object {
        val allowed: RoliCameraAccessResult = RoliCameraAccessResult(true)
    }
}
