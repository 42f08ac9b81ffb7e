/*
 * Suspend loops that run until a result arrives, a flow ends or the caller is cancelled: one polls
 * an order's paid state, the other two pass flow values to an activity.
 */
package com.welrinix.camera.pop

import app.camera.CameraStateCollector
import com.welrinix.camera.MainActivity
import com.welrinix.camera.settings.RoliSettingsActivity
import com.welrinix.camera.user.RoliSubscriptionSync
import com.welrinix.camera.user.UserManager
import kotlinx.coroutines.delay

object RoliOrderPollCoroutine {
    // Polls every 5 seconds until the order is reported as paid.
    suspend fun pollOrderPaid(orderNo: String): Boolean {
        // There is no attempt limit or timeout; the loop exits only by returning true or by
        // cancellation at delay.
        while (true) {
            if (RoliSubscriptionSync.queryOrderPaid(orderNo)) return true
            delay(5000L)
        }
    }

    suspend fun collectMainUiState(activity: MainActivity) {
        // Suspends for as long as uiState keeps emitting.
        activity.viewModel.uiState.collect(CameraStateCollector(activity))
    }

    suspend fun collectUserProfile(activity: RoliSettingsActivity) {
        UserManager.userProfileFlow.collect { activity.refreshProfile(it) }
    }
}
