package com.welrinix.camera.pop;

import cdp.platform.core.socials.model.PayState;
import com.welrinix.camera.network.model.order.PayResponse;

/**
 * Receives the pay state and hands it to the UI thread together with the order response. The
 * return value does not depend on the state.
 */
public final class PayStateCallback implements k6.l_2 {
    public final RoliSubscribePopup owner;

    public final PayResponse response;

    public PayStateCallback(RoliSubscribePopup owner, PayResponse response) {
        this.owner = owner;
        this.response = response;
    }

    @Override
    public final Object invoke(Object obj) {
        PayState state = (PayState) obj;
        BasePopup popup = this.owner;
        // 支付结果回到主线程处理
        popup.activity.runOnUiThread(new androidx.emoji2.text.l_2(popup, state, response, 1));
        return y5.k_2.a;
    }
}
