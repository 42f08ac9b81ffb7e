package com.welrinix.camera.pop

import app.camera.SessionSyncCoroutine
import com.welrinix.camera.network.RoliRepository
import com.welrinix.camera.user.RoliSubscriptionSync
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object RoliAccountCoroutine {
    suspend fun fetchMembershipGoods() =
        RoliRepository.membershipGoods()

    suspend fun refreshPendingOrder() =
        RoliSubscriptionSync.refreshPendingOrderIfNeeded()

    suspend fun runSessionSync() {
        // Constructing SessionSyncCoroutine runs on Dispatchers.IO, so it stays off the caller's
        // dispatcher; this returns only once construction finishes.
        withContext(Dispatchers.IO) { SessionSyncCoroutine() }
    }

    suspend fun destroyAccount() =
        RoliRepository.destroyAccount()

    suspend fun logout() =
        RoliRepository.logout()
}
