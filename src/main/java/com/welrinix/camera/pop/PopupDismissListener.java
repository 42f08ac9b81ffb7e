/*
 * Runs cleanup when a PopupWindow closes, and kind chooses the owner: 0 is a LoginPopup, 1 is a
 * BasePopup, and any other value is a TrialExhaustedPopup. Only kind 1 resets state. The other
 * kinds just call the owner's optional dismiss callback.
 */
package com.welrinix.camera.pop;

import android.widget.PopupWindow;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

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
                Function0<Unit> callback = ((LoginPopup) target).dismissCallback;
                if (callback != null) {
                    callback.invoke();
                }
                return;
            }
            case 1: {
                // Every field is reset before onDismissListener runs, so that callback already
                // sees showing and dismissing as false and the window and view references as null.
                BasePopup popup = (BasePopup) target;
                popup.popupWindow = null;
                popup.maskView = null;
                popup.dragLayout = null;
                popup.showing = false;
                popup.dismissing = false;
                // Bumping the token turns any pending delayed dismiss (DispatchRunnable kind 0) into
                // a no-op, because its captured token no longer matches.
                popup.showToken++;
                Function0<Unit> callback = popup.onDismissListener;
                if (callback != null) {
                    callback.invoke();
                }
                return;
            }
            default: {
                final TrialExhaustedPopup owner = (TrialExhaustedPopup) target;
                final Function0<Unit> listener = owner.onDismiss;
                if (listener != null) {
                    listener.invoke();
                }
                return;
            }
        }
    }
}
