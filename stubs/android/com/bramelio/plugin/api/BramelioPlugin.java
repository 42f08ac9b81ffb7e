// Stands in for the Bramelio payment (signing) plugin's entry (com.bramelio.plugin.api.BramelioPlugin):
// a plain stand-in. No payment is made: pay answers unpaid through the receiver's onPluginError.
package com.bramelio.plugin.api;

import android.app.Activity;

import com.bramelio.plugin.manager.route.impl.ReceivePayResult;

public class BramelioPlugin {
    private static final BramelioPlugin INSTANCE = new BramelioPlugin();

    private ReceivePayResult receiver;

    public static BramelioPlugin getInstance() {
        return INSTANCE;
    }

    public BramelioPlugin unCkeckEnvironment() {
        return this;
    }

    public BramelioPlugin init(Activity activity) {
        return this;
    }

    public BramelioPlugin setCallResultReceiver(ReceivePayResult receiver) {
        this.receiver = receiver;
        return this;
    }

    public void pay(String signData) {
        if (receiver != null) {
            receiver.onPluginError(new UnsupportedOperationException("payment plugin not available: no payment was made"));
        }
    }
}
