package com.welrinix.camera.pop

import cdp.platform.core.socials.SocialsPlatform

internal class RoliSubscribePopup {

    internal data class PayWayOption(
        val requestValue: String,
        val platform: SocialsPlatform,
        val label: String,
        val iconRes: Int
    ) {
        /**
         * Trimmed and case-insensitive, so " I-abc" counts as signing.
         */
        val isSigning: Boolean
            get() = requestValue.toString().trim().startsWith("i-", ignoreCase = true)

        companion object
    }
}
