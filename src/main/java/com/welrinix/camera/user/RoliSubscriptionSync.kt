/*
 * Remembers a subscription order after checkout and confirms that the user's profile reflects the
 * purchase. cachePendingOrder stores the trade number, the creation time and the expected outcome
 * (a permanent flag and an optional VIP level) under fixed CacheManager keys.
 * refreshPendingOrderIfNeeded reads that record back, drops it after an hour, asks the server
 * whether the order is paid, and then polls user info until the profile matches. The record is
 * cleared only once a match is found. Callers holding the goods can also run the same polling
 * directly through refreshUserInfoAfterSubscription.
 */
package com.welrinix.camera.user

import com.welrinix.camera.network.RoliRepository
import com.welrinix.camera.network.model.goods.MembershipGoods
import com.welrinix.camera.network.model.order.OrderStatusRequest
import com.welrinix.camera.network.model.order.OrderStatusResponse
import com.welrinix.camera.network.model.user.UserProfile
import com.welrinix.camera.util.CacheManager
import kotlinx.coroutines.delay
import java.util.Locale

object RoliSubscriptionSync {
    private const val ORDER_STATUS_PAID = 2
    private const val USER_INFO_REFRESH_RETRY_COUNT = 5
    private const val USER_INFO_REFRESH_RETRY_INTERVAL_MS = 2000L
    private const val PERMANENT_VIP_DAYS_THRESHOLD = 36_500

    private const val KEY_PENDING_ORDER = "roli_pending_subscription_order"
    private const val KEY_PENDING_ORDER_TIME = "roli_pending_subscription_order_time"
    private const val KEY_PENDING_ORDER_PERMANENT = "roli_pending_subscription_order_permanent"
    private const val KEY_PENDING_ORDER_VIP_LEVEL = "roli_pending_subscription_order_vip_level"
    /**
     * One hour, 60 × 60 × 1000 = 3,600,000 ms. An older pending record is discarded without asking
     * the server about the order.
     */
    private const val PENDING_ORDER_MAX_AGE_MS = 60L * 60L * 1000L

    data class SubscriptionExpectation(
        val permanent: Boolean,
        val vipLevel: Int?
    ) {
        companion object {
            /**
             * Uses the goods' VIP level when it is positive. Otherwise, only for permanent goods,
             * it falls back to the current profile's positive level, and if neither applies the
             * level is null. Example: permanent goods with level 0 and a profile at level 3 give
             * 3; non-permanent goods in the same situation give null.
             */
            fun from(goods: MembershipGoods?): SubscriptionExpectation {
                val permanent = goods.isPermanentGoods()
                val vipLevel = goods?.vipLevel
                    ?.takeIf { it > 0 }
                    ?: UserManager.userProfile()?.vipLevel
                        ?.takeIf { permanent && it > 0 }
                return SubscriptionExpectation(permanent = permanent, vipLevel = vipLevel)
            }
        }
    }

    /**
     * Any earlier pending order is overwritten, because all four keys have fixed names. A null VIP
     * level is stored as 0, and readPendingOrder maps 0 back to null.
     */
    fun cachePendingOrder(tradeNo: String, goods: MembershipGoods?) {
        if (tradeNo.isBlank()) return
        val expectation = SubscriptionExpectation.from(goods)
        CacheManager.cache(KEY_PENDING_ORDER, tradeNo)
        CacheManager.cache(KEY_PENDING_ORDER_TIME, System.currentTimeMillis())
        CacheManager.cache(KEY_PENDING_ORDER_PERMANENT, expectation.permanent)
        CacheManager.cache(KEY_PENDING_ORDER_VIP_LEVEL, expectation.vipLevel ?: 0)
    }

    /**
     * A null trade number clears the record unconditionally. A non-null one clears it only when it
     * equals the cached number, so a call for an older order leaves a newer record intact.
     */
    fun clearPendingOrder(tradeNo: String?) {
        val current = CacheManager.getString(KEY_PENDING_ORDER)
        if (tradeNo != null && current != tradeNo) {
            return
        }
        CacheManager.remove(KEY_PENDING_ORDER)
        CacheManager.remove(KEY_PENDING_ORDER_TIME)
        CacheManager.remove(KEY_PENDING_ORDER_PERMANENT)
        CacheManager.remove(KEY_PENDING_ORDER_VIP_LEVEL)
    }

    /**
     * A failed request or a null response counts as unpaid.
     */
    suspend fun queryOrderPaid(tradeNo: String): Boolean {
        val statusResource = RoliRepository.orderStatus(OrderStatusRequest(tradeNo = tradeNo))
        return statusResource.isSuccess && statusResource.data.isPaid()
    }

    /**
     * Returns false when logged out, when there is no record, when the record is expired (it is
     * then also cleared), or when the order is unpaid. An unpaid record is kept for a later call.
     * A missing time reads as 0, so such a record counts as expired.
     */
    suspend fun refreshPendingOrderIfNeeded(): Boolean {
        if (!UserManager.isLoggedIn()) return false
        val pending = readPendingOrder() ?: return false
        if (System.currentTimeMillis() - pending.createdAt > PENDING_ORDER_MAX_AGE_MS) {
            clearPendingOrder(pending.tradeNo)
            return false
        }
        if (!queryOrderPaid(pending.tradeNo)) {
            return false
        }
        // The subscription state is captured before polling so later profiles can be compared
        // against it.
        val refreshed = refreshUserInfoAfterSubscription(
            expectation = pending.expectation,
            beforeInfo = UserManager.subscriptionInfo()
        )
        if (refreshed) {
            clearPendingOrder(pending.tradeNo)
        }
        return refreshed
    }

    suspend fun refreshUserInfoAfterSubscription(
        goods: MembershipGoods?,
        beforeInfo: SubscriptionInfo? = UserManager.subscriptionInfo()
    ): Boolean {
        return refreshUserInfoAfterSubscription(
            expectation = SubscriptionExpectation.from(goods),
            beforeInfo = beforeInfo
        )
    }

    private suspend fun refreshUserInfoAfterSubscription(
        expectation: SubscriptionExpectation,
        beforeInfo: SubscriptionInfo?
    ): Boolean {
        // For permanent purchases the level hint is saved before polling, even when the level is
        // null.
        expectation.takeIf { it.permanent }?.let { UserManager.savePermanentVipLevelHint(it.vipLevel) }

        // Makes up to 5 attempts with 2 s between them and no wait after the last, so at most 8 s
        // is spent waiting in total.
        repeat(USER_INFO_REFRESH_RETRY_COUNT) { index ->
            val resource = RoliRepository.userInfo()
            // When no level is known for a permanent purchase, the hint is re-saved from the
            // profile UserManager holds after each successful load.
            if (resource.isSuccess && expectation.permanent && expectation.vipLevel == null) {
                UserManager.savePermanentVipLevelHint(UserManager.userProfile()?.vipLevel)
            }
            if (
                resource.isSuccess &&
                profileMatchesExpectation(
                    profile = UserManager.userProfile(),
                    expectation = expectation,
                    beforeInfo = beforeInfo
                )
            ) {
                return true
            }
            if (index < USER_INFO_REFRESH_RETRY_COUNT - 1) {
                delay(USER_INFO_REFRESH_RETRY_INTERVAL_MS)
            }
        }
        return false
    }

    /**
     * For a permanent expectation only afterInfo.isPermanent decides. Otherwise a profile level at
     * or above the expected one, together with an active subscription, matches (for example,
     * expected 2 with profile level 3). Failing that, the state must be subscribed and differ from
     * beforeInfo. With no beforeInfo, being subscribed is enough.
     */
    private fun profileMatchesExpectation(
        profile: UserProfile?,
        expectation: SubscriptionExpectation,
        beforeInfo: SubscriptionInfo?
    ): Boolean {
        val afterInfo = UserManager.subscriptionInfo(profile)
        if (expectation.permanent) {
            return afterInfo.isPermanent
        }

        expectation.vipLevel?.let { expectedVipLevel ->
            if ((profile?.vipLevel ?: 0) >= expectedVipLevel && afterInfo.isSubscribed) {
                return true
            }
        }

        return beforeInfo?.let { previous -> afterInfo != previous && afterInfo.isSubscribed }
            ?: afterInfo.isSubscribed
    }

    private fun OrderStatusResponse?.isPaid(): Boolean {
        return this?.status == ORDER_STATUS_PAID
    }

    private fun readPendingOrder(): PendingOrder? {
        val tradeNo = CacheManager.getString(KEY_PENDING_ORDER)?.takeIf { it.isNotBlank() } ?: return null
        val createdAt = CacheManager.getLong(KEY_PENDING_ORDER_TIME, 0L)
        val permanent = CacheManager.getBoolean(KEY_PENDING_ORDER_PERMANENT, false)
        val vipLevel = CacheManager.getInt(KEY_PENDING_ORDER_VIP_LEVEL, 0).takeIf { it > 0 }
        return PendingOrder(
            tradeNo = tradeNo,
            createdAt = createdAt,
            expectation = SubscriptionExpectation(permanent = permanent, vipLevel = vipLevel)
        )
    }

    /**
     * Null goods are never permanent. A null vipDays skips straight to the text check, which
     * lowercases every non-null text field and looks for fixed English and Chinese keywords.
     */
    private fun MembershipGoods?.isPermanentGoods(): Boolean {
        this ?: return false
        // Non-positive or very long durations count as permanent.
        vipDays?.let { days ->
            if (days <= 0 || days >= PERMANENT_VIP_DAYS_THRESHOLD) {
                return true
            }
        }
        val title = listOfNotNull(
            name,
            summary,
            subscribeSummary,
            goodsName,
            goodsSummary,
            priceSummary,
            group
        )
        if (title.isEmpty()) return false
        val normalized = title.map { it.lowercase(Locale.US) }
        return normalized.any {
            it.contains("永久") || it.contains("终身") ||
                it.contains("permanent") || it.contains("lifetime")
        }
    }

    /**
     * An in-memory view of the four cached keys, built by readPendingOrder.
     */
    data class PendingOrder(
        val tradeNo: String,
        val createdAt: Long,
        val expectation: SubscriptionExpectation
    )
}
