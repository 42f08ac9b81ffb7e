/*
 * Confirms a paid order and finishes the subscribe flow. It polls the order on IO and refreshes
 * the subscription only if the order was paid. It always hides the loading shown by onPayResult.
 * Then it either clears the pending order, calls the callback and closes the popup, or tells the
 * user the payment is still being confirmed.
 */
package com.welrinix.camera.pop

import com.welrinix.camera.R
import com.welrinix.camera.user.RoliSubscriptionSync
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.common.ToastHelper

internal class PaymentCheckContinuation(private val owner: RoliSubscribePopup, private val orderId: String) {

    suspend fun run() {
        val context = owner.activity
        val confirmed = withContext(Dispatchers.IO) { owner.checkOrderStatus(orderId) }
        // Stays false when the order isn't confirmed, so a timeout leaves the pending order in
        // place.
        var success = false
        if (confirmed) {
            // Refresh the user's subscription once the order is confirmed.
            success = withContext(Dispatchers.IO) { LoadGoodsContinuation(owner, 0).run() as Boolean }
        }
        owner.host.hideLoading(false)
        if (confirmed && success) {
            RoliSubscriptionSync.clearPendingOrder(orderId)
            owner.goods = null
            ToastHelper.showBottomToast(context.getString(R.string.subscribe_pay_success))
            owner.callback()
            owner.dismissWithAnimation()
        } else {
            ToastHelper.showBottomToast(context.getString(R.string.subscribe_pay_confirming))
        }
    }

}
