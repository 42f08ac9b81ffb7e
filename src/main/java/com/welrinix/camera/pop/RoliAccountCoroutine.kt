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
        // The session refresh (case 4) runs on Dispatchers.IO, off the caller's dispatcher; this
        // returns only once it finishes.
        withContext(Dispatchers.IO) { SessionSyncCoroutine(4).run() }
    }

    suspend fun destroyAccount() =
        RoliRepository.destroyAccount()

    suspend fun logout() =
        RoliRepository.logout()
}
