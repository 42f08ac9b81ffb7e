// Stands in for the OAID (device identifier) SDK's entry (com.bun.miitmdid.core.MdidSdkHelper): a
// plain stand-in. No certificate is taken and no id is supported: InitSdk answers with a failure
// code and never calls the listener.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {
    /** One of the failure codes the callers handle: this device gives no identifiers. */
    public static final int ERROR_NOT_SUPPORTED = 1008612;

    public static boolean InitCert(Context context, String certificate) {
        return false;
    }

    public static int InitSdk(Context context, boolean isDebug, boolean isGetOAID, boolean isGetVAID,
            boolean isGetAAID, IIdentifierListener listener) {
        return ERROR_NOT_SUPPORTED;
    }
}
