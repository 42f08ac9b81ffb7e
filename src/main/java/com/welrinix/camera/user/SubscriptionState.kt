/*
 * Subscription states; both ACTIVE and PERMANENT count as subscribed in SubscriptionInfo.
 */
package com.welrinix.camera.user

enum class SubscriptionState {
    NONE,
    ACTIVE,
    PERMANENT
}
