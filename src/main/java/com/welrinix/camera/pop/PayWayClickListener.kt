package com.welrinix.camera.pop

import android.view.View

/**
 * A pay-way item of the subscribe popup (kind 0): picks its option and redraws the pay ways of the
 * selected goods, so the tick moves to it.
 */
class PayWayClickListener(
    private val kind: Int,
    private val popup: RoliSubscribePopup,
    private val option: RoliSubscribePopup.PayWayOption,
) : View.OnClickListener {
    override fun onClick(view: View) {
        popup.selectedPayWay = option
        popup.renderPayWays(RoliSubscribePopup.payWayOptions(popup.selectedGoods))
    }
}
