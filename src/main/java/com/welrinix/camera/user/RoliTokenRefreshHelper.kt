/*
 * Runs a background session refresh for a signed-in user, one at a time and at most once per hour
 * after a success. Both public entry points call scheduleRefresh, which launches the repository
 * call on an IO scope. A successful refresh also triggers the pending-order sync and records the
 * time, which reset() clears.
 */
package com.welrinix.camera.user

import com.welrinix.camera.network.RoliRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.math.abs

object RoliTokenRefreshHelper {

    private const val REFRESH_INTERVAL_MS = 60 * 60 * 1000L

    /**
     * The SupervisorJob keeps one failed refresh coroutine from cancelling the scope for later
     * refreshes.
     */
    private val refreshScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @Volatile
    private var refreshing = false

    @Volatile
    private var lastRefreshSuccess = -1L

    fun notifyRefresh() {
        scheduleRefresh(validateUserInfo = false, forceRefreshToken = true, ignoreThrottle = false)
    }

    fun refreshAppSession(force: Boolean = false) {
        scheduleRefresh(validateUserInfo = true, forceRefreshToken = false, ignoreThrottle = force)
    }

    @Synchronized
    private fun scheduleRefresh(
        validateUserInfo: Boolean,
        forceRefreshToken: Boolean,
        ignoreThrottle: Boolean
    ) {
        val token = UserManager.token()
        if (token.isNullOrBlank() || refreshing) {
            return
        }
        // With a success at 1,000 ms, a call at 3,600,500 ms gives a difference of 3,599,500,
        // which is within the interval, so it returns unless ignoreThrottle is set.
        val now = System.currentTimeMillis()
        // Throttle: at most one refresh per interval unless explicitly forced
        if (!ignoreThrottle && abs(lastRefreshSuccess - now) <= REFRESH_INTERVAL_MS) {
            return
        }
        // The flag is set inside the synchronized method before the launch, so a concurrent call
        // stops at the refreshing check. The finally block clears it even if the repository call
        // throws.
        refreshing = true
        refreshScope.launch {
            try {
                val refreshed = RoliRepository.refreshSessionIfNeeded(
                    validateUserInfo = validateUserInfo,
                    forceRefreshToken = forceRefreshToken
                )
                if (refreshed) {
                    RoliSubscriptionSync.refreshPendingOrderIfNeeded()
                    lastRefreshSuccess = System.currentTimeMillis()
                }
            } finally {
                refreshing = false
            }
        }
    }

    fun reset() {
        lastRefreshSuccess = -1L
    }
}
