/*
 * Routes taps in WechatLoginDialog by type: 0 runs the animated dismiss, and any other value hands
 * the dialog to its onAccountLogin callback.
 */
package com.welrinix.camera.pop;

import android.view.View;

public final class ButtonClickListener implements View.OnClickListener {
    public final int type;
    public final WechatLoginDialog owner;


    public ButtonClickListener(WechatLoginDialog owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0 -> owner.dismissWithAnimation();
            // Any nonzero type lands here, not only 1.
            default -> {
                WechatLoginDialog dialog = owner;
                dialog.onAccountLogin.invoke(dialog);
            }
        }
    }
}
