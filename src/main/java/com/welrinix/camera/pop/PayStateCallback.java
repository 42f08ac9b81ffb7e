/*
 * Receives a PayState for one order and relays it, with the PayResponse captured when the callback
 * was built, to RoliSubscribePopup.onPayResult on the activity's UI thread.
 */
package com.welrinix.camera.pop;

import cdp.platform.core.socials.model.PayState;
import com.welrinix.camera.network.model.order.PayResponse;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class PayStateCallback implements Function1<PayState, Unit> {
    public final RoliSubscribePopup owner;

    public final PayResponse response;

    public PayStateCallback(RoliSubscribePopup owner, PayResponse response) {
        this.owner = owner;
        this.response = response;
    }

    @Override
    public final Unit invoke(PayState state) {
        RoliSubscribePopup popup = this.owner;
        // 支付结果回到主线程处理
        popup.activity.runOnUiThread(() -> popup.onPayResult(state, response));
        return Unit.INSTANCE;
    }
}
