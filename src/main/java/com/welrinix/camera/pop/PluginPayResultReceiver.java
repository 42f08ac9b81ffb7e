package com.welrinix.camera.pop;

import android.app.Activity;

import cdp.platform.core.socials.model.PayState;

import com.bramelio.plugin.manager.route.dto.ResponseParams;
import com.bramelio.plugin.manager.route.impl.ReceivePayResult;
import com.welrinix.camera.network.model.order.PayResponse;

/**
 * The payment plugin's result receiver for one order of the subscribe popup. Both answers are
 * handled on the activity's UI thread, where the popup may touch its views.
 */
public final class PluginPayResultReceiver implements ReceivePayResult {
    public final RoliSubscribePopup popup;
    public final PayResponse response;

    public PluginPayResultReceiver(RoliSubscribePopup popup, PayResponse response) {
        this.popup = popup;
        this.response = response;
    }

    @Override
    public void onBramelioTransResult(ResponseParams params) {
        Activity activity = popup.activity;
        // The plugin's result only says that its payment page is done; whether the order is paid
        // is the server's answer, which onPayResult asks for.
        activity.runOnUiThread(() -> popup.onPayResult(new PayState(true, 0, "", "", new java.util.HashMap<>()), response));
    }

    @Override
    public void onPluginError(Throwable error) {
        Activity activity = popup.activity;
        activity.runOnUiThread(new TaskRunnable(1, response, error));
    }
}
