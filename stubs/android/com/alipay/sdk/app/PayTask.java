// Stands in for the Alipay payment SDK (com.alipay.sdk.app.PayTask): a plain stand-in. No payment
// is made; payV2 always answers unpaid (resultStatus 4000, the order failed).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("memo", "Alipay is not available: no payment was made");
        return result;
    }
}
