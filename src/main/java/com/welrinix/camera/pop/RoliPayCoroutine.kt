/*
 * Suspend wrappers that build a PayRequest for RoliRepository or hand an order-status check to the
 * popup.
 */
package com.welrinix.camera.pop

import com.welrinix.camera.network.RoliRepository
import com.welrinix.camera.network.model.goods.MembershipGoods
import com.welrinix.camera.network.model.order.PayRequest

object RoliPayCoroutine {
    suspend fun pay(
        payWay: RoliSubscribePopup.PayWayOption,
        goods: MembershipGoods?,
    ) = RoliRepository.pay(
        PayRequest(
            payWay.requestValue,
            goods?.goodsId ?: "",
        )
    )

    suspend fun checkOrderStatus(popup: RoliSubscribePopup, orderNo: String) =
        popup.checkOrderStatus(orderNo)
}
