/*
 * Holds a subscription state, VIP level and expiry; every state except NONE counts as subscribed.
 */
package com.welrinix.camera.user

data class SubscriptionInfo(
    val state: SubscriptionState,
    val vipLevel: Int = 0,
    val expiredAt: String? = null
) {
    val isPermanent: Boolean
        get() = state == SubscriptionState.PERMANENT

    val isSubscribed: Boolean
        get() = state != SubscriptionState.NONE
}
