package com.welrinix.camera.pop;

import android.widget.PopupWindow;

import androidx.appcompat.app.u0_2;

/** PopupWindow 关闭后清理引用/回调: kind0 登录弹层, kind1 BasePopup */
public final class PopupDismissListener implements PopupWindow.OnDismissListener {
    public final int kind;
    public final Object target;

    public PopupDismissListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onDismiss() {
        switch (kind) {
            case 0: {
                k6.a_2 callback = ((LoginPopup) target).dismissCallback;
                if (callback != null) {
                    callback.a();
                }
                return;
            }
            case 1: {
                BasePopup popup = (BasePopup) target;
                // References and flags are reset before the dismiss callback runs, so the callback
                // sees the popup already closed.
                popup.popupWindow = null;
                popup.containerView = null;
                popup.contentView = null;
                popup.showing = false;
                popup.dismissing = false;
                // Bumping the generation turns any pending delayed dismiss (DispatchRunnable kind
                // 0) into a no-op, because its captured generation no longer matches.
                popup.showGeneration++;
                k6.a_2 callback = popup.dismissCallback;
                if (callback != null) {
                    callback.a();
                }
                return;
            }
            // Any other kind only notifies the listener held by the owner, if one is set.
            default: {
                final u0_2 owner = (u0_2) target;
                final g5.e_2 listener = (g5.e_2) owner.d_3;
                if (listener != null) {
                    listener.a();
                }
                return;
            }
        }
    }
}
