// Stands in for the Umeng analytics SDK's set-up (com.umeng.commonsdk.UMConfigure): a plain
// stand-in; nothing is recorded or sent.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void preInit(Context context, String appKey, String channel) {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
