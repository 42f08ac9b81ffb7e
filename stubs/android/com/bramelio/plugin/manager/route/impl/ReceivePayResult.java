// Stands in for the Bramelio payment plugin's result receiver
// (com.bramelio.plugin.manager.route.impl.ReceivePayResult).
package com.bramelio.plugin.manager.route.impl;

import com.bramelio.plugin.manager.route.dto.ResponseParams;

public interface ReceivePayResult {
    void onBramelioTransResult(ResponseParams params);

    void onPluginError(Throwable error);
}
